package app.network2;

import f5.Component;

public abstract class HeartBeatModule {
	/**
	 * Each call builds a new empty anonymous HeartBeatHeaderEntry, paired with
	 * HeartBeatHeaderEntry.class.
	 */
	public static Component create() {
		return Component.intoSet(
				new HeartBeatHeaderEntry() {},
				HeartBeatHeaderEntry.class);
	}
}
