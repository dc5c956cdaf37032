/* Stand-in for Play Games' players client: see Games. */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /** The player of the account: its id, or its e-mail where it has none; no account fails. */
    public Task<Player> getCurrentPlayer() {
        if (account == null) {
            return Tasks.forException(new IllegalStateException("not signed in"));
        }
        String playerId = account.getId() != null ? account.getId() : account.getEmail();
        return Tasks.forResult(() -> playerId);
    }
}
