/*
 * Holds fifteen named int identifiers as static, non-final fields read through the class name.
 */
package app.resources;

public abstract class Styles {
    /**
     * AppTheme and its four variants are consecutive, 2131820550 to 2131820554.
     */
    public static int AppTheme = 2131820550;
    public static int AppTheme_AppBarOverlay = 2131820551;
    public static int AppTheme_NoActionBar = 2131820552;
    public static int AppTheme_Picker = 2131820553;
    public static int AppTheme_PopupOverlay = 2131820554;
    public static int ButtonBar = 2131820744;
    public static int ButtonBarButton = 2131820745;
    public static int CustomDialog = 2131820749;
    public static int CustomDialogAnimation = 2131820750;
    public static int FullscreenActionBarStyle = 2131820751;
    public static int FullscreenTheme = 2131820752;
    public static int edit_bottom_menu_landscape_item_style = 2131821063;
    public static int menuLabelsStyle = 2131821064;
    /**
     * menuLabelsStyle (2131821064) and menu_labels_style (2131821065) are two different fields
     * with different values despite their similar names.
     */
    public static int menu_labels_style = 2131821065;
    public static int print_oprion_text = 2131821066;
}
