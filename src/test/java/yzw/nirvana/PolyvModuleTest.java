/*
 * Tests the live-stream module, which opens a web page activity for a live URL and relays what
 * happens there to JavaScript as PolyVLiveEvent events, using Robolectric and the JsSide harness.
 * open starts a live through the module, checks the started intent, then builds and sets up the
 * page activity from that intent by hand, because Robolectric only records started activities; the
 * controller is kept in page so tearDown can destroy a page that is still alive. webView reaches
 * the page's WebView through the first child of its content view, and actions lists the action of
 * each recorded event in order. The tests cover loading and user agent, messages from the page's
 * JavaScript bridge, evaluateJavaScript, closing, a React Native reload, and floating the page
 * into a mini window and back.
 */
package yzw.nirvana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import net.plv.android.webview.modules.floatablewebview.IPLVContentLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.solbedor.bee.JsSide;

@RunWith(RobolectricTestRunner.class)
public class PolyvModuleTest {
  private static final String URL = "https://live.example.com/watch/1";
  private JsSide js;
  private PolyvModule live;
  private ActivityController<PLVWebViewSingleDemoActivity> page;

  @Before
  public void setUp() {
    js = new JsSide();
    // Gives the harness a resumed host activity before the module is created.
    js.resume(Robolectric.buildActivity(Activity.class).setup().get());
    live = js.module(new PolyvPackage(), PolyvModule.class);
  }

  @After
  public void tearDown() {
    // Some tests destroy the page themselves; it is only torn down here if still alive.
    if (page != null && !page.get().isDestroyed()) {
      page.pause().stop().destroy();
    }
    js.close();
  }

  private PLVWebViewSingleDemoActivity open() {
    WritableMap config = Arguments.createMap();
    config.putString("urlString", URL);
    config.putString("appName", "bee/1.0");
    // Floating-window options; automatic floating is off, so the page floats only when
    // showMiniWindow is called.
    config.putBoolean("isSystemFloatingWindow", true);
    config.putBoolean("allowFloatingWindow", true);
    config.putBoolean("enableAutoFloatWindow", false);
    js.call(() -> live.startLive(config, Arguments.createMap()));
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(PLVWebViewSingleDemoActivity.class.getName(), started.getComponent().getClassName());
    // The page must be started with FLAG_ACTIVITY_NO_ANIMATION.
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
    page = Robolectric.buildActivity(PLVWebViewSingleDemoActivity.class, started).setup();
    return page.get();
  }

  private static WebView webView(Activity activity) {
    ViewGroup content = activity.findViewById(android.R.id.content);
    // Assumes the content view's first child is the IPLVContentLayout holding the WebView.
    return ((IPLVContentLayout) content.getChildAt(0)).getWebView();
  }

  private List<String> actions() {
    List<String> actions = new ArrayList<>();
    for (ReadableMap event : js.events("PolyVLiveEvent")) {
      actions.add(event.getString("action"));
    }
    return actions;
  }

  @Test
  public void startLiveShowsTheUrlWithTheAppUserAgentAndEmitsOpenLive() {
    WebView web = webView(open());
    assertEquals(URL, shadowOf(web).getLastLoadedUrl());
    assertEquals("bee/1.0", web.getSettings().getUserAgentString());
    assertEquals(Arrays.asList("openLive"), actions());
  }

  @Test
  public void pagePostMessageEmitsOnWebViewCallNativeWithTheData() {
    // The page registers its bridge under the name JSYZWBridge; posting to it stands in for the
    // page's JavaScript.
    Object bridge = shadowOf(webView(open())).getJavascriptInterface("JSYZWBridge");
    ((PLVWebViewSingleDemoActivity.ReactNativeBridge) bridge).postMessage("{\"cmd\":\"share\"}");
    // Index 1, because event 0 is the openLive that open caused.
    ReadableMap event = js.events("PolyVLiveEvent").get(1);
    assertEquals("onWebViewCallNative", event.getString("action"));
    assertEquals("{\"cmd\":\"share\"}", event.getString("params"));
  }

