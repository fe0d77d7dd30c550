/*
 * Maps each enum constant to display text loaded from a properties file and formats that text for
 * callers. The static initializer loads config/cm-messages.properties through init(String), which
 * opens the stream and hands it to init(InputStream). A Properties subclass then redirects every
 * parsed entry into the shared EnumMap MAP, keyed by constant name, and logs warnings for keys
 * with no matching constant and for constants with no key. resolveMsg reads MAP and fails while it
 * is empty; its overload with parameters then fills in ${name} placeholders.
 * getBondSettingDescription finds the _DES constants by a type name, and getSupportDetailMessage
 * builds contact text from a SupportInformation without touching MAP.
 */
package com.caldadex.core.msg;

import com.caldadex.ana.utils.io.ResourceLoader;
import com.caldadex.ts.credit.theme.SupportInformation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each constant is a key into MAP, and its exact name is the key expected in the properties file;
 * declaration order only affects the order of names in the orphan warning.
 */
public enum MsgCode {

    /**
     * The name must match a properties key character for character, because MsgProperties.put
     * resolves keys with valueOf, which is case-sensitive. Renaming a constant without renaming
     * its key moves the key into the missing-mapping warning and the constant into the orphan
     * warning, and resolveMsg then returns the "Unable to resolve" text for it.
     */
    INTEREST_LOAN_MISSING,
    INTEREST_LOAN_INACTIVE,
    INTEREST_BOTH_LEGS_SAME,
    INTEREST_NOT_IN_USER_PVS,
    INTEREST_RITS_NOT_COMPATIBLE,
    INTEREST_LEG_RIT_ERROR,
    INTEREST_ALREADY_EXISTS,

    TRADE_IN_PROGRESS,
    TRADE_OWN_INSTITUTION,
    TRADE_SAME_INSTITUTION,

    PRICE_INACTIVE,

    MARKET_CONDITION_CHANGED_ERROR,

    // Main Frame
    MAINFRAME_SUPPORT,
    MAINFRAME_ABOUT,
    MAINFRAME_ABOUT_INFO,
    MAINFRAME_INTERNAL_ERR,
    MAINFRAME_INTERNAL_ACTION_ERR,
    MAINFRAME_CONFIRMATION,
    MAINFRAME_EXIT_CONFIRM,
    MAINFRAME_EXIT_RFQ_ONLY_CONFIRM,


    // CreditUiClientApplication
    CREDITUICLIENTAPP_ERROR,
    CREDITUICLIENTAPP_UNABLE_TO_START_APP,


    // FunctionKeyActions
    FUNCTIONKEYACTIONS_INTERNAL_ERR,
    FUNCTIONKEYACTIONS_INTERNAL_ERR_FUNC_KEY,
    FUNCTIONKEYACTIONS_KEY_NOT_MAPPED,

    // GlobalActions
    GLOBALACTIONS_INTERNAL_ERROR,
    GLOBALACTIONS_TRADE_BOOK_ERR,

    // TraderInfoPanel
    TRADERINFOPANEL_INPUT_ERROR,
    TRADERINFOPANEL_INVALID_NUMBER,
    TRADERINFOPANEL_SERVER_ERROR,
    TRADERINFOPANEL_SET_TIME_OUT_ERR,


    // CopyToClipboardAction
    COPYTOCLIPBOARDACTION_SELECTION_ERR,
    COPYTOCLIPBOARDACTION_NO_INTEREST_SELECTED,

    // DeleteAction
    DELETEACTION_SELECTION_ERR,

    // DeleteInterestAction
    DELETEINTERESTACTION_SELECTION_ERR,
    DELETEINTERESTACTION_NO_INTEREST_SELECTED,
    DELETEINTERESTACTION_CONFIRMATION,
    DELETEINTERESTACTION_CONFIRM_DELETE,

    // HitAction
    HITACTION_ORDER_SELECTED,
    HITACTION_CANNOT_HIT,
    HITACTION_SELECT_FIRST_PRICE,
    HITACTION_SELECTION_ERR,
    HITACTION_SUBJECT_ORDER,

    TOOL_ATTEMPT_SELL_CORRELATED_TRADER,
    TOOL_ATTEMPT_BUY_CORRELATED_TRADER,
    TOOL_ATTEMPT_SELL_CORRELATED_BROKER,
    TOOL_ATTEMPT_BUY_CORRELATED_BROKER,

    // HoldAction
    HOLDACTION_NO_ORDER_SELECTED,
    HOLDACTION_CONFIRMATION,
    HOLDACTION_CONFIRM_CONTINUE,

    // LiftAction
    LIFTACTION_NO_ORDER_SELECTED,
    LIFTACTION_CANNOT_LIFT,
    LIFTACTION_SELECT_FIRST_PRICE,
    LIFTACTION_SELECTION_ERR,
    LIFTACTION_SUBJECT_ORDER,

    // PostAction
    POSTACTION_CONFIRMATION,
    POSTACTION_CONFIRM_CONTINUE,
    POSTACTION_VALIDATION_ERR,

    // SubjectAllAction
    SUBJECTALLACTION_SELECTION_ERR,
    SUBJECTALLACTION_CONFIRMATION,
    SUBJECTALLACTION_CONFIRM_PROCEED,
    SUBJECTALLACTION_NO_ORDERS_WORKSPACE,

    // PostAllAction
    POSTALLACTION_SELECTION_ERR,
    POSTALLACTION_NO_ORDERS_WORKSPACE,

    POST_TO_TRADER_ACTION_NO_UNPOSTED_ORDERS,

    // UpdateAction
    UPDATEACTION_SIZE_LESS_THAN_OR_EQUAL_ZERO_ERR,


    // BondInterestDialog
    BONDINTERESTDIALOG_INTERNAL_ERR,
    BONDINTERESTDIALOG_INTERNAL_CREATE_ERR,

    // NewInterestDialog
    NEWINTERESTDIALOG_INPUT_ERR,
    NEWINTERESTDIALOG_MISSING_ENTITY_ERR,
    NEWINTERESTDIALOG_INACTIVE_ENTITY_ERR,
    NEWINTERESTDIALOG_NEGATIVE_TERM_ERR,
    NEWINTERESTDIALOG_TERM_RANGE_ERR,
    NEWINTERESTDIALOG_TERM_EXCEEDS_ERR,
    NEWINTERESTDIALOG_MISSING_MATURITY_ERR,
    NEWINTERESTDIALOG_DEBT_CLASS_NOT_SET,
    NEWINTERESTDIALOG_CONFIRMATION,
    NEWINTERESTDIALOG_CONFIRM_PROCEED,
    NEWINTERESTDIALOG_RUNNING_POINTS_RANGE_ERR,
    NEWINTERESTDIALOG_RUNNING_POINTS_PARSE_ERR,
    NEWINTERESTDIALOG_EMPTY_CREDIT_FIELD_ERR,
    NEWINTERESTDIALOG_INTEREST_CREATED_CLEARING,
    NEWINTERESTDIALOG_INTEREST_CREATED_RIT,
    NEWINTERESTDIALOG_INTEREST_MIXED_OTF,

