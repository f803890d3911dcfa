package com.selvimex.domain.cxcloudconfig;

/**
 * One environment (instance) of an organization: where its back-end is and how its users sign in.
 */
public class Env {

	private String name;
	private String baseUrl;
	private String ssoUrl;
	private String tokenUrl;
	private String loginType;
	private String installationCode;

	public String getName() {
		return name;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getSsoUrl() {
		return ssoUrl;
	}

	public String getTokenUrl() {
		return tokenUrl;
	}

	public String getLoginType() {
		return loginType;
	}

	public String getInstallationCode() {
		return installationCode;
	}
}
