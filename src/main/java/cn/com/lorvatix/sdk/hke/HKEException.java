package cn.com.lorvatix.sdk.hke;

/**
 * An SDK failure with its error code. Validation codes come with their message from Constants;
 * native codes with the native message.
 */
public class HKEException extends Exception {
    public final int code;
    /**
     * Milliseconds spent validating and executing the failed request; set by the dispatcher.
     */
    public long elapsedTime;

    public HKEException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * Codes 0x10010000 to 0x1001FFFF are the signing service's network failures.
     */
    public boolean isNetworkError() {
        return (code >>> 16) == 0x1001;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + code + "): " + getMessage();
    }
}
