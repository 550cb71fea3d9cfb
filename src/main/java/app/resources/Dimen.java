/*
 * Holds a table of named int values in package app.resources, one per public static field, with no
 * methods or behaviour of its own. The JVM assigns every field its initializer when the class is
 * first initialized, which happens on the first read of any one of them, and after that all
 * readers share the same slots. Values rise strictly from the first field to the last, so no two
 * fields hold the same number, though the run has a few gaps. Many entries come in adjacent pairs,
 * such as height and width or landscape and portrait, which sit one value apart.
 */
package app.resources;

/**
 * Marking the class abstract blocks direct instantiation, which fits a type whose members are all
 * static and are read through the class name. None of the fields is final, so the Java compiler
 * treats none as a constant expression. Each read therefore fetches the field at run time, no
 * field can serve as a case label in a switch, and an assignment anywhere replaces the value for
 * every later reader.
 */
public abstract class Dimen {
    /**
     * This is the smallest value in the table, 2131165265. Every later field holds a larger number
     * than the one above it, starting with 2131165266 on the next line.
     */
    public static int activity_horizontal_margin = 2131165265;
    public static int activity_vertical_margin = 2131165266;
    public static int adapterview_item_horizontal_margin = 2131165267;
    public static int adapterview_item_vertical_margin = 2131165268;
    public static int bottom_nav_big_size = 2131165269;
    public static int bottom_nav_icon_size = 2131165270;
    public static int bottom_nav_normal_size = 2131165271;
    /**
     * The run breaks after this field. The next value is 2131165275, so no field in this class
     * holds 2131165273 or 2131165274, and code that tests a value against a range of these numbers
     * cannot assume the set is contiguous.
     */
    public static int bottom_nav_res_size = 2131165272;
    public static int button_height = 2131165275;
    public static int button_horizontal_margin = 2131165276;
    public static int button_horizontal_padding = 2131165277;
    public static int button_minimum_width = 2131165278;
    /**
     * A second short gap precedes this field: 2131165278 jumps to 2131165282. The four column
     * margins then follow in name order, bottom, left, right and top, rather than in any layout
     * order.
     */
    public static int column_default_margin_bottom = 2131165282;
    public static int column_default_margin_left = 2131165283;
    public static int column_default_margin_right = 2131165284;
    public static int column_default_margin_top = 2131165285;
    /**
     * From 2131165293 here to 2131165341 on the next field is a jump of 48 values that no field in
     * this class fills.
     */
    public static int crip_select_box = 2131165293;
    public static int fab_margin = 2131165341;
    public static int fontsize_body1 = 2131165347;
    public static int fontsize_body2 = 2131165348;
    public static int fontsize_button = 2131165349;
    public static int fontsize_cation = 2131165350;
    public static int fontsize_headline = 2131165351;
    public static int fontsize_subhead = 2131165352;
    public static int fontsize_title = 2131165353;
    public static int fregment_vertical_margin = 2131165354;
    /**
     * Height and width are separate fields. Because the fields follow name order, h comes before
     * w, so the height sits one value below its width, 2131165355 against 2131165356.
     */
    public static int gridcolum_imagelist_h = 2131165355;
    public static int gridcolum_imagelist_w = 2131165356;
    public static int imageselector_imagelocker_height = 2131165364;
    /**
     * This entry has the widest gap in the table. It follows 2131165364 directly with 2131165417,
     * which skips 52 numbers.
     */
    public static int navigation_drawer_width = 2131165417;
    /**
     * From this field through size_pageContainer_width, the values are unbroken: 2131165433 up to
     * 2131165564, 132 consecutive numbers, one per line.
     */
    public static int option_column_offset = 2131165433;
    public static int option_row_offset = 2131165434;
    public static int page_manager_column_height = 2131165435;
    public static int page_manager_column_width = 2131165436;
    public static int page_manager_img_column_height = 2131165437;
    public static int page_manager_img_column_width = 2131165438;
    public static int page_navigation_image_column_h = 2131165439;
    public static int page_navigation_image_column_w = 2131165440;
    public static int photobook_select_image_boarder_width = 2131165441;
    public static int plus_btn_large_size = 2131165442;
    public static int plus_btn_small_size = 2131165443;
    public static int prev_next_btn_height = 2131165444;
    public static int prev_next_btn_width = 2131165445;
    public static int prints_imageeditor_view_h = 2131165446;
    public static int prints_imageeditor_view_w = 2131165447;
    public static int prints_option_button_offset = 2131165448;
    public static int prints_option_button_offset2 = 2131165449;
    public static int prits_alloption_button_h = 2131165450;
    public static int prits_alloption_button_w = 2131165451;
    public static int res_change_btn_vertical_magin = 2131165452;
    public static int sbook2_activity_vertical_margin = 2131165453;
    public static int sbook2_add_icon_size = 2131165454;
    public static int sbook2_album_count_text = 2131165455;
    public static int sbook2_album_thumbnail_h = 2131165456;
    public static int sbook2_album_thumbnail_w = 2131165457;
    public static int sbook2_album_title_text = 2131165458;
    /**
     * Orientation variants are separate fields. Landscape sorts before portrait by name, so in
     * each pair the landscape value is one lower, 2131165459 here against 2131165460 on the next
     * line. Nothing in this class picks between them, so a caller must read the field that matches
     * the current orientation.
     */
    public static int sbook2_background_activity_bottom_menu_landscape_height = 2131165459;
    public static int sbook2_background_activity_bottom_menu_portrait_height = 2131165460;
    public static int sbook2_background_activity_renderer_landscape_height = 2131165461;
    public static int sbook2_background_activity_renderer_portrait_height = 2131165462;
    public static int sbook2_background_column_heught = 2131165463;
    public static int sbook2_background_column_spacing = 2131165464;
    public static int sbook2_background_column_width = 2131165465;
    public static int sbook2_bottom_menu_icon_h = 2131165466;
    public static int sbook2_bottom_menu_icon_w = 2131165467;
    public static int sbook2_bottom_menu_landscape_height = 2131165468;
    public static int sbook2_bottom_menu_portrait_height = 2131165469;
    public static int sbook2_cropoption_btn_h = 2131165470;
    public static int sbook2_cropoption_btn_w = 2131165471;
    public static int sbook2_cropoption_offset = 2131165472;
    public static int sbook2_croprotate_bootom_menu_container_h = 2131165473;
    public static int sbook2_croprotate_bootom_menu_content_h = 2131165474;
    /**
     * The croprotate group mixes a font size, a width and orientation heights under one prefix.
     * Only the field name tells a reader which kind of measure each value is for, since every
     * field shares the same int type.
     */
    public static int sbook2_croprotate_bottom_menu_group_bottom_font_size = 2131165475;
    public static int sbook2_croprotate_bottom_menu_group_bottom_w = 2131165476;
    public static int sbook2_croprotate_bottom_menu_group_height_landscape = 2131165477;
    public static int sbook2_croprotate_bottom_menu_group_height_portrait = 2131165478;
    public static int sbook2_croprotate_imgview_h = 2131165479;
    public static int sbook2_croprotate_imgview_w = 2131165480;
    public static int sbook2_croprotate_rotate_btn_offset = 2131165481;
    public static int sbook2_croprotate_rotate_btn_size = 2131165482;
    public static int sbook2_croprotateactivity_zoom_alert_msg_font_size = 2131165483;
    public static int sbook2_dialog_button_height = 2131165484;
    public static int sbook2_dialog_button_text_size = 2131165485;
    public static int sbook2_dialog_button_width = 2131165486;
    public static int sbook2_dialog_content_margin = 2131165487;
    public static int sbook2_dialog_contents_fontSize = 2131165488;
    public static int sbook2_dialog_img_height = 2131165489;
    public static int sbook2_dialog_img_width = 2131165490;
    public static int sbook2_dialog_qualitylow_contents_fontSize = 2131165491;
    public static int sbook2_dialog_title_fontSize = 2131165492;
    public static int sbook2_dialog_width = 2131165493;
    public static int sbook2_edit_bottom_menu_width_spacing = 2131165494;
    public static int sbook2_editactivity_bottom_menu_item_width = 2131165495;
    public static int sbook2_editactivity_contents_margin_bottom_landscape = 2131165496;
    public static int sbook2_editactivity_contents_margin_bottom_portrait = 2131165497;
    public static int sbook2_editactivity_portrait_preview_width = 2131165498;
    public static int sbook2_effect_column_size = 2131165499;
    public static int sbook2_effectactivity_autoretouch_on_icon_height = 2131165500;
    public static int sbook2_effectactivity_autoretouch_on_icon_width = 2131165501;
    public static int sbook2_effectactivity_bottom_menu_landscape_height = 2131165502;
    public static int sbook2_effectactivity_bottom_menu_portrait_height = 2131165503;
    public static int sbook2_effectactivity_filter_on_icon_height = 2131165504;
    public static int sbook2_effectactivity_filter_on_icon_width = 2131165505;
    /**
     * These four offsets cross orientation with edge: landscape bottom, landscape right, portrait
     * bottom and portrait right. They take 2131165506 to 2131165509 in that order.
     */
    public static int sbook2_floatbtn_offset_landscape_bottom_size = 2131165506;
    public static int sbook2_floatbtn_offset_landscape_right_size = 2131165507;
    public static int sbook2_floatbtn_offset_portrait_bottom_size = 2131165508;
    public static int sbook2_floatbtn_offset_portrait_right_size = 2131165509;
    public static int sbook2_frameborder_size = 2131165510;
    public static int sbook2_goudlayer_bottom_menu_layout_horizontal_margin = 2131165511;
    public static int sbook2_goudlayer_checkbox_size = 2131165512;
    public static int sbook2_goudlayer_close_btn_size = 2131165513;
    public static int sbook2_goudlayer_pagenation_icon = 2131165514;
    public static int sbook2_guidlayer_bottom_menu_height = 2131165515;
    public static int sbook2_guidlayer_pagenation_bottom_margin = 2131165516;
    public static int sbook2_guidlayer_pagenation_horizontal_margin = 2131165517;
    public static int sbook2_icon_column_heught = 2131165518;
    public static int sbook2_icon_column_spacing = 2131165519;
    public static int sbook2_icon_column_width = 2131165520;
    public static int sbook2_imageselector_bookrender_container_height = 2131165521;
    public static int sbook2_imageselector_bookrender_container_width = 2131165522;
    public static int sbook2_imageselector_bookrender_height = 2131165523;
    public static int sbook2_imageselector_bookrender_small_height = 2131165524;
    public static int sbook2_imageselector_bookrender_small_width = 2131165525;
    public static int sbook2_imageselector_bookrender_width = 2131165526;
    public static int sbook2_img_thumbnail_container_h = 2131165527;
    public static int sbook2_img_thumbnail_container_half = 2131165528;
    public static int sbook2_img_thumbnail_container_w = 2131165529;
    public static int sbook2_img_thumbnail_h = 2131165530;
    public static int sbook2_img_thumbnail_w = 2131165531;
    public static int sbook2_imgeffect_bottom_menu_column_font_size = 2131165532;
    public static int sbook2_imgeffect_bottom_menu_group_bottom_font_size = 2131165533;
    public static int sbook2_landscape_lefe_side_menu_width = 2131165534;
    public static int sbook2_object_control_size = 2131165535;
    public static int sbook2_opacity_activity_bottom_menu_container_height = 2131165536;
    public static int sbook2_opacity_bootom_menu_content_h = 2131165537;
    /**
     * The order follows character codes, with upper case before lower case, which is why
     * pageBtnHeight and pageRemove come ahead of pageadd while the values keep rising.
     */
    public static int sbook2_pageBtnHeight = 2131165538;
    public static int sbook2_pageBtnWidth = 2131165539;
    public static int sbook2_pageRemove_btn_height = 2131165540;
    public static int sbook2_pageRemove_btn_width = 2131165541;
    public static int sbook2_pageadd_btn_height = 2131165542;
    public static int sbook2_pageadd_btn_offset_size = 2131165543;
    public static int sbook2_pageadd_btn_width = 2131165544;
    public static int sbook2_pagelist_pagelabel_fontsize = 2131165545;
    public static int sbook2_preview_option_button_height = 2131165546;
    public static int sbook2_preview_option_button_width = 2131165547;
    public static int sbook2_preview_pagelabel_font_size = 2131165548;
    public static int sbook2_qualityLowDialog_all_confirm_fontSize = 2131165549;
    /**
     * Two fields in this stretch use different capitalisation of the same words, qualityLowDialog
     * above and qulitylowDialog here. They are distinct identifiers with different values,
     * 2131165549 and 2131165550, and a reference must match the spelling exactly.
     */
    public static int sbook2_qulitylowDialog_height = 2131165550;
    public static int sbook2_skin_activity_bottom_menu_landscape_height = 2131165551;
    public static int sbook2_skin_activity_bottom_menu_portrait_height = 2131165552;
    public static int sbook2_skin_activity_renderer_landscape_height = 2131165553;
    public static int sbook2_skin_activity_renderer_portrait_height = 2131165554;
    public static int sbook2_skin_column_spacing = 2131165555;
    public static int sbook2_skin_column_width = 2131165556;
    public static int sbook2_themechange_mincount_fontsize = 2131165557;
    public static int sbook2_themechange_themename_fontsize = 2131165558;
    public static int sbook2_toolbar_title_action_button_text_size = 2131165559;
    public static int sbook2_toolbar_title_text_size = 2131165560;
    public static int sbook2_topmenuicon_width = 2131165561;
    public static int shadow_height = 2131165562;
    /**
     * This is the last field of the unbroken run that began at option_column_offset, ending with
     * width at 2131165564 one above this height.
     */
    public static int size_pageContainer_height = 2131165563;
    public static int size_pageContainer_width = 2131165564;
    /**
     * After 2131165564 the values skip to 2131165569 here, leaving four numbers that no field in
     * this class holds.
     */
    public static int textview_image_achive_count_label_horizontal_margin = 2131165569;
    public static int textview_image_achive_count_label_vertical_margin = 2131165570;
    public static int toolbar_landscape_height = 2131165571;
    /**
     * This is the largest value, 2131165572, which is still 16318075 below Integer.MAX_VALUE.
     * Every value in the table is therefore positive and fits in an int without wrapping.
     */
    public static int toolbar_portrait_height = 2131165572;
}
