/*
 * Declares the native (JNI) entry points and loads the shared libraries behind them when the class
 * is first initialized. Networks, sessions and tensors cross the boundary as long handles:
 * createNetFromFile yields a net handle for createSession, the net and session handles together
 * drive running, reshaping and input/output lookup, and tensor handles from those lookups feed the
 * tensor and image-conversion calls. Every method is protected static, so only this package and
 * subclasses can reach it; Tensor is the wrapper that calls the tensor group.
 */
package com.solbedor.ai.infers.mnn;

import android.graphics.Bitmap;
import android.util.Log;

public class MNNNative {
    private static final String TAG = MNNNative.class.getName();
    static {
        // 加载 MNN_CPU so文件
        System.loadLibrary("MNN");

        // 尝试加载 GPU so文件，如果加载失败则继续执行代码
        try {
            // The three GPU libraries load in sequence inside one try, so the first that fails
            // skips the rest, and catching Throwable lets the class finish initializing with only
            // the CPU library. SealDetector is loaded outside the try, so a failure there still
            // aborts class initialization.
            System.loadLibrary("MNN_CL");
            System.loadLibrary("MNN_GL");
            System.loadLibrary("MNN_Vulkan");
        } catch (Throwable e) {
            // 捕获所有Throwable，包括Error和Exception
            Log.w(TAG, "load MNN GPU so exception=%s", e);
        }

        // 加载 SealDetector so文件
        System.loadLibrary("SealDetector");
    }

    /*************************************************************************************************
     * MNNInstance
     ************************************************************************************************/
    protected static native long createNetFromFile(String mnnFile);
    /**
     * Each session call below takes the net handle together with the session handle, so both have
     * to be kept by the caller.
     */
    protected static native long releaseNet(long netInstance);

    /*************************************************************************************************
     * MNNSession
     ************************************************************************************************/
    protected static native long createSession(long netInstance, int numThread, int forwardType, String[] keys, String[] values);
    protected static native void releaseSession(long netInstance, long sessionInstance);
    protected static native int runSession(long netInstance, long sessionInstance);
    protected static native int runSessionWithCallback(long netInstance, long sessionInstance, String[] names, long[] tensors);
    protected static native int reshapeSession(long netInstance, long sessionInstance);
    /**
     * Input and output tensors are looked up by the names the model gives them, and the returned
     * value is a tensor handle.
     */
    protected static native long getSessionInput(long netInstance, long sessionInstance, String name);
    protected static native long getSessionOutput(long netInstance, long sessionInstance, String name);

    /*************************************************************************************************
     * MNNTensor
     ************************************************************************************************/
    protected static native long tensorCreate(long sessionInstance, int dimensionType);
    /**
     * Tensor calls each of these getters twice: first with a null array, using the returned int as
     * the element count, then with an array of that size to receive the values.
     */
    protected static native int tensorGetUINT8Data(long tensorInstance, byte[] data);
    protected static native int tensorGetData(long tensorInstance, float[] data);
    protected static native int tensorGetIntData(long tensorInstance, int[] data);
    protected static native void tensorRelease(long tensorInstance);
    protected static native int tensorGetDimensionType(long tensorInstance);
    protected static native boolean tensorCopyFromTensor(long tensorInstance, long sourceTensor);
    protected static native void reshapeTensor(long sessionInstance, long tensorInstance, int[] dims);
    /**
     * Writing input data takes the session handle as well as the tensor handle, unlike the read
     * calls above.
     */
    protected static native void setInputIntData(long sessionInstance, long tensorInstance, int[] data);
    protected static native void setInputFloatData(long sessionInstance, long tensorInstance, float[] data);
    protected static native void tensorConvert(long tensorInstance, int type);
    protected static native int[] tensorGetDimensions(long tensorInstance);

    /*************************************************************************************************
     * MNNImageProcess
     ************************************************************************************************/
    protected static native boolean convertBitmapToTensor(Bitmap source, long tensorInstance, int destFormat, int filterType, int wrap, float[] means, float[] normals, float[] matrix);
    protected static native boolean convertBufferToTensor(byte[] buffer, int bufferWidth, int bufferHeight, long tensorInstance, int sourceFormat, int destFormat, int filterType, int wrap, float[] means, float[] normals, float[] matrix);
}