    NEWINTERESTSETTINGS_NUMBER_VALIDATOR,
    NEWINTERESTSETTINGS_GREATER,
    NEWINTERESTSETTINGS_GREATER_OR_EQUAL,
    NEWINTERESTSETTINGS_LESS_THAN_OR_EQUAL,
    NEWINTERESTSETTINGS_LESS_THAN,
    NEWINTERESTSETTINGS_MULTIPLE,
    NEWINTERESTSETTINGS_MAX_DECIMALS,
    NEWINTERESTSETTINGS_IMPLIED_MIN,

    NEWINTERESTSETTINGS_GREATER_VAL,
    NEWINTERESTSETTINGS_GREATER_OR_EQUAL_VAL,
    NEWINTERESTSETTINGS_LESS_THAN_OR_EQUAL_VAL,
    NEWINTERESTSETTINGS_LESS_THAN_VAL,


    // UpdateInterestDialog
    UPDATEINTERESTDIALOG_MUST_BE_UNIQUE,
    UPDATEINTERESTDIALOG_INTERNAL_PROBLEM,


    // BidOfferDialog
    BIDOFFERDIALOG_FAILED_ORDER_UPDATE,
    BIDOFFERDIALOG_FAILED_ORDER_CREATE,
    BIDOFFERDIALOG_INTEREST_LOCKED_ERR,
    BIDOFFERDIALOG_MULTIPLE_TRADES_ERR,
    BIDOFFERDIALOG_CANNOT_FIND_PRICE_ERR,
    BIDOFFERDIALOG_INPUT_ERR,
    BIDOFFERDIALOG_CONFIRMATION,
    BIDOFFERDIALOG_CONFIRM_PROCEED,
    BIDOFFERDIALOG_PRICE_RANGE_ERR,
    BIDOFFERDIALOG_PRICE_TICK_ERR,
    BIDOFFERDIALOG_PRICE_ALT_TICK_ERR,
    BIDOFFERDIALOG_SIZE_GREATER_ERR,
    BIDOFFERDIALOG_MIN_SIZE_ERR,
    BIDOFFERDIALOG_MIN_CLIP_SIZE_ERR,
    BIDOFFERDIALOG_SIZE_RANGE_ERR,
    BIDOFFERDIALOG_SIZE_RANGE_WARN,
    BIDOFFERDIALOG_SIZE_DEFAULT_ERR,
    BIDOFFERDIALOG_SIZE_ERR,
    BIDOFFERDIALOG_RUNNING_POINTS_ERR,
    BIDOFFERDIALOG_VALIDATION,
    BIDOFFERDIALOG_VALIDATION_ERR,
    BIDOFFERDIALOG_MAX_SIZE_ERR,
    BIDOFFERDIALOG_TOTAL_PUBLIC_SIZE_ERR,
    CREDIT_RESTRICTION_BYPASS,
    CREDIT_RESTRICTION_ERROR,
    JTT_TOTAL_SIZE,
    USER_BOND_ORDER_SIZE_MAX_ERROR,
    USER_BOND_TRADER_TRADE_SIZE_MAX_ERROR,
    USER_BOND_BROKER_TRADE_SIZE_MAX_ERROR,
    USER_BOND_TRADER_JOIN_SIZE_MAX_ERROR,
    USER_BOND_BROKER_JOIN_SIZE_MAX_ERROR,
    BLOCK_MIN_SIZE_ERROR,
    BLOCK_MAX_SIZE_ERROR,
    INVALID_ALTERNATE_CREDIT,
    
    ORDER_CLEARING_VENUES_ERROR,
    ORDER_CLEARING_METHOD_WITH_ALTERNATIVES,
    FORMAT_UNDEFINED_PRODUCT_PRICE_ERR,
    FORMAT_NO_DECIMALS_ALLOWED,
    FORMAT_INCORRECT_DECIMALS,

    // UtilService
    UTIL_INVALID_INTEREST,
    UTIL_SIZE_NOT_MULTIPLE,
    UTIL_NO_INTEREST_SELECTED,
    UTIL_COPY_NOT_SUPPORTED,
    UTIL_REFERENCE_PRICE_RANGE_ERR,
    UTIL_REFERENCE_PRICE_UPDATE_ERR,
    UTIL_DELTA_RANGE_ERR,
    UTIL_INVERTED_MARKET_ERR,
    UTIL_ORDER_AUTO_MATCHING_WARN,
    UTIL_ORDER_AUTO_MATCHING_ERROR,
    UTIL_ORDER_AUTO_JOINING_WARN,
    UTIL_ORDER_ALREADY_JOINED_ERR,

    // BidOfferPanel
    BIDOFFERPANEL_DATA_ENTRY_ERR,
    BIDOFFERPANEL_PRICE_PARSE_ERR,
    BIDOFFERPANEL_PRICE_PROMPT,
    BIDOFFERPANEL_AMOUT_PARSE_ERR,

    // HitLiftDialog
    HITLIFTDIALOG_UNSUCCESSFUL_EXECUTION,
    HITLIFTDIALOG_CANNOT_CHANGE,
    HITLIFTDIALOG_RUNNING_POINTS_RANGE_ERR,
    HITLIFTDIALOG_SIZE,
    HITLIFTDIALOG_SIZE_GREATER_ERR,
    HITLIFTDIALOG_PRICE_ERR,
    HITLIFTDIALOG_SIZE_ERR,
    HITLIFTDIALOG_INPUT_ERR,
    HITLIFTDIALOG_CONFIRMATION,

    // HitLiftPanel
    HITLIFTPANEL_DATA_ENTRY_ERR,
    HITLIFTPANEL_CANNOT_FIND_PRICE,
    HITLIFTPANEL_CANNOT_PARSE_RUNNING_POINTS,
    HITLIFTPANEL_CANNOT_FIND_SIZE,
    HITLIFTPANEL_UNSPECIFIED_TRADE,

    // TradeBookDialog
    TRADEBOOKDIALOG_DATE_ERR,
    TRADEBOOKDIALOG_INVALID_DATE_RANGE,
    TRADEBOOKDIALOG_FORMAT_ERR,
    TRADEBOOKDIALOG_CANNOT_PARSE_DATE,
    TRADEBOOKDIALOG_WRITE_ERR,
    TRADEBOOKDIALOG_CANNOT_WRITE_DATE,
    TRADEBOOKDIALOG_ERROR,
    TRADEBOOKDIALOG_REQUEST_TIMEOUT_ERR,
    TRADEBOOKDIALOG_CANNOT_QUERY_TRADE_CAPTURE,

    // PriceSheetCustomizationPanel
    PRICESHEETCUSTOMIZATIONPANEL_INPUT_ERROR,
    PRICESHEETCUSTOMIZATIONPANEL_PRICESHEET_LABEL_PROMPT,

