/*
 * Runs GooglePlayGamesManager under Robolectric against the Play Games stubs and checks the text
 * it sends to Unity. Each test picks who is signed in through GamesSignInClient.signInPlayer,
 * calls the manager, then drains the main looper and reads the last Unity message. The stub keeps
 * the signed-in player in a static field, so every test starts from the sign-out done in teardown.
 */
package com.telmelix.nativeplugins.googleplaygamesmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.Player;
import com.telmelix.nativeplugins.NativePopupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesManagerTest {

  private Activity activity;
  private GooglePlayGamesManager manager;

  @Before
  public void setUp() {
    // A real started Activity is needed because the manager hands it to the Play Games clients and
    // starts the sign-in resolution from it.
    activity = Robolectric.setupActivity(Activity.class);
    manager = new GooglePlayGamesManager(activity);
  }

  @After
  public void signOut() {
    // Without this reset, a player signed in by one test would still be signed in for the next,
    // since the stub's state is static.
    GamesSignInClient.signInPlayer(null);
  }

  private static String bridgeMessage() {
    // Task listeners run on the main looper, so the reply to Unity is only sent once the looper
    // has been idled.
    shadowOf(Looper.getMainLooper()).idle();
    return NativePopupTest.lastUnityMessage();
  }

  @Test
  public void signedInPlayerGetsTheAuthCode() {
    // With p1 already signed in, sign-in succeeds at once and the stub's auth code is built as
    // authcode:client-1:p1.
    GamesSignInClient.signInPlayer(new Player("p1", null, null));
    manager.setClientId("client-1");
    manager.signIn();
    assertEquals(
        "GooglePlayGamesManagerBridge.OnAuthenticationSuccess(authcode:client-1:p1)",
        bridgeMessage());
  }

  @Test
  public void withoutAClientIdSignInFails() {
    GamesSignInClient.signInPlayer(new Player("p1", null, null));
    // No client ID was set, so the manager fails before any auth code is requested.
    manager.signIn();
    assertEquals(
        "GooglePlayGamesManagerBridge.OnAuthenticationFailed(Client ID is not set.)",
        bridgeMessage());
  }

  @Test
  public void signInRequiredStartsTheResolutionWhoseResultSignsInOrFails() {
    manager.setClientId("client-1");
    // Nobody is signed in, so the stub fails with a sign-in resolution that the manager must
    // start; no message is sent yet.
    manager.signIn();
    assertNull(bridgeMessage());
    ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
    assertEquals(9001, request.requestCode);

    manager.onActivityResult(9001, Activity.RESULT_CANCELED);
    assertEquals(
        "GooglePlayGamesManagerBridge.OnAuthenticationFailed(Sign-in resolution failed or canceled.)",
        bridgeMessage());

    // Signing p2 in before the OK result stands in for the user finishing the sign-in screen, so
    // the retry gets p2's code.
    GamesSignInClient.signInPlayer(new Player("p2", null, null));
    manager.onActivityResult(9001, Activity.RESULT_OK);
    assertEquals(
        "GooglePlayGamesManagerBridge.OnAuthenticationSuccess(authcode:client-1:p2)",
        bridgeMessage());
  }

  @Test
  public void avatarUrlPrefersHiResThenIconThenSaysWhy() {
    // Nobody is signed in, so getCurrentPlayer fails and the manager reports the failure.
    manager.getAvatarUrl();
    assertEquals(
        "GooglePlayGamesManagerBridge.OnAvatarUrlRetrieved(Failed to get avatar URL.)",
        bridgeMessage());

    GamesSignInClient.signInPlayer(new Player("p1", "https://img/hi.png", "https://img/icon.png"));
    manager.getAvatarUrl();
    assertEquals(
        "GooglePlayGamesManagerBridge.OnAvatarUrlRetrieved(https://img/hi.png)", bridgeMessage());

    // The hi-res URL is null here, so the icon URL is used instead.
    GamesSignInClient.signInPlayer(new Player("p1", null, "https://img/icon.png"));
    manager.getAvatarUrl();
    assertEquals(
        "GooglePlayGamesManagerBridge.OnAvatarUrlRetrieved(https://img/icon.png)", bridgeMessage());

    GamesSignInClient.signInPlayer(new Player("p1", null, null));
    manager.getAvatarUrl();
    assertEquals(
        "GooglePlayGamesManagerBridge.OnAvatarUrlRetrieved(Avatar URL is not available.)",
        bridgeMessage());
  }
}
