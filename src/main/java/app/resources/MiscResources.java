/*
 * Holds four fixed integer resource IDs as mutable public static fields, not read from R.
 */
package app.resources;

/**
 * Miscellaneous resource IDs.
 */
public abstract class MiscResources {
	public static int custom_font_size = 0x7f030000;
	public static int select_picture = 0x7f030001;
	public static int support_font_name = 0x7f030002;
	public static int support_font_size = 0x7f030003;
}
