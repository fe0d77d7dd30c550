package com.caldadex.ts.credit.theme;

/**
 * 
 * Common contract that has to be implemented by all credit themes.
 * 
 */
public interface ICreditTheme {

	/** @return the name of the current theme */
	public String getName();

	/** @return the system label for this theme */
	public String getSystemLabel();
	
	/** @return the system label for emails */
	public String getEmailSystemLabel();
	
	/** @return the product label for this theme */
	public String getProductLabel();

	/** @return the name of instrument used by this theme */
	public String getInstrumentLabel();

    /** 
     * @return the name of the logo image used by this theme
     */
    public String getLogoImageName();

    /** 
     * @return the name of the text image used by this theme
     */
    public String getTextImageName();
    
}
