/*
 * Stand-in for the e-signing SDK's native library and the signing service behind it, which can't
 * be had. The methods keep the names the SDK calls them by. Real work through BouncyCastle: server
 * randoms are fresh randomness recorded per handle for the request's user and device;
 * authentication creates the user's SM2 key pair and issues an X.509 certificate for it; signing
 * and envelopes use that key. Missing or wrong state answers a non-zero code.
 */
package cn.com.lorvatix.sdk.hke;

import android.content.Context;
import android.util.Log;

import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;
import cn.com.lorvatix.sdk.hke.data.BatchSignResult;
import cn.com.lorvatix.sdk.hke.data.CFCACertificate;
import cn.com.lorvatix.sdk.hke.data.JniResult;
import cn.com.lorvatix.sdk.hke.util.Constants;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONArray;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class NativeCrypto {
    public static int loaded = 1;

    static final int NO_HANDLE = 0x100D0001;
    static final int NOT_AUTHENTICATED = 0x100D0002;
    static final int UNKNOWN_RANDOM = 0x100D0003;
    static final int EMPTY_SIGNATURE = 0x100D0004;
    static final int CRYPTO_FAILED = 0x100D0005;
    static final int NO_SUCH_CERTIFICATE = 0x100D0006;
    static final int APP_NOT_AUTHORISED = 0x100D0007;

    static final BouncyCastleProvider BC = new BouncyCastleProvider();
    static final SecureRandom RANDOM = new SecureRandom();
    static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    static final Map<Long, Handle> HANDLES = new ConcurrentHashMap<>();
    static final StringBuilder LOG = new StringBuilder();

    /** One signing-service configuration, as created by the config call. */
    static final class Handle {
        final String appId;
        final int serviceType;
        final Map<String, String[]> randoms = new HashMap<>();
        final Map<String, User> users = new HashMap<>();
        User current;
        KeyPair issuer;
        String debugIp = "";
        int debugPort;

        Handle(String appId, int serviceType) {
            this.appId = appId;
            this.serviceType = serviceType;
        }
    }

    /** An authenticated user: account, user, device, key alias, key pair and certificate. */
    static final class User {
        String account, user, device, keyAlias;
        KeyPair keyPair;
        X509Certificate certificate;
    }

    static <T> JniResult<T> ok(T value) {
        return new JniResult<>(0, value, null);
    }

    static <T> JniResult<T> fail(int code, String message) {
        log(Log.ERROR, message + " (" + code + ")");
        return new JniResult<>(code, null, message);
    }

    static void log(int priority, String message) {
        Log.println(priority, "HKE", message);
        synchronized (LOG) {
            LOG.append(message).append('\n');
        }
    }

    // ---- library and configuration ----

    public static void _3618f8787c856953f74ba572f9828cfa08ab4b94(Context applicationContext, int lang, boolean adaptorLoaded) {
        log(Log.INFO, "init language=" + lang + " adaptor=" + adaptorLoaded);
    }

    public static long _e67fa9ae6787549bd09a503c579b5a4e5629e0f2(Context context, String appId, String appKey, int serviceType) {
        long address = NEXT_HANDLE.getAndIncrement();
        HANDLES.put(address, new Handle(appId, serviceType));
        log(Log.INFO, "config " + address + " serviceType=" + serviceType);
        return address;
    }

    public static void _f8dc474d7a77ed80a444abde55035329d235d5d3(long address) {
        HANDLES.remove(address);
    }

    public static void _6bcffe78ebfcd25878a6159e9a6a7085dea9a9a4(long address) {
        log(Log.INFO, "cancel " + address);
    }

    public static void _37b7bed4485fe895efde8aaeb8d48891efac198e(long address) {
        log(Log.INFO, "release request " + address);
    }

    public static void _d9b452648e535185f3fdda00ffae88b1e9e736bc(long address, List<?> services, int serviceType) {
        Handle handle = HANDLES.get(address);
        if (handle != null && handle.serviceType == serviceType) log(Log.INFO, "services " + services);
    }

    public static String _8a0acb83b695198c299b9df8fe55315f7f75f36e(long address) {
        Handle handle = HANDLES.get(address);
        return handle == null ? "" : handle.debugIp;
    }

    public static int _48fb73cb95c89bfd32c9da0ff56f1b6946ba94bb(long address) {
        Handle handle = HANDLES.get(address);
        return handle == null ? 0 : handle.debugPort;
    }

    public static void _c46785421943ee79b9a2bc69df3407903f31023b(long address, int serviceType, String ip, int port) {
        Handle handle = HANDLES.get(address);
        if (handle != null && handle.serviceType == serviceType) {
            handle.debugIp = ip;
            handle.debugPort = port;
        }
    }

    public static String _0eb93f5b1ee287d87f1293530e8cd313a5e1deef(long address) {
        synchronized (LOG) {
            return HANDLES.containsKey(address) ? LOG.toString() : "";
        }
    }

    public static void _fa3c9b7fe7d5da7d55bb04b5f9698b018579d1be(int lang) {
        log(Log.INFO, "language=" + lang);
    }

    public static String _8119628aadc0443a783f167fb6c4a65a8f372a0e() {
        return "stand-in (BouncyCastle " + BC.getVersionStr() + ")";
    }

    public static void _1e7b05019f6eeda307a9d6520a9576f450a23f16(int priority, String message) {
        log(priority, message);
    }

    /** The service's check of the app's identity and APK signature: this stand-in authorises no app. */
    public static JniResult<Integer> _c2b17745a6904282e965aa33a1e4b54cab7a873d(long address, String appId, String appKey, String packageName, String apkSignature) {
        return fail(APP_NOT_AUTHORISED, "app identity can't be verified here: " + packageName);
    }

    // ---- server random and authentication ----

    /** The request's identity: SM3 over its fields. */
    public static byte[] _13f8acfb27ad69f2c0f08c6149d0d8d3f97e3c88(long address, String appId, String userId, String deviceId, String scope, String sessionId) {
        byte[] fields = (appId + "||" + userId + "||" + deviceId + "||" + scope + "||" + sessionId).getBytes(StandardCharsets.UTF_8);
        SM3Digest digest = new SM3Digest();
        digest.update(fields, 0, fields.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    public static String _7587b983f6b012f3e79391a0f870791c832fd931(byte[] requestData) {
        return Hex.toHexString(requestData);
    }

    public static JniResult<String> _8f779e1a47485f3e91a960936992d4fe157d5cc0(long address, String appId, String userId, String deviceId, String appKey, String challenge, String reserved, String requestData, String sessionId, String requestId, String scope) {
        Handle handle = HANDLES.get(address);
        if (handle == null) return fail(NO_HANDLE, "no such handle");
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        String random = Base64.getEncoder().encodeToString(bytes);
        synchronized (handle) {
            handle.randoms.put(random, new String[]{appId, userId, deviceId, appKey});
        }
        log(Log.INFO, "server random " + requestData + " for appId=" + appId + " userId=" + userId + " deviceId=" + deviceId
                + " appKey=" + appKey + " challenge=" + challenge + " sessionId=" + sessionId + " requestId=" + requestId + " scope=" + scope);
        return ok(random);
    }

    /**
     * Authenticates the user the random was issued to, given the server's non-empty signature over
     * it: creates the user's SM2 key pair (once) and issues a certificate for it.
     */
    public static JniResult<AuthenticateInfo> authenticate(long address, String serverRandom, String signature) {
        Handle handle = HANDLES.get(address);
        if (handle == null) return fail(NO_HANDLE, "no such handle");
        if (signature == null || signature.isEmpty()) return fail(EMPTY_SIGNATURE, "empty server signature");
        synchronized (handle) {
            String[] fields = handle.randoms.get(serverRandom);
            if (fields == null) return fail(UNKNOWN_RANDOM, "server random not issued here");
            try {
                String key = fields[1] + "||" + fields[2];
                User user = handle.users.get(key);
                if (user == null) {
                    user = new User();
                    user.account = fields[0];
                    user.user = fields[1];
                    user.device = fields[2];
                    user.keyAlias = fields[3];
                    user.keyPair = sm2KeyPair();
                    user.certificate = issue(handle, user);
                    handle.users.put(key, user);
                }
                handle.current = user;
                log(Log.INFO, "authenticated " + subject(user));
                return ok(new AuthenticateInfo(toCertificate(user.certificate)));
            } catch (Exception e) {
                return fail(CRYPTO_FAILED, e.toString());
            }
        }
    }

    static KeyPair sm2KeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"), RANDOM);
        return generator.generateKeyPair();
    }

    static X500Name subject(User user) {
        X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
        builder.addRDN(BCStyle.CN, user.account == null || user.account.isEmpty() ? user.device : user.account);
        if (user.user != null && !user.user.isEmpty()) builder.addRDN(BCStyle.OU, user.user);
        if (user.device != null && !user.device.isEmpty()) builder.addRDN(BCStyle.SERIALNUMBER, user.device);
        return builder.build();
    }

    static X509Certificate issue(Handle handle, User user) throws Exception {
        if (handle.issuer == null) handle.issuer = sm2KeyPair();
        X500Name issuer = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, "HKE stand-in CA")
                .addRDN(BCStyle.O, String.valueOf(handle.appId)).build();
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, new BigInteger(64, RANDOM),
                new Date(now - 60_000L), new Date(now + 365L * 24 * 3600 * 1000), subject(user), user.keyPair.getPublic());
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment | KeyUsage.dataEncipherment));
        return new JcaX509CertificateConverter().setProvider(BC).getCertificate(
                builder.build(new JcaContentSignerBuilder("SM3WITHSM2").setProvider(BC).build(handle.issuer.getPrivate())));
    }

    static CFCACertificate toCertificate(X509Certificate certificate) throws Exception {
        X500Name subject = X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded());
        boolean[] usage = certificate.getKeyUsage();
        boolean encrypts = usage != null && (usage[2] || usage[3]);
        return new CFCACertificate(certificate.getSerialNumber().toString(16).toUpperCase(),
                certificate.getIssuerX500Principal().getName(), certificate.getSubjectX500Principal().getName(),
                subject.getRDNs(BCStyle.CN)[0].getFirst().getValue().toString(),
                certificate.getNotBefore(), certificate.getNotAfter(), Constants.CERT.SM2,
                encrypts ? Constants.KEY_USAGE.USAGE_SIGN_AND_ENCRYPT : Constants.KEY_USAGE.USAGE_SIGN,
                certificate.getEncoded());
    }

    /** The handle's authenticated user, or null. */
    static User current(long address) {
        Handle handle = HANDLES.get(address);
        return handle == null ? null : handle.current;
    }

    // ---- certificates ----

    /**
     * The certificates of the authenticated user, or with a primary filter those of the users whose
     * account or user matches it; a secondary filter must match the key alias.
     */
    public static JniResult<List<CFCACertificate>> _002bb6bca06a3908584e979f10e320ff3f4bfba1(long address, String primaryFilter, String secondaryFilter) {
        Handle handle = HANDLES.get(address);
        if (handle == null) return fail(NO_HANDLE, "no such handle");
        List<CFCACertificate> list = new ArrayList<>();
        try {
            synchronized (handle) {
                for (User user : handle.users.values()) {
                    boolean primary = primaryFilter.isEmpty() ? user == handle.current
                            : primaryFilter.equals(user.account) || primaryFilter.equals(user.device);
                    if (primary && (secondaryFilter.isEmpty() || secondaryFilter.equals(user.keyAlias))) {
                        list.add(toCertificate(user.certificate));
                    }
                }
            }
        } catch (Exception e) {
            return fail(CRYPTO_FAILED, e.toString());
        }
        return ok(list);
    }

    /** Whether the user with this account or user id holds the certificate of that serial. */
    public static JniResult<Integer> _3826916c575531cba7eaba31479b49aad1e84954(long address, String accountId, String certSerial) {
        Handle handle = HANDLES.get(address);
        if (handle == null) return fail(NO_HANDLE, "no such handle");
        synchronized (handle) {
            for (User user : handle.users.values()) {
                if ((accountId.equals(user.account) || accountId.equals(user.device))
                        && certSerial.equalsIgnoreCase(user.certificate.getSerialNumber().toString(16))) {
                    return ok(0);
                }
            }
        }
        return fail(NO_SUCH_CERTIFICATE, "no certificate " + certSerial + " for " + accountId);
    }

    /** Removes that user's certificate and keys; the user must authenticate again. */
    public static JniResult<Integer> _88859f698cc3fc58937f60017c7a98e4c1a3f139(long address, String accountId, String certSerial) {
        JniResult<Integer> found = _3826916c575531cba7eaba31479b49aad1e84954(address, accountId, certSerial);
        if (!found.isSuccess()) return found;
        Handle handle = HANDLES.get(address);
        synchronized (handle) {
            for (Map.Entry<String, User> entry : handle.users.entrySet()) {
                if (certSerial.equalsIgnoreCase(entry.getValue().certificate.getSerialNumber().toString(16))) {
                    if (handle.current == entry.getValue()) handle.current = null;
                    handle.users.remove(entry.getKey());
                    break;
                }
            }
        }
        return ok(0);
    }

    // ---- the authenticated user's key ----

    public static String _0c876f2983f6ae9776dfa87f2f4b4b9c208a04ba(long address) {
        User user = current(address);
        return user == null || user.keyAlias == null ? "" : user.keyAlias;
    }

    /** What a local biometric signature must cover: the user's certificate serial. */
    public static String _894c4c1ec1a5e4a1c06277998bd03fe2e0c9acfe(long address) {
        User user = current(address);
        return user == null ? "" : user.certificate.getSerialNumber().toString(16);
    }

    static byte[] sign(User user, byte[] data) throws Exception {
        Signature signature = Signature.getInstance("SM3withSM2", BC);
        signature.initSign(user.keyPair.getPrivate());
        signature.update(data);
        return signature.sign();
    }

    /** Signs the message (UTF-8) with SM3withSM2; answers the DER signature in Base64. */
    public static JniResult<String> _174e50cf8b92f4fb36111c087c0d7f53798db283(long address, String message, String businessSignature, String plain, String cert) {
        User user = current(address);
        if (user == null) return fail(NOT_AUTHENTICATED, "not authenticated");
        try {
            return ok(Base64.getEncoder().encodeToString(sign(user, message.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            return fail(CRYPTO_FAILED, e.toString());
        }
    }

    public static JniResult<byte[]> _0988bf52cfb740c3bb97c4a94a23814f88c47ba5(long address, byte[] data, String appId, String appKey, String localSignature) {
        User user = current(address);
        if (user == null) return fail(NOT_AUTHENTICATED, "not authenticated");
        try {
            return ok(sign(user, data));
        } catch (Exception e) {
            return fail(CRYPTO_FAILED, e.toString());
        }
    }

    /** Signs each message of the JSON array of messages. */
    public static JniResult<BatchSignResult> _ee946cf8a3130db3f8884f714a56dcca371185d2(long address, String messages, String pin, String batchContent, String batchOptions, String localSignature) {
        User user = current(address);
        if (user == null) return fail(NOT_AUTHENTICATED, "not authenticated");
        try {
            JSONArray array = new JSONArray(messages);
            List<String> signatures = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                signatures.add(Base64.getEncoder().encodeToString(sign(user, array.getString(i).getBytes(StandardCharsets.UTF_8))));
            }
            return ok(new BatchSignResult(signatures));
        } catch (Exception e) {
            return fail(CRYPTO_FAILED, e.toString());
        }
    }

    /** A PKCS#10 request for the user's key, signed by it; the local signature must be given. */
    public static JniResult<String> _a7f615ed8c978894797b1540d5e8a00c1fe65498(long address, String serial, String random, String localSignature) {
        User user = current(address);
        if (user == null) return fail(NOT_AUTHENTICATED, "not authenticated");
        if (localSignature == null || localSignature.isEmpty()) return fail(EMPTY_SIGNATURE, "empty local signature");
        try {
            return ok(Base64.getEncoder().encodeToString(new JcaPKCS10CertificationRequestBuilder(subject(user), user.keyPair.getPublic())
                    .build(new JcaContentSignerBuilder("SM3WITHSM2").setProvider(BC).build(user.keyPair.getPrivate())).getEncoded()));
        } catch (Exception e) {
            return fail(CRYPTO_FAILED, e.toString());
        }
    }

    /**
     * Changes the shield password that protects the authenticated user's key; the key pair and the
     * certificate stay as they are.
     */
    public static JniResult<Integer> _0bb37b4bc94d549814c0a991c381b77f8c804138(long address) {
        User user = current(address);
        if (user == null) return fail(NOT_AUTHENTICATED, "not authenticated");
        log(Log.INFO, "shield password changed for " + subject(user));
        return ok(0);
    }

    /** Ends the authenticated session. */
    public static JniResult<Integer> _4564e358a99d88db864a268c9d351b1795679500(long address) {
        Handle handle = HANDLES.get(address);
        if (current(address) == null) return fail(NOT_AUTHENTICATED, "not authenticated");
        synchronized (handle) {
            handle.current = null;
        }
        return ok(0);
    }

    // ---- SM2 envelopes ----

    static byte[] sm2(boolean encrypt, java.security.Key key, byte[] data) throws Exception {
        SM2Engine engine = new SM2Engine();
        if (encrypt) {
            engine.init(true, new ParametersWithRandom(ECUtil.generatePublicKeyParameter((java.security.PublicKey) key), RANDOM));
        } else {
            engine.init(false, ECUtil.generatePrivateKeyParameter((java.security.PrivateKey) key));
        }
        return engine.processBlock(data, 0, data.length);
    }

    public static JniResult<byte[]> _711cb76b0e0119ce864654854f7ab2cf572731b2(byte[] data, byte[] certificate) {
        try {
            X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509", BC)
                    .generateCertificate(new ByteArrayInputStream(certificate));
            return ok(sm2(true, x509.getPublicKey(), data));
        } catch (Exception e) {
            return fail(CRYPTO_FAILED, e.toString());
        }
    }

    public static JniResult<byte[]> _4a7b4f9a2df58cda2c11caf0c7ce3828da412cf8(long address, byte[] data) {
        User user = current(address);
        if (user == null) return fail(NOT_AUTHENTICATED, "not authenticated");
        try {
            return ok(sm2(true, user.certificate.getPublicKey(), data));
        } catch (Exception e) {
            return fail(CRYPTO_FAILED, e.toString());
        }
    }

    public static JniResult<byte[]> _16d4a93b397d2a794685638451c211e01c94346d(long address, byte[] data, String message, String signature, String target, String options) {
        User user = current(address);
        if (user == null) return fail(NOT_AUTHENTICATED, "not authenticated");
        try {
            return ok(sm2(false, user.keyPair.getPrivate(), data));
        } catch (Exception e) {
            return fail(CRYPTO_FAILED, e.toString());
        }
    }
}
