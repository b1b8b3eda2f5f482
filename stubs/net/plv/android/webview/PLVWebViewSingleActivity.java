// Stand-in for Polyv's live-webview SDK activity net.plv.android.webview.PLVWebViewSingleActivity (the SDK, a web
// page host, is not served): a plain Activity showing one WebView for the PLVWebViewConfig in the extra
// "plvWebViewStatusConfig" (loads its url, uses its UA as the user agent). With background enabled and floating
// allowed, finishing (from any thread) hands the page to PLVFloatWindowManager as its mini window on the main thread and
// moves the page's task to back instead of closing; supportAutoFloating does the same when the user leaves the page;
// coming back takes the page back in. A new intent (the page is singleTask) leaves the mini window, destroys the
// page's WebViews and shows the page for the new intent's config.
package net.plv.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import net.plv.android.webview.modules.floatablewebview.IPLVContentLayout;
import net.plv.android.webview.modules.floatablewebview.web.webviewconfig.config.PLVWebViewConfig;
import net.polyv.android.library.floating.PLVFloatWindowManager;

public class PLVWebViewSingleActivity extends Activity {
    protected IPLVContentLayout floatableLayout;
    protected WebView newPageWebView;
    private PLVWebViewConfig config;
    private boolean enableBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        PLVFloatWindowManager.getInstance().takeBack(this);
        destroyWebViews();
        showPage();
    }

    private void showPage() {
        config = (PLVWebViewConfig) getIntent().getSerializableExtra("plvWebViewStatusConfig");
        if (config == null) {
            config = new PLVWebViewConfig();
        }
        ContentLayout layout = new ContentLayout(this);
        floatableLayout = layout;
        setContentView(layout);
        initHandleForDemo(floatableLayout);
        if (config.getUrl() != null) {
            layout.webView.loadUrl(config.getUrl());
        }
    }

    protected void initHandleForDemo(IPLVContentLayout contentLayout) {
    }

    public void openNewPage(String url) {
        if (newPageWebView == null) {
            newPageWebView = newWebView();
            ((ViewGroup) floatableLayout).addView(newPageWebView);
        }
        newPageWebView.loadUrl(url);
    }

    public void setEnableBackground(boolean enableBackground) {
        this.enableBackground = enableBackground;
    }

    @Override
    public void finish() {
        if (enableBackground && config.isAllowFloatingWindow()) {
            runOnUiThread(() -> {
                toMiniWindow();
                moveTaskToBack(true);
            });
        } else {
            super.finish();
        }
    }

    public void closeWindow() {
        enableBackground = false;
        super.finish();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (config.isSupportAutoFloating() && config.isAllowFloatingWindow()) {
            toMiniWindow();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        View page = PLVFloatWindowManager.getInstance().takeBack(this);
        if (page != null) {
            setContentView(page);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PLVFloatWindowManager.getInstance().takeBack(this);
        destroyWebViews();
    }

    private void destroyWebViews() {
        floatableLayout.getWebView().destroy();
        if (newPageWebView != null) {
            newPageWebView.destroy();
            newPageWebView = null;
        }
    }

    private void toMiniWindow() {
        PLVFloatWindowManager.getInstance().show(this, (View) floatableLayout, config.isSystemFloatingWindow());
    }

    private WebView newWebView() {
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        if (config.getUa() != null) {
            webView.getSettings().setUserAgentString(config.getUa());
        }
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                String url = view.getHitTestResult().getExtra();
                if (url != null) {
                    openNewPage(url);
                }
                return false;
            }
        });
        return webView;
    }

    private class ContentLayout extends FrameLayout implements IPLVContentLayout {
        final WebView webView = newWebView();

        ContentLayout(Context context) {
            super(context);
            addView(webView);
        }

        @Override
        public WebView getWebView() {
            return webView;
        }
    }
}
