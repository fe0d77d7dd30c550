/*
 * Holds one brand theme for the client: labels, image names, colours, legal and disclosure texts,
 * feature switches and layout options. Values are filled in through the setters and read through
 * getters, several of which fall back to defaults when a value is blank or absent. After the
 * setters have run, init copies the product label into the column settings and logs the theme, so
 * columns and supportInfo must be set by then. initIconNamess resolves icon resource paths from a
 * Properties object once, building the normal, connecting and disconnected icon sets that
 * getIconNamesForTitleBar, getImage and getIcon later read.
 */
package com.caldadex.ts.credit.theme;

import com.caldadex.ts.credit.client.gui.CreditColors;
import com.caldadex.ts.credit.client.gui.Ico;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreditTheme implements ICreditTheme {
	/*
	 * This class is bound to the theme configuration file, change with care
	 * (also modify theme in parallel)
	 */
	private static final Logger LOG = LoggerFactory.getLogger(CreditTheme.class);
	/**
	 * File suffix that marks an icon property value as an ico resource; initIconNamess then
	 * decodes it into Ico objects instead of relying on the plain URLs.
	 */
	private static final String ICON_TYPE = "ico";
	public static final String PRODUCT_LABEL_PROP = "productLabel";
	public static  final String ICON_IMAGE_SEPARATOR =",";
	public static  final String DEFAULT_ICON_IMAGE = "imageForMainFrameTitleBar";
	
	/**
	 * Sentinel value of legalLinkText that makes getLegalLinkText return an empty string instead
	 * of the text or its default.
	 */
	private static final String HIDE_LEGAL_LINK = "hide_legal_link";

	/**
	 * Values getToolbarLayout can return; DEFAULT is also what it returns when the layout map has
	 * no toolbarLayout key.
	 */
	public abstract static class ToolbarLayout {
		
		public static final int DEFAULT = 0;
		public static final int CANTOR = 1;
	}
	/**
	 * Suffixes appended to the iconImage key to find the status and larger variants; e.g. key
	 * appIcon gives appIconConnecting, appIconDisConn and appIcon2, and appIconConnecting2 for the
	 * larger connecting one.
	 */
	private static String CONNECTING_ICON_POST = "Connecting";
	private static String DIS_ICON_POST = "DisConn";
	private static String BIGGER_ICON_POST = "2";
	/**
	 * Prefix put before logo names outside production, so logo brand.png becomes test.brand.png.
	 */
	private static String NONE_PROD_LOGO_PRE = "test.";
	
	public static String THE_FIRST_AUDIO_ALERT = "theFirstAudioAlert";
	public static String THE_SECOND_AUDIO_ALERT = "theSecondAudioAlert";
	public static String LIVE_TRADE_AUDIO_ALERT = "liveTradeAudioAlert";
	public static String ALL_VM_AUDIO_ALERT = "allVMAudioAlert";
	/**
	 * Keys looked up in layoutConfig by isShowRFSButton, getToolbarLayout and isSectorAttached.
	 */
	public static String SHOW_RFS_BUTTON = "showRFSButton";
	public static String TOOLBAR_LAYOUT = "toolbarLayout";
	public static String SECTOR_ATTACHED = "sectorAttached";

	/**
	 * Property names isPhase0IgnoreProperty reports; the list comes from Arrays.asList, so it is
	 * fixed-size and cannot grow at runtime.
	 */
	public static List<String> phase0IgnoreProperties;
	static{
		String[] properties = {"urls", "columns" ,"msg", "alternateMsg", "technicalRequirements", "technicalDownloadFiles",
				"overrideBannerArea", "loginConfig", "loginTitle", "techRequirementsTitle", "supportTitle",
				"colorMap", "columnBGColorMap", "iconsMap", "audioMap", "layoutConfig", "overrideThemeByLiquidityPool"};
		phase0IgnoreProperties = Arrays.asList(properties);
	}


    private String name;
    private String systemLabel;
    private String emailSystemLabel;
    private String productLabel;
    private String instrumentLabel;
    private String logoImageName;
    private String textImageName;
    private String title;
    private String bootstrapperBrand;

    /*
	 * upper-cased URL patterns checked by containsURL
	 */
    private String[] urls = new String[] {};

    /** optional image for HTML login screen */
    private String webLoginButton;
    private String webLoginButtonOver;
    private String webTextColor = ""; // HTML color which for example can be inserted in " " in HTML

    /** optional image for HTML login screen */
    private String webSplash;

    /** optional image for HTML login screen */
    private String jwsSplash;

    /** which directory contains the client files */
    private String appDir;



    /** name of vendor to be displayed */
    private String vendor;
    /** location information for columns */
    private ThemeColumns columns;

    private ThemeMessage msg;

    /** alternate message to be displayed */
    private ThemeMessage alternateMsg;

    /** Support information like company name etc. */
    private SupportInformation supportInfo;

    /** name of the icon image file */
    private String iconImage;

    /** name of the logo to be displayed */
    private String logo;
    private String securityLogo;

    /** Should the instruction be displayed */
    private boolean showInstruction = true;

    /** Is this a WL directory */
    private boolean usingWLDir;

    private String bondLabel;
    private String postTitle;

    private String justifyLogo = "right";
	private boolean acceptLater;
    /**
     * Resolved icon URLs filled by initIconNamess: the base image and, when present, its larger
     * variant. The connecting and disconnected arrays hold the very same array as iconImages when
     * their own resource is missing.
     */
    private URL[] iconImages;
	private URL[] connectingIconImages;
	private URL[] disConnectIconImages;
	private LoginPageConfiguration loginConfig;

	private String excelTemplateUrl;
	/**
	 * Starts as an empty map, so getColorMap returns null only if setColorMap was given null;
	 * setColorMap stores the given map reference.
	 */
	private Map<CreditColors, Color> colorMap = new HashMap<CreditColors, Color>();
	private Map<Integer, Color> columnBGColorMap;
	/**
	 * Decoded icons, set only when the icon property value ends with ico; a non-null icon makes
	 * the title-bar and image getters use these instead of the URL arrays.
	 */
	private Ico icon;
	private Ico connectingIcon;
	private Ico disconnectIcon;
	/**
	 * Guards initIconNamess so it does its work at most once per theme.
	 */
	private boolean initWithProperty;
	private String copyright;
	private String fontName;
	private String legalLinkText;
	private String termsUrlOverride;
	private String tradeMessageDisclaimer;

	private String disclosuresUrl;
	private String disclosuresText;
	private String framingDisclosuresUrl;

	private boolean custColumnsBoldFont;
	private boolean subjectPricesOnMatchingStartDisabled;
	private boolean matchingParticipationReportDisabled;
	private boolean matchingJoinDirectionDisabled;
	private boolean matchingJoinAmountDisabled;
	private boolean showFontStyleToggleMenuItem = true;
	private String openMarketDialogTitlePostfix;
	private boolean showSuppressHedgeControls = true;
	private boolean canBrokerSeeJoinAlerts = true;
	private ThemeIconMap iconsMap;
	private ThemeAudioMap audioMap;
	private String legalTermsFile;
	private String legalTermsVersion;
	
	private boolean showLiquidityPool = true;
	private boolean hideCounterpartyName = false;
	/**
	 * Free-form layout options read through getValueFromLayoutMap; each value must have the type
	 * its reader expects.
	 */
	private Map<String, Object> layoutConfig = new HashMap<String, Object>();
	private boolean enableMatchingComments = true;
	private boolean enableVMPerLiquidityPool;
	private boolean showLiquidityPoolPrefix = false;
	private boolean ignoreVMLPDrawing;
	
	private boolean forceShowTradeIndicator;
	
	private String hamburgerMenu;
	private String tradeDisclaimerTooltip;
	private String closeIcon;
	
	private boolean overrideThemeByLiquidityPool;

	private String liveTradeDialogNotice = null;


    /**
     * Connection state that selects which icon set the title bar shows.
     */
    public enum CM_STATUS {
        NORMAL,
        CONNECTING,
        DISCONNECTED
    }

   /**
    * Must run after setColumns and setSupportInfo, since it dereferences both; it copies the
    * product label into the columns so they carry the same label.
    */
   public void init() {
		getColumns().setCredit(getProductLabel());
		LOG.info(String.format("Theme initialization completed {name=%s; company=%s; legalTerms=%s}", name, supportInfo.getCompany(), legalTermsFile));
	}

    @Override
    public String getName() {
    	return name;
    }

	public void setName(String name) {
		this.name = name;
	}

    public String getJustifyLogo() {
        return justifyLogo;
    }

    public void setJustifyLogo(String justification) {
        justifyLogo = justification;
    }

    @Override
    public String getSystemLabel() {
    	return systemLabel;
    }

    public void setSystemLabel(String systemLabel) {
    	this.systemLabel = systemLabel;
    }

    @Override
    public String getEmailSystemLabel() {
    	// Only null falls back to the system label; an empty email label is returned as it is.
    	return emailSystemLabel != null ? emailSystemLabel : systemLabel;
    }

    public void setEmailSystemLabel(String emailSystemLabel) {
    	this.emailSystemLabel = emailSystemLabel;
    }

    @Override
    public String getProductLabel() {
    	return productLabel;
    }

    public void setProductLabel(String productLabel) {
    	this.productLabel = productLabel;
    }

    @Override
    public String getInstrumentLabel() {
    	return instrumentLabel;
    }

    public void setInstrumentLabel(String instrumentLabel) {
    	this.instrumentLabel = instrumentLabel;
    }

    public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public void setAcceptLater(boolean acceptLater) {
		this.acceptLater = acceptLater;

	}
	
	public boolean isAcceptLater() {
		return acceptLater;
	}

	@Override
	public String getLogoImageName() {
		return logoImageName;
	}

	public void setLogoImageName(String logoImageName) {
		this.logoImageName = logoImageName;
	}

	@Override
	public String getTextImageName() {
		return textImageName;
	}

	public void setTextImageName(String textImageName) {
		this.textImageName = textImageName;
	}

	public String getWebLoginButton() {
		return webLoginButton;
	}

	public void setWebLoginButton(String webLoginButton) {
		this.webLoginButton = webLoginButton;
	}

	public String getWebLoginButtonOver() {
		return webLoginButtonOver;
	}

	public void setWebLoginButtonOver(String webLoginButtonOver) {
		this.webLoginButtonOver = webLoginButtonOver;
	}

	public String getWebSplash() {
		return webSplash;
	}

	public void setWebSplash(String webSplash) {
		this.webSplash = webSplash;
	}

	public String getWebTextColor() {
		return webTextColor;
	}

	public void setWebTextColor(String v) {
		this.webTextColor = v;
	}

	public String getAppDir() {
		return appDir;
	}

	public void setAppDir(String appDir) {
		this.appDir = appDir;
	}

	public String getJwsSplash() {
		return jwsSplash;
	}

	public void setJwsSplash(String jwsSplash) {
		this.jwsSplash = jwsSplash;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String[] getUrls() {
		return urls;
	}

	/**
	 * Each pattern is upper-cased with the US locale so containsURL can compare
	 * case-insensitively; null input gives an empty array, which makes containsURL return false
	 * for every url.
	 */
	public void setUrls(String[] urls) {
		if (urls == null) {
			this.urls = new String[0];
			return;
		}
		this.urls = new String[urls.length];
		for (int i = 0; i < urls.length; i++) {
			this.urls[i] = urls[i].toUpperCase(Locale.US);
		}
	}

	/**
	 * Matches the upper-cased url against each stored pattern as a regular expression that must
	 * cover the whole string; e.g. pattern .*CREDIT.* matches credit-host after upper-casing,
	 * while CREDIT alone does not. Blank input returns false without checking any pattern.
	 */
	public boolean containsURL(String url) {
		if (StringUtils.isBlank(url)) {
			return false;
		}
		String upperCase = url.toUpperCase(Locale.US);
		for (String oneUrl : urls) {
			// Null entries are skipped; a pattern that is not a valid regular expression makes
			// matches throw PatternSyntaxException.
			if (oneUrl != null && upperCase.matches(oneUrl)) {
				return true;
			}
		}
        
		return false;
	}

	public void setExcelTemplateUrl(String excelTemplateUrl) {
		this.excelTemplateUrl = excelTemplateUrl;
	}

	public String getExcelTemplateUrl() {
		return excelTemplateUrl;
	}

	public String getBootstrapperBrand() {
		return bootstrapperBrand;
	}

	public void setBootstrapperBrand(String bootstrapperBrand) {
		this.bootstrapperBrand = bootstrapperBrand;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Joins the main fields with commas; textImageName is followed directly by the bracketed
		// url list with no separator, and null fields print as null.
		builder.append(getName()).append(": ").append(systemLabel).append(",").
		append(productLabel).append(",").append(instrumentLabel).append(",").append(logoImageName).append(",").
		append(textImageName).append(Arrays.toString(urls)).append(",").append(iconImage).append(",").
		append(logo).append(",").append(supportInfo);

		return builder.toString();
	}

	public ThemeColumns getColumns() {
		return columns;
	}

	public void setColumns(ThemeColumns columns) {
		this.columns = columns;
	}

	/**
	 * Alternative to setUrls taking one semicolon-separated string: a;b becomes the patterns A and
	 * B. Blank input stores a single empty pattern, which containsURL never reaches because it
	 * rejects blank urls first.
	 */
	public void setUrlArray(String urls) {
		if (StringUtils.isBlank(urls)) {
			this.urls = new String[]{""};
		}else {
			String allUrls = urls.toUpperCase(Locale.US);
			// String.split drops trailing empty entries, so a;b; still gives two patterns, while
			// a;;b keeps an empty pattern in the middle.
			this.urls =  allUrls.split(";");
		}
		
	}

	public SupportInformation getSupportInfo() {
		return supportInfo;
	}

	public void setSupportInfo(SupportInformation supportInfo) {
		this.supportInfo = supportInfo;
	}

	public LoginPageConfiguration getLoginConfig() {
		return loginConfig;
	}

	public void setLoginConfig(LoginPageConfiguration config) {
		loginConfig = config;
	}

	public void setIconImage(String iconImage) {
		this.iconImage = iconImage;
	}

	public String getIconImage() {
		return iconImage;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;

	}
	public void setSecurityLogo(String securityLogo) {
		this.securityLogo = securityLogo;

	}


	/**
	 * Resolves the theme icons from prop, where each key maps to a classpath resource path.
	 * Nothing happens when iconImage is blank or iconImages is already set.
	 */
	public void initIconNamess(Properties prop) {
		if(this.initWithProperty)
			return;

		// The flag is set before any lookup, so a later call does nothing even when this one
		// threw.
		this.initWithProperty =true;

		if (StringUtils.isNotBlank(iconImage) && iconImages == null) {
			// The main icon must exist; the status icons fall back to it
			URL source = getRealSource(prop, iconImage);
			if (source == null) {
				throw new IllegalArgumentException("Cannot find icon: " + iconImage + " for " + this);
			} else {
				// The larger variant is optional: with it the array holds two URLs, base first,
				// otherwise just the base.
				URL bigIconURl= getRealSource(prop, iconImage + BIGGER_ICON_POST );
				iconImages = bigIconURl ==null?new URL[]{source}:new URL[]{source, bigIconURl};
				connectingIconImages =getIconNames(prop, iconImage + CONNECTING_ICON_POST);
				disConnectIconImages = getIconNames(prop, iconImage + DIS_ICON_POST);

				// Cannot be null here because source was found through this same key. A path
				// ending in ico switches to decoded Ico icons, and getIco throws
				// IllegalArgumentException if any of the three cannot be read.
				String realSource = prop.getProperty(iconImage);
				if(realSource.endsWith(ICON_TYPE)){
					icon = this.getIco(iconImages[0]);
					disconnectIcon = this.getIco(disConnectIconImages[0]);
					connectingIcon = this.getIco(connectingIconImages[0]);
					
				}

			}


		}
	}

	/**
	 * Builds the URL array for one status icon key, returning the base iconImages array itself
	 * when the key has no resource, so that status shows the normal icon. It reads iconImages, so
	 * it must run after that array is set.
	 */
	private URL[] getIconNames(Properties prop, String iconName) {
		URL url = getRealSource(prop, iconName);
		if(url ==null){
			return iconImages;
		}else{
			URL bigIcon= getRealSource(prop,iconName+BIGGER_ICON_POST );
			return bigIcon ==null?new URL[]{url}:new URL[]{url, bigIcon};
		}
	}

	/**
	 * Looks the key up in prop and resolves the value as a resource relative to this class; a
	 * missing key, a missing resource or any exception gives null, which callers treat as absent.
	 */
	private URL getRealSource(Properties prop, String icon) {
		String resource;
		try {
			resource = prop.getProperty(icon);
			if(resource==null)
				return null;
			return getClass().getResource(resource);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns every image of the icon set for status, in order. Decoded Ico images take
	 * precedence; otherwise each URL is loaded through the AWT Toolkit. NORMAL picks the base set,
	 * CONNECTING the connecting set, anything else the disconnected set. The URL branch reads the
	 * arrays without a null check, so initIconNamess must have filled them.
	 */
	public List<Image> getIconNamesForTitleBar(CM_STATUS status) {

		List<Image> il = new ArrayList<Image>();

		if(this.icon!=null){
			final Ico ico = status == CM_STATUS.NORMAL ? icon : (status == CM_STATUS.CONNECTING ? connectingIcon : disconnectIcon);
			for (int i = 0; i < ico.getNumImages(); i++) {
				il.add(ico.getImage(i));
			}


		}else{
			final URL[] icons = status == CM_STATUS.NORMAL ? iconImages : (status == CM_STATUS.CONNECTING ? connectingIconImages: disConnectIconImages);
			for (int i = 0; i < icons.length; i++) {
				il.add(Toolkit.getDefaultToolkit().getImage(icons[i]));
			}
		}


		return il;
	}


	/**
	 * Outside production the name gets the test. prefix; string concatenation turns a null logo
	 * into test.null.
	 */
	public String getLogo(boolean production) {
		return production ?  logo : NONE_PROD_LOGO_PRE + logo;
	}
	public String getSecurityLogo(boolean production) {
		return production ?  securityLogo : NONE_PROD_LOGO_PRE + securityLogo;
	}

	public String getSecurityLogo() {
		return securityLogo;
	}

	public ThemeMessage getMsg() {
		return msg;
	}

	public ThemeMessage getAlternateMsg() {
		return alternateMsg;
	}

	public void setMsg(ThemeMessage msg) {
		this.msg = msg;
	}

	public void setAlternateMsg(ThemeMessage alternateMsg) {
		this.alternateMsg = alternateMsg;
	}

	public boolean isUsingWLDir() {
		return usingWLDir;
	}

	public void setUsingWLDir(boolean usingWLDir) {
		this.usingWLDir = usingWLDir;
	}

	public boolean isShowInstruction() {
		return showInstruction;
	}

	public void setShowInstruction(boolean showInstruction) {
		this.showInstruction = showInstruction;
	}


	public String getBondLabel() {
		return bondLabel;
	}

	public void setBondLabel(String bondLabel) {
		this.bondLabel = bondLabel;
	}
	public void setPostTitle(String postTitle) {
		this.postTitle = postTitle;
	}

	public String getPostTitle() {
		// A blank or null post title reads back as an empty string so callers can append it
		// directly.
		return StringUtils.isBlank(postTitle) ?"":postTitle;
	}

	public Map<CreditColors, Color> getColorMap() {
		return colorMap;
	}
	public void setColorMap(Map<CreditColors, Color> colors) {
		this.colorMap = colors;
	}

	public Map<Integer, Color> getColumnBGColorMap() {
		return columnBGColorMap;
	}
	public void setColumnBGColorMap(Map<Integer, Color> colors) {
		this.columnBGColorMap = colors;

	}
	public void setAudioMap(ThemeAudioMap audioMap) {
		this.audioMap = audioMap;
	}

	/**
	 * Wraps any failure to decode the resource as IllegalArgumentException naming the URL; the
	 * original exception is not kept as the cause.
	 */
	private Ico getIco(URL icon) {
		try {
			final Ico ico = new Ico(icon);
			return ico;
		} catch (Exception ex) {
			throw new IllegalArgumentException("Cannot find icon: " + icon);
		}
	}

	/**
	 * First image of the normal icon: the first decoded Ico frame when present, else the first
	 * URL; both need initIconNamess to have run.
	 */
	public Image getImage(){
		return this.icon == null ? Toolkit.getDefaultToolkit().getImage(iconImages[0]  ) : icon.getImage(0);
	}

	public Icon getIcon(){
		return this.icon == null ?     new ImageIcon(iconImages[0]  ) :  new ImageIcon(icon.getImage(0));
	}

	public String getCopyright() {
		return copyright;
	}
	
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public String getFontName() {
		return fontName;
	}
	
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}
	
	public String getTradeMessageDisclaimer() {
		return tradeMessageDisclaimer;
	}

	public void setTradeMessageDisclaimer(String tradeMessageDisclaimer) {
		this.tradeMessageDisclaimer = tradeMessageDisclaimer;
	}
	
	public String getLegalLinkText() {
		// The sentinel check comes first so the hide value is never returned as link text.
		if (HIDE_LEGAL_LINK.equals(this.legalLinkText)) {
			return StringUtils.EMPTY;
		}
		// When unset, the default sentence is built from the current title and stored, so later
		// title changes do not alter it; e.g. title Desk gives Access and use of Desk constitutes
		// acceptance of our Terms of Use.
		if (this.legalLinkText == null || this.legalLinkText.isEmpty()) {			
			this.legalLinkText =
					"Access and use of "
							+ this.getTitle()
							+ " constitutes acceptance of our Terms of Use.";
		}
		return this.legalLinkText;
	}

	public void setLegalLinkText(String legalLinkText) {
		this.legalLinkText = legalLinkText;
	}

	public boolean isCustColumnsBoldFont() {
		return custColumnsBoldFont;
	}

	public void setCustColumnsBoldFont(boolean value) {
		this.custColumnsBoldFont = value;
	}

	public boolean isSubjectPricesOnMatchingStartDisabled() {
		return subjectPricesOnMatchingStartDisabled;
	}

	public void setSubjectPricesOnMatchingStartDisabled(boolean value) {
		this.subjectPricesOnMatchingStartDisabled = value;
	}

	public boolean isMatchingParticipationReportDisabled() {
		return matchingParticipationReportDisabled;
	}

	public void setMatchingParticipationReportDisabled(boolean value) {
		matchingParticipationReportDisabled = value;
	}

	public boolean isMatchingJoinDirectionDisabled() {
		return matchingJoinDirectionDisabled;
	}

	public void setMatchingJoinDirectionDisabled(boolean value) {
		matchingJoinDirectionDisabled = value;
	}

	public boolean isMatchingJoinAmountDisabled() {
		return matchingJoinAmountDisabled;
	}

	public void setMatchingJoinAmountDisabled(boolean value) {
		matchingJoinAmountDisabled = value;
	}

	public ThemeIconMap getIconsMap() {
		return iconsMap;
	}

	public void setIconsMap(ThemeIconMap iconsMap) {
		this.iconsMap = iconsMap;
	}

	public boolean isShowFontStyleToggleMenuItem() {
		return showFontStyleToggleMenuItem;
	}
	public void setShowFontStyleToggleMenuItem(boolean showFontStyleToggleMenuItem) {
		this.showFontStyleToggleMenuItem = showFontStyleToggleMenuItem;
	}
	
	public String getOpenMarketDialogTitlePostfix() {
		return openMarketDialogTitlePostfix;
	}
	public void setOpenMarketDialogTitlePostfix(
			String openMarketDialogTitlePostfix) {
		this.openMarketDialogTitlePostfix = openMarketDialogTitlePostfix;
	}
	
	public String getTermsUrlOverride() {
		return termsUrlOverride;
	}

	public void setTermsUrlOverride(String termsUrlOverride) {
		this.termsUrlOverride = termsUrlOverride;
	}

	public String getDisclosuresUrl() {
		return disclosuresUrl;
	}

	public void setDisclosuresUrl(String disclosuresUrl) {
		this.disclosuresUrl = disclosuresUrl;
	}

	public String getDisclosuresText() {
		return disclosuresText;
	}

	public void setDisclosuresText(String disclosuresText) {
		this.disclosuresText = disclosuresText;
	}

	public String getFramingDisclosuresUrl() {
		return framingDisclosuresUrl;
	}

	public void setFramingDisclosuresUrl(String framingDisclosuresUrl) {
		this.framingDisclosuresUrl = framingDisclosuresUrl;
	}

	/**
	 * Both audio methods delegate to audioMap, which has no default value, so setAudioMap must
	 * have been called first.
	 */
	public  String getAudio(String audio) {
		return audioMap.get(audio);
	}

	public boolean isNeedAdjustSound() {
		return audioMap.isNeedAdjustSound();
	}

	/**
	 * Exact, case-sensitive membership test against phase0IgnoreProperties.
	 */
	public static boolean isPhase0IgnoreProperty(String prop) {
		return phase0IgnoreProperties.contains(prop);
	}

	public boolean isShowSuppressHedgeControls() {
		return showSuppressHedgeControls;
	}

	public void setShowSuppressHedgeControls( boolean show ) {
		showSuppressHedgeControls = show;
	}

	public void setCanBrokerSeeJoinAlerts( boolean canSee ) {
		canBrokerSeeJoinAlerts = canSee;
	}

	public boolean isCanBrokerSeeJoinAlerts() {
		return canBrokerSeeJoinAlerts;
	}

	public String getLegalTermsFile() {
		return this.legalTermsFile;
	}
	
	public void setLegalTermsFile(String legalTermsFile) {
		this.legalTermsFile = legalTermsFile;
	}

	public String getLegalTermsVersion() {
		return this.legalTermsVersion;
	}
	
	public void setLegalTermsVersion(String legalTermsVersion) {
		this.legalTermsVersion = legalTermsVersion; 
	}

	public boolean isShowLiquidityPool() {
		return showLiquidityPool;
	}

	public void setShowLiquidityPool(boolean showLiquidityPool) {
		this.showLiquidityPool = showLiquidityPool;
	}
	
	public Map<String, Object> getLayoutConfig() {
        return layoutConfig;
    }

    public void setLayoutConfig(Map<String, Object> layoutConfig) {
        this.layoutConfig = layoutConfig;
    }
    
    /**
     * Returns the stored value when the key is present, even if that value is null; otherwise
     * defaultValue. The cast is unchecked, so a value of another type fails with
     * ClassCastException only where the caller uses it as T.
     */
    @SuppressWarnings("unchecked")
	private <T> T getValueFromLayoutMap(String key, T defaultValue) {
    	if (getLayoutConfig().containsKey(key)) {
    		return (T)getLayoutConfig().get(key);
    	}
    	return defaultValue;
    }
    
    /**
     * isSectorAttached and isShowRFSButton read true when their key is absent, and need a Boolean
     * value when it is present.
     */
    public boolean isSectorAttached() {
    	return getValueFromLayoutMap(SECTOR_ATTACHED, Boolean.TRUE);
    }

	/**
	 * The stored value must be an Integer such as 0 or 1 from ToolbarLayout; a key present with a
	 * null value fails when unboxed to int.
	 */
	public int getToolbarLayout() {
    	return getValueFromLayoutMap(TOOLBAR_LAYOUT, ToolbarLayout.DEFAULT);
    }

	public boolean isShowRFSButton() {
    	return getValueFromLayoutMap(SHOW_RFS_BUTTON, Boolean.TRUE);
    }
	
	public boolean isHideCounterpartyName() {
		return hideCounterpartyName;
	}

	public void setHideCounterpartyName(boolean hideCounterpartyName) {
		this.hideCounterpartyName = hideCounterpartyName;
	}
	
	public boolean isEnableMatchingComments() {
		return enableMatchingComments;
	}

	public void setEnableMatchingComments(boolean enableMatchingComments) {
		this.enableMatchingComments = enableMatchingComments;
	}
	
	public boolean isEnableVMPerLiquidityPool() {
		return enableVMPerLiquidityPool;
	}

	public void setEnableVMPerLiquidityPool(boolean enableVMPerLiquidityPool) {
		this.enableVMPerLiquidityPool = enableVMPerLiquidityPool;
	}

	public boolean isShowLiquidityPoolPrefix() {
		return showLiquidityPoolPrefix;
	}

	public void setShowLiquidityPoolPrefix(boolean showLiquidityPoolPrefix) {
		this.showLiquidityPoolPrefix = showLiquidityPoolPrefix;
	}

	public boolean isIgnoreVMLPDrawing() {
		return ignoreVMLPDrawing;
	}

	public void setIgnoreVMLPDrawing(boolean ignoreVMLPDrawing) {
		this.ignoreVMLPDrawing = ignoreVMLPDrawing;
	}

	public boolean isForceShowTradeIndicator() {
		return forceShowTradeIndicator;
	}

	public void setForceShowTradeIndicator(boolean forceShowTradeIndicator) {
		this.forceShowTradeIndicator = forceShowTradeIndicator;
	}
	
	public String getHamburgerMenu() {
		return hamburgerMenu;
	}

	public void setHamburgerMenu(String hamburgerMenu) {
		this.hamburgerMenu = hamburgerMenu;
	}

	public String getTradeDisclaimerTooltip() {
		return tradeDisclaimerTooltip;
	}

	public void setTradeDisclaimerTooltip(String tradeDisclaimerTooltip) {
		this.tradeDisclaimerTooltip = tradeDisclaimerTooltip;
	}

	public String getCloseIcon() {
		return closeIcon;
	}

	public void setCloseIcon(String closeIcon) {
		this.closeIcon = closeIcon;
	}

	public boolean isOverrideThemeByLiquidityPool() {
		return overrideThemeByLiquidityPool;
	}

	public void setOverrideThemeByLiquidityPool(boolean overrideThemeByLiquidityPool) {
		this.overrideThemeByLiquidityPool = overrideThemeByLiquidityPool;
	}

	public final String getLiveTradeDialogNotice() {
		return liveTradeDialogNotice;
	}

	public final void setLiveTradeDialogNotice(String liveTradeDialogNotice) {
		this.liveTradeDialogNotice = liveTradeDialogNotice;
	}
}
