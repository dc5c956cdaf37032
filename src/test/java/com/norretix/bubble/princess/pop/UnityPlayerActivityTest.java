/*
 * Robolectric tests of the activity itself: the splash view laid over the Unity player, forwarding
 * of lifecycle and input to the player, when an interstitial ad plays on resume, analytics and
 * revenue events, and device and version helpers. Checks read the per-tag log or captured output.
 * The interstitial tests move the activity's static prevTime back so that a resume sees a pause of
 * a chosen length without waiting.
 */
package com.norretix.bubble.princess.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    /**
     * The splash container is the last child added to the decor view, so it sits above the content
     * that holds the Unity player.
     */
    private static ViewGroup splash(UnityPlayerActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
    }

    /**
     * Reads which drawable resource the splash image was created from, which lets the test see the
     * image change.
     */
    private static int imageRes(ViewGroup splash) {
        return shadowOf(((ImageView) splash.getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launchShowsSplashOverUnityAndStartsServices() throws Exception {
        UnityPlayerActivity activity = Launch.activity();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        ViewGroup splash = splash(activity);
        assertTrue(splash instanceof RelativeLayout);
        assertEquals(R.drawable.googleplay, imageRes(splash));
        // The splash shows the googleplay image first and switches to the splash image later, so
        // this check is polled.
        assertTrue(Launch.await(() -> imageRes(splash) == R.drawable.splash));

        assertTrue(Launch.log("Unity").contains("InitAndroid.GameOnStart()"));
        assertTrue(Launch.log("SLS").stream().anyMatch(m -> m.contains("func=onCreate")));
        // Billing connects during launch, so the shared GoogleBillingUtil is ready by the time
        // setup returns.
        assertTrue(CSharpPurchase.Instance.googleBillingUtil.isReady());
        String uid = UnityPlayerActivity.getUniquePsuedoID(activity);
        assertTrue(Launch.await("IgawCommon", "user id " + uid));
        assertTrue(Launch.await("GoogleAnalytics", "hit UA-00000000-1 screen=UnityPlayerActivity {&t=screenview}"));
        assertTrue(Launch.await("Singular", "init YOUR_SINGULAR_API_KEY"));
    }

    @Test
    public void hideSplashHidesTheContainer() {
        UnityPlayerActivity activity = Launch.activity();
        activity.onHideSplash();
        assertEquals(View.INVISIBLE, splash(activity).getVisibility());
    }

    @Test
    public void lifecycleAndInputReachTheUnityPlayer() {
        ActivityController<UnityPlayerActivity> controller = Launch.controller().setup();
        UnityPlayerActivity activity = controller.get();
        controller.windowFocusChanged(false);
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        controller.newIntent(new Intent("again"));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        controller.pause();
        assertTrue(Launch.log("SLS").stream().anyMatch(m -> m.contains("func=onPause")));
        controller.resume().pause().stop().destroy();

        // Each forwarded call leaves a trace in the Unity log; the loop checks one substring per
        // call and names that call in any failure message.
        String unity = String.join("\n", Launch.log("Unity"));
        for (String call : new String[]{"resume", "windowFocusChanged false", "configurationChanged",
                "newIntent Intent { act=again", "injectEvent KeyEvent", "injectEvent MotionEvent", "pause", "quit"}) {
            assertTrue(call, unity.contains(call));
        }
    }

    /** Pauses, lets the pause last that long (check() reads the wall clock), resumes. */
    private static boolean adAfterPause(ActivityController<UnityPlayerActivity> controller, int seconds) throws Exception {
        controller.pause();
        Field prevTime = UnityPlayerActivity.class.getDeclaredField("prevTime");
        prevTime.setAccessible(true);
        // Subtracts seconds * 1000 ms from the static prevTime (91 gives 91000 ms), so the resume
        // sees a pause that long; the null receiver works because the field is static.
        prevTime.setLong(null, prevTime.getLong(null) - seconds * 1000L);
        return Launch.stdout(controller::resume).contains("======= PlayInterstitialAd");
    }

    @Test
    public void interstitialOnResumeAfterLongPause() throws Exception {
        ActivityController<UnityPlayerActivity> controller = Launch.controller().setup();
        assertTrue(adAfterPause(controller, 91)); // also ends the wait that an earlier sign-in set
        // Together with the next line this brackets the threshold: an 11-second pause shows an ad
        // and a 5-second pause does not.
        assertTrue(adAfterPause(controller, 11));
        assertFalse(adAfterPause(controller, 5));

        // After a rewarded video the next 11-second pause gives no ad, but the one after it does,
        // so the video suppresses one interstitial.
        controller.get().PlayVideoHG();
        assertFalse(adAfterPause(controller, 11));
        assertTrue(adAfterPause(controller, 11));

        // After ad-free is bought, even an 11-second pause gives no ad.
        controller.get().SetBuyADHGFree();
        assertFalse(adAfterPause(controller, 11));

        controller.get().ResultshowVideo();
        // ResultshowVideo sends ResultVideo1 with the value 999999 to Unity.
        assertTrue(Launch.log("Unity").contains("PayManager.ResultVideo1(999999)"));
    }

    @Test
    public void interstitialWaitsNinetySecondsAfterSignInAttempt() throws Exception {
        // A sign-in attempt raises the pause needed for an ad: 11 seconds is no longer enough, but
        // 91 is.
        ActivityController<UnityPlayerActivity> controller = Launch.controller().setup();
        controller.get().signIn();
        assertFalse(adAfterPause(controller, 11));
        assertTrue(adAfterPause(controller, 91));
    }

    @Test
    public void analyticsAndRevenue() {
        UnityPlayerActivity activity = Launch.activity();
        activity.GAEvent("level_1_done");
        assertTrue(Launch.log("GameAnalytics").contains("design event level_1_done 1.0"));

        // Each product id maps to its own USD amount, and an id not in the table falls back to
        // 99.99.
        activity.singularRevenue("com.norretix.bubble.princess.pop.package3");
        activity.singularRevenue("com.norretix.bubble.bubble.pop.fivelives");
        activity.singularRevenue("unknown");
        assertTrue(Launch.log("Singular").containsAll(java.util.List.of("revenue USD 2.99", "revenue USD 0.99", "revenue USD 99.99")));
    }

    @Test
    public void deviceAndVersionAnswers() {
        UnityPlayerActivity activity = Launch.activity();
        String uid = UnityPlayerActivity.getUniquePsuedoID(activity);
        assertEquals(uid, UnityPlayerActivity.getUniquePsuedoID(activity));
        // the serial reads "unknown" on every device, so another device's Android id makes another id
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "another device");
        assertNotEquals(uid, UnityPlayerActivity.getUniquePsuedoID(activity));

        String stamp = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
        String payload = activity.getPayBase64();
        // 64 characters made of an 8-digit yyyyMMdd stamp, 6 digits and 50 lowercase letters (8 +
        // 6 + 50 = 64).
        assertEquals(64, payload.length());
        assertTrue(payload, payload.matches(stamp + "\\d{6}[a-z]{50}"));

        // getVersionCode also sends the code to Unity when it returns it.
        assertEquals("1", activity.getVersionCode(activity));
        assertTrue(Launch.log("Unity").contains("InitAndroid.SetversionCode(1)"));
        assertEquals(Locale.getDefault().getCountry(), UnityPlayerActivity.getCountryZipCode(activity));

        // TestJavaCrash throws a RuntimeException on the calling thread whose message contains
        // "Crash create for Test".
        RuntimeException crash = assertThrows(RuntimeException.class, activity::TestJavaCrash);
        assertTrue(crash.getMessage().contains("Crash create for Test"));
    }
}
