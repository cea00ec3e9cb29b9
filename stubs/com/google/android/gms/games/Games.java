// Stand-in for Google Play services' games API (a sign-in service that no registry here serves).
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static void signOut(GoogleApiClient client) {
        GoogleApiClient.setSignedIn(false);
    }

    public static class Players {
        /** The signed-in player, or null while the client is not connected. */
        public static Player getCurrentPlayer(GoogleApiClient client) {
            return client.isConnected() ? new Player() { } : null;
        }
    }
}
