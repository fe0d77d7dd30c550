/*
 * Defines the usage-tracked features as enum constants, each carrying an integer id, four boolean
 * flags and an order-related marker, all set at construction. Once every constant is built, the
 * static initializer copies each one into the public idToFeature map, keyed by id. If two
 * constants share an id, it stops class loading with an AssertionError. getFeatureId and
 * getFeatureName resolve an id through that map, and getFeatureName turns the constant name into a
 * readable label through prettify. main scans the map for the first unused id from 600 upward.
 */
package com.caldadex.ts.credit.service.usage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Constants are grouped by menu area, but their ids do not follow declaration order (601 sits
 * among the 30s, 169 among the 170s). Code must therefore find a feature by id through idToFeature
 * or getFeatureId, never through ordinal(), which counts declaration positions.
 */
public enum FeatureIds {

	/**
	 * The arguments are, in order, hasCurrentState, tabUsages, stateComplete, usagesComplete and
	 * id. Here that gives hasCurrentState false, the other three flags true, and id 1.
	 */
	LOGIN_AUTO_LOGIN(false, true, true, true, 1),

	/******** Preferences Menu **********/
	PREFERENCES_MENU_PASSWORD_UPDATE(false, true, true, true, 10),
	PREFERENCES_MENU_DISPLAY_BUTTON_BAR(true, true, true, true, 11),
	/**
	 * Worked reading of the argument order: hasCurrentState true, tabUsages true, stateComplete
	 * false, usagesComplete false, id 12.
	 */
	PREFERENCES_MENU_DISPLAY_FKEY_MAPPINGS(true, true, false, false, 12),
	PREFERENCES_MENU_ALTERNATE_COLOUR_SCHEME(true, true, true, true, 13),
	PREFERENCES_MENU_ALTERNATE_HIT_LIFT_DIALOG(true, true, true, true, 14),
	PREFERENCES_MENU_SHOW_LAST_TRADE_FOR_TODAY_ONLY(true, true, true, true, 15),
	PREFERENCES_MENU_PROXIMITY_SETTINGS(false, true, true, true, 16),
	PREFERENCES_MENU_SHOW_ADVANCED_SECTOR_ICONS(true, true, true, true, 17),
	PREFERENCES_MENU_SHOW_LIVE_TRADE_SIZE_BUTTONS(true, true, true, true, 18),
    PREFERENCES_MENU_SHOW_INCELL_ICONS(true, true, true, true, 19),
    PREFERENCES_MENU_COLOR_CODE_F_KEYS(true, true, true, true, 20),
    PREFERENCES_MENU_LIVE_TRADE_SIZE_ENTRY_METHOD_TOTAL_SIZE(true, true, true, true, 21),
    PREFERENCES_MENU_POST_UNFILLED_FOR_LIVE_TRADES(true, true, true, true, 22),
    PREFERENCES_MENU_FIXING_COLUMNS(true, true, true, true, 24),
    PREFERENCES_MENU_NUMBER_OF_LIVE_TRADE_PANELS(true, true, true, true, 25),
    PREFERENCES_MENU_AUTO_REFRESH_TIMER_UPON_PRICE_ENTRY(true, true, true, true, 26),
    PREFERENCES_MENU_BEST_PRICE_ALERT(true, true, true, true, 27),
    PREFERENCES_MENU_START_TIMER_UPON_PRICE_ENTRY(true, true, true, true, 28),
    PREFERENCES_MENU_2_MINUTE_ALERT_PRIOR_TO_TIMEOUT(true, true, true, true, 29),
    PREFERENCES_MENU_DISABLE_TIMER_FOR_BONDS(true, true, true, true, 30),
    PREFERENCES_MENU_TOPPED_AND_OUT_FOR_CDS(true, true, true, true, 31),
    PREFERENCES_MENU_TOPPED_AND_OUT_FOR_BONDS(true, true, true, true, 32),
    PREFERENCES_MENU_OCO_ENABLED_FOR_CDS(true, true, true, true, 33),
    PREFERENCES_MENU_OCO_ENABLED_FOR_BONDS(true, true, true, true, 34),
    PREFERENCES_MENU_HOLD_PER_SECTOR_HOLD_ALL_BY_ORDERS			(false, false, true, true, 35),
    PREFERENCES_MENU_HOLD_BY_SIDE								(false, false, true, true, 36),
    PREFERENCES_MENU_ENABLE_ONE_STEP_HOLD_ALL(true, true, true, true, 37),
    /**
     * An id only has to be unique across the whole enum, not fit the run around it. The static
     * initializer checks uniqueness when the class loads, so reusing an id such as 38 here would
     * stop FeatureIds from loading at all.
     */
    PREFERENCES_MENU_ENABLE_MULTI_HIT_LIFT(true, true, true, true, 601),
    PREFERENCES_MENU_CHECK_FOR_PRICE_VARIANCE(true, true, true, true, 38),
    PREFERENCES_MENU_1_CLICK_TRADING(true, true, true, true, 39),
    PREFERENCES_MENU_SPEED_KEY(true, true, false, false, 40),
    PREFERENCES_MENU_HELD_PRICE_SELECTION(true, true, true, false, 41),
    PREFERENCES_MENU_DISPLAY_STRINGS_BAR_FOR_LT(true, true, true, true, 42),
    PREFERENCES_MENU_REVERSE_BID_OFFER_COLUMNS(true, true, true, true, 43),
    PREFERENCES_MENU_ALT_SIZE_COLUMN_LABELS(true, true, true, true, 44),
    PREFERENCES_MENU_TRADE_GHOST_WITH_CROSSED_MARKET_ORDER(true, true, true, true, 45),
    PREFERENCES_MENU_ENABLE_CANCEL_ALL_GHOST_ORDERS(true, true, true, true, 46),
    PREFERENCES_MENU_JTT_CONFIRMATION(true, true, true, true, 471),
    PREFERENCES_MENU_POPUP_RFQ_MANAGER(true, true, true, true, 472),
    PREFERENCES_MENU_GHOST_CONFIRMATION(true, true, true, true, 474),
    PREFERENCES_MENU_MATCHING_CONFIRMATION(true, true, true, true, 48),
    PREFERENCES_MENU_FIXING_CONFIRMATION(true, true, true, true, 49),
    PREFERENCES_MENU_SUPPRESS_RANGE_WARNING(true, true, true, true, 67),
    PREFERENCES_MENU_NOTIFIY_OUT_OF_RANGE(true, true, true, true, 68),
    PREFERENCES_MENU_SHOW_LIVE_TRADE_CANCEL_ALL(true, true, true, true, 50),
    PREFERENCES_MENU_AUTO_COMPLETE_SPREAD(true, true, true, true, 51),
    PREFERENCES_MENU_SHOW_LIVE_TRADE_SUBMITTED_AMOUNT(true, true, true, true, 52),
    PREFERENCES_MENU_SHOW_LIVE_TRADE_DIALOG_ALWAYS_ON_TOP(true, true, true, true, 53),
    PREFERENCES_MENU_USE_PRIMARY_BROKER(true, true, true, true, 520),
    PREFERENCES_MENU_NEW_SESSION_COLLAPSED(true, true, true, true, 499),
    PREFERENCES_MENU_DONT_AUTOJOIN_CHOICE_ORDERS(true, true, true, true, 470),
    PREFERENCES_MENU_ENABLE_RESUBMIT_BUTTONS(true, true, true, true, 54),
    PREFERENCES_MENU_ENABLE_ONE_STEP_RESUBMIT(true, true, true, true, 55),
    PREFERENCES_MENU_GHOST_ORDER_ALERT(true, true, true, true, 56),
    PREFERENCES_MENU_SORT_MATCHING(true, true, true, true, 57),
    PREFERENCES_MENU_DISABLE_ORDER_MANAGEMENT(true, true, true, true, 58),

