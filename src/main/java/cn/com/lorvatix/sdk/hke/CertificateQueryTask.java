/*
 * Queries certificates from the native layer using two filter strings and returns a single chosen
 * certificate. The filters are stored without nulls, and validate accepts any input unless a
 * subclass overrides it. execute rejects an empty native result before choosing a certificate.
 */
package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.data.CFCACertificate;
import cn.com.lorvatix.sdk.hke.dispatch.NetworkStack;
import cn.com.lorvatix.sdk.hke.support.CryptoUtils;
import cn.com.lorvatix.sdk.hke.support.Preconditions;
import cn.com.lorvatix.sdk.hke.util.Constants;

import java.util.List;

public class CertificateQueryTask extends BaseTask<CFCACertificate> {
    public final String primaryFilter;
    public final String secondaryFilter;

    public CertificateQueryTask(String filter, Result.SuccessCallback<CFCACertificate> successCallback, Result.ErrorCallback errorCallback) {
        this("", "", successCallback, errorCallback);
    }

    public CertificateQueryTask(String primaryFilter, String secondaryFilter, Result.SuccessCallback<CFCACertificate> successCallback, Result.ErrorCallback errorCallback) {
        super(successCallback, errorCallback);
        this.primaryFilter = CryptoUtils.nullToEmpty(primaryFilter);
        this.secondaryFilter = CryptoUtils.nullToEmpty(secondaryFilter);
    }

    @Override
    public void validate() throws HKEException {
    }

    @Override
    public final Result<CFCACertificate> execute(NetworkStack networkStack) throws HKEException {
        List<CFCACertificate> list = NativeCrypto._002bb6bca06a3908584e979f10e320ff3f4bfba1(((NativeReference.OwnedNativeReference) networkStack.getNetwork()).address, this.primaryFilter, this.secondaryFilter).getOrThrow();
        // An empty certificate list is rejected with a precondition error before any certificate
        // is chosen.
        Preconditions.checkArgument(list.size() != 0, 269160450);
        CFCACertificate certificate = null;
        if (list.size() != 0) {
            // Prefer an SM2 certificate usable for signing; otherwise fall back to the first one.
            certificate = list.get(0);
            // A single certificate is returned without checking its type or usage; with several,
            // the scan follows list order, so the earliest match wins, and the first element is
            // kept when none matches.
            if (list.size() != 1) {
                for (CFCACertificate candidate : list) {
                    if (candidate.getCert() == Constants.CERT.SM2 && (candidate.getKeyUsage() == Constants.KEY_USAGE.USAGE_SIGN
                            || candidate.getKeyUsage() == Constants.KEY_USAGE.USAGE_SIGN_AND_ENCRYPT)) {
                        certificate = candidate;
                        break;
                    }
                }
            }
        }
        return new Result<>(certificate);
    }
}
