/*
 * Holds named int identifiers as public static fields of an abstract class, one field per entry,
 * with no methods; callers read a field such as Layout.activity_edit and pass the int on. The
 * values rise in declaration order. All of them lie below every value in Menu, Mipmap, Raw,
 * Strings and Styles, whose lowest is 2131558400. Each field is static and not final, so every
 * reader shares one mutable copy. An assignment anywhere changes what all later reads see.
 */
package app.resources;

/**
 * Declared abstract with only static members, so it cannot be instantiated directly; every field
 * is reached through the class name.
 */
public abstract class Layout {
    /**
     * These fields lack final, so they are not compile-time constants. The compiler does not
     * inline them into readers, and each read fetches the current value. They also cannot serve as
     * case labels in a switch, which requires constant expressions, so compare them with if and ==
     * instead.
     */
    public static int actionbar_defaultcustom = 2131492892;
    public static int actionbar_imageselector = 2131492893;
    public static int actionbar_pageeditor = 2131492894;
    public static int actionbar_webbrowser = 2131492895;
    public static int activity_app_start = 2131492896;
    public static int activity_book_title = 2131492897;
    public static int activity_change_background = 2131492898;
    public static int activity_clip = 2131492899;
    public static int activity_config_app = 2131492900;
    public static int activity_configdown = 2131492901;
    public static int activity_crop_rotate = 2131492902;
    public static int activity_edit = 2131492903;
    public static int activity_fancy = 2131492904;
    public static int activity_fancy_edit = 2131492905;
    public static int activity_icon = 2131492906;
    public static int activity_image_edit = 2131492907;
    public static int activity_image_selector = 2131492908;
    public static int activity_image_selector_add = 2131492909;
    public static int activity_img_effect = 2131492910;
    public static int activity_input_year_month = 2131492911;
    public static int activity_inputtext = 2131492912;
    public static int activity_insta_login = 2131492913;
    public static int activity_kakao_signup = 2131492914;
    public static int activity_large_image_selector = 2131492915;
    public static int activity_layout = 2131492916;
    public static int activity_ndktest = 2131492917;
    public static int activity_object_transform = 2131492918;
    public static int activity_opacity = 2131492919;
    public static int activity_opensource_license = 2131492920;
    public static int activity_order_confirm = 2131492921;
    public static int activity_page_editor = 2131492922;
    public static int activity_page_list = 2131492923;
    public static int activity_page_manager = 2131492924;
    public static int activity_preview = 2131492925;
    public static int activity_prints_image_editor = 2131492926;
    public static int activity_prints_option = 2131492927;
    public static int activity_prints_select_list = 2131492928;
    public static int activity_prints_upload = 2131492929;
    public static int activity_response_test = 2131492930;
    public static int activity_sample_login = 2131492931;
    public static int activity_sbook2__grid_image_selector = 2131492932;
    public static int activity_sbook2_config_down = 2131492933;
    public static int activity_sbook2_image_selector = 2131492934;
    public static int activity_sbook2_sub_image_selector = 2131492935;
    public static int activity_select_corver = 2131492936;
    public static int activity_setup = 2131492937;
    public static int activity_skin = 2131492938;
    public static int activity_smart_build = 2131492939;
    public static int activity_smart_select = 2131492940;
    public static int activity_stopbook2_config_down = 2131492941;
    public static int activity_test = 2131492942;
    public static int activity_theme_change = 2131492943;
    public static int activity_theme_select = 2131492944;
    public static int activity_upload = 2131492945;
    public static int activity_urlscheme_bridge = 2131492946;
    public static int activity_web_browser = 2131492947;
    /**
     * From actionbar_defaultcustom at 2131492892 through this field at 2131492948, the values step
     * by exactly one across 57 fields; for example, activity_edit is 2131492892 + 11 = 2131492903.
     */
    public static int activity_web_popup = 2131492948;
    public static int big_design_column = 2131492949;
    /**
     * The sequence breaks here: big_design_column is 2131492949 and this field is 2131492952, so
     * no field holds 2131492950 or 2131492951. An identifier must not be derived by adding an
     * offset to a neighbouring field.
     */
    public static int colorpickdialog = 2131492952;
    public static int colum_archive = 2131492953;
    public static int column_bookrenderer = 2131492954;
    public static int column_sb2albumlist = 2131492955;
    public static int content_fancy = 2131492956;
    public static int content_image_edit = 2131492957;
    public static int content_layout = 2131492958;
    public static int content_opensource_license = 2131492959;
    public static int content_order_confirm = 2131492960;
    public static int content_page_manager = 2131492961;
    public static int content_smart_build = 2131492962;
    public static int content_smart_select = 2131492963;
    /**
     * More breaks follow: content_smart_select is 2131492963 and default_dialog is 2131492965,
     * then design_column jumps to 2131492969 and dialog_booktitle to 2131492982. Positions in this
     * list therefore do not map to fixed offsets.
     */
    public static int default_dialog = 2131492965;
    public static int default_onebutton_dialog = 2131492966;
    public static int design_column = 2131492969;
    public static int dialog_booktitle = 2131492982;
    public static int dialog_coverinput = 2131492983;
    public static int dialog_inputtext = 2131492984;
    public static int dialog_printoption_qualitylow = 2131492985;
    public static int edit_bottom_menu_landscape = 2131492986;
    public static int edit_bottom_menu_portrait = 2131492987;
    public static int effectcolumn = 2131492988;
    public static int fragment_albumlist = 2131492989;
    public static int fragment_main = 2131492990;
    public static int fragment_newestfirst = 2131492991;
    public static int gcmtestlayout = 2131492992;
    public static int gridcolumn_image_selector = 2131492993;
    public static int gridcolumn_imagelist = 2131492994;
    public static int guidelayercolumn = 2131492995;
    public static int guidlalyer_pagenation = 2131492996;
    public static int icon_column = 2131492997;
    public static int icon_group = 2131492998;
    public static int imagelocker_cell = 2131492999;
    public static int large_imgpager_column = 2131493000;
    public static int large_imgview_thumb_column = 2131493001;
    /**
     * Jumps from 2131493001 to 2131493005; the three mpod3 fields that follow are consecutive.
     */
    public static int mpod3_colorpicker_column = 2131493005;
    public static int mpod3_pagenavigation_imagemode_row = 2131493006;
    public static int mpod3_pagenavigation_row = 2131493007;
    /**
     * Resumes at 2131493025 after 2131493007, the widest break in this class. From here to tooltip
     * the values stay consecutive except at simple_spinner_item and testlayout.
     */
    public static int pagelistrow = 2131493025;
    public static int pagemanagercolumn = 2131493026;
    public static int percentbar = 2131493027;
    /**
     * qualitylow (2131493028) and qualitylowdialog (2131493029) are separate fields with separate
     * values; reading one never yields the other.
     */
    public static int qualitylow = 2131493028;
    public static int qualitylowdialog = 2131493029;
    public static int row_albumlist = 2131493030;
    public static int row_externalimage = 2131493031;
    public static int sbook2_column_image = 2131493032;
    public static int simple_spinner_item = 2131493036;
    public static int skin_column = 2131493037;
    public static int skin_group = 2131493038;
    public static int spinner = 2131493039;
    public static int sub_bottom_nav = 2131493040;
    public static int sub_orderconfirm_column = 2131493041;
    public static int sub_resouce_column = 2131493042;
    public static int sub_resource_group_column = 2131493043;
    public static int sub_theme_column = 2131493044;
    public static int sub_themeselect_column = 2131493045;
    public static int subbackgroundcolor = 2131493046;
    public static int subopacity = 2131493047;
    public static int testlayout = 2131493049;
    public static int themechangelistrow = 2131493050;
    public static int themechangerpagerrow = 2131493051;
    public static int toolbar_background = 2131493052;
    public static int toolbar_confirmorder = 2131493053;
    public static int toolbar_crip = 2131493054;
    public static int toolbar_croprotate = 2131493055;
    public static int toolbar_defualt = 2131493056;
    public static int toolbar_detailedit = 2131493057;
    public static int toolbar_icon = 2131493058;
    /**
     * toolbar_imageselector2_stopbook and toolbar_imageselector_stopbook differ only by the 2 and
     * hold different values, 2131493059 and 2131493060. A reference to the wrong one still
     * compiles, yet it selects the other entry.
     */
    public static int toolbar_imageselector2_stopbook = 2131493059;
    public static int toolbar_imageselector_stopbook = 2131493060;
    public static int toolbar_imgeffect = 2131493061;
    public static int toolbar_large_image_selector = 2131493062;
    public static int toolbar_layout = 2131493063;
    public static int toolbar_object_transform = 2131493064;
    public static int toolbar_pagelist = 2131493065;
    public static int toolbar_pagemanager = 2131493066;
    public static int toolbar_preview = 2131493067;
    public static int toolbar_prints_image_edit = 2131493068;
    public static int toolbar_prints_option = 2131493069;
    public static int toolbar_sbook2_editactivity = 2131493070;
    public static int toolbar_sbook2_opacity = 2131493071;
    public static int toolbar_select_corver = 2131493072;
    public static int toolbar_select_image = 2131493073;
    public static int toolbar_select_image_add = 2131493074;
    public static int toolbar_select_page = 2131493075;
    public static int toolbar_select_theme = 2131493076;
    public static int toolbar_selectlist = 2131493077;
    public static int toolbar_setup = 2131493078;
    public static int toolbar_skin = 2131493079;
    public static int toolbar_subimageselector_stopbook = 2131493080;
    public static int toolbar_text_edit = 2131493081;
    public static int toolbar_themechange = 2131493082;
    public static int toolbar_webbrowser = 2131493083;
    public static int tooltip = 2131493084;
    /**
     * Highest value in this class, 2131493085, well below Menu.global at 2131558400, so a check
     * such as value <= 2131493085 separates these identifiers from every Menu one.
     */
    public static int viewpager_imageedit_column = 2131493085;
}
