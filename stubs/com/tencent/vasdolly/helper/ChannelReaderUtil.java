// Stand-in for VasDolly's ChannelReaderUtil (Tencent's APK channel packaging tool, not served by a
// registry). Here the packaging writes the channel into the APK's ZIP comment as "channel=<name>".
package com.tencent.vasdolly.helper;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

public final class ChannelReaderUtil {
  private static final String KEY = "channel=";

  private ChannelReaderUtil() {
  }

  /** The channel written into the installed APK, or null when it carries none. */
  public static String getChannel(Context context) {
    String apk = context.getApplicationInfo().sourceDir;
    if (apk == null) return null;
    try (ZipFile zip = new ZipFile(apk)) {
      String comment = zip.getComment();
      if (comment == null) return null;
      for (String line : comment.split("\n")) {
        if (line.startsWith(KEY) && line.length() > KEY.length()) {
          return line.substring(KEY.length()).trim();
        }
      }
    } catch (IOException e) {
      // not a readable APK: no channel
    }
    return null;
  }
}
