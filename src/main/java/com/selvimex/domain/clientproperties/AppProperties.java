package com.selvimex.domain.clientproperties;

import java.util.List;

/**
 * The app properties the back-end returns after login (items[0]): the client properties (session
 * time-out, alerts, release) and the features turned on for the installation.
 */
public class AppProperties {

	private ClientProperties clientProperties;
	private List<String> features;

	public ClientProperties getClientProperties() {
		return clientProperties;
	}

	public List<String> getFeatures() {
		return features;
	}

	/** Client settings; values are kept as the server sends them (text). */
	public static class ClientProperties {
		private String minimumSessionTimeInSeconds;
		private String sessionMaxAge;
		private String displaySessionTimeout;
		private String enableAlerts;
		private String releaseNumber;

		public String getMinimumSessionTimeInSeconds() {
			return minimumSessionTimeInSeconds;
		}

		public String getSessionMaxAge() {
			return sessionMaxAge;
		}

		public String getDisplaySessionTimeout() {
			return displaySessionTimeout;
		}

		public String getEnableAlerts() {
			return enableAlerts;
		}

		public String getReleaseNumber() {
			return releaseNumber;
		}

		private String allowForceSave;

		public String getAllowForceSave() {
			return allowForceSave;
		}
	}
}
