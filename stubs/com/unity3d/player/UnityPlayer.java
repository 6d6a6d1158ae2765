package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player: the host sets currentActivity, and each message that
 * would go to a GameObject is logged under the tag "Unity" instead.
 */
public class UnityPlayer {

  public static Activity currentActivity;

  public static void UnitySendMessage(String gameObject, String method, String message) {
    Log.i("Unity", gameObject + "." + method + "(" + message + ")");
  }
}