    /******** View Menu **********/
    VIEW_MENU_MY_TRADES(false, true, true, true, 59),
    VIEW_MENU_FLOAT_WORKSPACE(false, true, true, true, 60),
    VIEW_MENU_FLOAT_DEPTH(false, true, true, true, 61),
    VIEW_MENU_FLOAT_RELATED(false, true, true, true, 62),
    VIEW_MENU_FLOAT_HISTORY(false, true, true, true, 63),
    VIEW_MENU_FLOAT_ALL_TRADES_LOG(false, true, true, true, 64),
    VIEW_MENU_FLOAT_SITE_TRADES_LOG(false, true, true, true, 65),
    VIEW_MENU_FLOAT_PRICES_LOG(false, true, true, true, 66),
    VIEW_MENU_FLOAT_ACTIVE_ORDERS_LOG(false, true, true, true, 607),

    /******** Help Menu **********/
    HELP_MENU_GFI_SUPPORT(false, true, true, true, 80),
    HELP_MENU_ABOUT_GFI_CM(false, true, true, true, 81),
    HELP_MENU_SYSTEM_LOG(true, true, true, true, 82),
    HELP_MENU_TEST_REPAINT_SPEED(false, true, true, true, 83),
    HELP_MENU_HOTKEY_SETTINGS(false, true, true, true, 84),
    HELP_MENU_USER_SESSION_SETTINGS(false, true, true, true, 85),
    HELP_MENU_EXPORT_TO_EXCEL(false, true, true, true, 86),

    /******** Button Bar **********/
    BUTTON_BAR_GFI_LOGO_ACCESS_TO_LIVE_TRADE(false, true, true, false, 100),
    BUTTON_BAR_TIMER(true, true, false, false, 101),
    BUTTON_BAR_REFRESH_TIMER(false, true, true, false, 102),
    BUTTON_BAR_FIND(false, true, false, false, 103),
    /**
     * The sixth argument selects the second constructor, which sets isOrderRelated to true.
     * Constants written with five arguments keep the false default.
     */
    BUTTON_BAR_HOLD_ALL_CDS(false, true, true, true, 104, true),
    BUTTON_BAR_HOLD_ALL_BONDS(false, true, true, true, 105, true),
    BUTTON_BAR_SIZE_SELECTION(true, true, true, true, 106),
    BUTTON_BAR_SHOW_LIVE(true, true, true, true, 107),
    BUTTON_BAR_SHOW_SIZE(true, true, true, true, 108),
    BUTTON_BAR_SHOW_BLOTTER(true, true, true, true, 109),
    BUTTON_BAR_SUBJECT_ALL(false, true, true, true, 110),

    /**
     * Ids 111 and 112 belong to no constant. getFeatureId returns null for them and getFeatureName
     * reports them as unknown features.
     */
    BUTTON_BAR_FKEYS(false, true, false, true, 113),
    BUTTON_BAR_QUICK_ACCESS_BUTTONS(true, true, false, false, 114),
    BUTTON_BAR_MY_TICKER(true, true, false, false, 115),
    BUTTON_BAR_SUBMIT_CDS(false, true, true, true, 116, true),
    BUTTON_BAR_SUBMIT_BONDS(false, true, true, true, 117, true),
    BUTTON_BAR_SHOW_EMPTY_SECTOR(true, true, true, true, 118),

    /******** RIGHT CLICK MENU **********/

    /*** Pricesheet Admin Right Click Menu ***/

    PRICESHEET_ADMIN_PRICESHEET_UPDATE(false, true, true, true, 130),
    PRICESHEET_ADMIN_PRICESHEET_ADD(false, true, true, true, 131),
    PRICESHEET_ADMIN_PRICESHEET_RENAME(false, true, true, true, 132),
    PRICESHEET_ADMIN_CLEARING_METHOD_SHOW_ALL(true, false, true, true, 133),
    PRICESHEET_ADMIN_INFORMATION_URL(true, false, true, true, 134),

    PRICESHEET_ADMIN_DISPLAY_SINGLE_LEG_INTERESTS(true, false, true, true, 137),
    PRICESHEET_ADMIN_DISPLAY_SWT_INTERESTS(true, false, true, true, 138),
    PRICESHEET_ADMIN_DISPLAY_LCDS_CDS_OR_CDS_LCDS_SWT(true, false, true, true, 139),
    PRICESHEET_ADMIN_DISPLAY_CAL_INTERESTS(true, false, true, true, 140),
    PRICESHEET_ADMIN_DISPLAY_5Y_INTERESTS_IN_BOLD(true, false, true, true, 141),
    PRICESHEET_ADMIN_ALIGN_PRICE_BY_DECIMAL(true, false, true, true, 142),

