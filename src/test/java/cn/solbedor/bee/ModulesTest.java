/*
 * Robolectric tests of the native modules the app registers, each called through JsSide and
 * settled through a JsSide.Answer. The DeviceModule tests cover host resolution, ping, opening
 * another app by scheme or package, emulator and root checks, and starting the installer. The last
 * test checks multiply on two more modules. listed takes each package from the app's generated
 * PackageList, so only registered packages are reached.
 */
package cn.solbedor.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import cn.solbedor.mobile.wechat.WechatModule;
import cn.solbedor.mobile.wechat.WechatPackage;
import cn.solbedor.nirvana.device.DeviceModule;
import cn.solbedor.nirvana.device.DevicePackage;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.Utils;
import com.facebook.react.PackageList;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaOnlyMap;
import com.norvadex.NorvaDexModule;
import com.norvadex.NorvaDexPackage;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final JsSide js = new JsSide();
  /**
   * JUnit creates a new instance per test, so each test gets its own JsSide and DeviceModule, and
   * close destroys that JsSide's threads.
   */
  private final DeviceModule device = js.module(listed(DevicePackage.class), DeviceModule.class);

  /** The package of that type as the app registers it with React Native. */
  static <T extends ReactPackage> T listed(Class<T> type) {
    // Returns the first package of the requested type from the list the app registers, and throws
    // if none is present.
    for (ReactPackage p : new PackageList(RuntimeEnvironment.getApplication()).getPackages()) {
      if (type.isInstance(p)) return type.cast(p);
    }
    throw new AssertionError(type + " is not in PackageList");
  }

  @Before
  public void app() {
    Utils.init(app); // utilcodex keeps the first test's application: one process, one app
  }

  @After
  public void close() {
    js.close();
  }

  private Intent started() {
    // Idles first so a start posted to the main looper is recorded. getNextStartedActivity then
    // returns the oldest start, or null if there was none.
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(app).getNextStartedActivity();
  }

  private static JsSide.Answer answer() {
    return new JsSide.Answer();
  }

  @Test
  public void domainResolutionResolvesTheAddress() {
    JsSide.Answer p = answer();
    js.call(() -> device.domainResolutionIP("localhost", p));
    assertEquals("127.0.0.1", p.await().value);
  }

  @Test
  public void pingGivesTheRoundTripTimeAndNothingForShellText() {
    JsSide.Answer p = answer();
    js.call(() -> device.ping("localhost", p));
    assertTrue(Double.parseDouble((String) p.await().value) >= 0);

    JsSide.Answer q = answer();
    // A host carrying a semicolon and a command resolves with an empty string rather than a time.
    js.call(() -> device.ping("localhost;touch /tmp/x", q));
    assertEquals("", q.await().value);
  }

  @Test
  public void openAppBySchemaStartsOnlyWhatAnActivityResolves() {
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("other://open"));
    ResolveInfo handler = new ResolveInfo();
    handler.activityInfo = new ActivityInfo();
    handler.activityInfo.packageName = "com.example.other";
    handler.activityInfo.name = "com.example.other.Main";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, handler);

    JsSide.Answer p = answer();
    js.call(() -> device.openApp(JavaOnlyMap.of("url", "other://open"), p));
    assertTrue(p.await().done && p.error == null);
    assertEquals(Uri.parse("other://open"), started().getData());

    JsSide.Answer q = answer();
    js.call(() -> device.openApp(JavaOnlyMap.of("type", "SCHEMA", "url", "none://open"), q));
    assertEquals("应用未安装！", q.await().message);
  }

  @Test
  public void openAppByPackageLaunchesItWhenInstalled() {
    // An installed package with an activity filtered for MAIN and LAUNCHER gives a launch intent
    // naming that activity. com.example.absent was never installed and is rejected.
    ShadowPackageManager pm = shadowOf(app.getPackageManager());
    PackageInfo other = new PackageInfo();
    other.packageName = "com.example.other";
    pm.installPackage(other);
    ComponentName main = new ComponentName("com.example.other", "com.example.other.Main");
    pm.addActivityIfNotPresent(main);
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    pm.addIntentFilterForActivity(main, launcher);

    JsSide.Answer p = answer();
    js.call(() -> device.openApp(JavaOnlyMap.of("type", "package", "url", "com.example.other"), p));
    assertTrue(p.await().done && p.error == null);
    assertEquals(main, started().getComponent());

    JsSide.Answer q = answer();
    js.call(() -> device.openApp(JavaOnlyMap.of("type", "package", "url", "com.example.absent"), q));
    assertEquals("应用未安装！", q.await().message);
  }

  @Test
  public void simulatorAndRootChecks() {
    // Robolectric is an emulator to the library's check: nothing resolves a dial intent
    JsSide.Answer p = answer();
    js.call(() -> device.isSimulator(p));
    assertEquals(true, p.await().value);

    // a phone (a dialer answers tel:) whose launcher is AOSP's is none
    ResolveInfo dialer = new ResolveInfo();
    dialer.activityInfo = new ActivityInfo();
    dialer.activityInfo.packageName = "com.android.dialer";
    dialer.activityInfo.name = "com.android.dialer.Dial";
    shadowOf(app.getPackageManager())
        .addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123456")), dialer);
    PackageInfo launcher = new PackageInfo();
    launcher.packageName = "com.android.launcher3";
    shadowOf(app.getPackageManager()).installPackage(launcher);
    JsSide.Answer phone = answer();
    js.call(() -> device.isSimulator(phone));
    assertEquals(false, phone.await().value);

    JsSide.Answer q = answer();
    js.call(() -> device.isJailBreak(q));
    // Compared with the library's own answer, so the result holds whether or not the host looks
    // rooted.
    assertEquals(DeviceUtils.isDeviceRooted(), q.await().value);
  }

  @Test
  public void installAppStartsTheInstallerOnTheFile() throws Exception {
    // The started intent must carry the APK MIME type and a content URI under the utilcode file
    // provider authority.
    File apk = new File(app.getCacheDir(), "update.apk");
    assertTrue(apk.createNewFile());
    js.call(() -> device.installApp(apk.getPath()));
    Intent install = started();
    assertEquals("application/vnd.android.package-archive", install.getType());
    assertEquals("cn.solbedor.bee.utilcode.fileprovider", install.getData().getAuthority());
  }

  @Test
  public void wechatAndNorvaDexMultiply() {
    JsSide.Answer p = answer();
    // The module is looked up inside the call, so it is created on the native-modules thread. 6 ×
    // 7 resolves as integer 42 and 1.5 × 3 as double 4.5.
    js.call(() -> js.module(listed(WechatPackage.class), WechatModule.class).multiply(6, 7, p));
    assertEquals(42, p.await().value);

    JsSide.Answer q = answer();
    js.call(() -> js.module(listed(NorvaDexPackage.class), NorvaDexModule.class).multiply(1.5, 3, q));
    assertEquals(4.5, q.await().value);
  }
}
