package com.solbedor.ai.utils;

import android.graphics.Rect;

/**
 * One detected object: its index in the detection list, its label index, its box in the original
 * image and its score.
 */
public class ObjectInfo {
    private final int index;
    private final int label;
    private final Rect location;
    private final float score;

    public ObjectInfo(int index, int label, Rect location, float score) {
        this.index = index;
        this.label = label;
        this.location = location;
        this.score = score;
    }

    public Rect getLocation() {
        return location;
    }

    public float getScore() {
        return score;
    }
}
