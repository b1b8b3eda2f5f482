/*
 * Serializable result of one seal detection: the confidence of the chosen detection and where its
 * cropped image was saved.
 */
package cn.solbedor.mobile.ocr.seal.model;

import java.io.Serializable;

public class SealDetectResult implements Serializable {
    /**
     * Confidence of the highest-scoring detection, as the engine reported it.
     */
    private double score;
    private String cacheTempPath; // 缓存路径

    public SealDetectResult(double score, String cacheTempPath) {
        this.score = score;
        this.cacheTempPath = cacheTempPath;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getCacheTempPath() {
        return cacheTempPath;
    }

    public void setCacheTempPath(String cacheTempPath) {
        this.cacheTempPath = cacheTempPath;
    }
}
