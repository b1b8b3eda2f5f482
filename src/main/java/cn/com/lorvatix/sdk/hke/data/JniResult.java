/*
 * Wraps a status code and value returned from native code, turning a nonzero code into an
 * exception once, at construction. Callers either test isSuccess or call getOrThrow, which returns
 * the value or throws that stored exception. Both outcomes are logged through Log2's shared
 * logger.
 */
package cn.com.lorvatix.sdk.hke.data;

import android.util.Log;

import cn.com.lorvatix.sdk.hke.FingerprintServerException;
import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.HKEPasswordInvalidException;
import cn.com.lorvatix.sdk.hke.log.AbstractLogger;
import cn.com.lorvatix.sdk.hke.log.Log2;

public class JniResult<T> {
    public final int code;
    public final HKEException error;
    public final T value;

    public JniResult(int code, T value, String message) {
        this.code = code;
        this.value = value;
        // error is null exactly when code is 0, which keeps it consistent with isSuccess.
        this.error = createException(code, message);
    }

    public static HKEException createException(int code, String message) {
        if (code == 0) {
            return null;
        }
        // codes 8000..15999 mean a wrong password; the remainder is the retries left
        final int errorCode = code / 8000;
        if (errorCode == 1) {
            HKEPasswordInvalidException e = new HKEPasswordInvalidException(message);
            e.setLeftPasswordRetryTime(code % 8000);
            return e;
        } else if (code == 823192) {
            return new FingerprintServerException(message);
        }
        return new HKEException(code, message);
    }

    public final boolean isSuccess() {
        return code == 0;
    }

    /**
     * On failure error is non-null, because createException returns null only for code 0.
     */
    public final T getOrThrow() throws HKEException {
        if (!isSuccess()) {
            String message = error.getLocalizedMessage();
            Log2.logError(JniResult.class, "Operation failed: " + message);
            throw error;
        }
        // Log2.logger must be an AbstractLogger here, or the cast throws ClassCastException.
        if (((AbstractLogger) Log2.logger).isLoggable(Log.VERBOSE)) {
            ((AbstractLogger) Log2.logger).log(Log.VERBOSE, "Operation OK", null);
        }
        return value;
    }
}
