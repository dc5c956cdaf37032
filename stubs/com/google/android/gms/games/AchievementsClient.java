/* Stand-in for Play Games' achievements client: see Games. */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Logs unlocks; returns an achievements intent at once.
 */
public class AchievementsClient {
    public void unlock(String achievementId) {
        Log.i("Games", "unlock " + achievementId);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}
