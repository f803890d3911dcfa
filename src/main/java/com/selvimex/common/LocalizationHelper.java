package com.selvimex.common;

/**
 * Localized labels for the common screens (sync, kcma login); it answers from the app's label store
 * (androidutils.localization.LocalizationHelper), falling back to the given text.
 */
public class LocalizationHelper {

	/** The label whose code is the given text, else the text itself. */
	public static String getLabelDisplayValue(String labelCode) {
		return com.selvimex.androidutils.localization.LocalizationHelper.getInstance().getLabelDisplayValue(labelCode);
	}

	/** The label of the code, else the default text. */
	public String getLocaleString(String labelCode, String defaultValue) {
		return com.selvimex.androidutils.localization.LocalizationHelper.getInstance().getLocaleString(labelCode, defaultValue);
	}
}
