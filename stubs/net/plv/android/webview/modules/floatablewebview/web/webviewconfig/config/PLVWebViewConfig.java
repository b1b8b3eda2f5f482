// Stand-in for Polyv's live-webview SDK class
// net.plv.android.webview.modules.floatablewebview.web.webviewconfig.config.PLVWebViewConfig (the SDK is not served):
// the page settings that travel in the Intent extra "plvWebViewStatusConfig".
package net.plv.android.webview.modules.floatablewebview.web.webviewconfig.config;

import java.io.Serializable;

public class PLVWebViewConfig implements Serializable {
    private String url;
    private String ua;
    private boolean systemFloatingWindow;
    private boolean allowFloatingWindow;
    private boolean supportAutoFloating;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getUa() { return ua; }
    public void setUa(String ua) { this.ua = ua; }
    public boolean isSystemFloatingWindow() { return systemFloatingWindow; }
    public void setSystemFloatingWindow(boolean systemFloatingWindow) { this.systemFloatingWindow = systemFloatingWindow; }
    public boolean isAllowFloatingWindow() { return allowFloatingWindow; }
    public void setAllowFloatingWindow(boolean allowFloatingWindow) { this.allowFloatingWindow = allowFloatingWindow; }
    public boolean isSupportAutoFloating() { return supportAutoFloating; }
    public void setSupportAutoFloating(boolean supportAutoFloating) { this.supportAutoFloating = supportAutoFloating; }
}