    /*** Workspace Admin Right Click Menu ***/

    WORKSPACE_ADMIN_WORKSPACE_UPDATE(false, true, true, true, 150),
    WORKSPACE_ADMIN_WORKSPACE_ADD(false, true, true, true, 151),
    WORKSPACE_ADMIN_WORKSPACE_RENAME(false, true, true, true, 152),

    WORKSPACE_ADMIN_ENABLE_FOR_EXTERNAL_VIEW(true, false, true, true, 153),
    WORKSPACE_ADMIN_ENABLE_DEPTH_FOR_TRADERS(true, false, true, true, 154),
    WORKSPACE_ADMIN_ENABLE_COMMAND_LINE_INTERFACT(true, false, true, true, 155),
    WORKSPACE_ADMIN_ENABLE_EMERGING_MARKET_PRICE_COLORING(true, false, true, true, 156),
    WORKSPACE_SETTINGS_WORKSPACE_PREFERENCES(false, false, true, true, 157),
    WORKSPACE_SETTINGS_WEB_WORKSPACES(false, false, true, true, 158),
    WORKSPACE_SETTINGS_REORDER_WORKSPACES(false, false, true, true, 159),

    /*** Sector Icon Right Click Menu ***/
    SECTOR_ICON_HOLD_ALL(false, true, true, true, 170, true),
    /**
     * Declared with the six-argument form like SECTOR_ICON_HOLD_ALL above, so both hold-all
     * entries report isOrderRelated true despite their unrelated ids 170 and 602.
     */
    SECTOR_ICON_HOLD_ALL_DARK(false, true, true, true, 602, true),
    SECTOR_ICON_UPTICK_OR_DOWNTICK(false, true, true, true, 171),
    SECTOR_ICON_FIRM_ALL_BIDS_OR_OFFERS(false, true, true, true, 172),
    SECTOR_ICON_RUN_ENTRY_MODE(false, true, true, true, 173),
    SECTOR_ICON_EMAIL_ICON(false, true, true, true, 174),
    SECTOR_ICON_HYPERLINK_IN_SECTOR_NAME(false, true, true, true, 175),

    /*** Sector SETTINGS Right Click Menu ***/
    SECTOR_SETTINGS_COLLAPSE_SECTOR(true, true, true, false, 176),
    SECTOR_SETTINGS_EXPAND_SECTOR(true, true, true, false, 177),
    SECTOR_SETTINGS_FILTER_SECTOR(true, true, true, false, 178),
    SECTOR_SETTINGS_5Y_ONLY(true, true, true, false, 179),
    SECTOR_SETTINGS_SINGLE_LEG_ONLY(true, true, true, false, 180),
    SECTOR_SETTINGS_STANDARD_COUPON_FILTER(true, true, true, false, 181),
    SECTOR_SETTINGS_SHOW_ALL(true, true, true, false, 182),
    SECTOR_SETTINGS_QUOTED_AND_HELD(true, true, true, false, 183),
    SECTOR_SETTINGS_QUOTED_ONLY(true, true, true, false, 184),
    SECTOR_SETTINGS_5Y_AND_QUOTED(true, true, true, false, 185),
    SECTOR_SETTINGS_SHOW_MINE(true, true, true, false, 199),
    SECTOR_SETTINGS_QUOTED_CLOB_AND_OPEN(true, true, true, false, 169),
    SECTOR_SETTINGS_QUOTED_TODAY(true, true, true, false, 190),
    SECTOR_SETTINGS_HAVE_HIDDEN_INTERESTS(true, true, false, false, 186),
    SECTOR_SETTINGS_INTEREST_SORT_ORDER(true, true, false, false, 187),
    SECTOR_SETTINGS_ROW_SPACING(true, true, true, false, 188),
    SECTOR_SETTINGS_CHANGE_FONT(true, true, true, false, 189),

    /*** Workspace SETTINGS Right Click Menu ***/
    WORKSPACE_SETTINGS_SHOW_LOGS(true, true, true, false, 191),
    WORKSPACE_SETTINGS_POPUP_TRADE_ALERT(true, true, true, false, 192),
    WORKSPACE_SETTINGS_POPUP_COUNTER_ALERT(true, true, true, false, 193),
    WORKSPACE_SETTINGS_DISPLAY_REAL_TIME_TRADE_MESSAGES(true, true, true, false, 194),
    WORKSPACE_SETTINGS_POPUP_LIVE_TRADE(true, true, true, false, 195),
    WORKSPACE_SETTINGS_MATCHING(true, true, true, false, 196),
    WORKSPACE_SETTINGS_AUDIO_ALERTS(true, true, true, false, 197),
    WORKSPACE_SETTINGS_POPUP_IOI_ALERT(true, true, true, false, 198),
    WORKSPACE_SETTINGS_POPUP_GRIDS(true, true, true, false, 603),

    /*** Live Trade Dialog Right Click Menu ***/
    LIVE_TRADE_DIALOG_BID_SIZE_BUTTON(false, true, true, true, 200),
    LIVE_TRADE_DIALOG_BID_SIZE_BUTTON_TEXT(false, true, true, true, 201),
    LIVE_TRADE_DIALOG_BID_SIZE_TEXT(false, true, true, true, 202),
    LIVE_TRADE_DIALOG_BID_PRICE(false, true, true, true, 203),
    LIVE_TRADE_DIALOG_PRICE(false, true, true, true, 204),
    LIVE_TRADE_DIALOG_OFFER_SIZE_BUTTON(false, true, true, true, 205),
    LIVE_TRADE_DIALOG_OFFER_SIZE_BUTTON_TEXT(false, true, true, true, 206),
    LIVE_TRADE_DIALOG_OFFER_SIZE_TEXT(false, true, true, true, 207),
    LIVE_TRADE_DIALOG_OFFER_PRICE(false, true, true, true, 208),
    LIVE_TRADE_DIALOG_POST_UNFILLED(true, true, false, false, 209),
    LIVE_TRADE_DIALOG_POST_UNFILLED_OM(true, true, false, false, 212),
    LIVE_TRADE_DIALOG_OCO(true, true, false, false, 473),

    /*** In Cell Icons RIGHT CLICK MENU ***/
    IN_CELL_ICON_TRADE(false, true, false, false, 210),
    IN_CELL_ICON_HOLD(false, true, false, false, 211),