  @Test
  public void evaluateJavaScriptAnswersThePageValueOrRejectsWithoutPage() {
    JsSide.Answer none = new JsSide.Answer();
    // With no page open, the call is rejected with E_ACTIVITY_NULL; await is needed before the
    // code is read.
    js.call(() -> live.evaluateJavaScript("document.title", none));
    none.await();
    assertEquals("E_ACTIVITY_NULL", none.code);

    ShadowWebView web = shadowOf(webView(open()));
    JsSide.Answer answer = new JsSide.Answer();
    js.call(() -> live.evaluateJavaScript("document.title", answer));
    assertEquals("document.title", web.getLastEvaluatedJavascript());
    // The shadow never runs the script, so the test answers its callback itself with a JSON-quoted
    // string, which the module passes on unchanged.
    web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"Live\"");
    answer.await();
    assertEquals("\"Live\"", answer.value);
  }

  @Test
  public void closeFinishesThePageAndEmitsClose() {
    PLVWebViewSingleDemoActivity activity = open();
    // The close event is checked only after the page has been destroyed.
    js.call(live::close);
    assertTrue(activity.isFinishing());
    page.pause().stop().destroy();
    assertEquals(Arrays.asList("openLive", "close"), actions());
  }

  @Test
  public void afterAReloadTheOpenPageAndTheNextLiveReportToTheNewContext() {
    PLVWebViewSingleDemoActivity activity = open();
    // Closing the harness and calling setUp again gives a new context and module, while the old
    // page stays open.
    js.close();
    setUp(); // React Native reloads: a new context and a new module
    Object bridge = shadowOf(webView(activity)).getJavascriptInterface("JSYZWBridge");
    ((PLVWebViewSingleDemoActivity.ReactNativeBridge) bridge).postMessage("{}");
    js.call(live::close);
    page.pause().stop().destroy();
    open();
    // Only the new context's events are listed: the first openLive went to the closed context, and
    // the old page's message and close now reach the new one.
    assertEquals(Arrays.asList("onWebViewCallNative", "close", "openLive"), actions());
  }

  @Test
  public void miniWindowFloatsFromTheModulesThreadComesBackAndClosesThePage() {
    // Allows overlays so the page can float in its own window.
    ShadowSettings.setCanDrawOverlays(true);
    PLVWebViewSingleDemoActivity activity = open();
    View decor = activity.getWindow().getDecorView();
    WebView web = webView(activity);
    js.call(live::showMiniWindow);
    assertFalse(activity.isFinishing());
    // The WebView has left the activity's window for another window but stays attached.
    assertNotSame(decor, web.getRootView());
    assertTrue(web.isAttachedToWindow());

    // Bringing the page back through restart and resume, then idling the main looper, puts the
    // WebView back in the activity's decor view.
    page.pause().stop().restart().resume(); // the user comes back to the page
    shadowOf(Looper.getMainLooper()).idle();
    assertSame(decor, web.getRootView());
    assertTrue(web.isAttachedToWindow());

    js.call(live::showMiniWindow);
    assertNotSame(decor, web.getRootView());
    js.call(live::closeMiniWindow);
    assertTrue(activity.isFinishing());
    // Showing the mini window sends no event; closing it sends one and also finishes the page.
    assertEquals(Arrays.asList("openLive", "closeMindWindow"), actions());
  }

  @Test
  public void secondStartLiveWhileFloatingShowsTheSecondLiveInThePage() {
    ShadowSettings.setCanDrawOverlays(true);
    PLVWebViewSingleDemoActivity activity = open();
    WebView first = webView(activity);
    js.call(live::showMiniWindow);
    WritableMap config = Arguments.createMap();
    config.putString("urlString", "https://live.example.com/watch/2");
    config.putString("appName", "bee/2.0");
    js.call(() -> live.startLive(config, Arguments.createMap()));
    page.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // the page is singleTask

    // Read again after the new intent, since the page now holds a different WebView.
    WebView second = webView(activity);
    // The floating WebView of the first live is destroyed and detached rather than reused.
    assertTrue(shadowOf(first).wasDestroyCalled());
    assertFalse(first.isAttachedToWindow());
    assertSame(activity.getWindow().getDecorView(), second.getRootView());
    assertEquals("https://live.example.com/watch/2", shadowOf(second).getLastLoadedUrl());
    assertEquals("bee/2.0", second.getSettings().getUserAgentString());
    // The new WebView gets the bridge too, so the second live can still post messages.
    assertNotNull(shadowOf(second).getJavascriptInterface("JSYZWBridge"));
    js.call(live::close);
    assertTrue(activity.isFinishing());
  }
}
