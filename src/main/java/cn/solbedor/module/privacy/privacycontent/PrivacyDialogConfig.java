package cn.solbedor.module.privacy.privacycontent;

/**
 * What the consent dialog shows: the consent text and where its two documents are.
 */
public class PrivacyDialogConfig {
  public final String content;
  public final String privacyUrl;
  public final String serviceUrl;

  public PrivacyDialogConfig(String content, String privacyUrl, String serviceUrl) {
    this.content = content;
    this.privacyUrl = privacyUrl;
    this.serviceUrl = serviceUrl;
  }
}
