/*
 * Login page settings for a theme: three titles and a nullable flag for overriding the banner
 * area. The parser builds these from bean nodes and copies a parent's values into children through
 * clone.
 */
package com.caldadex.ts.credit.theme;

import com.caldadex.ana.utils.PubliclyCloneable;

public class LoginPageConfiguration implements PubliclyCloneable {

	private String loginTitle;
	private String supportTitle;

	private String techRequirementsTitle;

	private Boolean overrideBannerArea;		// flag for override login page

	public String getSupportTitle() {
		return supportTitle;
	}
	public void setSupportTitle(String title) {
		this.supportTitle = title;
	}
	public String getTechRequirementsTitle() {
		return techRequirementsTitle;
	}
	public void setTechRequirementsTitle(String title) {
		this.techRequirementsTitle = title;
	}
	public Boolean isOverrideBannerArea() {
		return overrideBannerArea;
	}
	public void setOverrideBannerArea(Boolean overrideBannerArea) {
		this.overrideBannerArea = overrideBannerArea;
	}
	public String getLoginTitle() {
		return loginTitle;
	}
	public void setLoginTitle(String title) {
		this.loginTitle = title;
	}

	@Override
	public LoginPageConfiguration clone() {
		
		try {
			return (LoginPageConfiguration) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append(getLoginTitle()).append(": ").append(isOverrideBannerArea());
		return buf.toString();
	}
}
