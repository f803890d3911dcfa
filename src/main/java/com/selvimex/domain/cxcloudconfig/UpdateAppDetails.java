package com.selvimex.domain.cxcloudconfig;

import java.util.List;

/**
 * The latest release of the app as the search index holds it: version, minimum supported version, what is new,
 * the dialog's texts and where to get it.
 */
public class UpdateAppDetails {

	private String appCode;
	private int versionCode;
	private String versionName;
	private boolean storeBuild;
	private String storeUrl;
	private String title;
	private String descName;
	private String remindMeButton;
	private String updateNowButton;
	private MinSupportedVersion minSupportedVersion;
	private List<NewFeature> newFeatures;

	public String getAppCode() {
		return appCode;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public boolean isStoreBuild() {
		return storeBuild;
	}

	public String getStoreUrl() {
		return storeUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getDescName() {
		return descName;
	}

	public String getRemindMeButton() {
		return remindMeButton;
	}

	public String getUpdateNowButton() {
		return updateNowButton;
	}

	public MinSupportedVersion getMinSupportedVersion() {
		return minSupportedVersion;
	}

	public List<NewFeature> getNewFeatures() {
		return newFeatures;
	}

	/** The lowest version that may still run, and the hint the mandatory dialog shows. */
	public static class MinSupportedVersion {
		private int versionCode;
		private String mandatoryHint;

		public int getVersionCode() {
			return versionCode;
		}

		public String getMandatoryHint() {
			return mandatoryHint;
		}
	}

	/** One line of "what's new". */
	public static class NewFeature {
		private String feature;

		public String getFeature() {
			return feature;
		}
	}
}
