/*
 * Holds int resource ids for colour entries as public static fields of an abstract class with no
 * methods, so the table is read only through its fields. Fields are ordered by name in
 * character-code order, and their values rise in that order, from 2131099648 to 2131099913, with
 * gaps. The fields are not final, so each read loads the current value rather than a compile-time
 * constant.
 */
package app.resource.ids;

public abstract class ColorIds {
    /**
     * The 27 fields from here through accent_material_light take consecutive values from
     * 2131099648 to 2131099674.
     */
    public static int abc_background_cache_hint_selector_material_dark = 2131099648;
    public static int abc_background_cache_hint_selector_material_light = 2131099649;
    public static int abc_btn_colored_borderless_text_material = 2131099650;
    public static int abc_btn_colored_text_material = 2131099651;
    public static int abc_color_highlight_material = 2131099652;
    public static int abc_decor_view_status_guard = 2131099653;
    public static int abc_decor_view_status_guard_light = 2131099654;
    public static int abc_hint_foreground_material_dark = 2131099655;
    public static int abc_hint_foreground_material_light = 2131099656;
    public static int abc_primary_text_disable_only_material_dark = 2131099657;
    public static int abc_primary_text_disable_only_material_light = 2131099658;
    public static int abc_primary_text_material_dark = 2131099659;
    public static int abc_primary_text_material_light = 2131099660;
    public static int abc_search_url_text = 2131099661;
    public static int abc_search_url_text_normal = 2131099662;
    public static int abc_search_url_text_pressed = 2131099663;
    public static int abc_search_url_text_selected = 2131099664;
    public static int abc_secondary_text_material_dark = 2131099665;
    public static int abc_secondary_text_material_light = 2131099666;
    public static int abc_tint_btn_checkable = 2131099667;
    public static int abc_tint_default = 2131099668;
    public static int abc_tint_edittext = 2131099669;
    public static int abc_tint_seek_thumb = 2131099670;
    public static int abc_tint_spinner = 2131099671;
    public static int abc_tint_switch_track = 2131099672;
    /**
     * Where a name ending in _dark has a twin ending in _light, the _dark one sorts first and
     * holds the value one lower. accent_material_dark at 2131099673 and accent_material_light at
     * 2131099674 show this.
     */
    public static int accent_material_dark = 2131099673;
    public static int accent_material_light = 2131099674;
    /**
     * androidx_core_ripple_material_light at 2131099676 leaves 2131099675 unnamed. 2131099678 is
     * likewise skipped before background_floating_material_dark.
     */
    public static int androidx_core_ripple_material_light = 2131099676;
    public static int androidx_core_secondary_text_default_material_light = 2131099677;
    public static int background_floating_material_dark = 2131099679;
    public static int background_floating_material_light = 2131099680;
    public static int background_material_dark = 2131099681;
    public static int background_material_light = 2131099682;
    public static int bright_foreground_disabled_material_dark = 2131099689;
    public static int bright_foreground_disabled_material_light = 2131099690;
    public static int bright_foreground_inverse_material_dark = 2131099691;
    public static int bright_foreground_inverse_material_light = 2131099692;
    public static int bright_foreground_material_dark = 2131099693;
    public static int bright_foreground_material_light = 2131099694;
    public static int button_material_dark = 2131099705;
    public static int button_material_light = 2131099706;
    public static int dim_foreground_disabled_material_dark = 2131099749;
    public static int dim_foreground_disabled_material_light = 2131099750;
    public static int dim_foreground_material_dark = 2131099751;
    public static int dim_foreground_material_light = 2131099752;
    public static int error_color_material_dark = 2131099753;
    public static int error_color_material_light = 2131099754;
    public static int foreground_material_dark = 2131099757;
    public static int foreground_material_light = 2131099758;
    public static int highlighted_text_material_dark = 2131099762;
    public static int highlighted_text_material_light = 2131099763;
    /**
     * The twelve material_ fields run from 2131099768 to 2131099779 without a gap.
     * material_grey_50 lies between material_grey_300 and material_grey_600 because names compare
     * character by character, not by number: 50 falls after 300 since 5 follows 3.
     */
    public static int material_blue_grey_800 = 2131099768;
    public static int material_blue_grey_900 = 2131099769;
    public static int material_blue_grey_950 = 2131099770;
    public static int material_deep_teal_200 = 2131099771;
    public static int material_deep_teal_500 = 2131099772;
    public static int material_grey_100 = 2131099773;
    public static int material_grey_300 = 2131099774;
    public static int material_grey_50 = 2131099775;
    public static int material_grey_600 = 2131099776;
    public static int material_grey_800 = 2131099777;
    public static int material_grey_850 = 2131099778;
    public static int material_grey_900 = 2131099779;
    public static int notification_action_color_filter = 2131099806;
    public static int notification_icon_bg_color = 2131099807;
    public static int primary_dark_material_dark = 2131099819;
    public static int primary_dark_material_light = 2131099820;
    public static int primary_material_dark = 2131099821;
    public static int primary_material_light = 2131099822;
    public static int primary_text_default_material_dark = 2131099823;
    public static int primary_text_default_material_light = 2131099824;
    public static int primary_text_disabled_material_dark = 2131099825;
    public static int primary_text_disabled_material_light = 2131099826;
    public static int ripple_material_dark = 2131099833;
    public static int ripple_material_light = 2131099834;
    /**
     * secondary_text_default_material_dark at 2131099893 is 59 above ripple_material_light at
     * 2131099834, which is the largest step in this table.
     */
    public static int secondary_text_default_material_dark = 2131099893;
    public static int secondary_text_default_material_light = 2131099894;
    public static int secondary_text_disabled_material_dark = 2131099895;
    public static int secondary_text_disabled_material_light = 2131099896;
    public static int switch_thumb_disabled_material_dark = 2131099903;
    public static int switch_thumb_disabled_material_light = 2131099904;
    public static int switch_thumb_material_dark = 2131099905;
    public static int switch_thumb_material_light = 2131099906;
    public static int switch_thumb_normal_material_dark = 2131099907;
    public static int switch_thumb_normal_material_light = 2131099908;
    /**
     * The table ends with the tooltip pair at 2131099912 and 2131099913, and no field holds a
     * higher value.
     */
    public static int tooltip_background_dark = 2131099912;
    public static int tooltip_background_light = 2131099913;
}
