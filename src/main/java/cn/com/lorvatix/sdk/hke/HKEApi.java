/*
 * Provides one process-wide SDK entry point. Each initialize call works under a class lock: it
 * sets up the native layer, a native server configuration, a memory cache and a RequestQueue, and
 * starts the queue's NetworkDispatcher at once. getInstance then returns that object. Each
 * operation method wraps its arguments and a matching pair of result and error handlers in a task,
 * adds the task to that queue and sets a string tag on it. The cancel methods pass those same tags
 * back to the queue, so an operation and its cancel method must use the same tag string.
 */
package cn.com.lorvatix.sdk.hke;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;
import cn.com.lorvatix.sdk.hke.data.BatchSignResult;
import cn.com.lorvatix.sdk.hke.data.CFCACertificate;
import cn.com.lorvatix.sdk.hke.data.HKEService;
import cn.com.lorvatix.sdk.hke.dispatch.Cache;
import cn.com.lorvatix.sdk.hke.dispatch.ExecutorDelivery;
import cn.com.lorvatix.sdk.hke.dispatch.MemoryCache;
import cn.com.lorvatix.sdk.hke.dispatch.NetworkDispatcher;
import cn.com.lorvatix.sdk.hke.dispatch.RequestQueue;
import cn.com.lorvatix.sdk.hke.log.DefaultLogger;
import cn.com.lorvatix.sdk.hke.log.Log2;
import cn.com.lorvatix.sdk.hke.support.BiometricKeys;
import cn.com.lorvatix.sdk.hke.support.CryptoUtils;
import cn.com.lorvatix.sdk.hke.support.Lazy;
import cn.com.lorvatix.sdk.hke.support.NullChecks;
import cn.com.lorvatix.sdk.hke.support.Preconditions;
import cn.com.lorvatix.sdk.hke.support.Provider;
import cn.com.lorvatix.sdk.hke.util.Constants;

import java.util.List;
import java.util.concurrent.Executors;

/**
 * Holds the configured SDK state in final fields. Changing appId, appKey or service type therefore
 * means initialize builds a new instance rather than editing this one.
 */
public class HKEApi {
    static {
        // make sure the native layer is loaded, then install the default logger at INFO level
        int loaded = NativeCrypto.loaded;
        // Runs once, when HKEApi is first used, so logging is set up before initialize or any
        // static method of this class runs.
        DefaultLogger logger = DefaultLogger.INSTANCE;
        Log2.logger = logger;
        logger.level = Log.INFO;
    }

    /**
     * getInstance and callers read this without locking. volatile makes a write done inside
     * initialize's HKEApi.class lock visible to other threads.
     */
    public static volatile HKEApi instance;

    public final RequestQueue requestQueue;
    public final String appId;
    public final String appKey;
    public final HKEServiceType serviceType;
    public final Cache cache;
    /**
     * Owning wrapper around the native server configuration. Its address is the handle passed to
     * the native configuration and log calls below.
     */
    public final NativeReference.OwnedNativeReference serverConfig;

