/*
 * Renders HTML off screen: the constructor attaches a JavaScript-enabled WebView to the activity,
 * shifted left by its own width, and load puts the static bridge scripts ahead of the content. The
 * Client marks the page loaded and draws any pending render request, while requestBitmapRender
 * draws at once when the page has already loaded. initBitmap must run before the first draw, since
 * the bitmap is null until then. Page events go to the listener passed to the latest load.
 */
package alteto.support.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import alteto.support.resource.Resource;

/**
 * A page shown in a WebView that lies out of sight on the activity's window, drawn into a bitmap
 * on request. The alteto bridge scripts stand ahead of each page's content, and the page's script
 * reaches back through the "AltetoAndroid" JavaScript interface.
 */
public class WebResource extends Resource {

  public interface Listener {
    void onBitmapReady(Bitmap.Config webpageBitmapConfig, int width, int height);

    void onDestroyWebView();

    void onError(String description, int code);

    void onImpression(String content);

    void onPageLoaded();

    void onPageClick(String url);

    void onReset();

    void onWarning(String description);
  }

  /**
   * These are shared by every instance and read at each load, so they must be set before load to
   * take effect; a null one is left out of the page.
   */
  private static String altetoBridgeJavascript;
  private static String altetoBridgeJavascriptAddon;

  private final WebView webView;
  private final int width;
  private final int height;
  private Bitmap bitmap;
  private Bitmap.Config bitmapConfig;
  private int targetBitmapFormat;
  private Listener listener;
  private boolean pageLoaded;
  private boolean renderRequested;

  public WebResource(
      int id, Activity activity, boolean transparent, int width, int height, double unused) {
    super(id);
    this.width = width;
    this.height = height;
    webView = new WebView(activity);
    webView.getSettings().setJavaScriptEnabled(true);
    if (transparent) {
      webView.setBackgroundColor(Color.TRANSPARENT);
    }
    webView.addJavascriptInterface(new Bridge(), "AltetoAndroid");
    webView.setWebViewClient(new Client());
    // Shifting it left by its full width keeps the view attached and laid out at full size but
    // outside the visible area, so it can still be drawn into a bitmap.
    webView.setTranslationX(-width);
    activity.addContentView(webView, new FrameLayout.LayoutParams(width, height));
  }

  public static void setAltetoBridgeJavascript(String javascript) {
    altetoBridgeJavascript = javascript;
  }

  public static void setAltetoBridgeJavascriptAddon(String javascript) {
    altetoBridgeJavascriptAddon = javascript;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  /** The page is laid out at the resource's size. */
  public int getContentWidth() {
    return width;
  }

  public int getContentHeight() {
    return height;
  }

  public void initBitmap(Bitmap.Config config, int targetFormat) {
    bitmap = Bitmap.createBitmap(width, height, config);
    bitmapConfig = config;
    targetBitmapFormat = targetFormat;
  }

  public int getTargetBitmapFormat() {
    return targetBitmapFormat;
  }

  public void load(
      String baseUrl, String content, int surfaceWidth, int surfaceHeight, Listener listener) {
    // The previous page's listener is told it is being replaced before it stops getting events.
    if (this.listener != null) {
      this.listener.onReset();
    }
    this.listener = listener;
    // Cleared so that a render request made before the new page finishes waits for onPageFinished.
    pageLoaded = false;
    StringBuilder page = new StringBuilder();
    // The bridge script comes first, then the addon: scripts "a" and "b" with content "<p>x</p>"
    // give "<script>a</script><script>b</script><p>x</p>".
    for (String script : new String[] {altetoBridgeJavascript, altetoBridgeJavascriptAddon}) {
      if (script != null) {
        page.append("<script>").append(script).append("</script>");
      }
    }
    page.append(content);
    webView.loadDataWithBaseURL(baseUrl, page.toString(), "text/html", "UTF-8", null);
  }

  /** Draws the page into the bitmap as soon as it has loaded, then reports it ready. */
  public void requestBitmapRender() {
    // The flag is set even while the page is still loading; onPageFinished then calls render,
    // which honours it.
    renderRequested = true;
    if (pageLoaded) {
      webView.post(this::render);
    }
  }

  private void render() {
    // Without a pending request, render does nothing, so a finished page is drawn only when asked.
    // Clearing the flag first means each request yields one draw.
    if (!renderRequested) {
      return;
    }
    renderRequested = false;
    webView.draw(new Canvas(bitmap));
    if (listener != null) {
      listener.onBitmapReady(bitmapConfig, width, height);
    }
  }

  public void click(int x, int y) {
    long now = SystemClock.uptimeMillis();
    // A down and an up at the same point and time, dispatched in that order, form a tap at (x, y)
    // in view pixels.
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
      webView.dispatchTouchEvent(event);
      event.recycle();
    }
  }

  public void mraidSetExposure(float exposedPercentage) {
    webView.evaluateJavascript("alteto.mraidSetExposure(" + exposedPercentage + ");", null);
  }

  /**
   * The view is taken off the activity before it is destroyed, and after super.destroy getInstance
   * no longer finds this id.
   */
  @Override
  public void destroy() {
    ((ViewGroup) webView.getParent()).removeView(webView);
    webView.destroy();
    super.destroy();
    if (listener != null) {
      listener.onDestroyWebView();
    }
  }

  private class Client extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
      pageLoaded = true;
      listener.onPageLoaded();
      render();
    }

    @Override
    public void onReceivedError(
        WebView view, int errorCode, String description, String failingUrl) {
      listener.onError(description, errorCode);
    }

    /** Navigations that the page starts go to the listener and are not followed here. */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      listener.onPageClick(url);
      // Returning true stops the WebView from loading the URL itself.
      return true;
    }
  }

  /** What the bridge script calls from the page. */
  private class Bridge {
    /**
     * The WebView calls these methods on its own JavaScript bridge thread, not on the main thread.
     */
    @JavascriptInterface
    public void onImpression(String content) {
      listener.onImpression(content);
    }

    @JavascriptInterface
    public void onWarning(String text) {
      listener.onWarning(text);
    }
  }
}
