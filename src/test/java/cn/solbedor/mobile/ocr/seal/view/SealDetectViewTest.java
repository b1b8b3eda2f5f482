/*
 * Drives a seal-detecting camera view through its React Native view manager under Robolectric,
 * feeding it made-up camera frames and checking the props, the detect command and the events the
 * view sends back. setUp builds the module and manager through the JsSide harness, grants the
 * camera permission and mounts the view in an activity so its camera opens; tearDown destroys the
 * module and closes the harness. Each detection test first sends the capture command with an
 * attempt count and interval, then calls dispatch with a frame from image, a YUV_420_888 picture
 * of a red ring on white. dispatch waits until mDetectCount changes, which marks a finished
 * attempt, and then idles the main looper so the view's events arrive. Bitmaps built from the
 * frame go through ShadowRgbaBitmap, registered by @Config.
 */
package cn.solbedor.mobile.ocr.seal.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.Image;
import android.os.Looper;

import cn.solbedor.bee.JsSide;
import cn.solbedor.mobile.ocr.seal.OcrSealModule;
import cn.solbedor.mobile.ocr.seal.OcrSealPackage;

import com.blankj.utilcode.util.Utils;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.engine.CameraEngine;
import com.otaliastudios.cameraview.engine.offset.Angles;
import com.otaliastudios.cameraview.frame.FrameManager;
import com.otaliastudios.cameraview.size.Size;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRgbaBitmap.class)
public class SealDetectViewTest {
    /**
     * Frame size used both for the synthetic images and for the frame manager's setup; the ring is
     * centred at (160, 120).
     */
    private static final int W = 320, H = 240;
    private final JsSide js = new JsSide();
    private final OcrSealPackage reactPackage = new OcrSealPackage();
    private final OcrSealModule module = js.module(reactPackage, OcrSealModule.class);
    private SealDetectViewManager manager;
    private SealDetectView view;

    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication()); // as utilcodex's UtilsFileProvider does at start
        module.initialize();
        // Assumes the package's first view manager is the seal view's manager.
        manager = (SealDetectViewManager) reactPackage.createViewManagers(js.context).get(0);
        // Granted before the view is created and mounted, since mounting opens the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Tag 7 with a themed context around the activity; the remaining arguments are left null.
        view = manager.createView(7, new ThemedReactContext(js.context, activity), null, null, null);
        activity.setContentView(view); // mounted in a window, as React Native does: the camera opens
    }

    @After
    public void tearDown() {
        module.onCatalystInstanceDestroy();
        js.close();
    }

    @Test
    public void propsAndStartDetectReachTheView() {
        // The threshold arrives as a double and is read back as a float, hence the 1e-6 tolerance
        // below.
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(
                "cameraFacing", "front", "cameraFlash", "torch", "sealThreshold", 0.8)));
        assertEquals(Facing.FRONT, view.mCameraView.getFacing());
        assertEquals(Flash.TORCH, view.mCameraView.getFlash());
        assertEquals(0.8f, view.mSealThreshold, 1e-6);

        // The command is sent by its id string; the two arguments become the attempt count and the
        // interval between attempts.
        manager.receiveCommand(view, "1", JavaOnlyArray.of(3.0, 250.0));
        assertEquals(3.0, view.mDetectCount, 0);
        assertEquals(250.0, view.mDetectInterval, 0);
    }

    @Test
    public void detectedRingSealFrameEmitsResultAndEndsRun() throws Exception {
        // Three attempts with no interval between them.
        manager.receiveCommand(view, SealDetectViewManager.COMMAND_CAPTURE_IMAGE, JavaOnlyArray.of(3.0, 0.0));
        // a red ring of radius 100 in the 320x240 frame, 12 pixels wide
        dispatch(image(100));

        // One detected seal takes the count from 3 straight to 0, so a hit ends the whole run
        // rather than using up a single attempt.
        assertEquals(0.0, view.mDetectCount, 0);
        List<ReadableMap> events = js.viewEvents("topChange");
        assertEquals(1, events.size());
        assertEquals("onDetectResult", events.get(0).getString("type"));
        ReadableMap data = events.get(0).getMap("data");
        assertTrue(data.getDouble("score") > 0.6);
        // the ring's 200 pixel box, padded by 20 on each side
        Bitmap crop = BitmapFactory.decodeFile(data.getString("cacheTempPath"));
        // The ring spans 200 pixels, so the padded box is 200 + 2 × 20 = 240 on each side, with 4
        // pixels allowed for rounding.
        assertEquals(240, crop.getWidth(), 4);
        assertEquals(240, crop.getHeight(), 4);
        // The crop starts 40 pixels to the left of the frame's centre column (160 − 100 − 20), so
        // the ring's band at frame columns 60–72 lands at crop columns 20–32; 26 is mid-band, on
        // the centre row.
        int ring = crop.getPixel(26, 120);
        assertTrue(Color.red(ring) > 180 && Color.green(ring) < 80);
    }

    @Test
    public void failedFramesUseUpAttemptsAndLastEmitsEmptyResult() throws Exception {
        manager.receiveCommand(view, SealDetectViewManager.COMMAND_CAPTURE_IMAGE, JavaOnlyArray.of(2.0, 0.0));
        // With radius 0 no pixel can satisfy d2 ≥ 144 and d2 ≤ 0, so the frame is plain white and
        // the attempt fails.
        dispatch(image(0));
        // The first failure uses one attempt (2 → 1) and sends nothing.
        assertEquals(1.0, view.mDetectCount, 0);
        assertEquals(0, js.viewEvents("topChange").size());

        dispatch(image(0));
        assertEquals(0.0, view.mDetectCount, 0);
        List<ReadableMap> events = js.viewEvents("topChange");
        assertEquals(1, events.size());
        // The last failed attempt reports an empty data map instead of a result.
        assertEquals(0, events.get(0).getMap("data").toHashMap().size());
    }

    /** Hands the image to the engine the camera view built, as its preview does, and waits for the attempt. */
    @SuppressWarnings("unchecked")
    private void dispatch(Image image) throws Exception {
        double before = view.mDetectCount;
        // The engine and its callbacks are private to CameraView, so they are read by reflection
        // through field.
        FrameManager<Object> frames = ((CameraEngine) field("mCameraEngine")).getFrameManager();
        // The frame manager must be set up with the format and size before it can hand out frames.
        frames.setUp(ImageFormat.YUV_420_888, new Size(W, H), new Angles());
        Object data = frames.getFrameDataClass().cast(image); // a Camera2 engine's frames carry Images
        ((CameraEngine.Callback) field("mCameraCallbacks")).dispatchFrame(frames.getFrame(data, System.currentTimeMillis()));
        // Polls for up to 200 × 50 ms = 10 s; if the count never changes, the loop just ends and
        // the test's assertions fail.
        for (int i = 0; i < 200 && view.mDetectCount == before; i++) {
            Thread.sleep(50);
        }
        // Runs what the attempt posted to the main thread, so its events reach the harness before
        // the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object field(String name) throws Exception {
        Field field = CameraView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view.mCameraView);
    }

    /** A white YUV_420_888 image (planar chroma) with a 12 pixel wide red ring of that radius (none at 0). */
    private static Image image(int radius) {
        // Y holds one byte per pixel (76,800); U and V hold one byte per 2×2 block, a quarter of
        // that (19,200) each.
        byte[] y = new byte[W * H], u = new byte[W * H / 4], v = new byte[W * H / 4];
        for (int row = 0; row < H; row++) {
            for (int col = 0; col < W; col++) {
                int dx = col - W / 2, dy = row - H / 2, d2 = dx * dx + dy * dy;
                // In the ring when the squared distance lies between (radius − 12)² and radius²;
                // for radius 100 that is 7,744 to 10,000.
                boolean in = d2 <= radius * radius && d2 >= (radius - 12) * (radius - 12);
                // Chroma 128 is neutral, so background pixels with luma 255 are white.
                y[row * W + col] = (byte) (in ? 87 : 255);
                // Each 2×2 block takes its chroma from its top-left pixel.
                if (row % 2 == 0 && col % 2 == 0) {
                    // row / 2 * W / 2 evaluates as ((row / 2) × 320) / 2, the same as (row / 2) ×
                    // 160 because W is even; row 4, col 6 gives 2 × 160 + 3 = 323.
                    u[row / 2 * W / 2 + col / 2] = (byte) (in ? 96 : 128);
                    v[row / 2 * W / 2 + col / 2] = (byte) (in ? 223 : 128);
                }
            }
        }
        // Row strides match the packed arrays: 320 bytes per luma row and 160 per chroma row.
        Image.Plane[] planes = {plane(y, W), plane(u, W / 2), plane(v, W / 2)};
        return new Image() {
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return W; }
            @Override public int getHeight() { return H; }
            @Override public long getTimestamp() { return 0; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Plane[] getPlanes() { return planes; }
            @Override public void close() { }
        };
    }

    private static Image.Plane plane(byte[] data, int rowStride) {
        return new Image.Plane() {
            @Override public int getRowStride() { return rowStride; }
            @Override public int getPixelStride() { return 1; }
            // A new wrapping buffer on each call, so every reader starts at position 0.
            @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(data); }
        };
    }
}