    /*** Hotkeys ***/
    HOTKEY_UPTICK(false, true, false, false, 220),
    HOTKEY_DOWNTICK(false, true, false, false, 221),
    HOTKEY_INLINE_DEPTH(false, true, true, true, 222),

    /*** Pricesheet RIGHT CLICK MENU ***/
    PRICESHEET_RIGHT_CLICK_MENU_UPDATE(false, true, true, true, 230),
    PRICESHEET_RIGHT_CLICK_MENU_PRICE(false, true, true, true, 231),
    PRICESHEET_RIGHT_CLICK_MENU_INTEREST(false, true, true, true, 232),
    PRICESHEET_RIGHT_CLICK_MENU_HIT(false, true, true, true, 233),
    PRICESHEET_RIGHT_CLICK_MENU_LIFT(false, true, true, true, 234),
    PRICESHEET_RIGHT_CLICK_MENU_VOICE_TRADE(false, true, true, true, 235),
    PRICESHEET_RIGHT_CLICK_MENU_TRADE_NO_POST(false, true, true, true, 236),
    PRICESHEET_RIGHT_CLICK_MENU_JOIN(false, true, true, true, 237),
    /**
     * In this block HOLD_PRICE, FIRM_PRICE, DELETE_PRICE and DELETE_INTEREST take the sixth
     * argument. Their docked-depth and related-window counterparts use five arguments, so
     * isOrderRelated differs between otherwise parallel entries.
     */
    PRICESHEET_RIGHT_CLICK_MENU_HOLD_PRICE(false, true, true, true, 238, true),
    PRICESHEET_RIGHT_CLICK_MENU_FIRM_PRICE(false, true, true, true, 239, true),
    PRICESHEET_RIGHT_CLICK_MENU_UNCLEAR(false, true, true, true, 240),
    PRICESHEET_RIGHT_CLICK_MENU_PRICE_ALERT_ON(false, true, true, false, 241),
    PRICESHEET_RIGHT_CLICK_MENU_DELETE_PRICE(false, true, true, true, 242, true),
    PRICESHEET_RIGHT_CLICK_MENU_UNPOST(false, true, true, true, 243),
    PRICESHEET_RIGHT_CLICK_MENU_SUBJECT_PRICE(false, true, true, true, 244),
    PRICESHEET_RIGHT_CLICK_MENU_SUBJECT_TRADER_PRICES(false, true, true, false, 245),
    PRICESHEET_RIGHT_CLICK_MENU_SUBJECT_SITE_PRICES(false, true, true, false, 246),
    PRICESHEET_RIGHT_CLICK_MENU_ADD_TO_MATCHING(false, true, true, true, 247),
    PRICESHEET_RIGHT_CLICK_MENU_UPDATE_TRANCHE_INTERESTS(false, true, true, true, 248),
    PRICESHEET_RIGHT_CLICK_MENU_UPDATE_OPTION_INTERESTS(false, true, true, true, 604),
    PRICESHEET_RIGHT_CLICK_MENU_UPDATE_CREDIT(false, true, true, true, 249),
    PRICESHEET_RIGHT_CLICK_MENU_DELETE_INTEREST(false, true, true, true, 250, true),
    PRICESHEET_RIGHT_CLICK_MENU_UNLOCK_INTEREST(false, true, true, true, 251),
    PRICESHEET_RIGHT_CLICK_MENU_INTEREST_TRADE_LOG(false, true, true, true, 252),
    PRICESHEET_RIGHT_CLICK_MENU_QUICK_HISTORY(false, true, true, true, 253),
    PRICESHEET_RIGHT_CLICK_MENU_HIDE_INTEREST(false, true, true, false, 254),
    PRICESHEET_RIGHT_CLICK_MENU_EMAIL_QUOTE(false, true, true, true, 255),
    PRICESHEET_RIGHT_CLICK_MENU_ADD_TO_MY_TICKER(false, true, true, true, 256),
    PRICESHEET_RIGHT_CLICK_MENU_COMPLETE_BID(false, true, true, false, 257),
    PRICESHEET_RIGHT_CLICK_MENU_ERROR_ON(false, true, true, true, 258),
    PRICESHEET_RIGHT_CLICK_MENU_ADD_MATURITY(false, true, true, false, 259),
    PRICESHEET_RIGHT_CLICK_MENU_PRICE_ENTRY(false, true, true, true, 260),
    PRICESHEET_RIGHT_CLICK_MENU_TOGGLE_INTEREST_TRADING(false, true, true, true, 261),
    PRICESHEET_RIGHT_CLICK_MENU_BLOCK_TRADE(false, true, true, true, 262),
    PRICESHEET_RIGHT_CLICK_MENU_CDS_CALC(false, true, true, true, 263),
    PRICESHEET_RIGHT_CLICK_MENU_TRADE_DIALOG_BLOCK(false, true, true, true, 264),
    PRICESHEET_RIGHT_CLICK_MENU_TRADE_DIALOG_VOICE_BROKERED(false, true, true, true, 265),
    PRICESHEET_RIGHT_CLICK_MENU_HIT_LIFT_UNPOSTED(false, true, true, true, 266),
    PRICESHEET_RIGHT_CLICK_MENU_EXPORT_INTEREST_TO_EXCEL_LIVE(false, true, true, true, 267),
    PRICESHEET_RIGHT_CLICK_MENU_TRADE_DIALOG_VOICE_RFQ(false, true, true, true, 268),
    PRICESHEET_RIGHT_CLICK_MENU_TRADE_DIALOG_RFC(false, true, true, true, 269),

