package app.resources;

import com.cyrinix.lguplusprint.R;

/**
 * Animation resource IDs. Debian's aapt must give type 0x01 to attr, so the used anim ids come from R.
 */
public abstract class AnimationResources {
	/**
	 * These are non-final, so they are not compile-time constants and cannot be switch case
	 * labels.
	 */
	public static int appear_from_left = 0x7f01000c;
	public static int appear_from_right = 0x7f01000d;
	public static int arrowinvisible = R.anim.arrowinvisible;
	public static int dialogalpha = 0x7f01001f;
	public static int dialogscale = 0x7f010020;
	public static int disappear_to_left = 0x7f010021;
	public static int disappear_to_right = 0x7f010022;
	public static int fade_in = 0x7f010029;
	public static int fade_out = 0x7f01002a;
	/**
	 * fadein and fadeout have their own IDs, separate from fade_in and fade_out.
	 */
	public static int fadein = R.anim.fadein;
	public static int fadeout = R.anim.fadeout;
}
