/*
 * Holds sixteen named int identifiers as static, non-final fields, read through the class name and
 * passed on as plain ints.
 */
package app.resources;

public abstract class Menu {
    public static int global = 2131558400;
    public static int menu_clip = 2131558401;
    public static int menu_config_app = 2131558402;
    public static int menu_image_selector = 2131558403;
    public static int menu_page_editor = 2131558404;
    public static int menu_prints_image_editor = 2131558405;
    public static int menu_prints_option = 2131558406;
    public static int menu_prints_select_list = 2131558407;
    public static int menu_prints_upload = 2131558408;
    public static int menu_response_test = 2131558409;
    public static int menu_select_corver = 2131558410;
    public static int menu_select_theme = 2131558411;
    public static int menu_setup = 2131558412;
    public static int menu_upload = 2131558413;
    public static int menu_urlscheme_bridge = 2131558414;
    /**
     * Values run consecutively from global at 2131558400 to 2131558415 here, one per field.
     */
    public static int menu_web_browser = 2131558415;
}