    // PriceSheetWizardPagePanel
    PRICESHEETWIZARDPAGEPANEL_INPUT_ERR,
    PRICESHEETWIZARDPAGEPANEL_CANNOT_CREATE_EMPTY_NAME,
    PRICESHEETWIZARDPAGEPANEL_NAME_TOO_LONG,
    PRICESHEETWIZARDPAGEPANEL_PRICESHEET_NAME_ERR,
    PRICESHEETWIZARDPAGEPANEL_DUPLICATE_PRICE_SHEET_NAME,
    PRICESHEETWIZARDPAGEPANEL_SERVER_ERR,
    PRICESHEETWIZARDPAGEPANEL_FAILED_TO_CREATE_NONE_SELECTED,
    PRICESHEETWIZARDPAGEPANEL_FAILED_TO_CREATE,
    PRICESHEETWIZARDPAGEPANEL_PRICE_SHEET_EXISTS,
    PRICESHEETWIZARDPAGEPANEL_PRICE_SHEET_NOT_SELECTED,
    PRICESHEETWIZARDPAGEPANEL_CONFIRMATION,
    PRICESHEETWIZARDPAGEPANEL_CONFIRM_DELETE,
    PRICESHEETWIZARDPAGEPANEL_USE_PV_DELETE,
    PRICESHEET_PRODUCT_EXCEEDED_MAX_INTERESTS,
    
    // WorkspaceWizardPagePanel
    WORKSPACEWIZARDPAGEPANEL_SERVER_ERR,
    WORKSPACEWIZARDPAGEPANEL_NO_WORKSPACE_SELECTED,
    WORKSPACEWIZARDPAGEPANEL_INPUT_ERR,
    WORKSPACEWIZARDPAGEPANEL_EMPTY_WORKSPACE,
    WORKSPACEWIZARDPAGEPANEL_NAME_TOO_LONG,
    WORKSPACEWIZARDPAGEPANEL_INVALID_NAME,
    WORKSPACEWIZARDPAGEPANEL_DUPLICATE_WORKSPACE,
    WORKSPACEWIZARDPAGEPANEL_FAILED_TO_CREATE,
    WORKSPACEWIZARDPAGEPANEL_WORKSPACE_EXISTS,
    WORKSPACEWIZARDPAGEPANEL_NO_WORKSPACE_SELECTED_RENAME,
    WORKSPACEWIZARDPAGEPANEL_CANNOT_RENAME,
    WORKSPACEWIZARDPAGEPANEL_NO_WORKSPACE_SELECTED_DELETE,
    WORKSPACEWIZARDPAGEPANEL_CONFIRMATION,
    WORKSPACEWIZARDPAGEPANEL_CONFIRM_DELETE,
    WORKSPACEWIZARDPAGEPANEL_UPDATE_WORKSPACE_ERROR,
    // ProductViewTableModel
    PRODUCTVIEWTABLEMODEL_VALIDATION,
    PRODUCTVIEWTABLEMODEL_INVALID_RUNNING_POINTS,
    PRODUCTVIEWTABLEMODEL_INTEREST_HAS_UPFRONT_PMT,
    PRODUCTVIEWTABLEMODEL_CONFIRM_CONTINUE,

    // AsynchMessageHandler
    ASYNCHMESSAGEHANDLER_SERVER_ERR,
    ASYNCHMESSAGEHANDLER_CANNOT_CREATE_INTEREST,
    ASYNCHMESSAGEHANDLER_BOND_NOT_AVAILABLE,
    ASYNCHMESSAGEHANDLER_CANNOT_CREATE_ORDER,

    ASYNCHMESSAGEHANDLER_CANNOT_UPDATE_ORDER,
    ASYNCHMESSAGEHANDLER_MULTIPLE_DARK_PRICES_NOT_ALLOWED,
    ASYNCHMESSAGEHANDLER_MULTIPLE_PRICES_NOT_ALLOWED,
    ASYNCHMESSAGEHANDLER_CANNOT_UPDATE_NOT_ACTIVE,
    ASYNCHMESSAGEHANDLER_CANNOT_DELETE_ORDER,
    ASYNCHMESSAGEHANDLER_FIRM_FAILED_STATUS_CHANGED,
    ASYNCHMESSAGEHANDLER_HOLD_FAILED_STATUS_CHANGED,

    ASYNCHMESSAGEHANDLER_INACTIVE_ORDERS,

    ASYNCHMESSAGEHANDLER_CANNOT_POST_ORDER,
    ASYNCHMESSAGEHANDLER_CANNOT_UNPOST_ORDER,

    ASYNCHMESSAGEHANDLER_HIT_CANNOT_PROCESS,
    ASYNCHMESSAGEHANDLER_LIFT_CANNOT_PROCESS,

    ASYNCHMESSAGEHANDLER_FAILED_INTEREST_TRADING_HALTED,
    ASYNCHMESSAGEHANDLER_FAILED_INTEREST_NOT_ACTIVE,
    ASYNCHMESSAGEHANDLER_FAILED_LIVE_TRADE_NOT_ACTIVE,
    ASYNCHMESSAGEHANDLER_FAILED_AUCTION_FIXING_EXPIRED,

    ASYNCHMESSAGEHANDLER_EXECUTION_UNSUCCESSFUL,

    ASYNCHMESSAGEHANDLER_FAILED_PRICE_NOT_AVAILABLE,
    ASYNCHMESSAGEHANDLER_CHANGED,
    ASYNCHMESSAGEHANDLER_PRICE_CHANGED,
    ASYNCHMESSAGEHANDLER_FAILED_SIZE_NOT_AVAILABLE,
    ASYNCHMESSAGEHANDLER_FAILED_SIZE_NOT_MULTIPLE,
    ASYNCHMESSAGEHANDLER_UNSUCCESSFUL_PLACEMENT,
    ASYNCHMESSAGEHANDLER_UNCONSENTED_AUTO_MATCH,
    ASYNCHMESSAGEHANDLER_INVERTED_MARKET,
    ASYNCHMESSAGEHANDLER_CANNOT_TRADE_CORELLATED,
    ASYNCHMESSAGEHANDLER_MARKET_LOCKED,

    ASYNCHMESSAGEHANDLER_UNSUCCESSFUL_UPDATE,
    ASYNCHMESSAGEHANDLER_CANNOT_CHANGE_STATUS,
    ASYNCHMESSAGEHANDLER_ERROR,

    ASYNCHMESSAGEHANDLER_MARKET_DEPTH_CHNAGED,
    ASYNCHMESSAGEHANDLER_UNSUCCESSFULL_EXECUTION,
    ASYNCHMESSAGEHANDLER_TRY_AGAIN,

    ASYNCHMESSAGEHANDLER_SORRY_TRADE_IN_PROGRESS,
    ASYNCHMESSAGEHANDLER_SORRY_UNSUCCESSFULL_EXECUTION,
    ASYNCHMESSAGEHANDLER_TRADE_IN_PROGRESS_ON_UPDATE,
    ASYNCHMESSAGEHANDLER_TRADE_IN_PROGRESS_ON_CREATE,
    ASYNCHMESSAGEHANDLER_TRADE_IN_PROGRESS_PLEASE_JOIN,

