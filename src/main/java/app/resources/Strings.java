/*
 * Holds named int identifiers as static, non-final fields of an abstract class, read through the
 * class name and passed on as plain ints. Each field stores only its number. Entries whose names
 * suggest URLs, keys or messages carry no text here, so code that needs the text must resolve the
 * int to reach it. Values rise from 2131755035 to 2131755340 in declaration order with several
 * breaks, so neighbouring names do not imply adjacent numbers. None of these values overlaps the
 * Layout, Menu, Mipmap, Raw or Styles values.
 */
package app.resources;

/**
 * Abstract with static members only, so no instance is created directly. Because the fields are
 * not constant expressions, none can be a switch case label.
 */
public abstract class Strings {
    /**
     * First and lowest value; from here to app_name at 2131755047 the thirteen fields are
     * consecutive.
     */
    public static int account_link = 2131755035;
    public static int action_example = 2131755036;
    public static int action_settings = 2131755037;
    public static int activity_title_orderconfirm = 2131755038;
    public static int addImpossableMsg = 2131755039;
    public static int addPageLabel = 2131755040;
    public static int addPicture = 2131755041;
    public static int addedImg = 2131755042;
    public static int addfullmsg = 2131755043;
    public static int albumlist = 2131755044;
    public static int allOption = 2131755045;
    public static int all_prints_option = 2131755046;
    public static int app_name = 2131755047;
    /**
     * Skips 2131755048: apply follows app_name at 2131755047 with 2131755049.
     */
    public static int apply = 2131755049;
    public static int back = 2131755050;
    public static int background = 2131755051;
    /**
     * base_url holds the int 2131755052, not an address, so string concatenation with it would
     * produce those digits rather than a URL.
     */
    public static int base_url = 2131755052;
    public static int booktitle_activity_toolbar_title = 2131755053;
    public static int border = 2131755054;
    /**
     * bottom_menu_default_title1 to title5 are consecutive, 2131755055 to 2131755059, so title n
     * equals 2131755054 + n; for example, title3 = 2131755057. Nothing here enforces that pattern,
     * so index arithmetic on these holds only while the values stay as listed.
     */
    public static int bottom_menu_default_title1 = 2131755055;
    public static int bottom_menu_default_title2 = 2131755056;
    public static int bottom_menu_default_title3 = 2131755057;
    public static int bottom_menu_default_title4 = 2131755058;
    public static int bottom_menu_default_title5 = 2131755059;
    /**
     * Breaks after 2131755059: this field is 2131755061.
     */
    public static int btn_booktitle_activity_next = 2131755061;
    public static int btn_normal_put_desc = 2131755062;
    public static int btn_smart_put_desc = 2131755063;
    public static int build_goodsdataset = 2131755064;
    public static int building_preview = 2131755065;
    /**
     * building_preview (2131755065) and bulid_preview (2131755066) are two fields with different
     * values; each name must be used exactly as declared.
     */
    public static int bulid_preview = 2131755066;
    public static int cancel = 2131755067;
    public static int cart = 2131755068;
    public static int cart_url = 2131755069;
    public static int change_background = 2131755070;
    public static int change_background_activity_title = 2131755071;
    public static int change_left_right = 2131755072;
    public static int change_up_down = 2131755073;
    /**
     * Jumps from change_up_down at 2131755073 to clip at 2131755076.
     */
    public static int clip = 2131755076;
    public static int close = 2131755077;
    public static int close_edit = 2131755078;
    public static int close_edit_message = 2131755079;
    /**
     * The widest break in this class: close_edit_message is 2131755079 and confirm is 2131755098,
     * a step of 19.
     */
    public static int confirm = 2131755098;
    public static int copy_image = 2131755099;
    public static int corver = 2131755100;
    public static int crop_button_label = 2131755101;
    public static int cymkMassage = 2131755102;
    public static int dateprintAlert = 2131755103;
    /**
     * day (2131755104), month (2131755177) and year (2131755339) lie far apart, so the three
     * cannot be walked as one numeric range.
     */
    public static int day = 2131755104;
    public static int default_web_client_id = 2131755105;
    public static int del = 2131755106;
    public static int del_img_msg = 2131755107;
    public static int design_confirm = 2131755108;
    public static int detail_edit = 2131755109;
    public static int detaileditTitle = 2131755110;
    public static int disableChangePrintSpec = 2131755111;
    public static int dontLayoutChange = 2131755112;
    public static int dontSkinChange = 2131755113;
    public static int down_resource = 2131755114;
    public static int dummy_button = 2131755115;
    public static int dummy_content = 2131755116;
    public static int ea = 2131755117;
    public static int effectActivityTitle = 2131755118;
    public static int emptyImage = 2131755119;
    /**
     * enableVersionCheck and isBlueApp hold ints like every other field, not booleans. Testing
     * them needs an explicit comparison, because Java will not accept an int as a condition.
     */
    public static int enableVersionCheck = 2131755120;
    public static int error = 2131755121;
    public static int error_connection = 2131755122;
    public static int error_httpurl = 2131755123;
    public static int error_podversion = 2131755124;
    public static int exit = 2131755125;
    public static int exit_msg = 2131755126;
    /**
     * Jumps from exit_msg at 2131755126 to 2131755129, then skips 2131755131 before
     * firebase_database_url.
     */
    public static int facebook_link = 2131755129;
    public static int fancy_bottom_menu_default_title = 2131755130;
    public static int firebase_database_url = 2131755132;
    public static int gcm_defaultSenderId = 2131755133;
    public static int get_version_xml_url = 2131755134;
    public static int glosspaper = 2131755135;
    public static int goHome = 2131755136;
    /**
     * google_api_key and the fields around it store only an int identifier; no key text is present
     * in this class.
     */
    public static int google_api_key = 2131755137;
    public static int google_app_id = 2131755138;
    public static int google_crash_reporting_api_key = 2131755139;
    public static int google_storage_bucket = 2131755140;
    public static int groupMenuTitleAutoRetouch = 2131755141;
    public static int groupMenuTitleCropRotate = 2131755142;
    public static int groupMenuTitleEffect = 2131755143;
    public static int groupMenuTitleOpacity = 2131755144;
    public static int groupMenuTitleRetouch = 2131755145;
    public static int hello_world = 2131755146;
    /**
     * home at 2131755148 follows hello_world at 2131755146, skipping one value.
     */
    public static int home = 2131755148;
    public static int icon_select = 2131755149;
    public static int image_edit = 2131755150;
    /**
     * image_select_dialog_msg_0, _1, _2_1 and _2_2 are four distinct consecutive values,
     * 2131755151 to 2131755154, so the _2 message has two fields, not one.
     */
    public static int image_select_dialog_msg_0 = 2131755151;
    public static int image_select_dialog_msg_1 = 2131755152;
    public static int image_select_dialog_msg_2_1 = 2131755153;
    public static int image_select_dialog_msg_2_2 = 2131755154;
    public static int imagefull = 2131755155;
    public static int impossiblePrintQualityMessage = 2131755156;
    /**
     * input__creator_hint and the other double-underscore names exist only as spelled. A
     * single-underscore form is not declared here and will not compile.
     */
    public static int input__creator_hint = 2131755157;
    public static int input__seneka_hint = 2131755158;
    public static int input__title_hint = 2131755159;
    public static int input_file_upload_url = 2131755160;
    public static int insta_link = 2131755161;
    public static int isBlueApp = 2131755162;
    public static int kakao_link = 2131755163;
    public static int limitPixelOverImageMessage = 2131755164;
    public static int load_albumlist = 2131755165;
    public static int load_config = 2131755166;
    public static int load_goods_info = 2131755167;
    public static int load_img = 2131755168;
    public static int load_theme = 2131755169;
    /**
     * loadding and loading_msg are separate entries, 2131755170 and 2131755171.
     */
    public static int loadding = 2131755170;
    public static int loading_msg = 2131755171;
    public static int main_url = 2131755172;
    public static int mattepaper = 2131755173;
    public static int max_imagearchive = 2131755174;
    public static int max_msg_1 = 2131755175;
    public static int max_msg_2 = 2131755176;
    public static int month = 2131755177;
    /**
     * Skips 2131755178 between month and navigation_drawer_close.
     */
    public static int navigation_drawer_close = 2131755179;
    public static int navigation_drawer_open = 2131755180;
    public static int network_err_msg = 2131755181;
    public static int networkcost_alert = 2131755182;
    /**
     * newestAling (2131755183) and oldestAling (2131755200) are not adjacent, despite being paired
     * by name.
     */
    public static int newestAling = 2131755183;
    public static int next = 2131755184;
    public static int no = 2131755185;
    public static int no_album = 2131755186;
    public static int no_background_image = 2131755187;
    public static int no_images = 2131755188;
    public static int no_print_date = 2131755189;
    public static int none_retouch = 2131755190;
    public static int noneborder = 2131755191;
    public static int notSupportEditor = 2131755192;
    public static int not_change_option = 2131755193;
    public static int not_move_back = 2131755194;
    public static int not_run_crop = 2131755195;
    public static int notification = 2131755196;
    public static int notification_error_ssl_cert_invalid = 2131755197;
    public static int notification_error_ssl_cert_invalid_title = 2131755198;
    public static int objecttransform_acitiviy_title = 2131755199;
    public static int oldestAling = 2131755200;
    public static int optionalPermissionDialogTitle = 2131755201;
    public static int order_confirm = 2131755202;
    public static int original_button_label = 2131755203;
    public static int os_version = 2131755204;
    public static int page = 2131755205;
    public static int page2 = 2131755206;
    public static int page_edit = 2131755207;
    public static int paperfull = 2131755208;
    public static int papertype = 2131755209;
    /**
     * Jumps from papertype at 2131755209 to permissionContents at 2131755215, skipping five
     * values.
     */
    public static int permissionContents = 2131755215;
    public static int permissionDialogTitle = 2131755216;
    public static int print_count = 2131755217;
    public static int print_date = 2131755218;
    public static int print_spec = 2131755219;
    public static int printsspect = 2131755220;
    public static int printstype = 2131755221;
    public static int project_id = 2131755222;
    public static int pushSetting = 2131755223;
    public static int pushSettingMessage = 2131755224;
    /**
     * The three registering_message fields are consecutive in alphabetical order, so complete
     * (2131755225) comes before generating and ready.
     */
    public static int registering_message_complete = 2131755225;
    public static int registering_message_generating = 2131755226;
    public static int registering_message_ready = 2131755227;
    public static int removePage = 2131755228;
    public static int removePageMsg = 2131755229;
    public static int removefailmsg = 2131755230;
    public static int retouch = 2131755231;
    public static int retouching = 2131755232;
    public static int retry = 2131755233;
    public static int rotate_button_label = 2131755234;
    public static int rotate_left = 2131755235;
    public static int rotate_right = 2131755236;
    public static int save_complete = 2131755237;
    public static int save_fail = 2131755238;
    public static int saveing = 2131755239;
    public static int savequestion = 2131755240;
    public static int savequestionCart = 2131755241;
    public static int sbook2_config_load_msg = 2131755242;
    /**
     * The sbook2_ fields from 2131755242 to 2131755261 are twenty consecutive values.
     */
    public static int sbook2_detailedit_cancel_dialog_msg = 2131755243;
    public static int sbook2_edit_continue = 2131755244;
    public static int sbook2_editactivity_defaultDialogTitle = 2131755245;
    public static int sbook2_go_cart_msg = 2131755246;
    public static int sbook2_image_Selector_external_image_label_text = 2131755247;
    public static int sbook2_imgadd_msg = 2131755248;
    public static int sbook2_imgframe_add_dialog_msg = 2131755249;
    public static int sbook2_input_text = 2131755250;
    public static int sbook2_pagelist_title = 2131755251;
    public static int sbook2_preview_title = 2131755252;
    public static int sbook2_ready_uploadfile = 2131755253;
    public static int sbook2_removePageQuestion = 2131755254;
    public static int sbook2_removePageQuestionTitle = 2131755255;
    public static int sbook2_resourceload_progress_msg = 2131755256;
    public static int sbook2_resourceload_progress_title = 2131755257;
    public static int sbook2_saveCompleteMassage = 2131755258;
    public static int sbook2_textframe_add_dialog_msg = 2131755259;
    public static int sbook2_themeselectactivity_themeSelectQuestion = 2131755260;
    public static int sbook2_zoom_alert = 2131755261;
    public static int sbook_themeselect_title = 2131755262;
    /**
     * Skips 2131755263 after sbook_themeselect_title.
     */
    public static int select_all = 2131755264;
    public static int select_image = 2131755265;
    public static int select_list = 2131755266;
    public static int select_theme = 2131755267;
    public static int setup = 2131755268;
    public static int showdate = 2131755269;
    public static int simplePermissionContents = 2131755270;
    /**
     * skinchange_grop_name1 to name6 run from 2131755271 to 2131755276, so name n equals
     * 2131755270 + n; for example, name4 = 2131755274.
     */
    public static int skinchange_grop_name1 = 2131755271;
    public static int skinchange_grop_name2 = 2131755272;
    public static int skinchange_grop_name3 = 2131755273;
    public static int skinchange_grop_name4 = 2131755274;
    public static int skinchange_grop_name5 = 2131755275;
    public static int skinchange_grop_name6 = 2131755276;
    public static int smart_select_activity_toolbar_title = 2131755277;
    public static int snsAlert = 2131755278;
    public static int start_preview_double_mode = 2131755279;
    /**
     * Skips 2131755280: stop_show_today follows start_preview_double_mode at 2131755279.
     */
    public static int stop_show_today = 2131755281;
    public static int stroke = 2131755282;
    /**
     * Jumps from stroke at 2131755282 to 2131755286, skipping three values; from here to yes the
     * run is unbroken.
     */
    public static int textframe_input_message = 2131755286;
    public static int theme_select_alert = 2131755287;
    /**
     * The title_activity_ fields run consecutively from 2131755288 to 2131755320. They share no
     * values with the Layout fields that have matching suffixes, because each class numbers its
     * own entries.
     */
    public static int title_activity_app_start = 2131755288;
    public static int title_activity_clip = 2131755289;
    public static int title_activity_config_app = 2131755290;
    public static int title_activity_edit = 2131755291;
    public static int title_activity_fancy = 2131755292;
    public static int title_activity_fancy_edit = 2131755293;
    public static int title_activity_image_edit = 2131755294;
    public static int title_activity_layout = 2131755295;
    public static int title_activity_opensource_license = 2131755296;
    public static int title_activity_order_confirm = 2131755297;
    public static int title_activity_page_editor = 2131755298;
    public static int title_activity_page_manager = 2131755299;
    public static int title_activity_prints_image_editor = 2131755300;
    public static int title_activity_prints_option = 2131755301;
    public static int title_activity_prints_select_list = 2131755302;
    public static int title_activity_prints_upload = 2131755303;
    public static int title_activity_response_test = 2131755304;
    public static int title_activity_sbook2__grid_image_selector = 2131755305;
    public static int title_activity_sbook2_config_down = 2131755306;
    public static int title_activity_sbook2_image_selector = 2131755307;
    public static int title_activity_sbook2_sub_image_selector = 2131755308;
    public static int title_activity_select_corver = 2131755309;
    public static int title_activity_select_theme = 2131755310;
    public static int title_activity_setup = 2131755311;
    public static int title_activity_smart_build = 2131755312;
    public static int title_activity_smart_select = 2131755313;
    public static int title_activity_start = 2131755314;
    public static int title_activity_stopbook2_config_down = 2131755315;
    public static int title_activity_theme_change = 2131755316;
    public static int title_activity_upload = 2131755317;
    public static int title_activity_urlscheme_bridge = 2131755318;
    public static int title_activity_web_browser = 2131755319;
    public static int title_activity_web_popup = 2131755320;
    /**
     * title_section1 to title_section3 are consecutive, 2131755321 to 2131755323.
     */
    public static int title_section1 = 2131755321;
    public static int title_section2 = 2131755322;
    public static int title_section3 = 2131755323;
    public static int toolbar_title_crop_rotate = 2131755324;
    public static int toolbar_title_layout = 2131755325;
    public static int toolbar_title_opacity_activity = 2131755326;
    public static int toolbar_title_skin_activity = 2131755327;
    public static int toolbar_title_themeselect_activity = 2131755328;
    public static int tooltip_object_transform = 2131755329;
    public static int update_error = 2131755330;
    public static int update_required = 2131755331;
    public static int update_uptional = 2131755332;
    public static int upload = 2131755333;
    public static int urlscheme = 2131755334;
    public static int user_cert_url = 2131755335;
    /**
     * validpixels_error and validpixels_initerror are separate adjacent entries, 2131755336 and
     * 2131755337.
     */
    public static int validpixels_error = 2131755336;
    public static int validpixels_initerror = 2131755337;
    public static int version_infomation = 2131755338;
    public static int year = 2131755339;
    /**
     * yes is the last and highest value, 2131755340, while no sits at 2131755185, so the two are
     * not neighbours.
     */
    public static int yes = 2131755340;
}
