/*
 * Exposes device helpers to React Native as "Device". DNS lookup and ping run as background tasks
 * that settle the promise on success, cancel or failure. App launch, emulator and root checks
 * answer directly. openApp reads url as a URI or as a package name, depending on the type field.
 */
package cn.solbedor.nirvana.device;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ShellUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.List;

public class DeviceModule extends ReactContextBaseJavaModule {

  private final ReactApplicationContext reactContext;

  public DeviceModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "Device";
  }


  @ReactMethod
  public void domainResolutionIP(String domain, final Promise promise) {
    // A cancel rejects with a fixed message, and a thrown error goes to the promise unchanged.
    ThreadUtils.executeBySingle(new ThreadUtils.SimpleTask<String>() {
      @Override
      public String doInBackground() throws Throwable {
        return NetworkUtils.getDomainAddress(domain);
      }

      @Override
      public void onSuccess(String result) {
        promise.resolve(result);
      }

      @Override
      public void onCancel() {
        super.onCancel();
        promise.reject(new Exception("解析中断"));
      }

      @Override
      public void onFail(Throwable t) {
        super.onFail(t);
        promise.reject(t);
      }
    });
  }

  @ReactMethod
  public void ping(String domain, final Promise promise) {
    // Resolves with the round-trip time of one ping. The result is "" when the domain fails the
    // pattern check or when no reply line has a time.
    ThreadUtils.executeBySingle(new ThreadUtils.SimpleTask<String>() {
      @Override
      public String doInBackground() throws Throwable {
        return DeviceModule.this.pingTime(domain);
      }

      @Override
      public void onSuccess(String result) {
        promise.resolve(result);
      }

      @Override
      public void onCancel() {
        super.onCancel();
        promise.reject(new Exception("解析中断"));
      }

      @Override
      public void onFail(Throwable t) {
        super.onFail(t);
        promise.reject(t);
      }
    });

  }

  private String pingTime(String domain) {
    // only plain host names / IP addresses may reach the shell
    if (domain == null || !domain.matches("[A-Za-z0-9.:\\-]+")) {
      return "";
    }
    String value = "";
    String command = String.format("ping -c 1 %s", domain);
    ShellUtils.CommandResult commandResult = ShellUtils.execCmd(command, false);
    String[] list = commandResult.successMsg.split("\n");
    for (String msg : list) {
      if (msg.contains("time=")) {
        // Takes the text between the last "time=" and the last "ms". For "icmp_seq=1 ttl=57
        // time=12.3 ms" that is "12.3 ", which is trimmed to "12.3". Only the first matching line
        // counts.
        value = msg.substring(msg.lastIndexOf("time=") + 5, msg.lastIndexOf("ms"));
        break;
      }
    }
    return value.trim();
  }

  @ReactMethod
  public void openApp(ReadableMap readableMap, final Promise promise) {
    Bundle bundle = Arguments.toBundle(readableMap);
    // type defaults to "schema" and is compared without case, so any other value treats url as a
    // package name.
    String type = bundle.getString("type", "schema");

    String url = bundle.getString("url", "");
    if ("schema".equalsIgnoreCase(type)) {
      final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      // Checking for a handler first means a URI no installed app can open is rejected instead of
      // started.
      List<ResolveInfo> resolveInfos = reactContext.getPackageManager()
        .queryIntentActivities(intent, 0);
      if (!resolveInfos.isEmpty()) {
        ActivityUtils.startActivity(intent);
        promise.resolve(null);
      } else {
        promise.reject(new Exception("应用未安装！"));
      }
    } else {
      if (AppUtils.isAppInstalled(url)) {
        ActivityUtils.startLauncherActivity(url);
        promise.resolve(null);
      } else {
        promise.reject(new Exception("应用未安装！"));
      }
    }
  }

  @ReactMethod
  public void isSimulator(final Promise promise) {
    promise.resolve(DeviceUtils.isEmulator() || isEmulatorByPackage());
  }

  @ReactMethod
  public void isJailBreak(final Promise promise) {
    promise.resolve(DeviceUtils.isDeviceRooted());
  }

  /**
   * Gives no promise, so JS gets no result from the install.
   */
  @ReactMethod
  public void installApp(String apkPath) {
    AppUtils.installApp(apkPath);
  }

  private boolean isEmulatorByPackage() {
    //检测模拟器上已安装的启动器应用（launcher2、launcher3 是 AOSP 启动器，真机也在用，不列入）
    String[] emulatorLauncherPackages = {

      "com.android.launcher1",
      "com.android.launcher4",
      "com.android.launcher5",
      "com.android.launcher6",
      "com.android.launcher7",
      "com.android.launcher8",
      "com.android.launcher9",
    };

    PackageManager packageManager = reactContext.getPackageManager();
    // getPackageInfo throws NameNotFoundException for a package that is not installed. The first
    // package found returns true; false comes only when all are missing.
    for (String packageName : emulatorLauncherPackages) {
      try {
        packageManager.getPackageInfo(packageName, 0);
        return true;
      } catch (PackageManager.NameNotFoundException ignored) {
      }
    }
    return false;
  }
}
