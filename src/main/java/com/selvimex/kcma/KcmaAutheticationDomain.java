/*
 * Plain holder for a status, a user ID and a token, each a string with a getter and setter.
 */
package com.selvimex.kcma;

public class KcmaAutheticationDomain {
	
	private String STATUS;
	private String UserID;
	
	public String getSTATUS() {
		return STATUS;
	}
	public void setSTATUS(String sTATUS) {
		this.STATUS = sTATUS;
	}
	
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		this.UserID = userID;
	}
	
	private String Token;
	
	public String getToken() {
		return Token;
	}
	public void setToken(String token) {
		this.Token = token;
	}
}
