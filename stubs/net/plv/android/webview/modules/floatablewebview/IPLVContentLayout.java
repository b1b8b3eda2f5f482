// Stand-in for Polyv's live-webview SDK interface net.plv.android.webview.modules.floatablewebview.IPLVContentLayout
// (the SDK is not served): the page's content layout, with the one member the app calls.
package net.plv.android.webview.modules.floatablewebview;

import android.webkit.WebView;

public interface IPLVContentLayout {
    WebView getWebView();
}
