package cn.solbedor.module.privacy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import cn.solbedor.bee.BuildConfig;
import cn.solbedor.bee.R;
import cn.solbedor.module.privacy.listener.RNInitListener;
import cn.solbedor.module.privacy.privacycontent.PrivacyDialogConfig;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.List;

/**
 * A launch activity that asks for privacy consent before anything else runs, then starts React
 * Native itself. Consent, once given, is remembered and the dialog is not shown again.
 */
public abstract class RNPrivacyLaunchActivity extends AppCompatActivity
    implements DefaultHardwareBackBtnHandler {
  private static final String TAG = "RNPrivacyLaunch";
  private static final String PREFS = "rn_privacy";
  private static final String AGREED = "agreed";
  /** The document names that the consent text holds; each becomes a link to its document. */
  private static final String PRIVACY_NAME = "《隐私协议》";
  private static final String SERVICE_NAME = "《服务协议》";

  private ReactInstanceManager reactInstanceManager;
  private ReactRootView reactRootView;

  protected abstract String geBundleAssetName();

  protected abstract String getJSMainModulePath();

  protected abstract List<ReactPackage> getReactPackages();

  protected abstract JSIModulePackage getJSIModulesPackage();

  protected abstract String getModuleName();

  protected abstract Bundle getInitialProperties();

  protected abstract String getFlipperClassName();

  protected abstract RNInitListener getRNInitListener();

  protected abstract PrivacyDialogConfig getDialogConfig();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (prefs().getBoolean(AGREED, false)) {
      start();
    } else {
      showPrivacyDialog();
    }
  }

  private SharedPreferences prefs() {
    return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }

  private void showPrivacyDialog() {
    PrivacyDialogConfig config = getDialogConfig();
    SpannableString text = new SpannableString(config.content);
    link(text, PRIVACY_NAME, config.privacyUrl);
    link(text, SERVICE_NAME, config.serviceUrl);
    AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.privacy_title)
        .setMessage(text)
        .setCancelable(false)
        .setPositiveButton(R.string.privacy_agree, (d, which) -> {
          prefs().edit().putBoolean(AGREED, true).apply();
          start();
        })
        .setNegativeButton(R.string.privacy_disagree, (d, which) -> finish())
        .show();
    // the document names in the text are links
    ((TextView) dialog.findViewById(android.R.id.message))
        .setMovementMethod(LinkMovementMethod.getInstance());
  }

  private void link(SpannableString text, String name, final String url) {
    for (int at = text.toString().indexOf(name); at >= 0; at = text.toString().indexOf(name, at + 1)) {
      text.setSpan(new ClickableSpan() {
        @Override
        public void onClick(View widget) {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
      }, at, at + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
  }

  /** Consent is given: pre-initialisation, then React Native into a root view. */
  private void start() {
    final RNInitListener listener = getRNInitListener();
    listener.onPreInit(true);
    try {
      reactInstanceManager = ReactInstanceManager.builder()
          .setApplication(getApplication())
          .setCurrentActivity(this)
          .setBundleAssetName(geBundleAssetName())
          .setJSMainModulePath(getJSMainModulePath())
          .addPackages(getReactPackages())
          .setJSIModulesPackage(getJSIModulesPackage())
          .setUseDeveloperSupport(BuildConfig.DEBUG)
          .setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
          .build();
      if (BuildConfig.DEBUG) {
        initializeFlipper();
      }
      reactInstanceManager.addReactInstanceEventListener(context -> listener.onInit(true));
      reactRootView = new ReactRootView(this);
      reactRootView.startReactApplication(reactInstanceManager, getModuleName(), getInitialProperties());
      setContentView(reactRootView);
      if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
        reactInstanceManager.onHostResume(this, this);
      }
    } catch (Throwable e) {
      Log.e(TAG, "React Native did not start", e);
      reactInstanceManager = null;
      reactRootView = null;
      listener.onInit(false);
    }
  }

  /** Flipper is a debug tool that only debug builds carry: it is found by name. */
  private void initializeFlipper() {
    try {
      Class.forName(getFlipperClassName())
          .getMethod("initializeFlipper", Context.class, ReactInstanceManager.class)
          .invoke(null, this, reactInstanceManager);
    } catch (ReflectiveOperationException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (reactInstanceManager != null) reactInstanceManager.onHostResume(this, this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (reactInstanceManager != null) reactInstanceManager.onHostPause(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (reactRootView != null) reactRootView.unmountReactApplication();
    if (reactInstanceManager != null) reactInstanceManager.onHostDestroy(this);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (reactInstanceManager != null) {
      reactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (reactInstanceManager != null) reactInstanceManager.onNewIntent(intent);
  }

  @Override
  public void onBackPressed() {
    if (reactInstanceManager != null) {
      reactInstanceManager.onBackPressed();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void invokeDefaultOnBackPressed() {
    super.onBackPressed();
  }
}
