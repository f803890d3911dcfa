package com.selvimex.domain.auth;

/**
 * A user as the notification records reference him, and the account a technician sign-up creates.
 */
public class User {

	// members the technician sign-up sets (sb)
	private String email;
	private String userType;
	private com.selvimex.domain.user.UserProfile userProfile;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public com.selvimex.domain.user.UserProfile getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(com.selvimex.domain.user.UserProfile userProfile) {
		this.userProfile = userProfile;
	}
}
