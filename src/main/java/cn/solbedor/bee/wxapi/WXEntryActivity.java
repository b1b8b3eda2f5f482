/*
 * Receives a WeChat callback intent, hands it to the WeChat React module, then closes immediately.
 */
package cn.solbedor.bee.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.theweflex.react.WeChatModule;

public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WeChatModule.handleIntent(getIntent());
        finish();
    }
}
