package com.ixlatro.busgo.o.google.resources;

/** Application resources. */
public final class R {

  private R() {}

  /** String resources. */
  public static final class string {
    public static final int app_name = 2131623969;

    private string() {}
  }

  /** Layout resources. */
  public static final class layout {
    public static final int native_banner_ad_unit = 2131427400;

    private layout() {}
  }

  /** ID resources. */
  public static final class id {
    public static final int tp_ad_choices_container = 2131231112;
    public static final int tp_ll_nativebanner = 2131231151;
    public static final int tp_native_ad_choice = 2131231154;
    public static final int tp_native_cta_btn = 2131231155;
    public static final int tp_native_icon_image = 2131231156;
    public static final int tp_native_star = 2131231158;
    public static final int tp_native_text = 2131231159;
    public static final int tp_native_title = 2131231160;
    public static final int tp_star_container = 2131231168;
    public static final int tp_star_score = 2131231169;

    private id() {}
  }
}
