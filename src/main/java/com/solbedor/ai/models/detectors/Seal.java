/*
 * Finds enterprise and person seals in a bitmap using a model run on the CPU. The constructor
 * copies seal.mnn from assets into the cache directory, opens a four-thread session and keeps its
 * "images" input tensor. detect letterboxes the bitmap to 640x640 on grey and converts it into
 * that tensor scaled to 0..1. It then runs the session, decodes the "output" rows back to
 * original-image boxes, passes them through Utils.nms at IoU 0.5 and keeps those scoring at least
 * the caller's threshold. close releases the session before the instance, and finalize calls
 * close.
 */
package com.solbedor.ai.models.detectors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.solbedor.ai.infers.mnn.MNNForwardType;
import com.solbedor.ai.infers.mnn.MNNImageProcess;
import com.solbedor.ai.infers.mnn.MNNInstance;
import com.solbedor.ai.infers.mnn.Tensor;
import com.solbedor.ai.utils.ObjectInfo;
import com.solbedor.ai.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class Seal implements AutoCloseable {
    private static final String TAG = Seal.class.getName();
    /**
     * Array position is the class index c written into each ObjectInfo; two labels make each
     * prediction row 5 + 2 = 7 floats.
     */
    private static String []labels = {"enterprise_seal", "person_seal"};
    private static final float IOU_THRESHOLD = 0.5f;
    private static final int NUM_THREADS = 4;
    private final int inputWidth = 640;
    private final int inputHeight = 640;
    private MNNImageProcess.Config imgConfig;
    private Matrix imgMatrix;
    private MNNInstance instance;
    private MNNInstance.Session session;
    private Tensor inputTensor;

    public Seal(Context mContext) throws Exception {
        // The copy runs on every construction, and the existence check below runs after it, so a
        // copy that left no file fails before any native loading.
        String destModelPath = mContext.getCacheDir().getAbsolutePath() + File.separator + "seal.mnn";
        Utils.copyFileFromAsset(mContext, "seal.mnn", destModelPath);
        imgConfig = new MNNImageProcess.Config();
        imgConfig.mean = new float[]{0.00f, 0.00f, 0.00f};
        // Zero mean with a 1/255 normal maps channel values onto 0..1; for example 255 becomes 1.0
        // and the 114 padding grey about 0.447.
        imgConfig.normal = new float[]{1 / 255.f, 1 / 255.f, 1 / 255.f};
        imgConfig.dest = MNNImageProcess.Format.RGB;
        imgMatrix = new Matrix();

        if (!new File(destModelPath).exists()) {
            throw new FileNotFoundException(String.format("model file is not exists in %s!", destModelPath));
        }

        try {
            instance = MNNInstance.createFromFile(destModelPath);
            MNNInstance.Config config = new MNNInstance.Config();
            config.numThread = NUM_THREADS;
            config.forwardType = MNNForwardType.FORWARD_CPU.type;
            session = instance.createSession(config);
            inputTensor = session.getInput("images");
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(String.format("load model failed from %s", destModelPath));
        }
    }

    /**
     * Carries the letterboxed bitmap plus the scale and half-paddings that postProcess needs to
     * map boxes back onto the original image.
     */
    static class PreProcessImageData{
        public Bitmap newImg;
        public float ratios;
        public float dw;
        public float dh;
        public PreProcessImageData(Bitmap newImg, float ratios, float dw, float dh) {
            this.newImg = newImg;
            this.ratios = ratios;
            this.dw = dw;
            this.dh = dh;
        }
    }

    private PreProcessImageData preprocessImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // 计算缩放比例
        float scale = Math.min((float)this.inputWidth / width, (float)this.inputHeight / height);
        int newUnpadW = Math.round(width * scale);
        int newUnpadH = Math.round(height * scale);
        
        // 计算填充
        float dw = (this.inputWidth - newUnpadW) / 2.0f;
        float dh = (this.inputHeight - newUnpadH) / 2.0f;
        
        // 缩放图像
        Bitmap newImg = bitmap;
        // An image whose scaled size equals its own is drawn directly, so newImg may be the
        // caller's bitmap.
        if (width != newUnpadW || height != newUnpadH) {
            newImg = Bitmap.createScaledBitmap(bitmap, newUnpadW, newUnpadH, true);
        }
        
        // 添加填充
        Bitmap result = Bitmap.createBitmap(this.inputWidth, this.inputHeight, Bitmap.Config.ARGB_8888);
        // Subtracting 0.1 before rounding puts an odd spare pixel on the right or bottom: for
        // 640x639, dh = 0.5 and top = round(0.4) = 0.
        int left = Math.round(dw - 0.1f);
        int top = Math.round(dh - 0.1f);
        
        Canvas canvas = new Canvas(result);
        // Fills the whole canvas with opaque grey so the area outside the drawn image becomes
        // padding.
        canvas.drawARGB(255, 114, 114, 114);
        canvas.drawBitmap(newImg, left, top, null);

        return new PreProcessImageData(result, scale, dw, dh);
    }

    private List<ObjectInfo> postProcess(Bitmap originalImg, float[] pred, PreProcessImageData preProcessImageData) {
        // filter results; xy is center point, wh is box width/height
        float confThreshold = 0.4f;
        float scoreThreshold = 0.5f;
        int numClasses = labels.length;
        // Each row holds cx, cy, w, h, objectness, then one probability per class.
        int numAttr = 5 + numClasses;
        
        // Integer division drops any trailing partial row; a 70-float output gives 10 rows.
        int numBboxes = pred.length / numAttr;
        
        List<ObjectInfo> objects = new ArrayList<>();
        int imageWidth = originalImg.getWidth();
        int imageHeight = originalImg.getHeight();
        
        for (int i = 0; i < numBboxes; i++) {
            int offset = i * numAttr;
            
            // 获取对象置信度
            float objectness = pred[offset + 4];
            
            // 过滤掉低置信度的检测
            if (objectness <= confThreshold) {
                continue;
            }
            
            // 计算每个类别的得分
            for (int c = 0; c < numClasses; c++) {
                // Example: class probability 0.8 times objectness 0.7 gives 0.56, which passes the
                // 0.5 threshold.
                float score = pred[offset + 5 + c] * objectness;
                
                if (score <= scoreThreshold) {
                    continue;
                }
                
                // 获取边界框坐标
                float cx = pred[offset];
                float cy = pred[offset + 1];
                float w = pred[offset + 2];
                float h = pred[offset + 3];
                
                // 将坐标从模型输入尺寸转换到原始图像
                // 根据letterbox处理的参数还原原始坐标
                float x1 = (cx - w / 2 - preProcessImageData.dw) / preProcessImageData.ratios;
                float y1 = (cy - h / 2 - preProcessImageData.dh) / preProcessImageData.ratios;
                float x2 = (cx + w / 2 - preProcessImageData.dw) / preProcessImageData.ratios;
                float y2 = (cy + h / 2 - preProcessImageData.dh) / preProcessImageData.ratios;
                
                // 四舍五入坐标
                int leftInt = Math.round(x1);
                int topInt = Math.round(y1);
                int rightInt = Math.round(x2);
                int bottomInt = Math.round(y2);
                
                // 确保坐标在图像范围内
                leftInt = Math.max(0, leftInt);
                topInt = Math.max(0, topInt);
                rightInt = Math.min(imageWidth - 1, rightInt);
                bottomInt = Math.min(imageHeight - 1, bottomInt);
                
                // 创建检测框对象
                ObjectInfo obj = new ObjectInfo(
                        objects.size(),
                        c,
                        new Rect(leftInt, topInt, rightInt, bottomInt),
                        score
                );
                
                objects.add(obj);
            }
        }
        
        return objects;
    }

    public List<ObjectInfo> detect(Bitmap originalBitmap, float min_threshold) throws Exception {
        PreProcessImageData preProcessImageData = preprocessImage(originalBitmap);
        // Resetting to identity keeps any earlier transform from carrying into this conversion.
        imgMatrix.reset();
        MNNImageProcess.convertBitmap(preProcessImageData.newImg, inputTensor, imgConfig, imgMatrix);

        try {
            session.run();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("detect image fail! error:" + e);
        }

        // getFloatData returns the tensor's cached array, which the next detect refills.
        Tensor output = session.getOutput("output");
        List<ObjectInfo> infos = postProcess(originalBitmap, output.getFloatData(), preProcessImageData);
        List<ObjectInfo> objectInfos = Utils.nms(infos, IOU_THRESHOLD);
        List<ObjectInfo> result = new ArrayList<>();
        for (ObjectInfo info : objectInfos) {
            // Every candidate already scored above 0.5 in postProcess, so a min_threshold at or
            // below 0.5 removes nothing further.
            if (info.getScore() >= min_threshold) {
                result.add(info);
            }
        }

        return result;
    }

    @Override
    public void close() throws Exception {
        // Fields are nulled so a repeat close, including the one from finalize, skips the native
        // release.
        if (session != null) {
            session.release();
            session = null;
        }
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // close nulls what it frees, so a detector already closed explicitly releases nothing
        // here.
        super.finalize();
        close();
    }
}
