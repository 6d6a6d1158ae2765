/*
 * Signs the player into Google Play Games for a Unity game and reports each outcome to the Unity
 * object GooglePlayGamesManagerBridge through UnitySendMessage. signIn initializes the SDK and
 * checks for an existing session, falling back to an interactive sign-in. It then requests a
 * server-side auth code with the client ID, which setClientId must have set first. When sign-in
 * needs user resolution, a resolution activity is launched, and the host must pass its result to
 * onActivityResult, which restarts signIn on success. getAvatarUrl is independent and reports
 * through OnAvatarUrlRetrieved.
 */
package com.telmelix.nativeplugins.googleplaygamesmanager;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.unity3d.player.UnityPlayer;

public class GooglePlayGamesManager {

    private static final String TAG = "GooglePlayGamesManager";
    /**
     * Ties the resolution launched in manuallySignIn to the check in onActivityResult; both uses
     * must keep the same value.
     */
    private static final int SIGN_IN_REQUEST_CODE = 9001;

    /**
     * Used for every Play Games client lookup and as the host for the resolution activity.
     */
    private Activity activity;
    private String clientId; // Store the client ID for server-side authentication

    public GooglePlayGamesManager(Activity activity) {
        this.activity = activity;
    }

     /**
      * Prefers the high-resolution image, then the icon. Error texts are sent through the same
      * OnAvatarUrlRetrieved message, so the Unity side must tell URLs and error messages apart by
      * content.
      */
     public void getAvatarUrl() {
        PlayGames.getPlayersClient(activity)
                .getCurrentPlayer()
                .addOnSuccessListener(player -> {
                    if (player != null) {
                        String avatarUrl = player.getHiResImageUrl(); // Get high-resolution avatar URL
                        if (avatarUrl != null) {
                            UnityPlayer.UnitySendMessage("GooglePlayGamesManagerBridge", "OnAvatarUrlRetrieved", avatarUrl);
                        } else if (player.getIconImageUrl() != null) {
                            UnityPlayer.UnitySendMessage("GooglePlayGamesManagerBridge", "OnAvatarUrlRetrieved", player.getIconImageUrl());
                        } else {
                            Log.e(TAG, "Avatar URL is not available.");
                            UnityPlayer.UnitySendMessage("GooglePlayGamesManagerBridge", "OnAvatarUrlRetrieved", "Avatar URL is not available.");
                        }
                    } else {
                        Log.e(TAG, "Current player is null.");
                        UnityPlayer.UnitySendMessage("GooglePlayGamesManagerBridge", "OnAvatarUrlRetrieved", "Current player is null.");
                    }
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Failed to get avatar URL: " + e.getMessage());
                    UnityPlayer.UnitySendMessage("GooglePlayGamesManagerBridge", "OnAvatarUrlRetrieved", "Failed to get avatar URL.");
                });
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void signIn() {
        // Called on every signIn, including the retry that onActivityResult triggers.
        PlayGamesSdk.initialize(activity);
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);

        gamesSignInClient.isAuthenticated().addOnCompleteListener(task -> {
            // getResult is read only after success is confirmed. A failed check is handled the
            // same as a player who is not signed in.
            if (task.isSuccessful() && task.getResult().isAuthenticated()) {
                Log.d(TAG, "User is already authenticated.");
                requestServerSideAccess(gamesSignInClient);
            } else {
                Log.w(TAG, "User not authenticated. Attempting manual sign-in.");
                manuallySignIn(gamesSignInClient);
            }
        });
    }

