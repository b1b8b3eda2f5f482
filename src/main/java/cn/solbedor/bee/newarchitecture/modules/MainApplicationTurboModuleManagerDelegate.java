/*
 * The host's Builder creates one delegate per context and package list. Native methods initialize
 * the hybrid peer and answer whether a named module can be created.
 */
package cn.solbedor.bee.newarchitecture.modules;

import com.facebook.jni.HybridData;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.soloader.SoLoader;

import java.util.List;

/**
 * Class responsible to load the TurboModules. This class has native methods and needs a
 * corresponding C++ implementation to work correctly.
 */
public class MainApplicationTurboModuleManagerDelegate
        extends ReactPackageTurboModuleManagerDelegate {

  /**
   * This flag is static, so it is shared by every delegate in the process. It is volatile so that
   * a write made under the lock is visible to other threads.
   */
  private static volatile boolean sIsSoLibraryLoaded;

  protected MainApplicationTurboModuleManagerDelegate(
          ReactApplicationContext reactApplicationContext, List<ReactPackage> packages) {
    super(reactApplicationContext, packages);
  }

  protected native HybridData initHybrid();

  native boolean canCreateTurboModule(String moduleName);

  /**
   * Loading is synchronized and guarded by the flag, so the app module library loads once. The
   * flag is set only after loadLibrary returns, so a load that throws leaves it false and a later
   * call tries again.
   */
  protected synchronized void maybeLoadOtherSoLibraries() {
    if (!sIsSoLibraryLoaded) {
      SoLoader.loadLibrary("rndiffapp_appmodules");
      sIsSoLibraryLoaded = true;
    }
  }

  public static class Builder extends ReactPackageTurboModuleManagerDelegate.Builder {

    @Override
    protected MainApplicationTurboModuleManagerDelegate build(
            ReactApplicationContext context, List<ReactPackage> packages) {
      return new MainApplicationTurboModuleManagerDelegate(context, packages);
    }
  }
}
