package com.facebook.react;

import android.app.Application;

import com.evvivo.YztEsignPackage;
import com.facebook.react.shell.MainReactPackage;
import com.norvadex.NorvaDexPackage;
import com.theweflex.react.WeChatPackage;

import cn.solbedor.mobile.ocr.seal.OcrSealPackage;
import cn.solbedor.mobile.wechat.WechatPackage;
import cn.solbedor.nirvana.device.DevicePackage;

import java.util.ArrayList;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

import yzw.nirvana.PolyvPackage;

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
    packages.add(new YztEsignPackage());
    packages.add(new PolyvPackage());
    packages.add(new OcrSealPackage());
    return packages;
  }
}
