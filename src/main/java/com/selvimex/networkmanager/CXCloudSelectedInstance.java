/*
 * Holds, for the whole process, the settings of one chosen organization instance: its name, base,
 * SSO and token URLs, login type and installation code. Callers reach the single object through
 * getInstance and read or overwrite each value through plain getters and setters. Nothing is
 * checked or synchronized, so every caller sees whatever was set last.
 */
package com.selvimex.networkmanager;

/**
 * The organization (instance) the user picked: its base, SSO and token URLs and its login type.
 */
public class CXCloudSelectedInstance {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null; the values inside
	 * stay null until a setter runs.
	 */
	private static final CXCloudSelectedInstance instance = new CXCloudSelectedInstance();

	private String selectedInstanceName;
	private String selectedInstanceBaseURL;
	private String selectedInstanceSSOURL;
	private String selectedInstanceTokenURL;
	private String selectedInstanceLoginType;
	/**
	 * Not one of the URLs, but kept beside them and, like the rest, null until it is set.
	 */
	private String selectedInstallationCode;

	public static CXCloudSelectedInstance getInstance() {
		return instance;
	}

	public String getSelectedInstanceName() {
		return selectedInstanceName;
	}

	public void setSelectedInstanceName(String selectedInstanceName) {
		this.selectedInstanceName = selectedInstanceName;
	}

	public String getSelectedInstanceBaseURL() {
		return selectedInstanceBaseURL;
	}

	public void setSelectedInstanceBaseURL(String selectedInstanceBaseURL) {
		this.selectedInstanceBaseURL = selectedInstanceBaseURL;
	}

	public String getSelectedInstanceSSOURL() {
		return selectedInstanceSSOURL;
	}

	public void setSelectedInstanceSSOURL(String selectedInstanceSSOURL) {
		this.selectedInstanceSSOURL = selectedInstanceSSOURL;
	}

	public String getSelectedInstanceTokenURL() {
		return selectedInstanceTokenURL;
	}

	public void setSelectedInstanceTokenURL(String selectedInstanceTokenURL) {
		this.selectedInstanceTokenURL = selectedInstanceTokenURL;
	}

	public String getSelectedInstanceLoginType() {
		return selectedInstanceLoginType;
	}

	public void setSelectedInstanceLoginType(String selectedInstanceLoginType) {
		this.selectedInstanceLoginType = selectedInstanceLoginType;
	}

	public String getSelectedInstallationCode() {
		return selectedInstallationCode;
	}

	public void setSelectedInstallationCode(String selectedInstallationCode) {
		this.selectedInstallationCode = selectedInstallationCode;
	}
}
