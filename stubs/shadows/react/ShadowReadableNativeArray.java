// Stand-in for the native (C++) storage behind React Native's ReadableNativeArray: a Robolectric
// shadow, registered in robolectric.properties, keeping the items in a Java list.
package shadows.react;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableType;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ReadableNativeArray.class, isInAndroidSdk = false)
public class ShadowReadableNativeArray {
  final List<Object> values = new ArrayList<>();
  final List<ReadableType> types = new ArrayList<>();

  @Implementation
  protected Object[] importArray() {
    return values.toArray();
  }

  @Implementation
  protected Object[] importTypeArray() {
    return types.toArray();
  }

  void push(Object value, ReadableType type) {
    values.add(value);
    types.add(type);
  }
}
