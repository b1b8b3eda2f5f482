// Stand-in for Polyv's net.polyv.android.library.floating.PLVFloatWindowManager (the SDK is not served): holds the
// one floating mini window, the live page that PLVWebViewSingleActivity hands over; a new page closes the one held before.
// When a system floating window is asked for and overlays are permitted, the page's view floats over other apps in a
// small overlay window. View work runs on the main thread.
package net.polyv.android.library.floating;

import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import net.plv.android.webview.PLVWebViewSingleActivity;

public class PLVFloatWindowManager {
    private static final PLVFloatWindowManager INSTANCE = new PLVFloatWindowManager();
    private PLVWebViewSingleActivity page;
    private View window;

    public static PLVFloatWindowManager getInstance() {
        return INSTANCE;
    }

    public void show(PLVWebViewSingleActivity page, View content, boolean overOtherApps) {
        if (this.page != null && this.page != page) {
            destroy();
        }
        this.page = page;
        if (window == null && overOtherApps && Build.VERSION.SDK_INT >= 26 && Settings.canDrawOverlays(page)) {
            ((ViewGroup) content.getParent()).removeView(content);
            int width = page.getResources().getDisplayMetrics().widthPixels / 2;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, width * 9 / 16,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.BOTTOM | Gravity.END;
            windowManager().addView(content, params);
            window = content;
        }
    }

    /** The page is shown full again: answers its view if it was floating, and lets it go. */
    public View takeBack(PLVWebViewSingleActivity page) {
        if (page != this.page) {
            return null;
        }
        View content = window;
        release();
        return content;
    }

    public void destroy() {
        PLVWebViewSingleActivity closing = page;
        if (closing != null) {
            closing.runOnUiThread(() -> {
                takeBack(closing);
                closing.closeWindow();
            });
        }
    }

    private void release() {
        if (window != null) {
            windowManager().removeViewImmediate(window);
        }
        window = null;
        page = null;
    }

    private WindowManager windowManager() {
        return page.getApplicationContext().getSystemService(WindowManager.class);
    }
}
