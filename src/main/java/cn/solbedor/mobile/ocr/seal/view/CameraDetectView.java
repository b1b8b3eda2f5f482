/*
 * Hosts a camera preview for React Native and runs a frame-by-frame detection loop that subclasses
 * complete. A frame processor reads three shared fields. It does nothing while the remaining
 * attempt count is zero or less, or while the interval since the last attempt has not yet passed;
 * otherwise it converts the frame to an RGBA Bitmap and passes it to processBitmap. A true result
 * stops the loop and a false one uses up one attempt. Subclasses report results through
 * onReceiveNativeEvent, which emits a topChange event for this view. The camera opens on attach
 * and is destroyed on detach.
 */
package cn.solbedor.mobile.ocr.seal.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.Image;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.solbedor.mobile.ocr.seal.R;
import cn.solbedor.mobile.ocr.seal.utils.CameraUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.luoye.bzyuvlib.BZYUVUtil;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraLogger;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameProcessor;

public abstract class CameraDetectView extends FrameLayout {
    protected final ThemedReactContext mContext;
    private final BZYUVUtil bzyuvUtil = new BZYUVUtil();
    protected TextView mTestTextView;
    protected CameraView mCameraView;
    /**
     * Remaining attempts, a double because it arrives as a JavaScript number; written both by the
     * frame processor and by the command setters.
     */
    protected double mDetectCount = 0.0;
    /**
     * Minimum gap in milliseconds between attempts, compared against differences of
     * System.currentTimeMillis.
     */
    protected double mDetectInterval = 0.0;
    protected double mLastDetectTime = 0.0;
    protected Flash mCameraFlash;
    protected Facing mCameraFacing;

    public CameraDetectView(ThemedReactContext context) {
        this(context, null);
    }

    public CameraDetectView(ThemedReactContext context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews runs before any subclass constructor body, so defaultFacing and defaultFlash
     * overrides must not read subclass fields, which are still unset at that point.
     */
    public CameraDetectView(ThemedReactContext context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews();
        initListeners();
    }

    protected abstract Facing defaultFacing();
    protected abstract Flash defaultFlash();
    protected abstract boolean processBitmap(Bitmap bitmap);

    private void initViews() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_camera_container, this, true);
        mTestTextView = findViewById(R.id.mTestTextView);
        mCameraView = findViewById(R.id.mCameraView);
        mCameraView.setBackgroundColor(Color.TRANSPARENT);

        mCameraFacing = defaultFacing();
        mCameraView.setFacing(mCameraFacing);

        mCameraFlash = defaultFlash();
        mCameraView.setFlash(mCameraFlash);
    }

    protected void initListeners() {
        mCameraView.addCameraListener(new CameraListener() {
            @Override
            public void onAutoFocusStart(@NonNull PointF point) {
                super.onAutoFocusStart(point);
                Log.w("test", "onAutoFocusStart");
            }

            @Override
            public void onAutoFocusEnd(boolean successful, @NonNull PointF point) {
                super.onAutoFocusEnd(successful, point);
                Log.w("test", "onAutoFocusEnd successful:" + successful);
            }
        });
        mCameraView.addFrameProcessor(new FrameProcessor() {
            @Override
            public void process(@NonNull Frame frame) {
                // Zero or less means idle; a positive count set through setDetectCount arms the
                // loop.
                if (mDetectCount <= 0) {
                    return;
                }

                // E.g. interval 500, last attempt at t=1000 and a frame at t=1300: 300 < 500, so
                // the frame is dropped.
                if (System.currentTimeMillis() - mLastDetectTime < mDetectInterval) {
                    return;
                }

                // the frame is rotated by 90 degrees, so width and height are swapped
                byte[] bitmapBytes = bzyuvUtil.yuv420pToRGBA((Image) frame.getData(), mCameraFacing == Facing.FRONT, 90);
                // E.g. a 1920x1080 frame becomes a bitmap 1080 wide and 1920 high; the cast above
                // needs frames whose data is an Image, and other data throws ClassCastException.
                Bitmap bitmap = CameraUtils.bytes2bitmap(bitmapBytes, frame.getSize().getHeight(), frame.getSize().getWidth());

                boolean success = processBitmap(bitmap);
                // Success sets the count to zero so no further frames are processed; failure
                // spends one attempt.
                if (success) {
                    setDetectCount(0);
                } else {
                    setDetectCount(mDetectCount - 1);
                }
                // Stamped after processBitmap returns, so the interval runs from the end of one
                // attempt to the start of the next.
                setLastDetectTime(System.currentTimeMillis());
            }
        });

        // Only error-level messages from the camera library reach the registered logger, which
        // forwards them to Logcat.
        CameraLogger.setLogLevel(CameraLogger.LEVEL_ERROR);
        // Holds no view: CameraLogger keeps its loggers in a static set.
        CameraLogger.registerLogger((level, tag, message, throwable) -> Log.e(tag, message));
    }

    /**
     * Wraps the arguments as {type, data} and delivers them on the UI queue thread to this view's
     * id; the manager maps topChange to the JavaScript onChange prop.
     */
    public void onReceiveNativeEvent(String type, WritableMap data) {
        WritableMap result = Arguments.createMap();
        result.putString("type", type);
        result.putMap("data", data);
        mContext.runOnUiQueueThread(new Runnable() {
            @Override
            public void run() {
                mContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "topChange", result);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mCameraView.open();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mCameraView.destroy();
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Forces a measure and layout at the view's current size on the next message, so children
        // that ask for layout, such as the camera preview, get sized and placed.
        post(new Runnable() {
            @Override
            public void run() {
                measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            }
        });
    }

    /**
     * Any value other than "front", including unknown strings, selects the back camera; a null
     * type throws NullPointerException.
     */
    public void setCameraFacing(String type) {
        if (type.equals("front")) {
            mCameraFacing = Facing.FRONT;
        } else {
            mCameraFacing = Facing.BACK;
        }
        if (mCameraView != null) {
            mCameraView.setFacing(mCameraFacing);
        }
    }

    /**
     * An unrecognized string keeps the previous flash mode, which is then applied again.
     */
    public void setCameraFlash(String type) {
        if (type.equals("off")) {
            mCameraFlash = Flash.OFF;
        } else if (type.equals("on")) {
            mCameraFlash = Flash.ON;
        } else if (type.equals("auto")) {
            mCameraFlash = Flash.AUTO;
        } else if (type.equals("torch")) {
            mCameraFlash = Flash.TORCH;
        }
        if (mCameraView != null) {
            mCameraView.setFlash(mCameraFlash);
        }
    }

    public void setDetectCount(double detectCount) {
        this.mDetectCount = detectCount;
    }

    public void setDetectInterval(double detectInterval) {
        this.mDetectInterval = detectInterval;
    }

    public void setLastDetectTime(double lastDetectTime) {
        this.mLastDetectTime = lastDetectTime;
    }
}
