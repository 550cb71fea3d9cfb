package app.network2;

import java.util.List;

/**
 * The user agent and the dates it was used on, as UserAgentInfo.create was given them.
 */
final class UserAgentInfoData extends UserAgentInfo {
	private final String userAgent;
	private final List<String> usedDates;

	UserAgentInfoData(String userAgent, List<String> usedDates) {
		this.userAgent = userAgent;
		this.usedDates = usedDates;
	}

	@Override
	public String getUserAgent() {
		return userAgent;
	}

	@Override
	public List<String> getUsedDates() {
		return usedDates;
	}
}
