/*
 * Seal-detecting camera view: each frame that the parent loop offers goes through the shared
 * SealManger with this view's threshold, and the outcome is sent to JavaScript as an
 * onDetectResult event.
 */
package cn.solbedor.mobile.ocr.seal.view;

import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import cn.solbedor.mobile.ocr.seal.model.SealDetectResult;
import cn.solbedor.mobile.ocr.seal.utils.SealManger;
import cn.solbedor.mobile.ocr.seal.utils.TransformUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.uimanager.ThemedReactContext;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;

public class SealDetectView extends CameraDetectView {

    /**
     * Detection threshold passed to the engine; it defaults to 0.6 and is replaced through the
     * sealThreshold prop.
     */
    protected float mSealThreshold = 0.6f;

    @Override
    protected Facing defaultFacing() {
        return Facing.BACK;
    }

    @Override
    protected Flash defaultFlash() {
        return Flash.OFF;
    }

    public SealDetectView(ThemedReactContext context) {
        this(context, null);
    }

    public SealDetectView(ThemedReactContext context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SealDetectView(ThemedReactContext context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSealThreshold(float sealThreshold) {
        this.mSealThreshold = sealThreshold;
    }


    @Override
    protected boolean processBitmap(Bitmap bitmap) {
        try {
            SealDetectResult result = SealManger.getInstance().detectSeal(bitmap, mSealThreshold);
            // The map holds the result's getter properties, score and cacheTempPath, produced by a
            // fastjson round trip.
            onReceiveNativeEvent("onDetectResult", Arguments.makeNativeMap(TransformUtils.object2map(result)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // last attempt failed: report an empty result
            if (mDetectCount == 1) {
                onReceiveNativeEvent("onDetectResult", Arguments.createMap());
            }
            return false;
        }
    }
}
