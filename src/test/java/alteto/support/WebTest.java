/*
 * Exercises Web through the WebView it attaches. Each test loads a resource by id with callbacks
 * that record their events in order, finds the view as the content view's last child, and finishes
 * the page by calling the client's onPageFinished and idling the main looper. The recorded list is
 * then compared with what each call should produce.
 */
package alteto.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import alteto.bind.Support;
import alteto.support.webview.WebResource;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

  private final List<String> events = new ArrayList<>();
  private Activity activity;

  @Before
  public void setUp() {
    activity = Robolectric.setupActivity(Activity.class);
    Support.setContext(activity);
  }

  /**
   * Returns Void so it can end the callback lambdas, which must return a value.
   */
  private Void record(String event) {
    events.add(event);
    return null;
  }

  private void load(int id, int width, int height) {
    // Both bitmap sizes are the given width and height, and the last number, 1, comes back as the
    // format in the bitmap event.
    Web.load(id, "https://ads.example/", "<p>ad</p>", true, width, height, 1080, 1920, 1,
        () -> record("loaded"),
        (format, w, h) -> record("bitmap " + format + " " + w + "x" + h),
        content -> record("impression " + content),
        url -> record("click " + url),
        () -> record("destroyed"),
        text -> record("warning " + text),
        (description, code) -> record("error " + description + " " + code));
  }

  private WebView webView() {
    ViewGroup content = activity.findViewById(android.R.id.content);
    return (WebView) content.getChildAt(content.getChildCount() - 1);
  }

  private void finishPage() {
    shadowOf(webView()).getWebViewClient().onPageFinished(webView(), "https://ads.example/");
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void loadShowsThePageWithTheBridgeAndForwardsItsCallbacks() throws Exception {
    Web.setAltetoBridgeJs("var alteto = {};");
    Web.setAltetoBridgeJsAddon("alteto.addon = 1;");
    load(1, 320, 480);
    ShadowWebView page = shadowOf(webView());
    assertEquals("https://ads.example/", page.getLastLoadDataWithBaseURL().baseUrl);
    assertEquals(
        "<script>var alteto = {};</script><script>alteto.addon = 1;</script><p>ad</p>",
        page.getLastLoadDataWithBaseURL().data);

    // A bitmap event follows the loaded event without any explicit render request, as the list
    // below expects.
    finishPage();
    WebViewClient client = page.getWebViewClient();
    assertTrue(client.shouldOverrideUrlLoading(webView(), "https://shop.example/"));
    client.onReceivedError(webView(), -2, "host lookup", "https://ads.example/");
    Object bridge = page.getJavascriptInterface("AltetoAndroid");
    for (String method : new String[] {"onImpression", "onWarning"}) {
      // Bridge is a private class, so invoking its public methods from this package needs
      // setAccessible.
      Method call = bridge.getClass().getMethod(method, String.class);
      call.setAccessible(true);
      call.invoke(bridge, method + "-text");
    }
    assertEquals(
        List.of("loaded", "bitmap 1 320x480", "click https://shop.example/",
            "error host lookup -2", "impression onImpression-text", "warning onWarning-text"),
        events);

    // Loading id 1 again at a different width is expected to throw.
    assertThrows(RuntimeException.class, () -> load(1, 300, 480));
  }

  @Test
  public void clickTouchesTheContentAtTheRatios() {
    load(2, 320, 480);
    List<String> touches = new ArrayList<>();
    webView().setOnTouchListener((view, event) -> touches.add(
        event.getActionMasked() + " " + (int) event.getX() + "," + (int) event.getY()));
    // Ratios scale by the content size: 0.5 of 320 is 160 and 0.25 of 480 is 120. Id 99 has no
    // resource and gives no touch.
    Web.click(2, 0.5, 0.25);
    Web.click(99, 0.5, 0.25);
    assertEquals(
        List.of(MotionEvent.ACTION_DOWN + " 160,120", MotionEvent.ACTION_UP + " 160,120"), touches);
  }

  @Test
  public void aRenderRequestedAfterLoadingDrawsAgain() {
    load(3, 64, 32);
    finishPage();
    Web.requestBitmapRender(3);
    shadowOf(Looper.getMainLooper()).idle();
    // One bitmap comes after the page finishes and a second from the explicit request, each at
    // 64x32.
    assertEquals(List.of("loaded", "bitmap 1 64x32", "bitmap 1 64x32"), events);
  }

  @Test
  public void visibilityGivesThePageItsExposedPercentage() {
    load(4, 320, 480);
    Web.setVisibility(4, 0, 0, 0.25);
    // The last value, 0.25, becomes an exposure of (1 - 0.25) * 100 = 75.0, passed to the page as
    // a float.
    assertTrue(shadowOf(webView()).getLastEvaluatedJavascript().contains("(75.0)"));
  }

  @Test
  public void releaseDestroysOnceThenReportsNothingToRelease() {
    load(5, 320, 480);
    WebView webView = webView();
    Web.release(5, (ok, message) -> record(ok + " " + message));
    Web.release(5, (ok, message) -> record(ok + " " + message));
    // The first release removes the view and reports destroyed, then success; the second finds
    // nothing under id 5.
    assertEquals(null, webView.getParent());
    assertEquals(
        List.of("destroyed", "true null",
            "false No web resource to release associated with resource id #5"),
        events);
  }

  @Test
  public void webviewIsAvailableOnlyWithAnActivity() {
    Web.testWebviewAvailability(available -> record("available " + available));
    // With the application instead of an activity as the context, no WebView is reported
    // available.
    Support.setContext(activity.getApplication());
    Web.testWebviewAvailability(available -> record("available " + available));
    assertEquals(List.of("available true", "available false"), events);
  }
}
