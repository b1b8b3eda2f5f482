/*
 * Exposes seal detection to JavaScript as "OcrSeal". initialize sets up the shared SealManger
 * singleton, and catalyst-instance destruction tears it down again, so detection calls rely on
 * that lifecycle. detectSealByPath runs detection on a cached background thread and resolves the
 * promise with the result converted to a native map, or rejects it with the thrown error.
 */
package cn.solbedor.mobile.ocr.seal;

import cn.solbedor.mobile.ocr.seal.model.SealDetectResult;
import cn.solbedor.mobile.ocr.seal.utils.SealManger;
import cn.solbedor.mobile.ocr.seal.utils.TransformUtils;

import com.blankj.utilcode.util.ThreadUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = OcrSealModule.NAME)
public class OcrSealModule extends ReactContextBaseJavaModule {
    public static final String NAME = "OcrSeal";
    private ReactApplicationContext mReactContext;

    public OcrSealModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
    }

    @Override
    public void initialize() {
        super.initialize();
        // The singleton receives the application context rather than a short-lived activity
        // context.
        SealManger.getInstance().init(mReactContext.getApplicationContext());
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        SealManger.getInstance().destroy();
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void detectSealByPath(String img, float threshold, Promise promise) {
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<SealDetectResult>() {
            @Override
            public SealDetectResult doInBackground() throws Throwable {
                return SealManger.getInstance().detectSealByPath(img.startsWith("file://")? img.substring(7) : img , threshold);
            }
            @Override
            public void onSuccess(SealDetectResult result) {
                // The result is first converted to a map by TransformUtils, then copied into a
                // React native map that the bridge can send to JavaScript.
                promise.resolve(Arguments.makeNativeMap(TransformUtils.object2map(result)));
            }

            @Override
            public void onFail(Throwable t) {
                super.onFail(t);
                // Rejection passes the original Throwable so that JavaScript receives its message.
                promise.reject(t);
            }
        });
    }
}
