/*
 * Holds a session timeout as two separately stored long values, one in seconds and one in
 * milliseconds, each read and written through plain getters and setters.
 */
package models;

public class SessionResponse {
	
	private long sessionTimeoutInSeconds;
	/**
	 * Not derived from the seconds field; each setter changes only its own value, so the two can
	 * differ.
	 */
	private long sessionTimeoutInMillis;

	public long getSessionTimeoutInSeconds() {
		return sessionTimeoutInSeconds;
	}

	public void setSessionTimeoutInSeconds(long sessionTimeoutInSeconds) {
		this.sessionTimeoutInSeconds = sessionTimeoutInSeconds;
	}

	public long getSessionTimeoutInMillis() {
		return sessionTimeoutInMillis;
	}

	public void setSessionTimeoutInMillis(long sessionTimeoutInMillis) {
		this.sessionTimeoutInMillis = sessionTimeoutInMillis;
	}
	
	
}
