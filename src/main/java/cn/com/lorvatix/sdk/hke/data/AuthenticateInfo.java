package cn.com.lorvatix.sdk.hke.data;

/**
 * What a successful authentication yields: the certificate issued for the user.
 */
public final class AuthenticateInfo {
    private final CFCACertificate certificate;

    public AuthenticateInfo(CFCACertificate certificate) {
        this.certificate = certificate;
    }

    public CFCACertificate getCertificate() {
        return certificate;
    }
}
