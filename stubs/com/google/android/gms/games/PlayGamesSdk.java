package com.google.android.gms.games;

import android.content.Context;

/** Stand-in for the Play Games sign-in service's SDK entry: there is nothing to set up. */
public final class PlayGamesSdk {

  /**
   * Empty here, unlike the SDK, which sets up Play Games services.
   */
  public static void initialize(Context context) {}
}
