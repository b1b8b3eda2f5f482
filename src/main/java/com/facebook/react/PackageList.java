package com.facebook.react;

import android.app.Application;

import com.facebook.react.shell.MainReactPackage;
import com.norvadex.NorvaDexPackage;
import com.theweflex.react.WeChatPackage;

import cn.solbedor.mobile.wechat.WechatPackage;
import cn.solbedor.nirvana.device.DevicePackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

/**
 * The packages the app registers with React Native (autolinking writes this class in a Gradle
 * build): React Native's own, the npm packages' and one per module package of the app.
 */
public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public PackageList(Application application) {
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new MainReactPackage(),
      new SplashScreenReactPackage(),
      new WeChatPackage(),
      new DevicePackage(),
      new WechatPackage(),
      new NorvaDexPackage()
    ));
  }
}
