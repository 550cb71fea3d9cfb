package android.support.v4.media.session;

/**
 * Stand-in for a shrinker-made helper of the original build (not served by any registry). The
 * decompiled ML Kit encoders in telemetry/ and vision/logging/ call it with the value to encode and
 * then throw; it does nothing itself.
 */
public final class f_2 {
	private f_2() {
	}

	public static void a(Object o) {
	}
}