    ASYNCHMESSAGEHANDLER_CLEARING_MISMATCH,
    ASYNCHMESSAGEHANDLER_UNCLEAR_ERROR,
    
    ASYNCHMESSAGEHANDLER_INTEREST_ON_ERROR_STATUS,
    
    INTEREST_LOCKED_FOR_CLEARING_ERROR,
    USER_NOT_ELIGIBLE_CLEARING_ERROR,

    // PriceSheetPanel
    PRICESHEETPANEL_CONFIRMATION,
    PRICESHEETPANEL_CONFIRM_PROCEED,
    PRICESHEETPANEL_UNSUCCESSFUL_FIRM,

    // HOLDALL Dialog
    HOLDALLACTION_HOLD_ALL,
    HOLDALLACTION_HOLD_ALL_CDS_CONFIRM,
    HOLDALLACTION_HOLD_ALL_IGB_CONFIRM,
    HOLDALLACTION_HOLD_ALL_CDS_FLOATING_CONFIRM,
    HOLDALLACTION_HOLD_ALL_IGB_FLOATING_CONFIRM,

    // Resubmit Dialog
    RESUBMITACTION_SUBMIT,
    RESUBMITACTION_SUBMIT_CDS_CONFIRM,
    RESUBMITACTION_SUBMIT_IGB_CONFIRM,
    RESUBMIT_ERROR,
    RESUBMIT_CANNOT_GET_CANDIDATES,
    RESUBMITACTION_NO_ORDERS_AVAILABLE,
    // GUIExceptionhandler
    GUIEXCEPTIONHANDLER_ERROR,
    GUIEXCEPTIONHANDLER_DRIVE_NOT_ACCESSIBLE,
    GUIEXCEPTIONHANDLER_OUT_OF_MEMORY,

    // RuleValidator
    RULEVALIDATOR_PRICE_VARIANCE,
    RULEVALIDATOR_SIZE_LIMIT_MULTIPLE,
    RULEVALIDATOR_MIFID_PRICE_VARIANCE,
    RULEVALIDATOR_MIFID_PRICE_VARIANCE_ERROR,
    RULEVALIDATOR_PRICE_MAX_DURING_TRADE,
    RULEVALIDATOR_INTEREST_LOCKED,
    RULEVALIDATOR_CAN_NOT_LOAD_DESKTOP,

    // MarketValidator
    MARKETVALIDATOR_PRICE_PERMISSION_ERROR,
    MARKETVALIDATOR_TRADE_PERMISSION_ERROR,
    MARKETVALIDATOR_BLOCK_TRADE_PERMISSION_ERROR,
    MARKETVALIDATOR_CROSS_TRADE_PERMISSION_ERROR,
    MARKETVALIDATOR_VOICE_RFQ_TRADE_PERMISSION_ERROR,
    MARKETVALIDATOR_VOICE_BROKERED_TRADE_PERMISSION_ERROR,
    MARKETVALIDATOR_PACKAGE_TRADE_PERMISSION_ERROR,
    MARKETVALIDATOR_PACKAGE_HEDGE_TRADE_PERMISSION_ERROR,
    MARKETVALIDATOR_TRADE_INIT_PERMISSION_ERROR,
    MARKETVALIDATOR_TRADE_AGG_PERMISSION_ERROR,
    MARKETVALIDATOR_ORDER_TRADER_PERMISSION_ERROR,
    MARKETVALIDATOR_SERVER_BROKE_PERMISSION_ERROR,
    MARKETVALIDATOR_FIX_USER_NOT_PERMITTED_TO_ACT_ON_BEHALF_OF_TRADER_ERROR,
    MARKETVALIDATOR_INTERACTIVITY_ERROR,
    MARKETVALIDATOR_BLOCK_TRADE_DISABLED_ERROR,
    MARKETVALIDATOR_VOICE_RFQ_DISABLED_ERROR,
    MARKETVALIDATOR_VOICE_BROKERED_TRADE_DISABLED_ERROR,
    MARKETVALIDATOR_JOIN_PERMISSION_ERROR,
    MARKETVALIDATOR_RIT_PERMISSION_ERROR,
    MARKETVALIDATOR_BROKER_PROFILE_PERMISSION_ERROR,
    MARKETVALIDATOR_BROKER_PROFILE_JURISDICTION_PERMISSION_ERROR,
    /* FIX Messages */
    TICKET_NOT_AVAILABLE,
    JTT_NOT_IN_PROGRESS_ERROR,
    
    // exdendAuctionSession
    AUCTION_SESSION_EXTEND_BAD_PARAMETER,
    AUCTION_SESSION_EXTEND_NOT_ACTIVE,
    AUCTION_SESSION_TIMER_COMPLETE_IGNORE,
    AUCTION_SESSION_MAX_SIZE_BAD_PARAMETER,
    AUCTION_SESSION_MAX_SIZE_TOO_LOW,
    AUCTION_SESSION_FLUSH_AND_BENCHMARK_AT_EXPIRY_ERROR,
    LIVETRADE_MAX_SIZE_ERROR,
    
    AUCTION_RANGE_ERROR, 
    AUCTION_NUMBER_FORMAT_ERROR,
    AUCTION_LENGTH_ERROR,
    
    AUCTION_DUP_GROUP_NAME,
    AUCTION_GROUP_DOES_NOT_EXIST,
    AUCTION_INTEREST_ERROR,
    AUCTION_INTEREST_DOES_NOT_EXIST,
    AUCTION_IN_PROGRESS_ERROR,
    AUCTION_NOT_IN_PROGRESS_ERROR,
    AUCTION_SESSION_DUPLICATE_ORDER,
    AUCTION_SESSION_PRICE_ERROR,
    AUCTION_SESSION_OE_DISABLED_ERROR,
    AUCTION_START_ERROR,
    AUCTION_ROUND_PRICE_ERROR,
    AUCTION_STOP_ERROR,
    AUCTION_PRICE_PARSE_ERR,
    AUCTION_PRICE_RANGE_ERR,
    AUCTION_PRICE_TICK_ERR,
    AUCTION_PRICE_ALT_TICK_ERR,
    AUCTION_INCORRECT_DECIMALS,
    AUCTION_SPREAD_TOO_WIDE,
    FIXING_LIVETRADE_ERROR,
    AUCTION_PRICE_VARIANCE,
    AUCTION_PRICE_VARIANCE_BELOW,
    AUCTION_PRICE_VARIANCE_ABOVE,
    SESSION_ORDER_PRICE_OUT_OF_RANGE,
    AUCTION_INVERTED_MARKET_ERROR,
    AUCTION_CHOICE_MARKET_ERROR,
    AUCTION_SPREAD_ALREADY_SUBMITTED_ERROR,
    AUCTION_GROUP_DELETE_CONFIRMATION,
    NEW_TERM_ALREADY_EXISTS_ERR,
    NEW_TERM_ORDER_NOT_SUBMITTED_ERR,
    AUCTION_INTEREST_LOCKED_WARNING,
    AUCTION_INTEREST_IN_JTT_WARNING,
    AUCTION_INTEREST_IN_AUCTION_WARNING,
    AUCTION_NO_INTEREST_AVAILABLE_FOR_TRADING_ERROR,
    AUCTION_INCONSISTENT_SPREAD_PRICES_STATE,
    AUCTION_INCONSISTENT_MIN_TRADE_SIZE_SOURCE_ERROR,
    TRADABLE_SESSION_ORDER_PRICE_WORSE_THAN_MID_ERROR,
    IMPLIED_TRADER_ERROR,
    GHOST_IN_PROGRESS_ERROR,
    GHOST_STOP_ERROR,
    GHOST_START_LOCKED_INTEREST_ERROR,
    GHOST_SESSION_NOT_IN_PROGRESS_ERROR,
    GHOST_SESSION_DUPLICATE_ORDER,
    ACTIVE_SESSION_ORDER_STATUS_ERROR,
    GHOST_SESSION_PRICE_ERROR,
    GHOST_PRICE_OUT_OF_RANGE_ERROR,
    SESSION_ICEBERG_ERROR,
    
