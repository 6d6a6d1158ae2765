/*
 * Shows a native alert dialog for Unity and reports the outcome to the NativeCallbacks game
 * object. The dialog is built and shown on the UI thread; each button sends its zero-based index
 * as a string, and failures, including a missing activity, send an error message instead.
 */
package com.telmelix.nativeplugins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

public class NativePopup
{
    public static void showPopup( String title, String description, String[] buttonNames )
    {
        final Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            UnityPlayer.UnitySendMessage("NativeCallbacks", "OnNativePopupErrorMessage",
                                         "Failed to show popup: No current activity");
            return;
        }

        // Dialogs must be created on the UI thread, so the whole build runs inside runOnUiThread;
        // showPopup itself returns before the dialog appears.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                if (title != null && !title.isEmpty()) builder.setTitle(title);
                if (description != null && !description.isEmpty()) builder.setMessage(description);

                // With no button names a single OK button is added, reporting index 0 just as a
                // one-name array would.
                if (buttonNames == null || buttonNames.length == 0) {
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UnityPlayer.UnitySendMessage("NativeCallbacks",
                                    "OnNativePopupButtonClickedMessage",
                                    "0");
                        }
                    });
                } else {
                    for (int i=0; i<buttonNames.length; i++) {
                        // A null name gets a one-based default label, e.g. index 2 becomes "Button
                        // 3", while the reported index stays zero-based.
                        final String buttonName = buttonNames[i] != null ? buttonNames[i] : "Button " + (i+1);
                        // Copied into a final local so each listener captures its own index rather
                        // than the changing loop variable.
                        final int buttonIndex = i;
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UnityPlayer.UnitySendMessage("NativeCallbacks",
                                        "OnNativePopupButtonClickedMessage",
                                        String.valueOf(buttonIndex));
                            }
                        };
                        // Last button is positive, the one before it negative; others are neutral
                        if (i == buttonNames.length - 1) {
                            // E.g. names A, B, C: C is positive and reports 2, B is negative and
                            // reports 1, A is neutral and reports 0.
                            builder.setPositiveButton(buttonName, listener);
                        } else if (i == buttonNames.length - 2) {
                            builder.setNegativeButton(buttonName, listener);
                        } else {
                            // The dialog holds one button per slot, so each neutral call replaces
                            // the previous one; with four or more names only the last three are
                            // shown.
                            builder.setNeutralButton(buttonName, listener);
                        }
                    }
                }

                // Creating or showing the dialog can throw; the exception message is sent back to
                // Unity instead of propagating out of the UI-thread runnable.
                try {
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } catch (Exception e) {
                    UnityPlayer.UnitySendMessage("NativeCallbacks",
                            "OnNativePopupErrorMessage",
                            "Failed to show popup: " + e.getMessage());
                }
            }
        });
    }
}
