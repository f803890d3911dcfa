/*
 * One instance, created when the class loads, holds the texts the background-call dialogs share.
 * The info, no-network, OK and loading texts stay null until their setters run, so callers reading
 * them earlier get null. The device-blocked title and message start with fixed English texts and
 * have no setters.
 */
package com.selvimex.domain;

/**
 * Localized texts shared by the background-call dialogs (info, no network, OK, loading, device blocked).
 */
public class LocalizationCommonMessages {

	/**
	 * Because the instance is created at class load, getInstance never returns null and needs no
	 * locking.
	 */
	private static final LocalizationCommonMessages instance = new LocalizationCommonMessages();

	private String localised_info_text;
	private String localised_plzcheck_inet_con;
	private String localised_ok;
	private String localised_loadingplswait_text;
	/**
	 * These two fields are the only texts that have a value before any localization is applied.
	 */
	private String deviceBlockMsg = "This device has been blocked. Please contact your administrator.";
	private String deviceBlockTitleMsg = "Device blocked";

	public static LocalizationCommonMessages getInstance() {
		return instance;
	}

	public String getLocalised_info_text() {
		return localised_info_text;
	}

	public void setLocalised_info_text(String localised_info_text) {
		this.localised_info_text = localised_info_text;
	}

	public String getLocalised_plzcheck_inet_con() {
		return localised_plzcheck_inet_con;
	}

	public void setLocalised_plzcheck_inet_con(String localised_plzcheck_inet_con) {
		this.localised_plzcheck_inet_con = localised_plzcheck_inet_con;
	}

	public String getLocalised_ok() {
		return localised_ok;
	}

	public void setLocalised_ok(String localised_ok) {
		this.localised_ok = localised_ok;
	}

	public String getLocalised_loadingplswait_text() {
		return localised_loadingplswait_text;
	}

	public void setLocalised_loadingplswait_text(String localised_loadingplswait_text) {
		this.localised_loadingplswait_text = localised_loadingplswait_text;
	}

	public String getDeviceBlockMsg() {
		return deviceBlockMsg;
	}

	public String getDeviceBlockTitleMsg() {
		return deviceBlockTitleMsg;
	}
}
