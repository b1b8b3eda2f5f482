package cn.solbedor.mobile.ocr.seal.view;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Robolectric's legacy Bitmap reads copyPixelsFromBuffer's bytes as A,R,G,B; a device's ARGB_8888
 * memory holds R,G,B,A, which is what CameraUtils.bytes2bitmap hands it. This reads them so.
 */
@Implements(Bitmap.class)
public class ShadowRgbaBitmap extends ShadowLegacyBitmap {
    @RealObject
    private Bitmap bitmap;

    @Implementation
    @Override
    protected void copyPixelsFromBuffer(Buffer src) {
        ByteBuffer bytes = (ByteBuffer) src;
        int[] colors = new int[bitmap.getWidth() * bitmap.getHeight()];
        for (int i = 0; i < colors.length; i++) {
            int r = bytes.get() & 0xff, g = bytes.get() & 0xff, b = bytes.get() & 0xff, a = bytes.get() & 0xff;
            colors[i] = a << 24 | r << 16 | g << 8 | b;
        }
        bitmap.setPixels(colors, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
}
