/*
 * Validation helpers that throw HKEException with errCode and the message
 * Constants.getErrorMessage gives for it, so failures carry the SDK's coded errors. checkNotNull
 * passes any non-null ref, and checkArgument passes when expression is true.
 */
package cn.com.lorvatix.sdk.hke.support;

import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.util.Constants;

public final class Preconditions {
	public static <T> void checkNotNull(T ref, int errCode) throws HKEException {
		if (ref == null) {
			throw new HKEException(errCode, Constants.getErrorMessage(errCode));
		}
	}

	public static void checkArgument(boolean expression, int errCode) throws HKEException {
		if (!expression) {
			throw new HKEException(errCode, Constants.getErrorMessage(errCode));
		}
	}
}
