/*
 * Moves data between React Native bridge maps and arrays and Java objects by serializing to JSON
 * text with fastjson and parsing it back into the target shape.
 */
package cn.solbedor.mobile.ocr.seal.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TransformUtils {

    /**
     * A null map gives null; otherwise fastjson matches the map's keys to the properties of
     * classz.
     */
    public static <T> T readableMap2Object(ReadableMap param, Class<T> classz) {
        T obj = null;
        if (param == null) {
            return obj;
        }
        Map<String, Object> map = param.toHashMap();
        obj = JSONObject.parseObject(JSON.toJSONString(map), classz);
        return obj;
    }

    public static <T> Map<String, Object> object2map(T obj) {
        // The parsed JSONObject is itself a Map, so it is returned directly.
        return JSON.parseObject(JSON.toJSONString(obj));
    }

    public static <T> WritableArray listObject2nativeArray(List<T> list) {
        WritableArray result = Arguments.createArray();
        // list must not be null; each element becomes its own native map in the array.
        for (T ele : list) {
            result.pushMap(Arguments.makeNativeMap(TransformUtils.object2map(ele)));
        }
        return result;
    }

    public static <T> List<T> readableArray2listObject(ReadableArray param, Class<T> ele) {
        int length = param.size();
        List<T> result = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            Dynamic cur = param.getDynamic(i);
            // Only map and string entries are kept, and the string cast is unchecked. Numbers,
            // booleans, nulls and nested arrays are dropped, so the result can be shorter than
            // param.
            if (cur.getType() == ReadableType.Map) {
                result.add(readableMap2Object(cur.asMap(), ele));
            } else if (cur.getType() == ReadableType.String) {
                result.add((T) cur.asString());
            }
        }
        return result;
    }

}
