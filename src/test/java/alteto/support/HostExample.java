/*
 * Drives each host-facing entry point once and prints what it answered, with the activity set as
 * both UnityPlayer's current activity and the Support context. The calls run in sequence: country
 * info, a popup whose button is clicked, shortcuts, a games sign-in that is then cancelled, the
 * device queries, and a web resource from load through release. The main looper is idled after
 * steps whose effects appear only once it runs, and results reach the native side through
 * ShadowBindNative.
 */
package alteto.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import alteto.bind.Support;

import com.telmelix.countryinfo.CountryInfo;
import com.telmelix.nativeplugins.AppShortcuts;
import com.telmelix.nativeplugins.NativePopup;
import com.telmelix.nativeplugins.googleplaygamesmanager.GooglePlayGamesManager;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the host's part once: Unity calls the com.telmelix plugins, and alteto's native side
 * (ShadowBindNative) calls bind_Native and Web. Run it with
 * mvn -B -ntp -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBindNative.class, instrumentedPackages = "alteto.support")
public class HostExample {

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void say(String called, Object answer) {
    System.out.println(called + " -> " + answer);
  }

  /**
   * Returns Void so it can be the body of the callbacks, which must return a value. The answers
   * print as an array, so "Web onPageLoaded" with no answers prints "[]".
   */
  private static Void printed(String called, Object... answer) {
    say(called, Arrays.toString(answer));
    return null;
  }

  @Test
  public void run() throws InterruptedException {
    // Sends framework log output, including the lines logged under the Unity tag, to standard
    // output.
    ShadowLog.stream = System.out;
    Activity activity = Robolectric.setupActivity(Activity.class);
    // The plugins reach the activity through this static field, so it is set before any of them
    // runs.
    UnityPlayer.currentActivity = activity;
    Support.setContext(activity);

    say("CountryInfo.getCountryCode", CountryInfo.getCountryCode(activity));
    say("CountryInfo.getCountryDisplayName", CountryInfo.getCountryDisplayName(activity));

    NativePopup.showPopup("Hello", "Pick one", new String[] {"Later", "Now"});
    // The dialog exists only after the main looper has been idled.
    idle();
    say("NativePopup.showPopup", "a dialog; clicking its second button");
    ((AlertDialog) ShadowAlertDialog.getLatestDialog())
        .getButton(DialogInterface.BUTTON_POSITIVE)
        .performClick();
    idle();

    AppShortcuts.setAppShortcuts(
        new String[] {"play", "shop"}, new String[] {"Play", "Shop"}, null,
        new String[] {"\uD83C\uDFAE", null}, new String[] {null, "https://example.com/shop"}, 2);
    for (ShortcutInfo info : activity.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
      say("AppShortcuts.setAppShortcuts", info.getId() + " " + info.getIntent());
    }
    AppShortcuts.checkLaunchShortcut();
    say("AppShortcuts.checkLaunchShortcut", "no shortcut launched this activity");

    GooglePlayGamesManager games = new GooglePlayGamesManager(activity);
    games.setClientId("example-client-id");
    games.signIn();
    games.getAvatarUrl();
    idle();
    say("GooglePlayGamesManager.signIn", "sign-in resolution started for request code "
        + shadowOf(activity).getLastIntentSenderRequest().requestCode);
    games.onActivityResult(9001, Activity.RESULT_CANCELED);
    idle();

    bind_Native.requestBundleId("requestBundleId");
    bind_Native.requestDeviceModel("requestDeviceModel");
    bind_Native.requestOperatingSystem("requestOperatingSystem");
    bind_Native.requestScreenMetrics("requestScreenMetrics");
    bind_Native.requestStorageDirectories("requestStorageDirectories");
    bind_Native.requestGdprConsentString("requestGdprConsentString");
    bind_Native.detectMobileConnection("detectMobileConnection");
    // There were seven requests above, so seven answers are taken off the queue, and each is
    // printed as it arrives.
    for (int i = 0; i < 7; i++) {
      ShadowBindNative.next();
    }
    bind_Native.setAltetoSdkVersion("1.0.0");
    say("bind_Native.getALTETO_SDK_VERSION", bind_Native.getALTETO_SDK_VERSION());
    bind_Native.openUrl("https://example.com");
    say("bind_Native.openUrl", shadowOf(activity).getNextStartedActivity());

    Web.setAltetoBridgeJs("var alteto = { mraidSetExposure: function (percent) {} };");
    Web.testWebviewAvailability(available -> printed("Web.testWebviewAvailability", available));
    // Loads id 7 with 64x32 content and one callback for each page event; every callback prints
    // its arguments.
    Web.load(7, "https://example.com/", "<p>Hello</p>", false, 64, 32, 64, 32, 0,
        () -> printed("Web onPageLoaded"),
        (format, width, height) -> printed("Web onBitmapLoaded", format, width, height),
        content -> printed("Web onImpression", content),
        url -> printed("Web onClick", url),
        () -> printed("Web onDestroyWebView"),
        text -> printed("Web onWarning", text),
        (description, code) -> printed("Web onError", description, code));
    ViewGroup content = activity.findViewById(android.R.id.content);
    // The WebView is the newest child of the content view, because the resource adds it last.
    WebView webView = (WebView) content.getChildAt(content.getChildCount() - 1);
    say("Web.load", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    // Finishing the page by hand marks it loaded, so the render requested below is posted straight
    // away.
    shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.com/");
    Web.setVisibility(7, 0, 0, 0.25);
    say("Web.setVisibility", shadowOf(webView).getLastEvaluatedJavascript());
    // The click takes ratios of the content size, so the middle of 64x32 is the point 32,16.
    Web.click(7, 0.5, 0.5);
    say("Web.click", "a touch at the middle of the page");
    Web.requestBitmapRender(7);
    idle();
    // Release comes last because it unregisters the id, and any later call for 7 would find
    // nothing.
    Web.release(7, (released, message) -> printed("Web.release", released, message));
  }
}
