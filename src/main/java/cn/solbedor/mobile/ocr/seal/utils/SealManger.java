/*
 * Keeps one detection engine for the process and turns a frame into a cropped seal image on disk.
 * init must run before detectSeal, which otherwise throws; init also empties the cache directory,
 * so crops from earlier runs are removed. detectSeal asks the engine for detections and keeps the
 * highest-scoring one. It rejects that detection if it covers too little of the frame, widens its
 * box by a margin, crops the frame, saves the crop as JPEG and returns the score with the file
 * path. destroy closes the engine, and detectSeal then throws until init runs again.
 */
package cn.solbedor.mobile.ocr.seal.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import cn.solbedor.mobile.ocr.seal.model.SealDetectResult;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.Utils;
import com.solbedor.ai.models.detectors.Seal;
import com.solbedor.ai.utils.ObjectInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Process-wide holder of one Seal engine. detectSeal and destroy are synchronized, so frames are
 * detected one at a time and the engine is not closed under a running detection.
 */
public class SealManger {

    private static final Object s_lockObj = new Object();
    private static SealManger inst = null;

    /**
     * Creation is checked again under s_lockObj, so concurrent first calls build only one
     * instance.
     */
    public static SealManger getInstance() {
        if (inst == null) {
            synchronized (s_lockObj) {
                if (inst == null) {
                    inst = new SealManger();
                }
            }
        }
        return inst;
    }

    private SealManger() {
    }

    private Seal engine = null;

    /**
     * Failures are only printed: if constructing Seal throws, engine keeps its previous value and
     * the cache is not emptied.
     */
    public void init(Context context) {
        try {
            engine = new Seal(context);
            FileUtils.deleteFilesInDir(cacheDirPath(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String cacheDirPath(Context context) {
        return context.getCacheDir().getAbsolutePath() + "/yzw_mobile_detect_seal/";
    }

    public synchronized void destroy() {
        if (engine != null) {
            try {
                engine.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally, so a close that throws still leaves the manager
                // uninitialized instead of holding the old engine.
                engine = null;
            }
        }
    }

    public synchronized SealDetectResult detectSeal(Bitmap bitmap, float threshold) throws Exception {
        if (engine == null) {
            throw new Exception("印章检测未初始化");
        }
        long startTime = System.currentTimeMillis();
        List<ObjectInfo> objectInfoList = engine.detect(bitmap, threshold);
        Log.w("test", "检测耗时: " + (System.currentTimeMillis() - startTime));

        if (objectInfoList.size() <= 0) {
            throw new Exception("未检测到印章");
        }

        // 按照印章可信度排序
        Collections.sort(objectInfoList, new Comparator<ObjectInfo>() {
            @Override
            public int compare(ObjectInfo lhs, ObjectInfo rhs) {
                return Double.compare(rhs.getScore(), lhs.getScore());
            }
        });

        ObjectInfo sealInfo = objectInfoList.get(0);

        Rect location = sealInfo.getLocation();

        // Coverage is the larger of box width over frame width and box height over frame height;
        // e.g. a 400x600 box in a 1000x2000 frame gives 0.4 and 0.3, so 0.4, which is below 0.42,
        // and the call throws.
        double maxPercentage = (location.right - location.left) * 1.0f / bitmap.getWidth();
        double heightPercentage = (location.bottom - location.top) * 1.0 / bitmap.getHeight();
        maxPercentage = Math.max(maxPercentage, heightPercentage);
        Log.w("test", "maxPercentage: " + maxPercentage);
        if (maxPercentage < 0.42) {
            throw new Exception("请靠近一点");
        }

        // The margin is 10% of the shorter box side; a 200x300 box gets 20 pixels on each side.
        // The box is then clamped so left and top stay at 0 or above and right and bottom stay at
        // most width-1 and height-1.
        int offset = (int) (Math.min(location.right - location.left, location.bottom - location.top) * 0.1);
        Rect sealRect = new Rect(Math.max(0, location.left - offset), Math.max(0, location.top - offset), Math.min(bitmap.getWidth() - 1, location.right + offset), Math.min(bitmap.getHeight() - 1, location.bottom + offset));
        Bitmap bestBitmap = ImageUtils.clip(bitmap, sealRect.left, sealRect.top, sealRect.right - sealRect.left, sealRect.bottom - sealRect.top);

        // The file is named by the current millisecond inside the directory that init empties, so
        // saved crops last only until the next init.
        String bestImagePath = SealManger.getInstance().cacheDirPath(Utils.getApp().getApplicationContext()) + System.currentTimeMillis() + ".jpeg";

        ImageUtils.save(bestBitmap, bestImagePath, Bitmap.CompressFormat.JPEG);
        return new SealDetectResult(sealInfo.getScore(), bestImagePath);
    }

    /**
     * Calling detectSeal while holding this lock works because Java monitors are reentrant.
     */
    public synchronized SealDetectResult detectSealByPath(String path, float threshold) throws Exception {
        Bitmap bitmap = ImageUtils.getBitmap(path);
        return detectSeal(bitmap, threshold);
    }

}