    /*** Docked Depth RIGHT CLICK MENU ***/
    DOCKED_DEPTH_RIGHT_CLICK_MENU_UPDATE(false, true, true, true, 270),
    /**
     * Ids in this block are the matching pricesheet ids shifted by DOCKED_DEPTH_MOUSE_MENU_OFFSET.
     * For example, PRICE 231 + 40 = 271, HIT 233 + 40 = 273, and ADD_MATURITY 259 + 40 = 299.
     */
    DOCKED_DEPTH_RIGHT_CLICK_MENU_PRICE(false, true, true, true, 271),
    DOCKED_DEPTH_RIGHT_CLICK_MENU_INTEREST(false, true, true, true, 272),
    DOCKED_DEPTH_RIGHT_CLICK_MENU_HIT(false, true, true, true, 273),
    DOCKED_DEPTH_RIGHT_CLICK_MENU_LIFT(false, true, true, true, 274),
    DOCKED_DEPTH_RIGHT_CLICK_MENU_VOICE_TRADE(false, true, true, true, 275),
    DOCKED_DEPTH_RIGHT_CLICK_MENU_TRADE_NO_POST(false, true, true, true, 276),
    DOCKED_DEPTH_RIGHT_CLICK_MENU_JOIN(false, true, true, true, 277),
    DOCKED_DEPTH_RIGHT_CLICK_MENU_HOLD_PRICE(false, true, true, true, 278),
    DOCKED_DEPTH_RIGHT_CLICK_MENU_FIRM_PRICE(false, true, true, true, 279),
    DOCKED_DEPTH_RIGHT_CLICK_MENU_UNCLEAR(false, true, true, true, 280),
    DOCKED_DEPTH_RIGHT_CLICK_MENU_PRICE_ALERT_ON(false, true, true, false, 281),
    DOCKED_DEPTH_RIGHT_CLICK_MENU_DELETE_PRICE(false, true, true, true, 282),
    DOCKED_DEPTH_RIGHT_CLICK_MENU_UNPOST_OR_POST(false, true, true, true, 283),
    DOCKED_DEPTH_RIGHT_CLICK_MENU_SUBJECT_PRICE(false, true, true, true, 284),
    DOCKED_DEPTH_RIGHT_CLICK_MENU_SUBJECT_TRADER_PRICES(false, true, true, false, 285),
    DOCKED_DEPTH_RIGHT_CLICK_MENU_SUBJECT_SITE_PRICES(false, true, true, false, 286),
    DOCKED_DEPTH_RIGHT_CLICK_MENU_ADD_TO_MATCHING(false, true, true, true, 287),
    DOCKED_DEPTH_RIGHT_CLICK_MENU_UPDATE_INTEREST(false, true, true, true, 288),
    DOCKED_DEPTH_RIGHT_CLICK_MENU_UPDATE_CREDIT(false, true, true, true, 289),
    DOCKED_DEPTH_RIGHT_CLICK_MENU_DELETE_INTEREST(false, true, true, true, 290),
    DOCKED_DEPTH_RIGHT_CLICK_MENU_UNLOCK_INTEREST(false, true, true, true, 291),
    DOCKED_DEPTH_RIGHT_CLICK_MENU_INTEREST_TRADE_LOG(false, true, true, true, 292),
    DOCKED_DEPTH_RIGHT_CLICK_MENU_QUICK_HISTORY(false, true, true, true, 293),
    DOCKED_DEPTH_RIGHT_CLICK_MENU_ADD_MATURITY(false, true, true, false, 299),
    DOCKED_DEPTH_RIGHT_CLICK_MENU_CONVERT_TO_OPEN_CARE(false, true, true, true, 309),

    /*** Related RIGHT CLICK MENU ***/
    RELATED_WINDOW_RIGHT_CLICK_MENU_UPDATE(false, true, true, true, 310),
    /**
     * Ids here are the matching pricesheet ids shifted by RELATED_MOUSE_MENU_OFFSET. For example,
     * PRICE 231 + 80 = 311, HOLD_PRICE 238 + 80 = 318, and ADD_MATURITY 259 + 80 = 339.
     */
    RELATED_WINDOW_RIGHT_CLICK_MENU_PRICE(false, true, true, true, 311),
    RELATED_WINDOW_RIGHT_CLICK_MENU_INTEREST(false, true, true, true, 312),
    RELATED_WINDOW_RIGHT_CLICK_MENU_HIT(false, true, true, true, 313),
    RELATED_WINDOW_RIGHT_CLICK_MENU_LIFT(false, true, true, true, 314),
    RELATED_WINDOW_RIGHT_CLICK_MENU_VOICE_TRADE(false, true, true, true, 315),
    RELATED_WINDOW_RIGHT_CLICK_MENU_TRADE_NO_POST(false, true, true, true, 316),
    RELATED_WINDOW_RIGHT_CLICK_MENU_JOIN(false, true, true, true, 317),
    RELATED_WINDOW_RIGHT_CLICK_MENU_HOLD_PRICE(false, true, true, true, 318),
    RELATED_WINDOW_RIGHT_CLICK_MENU_FIRM_PRICE(false, true, true, true, 319),
    RELATED_WINDOW_RIGHT_CLICK_MENU_UNCLEAR(false, true, true, true, 320),
    RELATED_WINDOW_RIGHT_CLICK_MENU_PRICE_ALERT_ON(false, true, true, false, 321),
    RELATED_WINDOW_RIGHT_CLICK_MENU_DELETE_PRICE(false, true, true, true, 322),
    RELATED_WINDOW_RIGHT_CLICK_MENU_UNPOST_OR_POST(false, true, true, true, 323),
    RELATED_WINDOW_RIGHT_CLICK_MENU_SUBJECT_PRICE(false, true, true, true, 324),
    RELATED_WINDOW_RIGHT_CLICK_MENU_SUBJECT_TRADER_PRICES(false, true, true, false, 325),
    RELATED_WINDOW_RIGHT_CLICK_MENU_SUBJECT_SITE_PRICES(false, true, true, false, 326),
    RELATED_WINDOW_RIGHT_CLICK_MENU_ADD_TO_MATCHING(false, true, true, true, 327),
    RELATED_WINDOW_RIGHT_CLICK_MENU_UPDATE_INTEREST(false, true, true, true, 328),
    RELATED_WINDOW_RIGHT_CLICK_MENU_UPDATE_CREDIT(false, true, true, true, 329),
    RELATED_WINDOW_RIGHT_CLICK_MENU_DELETE_INTEREST(false, true, true, true, 330),
    RELATED_WINDOW_RIGHT_CLICK_MENU_UNLOCK_INTEREST(false, true, true, true, 331),
    RELATED_WINDOW_RIGHT_CLICK_MENU_INTEREST_TRADE_LOG(false, true, true, true, 332),
    RELATED_WINDOW_RIGHT_CLICK_MENU_QUICK_HISTORY(false, true, true, true, 333),
    RELATED_WINDOW_RIGHT_CLICK_MENU_ADD_MATURITY(false, true, true, false, 339),
    RELATED_WINDOW_RIGHT_CLICK_MENU_CONVERT_TO_OPEN_CARE(false, true, true, true, 349),

