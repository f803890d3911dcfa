/*
 * Describes one tenant's configuration as a read-only tree. The top level holds the name, code,
 * flags, environments and features. Branding nests colours, a title style and a Login section,
 * which in turn nests text styles, the logo and an Icons pair of Icon colours. Every member is
 * reached through getters only, and any nested object may be null, so a reader walking
 * getBranding().getLogin().getIcons().getUserIcon() must check each step.
 */
package com.selvimex.domain.cxcloudconfig;

import java.util.List;

/**
 * The configuration of one organization (tenant): its name, code, environments, the features it turns on
 * and its branding (colours of the action bar and login screen, logo).
 */
public class CXCloudConfigSource {

	private String name;
	private String tenantCode;
	/**
	 * The two flags are primitive booleans, so an absent value reads as false rather than null.
	 */
	private boolean hasWithOutLoginFeatures;
	private boolean isDemo;
	/**
	 * envs holds one Env per environment, each with its own back-end and sign-in addresses.
	 */
	private List<Env> envs;
	/**
	 * features is a list of plain strings, so testing for a feature is a contains check, after
	 * first handling a null list.
	 */
	private List<String> features;
	private Branding branding;

	public String getName() {
		return name;
	}

	public String getTenantCode() {
		return tenantCode;
	}

	public boolean isHasWithOutLoginFeatures() {
		return hasWithOutLoginFeatures;
	}

	public boolean isDemo() {
		return isDemo;
	}

	public List<Env> getEnvs() {
		return envs;
	}

	public List<String> getFeatures() {
		return features;
	}

	public Branding getBranding() {
		return branding;
	}

	/** Colours of the action bar, its title, buttons and the login screen. */
	public static class Branding {
		private String navBarColor;
		/**
		 * Branding's buttonColor and buttonTextColor are fields apart from Login's fields of the
		 * same names, so the login screen's buttons may be coloured differently from the rest.
		 */
		private String buttonColor;
		private String buttonTextColor;
		private String layoutBgColor;
		/**
		 * navTitle is a TextStyle, so it carries only the title's text colour.
		 */
		private TextStyle navTitle;
		private Login login;

		public String getNavBarColor() {
			return navBarColor;
		}

		public String getButtonColor() {
			return buttonColor;
		}

		public String getButtonTextColor() {
			return buttonTextColor;
		}

		public String getLayoutBgColor() {
			return layoutBgColor;
		}

		public TextStyle getNavTitle() {
			return navTitle;
		}

		public Login getLogin() {
			return login;
		}
	}

	/** Branding of the login screen. */
	public static class Login {
		private String bgColor;
		private String fgColor;
		private String buttonColor;
		private String buttonTextColor;
		/**
		 * The forgotten-password address is kept as given; nothing here checks its form.
		 */
		private String forgetPasswordUrl;
		/**
		 * A primitive boolean, so an absent value reads as false.
		 */
		private boolean hasLoginWithAccessCode;
		private AppImage appImage;
		private TextStyle appTitle1;
		private TextStyle appTitle2;
		private TextStyle forgotText;
		private TextStyle loginAccessText;
		private TextStyle copyRightText;
		private Icons icons;

		public String getBgColor() {
			return bgColor;
		}

		public String getFgColor() {
			return fgColor;
		}

		public String getButtonColor() {
			return buttonColor;
		}

		public String getButtonTextColor() {
			return buttonTextColor;
		}

		public String getForgetPasswordUrl() {
			return forgetPasswordUrl;
		}

		public boolean isHasLoginWithAccessCode() {
			return hasLoginWithAccessCode;
		}

		public AppImage getAppImage() {
			return appImage;
		}

		public TextStyle getAppTitle1() {
			return appTitle1;
		}

		public TextStyle getAppTitle2() {
			return appTitle2;
		}

		public TextStyle getForgotText() {
			return forgotText;
		}

		public TextStyle getLoginAccessText() {
			return loginAccessText;
		}

		public TextStyle getCopyRightText() {
			return copyRightText;
		}

		public Icons getIcons() {
			return icons;
		}
	}

	/** A text's colour. */
	public static class TextStyle {
		private String textColor;

		public String getTextColor() {
			return textColor;
		}
	}

	/** The logo shown on the login screen. */
	public static class AppImage {
		private String url;

		public String getUrl() {
			return url;
		}
	}

	/** The login screen's field icons. */
	public static class Icons {
		/**
		 * userIcon and passwordIcon are separate Icon objects, so the two field icons can differ
		 * in colour.
		 */
		private Icon userIcon;
		private Icon passwordIcon;

		public Icon getUserIcon() {
			return userIcon;
		}

		public Icon getPasswordIcon() {
			return passwordIcon;
		}
	}

	/** One icon's colour. */
	public static class Icon {
		private String iconColor;

		public String getIconColor() {
			return iconColor;
		}
	}
}
