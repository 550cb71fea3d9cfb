package app.network2;

import h4.HeartBeatsHeader;

public interface HeartBeatsHeaderProvider {
	/**
	 * This interface sets no rule on caching the header or returning null.
	 */
	HeartBeatsHeader getHeartBeatsHeader();
}
