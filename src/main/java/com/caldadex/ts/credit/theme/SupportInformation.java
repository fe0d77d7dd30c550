/*
 * Support contact details for a theme: emails, regional phone numbers and region labels, tips,
 * company, technical requirement and download file lists, and a map of links. The parser creates
 * these as shared templates and derives child templates from them through clone.
 */
package com.caldadex.ts.credit.theme;

import com.caldadex.ana.utils.PubliclyCloneable;

import java.io.Serializable;
import java.util.Map;

public class SupportInformation implements Serializable, PubliclyCloneable {

	private String supportEmail;
	private String supportEmail2;

	private String americasPhone;
	private String europePhone;
	private String asiaPhone;

    private String company;
	
	private String americasRegion;
	private String europeanRegion;
	private String asiaRegion;
	private String supportTip;
	private String supportTip2;
	private String supportTip3;

	/**
	 * The configuration parser skips the property names of these three fields, so beans it builds
	 * do not get them from property values.
	 */
	private String[] technicalRequirements;
	
	private String[] technicalDownloadFiles;

	
	private Map<String,String> linksMap;
	
	public String getSupportEmail() {
		return supportEmail;
	}

	public void setSupportEmail(String supportEmail) {
		this.supportEmail = supportEmail;
	}

	/**
	 * @param list the array of links of downloadable technical files
	 */
	public void setTechnicalDownloadFiles(String[] list) {
		// The array is stored as given, not copied, so later changes by the caller show through
		// this object.
		this.technicalDownloadFiles = list;
	}
	public String[] getTechnicalDownloadFiles() {
		return technicalDownloadFiles;
	}

	/**
	 * @param linksMap the map pair of links and variable to set
	 */
	public void setLinksMap(Map<String,String> linksMap) {
		this.linksMap = linksMap;
	}
	public Map<String,String> getLinksMap() {
		return linksMap;
	}

	
	/**
	 * @param technicalRequirements the technicalRequirements to set
	 */
	public void setTechnicalRequirements(String[] technicalRequirements) {
		this.technicalRequirements = technicalRequirements;
	}

	public void setSupportEmail2(String bSupport ){
		this.supportEmail2 = bSupport;
	}

	public String getSupportEmail2(){
		return this.supportEmail2;
	}

	public void setAmericasPhone(String americasPhone ){
		this.americasPhone = americasPhone;
	}

	public String getAmericasPhone(){
		return this.americasPhone;
	}

	public String getEuropePhone() {
		return europePhone;
	}

	public void setEuropePhone(String europePhone) {
		this.europePhone = europePhone;
	}

	public String getAsiaPhone() {
		return asiaPhone;
	}

	public void setAsiaPhone(String asiaPhone) {
		this.asiaPhone = asiaPhone;
	}

	public void setAmericasRegion(String aRegion ){
		this.americasRegion = aRegion;
	}

	public String getAmericasRegion(){
		return this.americasRegion;
	}

	public void setEuropeanRegion(String eRegion ){
		this.europeanRegion = eRegion;
	}

	public String getEuropeanRegion(){
		return this.europeanRegion;
	}

	public void setAsiaRegion(String aRegion ){
		this.asiaRegion = aRegion;
	}

	public String getAsiaRegion(){
		return this.asiaRegion;
	}

	public void setSupportTip(String tip ){
		supportTip = tip;
	}

	public String getSupportTip(){
		return supportTip;
	}
	
	public void setSupportTip2(String tip ){
	    this.supportTip2 = tip;
	}

	public String getSupportTip2(){
	    return supportTip2;
	}

	public void setSupportTip3(String tip ){
	    this.supportTip3 = tip;
	}

	public String getSupportTip3(){
	    return supportTip3;
	}

	@Override
	public SupportInformation clone() {
		
		try {
			return (SupportInformation) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

	public String[] getTechnicalRequirements() {
		return technicalRequirements;
    }

	@Override
	public String toString() {
		return String.format("Company: %s, Email: %s, Phone numbers: "
				+ "Americans %s, Europe %s, Asia %s.",
				company, supportEmail, americasPhone, europePhone, asiaPhone);
	}
}
