/*
 * Hosts a web page in a PLV webview activity and reports its lifecycle and page messages to a
 * listener. The static instance points at the most recently created page, so static callers and
 * the JavaScript bridge can reach it. onCreate sets it and takes the listener from
 * PolyvModule.staticActivityListener, while onDestroy clears it only if it still points to this
 * page. A ReactNativeBridge is exposed as JSYZWBridge in the main webview and in each webview
 * opened by openNewPage, and its postMessage forwards strings to the listener. evaluateJavascript
 * runs script in the layout's webview, or answers null when there is none.
 */
package yzw.nirvana;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import net.plv.android.webview.PLVWebViewSingleActivity;
import net.plv.android.webview.modules.floatablewebview.IPLVContentLayout;
import net.plv.android.webview.modules.floatablewebview.web.webviewconfig.config.PLVWebViewConfig;

public class PLVWebViewSingleDemoActivity extends PLVWebViewSingleActivity {

    /**
     * Most recently created page, read by getInstance, the bridge and PolyvModule; it is null
     * before the first onCreate and after that page's onDestroy.
     */
    private static PLVWebViewSingleDemoActivity instance;

    public static PLVWebViewSingleDemoActivity getInstance() {
        return instance;
    }

    /**
     * Receives lifecycle and bridge events; it is copied in onCreate from PolyvModule and replaced
     * whenever a new PolyvModule is constructed while this page is open.
     */
    private ActivityLifecycleListener lifecycleListener;

    /**
     * 设置生命周期监听器
     */
    public void setLifecycleListener(ActivityLifecycleListener lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
    }

    /**
     * context must be able to start activities; PolyvModule passes its current React activity, and
     * config travels as an Intent extra.
     */
    public static void startWebViewSingleDemoActivity(Context context, PLVWebViewConfig config, boolean enterAnimation) {
        Intent intent = new Intent(context, PLVWebViewSingleDemoActivity.class);
        intent.putExtra("plvWebViewStatusConfig", config);
        // 当不需要进场动画时，设置Flag = Intent.FLAG_ACTIVITY_NO_ANIMATION
        if (!enterAnimation) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        // Published before the listener is notified, so a handler of onOpenLive can already reach
        // this page through getInstance.
        instance = this;

        // With no module constructed yet, no listener is set and no events are sent until a
        // PolyvModule installs one on this page.
        if (PolyvModule.staticActivityListener != null) {
            setLifecycleListener(PolyvModule.staticActivityListener);
            if (lifecycleListener != null) {
                lifecycleListener.onOpenLive();
            }
        }

        // Android 6.0 及以上使用浅色状态栏（深色状态栏图标）
        if (Build.VERSION.SDK_INT >= 23) {
            // ORs the flag into the current visibility so that system UI flags already set are
            // kept.
            getWindow().getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A page started after this one finished may already be the instance.
        if (instance == this) {
            instance = null;
        }
        // Fires on every destroy, whether the page was finished by close or by showMiniWindow.
        if (lifecycleListener != null) {
            lifecycleListener.onPageClosed();
        }
    }

    @Override
    protected void initHandleForDemo(IPLVContentLayout iplvContentLayout) {
        // Registers the bridge on the layout's webview so page scripts can call
        // JSYZWBridge.postMessage(data).
        iplvContentLayout.getWebView().addJavascriptInterface(new ReactNativeBridge(), "JSYZWBridge");
    }

    @Override
    public void closeWindow() {
        super.closeWindow();
        Log.d("PLVWebViewSingleDemoActivity", "closeWindow() called");
        // The superclass closes the window first, then the listener hears onMiniWindowClosed.
        if (lifecycleListener != null) {
            lifecycleListener.onMiniWindowClosed();
        }
    }

    /**
     * 在当前WebView上执行JavaScript脚本
     * @param script 要执行的JavaScript代码
     * @param resultCallback 执行结果回调
     */
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        // A missing layout or a missing webview both take the else branch, where the callback
        // still gets null so a waiting caller, such as PolyvModule's promise, completes.
        if (floatableLayout != null && floatableLayout.getWebView() != null) {
            floatableLayout.getWebView().evaluateJavascript(script, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onReceiveValue(null);
            }
            Log.e("PLVWebViewSingleDemoActivity", "WebView is not available for evaluateJavascript");
        }
    }

    @Override
    public void openNewPage(String url) {
        super.openNewPage(url);
        // Each page opened here gets its own bridge object under the same name, so messages from
        // sub-pages reach the same listener.
        newPageWebView.addJavascriptInterface(new ReactNativeBridge(), "JSYZWBridge");
    }

    /**
     * JavaScript 接口类，用于从 Web 端接收消息
     */
    static class ReactNativeBridge {
        @JavascriptInterface
        public void postMessage(String data) {
            Log.d("JSYZWBridge", "postMessage received: " + data);

            // 通过单例获取 Activity 实例并转发数据
            PLVWebViewSingleDemoActivity activity = getInstance();
            if (activity != null && activity.lifecycleListener != null) {
                activity.lifecycleListener.onWebViewCallNative(data);
            } else {
                Log.w("JSYZWBridge", "Cannot forward message to listener: " +
                        (activity == null ? "Activity instance is null" : "lifecycleListener is null"));
            }
        }
    }

    /**
     * Activity生命周期监听器接口
     */
    public interface ActivityLifecycleListener {
        /**
         * 当页面打开时调用onOpenLive
         */
        void onOpenLive();

        /**
         * 当小窗关闭时调用
         */
        void onMiniWindowClosed();

        /**
         * 当页面关闭时调用
         */
        void onPageClosed();

        /**
         * 当WebView调用Native方法时触发
         * @param data 传递给Native的数据
         */
        void onWebViewCallNative(String data);
    }
}
