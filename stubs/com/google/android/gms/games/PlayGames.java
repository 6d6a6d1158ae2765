package com.google.android.gms.games;

import android.app.Activity;

/** Stand-in for the Play Games sign-in service: hands out the clients of the stand-in. */
public final class PlayGames {

  public static GamesSignInClient getGamesSignInClient(Activity activity) {
    return new GamesSignInClient(activity);
  }

  public static PlayersClient getPlayersClient(Activity activity) {
    return new PlayersClient(activity);
  }
}
