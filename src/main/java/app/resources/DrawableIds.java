/*
 * Holds a flat table of named int ids with no methods: callers read a field such as
 * DrawableIds.btn_close and pass the number on wherever a drawable id is expected. Every value
 * begins with 0x7f08, and the entries are sorted by name in character-code order with values that
 * rise strictly from top to bottom, so no two fields start out with the same id. The fields are
 * static but not final, so together they are shared mutable state: an assignment anywhere changes
 * the value every later reader sees, and no field counts as a compile-time constant.
 */
package app.resources;

/**
 * Drawable resource ids.
 */
public abstract class DrawableIds {

    /**
     * First and lowest id in the table. The next entry is 0x7f080058, so 0x7f080056 and 0x7f080057
     * belong to no field here. Because such gaps occur, a caller must take each id from its named
     * field rather than from a neighbour's value plus an offset.
     */
    public static int archive_element_border                  = 0x7f080055;
    /**
     * The class is abstract but declares no abstract members, so it cannot be instantiated
     * directly. All state lives in these static fields, which are set by the static initializer
     * the first time any field of the class is read or written.
     */
    public static int background_titlebar                     = 0x7f080058;
    public static int background_with_shadow                  = 0x7f080059;
    public static int baseline_home_black_48dp                = 0x7f08005a;
    public static int baseline_priority_high_black_18dp       = 0x7f08005b;
    public static int baseline_refresh_black_48dp             = 0x7f08005c;
    /**
     * bgimg_loading and bgimg_loading_dim hold adjacent values only because the longer name sorts
     * directly after the shorter one. Each value is written out literally, so inserting or
     * removing an entry elsewhere leaves every other number unchanged.
     */
    public static int bgimg_loading                           = 0x7f08005d;
    public static int bgimg_loading_dim                       = 0x7f08005e;
    public static int blanktextbox                            = 0x7f08005f;
    public static int bottom_shadow                           = 0x7f080060;
    /**
     * Since the field is not final, any class can run DrawableIds.btn_apply = x, and every later
     * reader in the same class loader sees x. Nothing here is volatile or locked, so a write on
     * one thread is only guaranteed visible on another if some other happens-before edge exists.
     */
    public static int btn_apply                               = 0x7f080061;
    public static int btn_back                                = 0x7f080062;
    /**
     * Digits sort before lower-case letters, which places btn_back5 (0x7f080063) between btn_back
     * (0x7f080062) and btn_background (0x7f080064).
     */
    public static int btn_back5                               = 0x7f080063;
    public static int btn_background                          = 0x7f080064;
    public static int btn_background2                         = 0x7f080065;
    public static int btn_background_external_photo           = 0x7f080066;
    public static int btn_background_phone                    = 0x7f080067;
    public static int btn_basket                              = 0x7f080068;
    public static int btn_bgcolor                             = 0x7f080069;
    public static int btn_booksize_config                     = 0x7f08006a;
    public static int btn_center_text                         = 0x7f08006b;
    public static int btn_center_text_off                     = 0x7f08006c;
    /**
     * After btn_center_text_off at 0x7f08006c, the table resumes at 0x7f080071, leaving 0x7f08006d
     * through 0x7f080070 unassigned.
     */
    public static int btn_clip                                = 0x7f080071;
    /**
     * Names compare as strings, not as numbers. btn_clip16x9 sorts before btn_clip1x1 because the
     * character 6 is lower than x, and it therefore gets the smaller value, 0x7f080072 against
     * 0x7f080073.
     */
    public static int btn_clip16x9                            = 0x7f080072;
    public static int btn_clip1x1                             = 0x7f080073;
    public static int btn_clip3x4                             = 0x7f080074;
    public static int btn_clip4x3                             = 0x7f080075;
    public static int btn_clip9x16                            = 0x7f080076;
    public static int btn_clipfree                            = 0x7f080077;
    public static int btn_cliporiginal                        = 0x7f080078;
    public static int btn_close                               = 0x7f080079;
    public static int btn_delete                              = 0x7f08007a;
    public static int btn_delete5                             = 0x7f08007b;
    public static int btn_dialog_left                         = 0x7f08007c;
    public static int btn_dialog_right                        = 0x7f08007d;
    /**
     * btn_dialogue_no follows btn_dialog_right because the underscore (0x5f) sorts below the
     * letter u, so every dialog_ entry comes before every dialogue_ entry.
     */
    public static int btn_dialogue_no                         = 0x7f08007e;
    public static int btn_dialogue_ok                         = 0x7f08007f;
    public static int btn_doublesidedview                     = 0x7f080080;
    public static int btn_doublesidedview_on                  = 0x7f080081;
    public static int btn_edit                                = 0x7f080082;
    public static int btn_edit5                               = 0x7f080083;
    public static int btn_editdetails                         = 0x7f080084;
    public static int btn_editdetails_close                   = 0x7f080085;
    public static int btn_element_back                        = 0x7f080086;
    public static int btn_element_front                       = 0x7f080087;
    public static int btn_filter                              = 0x7f080088;
    public static int btn_front5                              = 0x7f080089;
    public static int btn_go_basket                           = 0x7f08008a;
    public static int btn_helperclose                         = 0x7f08008b;
    public static int btn_horizontal                          = 0x7f08008c;
    public static int btn_icon                                = 0x7f08008d;
    public static int btn_icon2                               = 0x7f08008e;
    public static int btn_iconopacity                         = 0x7f08008f;
    public static int btn_iconopacity5                        = 0x7f080090;
    public static int btn_left_text                           = 0x7f080091;
    public static int btn_left_text_off                       = 0x7f080092;
    /**
     * btn_leftrotate90 comes after both btn_left_text entries because the underscore sorts below
     * r, giving it 0x7f080093.
     */
    public static int btn_leftrotate90                        = 0x7f080093;
    public static int btn_listview                            = 0x7f080094;
    public static int btn_move5                               = 0x7f080095;
    public static int btn_opacity                             = 0x7f080096;
    public static int btn_original                            = 0x7f080097;
    public static int btn_original5                           = 0x7f080098;
    public static int btn_pageadd                             = 0x7f080099;
    public static int btn_pagedel                             = 0x7f08009a;
    public static int btn_photoadd                            = 0x7f08009b;
    public static int btn_photoadd5                           = 0x7f08009c;
    public static int btn_photochange                         = 0x7f08009d;
    public static int btn_photocompare                        = 0x7f08009e;
    public static int btn_photodel                            = 0x7f08009f;
    public static int btn_photoframe                          = 0x7f0800a0;
    public static int btn_photoframe2                         = 0x7f0800a1;
    public static int btn_photooriginal                       = 0x7f0800a2;
    /**
     * The values skip from 0x7f0800a2 to 0x7f0800a7, so 0x7f0800a3 through 0x7f0800a6 match no
     * field.
     */
    public static int btn_right_text                          = 0x7f0800a7;
    public static int btn_right_text_off                      = 0x7f0800a8;
    public static int btn_rightrotate90                       = 0x7f0800a9;
    public static int btn_selected                            = 0x7f0800aa;
    public static int btn_sidedview                           = 0x7f0800ab;
    public static int btn_sidedview_on                        = 0x7f0800ac;
    public static int btn_sideview_landscape                  = 0x7f0800ad;
    public static int btn_skinnable                           = 0x7f0800ae;
    public static int btn_skinnable2                          = 0x7f0800af;
    public static int btn_slide_next                          = 0x7f0800b0;
    public static int btn_slide_pre                           = 0x7f0800b1;
    public static int btn_textadd                             = 0x7f0800b2;
    public static int btn_textframe                           = 0x7f0800b3;
    public static int btn_textframe2                          = 0x7f0800b4;
    public static int btn_theme                               = 0x7f0800b5;
    public static int btn_top_background                      = 0x7f0800b6;
    /**
     * Each btn_top_ entry and its _disable partner sit in adjacent slots, with the _disable value
     * one higher, from 0x7f0800b6/0x7f0800b7 to 0x7f0800be/0x7f0800bf. That adjacency holds only
     * as long as no name sorts between a pair.
     */
    public static int btn_top_background_disable              = 0x7f0800b7;
    public static int btn_top_icon                            = 0x7f0800b8;
    public static int btn_top_icon_disable                    = 0x7f0800b9;
    public static int btn_top_photoframe                      = 0x7f0800ba;
    public static int btn_top_photoframe_disable              = 0x7f0800bb;
    public static int btn_top_skinnable                       = 0x7f0800bc;
    public static int btn_top_skinnable_disable               = 0x7f0800bd;
    public static int btn_top_textframe                       = 0x7f0800be;
    public static int btn_top_textframe_disable               = 0x7f0800bf;
    public static int btn_transform                           = 0x7f0800c0;
    public static int btn_vertical                            = 0x7f0800c1;
    public static int btn_view                                = 0x7f0800c2;
    /**
     * Because these fields are not constant expressions, they cannot be used as case labels in a
     * switch statement. Code that chooses between ids has to compare them with if/else or look
     * them up in a map.
     */
    public static int check                                   = 0x7f0800c3;
    public static int check_on                                = 0x7f0800c4;
    public static int color_picker                            = 0x7f0800c5;
    public static int colorpicker_select_check                = 0x7f0800c6;
    public static int columnborder                            = 0x7f0800c7;
    /**
     * This is the widest gap in the table: after columnborder at 0x7f0800c7 the next value is
     * 0x7f0800e1, so the 25 values 0x7f0800c8 through 0x7f0800e0 are unassigned.
     */
    public static int dialog_bg                               = 0x7f0800e1;
    public static int drawer_shadow                           = 0x7f0800e2;
    public static int editor_bg                               = 0x7f0800e3;
    /**
     * edt_img10_nor (0x7f0800e4) precedes edt_img9_nor (0x7f0800e5) because the comparison stops
     * at the first differing character, and 1 is lower than 9.
     */
    public static int edt_img10_nor                           = 0x7f0800e4;
    public static int edt_img9_nor                            = 0x7f0800e5;
    /**
     * 0x7f0800e6 is skipped between edt_img9_nor and this entry.
     */
    public static int fab_label_background                    = 0x7f0800e7;
    public static int fillbox                                 = 0x7f0800e8;
    public static int fontfamilyselect                        = 0x7f0800e9;
    public static int fontsizeselect                          = 0x7f0800ea;
    /**
     * 0x7f0800eb and 0x7f0800ec are skipped between fontsizeselect and gradi_shadow.
     */
    public static int gradi_shadow                            = 0x7f0800ed;
    public static int grid_item_boader                        = 0x7f0800ee;
    public static int helper_01                               = 0x7f0800ef;
    public static int helper_02                               = 0x7f0800f0;
    /**
     * The ic_ entries come before all icon_ entries because the underscore after ic sorts below
     * the o of icon.
     */
    public static int ic_add_black_48dp                       = 0x7f0800f1;
    public static int ic_close_black_48dp                     = 0x7f0800f2;
    public static int ic_drawer                               = 0x7f0800f3;
    public static int ic_dropdown                             = 0x7f0800f4;
    public static int ic_empty                                = 0x7f0800f5;
    public static int ic_error                                = 0x7f0800f6;
    public static int ic_launcher                             = 0x7f0800f7;
    /**
     * After ic_launcher at 0x7f0800f7 the values jump to 0x7f0800fb, leaving three ids, 0x7f0800f8
     * to 0x7f0800fa, with no field.
     */
    public static int ic_remove_black_48dp                    = 0x7f0800fb;
    public static int ic_stat_account_balance                 = 0x7f0800fc;
    public static int ic_stub                                 = 0x7f0800fd;
    public static int icon_add_picture                        = 0x7f0800fe;
    public static int icon_add_picture_clicked                = 0x7f0800ff;
    public static int icon_addimage                           = 0x7f080100;
    public static int icon_addimage_clicked                   = 0x7f080101;
    public static int icon_align_album                        = 0x7f080102;
    public static int icon_align_bottom                       = 0x7f080103;
    public static int icon_align_bottom_off                   = 0x7f080104;
    public static int icon_align_middle                       = 0x7f080105;
    public static int icon_align_middle_off                   = 0x7f080106;
    public static int icon_align_newestfirst                  = 0x7f080107;
    public static int icon_align_top                          = 0x7f080108;
    public static int icon_align_top_off                      = 0x7f080109;
    public static int icon_all_option                         = 0x7f08010a;
    public static int icon_all_option_clicked                 = 0x7f08010b;
    public static int icon_autoretouch_on                     = 0x7f08010c;
    public static int icon_back                               = 0x7f08010d;
    public static int icon_back_2                             = 0x7f08010e;
    public static int icon_bg                                 = 0x7f08010f;
    public static int icon_black_cart                         = 0x7f080110;
    public static int icon_bold                               = 0x7f080111;
    public static int icon_bold_off                           = 0x7f080112;
    public static int icon_brightness                         = 0x7f080113;
    public static int icon_change_background                  = 0x7f080114;
    public static int icon_change_background_clicked          = 0x7f080115;
    public static int icon_change_design                      = 0x7f080116;
    public static int icon_change_design_clicked              = 0x7f080117;
    public static int icon_check                              = 0x7f080118;
    public static int icon_check_circle                       = 0x7f080119;
    public static int icon_chroma                             = 0x7f08011a;
    public static int icon_clip                               = 0x7f08011b;
    public static int icon_clip_clicked                       = 0x7f08011c;
    public static int icon_close                              = 0x7f08011d;
    public static int icon_contrast                           = 0x7f08011e;
    public static int icon_del                                = 0x7f08011f;
    public static int icon_del_background                     = 0x7f080120;
    public static int icon_del_background_clicked             = 0x7f080121;
    public static int icon_description                        = 0x7f080122;
    public static int icon_description_clicked                = 0x7f080123;
    public static int icon_facebook                           = 0x7f080124;
    public static int icon_filter_on                          = 0x7f080125;
    public static int icon_gloss_paper                        = 0x7f080126;
    public static int icon_gloss_paper_selected               = 0x7f080127;
    public static int icon_help                               = 0x7f080128;
    public static int icon_imagefull                          = 0x7f080129;
    public static int icon_imagefull_selected                 = 0x7f08012a;
    public static int icon_insta                              = 0x7f08012b;
    public static int icon_italic                             = 0x7f08012c;
    public static int icon_italic_enable                      = 0x7f08012d;
    public static int icon_kakao                              = 0x7f08012e;
    public static int icon_left                               = 0x7f08012f;
    public static int icon_left_clicked                       = 0x7f080130;
    public static int icon_matte_paper                        = 0x7f080131;
    public static int icon_matte_paper_selected               = 0x7f080132;
    public static int icon_menu                               = 0x7f080133;
    public static int icon_minus_selected                     = 0x7f080134;
    public static int icon_monis_clicked                      = 0x7f080135;
    public static int icon_no_retouching                      = 0x7f080136;
    public static int icon_no_retouching_selected             = 0x7f080137;
    public static int icon_none_stroke                        = 0x7f080138;
    /**
     * Names here are used exactly as spelled. Renaming a field breaks every caller that reads it
     * by that name, even if the value stays the same.
     */
    public static int icon_none_stroke_selected               = 0x7f080139;
    public static int icon_pagerfull                          = 0x7f08013a;
    public static int icon_paperfull_selected                 = 0x7f08013b;
    public static int icon_plus_clicked                       = 0x7f08013c;
    public static int icon_plus_selected                      = 0x7f08013d;
    public static int icon_retouching                         = 0x7f08013e;
    public static int icon_retouching_selected                = 0x7f08013f;
    public static int icon_right                              = 0x7f080140;
    public static int icon_right_clicked                      = 0x7f080141;
    public static int icon_rotate                             = 0x7f080142;
    public static int icon_rotate_clicked                     = 0x7f080143;
    public static int icon_save                               = 0x7f080144;
    public static int icon_select_all                         = 0x7f080145;
    public static int icon_show_date                          = 0x7f080146;
    public static int icon_show_date_selected                 = 0x7f080147;
    /**
     * The icon_small_ block runs without a gap from 0x7f080148 to 0x7f080157, sixteen entries in
     * eight pairs. In each pair the _selected name is one value above its partner.
     */
    public static int icon_small_imagefull                    = 0x7f080148;
    public static int icon_small_imagefull_selected           = 0x7f080149;
    public static int icon_small_no_retouching                = 0x7f08014a;
    public static int icon_small_no_retouching_selected       = 0x7f08014b;
    public static int icon_small_none_stroke                  = 0x7f08014c;
    public static int icon_small_none_stroke_selected         = 0x7f08014d;
    public static int icon_small_pagerfull                    = 0x7f08014e;
    public static int icon_small_paperfull_selected           = 0x7f08014f;
    public static int icon_small_retouching                   = 0x7f080150;
    public static int icon_small_retouching_selected          = 0x7f080151;
    public static int icon_small_show_date                    = 0x7f080152;
    public static int icon_small_show_date_selected           = 0x7f080153;
    public static int icon_small_stroke                       = 0x7f080154;
    public static int icon_small_stroke_selected              = 0x7f080155;
    public static int icon_small_unshow_date                  = 0x7f080156;
    /**
     * A caller that copies one of these values into its own variable or field keeps that number
     * even if the static field is later reassigned. Reading DrawableIds directly always yields the
     * current value.
     */
    public static int icon_small_unshow_date_selected         = 0x7f080157;
    public static int icon_stroke                             = 0x7f080158;
    public static int icon_stroke_selected                    = 0x7f080159;
    public static int icon_underline                          = 0x7f08015a;
    public static int icon_underline_off                      = 0x7f08015b;
    public static int icon_unshow_date                        = 0x7f08015c;
    public static int icon_unshow_date_selected               = 0x7f08015d;
    public static int icon_webalbum_default                   = 0x7f08015e;
    public static int icon_white_cart                         = 0x7f08015f;
    public static int indicator_helper                        = 0x7f080160;
    public static int indicator_helper_on                     = 0x7f080161;
    public static int innershadow                             = 0x7f080162;
    public static int input_stroke_box                        = 0x7f080163;
    public static int inputbox_border                         = 0x7f080164;
    public static int inputtextarea_bg                        = 0x7f080165;
    public static int mask13                                  = 0x7f080166;
    public static int masktest                                = 0x7f080167;
    public static int mpod3_inputtext_background              = 0x7f080168;
    /**
     * myrect at 0x7f08016b follows 0x7f080168 with two ids skipped, and the next entry is
     * 0x7f080179. That leaves thirteen values, 0x7f08016c through 0x7f080178, unassigned.
     */
    public static int myrect                                  = 0x7f08016b;
    public static int pagemanager_handler                     = 0x7f080179;
    public static int pagemanager_l                           = 0x7f08017a;
    public static int pagemanager_p                           = 0x7f08017b;
    public static int pagemanager_small                       = 0x7f08017c;
    public static int percentbar_background                   = 0x7f08017d;
    public static int photo_folder_gradation                  = 0x7f08017e;
    public static int photo_selected_opacity30                = 0x7f08017f;
    public static int photo_yymmdd                            = 0x7f080180;
    public static int pointer                                 = 0x7f080181;
    public static int ppp                                     = 0x7f080182;
    public static int redcircle                               = 0x7f080183;
    public static int reset                                   = 0x7f080184;
    public static int rotation                                = 0x7f080185;
    /**
     * The sbook2_ block is contiguous from 0x7f080186 to 0x7f080195, sixteen entries. Some names
     * repeat earlier ones with the sbook2_ prefix, such as sbook2_btn_apply and btn_apply at
     * 0x7f080061, but they are separate fields with different values, so one cannot stand in for
     * the other by comparison.
     */
    public static int sbook2_btn_apply                        = 0x7f080186;
    public static int sbook2_btn_back                         = 0x7f080187;
    public static int sbook2_btn_close                        = 0x7f080188;
    public static int sbook2_btn_go_basket                    = 0x7f080189;
    public static int sbook2_btn_selected                     = 0x7f08018a;
    public static int sbook2_btn_slide_next                   = 0x7f08018b;
    public static int sbook2_btn_slide_pre                    = 0x7f08018c;
    public static int sbook2_checkbox                         = 0x7f08018d;
    public static int sbook2_circle_thumb                     = 0x7f08018e;
    public static int sbook2_grid_item_boader                 = 0x7f08018f;
    public static int sbook2_img_count_view                   = 0x7f080190;
    public static int sbook2_photo_folder_gradation           = 0x7f080191;
    public static int sbook2_photo_selected_opacity30         = 0x7f080192;
    public static int sbook2_photo_yymmdd                     = 0x7f080193;
    public static int sbook2_progress_horizontal_custom       = 0x7f080194;
    public static int sbook2_seek_thumb_custom                = 0x7f080195;
    /**
     * sbookdialog_bg sorts after every sbook2_ entry because the digit 2 is lower than the letter
     * d.
     */
    public static int sbookdialog_bg                          = 0x7f080196;
    public static int selectbox                               = 0x7f080197;
    public static int selectimage_boarder                     = 0x7f080198;
    public static int selector_add_picture                    = 0x7f080199;
    public static int selector_all_option                     = 0x7f08019a;
    public static int selector_btn_top_background             = 0x7f08019b;
    public static int selector_btn_top_icon                   = 0x7f08019c;
    public static int selector_btn_top_photoframe             = 0x7f08019d;
    public static int selector_btn_top_skinnable              = 0x7f08019e;
    public static int selector_btn_top_textframe              = 0x7f08019f;
    /**
     * selector_icon_add_piucture and selector_icon_crip must be referenced with exactly these
     * spellings, since the field name is the only way callers reach the value.
     */
    public static int selector_icon_add_piucture              = 0x7f0801a0;
    public static int selector_icon_all_option                = 0x7f0801a1;
    public static int selector_icon_change_background         = 0x7f0801a2;
    public static int selector_icon_change_design             = 0x7f0801a3;
    public static int selector_icon_crip                      = 0x7f0801a4;
    public static int selector_icon_del_background            = 0x7f0801a5;
    public static int selector_icon_rotate                    = 0x7f0801a6;
    public static int selector_movepage_left                  = 0x7f0801a7;
    public static int selector_movepage_right                 = 0x7f0801a8;
    /**
     * setup_item_boarder follows the selector_ run because selector shares the prefix se and then
     * compares l against t.
     */
    public static int setup_item_boarder                      = 0x7f0801a9;
    public static int small_blanktextbox                      = 0x7f0801aa;
    public static int splash                                  = 0x7f0801ab;
    public static int strokebox                               = 0x7f0801ac;
    public static int test                                    = 0x7f0801ad;
    /**
     * 0x7f0801ae and 0x7f0801af are skipped between test and tooltipbackground.
     */
    public static int tooltipbackground                       = 0x7f0801b0;
    public static int top_shadow                              = 0x7f0801b1;
    public static int underarrow                              = 0x7f0801b2;
    /**
     * Last and highest id. The table covers 0x7f080055 through 0x7f0801b3, a span of 351 values,
     * with 293 fields and 58 values in gaps. A new entry placed in name order needs an unused
     * value that still keeps the sequence strictly rising.
     */
    public static int upper_shadow_todo                       = 0x7f0801b3;
}
