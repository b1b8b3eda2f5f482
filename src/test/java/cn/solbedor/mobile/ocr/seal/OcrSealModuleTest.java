/*
 * Robolectric tests of OcrSealModule.detectSealByPath. photo draws JPEG seal images in the cache
 * directory, and detect calls the module on the native-modules thread with a 0.6 threshold, then
 * waits on the promise. The tests check the resolved score and crop, plus the rejection messages
 * before and after initialize. tearDown destroys the module and the JsSide queues after every
 * test.
 */
package cn.solbedor.mobile.ocr.seal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import cn.solbedor.bee.JsSide;

import com.blankj.utilcode.util.Utils;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class OcrSealModuleTest {
    private final JsSide js = new JsSide();
    private final OcrSealModule module = js.module(new OcrSealPackage(), OcrSealModule.class);

    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication()); // as utilcodex's UtilsFileProvider does at start
    }

    @After
    public void tearDown() {
        module.onCatalystInstanceDestroy();
        js.close();
    }

    /**
     * A white 800x600 photo with a red ring of the given radii in its middle, a five-pointed red star
     * inside it (a disc when inner is 0), as a JPEG.
     */
    private static String photo(String name, int outer, int inner) throws Exception {
        // Pixel i sits at x = i % w, y = i / w, measured from the centre. It is red inside the
        // ring or inside the star, whose radius varies between 0.4 and 1.0 of inner/2 with five
        // lobes. For 220/196 the ring spans radii 196–220, and inner 0 makes it a disc.
        int w = 800, h = 600;
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int dx = i % w - w / 2, dy = i / w - h / 2, d2 = dx * dx + dy * dy;
            double star = inner / 2.0 * (0.4 + 0.6 * Math.abs(Math.cos(2.5 * Math.atan2(dy, dx))));
            boolean red = d2 <= outer * outer && d2 >= inner * inner || d2 <= star * star;
            pixels[i] = red ? Color.rgb(210, 25, 30) : Color.WHITE;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    private JsSide.Answer detect(String path) {
        JsSide.Answer p = new JsSide.Answer();
        js.call(() -> module.detectSealByPath(path, 0.6f, p));
        p.await();
        return p;
    }

    @Test
    public void largeRingSealResolvesScoreAndCrop() throws Exception {
        module.initialize();
        JsSide.Answer p = detect("file://" + photo("large.jpg", 220, 196));

        ReadableMap result = (ReadableMap) p.value;
        assertTrue(result.getDouble("score") > 0.6);
        // The crop is written to a yzw_mobile_detect_seal folder, and its path comes back as
        // cacheTempPath.
        File crop = new File(result.getString("cacheTempPath"));
        assertEquals("yzw_mobile_detect_seal", crop.getParentFile().getName());
        // the ring's 440 pixel box, padded by 44 on each side
        Bitmap bitmap = BitmapFactory.decodeFile(crop.getPath());
        assertEquals(528, bitmap.getWidth(), 6);
        assertEquals(528, bitmap.getHeight(), 6);
        // x 56 falls inside the ring's left band, which runs from 44 (the padding) to 68 (44 + 220
        // − 196). y 264 is the crop's middle row, 528 / 2.
        int ring = bitmap.getPixel(56, 264);
        assertTrue(Color.red(ring) > 180 && Color.green(ring) < 80);
    }

    @Test
    public void rejectsWithTheDetectorsError() throws Exception {
        String large = photo("large.jpg", 220, 196);
        // Before initialize, detection rejects with the not-initialised message. Afterwards a
        // small disc and a blank photo each reject with their own detector message.
        assertEquals("印章检测未初始化", detect(large).message);

        module.initialize();
        assertEquals("请靠近一点", detect(photo("small.jpg", 60, 0)).message);
        assertEquals("未检测到印章", detect(photo("none.jpg", 0, 0)).message);
    }
}