    // Auction Grid - Interest Panel
    SINGLE_PRICE_LEVEL_ERR,
    PARTIAL_SINGLE_PRICE_LEVEL_ERR,

    // Bootstrapper messages
    BOOTSTRAPPER_ERR_INTERRUPTED,
    BOOTSTRAPPER_ERR_TIMED_OUT_1,
    BOOTSTRAPPER_ERR_TIMED_OUT_2,
    BOOTSTRAPPER_ERR_GENERAL_EXECUTION_PROBLEM,
    BOOTSTRAPPER_ERR_UNKNOWN_1,
    BOOTSTRAPPER_ERR_CONFIG_1,
    BOOTSTRAPPER_ERR_CONFIG_2,
    BOOTSTRAPPER_ERR_UNKNOWN_2,
    BOOTSTRAPPER_ERR_AUTHENTICATION_FAILED_GENERIC,
    BOOTSTRAPPER_ERR_AUTHENTICATION_COMM_PROBLEM,
    BOOTSTRAPPER_ERR_AUTHENTICATION_ENCRYPT_PROBLEM,
    BOOTSTRAPPER_ERR_AUTHENTICATION_PARSE_PROBLEM,
    BOOTSTRAPPER_ERR_AUTHENTICATION_UNEXPECTED_PROBLEM,
    BOOTSTRAPPER_ERR_AUTHENTICATION_CONFIG_2,
    BOOTSTRAPPER_P1_INITIALIZING,
    BOOTSTRAPPER_ERR_FATAL,
    BOOTSTRAPPER_ERR_ACQUIRE_LOCK,
    BOOTSTRAPPER_ERR_SYNC_STAGE,
    BOOTSTRAPPER_ERR_SYNC_STAGE_CACHE_D,
    BOOTSTRAPPER_ERR_SYNC_STAGE_DOWNLOAD_D,
    BOOTSTRAPPER_ERR_SYNC_STAGE_DOWNLOAD_D1,
    BOOTSTRAPPER_ERR_SYNC_STAGE_DOWNLOAD_D2,
    BOOTSTRAPPER_ERR_SYNC_STAGE_DOWNLOAD_D3,
    BOOTSTRAPPER_ERR_SYNC_STAGE_FILE_FAILED,
    BOOTSTRAPPER_ERR_SYNC_CACHE,
    BOOTSTRAPPER_ERR_P2_MISSING,
    BOOTSTRAPPER_ERR_SYNC_TOO_MANY_ATTEMPTS,
    BOOTSTRAPPER_ERR_SYNC_UNKNOWN,
    BOOTSTRAPPER_ERR_LAUNCH,
    BOOTSTRAPPER_PREAUTHENTICATING,
    BOOTSTRAPPER_UPDATING_VERSION,

    BOOTSTRAPPER_ERR_START,

