package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.util.Constants;

/**
 * A biometric key-store operation failed on this device.
 */
public class FingerprintSecurityException extends HKEException {
    public FingerprintSecurityException() {
        super(269090818, Constants.getErrorMessage(269090818));
    }
}
