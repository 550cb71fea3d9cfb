package app.network2;

import com.google.firebase.heartbeatinfo.HeartBeatConsumer;
import com.google.firebase.components.Component;

public abstract class HeartBeatModule {
	/**
	 * Each call builds a new empty anonymous HeartBeatConsumer, paired with
	 * HeartBeatConsumer.class.
	 */
	public static Component create() {
		return Component.intoSet(
				new HeartBeatConsumer() {},
				HeartBeatConsumer.class);
	}
}
