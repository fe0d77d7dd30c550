package com.caldadex.ts.credit.theme;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The central managing class for storing thems. As long as themes are loaded
 * into memory, this class tracks them for future references.
 * 
 * <br/>
 * <br/>
 * 
 * When this class is initialized, it acts like like an empty collection, and
 * once the theme definitions are (re)injected, it provides lookup service.
 * 
 */
public class CreditThemeLoader {

    private static final Logger logger = LoggerFactory.getLogger(CreditThemeLoader.class);

    /**
     * Name of the user default theme. It is also the last fallback when the configured user
     * default name is not loaded.
     */
    private static final String DEFAULT_THEME_NAME = "CreditMatch";

    /**
     * Initial name of the default theme used when no theme claims a URL.
     */
    private static final String GFI_TRADING_THEME_NAME = "GFITrading";

    /**
     * Both defaults are resolved lazily and cleared on every setThemesMap.
     */
    private CreditTheme urlDefaultTheme;

    private CreditTheme userDefaultTheme;

    private LinkedHashMap<String, CreditTheme> themesMap = new LinkedHashMap<String, CreditTheme>();

    private String urlDefaultThemeName = GFI_TRADING_THEME_NAME;
    private String userDefaultThemeName = DEFAULT_THEME_NAME;

    // --------------- Singleton
    private static final CreditThemeLoader instance = new CreditThemeLoader();

    public static CreditThemeLoader getInstance() {
	return instance;
    }

    private CreditThemeLoader() {
	logger.info(this.toString() + " -> load CreditThemeLoader <init>");
    }

    // ---------------

    public boolean isEmpty() {
	return themesMap.isEmpty();
    }

    /**
     * Caching the new theme definitions.
     * 
     * @param themesMap
     *            the new theme definitions, as a map of theme name to
     *            credit-theme object entries.
     */
    public void setThemesMap(Map<String, CreditTheme> themesMap) {
	// Copied, so later changes to the caller's map have no effect here. Iteration order follows
	// the caller's map.
	this.themesMap = new LinkedHashMap<String, CreditTheme>(themesMap);

	// Clearing the cached defaults makes the next lookup resolve against the new definitions.
	userDefaultTheme = null;
	urlDefaultTheme = null;

	String info = String.format("%s -> New theme definitions are injected: %s", this.toString(),
		themesMap.keySet());
	logger.info(info);
    }

    /**
     * Get the default credit theme for unknown URLs.
     * 
     * @return the url default theme.
     */
    public CreditTheme getUrlDefaultTheme() {

	if (urlDefaultTheme == null) {
	    // getThemeByName falls back to the user default theme, so an unknown URL default name
	    // still gives a theme when the user default exists.
	    urlDefaultTheme = getThemeByName(getUrlDefaultThemeName());
	}
	return urlDefaultTheme;
    }

    /**
     * Get the default credit theme for users without theme initiating when user
     * login.
     * 
     * @return the user default theme.
     */
    public CreditTheme getUserDefaultTheme() {

	if (userDefaultTheme == null) {
	    userDefaultTheme = getCreditThemeByName(getUserDefaultThemeName());

	    if (userDefaultTheme == null) {
		// override it if we couldn't find the name.
		logger.warn("!!! Cannot find user default theme : " + userDefaultThemeName);
		// This may still be null if no theme is loaded. It stays null, and resolution is retried
		// on the next call.
		userDefaultTheme = getCreditThemeByName(DEFAULT_THEME_NAME);
	    }
	}
	return userDefaultTheme;
    }

    /**
     * Retrieve a credit theme by its name.
     * 
     * @param name
     *            the name of credit theme to get.
     * @return the credit theme with the given name, or the user default theme, if
     *         no theme matching the name was found.
     */
    public CreditTheme getThemeByName(String name) {
	CreditTheme theme = getCreditThemeByName(name);
	theme = (theme != null ? theme : getUserDefaultTheme());

	return theme;
    }

    /**
     * Looks the theme up in the loader's cache, returning null when the name is
     * null.
     * 
     * @param name
     *            the name of theme to get from loader's caches.
     * @return the theme matching the name, if available, null otherwise.
     */
    public CreditTheme getCreditThemeByName(String name) {
	// A null name yields null without touching the map.
	return name != null ? themesMap.get(name) : null;
    }

    /**
     * Get a credit theme for the given URL, or the url default theme, if none was
     * found.
     * 
     * @param url
     *            current page's URL
     * @return the credit theme for the given URL, or the specified url
     *         default
     */
    public CreditTheme getThemeByURL(String url) {

	// note it's an insertion-ordered map here
	for (CreditTheme theme : themesMap.values()) {
	    // The first theme, in insertion order, that claims the URL wins.
	    if (theme.containsURL(url)) {
		return theme;
	    }
	}

	logger.debug("No theme associate for " + url + ", using default theme : " + urlDefaultThemeName);
	return getUrlDefaultTheme();
    }

    /**
     * @return the urlDefaultThemeName
     */
    public String getUrlDefaultThemeName() {
	return urlDefaultThemeName;
    }

    /**
     * @param urlDefaultThemeName
     *            the urlDefaultThemeName to set
     */
    public void setUrlDefaultThemeName(String urlDefaultThemeName) {
	// A cached URL default theme is not reset here. The new name applies only after setThemesMap
	// or before the first lookup.
	this.urlDefaultThemeName = urlDefaultThemeName;
    }

    /**
     * @return the userDefaultThemeName
     */
    public String getUserDefaultThemeName() {
	return userDefaultThemeName;
    }

    /**
     * @param userDefaultThemeName
     *            the userDefaultThemeName to set
     */
    public void setUserDefaultThemeName(String userDefaultThemeName) {
	// A cached user default theme is not reset here. The new name applies only after setThemesMap
	// or before the first lookup.
	this.userDefaultThemeName = userDefaultThemeName;
    }
}
