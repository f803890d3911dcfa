package com.selvimex.domain.branding;

/**
 * The app's own branding: colours of the navigation bar, its title and the fonts, and whether feedback forms
 * show one question at a time.
 */
public class MZBranding {

	private String navBarColor;
	private String navBarTitleColor;
	private String fontColor;
	private String isSingleQuestion;

	public String getNavBarColor() {
		return navBarColor;
	}

	public String getNavBarTitleColor() {
		return navBarTitleColor;
	}

	public String getFontColor() {
		return fontColor;
	}

	public String getIsSingleQuestion() {
		return isSingleQuestion;
	}
}
