/*
 * Starts the app in Robolectric the way the launcher would and prints progress instead of
 * asserting. The package manager's launch intent names the first activity to build. The consent
 * dialog is printed and accepted, then the RNPrivacyLaunch log entries and the splash state report
 * how far React Native got. splash takes the first shown dialog that is not an AlertDialog.
 */
package cn.solbedor.bee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (not a test; README): Robolectric is the Android host. The app starts as the launcher
 * starts it, the screen is printed, consent is given, and how far React Native got is printed.
 * Run: mvn -ntp test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // where Android unpacks the APK's native libraries: this build has none
    File lib = new File("target/start-lib");
    // Points the app at an existing, empty native library folder before launch.
    lib.mkdirs();
    app.getApplicationInfo().nativeLibraryDir = lib.getAbsolutePath();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    String name = launch.getComponent().getClassName();
    System.out.println("[start] " + app.getClass().getName() + ", then " + name);
    // The activity class is loaded from the name in the launch intent and built with that intent,
    // so whatever the manifest declares is what starts.
    Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch)
        .setup().get();
    shadowOf(Looper.getMainLooper()).idle();

    // Assumes the latest dialog is the consent AlertDialog shown at launch.
    AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
    System.out.println("[screen] splash " + (splash().isShowing() ? "showing" : "hidden")
        + "; dialog \"" + shadowOf(consent).getTitle() + "\": " + ((TextView) consent.findViewById(android.R.id.message)).getText());
    System.out.println("[screen] buttons: " + consent.getButton(DialogInterface.BUTTON_NEGATIVE).getText()
        + " | " + consent.getButton(DialogInterface.BUTTON_POSITIVE).getText());

    System.out.println("[start] consent given");
    consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Prints each log item together with any throwable it carries.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RNPrivacyLaunch")) {
      System.out.println("[start] " + item.msg + ": " + item.throwable);
    }
    System.out.println("[screen] splash " + (splash().isShowing() ? "showing: onInit(false)" : "hidden: onInit(true)")
        + "; activity " + (activity.isFinishing() ? "finishing" : "running"));
  }

  private static Dialog splash() {
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      if (!(d instanceof AlertDialog)) return d;
    }
    return null;
  }
}