    /*** Customize log Area RIGHT CLICK MENU ***/
    CUSTOMIZE_LOG_AREA_DISPLAY_ORDER_DEPTH(true, true, true, false, 350),
    CUSTOMIZE_LOG_AREA_DISPLAY_RELATED_CREDITS_BONDS(true, true, true, false, 351),
    CUSTOMIZE_LOG_AREA_DISPLAY_HISTORY(true, true, true, false, 352),
    CUSTOMIZE_LOG_AREA_DISPLAY_ALL_TRADES(true, true, true, false, 353),
    CUSTOMIZE_LOG_AREA_DISPLAY_SITE_TRADES(true, true, true, false, 354),
    CUSTOMIZE_LOG_AREA_DISPLAY_TRADER_TRADES(true, true, true, false, 355),
    CUSTOMIZE_LOG_AREA_DISPLAY_PRICE_LOG(true, true, true, false, 356),

    /*** Footer Bar MENU ***/
    FOOTER_BAR_TRADE_BOOK(false, true, true, false, 360),
    FOOTER_BAR_TERMS_AND_CONDITIONS_LINK(false, true, true, false, 361),

    /*** Interest Creation Dialog ***/
    INTEREST_CREATION_CDS_STRUCTURE(true, false, true, true, 370),
    INTEREST_CREATION_SWT_STRUCTURE(true, false, true, true, 371),
    INTEREST_CREATION_CAL_STRUCTURE(true, false, true, true, 372),
    INTEREST_CREATION_SWT_CDS_ONE_LEG_SEN_ONE_LEG_SUB(true, false, true, true, 373),

    INTEREST_CREATION_SEN(true, false, true, true, 375),
    INTEREST_CREATION_SUB(true, false, true, true, 376),
    INTEREST_CREATION_INDEX(true, false, true, true, 377),
    INTEREST_CREATION_TRANCHE(true, false, true, true, 378),

    INTEREST_CREATION_LCDS(true, false, true, true, 380),
    INTEREST_CREATION_MATURITY_FIELD(true, true, false, false, 381),
    INTEREST_CREATION_FX(true, true, false, false, 382),
    INTEREST_CREATION_RESTRUCTURING(true, true, false, false, 383),
    INTEREST_CREATION_STANDARD_CONTRACT(true, false, true, true, 384),
    INTEREST_CREATION_CLEARING_METHOD_BILATERAL(true, false, true, true, 385),

    INTEREST_CREATION_PREMIUM_LEG_FLAG(true, false, false, true, 386),
    INTEREST_CREATION_PERCENT_QUOTATION(true, false, true, true, 387),
    INTEREST_CREATION_FIXED_RUNNING_POINTS_ZERO(true, false, true, true, 388),

    INTEREST_CREATION_RESET(true, true, false, false, 389),
    INTEREST_CREATION_LOCK_DELTA(true, false, true, true, 390),
    INTEREST_CREATION_STD_DELTA(true, false, true, true, 391),
    INTEREST_CREATION_BOND_NAME(true, true, false, false, 392),
    INTEREST_CREATION_BOND_QUOTATION_METHOD(true, true, false, false, 393),

    /*** Trader Add CDS pop up MENU ***/
    TRADER_ADD_MATURITY_SINGLE_LEG(false, true, true, true, 400),
    TRADER_ADD_MATURITY_CAL(false, true, true, true, 401),

    /***** Server Side Feature Usage ******/
    SERVER_ICEBERG_ORDERS(false, true, true, true, 411),
    SERVER_POST_ORDERS(false, true, true, true, 412),
    SERVER_UNPOST_ORDERS(false, true, true, true, 413),
    SERVER_HOLD_ORDERS(false, true, true, true, 414),
    SERVER_FIRM_ORDERS(false, true, true, true, 415),
    SERVER_SUBJECT_ORDERS(false, true, true, true, 416),
    SERVER_UNSUBJECT_ORDERS(false, true, true, true, 417),
    SERVER_UPDATE_ORDERS(false, true, true, true, 418),
    /**
     * Id 419 is skipped between 418 and 420. Ids need not be contiguous, and main only searches
     * for gaps from 600 upward, so gaps like this one are never suggested.
     */
    SERVER_NOPOST_TRADES(false, true, true, false, 420),
    SERVER_SINGLE_STEP_TRADES(false, true, true, true, 421),
    SERVER_BROKER_UPDATES_SIZE_TRADES(false, true, true, false, 422),
    SERVER_BROKER_UPDATES_PRICE_TRADES(false, true, true, false, 423),
    SERVER_BROKER_UPDATES_TRADER_TRADES(false, true, true, false, 424),
    SERVER_BROKER_UPDATES_SITE_TRADES(false, true, true, false, 425),
    SERVER_DBV_TRADES(false, true, true, false, 426),
    SERVER_MULTIPRICE_DBV_TRADES(false, true, true, false, 427),
    SERVER_WORKUP_OR_JOIN_SUBMITTED(false, true, true, false, 428),
    SERVER_TRADE_EXECUTED(false, true, true, false, 429),
    SERVER_POST_UNFILLED_ORDER(false, true, true, false, 430),
    SERVER_POST_UNFILLED_IF_BEST_ORDER(false, true, true, false, 431),
    SERVER_CONVERT_TO_INDICATIVE_ORDERS(false, true, true, true, 432),

    SERVER_CDS_MATCHING_SESSIONS(false, true, true, false, 440),
    SERVER_BOND_MATCHING_SESSIONS(false, true, true, false, 441),
    SERVER_CDS_MATCHING_TRADES(false, true, true, false, 442),
    SERVER_BOND_MATCHING_TRADES(false, true, true, false, 443),

    SERVER_FIXING_SESSIONS(false, true, true, false, 450),
    SERVER_FIXING_CROSSED_TRADES(false, true, true, false, 451),
    SERVER_FIXING_PRICES(false, true, true, false, 452),
    SERVER_FIXING_SPREAD_PAIR_SUBMISSION(false, true, true, false, 453),
    SERVER_MATCHING_AFTER_FIXING_TRADES(false, true, true, false, 454),

