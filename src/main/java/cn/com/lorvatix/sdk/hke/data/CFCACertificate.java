package cn.com.lorvatix.sdk.hke.data;

import android.util.Base64;

import cn.com.lorvatix.sdk.hke.util.Constants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A certificate held by the signing service for the user, with its DER content.
 */
public final class CFCACertificate {
    private final String serialNumber;
    private final String issuerDN;
    private final String subjectDN;
    private final String subjectCN;
    private final Date notBefore;
    private final Date notAfter;
    private final Constants.CERT cert;
    private final Constants.KEY_USAGE keyUsage;
    private final byte[] content;

    public CFCACertificate(String serialNumber, String issuerDN, String subjectDN, String subjectCN,
                           Date notBefore, Date notAfter, Constants.CERT cert,
                           Constants.KEY_USAGE keyUsage, byte[] content) {
        this.serialNumber = serialNumber;
        this.issuerDN = issuerDN;
        this.subjectDN = subjectDN;
        this.subjectCN = subjectCN;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.cert = cert;
        this.keyUsage = keyUsage;
        this.content = content;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getIssuerDN() {
        return issuerDN;
    }

    public String getSubjectDN() {
        return subjectDN;
    }

    public String getSubjectCN() {
        return subjectCN;
    }

    public Date getNotBefore() {
        return notBefore;
    }

    public Date getNotAfter() {
        return notAfter;
    }

    public Constants.CERT getCert() {
        return cert;
    }

    public Constants.KEY_USAGE getKeyUsage() {
        return keyUsage;
    }

    /**
     * The DER content as unsigned byte values (0 to 255), the number array JavaScript receives.
     */
    public List<Integer> getContent() {
        List<Integer> values = new ArrayList<>(content.length);
        for (byte b : content) {
            values.add(b & 0xff);
        }
        return values;
    }

    /**
     * The DER content in Base64 without line breaks.
     */
    public String getContentBase64() {
        return Base64.encodeToString(content, Base64.NO_WRAP);
    }
}