    DEFAULTS_GTE_SIZE,
    DEFAULTS_LESS_SIZE2,
    DEFAULTS_LESS_OR_EQUAL_SIZE,
    DEFAULTS_MULT_LOT_SIZE,
    DEFAULTS_BUTTON_GTE_PREVIOUS,
    DEFAULTS_PRICE_MAX_DECIMALS,
    DEFAULTS_PRICE_TICK_32,
    DEFAULTS_FRACTION_PRICE_TICK,
    DEFAULTS_CTD_MIN,
    DEFAULTS_CTD_MAX,
    LEG_TRADE_ROUNDING_LOT_SIZE_ERR,
    CANCEL_SESSION_ORDER_ERROR,
    CANCEL_SESSION_ERROR,
    UPDATE_SESSION_ORDER_ERROR,
    COMPLETE_SESSION_ERROR,
    CHANGE_SESSION_PRICE_ERROR,
    CHANGE_SESSION_CROSS_ERROR,
    DUPLICATE_INTEREST_SYMBOL,
    SYMBOL_TOOL_UNAVAILABLE,
    SYMBOL_TOOL_UNAVAILABLE_NEW_INTEREST,
    FIX_ORDER_NOT_FOUND,
    FIX_LOCKED_ORDER_CANNOT_BE_CANCELLED,
    FIX_LOCKED_ORDER_CANNOT_BE_UPDATED,
    FIX_ORDER_LIVE_MARKET_TYPE_CANNOT_CHANGE,
    FIX_NO_LIVE_TRADE_IN_PROGRESS,
    FIX_INTEREST_DOES_NOT_EXIST,
    FIX_ORDER_TYPE_CANNOT_BE_CHANGED,
    FIX_ORDER_SIDE_CANNOT_BE_CHANGED,
    FIX_DUPLICATE_CL_ORDER_ID,
    FIX_MAX_ORDER_LATENCY_EXCEEDED,
    FIX_ORDER_INTEREST_CANNOT_BE_CHANGED,
    FIX_CANNOT_UPDATE_OTHER_TRADERS_MATCHING_ORDER,
    FIX_CANNOT_UPDATE_OTHER_TRADERS_GHOST_ORDER,
    TRADER_CLEARING_VENUES_ERROR,
    GHOST_PRICE_RANGE_ERR,
    TRADING_CAPABILITY_TRADING_ENABLED,
    TRADING_CAPABILITY_TRADING_DISABLED,
    INTEREST_UPDATE_DURING_SESSION_ERROR,
    INTEREST_NOT_FOUND_ERROR,
    MULTI_PRICE_DBV_ERROR,
    RFQ_ENTITY_NOT_ENABLED,
    RFQ_INVALID_INTEREST,
    RFQ_MIN_RESPONDERS_ERROR,
    RFQ_MIN_SIZE_ERROR,
    RFQ_MAX_SIZE_ERROR,
    RFQ_LOT_SIZE_ERROR,
    RFQ_INVALID_QUOTE_ID,
    RFQ_INVALID_REQUEST_FOR_QUOTE,
    RFQ_INVALID_QUOTE_SIDE,
    RFQ_TWO_SIDED_QUOTE_EXPECTED,
    RFQ_BROKER_REQUEST_PERMISSION_ERROR,
    RFQ_TRADER_REQUEST_PERMISSION_ERROR,
    RFQ_BROKER_ANONYMOUS_REQUEST_PERMISSION_ERROR,
    RFQ_TRADER_ANONYMOUS_REQUEST_PERMISSION_ERROR,
    RFQ_BROKER_QUOTE_PERMISSION_ERROR,
    RFQ_TRADER_QUOTE_PERMISSION_ERROR,
    RFQ_INVERTED_QUOTE_PRICES,
    RFQ_LAST_LOOK_NOT_ENABLED_FOR_INTEREST,
    RFQ_LAST_LOOK_NOT_ENABLED_FOR_USER,
    RFQ_REQUEST_FOR_QUOTE_NOT_ACTIVE,
    RFQ_DUPLICATE_REQUEST,
    RFQ_ERROR_TITLE,
    RFQ_NO_ENTITLED_ENTITIES,
    RFQ_NO_ENTITLED_TRADERS,
    RFQ_ACCEPTED_SIDE_SWITCH_ERROR,
    RFQ_WRONG_ACCEPTED_SIDE_ERROR,
    RFQ_REQUEST_FOR_QUOTE_NOT_ACTIVE_FOR_TRADER,
    RFQ_RESERVE_PRICE_MISSING,
    RFQ_RESERVE_PRICE_NOT_ALLOWED,
    RFQ_QUOTE_PRICE_NOT_WITHIN_SPREAD,
    RFQ_INVALID_QUOTE_TIMEOUT,
    RFQ_RESERVE_PRICE_WITH_BOTH,
    TRADE_LIMIT_CLIP_SIZE_ERROR,
    TRADE_LIMIT_BREACHED_ERROR,
    TRADE_LIMIT_EXCEEDED_ERROR,
    TRADE_LIMIT_EXCEEDED_3RD_PARTY_ERROR,
    TRADE_LIMIT_UNDEFINED,
    LIMITS_SERVICE_REJECTION_BUSINESS,
    LIMITS_SERVICE_REJECTION_TECHNICAL,
    LIMITS_SERVICE_REJECTION_WITH_MESSAGE,
    LIMITS_SERVICE_ERROR,
    LIMITS_SERVICE_INTERNAL_ERROR,
    USER_SUSPENDED_ERROR,
    LEGAL_ENTITY_SUSPENDED_ERROR,
    INTEREST_AUCTION_DISABLED_ERROR,
    INTEREST_GHOST_DISABLED_ERROR,
    DESK_BOOK_DELETE_WARNING,
    DESK_BOOK_RESET_WARNING,
    DESK_BOOK_RESET_CONFIRM,
    DESK_BOOK_CANCEL_WARNING,
    MIN_TRADE_SIZE_ERROR,
    MIN_TRADE_CLIP_SIZE_ERROR,
    C2C_RESTRICTION_ERROR,
    CANCEL_TRADE_ERROR,
    NO_LEGAL_ENTITY_ERROR,
    BOND_ORDER_SIZE_MINIMUM,
    PROXIMITY_PRICE_WORSE_THAN_ORDER_PRICE,
    MIFID_INVALID_INSTRUMENT_ERROR,

    // bond settings pld - related description
    /** Order Price Settings **/
    PriceConvention_DES,
    PriceTick_DES,
    AlternatePriceTick_DES,
    MinPriceDecimals_DES,
    SizeScale_DES,
    LotSize_DES,
    DefaultSize_DES,
    MaxOrderSize_DES,
    MinSize_DES,
    MaxSizeDecimals_DES,
    MatchingMinSize_DES,
    MatchingButton0_DES,
    MatchingButton1_DES,
    MatchingButton2_DES,
    MatchingButton3_DES,
    UnpostFixMatchTrade_DES,
    CashBondSwitchConfirmation_DES,
    
    /** Ghost Trading Settings **/
    ShowGhostJoinIndicator_DES,
    GhostTradeIndicatorDuration_DES,
    UnpostGhostTrade_DES,
    GhostAllowAlternatePrice_DES,
    GhostJoinDirectionType_DES,
    GhostJoinIndicatorType_DES,
    GhostBestOrderSetsMid_DES,
    GhostCrossPriceStrategy_DES,
    GhostBidOfferSpread_DES,
    GhostAutoFlushPeriod_DES,
    GhostTightMarketIndicator_DES,
    GhostTightMarketIndicatorRange_DES,
    GhostTradeResetsMid_DES,
    
    /** JTT Settings **/
    ShowJoinIndicator_DES,
    JTTJoinAmount_DES,
    ShowJTTJoinDirection_DES,
    JTTMinSize_DES,
    JTTButton0_DES,
    JTTButton1_DES,
    JTTButton2_DES,
    JTTButton3_DES,
    WorkupTimeout_DES,
    WorkupExtendTimeout_DES,
    WorkupPhaseOneTimeout_DES,
    RestartJttTimer_DES,
    UnpostJTT_DES,
    MinTradeSizeSource_DES,
    RealTimeTradeCompletion_DES,
    PriceTickMultiple_DES,
    StartOMAfterJTT_DES,
    AllowPostUnfilledToOM_DES,
    
    /** Location Settings **/
    InteractiveAccessLevel_DES,
    AutoMatchingEnabled_DES,
    EnableMultiPriceDBV_DES,
    AutoSubject_DES,
    SinglePriceLevel_DES,
    MaxPriceDecimals_DES,
    OrderClearingDuration_DES,
    NonEMClearingSpread_DES,
    
    HigherPriceLimit_DES,
    LowerPriceLimit_DES,
    
    SuppressInterestLock_DES,
    ShowMatchingConfirmation_DES,
    DisTradeTKAccessForTrader_DES,
    ShowTradedSize_DES,
    BlockedFromFixApi_DES,
    BlockPublishedToPortal_DES,
    EMClearing_DES,
    CleanupState_DES,
    HighSpeedMarket_DES,
    PublishReferencePrice_DES,
    JTTCancelsMatching_DES,
    MatchingCancelsOpenmatch_DES,

    ExternalInstrumentID_DES,
    TradingSystemID_DES,
    ImpliedMinSize_DES,
    ImplicationEnabled_DES,
    AutoAddToVMEnabled_DES,

    
    SLEEVE_DUPLICATE_ORDER_ERROR,
    SLEEVE_INVALID_SESSION_ERROR,
    SLEEVE_NO_LOCK_ERROR,
    