    SERVER_FIXING_MATCHING_CDS_GROUPS_CREATED(false, true, true, false, 460),
    SERVER_FIXING_MATCHING_BOND_GROUPS_CREATED(false, true, true, false, 461),
    SERVER_FIXING_MATCHING_GROUP_NAME_EDITED(false, true, true, false, 462),
    SERVER_FIXING_MATCHING_GROUPS_DELETED(false, true, true, false, 463),
    SERVER_FIXING_MATCHING_FIXING(false, true, true, false, 464),
    SERVER_FIXING_MATCHING_DISABLED_CROSS_TRADES(false, true, true, false, 465),
    SERVER_FIXING_MATCHING_FIXING_PARTICIPANTS_ONLY(false, true, true, false, 466),
    SERVER_FIXING_MATCHING_BENCHMARK_PRICE(false, true, true, false, 467),
    SERVER_FIXING_MATCHING_VARIANCE(false, true, true, false, 468),
    SERVER_FIXING_MATCHING_ALTERNATE_FIXING_LEVEL(false, true, true, false, 469),

    /**
     * Ids in this tail run from 483 upward whatever group the name suggests.
     * PREFERENCES_MENU_SHOW_STACKED_DEPTH is 485, while most earlier preferences entries sit
     * between 10 and 58.
     */
    WRAPPEDTABLE_MONOSPACED_FONT(true, true, true, true, 483),
    PREFERENCES_MENU_ALTERNATE_SITE_TRADE_LOG(true, true, true, true, 484),
    PREFERENCES_MENU_SHOW_STACKED_DEPTH(true, true, true, true, 485),

    PRICESHEET_RIGHT_CLICK_MENU_PACKAGE_TRADE_DIALOG(false, true, true, true, 486),
    PRICESHEET_RIGHT_CLICK_MENU_PACKAGE_HEDGE_TRADE_DIALOG(false, true, true, true, 487),

    EXCEL_MENU_TEMPLATE(false, true, true, true, 488),
    EXCEL_MENU_EXPORT(false, true, true, true, 489),
    EXCEL_MENU_PASTE(false, true, true, true, 490),
    PRICESHEET_RIGHT_CLICK_MENU_CROSS_TRADE_DIALOG(false, true, true, true, 491),
    PRICESHEET_RIGHT_CLICK_MENU_MATCHING(false, true, true, true, 492),

    EXCEL_MENU_EXPORT_COUNTERPARTIES(false, true, true, true, 493),

    PREFERENCES_MENU_SHOW_TICKER_SCROLL(true, true, true, true, 494),

    EXCEL_MENU_GUI2EXCEL(false, true, true, true, 495),
    EXCEL_MENU_EXCEL2GUI(false, true, true, true, 496),
    EXCEL_MENU_EXPORT_LIVE(false, true, true, true, 497),
    EXCEL_MENU_UNINSTALL_GUI2EXCEL(false, true, true, true, 498),

    PREFERENCES_MENU_USE_NARROW_ROW_HEIGHT(true, true, true, true, 500),

    PREFERENCES_MENU_SHOW_LIVE_TRADE_SUBMITTED_AMOUNT_JTT(true, true, true, true, 501),
    PREFERENCES_MENU_RECOVER_ORDERS_MATCHING(true, true, true, true, 512),
    PREFERENCES_MENU_SHOW_LIVE_TRADE_SUBMITTED_AMOUNT_MATCHING(true, true, true, true, 502),
    PRICESHEET_HEADER_RIGHT_CLICK_MENU_REF_PRICE(false, true, true, true, 503),

    EXCEL_MENU_OPERATOR_LOAD(false, true, true, true, 505),
    EXCEL_MENU_OPERATOR_LOAD_SPREAD(false, true, true, true, 506),

    SECTOR_RTD_ENABLE_PUB(false, true, true, true, 507),
    SECTOR_RTD_DISABLE_PUB(false, true, true, true, 508),

    /**
     * Two of the few order-related constants outside the button bar, sector icon and pricesheet
     * groups. Both also pass usagesComplete as false.
     */
    ORDER_CHANGE(false, true, true, false, 509, true),
    HOLD_ALL_TRADER_WORKSPACE_ORDER(false, true, true, false, 510, true),
    MY_LIST_UPDATE(false, true, true, false, 511),

    PREFERENCES_MENU_SHOW_LIVE_TRADE_SUBMITTED_AMOUNT_GHOST(true, true, true, true, 513),
    PREFERENCES_MENU_VOICE_BROKERED_TICKET_CONFIRMATION(true, true, true, true, 600),
    /**
     * Id 0 is assigned, so getFeatureId(0) returns this constant rather than null, and
     * getFeatureName(0) yields "Unidentified feature", not the unknown-feature text.
     */
    UNIDENTIFIED_FEATURE(true, true, true, true, 0),
    FEATURES_STATE_SETTINGS(true, true, true, true, 611),

    PREFERENCES_MENU_TRADER_FREE_TEXT_SEARCH(true, true, true, true, 514),
    PREFERENCES_MENU_ENABLE_TRADE_AFFIRM(true, true, true, true, 605),
    	/**
    	 * The semicolon closes the constant list, which must come before any field, constructor or
    	 * method in an enum body.
    	 */
    	;

    /**
     * Enum constants are created before the static fields declared after them. For that reason
     * only getFeatureName and the static block use the logger, never the constructors.
     */
    private static final Logger logger = LoggerFactory.getLogger(FeatureIds.class);
    /**
     * These values match the spacing between the right-click blocks: the pricesheet UPDATE id 230
     * plus 40 gives the docked-depth UPDATE id 270, and plus 80 gives the related-window UPDATE id
     * 310.
     */
    public static final int DOCKED_DEPTH_MOUSE_MENU_OFFSET = 40;
    public static final int RELATED_MOUSE_MENU_OFFSET = 80;
    public static final int RFQ_MOUSE_MENU_OFFSET = 120;
    /**
     * Filled only by the static block below, one entry per constant keyed by id. Java forbids enum
     * constructors from reading a non-constant static field like this one, which is why constants
     * cannot register themselves as they are built.
     */
    public static final Map<Integer,FeatureIds> idToFeature = new HashMap<>();
    /**
     * Together with the next three flags, set once from the first four constructor arguments and
     * exposed unchanged by the accessors. Nothing in this enum branches on them.
     */
    final boolean hasCurrentState;
    final boolean tabUsages;
    final boolean stateComplete;
    final boolean usagesComplete;
    /**
     * Key under which the constant is stored in idToFeature. It must be unique across all
     * constants, or class initialization throws.
     */
    final int id;
    /**
     * Not final because the six-argument constructor writes it a second time, after delegating to
     * the five-argument constructor, which first sets it to false.
     */
    boolean isOrderRelated;

