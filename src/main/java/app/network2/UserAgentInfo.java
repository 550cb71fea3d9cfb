/*
 * Pairs a user-agent string with used dates; create returns a UserAgentInfoData built from both.
 */
package app.network2;

import java.util.List;

public abstract class UserAgentInfo {
	public static UserAgentInfo create(String userAgent, List<String> usedDates) {
		return new UserAgentInfoData(userAgent, usedDates);
	}

	public abstract String getUserAgent();
	public abstract List<String>getUsedDates();
}
