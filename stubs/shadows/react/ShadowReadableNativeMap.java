// Stand-in for the native (C++) storage behind React Native's ReadableNativeMap: a Robolectric
// shadow, registered in robolectric.properties, keeping the entries in a Java map.
package shadows.react;

import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ReadableNativeMap.class, isInAndroidSdk = false)
public class ShadowReadableNativeMap {
  final Map<String, Object> values = new LinkedHashMap<>();
  final Map<String, ReadableType> types = new LinkedHashMap<>();

  @Implementation
  protected String[] importKeys() {
    return values.keySet().toArray(new String[0]);
  }

  @Implementation
  protected Object[] importValues() {
    return values.values().toArray();
  }

  @Implementation
  protected Object[] importTypes() {
    return types.values().toArray();
  }

  void put(String key, Object value, ReadableType type) {
    values.put(key, value);
    types.put(key, type);
  }
}
