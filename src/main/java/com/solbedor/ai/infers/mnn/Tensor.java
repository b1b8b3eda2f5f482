/*
 * Wraps a native tensor handle and caches Java arrays for its float, int and byte contents. On the
 * first read of each kind it asks the native side for the element count and allocates a matching
 * array. Every later read refills and returns that same array, so a caller holding an earlier
 * result sees it overwritten. reshape drops all three caches so the next reads re-size them, and
 * release hands the handle to tensorRelease and then nulls it.
 */
package com.solbedor.ai.infers.mnn;

public class Tensor {
    private long mSession;
    /**
     * Boxed so release can set it to null, which makes a second release skip the native call.
     */
    private Long mTensorInstance;
    private float[] mData = null;
    private int[] mIntData = null;
    private byte[] mUINT8Data = null;

    /**
     * Adopts an existing handle, such as one returned by a session lookup, without creating a new
     * tensor.
     */
    public Tensor(long session, long tensor) {
        this.mSession = session;
        this.mTensorInstance = tensor;
    }

    /**
     * Creates a new native tensor for the given layout; the ordinal passed here equals the type
     * value for all three DimensionType constants.
     */
    public Tensor(long netInstance, long session, DimensionType dimensionType) {
        long tensorInstance = MNNNative.tensorCreate(session, dimensionType.ordinal());
        this.mSession = netInstance;
        this.mTensorInstance = tensorInstance;
    }

    public long instance() {
        return mTensorInstance;
    }

    /**
     * Clears the float, int and byte buffers, so the next read re-sizes them from the native
     * element count.
     */
    public void reshape(int[] dims) {
        MNNNative.reshapeTensor(mSession, mTensorInstance, dims);
        mData = null;
        mIntData = null;
        mUINT8Data = null;
    }

    public void convert(DimensionType dimensionType) {
        MNNNative.tensorConvert(mTensorInstance, dimensionType.type);

    }

    public void setInputIntData(int[] data) {
        MNNNative.setInputIntData(mSession, mTensorInstance, data);
        // Clearing the float cache makes the next getFloatData query the element count again
        // before copying.
        mData = null;
    }

    public void setInputFloatData(float[] data) {
        MNNNative.setInputFloatData(mSession, mTensorInstance, data);
        mData = null;
    }

    public int[] getDimensions() {
        return MNNNative.tensorGetDimensions(mTensorInstance);
    }

    public float[] getFloatData() {
        getData();
        return mData;
    }

    public int[] getIntData() {
        if (mIntData == null) {
            // A null array asks only for the length; for example, a 1x3x4x4 tensor reports 48 and
            // gets a 48-element array.
            int length = MNNNative.tensorGetIntData(mTensorInstance, null);
            mIntData = new int[length];
        }

        MNNNative.tensorGetIntData(mTensorInstance, mIntData);
        return mIntData;
    }

    public int getDimensionType() {
        return MNNNative.tensorGetDimensionType(mTensorInstance);
    }

    /**
     * Fills mData in place and returns nothing; getFloatData is the accessor that hands the array
     * out.
     */
    public void getData() {
        if (mData == null){
            int length = MNNNative.tensorGetData(mTensorInstance, null);
            mData = new float[length];
        }
        MNNNative.tensorGetData(mTensorInstance, mData);
    }

    public byte[] getUINT8Data() {
        if (mUINT8Data == null){
            int length = MNNNative.tensorGetUINT8Data(mTensorInstance, null);
            mUINT8Data = new byte[length];
        }
        MNNNative.tensorGetUINT8Data(mTensorInstance, mUINT8Data);
        return mUINT8Data;
    }

    public boolean copyFromTensor(Tensor srcTensor) {
        return MNNNative.tensorCopyFromTensor(mTensorInstance, srcTensor.instance());
    }

    public void release() {
        if (mTensorInstance != null) {
            MNNNative.tensorRelease(mTensorInstance);
        }
        mTensorInstance = null;
    }

    /**
     * The declaration order matters because the constructor sends ordinal() while convert sends
     * type, and the two agree only because they are numbered identically.
     */
    public enum DimensionType {
        TENSORFLOW(0),
        CAFFE(1),
        CAFFE_C4(2);

        public int type;

        DimensionType(int type) {
            this.type = type;
        }
    }
}
