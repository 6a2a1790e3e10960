package com.weldaza.igodepo_f_native;

public final class R {
  private R() {}

  public static final class color {
    public static int app_background = 0x7f05001d;

    public static int black = 0x7f050022;

    public static int divider = 0x7f050066;

    public static int history_card_bg = 0x7f05006d;

    public static int login_card_bg = 0x7f05006e;

    public static int login_title_text = 0x7f05006f;

    public static int new_report_card_bg = 0x7f0502fb;

    public static int new_report_text = 0x7f0502fc;

    public static int refresh_btn_tint = 0x7f050307;

    public static int status_error = 0x7f05030e;

    public static int status_ok = 0x7f05030f;

    public static int surface_card = 0x7f050310;

    public static int teal_accent = 0x7f050317;

    public static int teal_dark = 0x7f050318;

    public static int teal_main = 0x7f050319;

    public static int text_primary = 0x7f05031a;

    public static int text_secondary = 0x7f05031b;

    public static int user_field_bg = 0x7f05031e;

    public static int white = 0x7f05031f;

    private color() {}
  }

  public static final class drawable {
    public static int bg_button_rounded = 0x7f07007a;

    public static int bg_card_white = 0x7f07007b;

    public static int bg_header_curved = 0x7f07007c;

    public static int bg_user_spinner = 0x7f07007d;

    public static int ic_app_logo = 0x7f0700a0;

    public static int ic_arrow_drop_down = 0x7f0700a2;

    public static int ic_launcher_background = 0x7f0700ac;

    public static int ic_launcher_foreground = 0x7f0700ad;

    public static int login_bg_image = 0x7f0700b6;

    private drawable() {}
  }

  public static final class id {
    public static int btnAddUser = 0x7f080064;

    public static int btnBack = 0x7f080065;

    public static int btnDelete = 0x7f080066;

    public static int btnDeleteUser = 0x7f080067;

    public static int btnExport = 0x7f080068;

    public static int btnGpsRefresh = 0x7f080069;

    public static int btnLoadCompany = 0x7f08006a;

    public static int btnLogin = 0x7f08006b;

    public static int btnLogout = 0x7f08006c;

    public static int btnRefresh = 0x7f08006d;

    public static int btnSave = 0x7f08006e;

    public static int btnScanQr = 0x7f08006f;

    public static int btnTakePhoto = 0x7f080070;

    public static int cardExport = 0x7f080075;

    public static int cardHistory = 0x7f080076;

    public static int cardNewReport = 0x7f080077;

    public static int etComment = 0x7f0800c6;

    public static int etCompanyId = 0x7f0800c7;

    public static int etLocation = 0x7f0800c8;

    public static int etNewPass = 0x7f0800c9;

    public static int etNewUser = 0x7f0800ca;

    public static int etPassword = 0x7f0800cb;

    public static int imgSplashLogo = 0x7f0800f6;

    public static int ivHeader = 0x7f0800ff;

    public static int ivPhoto = 0x7f080100;

    public static int listViewUsers = 0x7f08010d;

    public static int rbDone = 0x7f080184;

    public static int rbIssue = 0x7f080185;

    public static int recyclerView = 0x7f080187;

    public static int recyclerViewHistory = 0x7f080188;

    public static int rgStatus = 0x7f08018b;

    public static int spinnerUsers = 0x7f0801ba;

    public static int tvComment = 0x7f0801fe;

    public static int tvDate = 0x7f0801ff;

    public static int tvGps = 0x7f080200;

    public static int tvLocation = 0x7f080201;

    public static int tvLogo = 0x7f080202;

    public static int tvStatus = 0x7f080203;

    public static int tvTitle = 0x7f080204;

    public static int tvUser = 0x7f080205;

    public static int tvUserName = 0x7f080206;

    public static int txtAppTitle = 0x7f080207;

    public static int txtEmpty = 0x7f080208;

    public static int txtGpsInfo = 0x7f080209;

    public static int txtWelcome = 0x7f08020a;

    private id() {}
  }

  public static final class layout {
    public static int activity_detail = 0x7f0b001c;

    public static int activity_history = 0x7f0b001d;

    public static int activity_list = 0x7f0b001e;

    public static int activity_login = 0x7f0b001f;

    public static int activity_main_menu = 0x7f0b0020;

    public static int activity_report = 0x7f0b0021;

    public static int activity_splash = 0x7f0b0022;

    public static int activity_users = 0x7f0b0023;

    public static int item_report = 0x7f0b0036;

    public static int item_user_list = 0x7f0b0037;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_round = 0x7f0d0001;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f10001c;

    private string() {}
  }

  public static final class style {
    public static int Theme_Igodepo_F_Native = 0x7f110227;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;

    public static int file_paths = 0x7f130002;

    private xml() {}
  }
}
