/* Stand-in for Play Games' leaderboards client: see Games. */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Logs scores; returns a leaderboards intent at once.
 */
public class LeaderboardsClient {
    public void submitScore(String leaderboardId, long score) {
        Log.i("Games", "submit score " + leaderboardId + " " + score);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
    }
}
