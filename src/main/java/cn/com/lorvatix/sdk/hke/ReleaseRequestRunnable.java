/*
 * Makes a native call on the dispatcher's owned native handle and does nothing once the dispatcher
 * has quit.
 */
package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.dispatch.NetworkDispatcher;

public final class ReleaseRequestRunnable implements Runnable {
    public final NetworkDispatcher dispatcher;

    @Override
    public final void run() {
        // Checked first, so no native call reaches the handle after the dispatcher has stopped.
        if (this.dispatcher.quit) {
            return;
        }
        NativeReference network = this.dispatcher.network.get().getNetwork();
        // The instanceof test skips the call for any other NativeReference subtype.
        if (network instanceof NativeReference.OwnedNativeReference) {
            NativeReference.OwnedNativeReference ownedNativeReference = (NativeReference.OwnedNativeReference) network;
            NativeCrypto._37b7bed4485fe895efde8aaeb8d48891efac198e(ownedNativeReference.address);
        }
    }

    public ReleaseRequestRunnable(NetworkDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }
}
