/*
 * Registers the seal camera view with React Native under the name SealDetectView. Three props,
 * cameraFacing, cameraFlash and sealThreshold, pass straight to the view's setters. The view's
 * topChange events bubble to JavaScript as onChange, and the startDetect command arms the view's
 * detection loop with an attempt count and an interval.
 */
package cn.solbedor.mobile.ocr.seal.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class SealDetectViewManager extends ViewGroupManager<SealDetectView> {

    public static final String REACT_CLASS = "SealDetectView";
    public static final int COMMAND_CAPTURE_IMAGE = 1;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @NonNull
    @Override
    public SealDetectView createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new SealDetectView(reactContext);
    }

    @ReactProp(name = "cameraFacing")
    public void setCameraFacing(SealDetectView view, String cameraFacing) {
        view.setCameraFacing(cameraFacing);
    }

    @ReactProp(name = "cameraFlash")
    public void setCameraFlash(SealDetectView view, String flashMode) {
        view.setCameraFlash(flashMode);
    }

    @ReactProp(name = "sealThreshold")
    public void setSealThreshold(SealDetectView view, float sealThreshold) {
        view.setSealThreshold(sealThreshold);
    }

    @Nullable
    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        return MapBuilder.builder().put("topChange", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onChange"))).build();
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Exposes startDetect to JavaScript as command id 1, which receiveCommand matches.
        return MapBuilder.of("startDetect", COMMAND_CAPTURE_IMAGE);
    }

    @Override
    public void receiveCommand(@NonNull SealDetectView root, String commandId, @Nullable ReadableArray args) {
        // The string id is parsed as an integer and handled by the int overload.
        receiveCommand(root, Integer.parseInt(commandId), args);
    }

    @Override
    public void receiveCommand(@NonNull SealDetectView view, int commandType, @Nullable ReadableArray args) {
        super.receiveCommand(view, commandType, args);
        if (commandType == COMMAND_CAPTURE_IMAGE) {
            // args: [detectCount, detectInterval]
            Dynamic dynamic = args.getDynamic(0);
            // Entries that are not numbers keep the previous count or interval; a null args list
            // throws NullPointerException.
            if (dynamic.getType() == ReadableType.Number) {
                view.setDetectCount(dynamic.asDouble());
            }
            dynamic = args.getDynamic(1);
            if (dynamic.getType() == ReadableType.Number) {
                view.setDetectInterval(dynamic.asDouble());
            }
            // Resetting the timestamp makes the first attempt wait one full interval; e.g.
            // startDetect with [3, 500] allows up to three attempts at least 500 ms apart, the
            // first no sooner than 500 ms after the command.
            view.setLastDetectTime(System.currentTimeMillis());
        }
    }
}
