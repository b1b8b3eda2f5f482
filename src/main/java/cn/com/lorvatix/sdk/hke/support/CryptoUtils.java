/*
 * Null-tolerant equality and string helpers, plus a SHA-256 digest as uppercase hex.
 */
package cn.com.lorvatix.sdk.hke.support;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

public final class CryptoUtils {
    /**
     * Two nulls are equal through ==, a null a with a non-null b is unequal, and otherwise
     * a.equals(b) decides.
     */
    public static <T> boolean equal(T a, T b) {
        if (a == b) {
            return true;
        } else if (a == null) {
            return false;
        } else {
            return a.equals(b);
        }
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * getBytes uses the platform default charset, and a null input throws NullPointerException. If
     * SHA-256 is unavailable, the input's own bytes are returned as hex instead of a digest.
     */
    public static String sha256Hex(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(input.getBytes());
            return Hex.toHexString(digest.digest());
        } catch (GeneralSecurityException e) {
            return Hex.toHexString(input.getBytes());
        }
    }

}