    OTO_TRIGGER_MISSING_ERROR,
    OTO_DIFF_SIDES_ERROR,
    OTO_SIZE_ERROR,
    OTO_TARGET_ALREADY_TARGETED_ERROR,
    OTO_TARGET_IS_A_TRIGGER_ERROR,
    OTO_SIZES_NOT_EQUAL_ERROR,
    OTO_INTERESTS_NOT_DISTINCT_ERROR,
    OTO_INSTITUTIONS_NOT_DISTINCT_ERROR,
    OTO_TRIGGER_CANCELLED,

    INVITATION_START_ERROR,
    INVITATION_STOP_ERROR,
    INVITATION_UPDATE_ERROR,
    INVITATION_COMPLETION_TIME_ERROR,
    NOT_VALID_FOR_INVITATION_SESSION_ERROR,
    NO_INVITED_TRADER_ERROR,
    INVITATION_SESSION_NOT_IN_PROGRESS_ERROR,
    INVITATION_SESSION_DUPLICATE_ORDER,
    INVITATION_ORDER_REJECTED_NO_VENUE,
    INVITATION_ORDER_REJECTED_MULTIPLE_VENUES,
    INVITATION_ORDER_REJECTED_AON_OVERRIDE,
    INVITATION_SESSION_PRICE_ERROR,
    FIX_CANNOT_UPDATE_OTHER_TRADERS_INVITATION_ORDER,
    FIX_INVITATION_USER_HAS_NO_REG_INST_TYPE,
    FIX_INVITATION_USER_HAS_NO_MATCHED_FOOTPRINT,
    FIX_INVITATION_LIMIT_PRICE_WORSE,

    OCO_CONCURRENT_TRADE,
    ANONYMOUS_JTT_ERROR,

    BGC_ONLY_TS_ID_MANDATORY,

    SERVICE_REJECTION_WITH_MESSAGE,
    
    PM_TEMPLATE_MISSING_FIELD,

    MAX_LIST_COUNT_EXCEEDED,
    DELETE_LAST_LIST,

    LIST_NAME_UNIQUE,
    LIST_NAME_MAX_LENGTH,
    LIST_INSTRUMENT_MAX_LENGTH,
    LIST_INSTRUMENT_COUNT,
    LIST_INSTRUMENT_INVALID,
    
    ORDER_MIN_GOODFOR_TIME,    
    ALREADY_JOINED_RTT_SESSION,
    JOIN_RTT_SESSION_PRICE_ERROR,

    /**
     * Clearing Service related
     */    
    CLEARING_MISMATCH_ERROR,
    WRONG_LEGAL_ENTITY_ERROR,
	/**
	 * The semicolon ends the constant list, and every field and method below is shared by all
	 * constants. A constant added here without a properties entry is reported in the orphan
	 * warning at load time rather than failing.
	 */
	CROSS_BRAND_UNSUCCESSFUL_FIRM;

    /**
     * This is the resource name only; the static block prefixes "config/", while callers of
     * init(String) supply the full path themselves.
     */
    public static final String PROP_FILE =  "cm-messages.properties";
    /**
     * Declared before the static block so it is already set when load-time warnings and errors are
     * logged.
     */
    private static final Logger logger = LoggerFactory.getLogger(MsgCode.class);

    /**
     * Suffix joined to a setting type name in getBondSettingDescription to form a constant name.
     */
    private static final String BOND_SETTING_POST_DES = "_DES";
    /**
     * Returned by resolveMsg, with the constant name in place of %s, when MAP holds no text for a
     * code; it is not thrown.
     */
    private static final String NO_MSG_FOR_CODE_ERROR = "Unable to resolve message for Code = '%s'.";
    /**
     * Formatted with the unknown key and the Class object, whose toString adds the "class "
     * prefix; for example, key FOO gives "Value 'FOO' is not declared in 'class
     * com.caldadex.core.msg.MsgCode' class."
     */
    private static final String NO_FIELD_FOR_MSG_ERROR = "Value '%s' is not declared in '%s' class.";
    /**
     * Thrown by resolveMsg while MAP is empty, which covers both a failed load and a file whose
     * keys match no constant.
     */
    private static final String NOT_INITED_ERROR = "MsgCode has not been initialized.";

    /**
     * Enum constants are created before any other static field, and static fields and blocks then
     * run in textual order. This map must therefore stay above the static block, because init
     * writes into it and would otherwise find it still null. It is never cleared, so repeated init
     * calls add or overwrite entries but never remove earlier ones.
     */
    private static final Map<MsgCode,String> MAP = new EnumMap<MsgCode, String>(MsgCode.class);

    static {
        // An IOException here is logged and not rethrown, so class loading never fails because of
        // the file. MAP then stays empty, and the first resolveMsg call throws NOT_INITED_ERROR.
        try {
            // After this call, MAP holds one entry per distinct file key that names a constant.
            init("config/" + PROP_FILE);
        } catch (IOException e) {
            logger.error("Unable to load message property file config/" + PROP_FILE, e);
        }
    }

