/*
 * Adapts an owned native reference to the NetworkStack interface. execute hands this stack to the
 * task, which reads the reference through getNetwork, and cancel forwards to a native call on the
 * same address.
 */
package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.dispatch.NetworkStack;

public final class NativeRequest implements NetworkStack {
    public final NativeReference.OwnedNativeReference reference;

    public NativeRequest(NativeReference.OwnedNativeReference reference) {
        this.reference = reference;
    }

    @Override
    public final void cancel() {
        NativeCrypto._6bcffe78ebfcd25878a6159e9a6a7085dea9a9a4(this.reference.address);
    }

    @Override
    public final NativeReference getNetwork() {
        return this.reference;
    }

    @Override
    public final Result<?> execute(BaseTask<?> baseTask) throws HKEException {
        return baseTask.execute(this);
    }
}
