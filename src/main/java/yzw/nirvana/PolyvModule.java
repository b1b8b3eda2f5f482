/*
 * React Native module named PolyVLive that opens, closes and minimizes the PLV webview page and
 * forwards its events to JavaScript. The constructor installs a new PolyvActivityListener in
 * staticActivityListener and on any page already open, so events reach this module's context.
 * startLive maps a JavaScript config map to a PLVWebViewConfig and starts the page. close,
 * showMiniWindow and evaluateJavaScript act on the page found through getInstance and do nothing,
 * or reject, when none is open. Listener callbacks become PolyVLiveEvent device events carrying an
 * action name and params.
 */
package yzw.nirvana;

import android.util.Log;
import android.webkit.ValueCallback;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import net.plv.android.webview.modules.floatablewebview.web.webviewconfig.config.PLVWebViewConfig;
import net.polyv.android.library.floating.PLVFloatWindowManager;

@ReactModule(name = PolyvModule.NAME)
public class PolyvModule extends ReactContextBaseJavaModule {
  public static final String NAME = "PolyVLive";
  private static final String TAG = "PolyvModule";
  /**
   * Event name for every event sent to JavaScript; subscribers listen on this name and switch on
   * the event's action field.
   */
  public static final String POLYV_LIVE_EVENT = "PolyVLiveEvent";

  // 使用静态变量保持监听器引用
  public static PLVWebViewSingleDemoActivity.ActivityLifecycleListener staticActivityListener;

  public PolyvModule(ReactApplicationContext reactContext) {
    super(reactContext);

    // 每个模块实例创建新监听器：重新加载后事件发往新的上下文
    staticActivityListener = new PolyvActivityListener();
    // A page opened before this module existed would otherwise keep the old listener, whose React
    // context may no longer be active.
    PLVWebViewSingleDemoActivity page = PLVWebViewSingleDemoActivity.getInstance();
    if (page != null) {
      page.setLifecycleListener(staticActivityListener);
    }
  }
  @ReactMethod
  public void startLive(ReadableMap config, ReadableMap playbackConfig) {

    // Only keys that are present are copied, leaving the config's own values otherwise; for
    // urlString and appName a null value is skipped as well.
    PLVWebViewConfig liveConfig = new PLVWebViewConfig();
    // 设置直播URL
    if (config.hasKey("urlString") && !config.isNull("urlString")) {
      liveConfig.setUrl(config.getString("urlString"));
    }
    // 设置应用名称
    if (config.hasKey("appName") && !config.isNull("appName")) {
      liveConfig.setUa(config.getString("appName"));
    }
    // 设置系统悬浮窗
    if (config.hasKey("isSystemFloatingWindow")) {
      liveConfig.setSystemFloatingWindow(config.getBoolean("isSystemFloatingWindow"));
    }
    // 设置允许悬浮窗
    if (config.hasKey("allowFloatingWindow")) {
      liveConfig.setAllowFloatingWindow(config.getBoolean("allowFloatingWindow"));
    }
    // 设置自动悬浮窗
    if (config.hasKey("enableAutoFloatWindow")) {
      liveConfig.setSupportAutoFloating(config.getBoolean("enableAutoFloatWindow"));
    }

    // 处理播放配置
    boolean enterAnimation = false;
    if (playbackConfig.hasKey("enterAnimation") && !playbackConfig.isNull("enterAnimation")) {
      enterAnimation = playbackConfig.getBoolean("enterAnimation");
    }

    // The current React activity serves as the context that starts the page.
    PLVWebViewSingleDemoActivity.startWebViewSingleDemoActivity(this.getCurrentActivity(), liveConfig, enterAnimation);
  }

  @ReactMethod
  public void close() {
    PLVWebViewSingleDemoActivity activity = PLVWebViewSingleDemoActivity.getInstance();
    if (activity != null) {
      // close and showMiniWindow differ only in this flag, false here and true there, before both
      // finish the same page.
      activity.setEnableBackground(false);
      activity.finish();
    }
  }

