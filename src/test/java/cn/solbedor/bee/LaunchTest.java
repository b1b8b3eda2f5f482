/*
 * Robolectric tests of app launch. MainActivity shows a consent AlertDialog over a splash dialog.
 * Declining finishes the activity, while agreeing initialises Umeng with the channel from the APK
 * and is remembered on the next launch. The tests also check that the WeChat entry activities
 * forward WeChat's reply as a WeChat_Resp event and that E2EActivity swaps the application's React
 * Native host. install runs first each time, writing a one-entry APK whose zip comment holds the
 * channel and putting the Umeng key in manifest metadata.
 */
package cn.solbedor.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import cn.solbedor.bee.wxapi.WXEntryActivity;
import cn.solbedor.bee.wxapi.WXPayEntryActivity;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.theweflex.react.WeChatModule;
import com.theweflex.react.WeChatPackage;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private final Application app = RuntimeEnvironment.getApplication();

  /** Installed as the packaging tool leaves it: a channel in the APK, Umeng's key in the manifest. */
  @Before
  public void install() throws Exception {
    // The channel is stored as the zip archive comment. Setting sourceDir makes this file the
    // app's APK.
    File apk = tmp.newFile("base.apk");
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
      zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
      zip.setComment("channel=huawei");
    }
    app.getApplicationInfo().sourceDir = apk.getPath();
    ApplicationInfo info = shadowOf(app.getPackageManager())
        .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
    info.metaData = new Bundle();
    info.metaData.putString("UMENG_APPKEY", "5fcaba05309a7069285fb560");
    // Clearing sChannel means any channel seen afterwards was set during this test.
    UMConfigure.sChannel = null;
  }

  private MainActivity launch() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Idles so work posted during setup has run before the dialogs are inspected.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  private static AlertDialog consent() {
    // Null means the latest dialog is not a showing AlertDialog, that is, no consent is being
    // asked.
    Dialog d = ShadowDialog.getLatestDialog();
    return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
  }

  private static Dialog splash() {
    // The first shown dialog that is not an AlertDialog is taken as the splash.
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      if (!(d instanceof AlertDialog)) return d;
    }
    return null;
  }

  @Test
  public void consentDialogShowsTheContentLinkingBothDocuments() {
    launch();
    AlertDialog dialog = consent();
    TextView message = dialog.findViewById(android.R.id.message);
    assertEquals(app.getString(R.string.privacy_content), message.getText().toString());
    assertEquals("同意", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
    assertEquals("不同意", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
    assertTrue(splash().isShowing());

    Spanned text = (Spanned) message.getText();
    ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
    assertEquals(2, links.length);
    // Each link must start an ACTION_VIEW intent, and the link's own text decides which of the two
    // hosts is expected.
    for (ClickableSpan link : links) {
      link.onClick(message);
      String name = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
      Intent opened = shadowOf(app).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, opened.getAction());
      assertEquals(name.equals("《隐私协议》") ? "m-oss.buildhub.example" : "tower.buildhub.example",
          opened.getData().getHost());
    }
  }

  @Test
  public void disagreeFinishes() {
    MainActivity activity = launch();
    consent().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
    assertNull(UMConfigure.sChannel);
  }

  @Test
  public void agreePreInitialisesUmengWithTheChannelAndIsRemembered() {
    MainActivity activity = launch();
    consent().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("huawei", UMConfigure.sChannel);
    // React Native's engine is native and can't start here: onInit(false) leaves the splash up
    assertFalse(activity.isFinishing());
    assertTrue(splash().isShowing());

    // Clears the dialog record and channel, then launches again. The stored consent must skip the
    // dialog and still set the channel on its own.
    ShadowDialog.reset();
    UMConfigure.sChannel = null;
    launch();
    assertNull(consent());
    assertEquals("huawei", UMConfigure.sChannel);
  }

  @Test
  public void weChatEntriesHandTheirIntentToWeChatModuleAndFinish() {
    JsSide js = new JsSide();
    WeChatModule wechat = js.module(ModulesTest.listed(WeChatPackage.class), WeChatModule.class);
    wechat.initialize();
    wechat.registerApp("wx5d3c2b1a09f8e7d6", "", result -> { });
    for (Class<? extends Activity> entry : List.of(WXEntryActivity.class, WXPayEntryActivity.class)) {
      // what WeChat sends back: a signed response intent addressed to the entry activity
      SendAuth.Resp resp = new SendAuth.Resp();
      // Using the activity's simple name as the auth code lets the latest WeChat_Resp event be
      // matched to the entry that received it.
      resp.code = entry.getSimpleName();
      Bundle extras = new Bundle();
      resp.toBundle(extras);
      extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
      MMessageActV2.Args args = new MMessageActV2.Args();
      args.targetPkgName = app.getPackageName();
      args.targetClassName = entry.getName();
      args.content = "weixin://sendresp";
      args.bundle = extras;
      MMessageActV2.send(app, args);

      // Creating the entry from the intent the SDK started is enough for it to pass the reply on
      // and finish.
      Activity activity = Robolectric.buildActivity(entry, shadowOf(app).getNextStartedActivity())
          .create().get();
      assertTrue(activity.isFinishing());
      List<ReadableMap> events = js.events("WeChat_Resp");
      assertEquals(entry.getSimpleName(), events.get(events.size() - 1).getString("code"));
    }
    // Tears down the module and this test's queue threads.
    wechat.onCatalystInstanceDestroy();
    js.close();
  }

  @Test
  public void e2eActivityStartsOnItsOwnHost() {
    // The old host is kept so the test can show that create installs a different one with
    // developer support off. That holds even though create fails later, at the native engine.
    ReactNativeHost appHost = MainApplication.reactNativeHost;
    ActivityController<E2EActivity> e2e = Robolectric.buildActivity(E2EActivity.class);
    assertEquals("beeApp", e2e.get().getMainComponentName());
    try {
      e2e.create();
    } catch (RuntimeException e) {
      // React Native's engine is native and can't load here
    }
    assertNotSame(appHost, MainApplication.reactNativeHost);
    assertFalse(MainApplication.reactNativeHost.getUseDeveloperSupport());
  }
}
