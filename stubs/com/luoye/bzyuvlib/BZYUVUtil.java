// Stand-in for BZYUVUtil of the bzyuvlib library (native, not served by a registry).
package com.luoye.bzyuvlib;

import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Converts a YUV_420_888 image to RGBA bytes (full-range BT.601), rotated clockwise by the given
 * degrees (0, 90, 180, 270) and then mirrored left to right when asked.
 */
public class BZYUVUtil {

    public byte[] yuv420pToRGBA(Image image, boolean mirror, int rotation) {
        int w = image.getWidth(), h = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer(), u = planes[1].getBuffer(), v = planes[2].getBuffer();
        int yRow = planes[0].getRowStride(), yPixel = planes[0].getPixelStride();
        int uRow = planes[1].getRowStride(), uPixel = planes[1].getPixelStride();
        int vRow = planes[2].getRowStride(), vPixel = planes[2].getPixelStride();
        boolean turned = rotation == 90 || rotation == 270;
        int outW = turned ? h : w, outH = turned ? w : h;
        byte[] rgba = new byte[outW * outH * 4];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                float luma = y.get(y.position() + row * yRow + col * yPixel) & 0xff;
                float cb = (u.get(u.position() + row / 2 * uRow + col / 2 * uPixel) & 0xff) - 128;
                float cr = (v.get(v.position() + row / 2 * vRow + col / 2 * vPixel) & 0xff) - 128;
                int outX, outY;
                if (rotation == 90) {
                    outX = h - 1 - row;
                    outY = col;
                } else if (rotation == 180) {
                    outX = w - 1 - col;
                    outY = h - 1 - row;
                } else if (rotation == 270) {
                    outX = row;
                    outY = w - 1 - col;
                } else {
                    outX = col;
                    outY = row;
                }
                if (mirror) {
                    outX = outW - 1 - outX;
                }
                int i = (outY * outW + outX) * 4;
                rgba[i] = clamp(luma + 1.402f * cr);
                rgba[i + 1] = clamp(luma - 0.344136f * cb - 0.714136f * cr);
                rgba[i + 2] = clamp(luma + 1.772f * cb);
                rgba[i + 3] = (byte) 0xff;
            }
        }
        return rgba;
    }

    private static byte clamp(float value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }
}
