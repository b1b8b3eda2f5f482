/*
 * Writes timestamped debug messages to the Android log only while Dorberio reports debug mode.
 */
package com.dorberio.knowhow.sdk.util;

import android.util.Log;

import com.dorberio.knowhow.sdk.api.Dorberio;

import java.util.Date;

public class Logger {

  public static void debug(String msg) {
    if (Dorberio.isDebugMode()) {
      Log.d("DORBERIO_SDK_LOG", (new Date()).toString() + " " + msg);
    }
  }

}
