/*
 * Shows a web page in a view placed over the app's content and passes its load events, page title
 * and script callbacks on to the host. open creates the WebsiteView if needed, registers
 * listeners, starts loading the URL and attaches the view; close detaches and destroys it, so the
 * next open builds a new one. Work is posted to a main-looper Handler, while goBack and destroy
 * run on the caller's thread. Callbacks from the page reach the host only while the current page
 * has the same scheme, host and port as the URL last passed to open.
 */
package com.belritra.scandium.services.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.belritra.scandium.bridge.ViewManager;
import com.belritra.scandium.ui2.UiBridge;
import com.belritra.scandium.ui.dialog.BottomBarOptions;
import com.belritra.scandium.services.website.WebsiteChromeClient;
import com.belritra.scandium.services.website.WebsiteView;
import com.belritra.scandium.services.website.WebsiteWebView;
import com.belritra.scandium.ui.lifecycle.JsonArgument;

public class WebsiteService {

  /**
   * getByEventName matches the exact name case-sensitively, so "load" gives LOAD and "Load" gives
   * null.
   */
  public enum WebsiteEvent {
    LOAD("load"),
    LOAD_ERROR("loadError");

    private String name;

    WebsiteEvent(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }

    public static WebsiteEvent getByEventName(String name) {
      for (WebsiteEvent status : values()) {
        if (status.name.equals(name)) {
          return status;
        }
      }
      return null;
    }
  }

  public interface Listener {
    void onLoad();
    void onFailed(Integer errorCode, String description);
  }

  private final Context context;
  private final UiBridge host;
  private final ViewManager container;
  private final Handler handler;
  private WebsiteView webView;
  /**
   * The URL last passed to open, used as the origin that page callbacks must match.
   */
  private String openedUrl;
  /**
   * Keeps the view from being added to the container twice when open is called while it is already
   * shown.
   */
  private boolean attached = false;

  public WebsiteService(Context context, UiBridge host, ViewManager container) {
    this.context = context;
    this.host = host;
    this.container = container;
    this.handler = new Handler(Looper.getMainLooper());
  }

  public void open(final String url, final BottomBarOptions options, final Listener listener) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        synchronized (this) {
          ensureWebView();

          webView.setControlsVisible(options.isShowingBottomBar());
          webView.getWebView().addWebsiteListener(listener, true);
          // Cleared once the new page has loaded, so goBack cannot return to a page from an
          // earlier open. clearHistory keeps the current entry, so clearing before the load would
          // leave the earlier page behind the new one.
          final WebsiteWebView site = webView.getWebView();
          site.addWebsiteListener(new Listener() {
            @Override
            public void onLoad() {
              site.clearHistory();
            }

            @Override
            public void onFailed(Integer errorCode, String description) {
              site.clearHistory();
            }
          }, true);
          // Recorded before the load starts, so callbacks from the new page are compared against
          // the new site.
          openedUrl = url;
          webView.getWebView().loadUrl(url);

          attachWebView();
        }
      }
    });
  }

  public void close() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        synchronized (this) {
          detachWebView();
        }
      }
    });
  }

  /**
   * Creates the view if needed but does not attach it. The wrapper forwards only the requested
   * event kind. Listeners live on the current web view, so they are lost when close destroys it.
   */
  public void addListener(final WebsiteEvent event, final Listener listener) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        ensureWebView();

        switch (event) {
          case LOAD:
            webView.getWebView().addWebsiteListener(new Listener() {
              @Override
              public void onLoad() {
                listener.onLoad();
              }

              @Override
              public void onFailed(Integer errorCode, String description) {}
            }, false);
            break;
          case LOAD_ERROR:
            webView.getWebView().addWebsiteListener(new Listener() {
              @Override
              public void onLoad() {}

              @Override
              public void onFailed(Integer errorCode, String description) {
                listener.onFailed(errorCode, description);
              }
            }, false);
            break;
        }
      }
    });
  }

  public void runScript(String js) {
    // Wrapping the script in a function call lets it use return and keeps its var declarations
    // local; "return 1" becomes "(function(){return 1}).call();".
    final String finalJs = "(function(){" + js + "}).call();";

    handler.post(new Runnable() {
      @Override
      public void run() {
        // Scripts sent before any open, or after close, are dropped.
        if (webView == null) {
          return;
        }
        // From KitKat on, evaluateJavascript is used; older versions run the script through a
        // javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          evaluateKitKat(finalJs);
        } else {
          evaluateLegacy(finalJs);
        }
      }
    });
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  private void evaluateKitKat(String js) {
    webView.getWebView().evaluateJavascript(js, null);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private void evaluateLegacy(String js) {
    webView.getWebView().loadUrl("javascript:" + js);
  }

  private void ensureWebView() {
    if (webView == null) {
      webView = new WebsiteView(context);
      webView.getWebView().setCallbackListener(new WebsiteWebView.CallbackListener() {
        @Override
        public void onCallback(final String data) {
          // Only a page from the site that open was given may answer. A page reached through a
          // link to another site may not. The web view's URL is read on the main thread.
          handler.post(new Runnable() {
            @Override
            public void run() {
              if (webView != null && sameOrigin(webView.getWebView().getUrl(), openedUrl)) {
                host.invokeCallback(new JsonArgument(data));
              }
            }
          });
        }
      });
      webView.getWebView().setTitleListener(new WebsiteChromeClient.TitleListener() {
        @Override
        public void onReceivedTitle(String title) {
          host.setTitle(title);
        }
      });
    }
  }

  private static boolean sameOrigin(String url, String other) {
    if (url == null || other == null) {
      return false;
    }
    Uri first = Uri.parse(url);
    Uri second = Uri.parse(other);
    return TextUtils.equals(first.getScheme(), second.getScheme())
        && TextUtils.equals(first.getHost(), second.getHost()) && first.getPort() == second.getPort();
  }

  private void attachWebView() {
    if (!attached) {
      attached = true;
      container.addWebViewReplacement(webView);
      container.setWebViewReplacementVisibility(View.VISIBLE);
    }
    // Subscribes to back presses on every open, including when the view was already attached.
    host.subscribeToOnBack(this);
  }

  private void detachWebView() {
    attached = false;
    host.unsubscribeFromOnBack(this);
    container.removeWebViewReplacement(webView);
    container.setWebViewReplacementVisibility(View.GONE);
    if (webView != null) {
      webView.getWebView().destroy();
    }
    // Clearing the field makes the next open or addListener build a fresh view.
    webView = null;
  }

  /**
   * Returns true only when the page had history to go back to. Because open clears history after
   * each load, this never goes back past the page that open loaded.
   */
  public boolean goBack() {
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return false;
  }

  /**
   * Unlike close, this destroys the web view on the caller's thread without detaching it or
   * clearing the field.
   */
  public void destroy() {
    if (webView != null) {
      webView.getWebView().destroy();
    }
  }
}
