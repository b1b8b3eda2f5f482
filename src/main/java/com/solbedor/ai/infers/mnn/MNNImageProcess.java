package com.solbedor.ai.infers.mnn;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Fills an input tensor from a bitmap: each channel becomes (pixel - mean) * normal, sampled
 * through the matrix, which maps tensor points to bitmap points.
 */
public class MNNImageProcess {
    private static final int FILTER_NEAREST = 0;
    private static final int WRAP_ZERO = 1;

    public enum Format {
        RGB(1);

        public int type;

        Format(int type) {
            this.type = type;
        }
    }

    public static class Config {
        public float[] mean = {0.0f, 0.0f, 0.0f};
        public float[] normal = {1.0f, 1.0f, 1.0f};
        public Format dest = Format.RGB;
    }

    public static boolean convertBitmap(Bitmap source, Tensor tensor, Config config, Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return MNNNative.convertBitmapToTensor(source, tensor.instance(), config.dest.type, FILTER_NEAREST, WRAP_ZERO, config.mean, config.normal, values);
    }
}
