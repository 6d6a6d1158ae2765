/*
 * Answers device, network, storage and consent queries by reading Android system services, Build
 * constants and the default shared preferences, then passes each answer to a callback from the
 * alteto bindings. detectMobileConnection keeps running after it returns: it checks once at once,
 * then reposts itself on the UI-thread handler every 2.49 seconds with no condition that ends the
 * chain. openUrl builds a VIEW intent and starts it through a helper that logs the call first.
 * ALTETO_SDK_VERSION is a plain static holder that bind_Native reads and writes.
 */
package alteto.support;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.safedk.android.utils.Logger;

import alteto.bind.Support;

import java.io.File;

/**
 * Device and platform queries for the alteto bindings. Each one answers through a callback rather
 * than a return value. Support.getContext() must be available before any call.
 */
public class Native {

  /**
   * Static and unsynchronized, and null until a setter runs; setAltetoSdkVersion and
   * bind_Native.setALTETO_SDK_VERSION both overwrite it.
   */
  public static String ALTETO_SDK_VERSION;

  /**
   * Uses ConnectivityManager.getNetworkCapabilities(Network) to detect if the network is a mobile
   * connection.
   */
  public static void detectMobileConnection(final Support.Func1<Boolean, Void> callback) {
    // Built once so that the first check and every repeat share one task. Each run can fire the
    // callback zero, one or two times: zero when there is no service, no active network or no
    // capabilities, and twice (false, then true) for a network with both Wi-Fi and cellular
    // transports.
    final Runnable task =
        new Runnable() {
          @Override
          public void run() {
            ConnectivityManager cm =
                (ConnectivityManager)
                    Support.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
              Network network = cm.getActiveNetwork();
              if (network != null) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                  if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    callback.run(false);
                  }
                  if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    callback.run(true);
                  }
                }
              }
            }
          }
        };
    // The first check runs on the caller's thread before any repeat is scheduled.
    task.run();
    // An interval of 2.49 seconds becomes Math.round(1000.0 * 2.49) = 2490 ms.
    detectMobileConnection_scheduleRunnable(task, 2.49);
  }

  /**
   * Each firing runs the task and only then posts the next wrapper. The 2490 ms delay therefore
   * counts from the end of the previous run, not at a fixed rate, and all checks after the first
   * run on the UI thread.
   */
  private static void detectMobileConnection_scheduleRunnable(
      final Runnable task, final double interval) {
    Support.getUIThreadHandler()
        .postDelayed(
            new Runnable() {
              @Override
              public void run() {
                task.run();
                detectMobileConnection_scheduleRunnable(task, interval);
              }
            },
            Math.round(1000.0 * interval));
  }

  /**
   * Every Throwable from parsing or launching is swallowed, including the case where no activity
   * can handle the URI, so the caller gets no signal of failure.
   */
  public static void openUrl(String url) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Support.getContext(), intent);
    } catch (Throwable ignored) {
    }
  }

  public static void requestBundleId(Support.Func1<String, Void> result) {
    // Reads the package name from the application context rather than from the current context.
    result.run(Support.getContext().getApplicationContext().getPackageName());
  }

  /**
   * The startsWith test is case-sensitive and avoids repeating the maker. With manufacturer "acme"
   * and model "acme x1" the result is "Acme X1", while manufacturer "Acme" with the same model
   * gives "Acme Acme X1". If both values are null, null is passed on.
   */
  public static void requestDeviceModel(Support.Func1<String, Void> result) {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    String deviceModel = null;
    if (manufacturer != null) {
      if (model != null) {
        if (model.startsWith(manufacturer)) {
          deviceModel = requestDeviceModel_capitalize(model);
        } else {
          deviceModel =
              requestDeviceModel_capitalize(manufacturer)
                  + " "
                  + requestDeviceModel_capitalize(model);
        }
      } else {
        deviceModel = requestDeviceModel_capitalize(manufacturer);
      }
    } else if (model != null) {
      deviceModel = requestDeviceModel_capitalize(model);
    }
    result.run(deviceModel);
  }

  /**
   * Uppercases only the first letter at the start and after each whitespace character, and leaves
   * every other character unchanged. Non-letters keep the flag set, so "1st gen" becomes "1St
   * Gen". Null or empty input is returned as is.
   */
  private static String requestDeviceModel_capitalize(String string) {
    if (TextUtils.isEmpty(string)) {
      return string;
    }
    boolean capitalizeNext = true;
    StringBuilder phrase = new StringBuilder();
    for (char c : string.toCharArray()) {
      if (capitalizeNext && Character.isLetter(c)) {
        phrase.append(Character.toUpperCase(c));
        capitalizeNext = false;
        continue;
      } else if (Character.isWhitespace(c)) {
        capitalizeNext = true;
      }
      phrase.append(c);
    }
    return phrase.toString();
  }

  public static void requestGdprConsentString(Support.Func1<String, Void> result) {
    SharedPreferences sharedPref =
        PreferenceManager.getDefaultSharedPreferences(Support.getContext());
    // Looks up the IAB TCF consent string under its standard key, with "" as the default.
    String tcString = sharedPref.getString("IABTCF_TCString", "");
    // An absent, empty or whitespace-only value becomes null. Any other value is passed on
    // untrimmed.
    if (tcString == null || tcString.trim().length() <= 0) {
      result.run(null);
    } else {
      result.run(tcString);
    }
  }

  public static void requestOperatingSystem(Support.Func1<String, Void> result) {
    // For example, RELEASE "14" gives "Android 14".
    result.run("Android " + Build.VERSION.RELEASE);
  }

  /**
   * getRealMetrics reports the full display size, including system decoration areas. If there is
   * no window manager or display, the new DisplayMetrics keeps its zero fields, and the callback
   * receives 0, 0, 0 in width, height, dpi order.
   */
  public static void requestScreenMetrics(Support.Func3<Integer, Integer, Integer, Void> result) {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    WindowManager wm = (WindowManager) Support.getContext().getSystemService(Context.WINDOW_SERVICE);
    if (wm != null && wm.getDefaultDisplay() != null) {
      wm.getDefaultDisplay().getRealMetrics(displayMetrics);
    }
    int width = displayMetrics.widthPixels;
    int height = displayMetrics.heightPixels;
    int dpi = displayMetrics.densityDpi;
    result.run(width, height, dpi);
  }

  /**
   * Each directory is looked up in its own try block, so a failure or null leaves only that path
   * null. The callback is invoked exactly once, after both lookups.
   */
  public static void requestStorageDirectories(Support.Func2<String, String, Void> result) {
    String dataDirPath = null;
    try {
      File dataDir = Support.getContext().getFilesDir();
      if (dataDir != null) {
        dataDirPath = dataDir.getAbsolutePath();
      }
    } catch (Throwable ignored) {
    }
    String cacheDirPath = null;
    try {
      File cacheDir = Support.getContext().getCacheDir();
      if (cacheDir != null) {
        cacheDirPath = cacheDir.getAbsolutePath();
      }
    } catch (Throwable ignored) {
    }
    result.run(dataDirPath, cacheDirPath);
  }

  public static void setAltetoSdkVersion(String version) {
    ALTETO_SDK_VERSION = version;
  }

  /**
   * Logs the startActivity signature through Logger, then starts the activity. A null intent is
   * dropped after the log line. Exceptions from startActivity reach the caller, and openUrl
   * swallows them.
   */
  public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(
      Context context, Intent intent) {

    Logger.d(
        "SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) return;

    context.startActivity(intent);
  }
}
