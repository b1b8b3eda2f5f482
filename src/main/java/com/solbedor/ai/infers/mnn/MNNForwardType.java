/*
 * Pairs each backend choice with the integer that is placed in a session config's forwardType.
 */
package com.solbedor.ai.infers.mnn;

public enum MNNForwardType {
    FORWARD_CPU(0),
    FORWARD_OPENCL(3),
    FORWARD_AUTO(4),
    FORWARD_OPENGL(6),
    FORWARD_VULKAN(7);

    public int type;
    MNNForwardType(int type) {
        this.type = type;
    }
}
