// Stand-in for React Native's JNI bridge loader (libreactnativejni), which can't load on a JVM:
// a Robolectric shadow, registered in robolectric.properties.
package shadows.react;

import com.facebook.react.bridge.ReactBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ReactBridge.class, isInAndroidSdk = false)
public class ShadowReactBridge {
  /** Nothing to load: the bridge collections' natives are shadowed in Java. */
  @Implementation
  protected static void staticInit() {}
}