    /**
     * Runs once per constant during class initialization and only copies its arguments.
     * isOrderRelated is set explicitly to false so that the six-argument form has a known value to
     * override.
     */
    FeatureIds(boolean hasCurrentState, boolean tabUsages, boolean stateComplete, boolean usagesComplete, int id) {
        this.hasCurrentState = hasCurrentState;
        this.tabUsages = tabUsages;
        this.stateComplete = stateComplete;
        this.usagesComplete = usagesComplete;
        this.id = id;
        this.isOrderRelated = false;
    }

    /**
     * Delegates the five shared values, then overwrites the false default with the given flag.
     * Passing false gives the same constant state as the five-argument form.
     */
    FeatureIds(boolean hasCurrentState, boolean tabUsages, boolean stateComplete, boolean usagesComplete, int id, boolean isOrderRelated) {
        this(hasCurrentState, tabUsages, stateComplete, usagesComplete, id);
        this.isOrderRelated = isOrderRelated;
    }

    public boolean hasCurrentState() {
        return hasCurrentState;
    }

    /**
     * Returns the second constructor argument. Unlike the other flag getters, its name has no is
     * or has prefix.
     */
    public boolean tabUsages() {
        return tabUsages;
    }

    public boolean isStateComplete() {
        return stateComplete;
    }

    public boolean isUsagesComplete() {
        return usagesComplete;
    }

    public int getId() {
        return id;
    }

    public boolean isOrderRelated() {
        return isOrderRelated;
    }

    /**
     * Looks the id up in idToFeature and passes either the constant name or a placeholder to
     * prettify. Id 1 gives "Login auto login"; an unassigned id such as 111 gives "Unknown
     * feature<111>", which prettify leaves unchanged because it is already lower case after its
     * first letter. Any exception is logged with the id, and null is returned instead of a label.
     */
    public static String getFeatureName(int id) {
        try {
            FeatureIds feature = idToFeature.get(id);
            return prettify(feature == null ? String.format("Unknown feature<%d>", id) : feature.name());
        } catch (Exception e) {
            logger.error("Error getting field name for FeatureIds,  id=" + id, e);
        }
        return null;
    }

    /**
     * Returns null only when no constant has the id, since id 0 is taken by UNIDENTIFIED_FEATURE.
     * Java finishes class initialization, and so fills the map, before any static method here
     * runs.
     */
    public static FeatureIds getFeatureId(int id) {
        return idToFeature.get(id);
    }
    
    /**
     * Lower-cases the whole name, replaces each underscore with a space, and upper-cases only the
     * first character. For example, SECTOR_SETTINGS_5Y_ONLY becomes "Sector settings 5y only". The
     * input must be non-empty, because charAt(0) and setCharAt(0) throw on an empty builder; enum
     * names and the placeholder never are.
     */
    private static String prettify(String constantName) {
    	StringBuilder sb = new StringBuilder(constantName.toLowerCase().replace('_', ' '));
    	sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
    	return sb.toString();
    }
    
    static {
        /*Fill the map */
        FeatureIds featureId = null;
        // featureId holds the constant currently being registered, so that the finally block can
        // name the one that broke the loop. It is reset to null only after every constant has been
        // stored.
        try {
            // values() returns constants in declaration order, so when two share an id, the
            // earlier-declared one is the one found in the map and the later one is reported.
            for (FeatureIds fid : FeatureIds.values()) {
                featureId = fid;
                // Checked only when the JVM runs with assertions enabled. Then a duplicate fails
                // here, before put, with no message and with the map still holding the earlier
                // constant.
                assert idToFeature.get(fid.getId()) == null;

                // put returns the constant already stored under this id, if any. The restore on
                // the next line puts the earlier constant back before the error is thrown, so the
                // finally block's lookup finds it.
                FeatureIds prev = idToFeature.put(fid.getId(), fid);
                if (prev != null) {
                    idToFeature.put(fid.getId(), prev);
                    String errMsg = String.format("The same id=%d is associated with %s and %s", fid.getId(), prev, fid);
                    // An error thrown from a static initializer surfaces as
                    // ExceptionInInitializerError, and later uses of the enum fail with
                    // NoClassDefFoundError. A duplicate id therefore makes FeatureIds unusable,
                    // not merely one lookup wrong.
                    throw new AssertionError(errMsg);
                }
            }
            // All ids are unique, so there is no duplicate to report below
            featureId = null;
        } finally {
            // Runs whether or not the loop completed, logging every registered constant in HashMap
            // order, which is not guaranteed to follow ids. After a failure it shows only the
            // entries stored before the duplicate.
            logger.info("Put feature IDs {}", idToFeature.values());
            // featureId is non-null only when the loop exited through an exception. It then names
            // the constant being registered, and the lookup returns the constant that already owns
            // the id, on both the assert path and the put path.
            if (featureId != null) {
                logger.error("Feature ID {} uses the same identifier as {}", featureId, idToFeature.get(featureId.getId()));
            }
        }
    }
    
    /**
     * Prints the first unused id from 600 up to one past the largest assigned id. The largest id
     * above is 611, so the loop checks 600 through 612; 600 to 605 are taken, and 606 is printed.
     * The upper bound, largest id plus one, is never a key, so a line is always printed once that
     * id is at least 599. Free ids below 600, such as 111, are never suggested.
     */
    public static void main(String[] args) {
        int max = Collections.max(idToFeature.keySet()) + 1;
        for(int i = 600; i <= max; i++) {
            if(!idToFeature.containsKey(i)) {
                System.out.println("Next available: " + i);
                return;
            }
        }
    }
}
