package vn.brineza.quymonquan.r015a;

public final class R {

  private R() {}

  public static final class drawable {

    private drawable() {}

    public static final int ic_launcher_background = 0x7f0700f4;

    public static final int user_agreement_dialog_background = 0x7f07017a;

    public static final int user_agreement_dialog_bt_cannel_background = 0x7f07017b;

    public static final int user_agreement_dialog_bt_sure_background = 0x7f07017c;
  }

  public static final class mipmap {

    private mipmap() {}

    public static final int ic_launcher = 0x7f0f0000;

    public static final int ic_launcher_foreground = 0x7f0f0001;

    public static final int ic_launcher_round = 0x7f0f0002;
  }

  public static final class string {

    private string() {}

    public static final int app_name = 0x7f12001c;

    public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7f12002f;

    public static final int com_google_firebase_crashlytics_version_control_info = 0x7f120030;

    public static final int default_web_client_id = 0x7f12005c;

    public static final int facebook_app_id = 0x7f120063;

    public static final int facebook_client_token = 0x7f120064;

    public static final int fb_login_protocol_scheme = 0x7f120068;

    public static final int gcm_defaultSenderId = 0x7f12006b;

    public static final int google_api_key = 0x7f12006c;

    public static final int google_app_id = 0x7f12006d;

    public static final int google_crash_reporting_api_key = 0x7f12006e;

    public static final int google_storage_bucket = 0x7f12006f;

    public static final int mic_bt1 = 0x7f12009a;

    public static final int mic_bt2 = 0x7f12009b;

    public static final int mic_bt3 = 0x7f12009c;

    public static final int mic_tip1 = 0x7f12009d;

    public static final int mic_tip2 = 0x7f12009e;

    public static final int project_id = 0x7f1200e3;
  }

  public static final class style {

    private style() {}

    public static final int BaseUnityTheme = 0x7f13011f;

    public static final int UnityThemeSelector = 0x7f130313;

    public static final int UnityThemeSelector_Translucent = 0x7f130314;
  }

  public static final class xml {

    private xml() {}

    public static final int vtvlive_config_sdk_game_defaults = 0x7f15000a;
  }
}
