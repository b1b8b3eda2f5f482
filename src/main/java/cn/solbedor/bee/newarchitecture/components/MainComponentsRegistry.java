/*
 * Java peer of a native component registry: loading the class loads the fabricjni library.
 * register() then constructs an instance whose constructor passes the ComponentFactory to native
 * initHybrid and keeps the returned HybridData as the link to the native side.
 */
package cn.solbedor.bee.newarchitecture.components;

import com.facebook.jni.HybridData;
import com.facebook.proguard.annotations.DoNotStrip;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.soloader.SoLoader;

@DoNotStrip
public class MainComponentsRegistry {

  static {
    SoLoader.loadLibrary("fabricjni");
  }

  private final HybridData mHybridData;

  @DoNotStrip
  private native HybridData initHybrid(ComponentFactory componentFactory);

  @DoNotStrip
  private MainComponentsRegistry(ComponentFactory componentFactory) {
    mHybridData = initHybrid(componentFactory);
  }

  @DoNotStrip
  public static MainComponentsRegistry register(ComponentFactory componentFactory) {
    return new MainComponentsRegistry(componentFactory);
  }
}
