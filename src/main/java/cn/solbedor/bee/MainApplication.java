package cn.solbedor.bee;

import android.app.Application;

import cn.solbedor.bee.newarchitecture.MainApplicationReactNativeHost;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {
  /** The app's React Native host; E2EActivity replaces it before its base activity starts. */
  public static ReactNativeHost reactNativeHost;

  @Override
  public void onCreate() {
    super.onCreate();
    // React Native loads its native libraries (SoLoader) itself when an instance starts.
    reactNativeHost = BuildConfig.IS_NEW_ARCHITECTURE_ENABLED
        ? new MainApplicationReactNativeHost(this)
        : new ReactNativeHost(this) {
            @Override
            public boolean getUseDeveloperSupport() {
              return BuildConfig.DEBUG;
            }

            @Override
            protected List<ReactPackage> getPackages() {
              return new PackageList(this).getPackages();
            }

            @Override
            protected String getJSMainModuleName() {
              return "index";
            }
          };
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }
}