    /**
     * Throws IllegalStateException until an initialize overload has completed. After that it
     * returns the latest instance, which a later initialize call may replace.
     */
    public static HKEApi getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Should call initialize before getInstance");
        }
        return instance;
    }

    /**
     * Static and independent of any instance. Preconditions.checkArgument rejects a null or empty
     * certificate before the native envelope call is made, and getOrThrow unwraps the native
     * result.
     */
    public static byte[] encryptSM2EnvelopeByCertificate(byte[] data, byte[] certificate) throws HKEException {
        Preconditions.checkArgument(certificate != null && certificate.length != 0, 269156370);
        return NativeCrypto._711cb76b0e0119ce864654854f7ab2cf572731b2(data, certificate).getOrThrow();
    }

    /**
     * Only stores its arguments. Starting the queue's dispatcher is left to the caller, as
     * initialize does right after construction.
     */
    public HKEApi(RequestQueue requestQueue, NativeReference.OwnedNativeReference serverConfig,
                  String appId, String appKey, HKEServiceType serviceType,
                  Cache cache) {
        this.requestQueue = requestQueue;
        this.serverConfig = serverConfig;
        this.appId = appId;
        this.appKey = appKey;
        this.serviceType = serviceType;
        this.cache = cache;
    }

    public static void initialize(Context context, String appId, String appKey) {
        // Uses the PRODUCT service type and ends in the five-argument overload with
        // enableCrashHandle true.
        initialize(context, appId, appKey, HKEServiceType.PRODUCT);
    }

    public static void initialize(Context context, String appId, String appKey, HKEServiceType hkeServiceType) {
        // Delegates with enableCrashHandle set to true, so a call with different credentials
        // replaces an existing instance.
        initialize(context, appId, appKey, hkeServiceType, true);
    }

    public static void initialize(Context context, String appId, String appKey, HKEServiceType serviceType,
                                  boolean enableCrashHandle) {
        // A null context or service type is rejected before the lock is taken. appId and appKey
        // are not checked here and go to native code as given.
        NullChecks.requireNonNull(context, "context must not be null");
        NullChecks.requireNonNull(serviceType, "hkeServiceType must not be null");
        // The class lock serialises concurrent initialize calls, so only one rebuild runs at a
        // time and instance is swapped in one step relative to other initialize calls.
        synchronized (HKEApi.class) {
            boolean adaptorLoaded = true;
            // A rebuild happens when no instance exists, or when enableCrashHandle is true and
            // appId, appKey or service type differ according to CryptoUtils.equal. Example: after
            // building with appId A, a call with appId B rebuilds if enableCrashHandle is true but
            // keeps the A instance if it is false. Repeating identical values never rebuilds.
            if (instance == null
                    || (enableCrashHandle
                    && (!CryptoUtils.equal(appId, HKEApi.instance.appId)
                    || !CryptoUtils.equal(appKey, HKEApi.instance.appKey)
                    || !CryptoUtils.equal(serviceType, HKEApi.instance.serviceType)))) {
                //init native app context with application context
                Context applicationContext = context.getApplicationContext();
                //set language from global language
                int language = Constants.getLanguage();
                // A missing masfteecadaptor library is not fatal. The error is logged and
                // adaptorLoaded is set to false for the native setup.
                try {
                    System.loadLibrary("masfteecadaptor");
                } catch (UnsatisfiedLinkError e) {
                    Log2.logError(NativeRequest.class, "No masfteecadaptor library");
                    adaptorLoaded = false;
                }
                // Native setup receives the application context rather than the caller's context,
                // along with the language read from Constants and whether the adaptor library
                // loaded.
                NativeCrypto._3618f8787c856953f74ba572f9828cfa08ab4b94(applicationContext, language, adaptorLoaded);
                // Stops the queue of the instance being replaced before the new configuration and
                // queue are built.
                if (instance != null) instance.requestQueue.stop();
                // serviceType is sent as its ordinal, so reordering the HKEServiceType constants
                // changes the value the native layer receives. setHkeServices and
                // setDebugServerAddress send the same ordinal.
                final NativeReference.OwnedNativeReference serverConfig = new NativeReference.OwnedNativeReference(NativeCrypto._e67fa9ae6787549bd09a503c579b5a4e5629e0f2(context.getApplicationContext(), appId, appKey, serviceType.ordinal()));
                // The queue's requests come from a RequestFactory wrapped in Lazy, each tied to
                // this new serverConfig.
                Lazy requestProvider = new Lazy<NativeRequest>(new RequestFactory(serverConfig));
                // Kept as the cache field and handed to the random and authenticate tasks.
                MemoryCache cache = new MemoryCache();
                // The queue gets an ExecutorDelivery and a single-thread executor from Executors.
                RequestQueue requestQueue = new RequestQueue(requestProvider,
                        new ExecutorDelivery(), Executors.newSingleThreadExecutor());
                // instance is published before the dispatcher starts, while the lock is still
                // held.
                HKEApi.instance = new HKEApi(
                        requestQueue,
                        serverConfig,
                        appId,
                        appKey,
                        serviceType,
                        cache);
                // stop() runs on the fresh queue first. Then a NetworkDispatcher is built from the
                // queue's own queue, networkStack, responseDelivery and executor, stored in its
                // dispatcher field and started.
                requestQueue.stop();
                (requestQueue.dispatcher = new NetworkDispatcher(requestQueue.queue, requestQueue.networkStack,
                        requestQueue.responseDelivery, requestQueue.executor)).start();
            }
        }
    }

    /**
     * Provider that makes a new NativeRequest on every get(), bound to the serverConfig it was
     * built with, so each instance's factory keeps its own config.
     */
    public static final class RequestFactory implements Provider {
        public final NativeReference.OwnedNativeReference serverConfig;

        public RequestFactory(NativeReference.OwnedNativeReference serverConfig) {
            this.serverConfig = serverConfig;
        }

        @Override
        public final Object get() {
            return new NativeRequest(serverConfig);
        }
    }

    /**
     * Returns the queue that every operation and cancel method goes through.
     */
    public final RequestQueue getRequestManager() {
        return requestQueue;
    }

    public void setHkeServices(List<HKEService> services) {
        // Hands the service list to the native config together with the service type ordinal.
        NativeCrypto._d9b452648e535185f3fdda00ffae88b1e9e736bc(serverConfig.address, services, serviceType.ordinal());
    }

    @Deprecated
    public String getDebugServerIp() {
        return NativeCrypto._8a0acb83b695198c299b9df8fe55315f7f75f36e(serverConfig.address);
    }

    @Deprecated
    public int getDebugServerPort() {
        return NativeCrypto._48fb73cb95c89bfd32c9da0ff56f1b6946ba94bb(serverConfig.address);
    }

    /**
     * 获取IS运行日志
     *
     * @return 运行日志内容
     */
    public String getHKELog() {
        return NativeCrypto._0eb93f5b1ee287d87f1293530e8cd313a5e1deef(serverConfig.address);
    }

    @Deprecated
    public void setDebugServerAddress(String ip, int port) throws HKEException {
        // The native call can throw HKEException. The service type ordinal is passed along with ip
        // and port.
        NativeCrypto._c46785421943ee79b9a2bc69df3407903f31023b(serverConfig.address, serviceType.ordinal(), ip, port);
    }

    public static void setLanguage(int language) {
        // Any non-zero value becomes 1, so only 0 or 1 reaches Constants and the native layer. For
        // example, both 2 and -1 store 1.
        if (language == 0) {
            language = 0;
        } else {
            language = 1;
        }

        //set global language
        Constants.setLanguage(language);
        // Constants is updated first because initialize reads the language from there. The native
        // layer is then updated directly.
        NativeCrypto._fa3c9b7fe7d5da7d55bb04b5f9698b018579d1be(language);
    }

    public static String getVersion() {
        return NativeCrypto._8119628aadc0443a783f167fb6c4a65a8f372a0e();
    }

    /**
     * 请求服务端Random
     *
     * @param accountSignCert 账号签名证书
     * @param signMechanism   签字机制
     * @param user            用户标识
     * @param keyAlias        账号密钥标记
     * @param challenge       待签原文摘要
     * @param callback        结果回调
     */
    public void requestHKEServerRandom(String accountSignCert, String signMechanism, String user, String keyAlias, String challenge, final Callback<String> callback) {
        // The CacheKey is built from the certificate, mechanism, user and key alias plus the
        // challenge, with no session id.
        CacheKey.CacheKeyBuilder builder = new CacheKey.CacheKeyBuilder().init(accountSignCert, signMechanism, user, keyAlias);
        builder.challenge = challenge;
        CacheKey cacheKey = new CacheKey(builder);
        // ServerRandomTask gets the instance's shared cache. All four random request methods use
        // the SR_REQUEST tag.
        getRequestManager().add(new ServerRandomTask(cacheKey, cache, new RandomResultHandler(callback), new RandomErrorHandler(callback)))
                .tag = "SR_REQUEST";
    }

    /**
     * 请求服务端Random
     *
     * @param accountSignCert 账号签名证书
     * @param signMechanism   签字机制
     * @param user            用户标识
     * @param keyAlias        账号密钥标记
     * @param challenge       待签原文摘要
     * @param sessionId       会话随机数
     * @param callback        结果回调
     */
    public void requestHKEServerRandom(String accountSignCert, String signMechanism, String user, String keyAlias, String challenge, String sessionId, final Callback<String> callback) {
        // Same as the overload above, with sessionId added to the key and the RandomWithField
        // handlers used instead.
        CacheKey.CacheKeyBuilder builder = new CacheKey.CacheKeyBuilder().init(accountSignCert, signMechanism, user, keyAlias);
        builder.challenge = challenge;
        builder.sessionId = sessionId;
        CacheKey cacheKey = new CacheKey(builder);
        getRequestManager().add(new ServerRandomTask(cacheKey, cache, new RandomWithFieldResultHandler(callback), new RandomWithFieldErrorHandler(callback)))
                .tag = "SR_REQUEST";
    }

    /**
     * 请求服务端Random，并携带随机数、业务类型等信息
     *
     * @param accountSignCert 账号签名证书
     * @param signMechanism   签字机制
     * @param user            用户标识
     * @param keyAlias        密钥标识
     * @param challenge       待签原文
     * @param randomNumber    业务随机数
     * @param businessType    业务类型
     * @param callback        结果回调
     */
    public void requestHKEServerRandomWithEncryptedData(String accountSignCert, String signMechanism, String user, String keyAlias, String challenge, String randomNumber, String businessType, final Callback<String> callback) {
        CacheKey.CacheKeyBuilder builder = new CacheKey.CacheKeyBuilder().init(accountSignCert, signMechanism, user, keyAlias);
        builder.challenge = challenge;
        // randomNumber is stored on the key as requestId, and businessType as scope.
        builder.requestId = randomNumber;
        builder.scope = businessType;
        CacheKey cacheKey = new CacheKey(builder);
        // Queues an InitRequest instead of a ServerRandomTask, with the same shared cache and tag.
        getRequestManager().add(new InitRequest(cacheKey, cache, new EncryptedRandomResultHandler(callback), new EncryptedRandomErrorHandler(callback)))
                .tag = "SR_REQUEST";
    }

    /**
     * 请求服务端Random，并携带随机数、业务类型等信息
     *
     * @param accountSignCert 账号签名证书
     * @param signMechanism   签字机制
     * @param user            用户标识
     * @param keyAlias        密钥标识
     * @param challenge       待签原文
     * @param randomNumber    业务随机数
     * @param businessType    业务类型
     * @param sessionId       会话随机数
     * @param callback        结果回调
     */
    public void requestHKEServerRandomWithEncryptedData(String accountSignCert, String signMechanism, String user, String keyAlias, String challenge, String randomNumber, String businessType, String sessionId, final Callback<String> callback) {
        // Adds sessionId to the key and uses the EncryptedRandomWithField handlers. Otherwise it
        // matches the overload above.
        CacheKey.CacheKeyBuilder builder = new CacheKey.CacheKeyBuilder().init(accountSignCert, signMechanism, user, keyAlias);
        builder.challenge = challenge;
        builder.sessionId = sessionId;
        builder.requestId = randomNumber;
        builder.scope = businessType;
        CacheKey cacheKey = new CacheKey(builder);
        getRequestManager().add(new InitRequest(cacheKey, cache, new EncryptedRandomWithFieldResultHandler(callback), new EncryptedRandomWithFieldErrorHandler(callback)))
                .tag = "SR_REQUEST";
    }

    /**
     * 密钥签字
     *
     * @param message  待签名信息
     * @param pin      application pin码
     * @param callback 结果回调
     */
    public void signMessageWithBusinessMessage(String message, String pin, final Callback<String> callback) {
        // A null message or pin goes through CryptoUtils.nullToEmpty before the CryptoRequest is
        // built. The two trailing arguments are always empty strings. The SIGN tag is what
        // cancelSign targets.
        getRequestManager().add(new CryptoRequest(
                CryptoUtils.nullToEmpty(message),
                CryptoUtils.nullToEmpty(pin),
                "",
                "",
                new SignMessageResultHandler(callback),
                new SignMessageErrorHandler(callback)
        )).tag = "SIGN";
    }

    /**
     * 批量密钥签字
     *
     * @param message  待签名信息数组
     * @param pin      application pin码
     * @param callback 结果回调
     */
    public void batchSignMessage(String message, String pin, Callback<BatchSignResult> callback) {
        // Same argument handling as signMessageWithBusinessMessage, but queues a BatchSignTask
        // tagged BATCH_SIGN for cancelBatchSign.
        getRequestManager().add(new BatchSignTask(
                CryptoUtils.nullToEmpty(message),
                CryptoUtils.nullToEmpty(pin),
                "",
                "",
                new BatchSignResultHandler(callback),
                new BatchSignErrorHandler(callback)))
                .tag = "BATCH_SIGN";
    }

    /**
     * 移动端发起账号认证
     *
     * @param callback Authenticate回调
     */
    public void authenticateWithServerSignature(String function, Callback<AuthenticateInfo> callback) {
        // function is normalised with nullToEmpty. The task also gets the BiometricKeys key store
        // and the same shared cache the random tasks use.
        function = CryptoUtils.nullToEmpty(function);
        getRequestManager().add(new AuthenticateTask(
                function,
                BiometricKeys.getKeyStore(),
                cache,
                new AuthenticateResultHandler(callback),
                new AuthenticateErrorHandler(callback)))
                .tag = "AUTHENTICATE";
    }

    /**
     * 下载在线证书
     *
     * @param callback 证书下载回调
     */
    public void downloadCertificate(Callback<CFCACertificate> callback) {
        // All three downloadCertificate overloads share the DOWNLOAD_CERTIFICATE tag, so
        // cancelDownloadCertificate reaches any of them. This overload passes only an empty string
        // ahead of its handlers.
        getRequestManager().add(new CertificateQueryTask(
                "",
                new DownloadCertificateResultHandler(callback),
                new DownloadCertificateErrorHandler(callback)))
                .tag = "DOWNLOAD_CERTIFICATE";
    }


    /**
     * 下载在线证书
     *
     * @param account  账号
     * @param callback 证书下载回调
     */
    public void downloadCertificate(String account, Callback<CFCACertificate> callback) {
        // The account is normalised with nullToEmpty and followed by an empty string, with the
        // by-account handlers.
        getRequestManager().add(new CertificateQueryTask(
                CryptoUtils.nullToEmpty(account),
                "",
                new DownloadCertificateByAccountResultHandler(callback),
                new DownloadCertificateByAccountErrorHandler(callback)))
                .tag = "DOWNLOAD_CERTIFICATE";
    }


    /**
     * 下载在线证书
     *
     * @param user     用户
     * @param keyAlias 密钥标识
     * @param callback 证书下载回调
     */
    public void downloadCertificate(String user, String keyAlias, Callback<CFCACertificate> callback) {
        // Uses CertificateLookupTask instead, with user and key alias both normalised with
        // nullToEmpty.
        getRequestManager().add(new CertificateLookupTask(
                CryptoUtils.nullToEmpty(user),
                CryptoUtils.nullToEmpty(keyAlias),
                new DownloadCertificateByKeyResultHandler(callback),
                new DownloadCertificateByKeyErrorHandler(callback)))
                .tag = "DOWNLOAD_CERTIFICATE";
    }

    /**
     * 修改shield密码
     *
     * @param callback 回调
     */
    public void changeShieldPassword(Callback<Void> callback) {
        // ClearTask reports an Integer, but ChangePasswordResultHandler passes null to the
        // callback, which fits Callback<Void>.
        getRequestManager().add(new ClearTask(new ChangePasswordResultHandler(callback), new ChangePasswordErrorHandler(callback))).tag = "CHANGE_SHIELD_PASSWORD";
    }

    /**
     * 加密信封
     *
     * @param message  被加密内容
     * @param callback 回调
     */
    public void encryptSM2Envelope(byte[] message, Callback<byte[]> callback) {
        // message is passed as given, with no null normalisation. The decryptEnvelope tag is the
        // string cancelEncryptSM2Envelope cancels, so the two must change together.
        getRequestManager().add(new ProcessDataTask(message, new EncryptEnvelopeResultHandler(callback), new EncryptEnvelopeErrorHandler(callback))).tag = "decryptEnvelope";
    }

    /**
     * 解密信封
     *
     * @param message  被解密内容
     * @param callback 回调
     * @param user     用户标识
     * @param keyAlias 密钥标识
     */
    public void decryptSM2Envelope(byte[] message, String user, String keyAlias, Callback<byte[]> callback) {
        // user and keyAlias are normalised with nullToEmpty and followed by two empty strings. The
        // tag must stay equal to the one in cancelDecryptSM2Envelope.
        getRequestManager().add(new EncryptDataTask(message, CryptoUtils.nullToEmpty(user), CryptoUtils.nullToEmpty(keyAlias), "", "", new DecryptEnvelopeResultHandler(callback), new DecryptEnvelopeErrorHandler(callback))).tag = "DecryptSM2EnvelopeByPasswordRequest";
    }

    /**
     * 取消探测
     */
    public void cancelAuthenticate() {
        // Each cancel method's tag must equal the tag set by its operation method, or those
        // requests are left running.
        getRequestManager().cancelAll("AUTHENTICATE");
    }

    /**
     * 取消签字
     */
    public void cancelSign() {
        getRequestManager().cancelAll("SIGN");
    }

    /**
     * 取消批量签字
     */
    public void cancelBatchSign() {
        getRequestManager().cancelAll("BATCH_SIGN");
    }

    /**
     * 取消下载证书请求
     */
    public void cancelDownloadCertificate() {
        getRequestManager().cancelAll("DOWNLOAD_CERTIFICATE");
    }

    /**
     * 取消Random请求
     */
    public void cancelRequestHKEServerRandom() {
        // Covers all four random request variants, since they share SR_REQUEST.
        getRequestManager().cancelAll("SR_REQUEST");
    }

    /**
     * 取消修改密码
     */
    public void cancelChangeShieldPassword() {
        getRequestManager().cancelAll("CHANGE_SHIELD_PASSWORD");
    }

    /**
     * 取消加密信封
     */
    public void cancelEncryptSM2Envelope() {
        getRequestManager().cancelAll("decryptEnvelope");
    }

    /**
     * 取消解密信封
     */
    public void cancelDecryptSM2Envelope() {
        getRequestManager().cancelAll("DecryptSM2EnvelopeByPasswordRequest");
    }

    /**
     * 取消所有请求
     */
    public void cancelAll() {
        // Cancels every current request whatever its tag. It holds the pending lock so the
        // set cannot change during iteration.
        synchronized (requestQueue.pending) {
            for (BaseTask request : requestQueue.pending) {
                request.cancel();
            }
        }
    }

    /**
     * SDK当前是否支持安全芯片
     *
     * @return 系统版本不低于 API 28 时返回 true
     */
    @Deprecated
    public boolean isSupportSE() {
        return Build.VERSION.SDK_INT >= 28;
    }

}
