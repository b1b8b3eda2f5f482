package com.dorberio.knowhow.sdk;

/** Resource identifiers. */
public final class R {

  private R() {}

  public static final class anim {

    public static final int sheet_hide = 2130772028;
    public static final int sheet_show = 2130772029;

    private anim() {}
  }

  public static final class drawable {

    public static final int close = 2131230829;
    public static final int close_btn_bg = 2131230830;
    public static final int dialog_bg = 2131230857;

    private drawable() {}
  }

  public static final class id {

    public static final int webViewLayout = 2131362581;
    public static final int xsdk_webview = 2131362592;

    private id() {}
  }

  public static final class layout {

    public static final int dialog_widget = 2131558463;

    private layout() {}
  }

  public static final class string {

    public static final int sophon_cny = 2131886440;
    public static final int sophon_prod = 2131886441;
    public static final int sophon_usd = 2131886442;

    public static final int the_close_btn = 2131886455;

    public static final int xm_cny = 2131886462;
    public static final int xm_prod = 2131886463;
    public static final int xm_usd = 2131886464;

    private string() {}
  }

  public static final class style {

    public static final int DialogTheme = 2131951877;
    public static final int activityAnimation = 2131952441;

    private style() {}
  }
}