  @ReactMethod
  public void showMiniWindow() {
    PLVWebViewSingleDemoActivity activity = PLVWebViewSingleDemoActivity.getInstance();
    if (activity != null) {
      // 将目标退为后台
      activity.setEnableBackground(true);
      activity.finish();
    }
  }

  @ReactMethod
  public void closeMiniWindow() {
    // Works on the floating window manager directly and does not need an open page.
    PLVFloatWindowManager.getInstance().destroy();
  }

  /**
   * 在WebView中执行JavaScript脚本
   * @param script 要执行的JavaScript代码
   * @param promise 用于返回执行结果的Promise
   */
  @ReactMethod
  public void evaluateJavaScript(final String script, final Promise promise) {
    // The page is looked up on the calling thread, then the script runs on the UI thread, which
    // WebView calls require.
    final PLVWebViewSingleDemoActivity activity = PLVWebViewSingleDemoActivity.getInstance();
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          activity.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
              // Resolves with the result string the WebView returns, or with null when the page
              // had no webview.
              promise.resolve(value);
            }
          });
        }
      });
    } else {
      // With no open page the promise rejects with code E_ACTIVITY_NULL, so JavaScript can tell
      // this apart from a null result.
      promise.reject("E_ACTIVITY_NULL", "Activity instance is null");
    }
  }

  @NonNull
  @Override
  public String getName() {
    return NAME;
  }

  /**
   * An inner class, so sendEvent uses the enclosing module's context; each listener sends only
   * through the module that created it.
   */
  private class PolyvActivityListener implements PLVWebViewSingleDemoActivity.ActivityLifecycleListener {

    private void sendEvent(String actionName, WritableMap params) {
      // The context is null when it is not active, in which case a warning is logged and the event
      // is dropped.
      ReactApplicationContext rc = getReactApplicationContextIfActiveOrWarn();
      if (rc != null) {
        WritableMap event = Arguments.createMap();
        event.putString("action", actionName);
        event.putMap("params", params);
        rc.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(POLYV_LIVE_EVENT, event);
      }
    }

    /**
     * Variant for bridge messages, where params is the raw string from the page rather than a map.
     */
    private void sendEvent(String actionName, String params) {
      ReactApplicationContext rc = getReactApplicationContextIfActiveOrWarn();
      if (rc != null) {
        WritableMap event = Arguments.createMap();
        event.putString("action", actionName);
        event.putString("params", params);
        rc.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(POLYV_LIVE_EVENT, event);
      }
    }

    /**
     * 当页面打开时调用onOpenLive
     */
    @Override
    public void onOpenLive() {
      Log.d(TAG, "Event: onOpenLive received in PolyvModule listener");
      // Lifecycle events carry an empty params map, so JavaScript always finds the params key.
      sendEvent("openLive", Arguments.createMap());

    }

    /**
     * 当小窗关闭时调用
     */
    @Override
    public void onMiniWindowClosed() {
      Log.d(TAG, "Event: onMiniWindowClosed received in PolyvModule listener");
      // JavaScript must match this action string exactly as spelled here.
      sendEvent("closeMindWindow", Arguments.createMap());
    }

    /**
     * 当页面关闭时调用
     */
    @Override
    public void onPageClosed() {
      Log.d(TAG, "Event: onPageClosed received in PolyvModule listener");
      sendEvent("close", Arguments.createMap());
    }

    /**
     * 当WebView调用Native方法时触发
     * @param data 传递给Native的数据
     */
    @Override
    public void onWebViewCallNative(String data) {
      Log.d(TAG, "Event: onWebViewCallNative received in PolyvModule listener with data: " + data);
      // data is passed through unparsed; for example, postMessage('{"a":1}') arrives in JavaScript
      // as params holding that same string.
      sendEvent("onWebViewCallNative", data);
    }
  }
}
