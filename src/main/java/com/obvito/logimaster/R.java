package com.obvito.logimaster;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int accent = 0x7f050019;

    public static int black = 0x7f050022;

    public static int bottom_nav_color = 0x7f050023;

    public static int error = 0x7f050060;

    public static int gray_100 = 0x7f050065;

    public static int gray_200 = 0x7f050066;

    public static int gray_300 = 0x7f050067;

    public static int gray_400 = 0x7f050068;

    public static int gray_600 = 0x7f050069;

    public static int gray_800 = 0x7f05006a;

    public static int gray_900 = 0x7f05006b;

    public static int primary = 0x7f0502fe;

    public static int primary_dark = 0x7f0502ff;

    public static int success = 0x7f05030e;

    public static int surface = 0x7f05030f;

    public static int surface_stroke = 0x7f050310;

    public static int white = 0x7f050319;
  }

  public static final class drawable {
    private drawable() {}

    public static int bg_date_picker = 0x7f070079;

    public static int bg_logo_icon = 0x7f07007a;

    public static int bg_quota_badge = 0x7f07007b;

    public static int bg_spinner = 0x7f07007c;

    public static int bg_spinner_arrow = 0x7f07007d;

    public static int ic_account = 0x7f07008b;

    public static int ic_add = 0x7f07008c;

    public static int ic_back = 0x7f07008e;

    public static int ic_checkbox_checked = 0x7f070095;

    public static int ic_checkbox_unchecked = 0x7f070096;

    public static int ic_excel = 0x7f070099;

    public static int ic_home = 0x7f07009a;

    public static int ic_launcher_background = 0x7f07009c;

    public static int ic_launcher_foreground = 0x7f07009d;

    public static int ic_list = 0x7f07009e;

    public static int ic_print = 0x7f0700a6;

    public static int ic_printer = 0x7f0700a7;

    public static int ic_refresh = 0x7f0700a8;

    public static int ic_save = 0x7f0700a9;

    public static int ic_search_list = 0x7f0700ab;

    public static int ic_status_connected = 0x7f0700ac;

    public static int ic_status_disconnected = 0x7f0700ad;

    public static int selector_checkbox = 0x7f0700f7;
  }

  public static final class id {
    private id() {}

    public static int bottom_navigation = 0x7f080300;

    public static int btn_account_logout = 0x7f08006b;

    public static int btn_address_search = 0x7f08006c;

    public static int btn_back = 0x7f08006d;

    public static int btn_charge_token = 0x7f08006e;

    public static int btn_clear_template_cache = 0x7f08006f;

    public static int btn_close = 0x7f080070;

    public static int btn_confirm = 0x7f080071;

    public static int btn_connect_printer = 0x7f080072;

    public static int btn_detail_print = 0x7f080073;

    public static int btn_detail_track = 0x7f080074;

    public static int btn_download_excel = 0x7f080075;

    public static int btn_home = 0x7f080076;

    public static int btn_kakao_login = 0x7f080077;

    public static int btn_login = 0x7f080078;

    public static int btn_logout = 0x7f080079;

    public static int btn_naver_login = 0x7f08007a;

    public static int btn_print = 0x7f08007b;

    public static int btn_printer_calibrate = 0x7f08007c;

    public static int btn_printer_home = 0x7f08007d;

    public static int btn_printer_reset = 0x7f08007e;

    public static int btn_printer_selftest = 0x7f08007f;

    public static int btn_printer_status = 0x7f080080;

    public static int btn_refresh_quota = 0x7f080081;

    public static int btn_register = 0x7f080082;

    public static int btn_register_and_print = 0x7f080083;

    public static int btn_save_agent = 0x7f080084;

    public static int btn_search = 0x7f080085;

    public static int btn_select_file = 0x7f080086;

    public static int btn_test_hanjin_api = 0x7f080087;

    public static int btn_test_logen_api = 0x7f080088;

    public static int btn_test_print = 0x7f080089;

    public static int btn_track = 0x7f08008a;

    public static int btn_upload = 0x7f08008b;

    public static int card_home_excel = 0x7f080090;

    public static int card_home_list = 0x7f080091;

    public static int card_home_setup = 0x7f080092;

    public static int card_home_single = 0x7f080093;

    public static int card_login = 0x7f080094;

    public static int card_settings_account = 0x7f080095;

    public static int card_settings_courier = 0x7f080096;

    public static int card_settings_printer = 0x7f080097;

    public static int cb_remember_me = 0x7f080099;

    public static int chip_group_courier = 0x7f0800a4;

    public static int chip_hanjin = 0x7f0800a5;

    public static int chip_logen = 0x7f0800a6;

    public static int chk_print_lines = 0x7f0800a7;

    public static int chk_save_local_only = 0x7f0800a8;

    public static int divider = 0x7f0800d5;

    public static int et_delivery_memo = 0x7f0800ed;

    public static int et_hanjin_api_key = 0x7f0800ee;

    public static int et_hanjin_client_id = 0x7f0800ef;

    public static int et_hanjin_contract_no = 0x7f0800f0;

    public static int et_item_name = 0x7f0800f1;

    public static int et_logen_cust_cd = 0x7f0800f2;

    public static int et_logen_secret = 0x7f0800f3;

    public static int et_logen_user_id = 0x7f0800f4;

    public static int et_mall_id = 0x7f0800f5;

    public static int et_password = 0x7f0800f6;

    public static int et_quantity = 0x7f0800f7;

    public static int et_receiver_address = 0x7f0800f8;

    public static int et_receiver_detail = 0x7f0800f9;

    public static int et_receiver_name = 0x7f0800fa;

    public static int et_receiver_phone = 0x7f0800fb;

    public static int et_receiver_postcode = 0x7f0800fc;

    public static int et_search_query = 0x7f0800fd;

    public static int et_sender_address = 0x7f0800fe;

    public static int et_sender_name = 0x7f0800ff;

    public static int et_sender_phone = 0x7f080100;

    public static int et_sender_postcode = 0x7f080101;

    public static int et_wifi_address = 0x7f080102;

    public static int excel_progress_bar = 0x7f080103;

    public static int expand_hanjin = 0x7f080106;

    public static int expand_logen = 0x7f080107;

    public static int fab = 0x7f080301;

    public static int iv_logo = 0x7f080138;

    public static int iv_preview = 0x7f080139;

    public static int iv_printer_status = 0x7f08013a;

    public static int layout_bluetooth = 0x7f08013f;

    public static int layout_buttons = 0x7f080140;

    public static int layout_logo = 0x7f080141;

    public static int layout_search = 0x7f080142;

    public static int layout_section_courier = 0x7f080143;

    public static int layout_section_printer = 0x7f080144;

    public static int layout_section_sender = 0x7f080145;

    public static int layout_toolbar = 0x7f080146;

    public static int layout_usb = 0x7f080147;

    public static int layout_wifi = 0x7f080148;

    public static int menu_tab_layout = 0x7f08016d;

    public static int nav_account = 0x7f080190;

    public static int nav_excel_import = 0x7f080192;

    public static int nav_graph = 0x7f080193;

    public static int nav_host_fragment = 0x7f080194;

    public static int nav_main_home = 0x7f080196;

    public static int nav_printer_setup = 0x7f080197;

    public static int nav_settings_menu = 0x7f080198;

    public static int nav_single_entry = 0x7f080199;

    public static int nav_waybill_detail = 0x7f08019a;

    public static int nav_waybill_list = 0x7f08019b;

    public static int progress_bar = 0x7f0801d1;

    public static int radio_group_template = 0x7f0801d5;

    public static int recycler_view = 0x7f0801d8;

    public static int spinner_bluetooth_devices = 0x7f08020c;

    public static int spinner_default_courier = 0x7f08020d;

    public static int spinner_default_template = 0x7f08020e;

    public static int spinner_excel_courier = 0x7f08020f;

    public static int spinner_print_density = 0x7f080210;

    public static int spinner_print_speed = 0x7f080211;

    public static int spinner_usb_devices = 0x7f080212;

    public static int swipe_refresh = 0x7f080228;

    public static int tab_layout = 0x7f08022a;

    public static int toolbar = 0x7f08024d;

    public static int tv_account_email = 0x7f08025c;

    public static int tv_account_name = 0x7f08025d;

    public static int tv_address = 0x7f08025e;

    public static int tv_agent_settings_title = 0x7f08025f;

    public static int tv_app_subtitle = 0x7f080260;

    public static int tv_app_title = 0x7f080261;

    public static int tv_connected_printer_name = 0x7f080262;

    public static int tv_courier_label = 0x7f080263;

    public static int tv_detail_courier = 0x7f080264;

    public static int tv_detail_item_name = 0x7f080265;

    public static int tv_detail_item_qty = 0x7f080266;

    public static int tv_detail_memo = 0x7f080267;

    public static int tv_detail_order_no = 0x7f080268;

    public static int tv_detail_print_date = 0x7f080269;

    public static int tv_detail_receiver_address = 0x7f08026a;

    public static int tv_detail_receiver_name = 0x7f08026b;

    public static int tv_detail_receiver_phone = 0x7f08026c;

    public static int tv_detail_receiver_post = 0x7f08026d;

    public static int tv_detail_register_date = 0x7f08026e;

    public static int tv_detail_sender_address = 0x7f08026f;

    public static int tv_detail_sender_name = 0x7f080270;

    public static int tv_detail_status = 0x7f080271;

    public static int tv_detail_waybill_no = 0x7f080272;

    public static int tv_end_date = 0x7f080273;

    public static int tv_error_message = 0x7f080274;

    public static int tv_excel_result = 0x7f080275;

    public static int tv_file_name = 0x7f080276;

    public static int tv_item_info = 0x7f080277;

    public static int tv_quota = 0x7f080278;

    public static int tv_quota_detail = 0x7f080279;

    public static int tv_quota_updated = 0x7f08027a;

    public static int tv_receiver_name = 0x7f08027b;

    public static int tv_sender_title = 0x7f08027c;

    public static int tv_start_date = 0x7f08027d;

    public static int tv_status = 0x7f08027e;

    public static int tv_step = 0x7f08027f;

    public static int tv_template_label = 0x7f080280;

    public static int tv_title = 0x7f080281;

    public static int tv_token_history = 0x7f080282;

    public static int tv_waybill_no = 0x7f080283;
  }

  public static final class layout {
    private layout() {}

    public static int activity_login = 0x7f0b001c;

    public static int activity_main = 0x7f0b001d;

    public static int bottom_sheet_courier_select = 0x7f0b001e;

    public static int dialog_tspl_preview = 0x7f0b0031;

    public static int dialog_waybill_progress = 0x7f0b0032;

    public static int fragment_account = 0x7f0b0033;

    public static int fragment_excel_import = 0x7f0b0034;

    public static int fragment_main_home = 0x7f0b0035;

    public static int fragment_printer_setup = 0x7f0b0036;

    public static int fragment_settings_menu = 0x7f0b0037;

    public static int fragment_single_entry = 0x7f0b0038;

    public static int fragment_waybill_detail = 0x7f0b0039;

    public static int fragment_waybill_list = 0x7f0b003a;

    public static int item_spinner = 0x7f0b003d;

    public static int item_spinner_dropdown = 0x7f0b003e;

    public static int item_waybill = 0x7f0b003f;
  }

  public static final class menu {
    private menu() {}

    public static int bottom_nav_menu = 0x7f0d0000;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_round = 0x7f0e0001;
  }

  public static final class navigation {
    private navigation() {}

    public static int nav_graph = 0x7f0f0000;
  }

  public static final class string {
    private string() {}

    public static int api_base_url = 0x7f1100b6;

    public static int app_name = 0x7f11001c;

    public static int excel_import = 0x7f110033;

    public static int login = 0x7f11003d;

    public static int mall_id_hint = 0x7f11004e;

    public static int naver_login = 0x7f1100a5;

    public static int password_hint = 0x7f1100a6;

    public static int printer_setup = 0x7f1100ac;

    public static int single_entry = 0x7f1100b3;

    public static int waybill_list = 0x7f1100b5;
  }

  public static final class style {
    private style() {}

    public static int Theme_LogiMaster = 0x7f120227;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 0x7f140000;
  }
}
