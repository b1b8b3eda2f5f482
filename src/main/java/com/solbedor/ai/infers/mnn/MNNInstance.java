package com.solbedor.ai.infers.mnn;

/**
 * One loaded net and the sessions created from it, over MNNNative's native handles. Handles are
 * freed only by release().
 */
public class MNNInstance {
    private long mNetInstance;

    private MNNInstance(long netInstance) {
        this.mNetInstance = netInstance;
    }

    /**
     * Loads a net from a model file. The native side answers 0 when the file can't be loaded.
     */
    public static MNNInstance createFromFile(String fileName) {
        long netInstance = MNNNative.createNetFromFile(fileName);
        if (netInstance == 0) {
            throw new IllegalStateException("create net failed from " + fileName);
        }
        return new MNNInstance(netInstance);
    }

    public static class Config {
        public int numThread = 4;
        public int forwardType = MNNForwardType.FORWARD_CPU.type;
    }

    public Session createSession(Config config) {
        long sessionInstance = MNNNative.createSession(mNetInstance, config.numThread, config.forwardType, null, null);
        if (sessionInstance == 0) {
            throw new IllegalStateException("create session failed");
        }
        return new Session(sessionInstance);
    }

    public void release() {
        if (mNetInstance != 0) {
            MNNNative.releaseNet(mNetInstance);
            mNetInstance = 0;
        }
    }

    public class Session {
        private long mSessionInstance;

        private Session(long sessionInstance) {
            this.mSessionInstance = sessionInstance;
        }

        public Tensor getInput(String name) {
            return tensor(MNNNative.getSessionInput(mNetInstance, mSessionInstance, name), name);
        }

        public Tensor getOutput(String name) {
            return tensor(MNNNative.getSessionOutput(mNetInstance, mSessionInstance, name), name);
        }

        private Tensor tensor(long tensorInstance, String name) {
            if (tensorInstance == 0) {
                throw new IllegalArgumentException("no tensor named " + name);
            }
            return new Tensor(mSessionInstance, tensorInstance);
        }

        /**
         * The native run answers 0 on success, else an error code.
         */
        public void run() {
            int code = MNNNative.runSession(mNetInstance, mSessionInstance);
            if (code != 0) {
                throw new IllegalStateException("run session failed: " + code);
            }
        }

        public void release() {
            if (mSessionInstance != 0) {
                MNNNative.releaseSession(mNetInstance, mSessionInstance);
                mSessionInstance = 0;
            }
        }
    }
}