    /**
     * Opens the resource and delegates parsing to init(InputStream). The finally block closes the
     * stream whether loading succeeds or throws.
     */
    public static void init(final String propsFile) throws IOException {
        InputStream is = ResourceLoader.getResourceAsStream(propsFile);
        try {
            init(is);
        } finally {
            // The null check only guards close; the stream passed to init(InputStream) is not
            // checked, and Properties.load throws NullPointerException on a null stream.
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Parses the stream into MAP and then logs up to two warnings, neither of which stops loading:
     * one for file keys with no matching constant, and one for constants with no text. Entries
     * left in MAP by earlier calls count as present in the second check.
     */
    public static void init(final InputStream is) throws IOException {
        StringBuilder missingFieldsErr = new StringBuilder();
        // The MsgProperties instance itself stays empty, because Properties.load hands each parsed
        // key and value to the overridden put, which writes into MAP instead. A key that appears
        // twice in the file is put twice, so its last value wins. The builder collects one line
        // per unknown key.
        new MsgProperties(missingFieldsErr).load(is);
        if (missingFieldsErr.length() > 0) {
            logger.warn(String.format("There are missing mappings in the property file:%n%s", missingFieldsErr));
        }
        List<MsgCode> orphanCodes = new ArrayList<MsgCode>();
        // Scans every constant in declaration order, and a constant is an orphan when MAP has no
        // entry for it; the printed list, e.g. [PRICE_INACTIVE, OCO_CONCURRENT_TRADE], therefore
        // follows enum order, not file order.
        for (MsgCode msgCode : MsgCode.values()) {
            String description = MAP.get(msgCode);
            if (description == null) {
                orphanCodes.add(msgCode);
            }
        }
        if (!orphanCodes.isEmpty()) {
            logger.warn(String.format("Existing MsgCodes with missing descriptions in message property file:%n%s", orphanCodes));
        }
    }

    /**
     * Properties subclass used only as a parser: load drives put, and put converts each key to a
     * constant and stores the text in MAP instead of in this table.
     */
    private static class MsgProperties extends Properties {

        private static final long serialVersionUID = -430731072757397402L;
        
        /**
         * Builder owned by the calling init, which reads it after load returns to decide whether
         * to warn.
         */
        private final StringBuilder err;
        private MsgProperties(StringBuilder err) {
            this.err = err;
        }

        @Override
        public synchronized Object put(Object key, Object value) {
            try {
                // valueOf throws IllegalArgumentException for a key that names no constant. The
                // value returned is the previous text for that constant, or null the first time
                // the constant is seen.
                return MAP.put(MsgCode.valueOf(key.toString()), value.toString());
            } catch (IllegalArgumentException e) {
                // Unknown keys are recorded and skipped instead of aborting the load, so one stray
                // key does not drop the rest of the file.
                String errorMsg = String.format(NO_FIELD_FOR_MSG_ERROR, key, MsgCode.class);
                err.append(errorMsg).append('\n');
                // Properties.load ignores the result of put, so returning the value here has no
                // effect on loading.
                return value;
            }

        }

        @Override
        public String toString() {
            // Returns fixed text regardless of content.
            return "MsgProperties{}";
        }
    }

    /**
     * Plain lookup with no placeholder handling: text is returned as stored, so any ${name}
     * markers stay in place.
     */
    public static String resolveMsg(MsgCode msgCode) {
        // An empty MAP means no load stored anything. This throws even for codes that would
        // otherwise just get the "Unable to resolve" text.
        if (MAP.isEmpty()) {
            throw new RuntimeException(NOT_INITED_ERROR);
        }
        // EnumMap.get returns null for a null argument, so a null code yields "Unable to resolve
        // message for Code = 'null'." rather than an exception.
        String rtn = MAP.get(msgCode);
        return rtn == null ? String.format(NO_MSG_FOR_CODE_ERROR, msgCode) : rtn;
    }

    /**
     * Matches ${name}, where name is one or more letters, digits or underscores. There is one
     * capture group, so groupCount() is 1 and the group taken below is the name. Text like ${a-b}
     * or ${} does not match and is left as is.
     */
    private static final Pattern placeholder = Pattern.compile("\\$\\{(\\w+)\\}");

    /**
     * Resolves the text, then replaces each placeholder in turn, leftmost first, with its
     * parameter value. Missing or unsupported names become "[Unknown]" and are logged rather than
     * thrown. With no placeholders, parameters is never read; with any placeholder, a null
     * parameters throws NullPointerException.
     */
    public static String resolveMsg(MsgCode msgCode, MsgParameters parameters) {
        String string = resolveMsg(msgCode);
        final Matcher matcher = placeholder.matcher(string);
        while (matcher.find()) {
            // Example: for "Size ${size} above ${max}" with size 5 and max 10, the first pass
            // finds ${size}, s is "size", and the text becomes "Size 5 above ${max}". The second
            // pass gives "Size 5 above 10", and the third find fails and ends the loop.
            final String s = matcher.group(matcher.groupCount());
            Object o = null;
            try {
                // get may throw ParameterNotSupportedException; it is logged and o stays null, so
                // an unsupported name is logged twice, once here and once as not found below.
                o = parameters.get(s);
            } catch (ParameterNotSupportedException e) {
                logger.warn(String.format("%s. Parameter is not supported: %s. Parameters supported: %s", msgCode, s, parameters.names()));
            }
            // o is null either after that exception or when get returns null. The placeholder is
            // then replaced by "[Unknown]", so the loop still advances instead of finding the same
            // marker forever.
            if (o == null) {
                logger.warn(String.format("%s. Could not find parameter: %s. Parameters available: %s", msgCode, s, parameters.names()));
                o = "[Unknown]";
            }
            // replaceFirst replaces the leftmost match, which is the one just found because every
            // search starts at index 0 of the current text. reset then points the matcher at the
            // new text so the next find starts over. Inserted text is scanned too, so a value that
            // contains ${name} is expanded on a later pass.
            string = matcher.replaceFirst(escape(o.toString()));
            matcher.reset(string);
        }
        return string;
    }

    /**
     * Matcher.replaceFirst treats backslash and dollar in the replacement as escape and group
     * references, so a value like "$5" would otherwise be read as a group reference. Backslashes
     * are doubled first and dollars are then prefixed with a backslash; reversing that order would
     * double the backslashes just added. Example: "a$b\c" becomes "a\$b\\c".
     */
    private static String escape(String input) {
        return input == null ? null : input.replace("\\", "\\\\").replace("$", "\\$");
    }
    
    /**
     * Header placed before the regional contact lines.
     */
    private static final String SUPPORT_INFO = "For training, general information or troubleshooting\nplease contact our global support desks:";
    /**
     * Builds plain text: the header and a newline, then one "region<TAB>phone" line for each
     * region whose name is non-null and non-empty, in the order Americas, Europe, Asia, and
     * finally the support email with no trailing newline. MAP is not used, so this works even if
     * message loading failed. A null si throws NullPointerException at the first getter.
     */
    public static String getSupportDetailMessage(SupportInformation si) {
    	StringBuilder builder = new StringBuilder(SUPPORT_INFO).append("\n");
    	// Only the region name is checked. The phone is appended as is, and StringBuilder appends
    	// a null String as the text "null".
    	if (si.getAmericasRegion() != null && !si.getAmericasRegion().isEmpty()) {
    		builder
    			.append(si.getAmericasRegion())
    			.append("\t")
    			.append(si.getAmericasPhone())
    			.append("\n");
    	}
    	if (si.getEuropeanRegion() != null  && !si.getEuropeanRegion().isEmpty()) {
    		builder
    			.append(si.getEuropeanRegion())
    			.append("\t")
    			.append(si.getEuropePhone())
    			.append("\n");
    	}
    	if (si.getAsiaRegion() != null  && !si.getAsiaRegion().isEmpty()) {
    		builder
    			.append(si.getAsiaRegion())
    			.append("\t")
    			.append(si.getAsiaPhone())
    			.append("\n");
    	}
    	// The email is not checked, so a null email ends the text with "null". Example: with only
    	// the Europe region set, the result is the header, a newline, the Europe line and the
    	// email.
    	return builder.append(si.getSupportEmail()).toString();
    }

	/**
	 * Returns the stored text for the _DES constant built from pldType, or "" when no such
	 * constant exists or the lookup throws. A null pldType becomes "null_DES" through string
	 * concatenation and also yields "".
	 */
	public static String getBondSettingDescription(String pldType) {
    	try {
    		// valueOf throws IllegalArgumentException for unknown names, and resolveMsg throws
    		// RuntimeException while MAP is empty; both land in the catch below.
    		MsgCode code = valueOf(pldType + BOND_SETTING_POST_DES);
    		// If the constant exists but the file had no text for it, this returns the "Unable to
    		// resolve" message, not "".
    		return resolveMsg(code);
    	} catch (Exception e) {
    	}
    	// Reached only after an exception, which the empty catch discards without logging.
    	return "";
    }

}
