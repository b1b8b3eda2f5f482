/*
 * Wraps a non-zero native address and releases it from finalize through the subclass's release
 * method. Equality and hashing use only the address. OwnedNativeReference frees the address with a
 * native call.
 */
package cn.com.lorvatix.sdk.hke;

public abstract class NativeReference {
    public final long address;

    public NativeReference(long address) {
        // Zero is refused with NullPointerException, so every constructed reference holds a
        // non-zero address.
        if (address != 0) {
            this.address = address;
            return;
        }
        throw new NullPointerException("address == 0");
    }

    public abstract void release(long address);

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof NativeReference)) {
            return false;
        }
        return ((NativeReference) obj).address == this.address;
    }

    @Override
    public final void finalize() throws Throwable {
        try {
            if (this.address != 0) {
                release(this.address);
            }
        } finally {
            super.finalize();
        }
    }

    @Override
    public final int hashCode() {
        long value = this.address;
        // Folds the 64-bit address into an int the same way Long.hashCode does: the high 32 bits
        // XOR the low 32 bits.
        return (int) ((value >>> 32) ^ value);
    }

    public static final class OwnedNativeReference extends NativeReference {
        public OwnedNativeReference(long address) {
            super(address);
        }

        @Override
        public final void release(long address) {
            NativeCrypto._f8dc474d7a77ed80a444abde55035329d235d5d3(address);
        }
    }
}
