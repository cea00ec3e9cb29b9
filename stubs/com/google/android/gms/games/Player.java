// Stand-in for Google Play services' games API (a sign-in service that no registry here serves):
// the signed-in player.
package com.google.android.gms.games;

public interface Player {
}
