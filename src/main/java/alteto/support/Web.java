/*
 * Renders web content into bitmaps for the native side, one WebResource per integer id, looked up
 * through Resource.getInstance. load creates the resource the first time an id is seen, which
 * fixes its content size and bitmap format and requests the first render. Later loads for that id
 * must ask for the same size. WebResource.Listener events from load are forwarded to the callbacks
 * passed in. The other per-id methods act only on an existing resource; for an unknown id they do
 * nothing, except release, which reports failure.
 */
package alteto.support;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;

import alteto.bind.Support;
import alteto.support.resource.Resource;
import alteto.support.webview.WebResource;

public class Web {

  /**
   * The ratios scale the content size. With 320x480 content and ratios 0.5 and 0.25, the click
   * lands at round(160.0) = 160, round(120.0) = 120. An unknown id is ignored.
   */
  public static void click(int webResourceId, double xRatio, double yRatio) {
    WebResource webResource = (WebResource) Resource.getInstance(webResourceId);
    if (webResource == null) {
      return;
    }
    int x = (int) Math.round(webResource.getContentWidth() * xRatio);
    int y = (int) Math.round(webResource.getContentHeight() * yRatio);
    webResource.click(x, y);
  }

  public static void load(
      final int webResourceId,
      String baseUrl,
      String content,
      boolean transparent,
      final int requestedContentWidth,
      final int requestedContentHeight,
      final int surfaceWidth,
      final int surfaceHeight,
      final int targetFormat,
      final Support.Func0<Void> onPageLoaded,
      final Support.Func3<Integer, Integer, Integer, Void> onBitmapLoaded,
      final Support.Func1<String, Void> onImpression,
      final Support.Func1<String, Void> onClick,
      final Support.Func0<Void> onDestroyWebView,
      final Support.Func1<String, Void> onWarning,
      final Support.Func2<String, Integer, Void> onError) {
    WebResource webResource = (WebResource) Resource.getInstance(webResourceId);
    WebResource newWebResource = null;
    // Only the first load for an id constructs the resource. Its size is fixed from this call's
    // requested content width and height.
    if (webResource == null) {
      newWebResource =
          new WebResource(
              webResourceId,
              (Activity) Support.getContext(),
              transparent,
              requestedContentWidth,
              requestedContentHeight,
              -1.0);
    } else if (webResource.getWidth() != requestedContentWidth
        || webResource.getHeight() != requestedContentHeight) {
      // Throws instead of recreating the resource. Callers must keep the requested size constant
      // for an id for its whole life.
      throw new RuntimeException(
          "Requesting a texture size different from the initial call for the same resource id: "
              + webResourceId);
    }
    if (webResource == null) {
      webResource = newWebResource;
    }
    // Bitmap setup happens only for a newly made resource, so later loads ignore targetFormat. A
    // value of 1 selects RGB_565 and any other value selects ARGB_8888, and the raw integer is
    // also passed to initBitmap.
    if (newWebResource != null) {
      Bitmap.Config javaBitmapConfig =
          targetFormat == 1 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
      newWebResource.initBitmap(javaBitmapConfig, targetFormat);
      newWebResource.requestBitmapRender();
    }
    // A final copy is needed because the anonymous listener must capture an effectively final
    // variable.
    final WebResource _webResource = webResource;
    webResource.load(
        baseUrl,
        content,
        surfaceWidth,
        surfaceHeight,
        new WebResource.Listener() {
          @Override
          public void onBitmapReady(Bitmap.Config webpageBitmapConfig, int width, int height) {
            // Reports the integer from getTargetBitmapFormat, not the Bitmap.Config the listener
            // receives, together with the bitmap size.
            onBitmapLoaded.run(_webResource.getTargetBitmapFormat(), width, height);
          }

          @Override
          public void onDestroyWebView() {
            onDestroyWebView.run();
          }

          @Override
          public void onError(String description, int code) {
            onError.run(description, code);
          }

          @Override
          public void onImpression(String content) {
            onImpression.run(content);
          }

          @Override
          public void onPageLoaded() {
            onPageLoaded.run();
          }

          @Override
          public void onPageClick(String url) {
            onClick.run(url);
          }

          @Override
          public void onReset() {}

          @Override
          public void onWarning(String description) {
            onWarning.run(description);
          }
        });
  }

  /**
   * Invokes the callback exactly once. It sends TRUE with a null message after destroy succeeds,
   * and FALSE with a message if destroy throws or no resource exists for the id.
   */
  public static void release(int webResourceId, Support.Func2<Boolean, String, Void> result) {
    WebResource webResource = (WebResource) Resource.getInstance(webResourceId);
    if (webResource != null) {
      try {
        webResource.destroy();
        result.run(Boolean.TRUE, null);
      } catch (Throwable error) {
        error.printStackTrace();
        result.run(
            Boolean.FALSE,
            "Failed to release web resource #" + webResourceId + ": " + error.toString());
      }
    } else {
      result.run(
          Boolean.FALSE,
          "No web resource to release associated with resource id #" + webResourceId);
    }
  }

  /**
   * Lets the native side ask for another bitmap after the first render that load requested. An
   * unknown id is ignored.
   */
  public static void requestBitmapRender(int webResourceId) {
    WebResource webResource = (WebResource) Resource.getInstance(webResourceId);
    if (webResource != null) {
      webResource.requestBitmapRender();
    }
  }

  public static void setAltetoBridgeJs(String altetoBridgeJavascript) {
    WebResource.setAltetoBridgeJavascript(altetoBridgeJavascript);
  }

  public static void setAltetoBridgeJsAddon(String altetoBridgeJavascriptAddon) {
    WebResource.setAltetoBridgeJavascriptAddon(altetoBridgeJavascriptAddon);
  }

  public static void setVisibility(
      int webResourceId, double left, double right, double hiddenFraction) {
    WebResource webResource = (WebResource) Resource.getInstance(webResourceId);
    if (webResource != null) {
      // Converts the hidden fraction to an exposure percentage. For example, a hiddenFraction of
      // 0.25 gives (1 - 0.25) * 100 = 75.
      webResource.mraidSetExposure((1f - (float) hiddenFraction) * 100f);
    }
  }

  /**
   * Judges availability by whether a WebView can be built on the current context without an
   * Exception; the probe is destroyed at once. A context that is not an Activity fails the cast,
   * which is also caught and reported as false.
   */
  public static void testWebviewAvailability(final Support.Func1<Boolean, Void> result) {
    try {
      WebView webView = new WebView((Activity) Support.getContext());
      webView.destroy();
      result.run(true);
    } catch (Exception e) {
      result.run(false);
    }
  }
}
