/* Stand-in for Play Games' player: see Games. */
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();
}
