/*
 * Helpers for hardware-backed biometric signing. getKeyStore opens the Android keystore, and
 * generateKeyPair creates a P-256 EC signing key that needs user authentication. getPublicKey
 * exports the public half, and initSign followed by sign produces a Base64 signature with a shared
 * Signature object. Failures are logged and rethrown as FingerprintSecurityException, and some
 * security errors delete the alias. getAuthStatus reports whether biometrics can be used at all.
 */
package cn.com.lorvatix.sdk.hke.support;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import cn.com.lorvatix.sdk.hke.FingerprintSecurityException;
import cn.com.lorvatix.sdk.hke.log.Log2;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.spec.ECGenParameterSpec;

public final class BiometricKeys {

    /**
     * signature must already have been initialised by initSign. update and sign then run over
     * original in one pass, and NO_WRAP keeps line breaks out of the Base64 result.
     */
    public static String sign(
            KeyStore keyStore, Signature signature, byte[] original, String keyName) throws FingerprintSecurityException {
        try {
            signature.update(original);
            byte[] bytes = signature.sign();
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Log2.logErrorWithStack(BiometricKeys.class, "calculateSignature failed", e);
            try {
                keyStore.deleteEntry(keyName);
            } catch (KeyStoreException e1) {
                Log2.logErrorWithStack(BiometricKeys.class, "deleteKeyPair failed", e1);
            }
            throw new FingerprintSecurityException();
        } catch (Exception e) {
            Log2.logErrorWithStack(BiometricKeys.class, "initSignature failed", e);
            throw new FingerprintSecurityException();
        }
    }

    /**
     * Reads the private key for alias with a null password and binds it to signature; this must
     * happen before sign uses the same Signature.
     */
    public static void initSign(
            KeyStore keyStore, Signature signature, String alias) throws FingerprintSecurityException {
        try {
            PrivateKey key = (PrivateKey) keyStore.getKey(alias, null);
            signature.initSign(key);
        } catch (GeneralSecurityException e) {
            Log2.logErrorWithStack(BiometricKeys.class, "initSignature failed", e);
            try {
                keyStore.deleteEntry(alias);
            } catch (KeyStoreException e1) {
                Log2.logErrorWithStack(BiometricKeys.class, "deleteKeyPair failed", e1);
            }
            throw new FingerprintSecurityException();
        } catch (Exception e) {
            Log2.logErrorWithStack(BiometricKeys.class, "initSignature failed", e);
            throw new FingerprintSecurityException();
        }
    }

    // 0: available, 1: OS too old, 2: no usable hardware, 3: device not secured or nothing enrolled
    public static int getAuthStatus(Context context) {
        // API 23 to 28 use FingerprintManager and API 29 and up use BiometricManager. Anything
        // below 23 falls through, e.g. SDK 22 returns 1.
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return FingerprintChecker.getFingerprintStatus(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return BiometricChecker.getBiometricStatus(context);
        }
        return 1;
    }


    /**
     * Returns "" when keyName has no certificate, so a missing key is told apart from a failure,
     * which throws.
     */
    public static String getPublicKey(KeyStore keyStore, String keyName) throws FingerprintSecurityException {
        try {
            Certificate certificate = keyStore.getCertificate(keyName);
            if (certificate == null) {
                return "";
            }
            // The encoded public key bytes are Base64 with NO_WRAP.
            return Base64.encodeToString(certificate.getPublicKey().getEncoded(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Log2.logErrorWithStack(BiometricKeys.class, "publicKey failed", e);
            throw new FingerprintSecurityException();
        } catch (Exception e) {
            Log2.logErrorWithStack(BiometricKeys.class, "publicKey failed", e);
            throw new FingerprintSecurityException();
        }
    }

    /**
     * Returns null below API 18 or when opening or loading fails, because exceptions are
     * swallowed; callers must handle null.
     */
    public static KeyStore getKeyStore() {
        try {
            if (Build.VERSION.SDK_INT >= 18) {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                // load(null) is needed before an AndroidKeyStore instance can be queried.
                keyStore.load(null);
                return keyStore;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * The new pair is stored under keyName by whatever keystore backs the generator. The returned
     * KeyPair is discarded, since the other methods read the key back by alias.
     */
    public static void generateKeyPair(
            KeyPairGenerator generator, String keyName) throws FingerprintSecurityException {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                // The key can only sign, with SHA-256 on the P-256 curve, and only after the user
                // authenticates.
                KeyGenParameterSpec params = new KeyGenParameterSpec.Builder(
                        keyName, KeyProperties.PURPOSE_SIGN)
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                        .setUserAuthenticationRequired(true)
                        .build();
                generator.initialize(params);
                generator.generateKeyPair();
            } else {
                // The exception thrown here is caught by a handler below, logged again and
                // replaced by a new FingerprintSecurityException.
                Log2.logError(BiometricKeys.class, "Biometry not support");
                throw new FingerprintSecurityException();
            }
        } catch (GeneralSecurityException e) {
            Log2.logErrorWithStack(BiometricKeys.class, "initKeyPair failed", e);
            throw new FingerprintSecurityException();
        } catch (Exception e) {
            Log2.logErrorWithStack(BiometricKeys.class, "initKeyPair failed", e);
            throw new FingerprintSecurityException();
        }
    }

    /**
     * Checks hardware before the keyguard, so a device without a sensor reports 2 even if it has
     * no secure lock screen. Code 3 covers both an unsecured device and no enrolled finger.
     */
    public static final class FingerprintChecker {
        public static int getFingerprintStatus(Context context) {
            FingerprintManager fingerprintManager = (FingerprintManager)
                    context.getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager == null) {
                return 2;
            } else if (!fingerprintManager.isHardwareDetected()) {
                return 2;

            }
            KeyguardManager keyguardManager = (KeyguardManager)
                    context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager == null || !keyguardManager.isDeviceSecure()) {
                return 3;
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                return 3;
            } else {
                return 0;
            }
        }
    }

    /**
     * Maps canAuthenticate to the same codes: success gives 0, none enrolled gives 3, and every
     * other result, including unknown values, gives 2. No separate lock-screen check is made on
     * this path.
     */
    public static final class BiometricChecker {
        public static int getBiometricStatus(Context context) {
            BiometricManager biometricManager = (BiometricManager)
                    context.getSystemService(Context.BIOMETRIC_SERVICE);
            if (biometricManager == null) {
                return 2;
            }
            switch (biometricManager.canAuthenticate()) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    return 0;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    return 3;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                default:
                    return 2;
            }
        }
    }
}
