package com.selvimex.domain.branding;

/**
 * Branding of the login screen: the sign-in button colour and the user-name and password icons with their
 * background colours.
 */
public class MZLoginBCProperties {

	private String signInBtnColor;
	private String userNameImageName;
	private String userNameImageBgColor;
	private String passwordImageName;
	private String passwordImageBgColor;

	public String getSignInBtnColor() {
		return signInBtnColor;
	}

	public String getUserNameImageName() {
		return userNameImageName;
	}

	public String getUserNameImageBgColor() {
		return userNameImageBgColor;
	}

	public String getPasswordImageName() {
		return passwordImageName;
	}

	public String getPasswordImageBgColor() {
		return passwordImageBgColor;
	}
}
