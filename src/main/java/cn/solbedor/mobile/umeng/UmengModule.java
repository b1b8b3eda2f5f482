package cn.solbedor.mobile.umeng;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

public class UmengModule {
  /**
   * Pre-initialises Umeng's common SDK with the distribution channel; the app key comes from the
   * manifest's UMENG_APPKEY meta-data.
   */
  public static void preInit(Context context, String channel) {
    UMConfigure.preInit(context, null, channel);
  }
}
