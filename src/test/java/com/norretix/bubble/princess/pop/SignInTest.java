/*
 * Robolectric tests of Google sign-in from the activity. signIn starts the sign-in screen for a
 * result, and the helper answers that request directly through onActivityResult. Success sends the
 * account id and a signIn state to Unity, while cancelling sends nothing. After each test the
 * activity signs out if still signed in and waits for the confirmation, because sign-out finishes
 * on another thread.
 */
package com.norretix.bubble.princess.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private UnityPlayerActivity activity;

    @Before
    public void launch() {
        activity = Launch.activity();
    }

    @After
    public void signOutAgain() throws InterruptedException {
        if (activity.CheckLogin().equals("signIn")) {
            activity.signOut();
            Launch.await("Unity", "PayManager.sign(signOut)");
        }
    }

    /** Starts the sign-in and answers the sign-in screen's request with the given result. */
    private void signIn(int resultCode, Intent data) {
        activity.signIn();
        // Idling the main looper runs the work signIn posted, so the started activity is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The sign-in request uses request code 1, and the result is passed back with that same
        // code.
        assertEquals(1, request.requestCode);
        activity.onActivityResult(request.requestCode, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The account travels in the result intent under the "googleSignInAccount" extra.
     */
    private static Intent accountResult() {
        return new Intent().putExtra("googleSignInAccount",
                GoogleSignInAccount.fromAccount(new Account("player@example.com", "com.google")));
    }

    @Test
    public void signInSendsThePlayerId() {
        signIn(Activity.RESULT_OK, accountResult());
        assertTrue(Launch.log("Unity").contains("PayManager.SaveGoogleID(player@example.com)"));
        assertTrue(Launch.log("Unity").contains("PayManager.sign(signIn)"));
        // CheckLogin reports the state as the string "signIn" or "signOut".
        assertEquals("signIn", activity.CheckLogin());
    }

    @Test
    public void signOutAfterSignIn() throws InterruptedException {
        signIn(Activity.RESULT_OK, accountResult());
        activity.signOut();
        // the sign-in client ends its sign-out on another thread
        assertTrue(Launch.await("Unity", "PayManager.sign(signOut)"));
        assertEquals("signOut", activity.CheckLogin());
    }

    @Test
    public void cancelledSignInSendsNothing() {
        signIn(Activity.RESULT_CANCELED, new Intent());
        // Cancelling sends no PayManager message at all, and the state stays signOut.
        assertFalse(String.join("\n", Launch.log("Unity")).contains("PayManager."));
        assertEquals("signOut", activity.CheckLogin());
    }
}
