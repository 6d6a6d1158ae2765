/*
 * Checks the answers that the device queries send to the native side. Each bind_Native request
 * takes an address string, and ShadowBindNative queues what comes back as "address: values", read
 * in order with next(). Before each test the activity is made the Support context, and the main
 * looper is idled by hand wherever work is scheduled on it.
 */
package alteto.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import alteto.bind.Support;

import java.time.Duration;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBindNative.class, instrumentedPackages = "alteto.support")
public class BindNativeTest {

  private Activity activity;

  @Before
  public void setUp() {
    activity = Robolectric.setupActivity(Activity.class);
    Support.setContext(activity);
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void deviceQueriesAnswerTheNativeSide() throws InterruptedException {
    // The test expects the consent string to be read from the default shared preferences under
    // this key.
    PreferenceManager.getDefaultSharedPreferences(activity)
        .edit()
        .putString("IABTCF_TCString", "CPtcf")
        .commit();
    bind_Native.requestBundleId("bundle");
    bind_Native.requestOperatingSystem("os");
    bind_Native.requestScreenMetrics("screen");
    bind_Native.requestStorageDirectories("dirs");
    bind_Native.requestGdprConsentString("gdpr");
    assertEquals("bundle: " + activity.getPackageName(), ShadowBindNative.next());
    assertEquals("os: Android 15", ShadowBindNative.next());
    // The xhdpi qualifier means a density of 2 at 320 dpi, so 360x640 dp becomes 720x1280 pixels,
    // followed by the dpi.
    assertEquals("screen: 720 1280 320", ShadowBindNative.next());
    assertEquals(
        "dirs: " + activity.getFilesDir().getAbsolutePath() + " " + activity.getCacheDir(),
        ShadowBindNative.next());
    assertEquals("gdpr: CPtcf", ShadowBindNative.next());

    // A string of spaces counts as no consent string and comes back as null.
    PreferenceManager.getDefaultSharedPreferences(activity)
        .edit()
        .putString("IABTCF_TCString", "  ")
        .commit();
    bind_Native.requestGdprConsentString("gdpr");
    assertEquals("gdpr: null", ShadowBindNative.next());
  }

  @Test
  public void deviceModelNamesTheMakerOnce() throws InterruptedException {
    // Lowercase maker and model come back capitalized and joined. When the model already starts
    // with the maker, as in the second case, the maker appears only once.
    ShadowBuild.setManufacturer("google");
    ShadowBuild.setModel("pixel 7");
    bind_Native.requestDeviceModel("model");
    assertEquals("model: Google Pixel 7", ShadowBindNative.next());

    ShadowBuild.setManufacturer("HTC");
    ShadowBuild.setModel("HTC one");
    bind_Native.requestDeviceModel("model");
    assertEquals("model: HTC One", ShadowBindNative.next());
  }

  /**
   * Makes the active network report only the given transport, so later checks see the new kind of
   * connection.
   */
  private void connectThrough(int transport) {
    ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
    NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
    shadowOf(capabilities).addTransportType(transport);
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
  }

  @Test
  public void mobileConnectionIsCheckedAgainEvery2490Ms() throws InterruptedException {
    connectThrough(NetworkCapabilities.TRANSPORT_WIFI);
    bind_Native.detectMobileConnection("mobile");
    assertEquals("mobile: 0", ShadowBindNative.next());

    connectThrough(NetworkCapabilities.TRANSPORT_CELLULAR);
    // After the first answer, a recheck is scheduled on the main looper 2490 ms ahead. Idling for
    // exactly that long runs it, and it sees the switch to cellular.
    assertEquals(
        Duration.ofMillis(SystemClock.uptimeMillis() + 2490),
        shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2490));
    assertEquals("mobile: 1", ShadowBindNative.next());
  }

  @Test
  public void openUrlStartsAViewIntent() {
    bind_Native.openUrl("https://example.com/page");
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("https://example.com/page", intent.getDataString());
  }

  @Test
  public void sdkVersionIsReadBackAlsoFromABackgroundThread() throws Exception {
    bind_Native.setAltetoSdkVersion("1.0");
    assertEquals("1.0", bind_Native.getALTETO_SDK_VERSION());

    // Sets and reads the version off the main thread. The loop idles the main looper until the
    // task is done, because work posted to the main thread runs only when the test idles it.
    FutureTask<String> background =
        new FutureTask<>(
            () -> {
              bind_Native.setALTETO_SDK_VERSION("2.0");
              return bind_Native.getALTETO_SDK_VERSION();
            });
    new Thread(background).start();
    while (!background.isDone()) {
      idle();
      Thread.sleep(5);
    }
    assertEquals("2.0", background.get());
  }
}
