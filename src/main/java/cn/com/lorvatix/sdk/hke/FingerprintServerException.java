package cn.com.lorvatix.sdk.hke;

/**
 * The service refused the fingerprint (biometric) signature: native code 823192.
 */
public class FingerprintServerException extends HKEException {
    public FingerprintServerException(String message) {
        super(823192, message);
    }
}