    /**
     * Has three failure routes: an ApiException with SIGN_IN_REQUIRED starts a resolution, any
     * other ApiException sends its status code to the log, and any other or null exception sends
     * its message or "Unknown error".
     */
    private void manuallySignIn(GamesSignInClient gamesSignInClient) {
        Log.d(TAG, "Attempting manual sign-in.");
        gamesSignInClient.signIn().addOnCompleteListener(signInTask -> {
            if (signInTask.isSuccessful()) {
                Log.d(TAG, "Manual sign-in successful.");
                requestServerSideAccess(gamesSignInClient);
            } else {
                Exception e = signInTask.getException();
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    // Only this status starts a resolution. No message goes to Unity when it
                    // launches; the outcome arrives later through onActivityResult.
                    if (apiException.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) {
                        Log.e(TAG, "Sign-in required. Prompting user to sign in.");
                        try {
                            apiException.getStatus().startResolutionForResult(activity, SIGN_IN_REQUEST_CODE);
                        } catch (Exception resolutionException) {
                            Log.e(TAG, "Failed to start resolution for sign-in: " + resolutionException.getMessage());
                            UnityPlayer.UnitySendMessage("GooglePlayGamesManagerBridge", "OnAuthenticationFailed", "Sign-in resolution failed.");
                        }
                    } else {
                        Log.e(TAG, "Manual sign-in failed with status code: " + apiException.getStatusCode());
                        UnityPlayer.UnitySendMessage("GooglePlayGamesManagerBridge", "OnAuthenticationFailed", "Manual sign-in failed.");
                    }
                } else {
                    // Covers a null exception as well as non-API errors.
                    String errorMessage = e != null ? e.getMessage() : "Unknown error";
                    Log.e(TAG, "Manual sign-in failed: " + errorMessage);
                    UnityPlayer.UnitySendMessage("GooglePlayGamesManagerBridge", "OnAuthenticationFailed", errorMessage);
                }
            }
        });
    }
    /**
     * The client ID is checked only after authentication succeeds. A missing ID therefore shows up
     * as OnAuthenticationFailed after the player has already signed in.
     */
    private void requestServerSideAccess(GamesSignInClient gamesSignInClient) {
        if (clientId == null || clientId.isEmpty()) {
            Log.e(TAG, "Client ID is not set.");
            UnityPlayer.UnitySendMessage("GooglePlayGamesManagerBridge", "OnAuthenticationFailed", "Client ID is not set.");
            return;
        }

        // Passes false for the force-refresh flag. On success, the auth code string is sent to
        // Unity as the OnAuthenticationSuccess payload.
        gamesSignInClient.requestServerSideAccess(clientId, false).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                UnityPlayer.UnitySendMessage("GooglePlayGamesManagerBridge", "OnAuthenticationSuccess", task.getResult());
            } else {
                String error = getErrorMessage(task.getException());
                Log.e(TAG, "Failed to retrieve auth code: " + error);
                UnityPlayer.UnitySendMessage("GooglePlayGamesManagerBridge", "OnAuthenticationFailed", error);
            }
        });
    }

    /**
     * Formats API errors with their status code. For example, status 8 gives "Error Code: 8,
     * Message: " followed by the exception message. Other exceptions give their raw message, and
     * null gives "Unknown error".
     */
    private String getErrorMessage(Exception exception) {
        if (exception == null) {
            return "Unknown error";
        }
        if (exception instanceof ApiException) {
            ApiException apiException = (ApiException) exception;
            return "Error Code: " + apiException.getStatusCode() + ", Message: " + apiException.getMessage();
        }
        return exception.getMessage();
    }

    /**
     * Ignores request codes other than SIGN_IN_REQUEST_CODE. Any other result code, including a
     * cancel, is reported as OnAuthenticationFailed, and RESULT_OK restarts the whole sign-in
     * flow.
     */
    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode == SIGN_IN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "Sign-in resolution succeeded.");
                signIn(); // Retry the sign-in process after resolution
            } else {
                Log.e(TAG, "Sign-in resolution failed or was canceled by the user.");
                UnityPlayer.UnitySendMessage("GooglePlayGamesManagerBridge", "OnAuthenticationFailed", "Sign-in resolution failed or canceled.");
            }
        }
    }
}
