package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

/** Stand-in for the Play Games sign-in service: the signed-in player. */
public final class PlayersClient {

  private final Activity activity;

  PlayersClient(Activity activity) {
    this.activity = activity;
  }

  public Task<Player> getCurrentPlayer() {
    return GamesSignInClient.whenSignedIn(activity, GamesSignInClient.signedInPlayer());
  }
}
