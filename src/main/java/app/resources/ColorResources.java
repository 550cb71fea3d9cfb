/*
 * Gives each color name a fixed integer resource ID through public static fields on an abstract
 * class that declares no methods. A caller reads a field by name and gets an int ID. That ID must
 * still be resolved through Android resources to get the color itself, so passing the raw ID where
 * a color value is expected gives a wrong color. None of the fields is final, so Java does not
 * inline them into callers: every read fetches the current value, and any code may reassign a
 * field at runtime, changing it for all later readers.
 */
package app.resources;

/**
 * Color resource IDs.
 */
public abstract class ColorResources {
	/**
	 * The IDs are literals rather than references to the generated R class, so each stays correct
	 * only while the resource build gives that name the same number; adding or removing color
	 * resources can shift them. Fields run in ascending ID order matching the byte-wise order of
	 * their names, where capitals sort before the underscore and the underscore sorts before
	 * lowercase letters, as with sbook2_selectAlbum, sbook2_selectImgCnt, sbook2_select_color and
	 * sbook2_selectcolor below.
	 */
	public static int albumlist_text = 0x7f06001b;
	public static int background = 0x7f06001e;
	public static int black_overlay = 0x7f060023;
	public static int black_semi_transparent = 0x7f060024;
	public static int blue_semi_transparent = 0x7f060025;
	public static int blue_semi_transparent_pressed = 0x7f060026;
	public static int bottom_menu_grop_contents_line = 0x7f060027;
	public static int bottomnavi = 0x7f060028;
	public static int btn_background_external_image = 0x7f060033;
	public static int btn_background_phone = 0x7f060034;
	public static int btn_textcolor_disable = 0x7f060035;
	public static int btn_textcolor_external_image = 0x7f060036;
	public static int btn_textcolor_phone = 0x7f060037;
	public static int button_color = 0x7f060038;
	public static int button_text = 0x7f06003b;
	public static int button_text_color = 0x7f06003c;
	public static int cart_button_color = 0x7f060041;
	public static int cart_button_container_background = 0x7f060042;
	public static int cart_button_text_color = 0x7f060043;
	public static int contents_default_text_color = 0x7f06004f;
	/**
	 * contents_default_text_color2 is its own resource, one ID above contents_default_text_color,
	 * not an alias of it.
	 */
	public static int contents_default_text_color2 = 0x7f060050;
	public static int corver_toolbar_background = 0x7f060051;
	public static int corver_toolbar_next_text_color = 0x7f060052;
	public static int corver_toolbar_title_text_color = 0x7f060053;
	public static int crip_toolbar_background = 0x7f060054;
	public static int crip_toolbar_next_text_color = 0x7f060055;
	public static int crip_toolbar_title_text_color = 0x7f060056;
	public static int default_color = 0x7f060057;
	public static int flatbutton_background = 0x7f06006b;
	public static int floatbutton_background_color = 0x7f06006c;
	public static int gray = 0x7f06006f;
	public static int gray_font_color = 0x7f060070;
	public static int half_black = 0x7f060071;
	public static int imageselector_actionbar_background = 0x7f060074;
	public static int input_box_stroke_color = 0x7f060075;
	public static int input_text_hint = 0x7f060076;
	public static int layout_line = 0x7f060077;
	public static int orderconfirm_toolbar_background = 0x7f0600a1;
	public static int orderconfirm_toolbar_next_text_color = 0x7f0600a2;
	public static int orderconfirm_toolbar_title_text_color = 0x7f0600a3;
	public static int page_toolbar_background = 0x7f0600a4;
	public static int page_toolbar_next_text_color = 0x7f0600a5;
	public static int page_toolbar_title_text_color = 0x7f0600a6;
	public static int pagenamager_button_color = 0x7f0600a7;
	public static int pagenavigation_background_color = 0x7f0600a8;
	public static int pink = 0x7f0600a9;
	public static int pink_pressed = 0x7f0600aa;
	public static int print_option_text_color = 0x7f0600b3;
	public static int print_option_text_color_selected = 0x7f0600b4;
	public static int printeditor_contents_background_color = 0x7f0600b5;
	public static int printeditor_printoption_tint = 0x7f0600b6;
	public static int put_cart_button_color = 0x7f0600b7;
	public static int res_group_name_color = 0x7f0600b8;
	/**
	 * sbbook2_albumTitle sorts before every sbook2_ entry and is reached only by that exact name,
	 * so a search on the sbook2_ prefix will not find it.
	 */
	public static int sbbook2_albumTitle = 0x7f0600be;
	public static int sbook2_activity_bg_color = 0x7f0600bf;
	public static int sbook2_albumselector_tab_background = 0x7f0600c0;
	public static int sbook2_albumselector_tab_background_disable = 0x7f0600c1;
	public static int sbook2_albumselector_tab_font_color = 0x7f0600c2;
	public static int sbook2_albumselector_tab_font_color_disable = 0x7f0600c3;
	public static int sbook2_bottom_content_text_color = 0x7f0600c4;
	/**
	 * sbook2_bottom_contents_background, sbook2_bottom_contents_bg and sbook2_bottom_contents_bg_2
	 * are separate resources with IDs 0x7f0600c5, 0x7f0600c6 and 0x7f0600c7; swapping one for
	 * another still compiles but selects a different resource.
	 */
	public static int sbook2_bottom_contents_background = 0x7f0600c5;
	public static int sbook2_bottom_contents_bg = 0x7f0600c6;
	public static int sbook2_bottom_contents_bg_2 = 0x7f0600c7;
	public static int sbook2_bottom_grop_backgropund = 0x7f0600c8;
	public static int sbook2_bottom_grop_bg_color = 0x7f0600c9;
	public static int sbook2_bottom_grop_bg_text_color = 0x7f0600ca;
	public static int sbook2_bottom_menu_text_color = 0x7f0600cb;
	public static int sbook2_checkbox_text_color = 0x7f0600cc;
	public static int sbook2_croprotate_bottom_menu_group_botton_text_color_clicked = 0x7f0600cd;
	public static int sbook2_croprotateactivity_zoom_alert_msg_color = 0x7f0600ce;
	public static int sbook2_detailedit_top_menu_background_color = 0x7f0600cf;
	public static int sbook2_dialog_button_text = 0x7f0600d0;
	public static int sbook2_dialog_contents = 0x7f0600d1;
	public static int sbook2_dialog_contents_alert = 0x7f0600d2;
	public static int sbook2_dialog_qualityLowDialog_all_confirm = 0x7f0600d3;
	public static int sbook2_dialog_qualityLowDialog_size_text = 0x7f0600d4;
	public static int sbook2_dialog_title = 0x7f0600d5;
	public static int sbook2_editactivoty_bottom_menu_background_color = 0x7f0600d6;
	public static int sbook2_floating_button_color = 0x7f0600d7;
	public static int sbook2_frameborder_color = 0x7f0600d8;
	public static int sbook2_icon_label_textColor = 0x7f0600d9;
	public static int sbook2_icon_label_textColor_selected = 0x7f0600da;
	public static int sbook2_image_selector_column_day_text_color = 0x7f0600db;
	public static int sbook2_image_selector_column_year_text_color = 0x7f0600dc;
	public static int sbook2_imgeffect_bottom_menu_group_botton_text_color = 0x7f0600dd;
	public static int sbook2_imgeffect_bottom_menu_group_botton_text_color_clicked = 0x7f0600de;
	public static int sbook2_inputerror = 0x7f0600df;
	public static int sbook2_inputtext_noti_text_color = 0x7f0600e0;
	public static int sbook2_large_imageselector_bottom_contnets_bg = 0x7f0600e1;
	public static int sbook2_multiple_selection_label = 0x7f0600e2;
	public static int sbook2_object_tranceform_object_select_color = 0x7f0600e3;
	public static int sbook2_object_tranceform_object_select_point_border = 0x7f0600e4;
	public static int sbook2_opacity_activity_bottom_menu_container_bg_color = 0x7f0600e5;
	public static int sbook2_pagelist_pagelabel_color = 0x7f0600e6;
	public static int sbook2_preview_allPageLabel = 0x7f0600e7;
	public static int sbook2_preview_page_label = 0x7f0600e8;
	public static int sbook2_selectAlbum = 0x7f0600e9;
	public static int sbook2_selectImgCnt = 0x7f0600ea;
	/**
	 * sbook2_select_color (0x7f0600eb) and sbook2_selectcolor (0x7f0600ec) differ only by an
	 * underscore yet name two different resources.
	 */
	public static int sbook2_select_color = 0x7f0600eb;
	public static int sbook2_selectcolor = 0x7f0600ec;
	public static int sbook2_selectimgMaxCnt = 0x7f0600ed;
	public static int sbook2_subImageSelectorBg = 0x7f0600ee;
	public static int sbook2_themechange_bg_color = 0x7f0600ef;
	public static int sbook2_themechange_mincount_color = 0x7f0600f0;
	public static int sbook2_themechange_themename_color = 0x7f0600f1;
	public static int sbook2_toolbar_action_button_text_color = 0x7f0600f2;
	public static int sbook2_toolbar_bg_color = 0x7f0600f3;
	public static int sbook2_toolbar_title_text_color = 0x7f0600f4;
	public static int seekbar_background_color = 0x7f0600f9;
	public static int seekbar_progress_color = 0x7f0600fa;
	/**
	 * selecte_book_element and selecte_element are likewise two resources, 0x7f0600fb and
	 * 0x7f0600fc.
	 */
	public static int selecte_book_element = 0x7f0600fb;
	public static int selecte_element = 0x7f0600fc;
	public static int setup_sub_title = 0x7f0600fd;
	public static int sns_border = 0x7f0600fe;
	public static int tab_imageProvider_background = 0x7f060105;
	public static int target_image_frame_color = 0x7f060106;
	public static int toolbar_default_text_color = 0x7f060107;
	public static int webview_floating_button_color = 0x7f06010a;
	/**
	 * Each _pressed entry is a separate ID directly after its base name, as white 0x7f06010b is
	 * followed by white_pressed 0x7f06010c and pink 0x7f0600a9 by pink_pressed 0x7f0600aa; a
	 * pressed shade changes only through its own field.
	 */
	public static int white = 0x7f06010b;
	public static int white_pressed = 0x7f06010c;
}
