package com.google.android.gms.games;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the Play Games sign-in service. Nobody is signed in until signInPlayer is called
 * (only tests call it); until then sign-in asks for a resolution that the caller starts.
 */
public final class GamesSignInClient {

  private static Player signedInPlayer;

  private final Activity activity;

  GamesSignInClient(Activity activity) {
    this.activity = activity;
  }

  /** Signs this player in, or with null signs everybody out. */
  public static void signInPlayer(Player player) {
    // signInPlayer is a test hook with no counterpart in the Play Games SDK; being static, it
    // applies to every client at once.
    signedInPlayer = player;
  }

  /** The result while a player is signed in, else a failure whose resolution signs one in. */
  static <T> Task<T> whenSignedIn(Activity activity, T result) {
    if (signedInPlayer != null) {
      return Tasks.forResult(result);
    }
    Intent signInScreen = new Intent("com.google.android.gms.games.SIGN_IN");
    PendingIntent resolution =
        PendingIntent.getActivity(activity, 0, signInScreen, PendingIntent.FLAG_IMMUTABLE);
    return Tasks.forException(
        new ApiException(
            new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Sign-in required", resolution)));
  }

  static Player signedInPlayer() {
    return signedInPlayer;
  }

  public Task<AuthenticationResult> isAuthenticated() {
    return Tasks.forResult(new AuthenticationResult(signedInPlayer != null));
  }

  public Task<AuthenticationResult> signIn() {
    return whenSignedIn(activity, new AuthenticationResult(true));
  }

  public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
    if (signedInPlayer == null) {
      return Tasks.forException(new IllegalStateException("No player is signed in."));
    }
    // The real service returns a server auth code from Google; this stub builds it from the client
    // and player IDs and ignores forceRefreshToken.
    return Tasks.forResult("authcode:" + serverClientId + ":" + signedInPlayer.playerId);
  }
}
