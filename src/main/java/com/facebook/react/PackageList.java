package com.facebook.react;

import android.app.Application;

import com.facebook.react.shell.MainReactPackage;
import com.norvadex.NorvaDexPackage;
import com.theweflex.react.WeChatPackage;

import cn.solbedor.mobile.wechat.WechatPackage;
import cn.solbedor.nirvana.device.DevicePackage;

import java.util.ArrayList;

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
    ArrayList<ReactPackage> packages = new ArrayList<>();
    packages.add(new MainReactPackage());
    packages.add(new SplashScreenReactPackage());
    packages.add(new WeChatPackage());
    packages.add(new DevicePackage());
    packages.add(new WechatPackage());
    packages.add(new NorvaDexPackage());
    // the packages of com.evvivo, yzw.nirvana and cn.solbedor.mobile.ocr.seal follow, one line each
    packages.add(new com.evvivo.YztEsignPackage());
    return packages;
  }
}
