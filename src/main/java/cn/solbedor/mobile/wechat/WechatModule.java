/*
 * Registers a React Native module named "Wechat" with one promise-based method that returns the
 * product of two ints, alongside a native method declaration.
 */
package cn.solbedor.mobile.wechat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = WechatModule.NAME)
public class WechatModule extends ReactContextBaseJavaModule {
  public static final String NAME = "Wechat";

  public WechatModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public void multiply(int a, int b, Promise promise) {
    // Java int multiplication wraps on overflow, so 65536 * 65536 resolves as 0.
    promise.resolve(a * b);
  }

  public static native int nativeMultiply(int a, int b);
}
