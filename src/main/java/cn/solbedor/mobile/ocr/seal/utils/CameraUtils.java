/*
 * Converts camera images into other pixel layouts: an android.media.Image in YUV_420_888 into an
 * NV21 byte array, and ARGB_8888 Bitmaps to and from raw pixel bytes.
 */
package cn.solbedor.mobile.ocr.seal.utils;

import android.graphics.Bitmap;
import android.media.Image;

import java.nio.ByteBuffer;

public class CameraUtils {
    /**
     * Expects three planes in Y, U, V order; the output is the Y rows followed by V,U pairs
     * sampled at half resolution in both directions.
     */
    public static byte[] yuv_420_888toNv21(Image image) {
        Image.Plane yPlane = image.getPlanes()[0];
        Image.Plane uPlane = image.getPlanes()[1];
        Image.Plane vPlane = image.getPlanes()[2];

        ByteBuffer yBuffer = yPlane.getBuffer();
        ByteBuffer uBuffer = uPlane.getBuffer();
        ByteBuffer vBuffer = vPlane.getBuffer();
        // Rewinding makes the copy start at the first sample even if the buffers were read before.
        yBuffer.rewind();
        uBuffer.rewind();
        vBuffer.rewind();

        int ySize = yBuffer.remaining();

        int position = 0;
        byte[] nv21 = new byte[ySize + image.getWidth() * image.getHeight() / 2];

        // copy the Y plane row by row, skipping the row padding
        for (int row = 0; row < image.getHeight(); row++) {
            yBuffer.get(nv21, position, image.getWidth());
            position += image.getWidth();
            // Jumps to the start of the next row, capped at ySize; e.g. width 640 and row stride
            // 704: after reading 640 bytes from 0, the position becomes 704.
            yBuffer.position(
                    Math.min(ySize, yBuffer.position() - image.getWidth() + yPlane.getRowStride()));
        }

        int chromaWidth = image.getWidth() / 2;
        int chromaHeight = image.getHeight() / 2;

        int vRowStride = vPlane.getRowStride();
        int uRowStride = uPlane.getRowStride();
        int vPixelStride = vPlane.getPixelStride();
        int uPixelStride = uPlane.getPixelStride();
        // Scratch buffers hold one chroma row, including its padding and the gaps between samples.
        byte[] vBytes = new byte[vRowStride];
        byte[] uBytes = new byte[uRowStride];
        int vPos, uPos;
        // interleave V and U samples (NV21 order)
        for (int row = 0; row < chromaHeight; row++) {
            // The last row can be shorter than the stride, so only what remains is read.
            vBuffer.get(vBytes, 0, Math.min(vRowStride, vBuffer.remaining()));
            uBuffer.get(uBytes, 0, Math.min(uRowStride, uBuffer.remaining()));
            vPos = 0;
            uPos = 0;
            for (int col = 0; col < chromaWidth; col++) {
                nv21[position++] = vBytes[vPos];
                nv21[position++] = uBytes[uPos];
                // With pixel stride 2 (interleaved chroma) every second byte is taken; with stride
                // 1, every byte.
                vPos += vPixelStride;
                uPos += uPixelStride;
            }
        }

        return nv21;
    }

    public static byte[] bitmap2bytes(Bitmap bitmap) {
        // Copies the pixels in the bitmap's own format and returns the buffer's backing array,
        // which is getByteCount bytes long.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    public static Bitmap bytes2bitmap(byte[] bytes, int w, int h) {
        // bytes must hold at least w*h*4 bytes, because ARGB_8888 stores four bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }
}
