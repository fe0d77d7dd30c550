/*
 * Single access point through which client code reaches the logged-in user's roles, client caches,
 * GUI singletons, remote facades and service lookups. It merges the current-user, current-trader,
 * cache-access, server-time, client-state, theme and entitlement-listener contracts, so one
 * implementation answers all of them. Only three methods carry code. isMyTrade and isSiteTrade
 * build a market guard from getMarketGuardFactory and ask whether getUserCode may update a trade
 * on any side. setTradeAlertHandler does nothing unless overridden. Every other member is
 * abstract, so its behaviour, caching and threading rules come from the implementing class.
 */
package com.caldadex.ts.credit.client;

import com.caldadex.ana.utils.config.TypedProperties;
import com.caldadex.ana.utils.threading.GfiExecutor;
import com.caldadex.fmk.async.AsyncResultHandler;
import com.caldadex.fmk.spine.cache.CacheAccessSource;
import com.caldadex.fmk.spine.cache.replication.CacheListenerProvider;
import com.caldadex.fmk.spine.cache.replication.slave.LoginInfo;
import com.caldadex.fmk.spine.cache.replication.sync.LoginServices;
import com.caldadex.ts.credit.borgservices.BorgLookupService;
import com.caldadex.ts.credit.client.cache.IDataCache;
import com.caldadex.ts.credit.client.cache.MarketDataCache;
import com.caldadex.ts.credit.client.cache.PriceEventPublisher;
import com.caldadex.ts.credit.client.cache.UserRelatedComboBoxDataProvider;
import com.caldadex.ts.credit.client.clearingstatus.ClientClearingStatusService;
import com.caldadex.ts.credit.client.entitlements.ClientEntitlementService;
import com.caldadex.ts.credit.client.env.client.EnvironmentUIFactory;
import com.caldadex.ts.credit.client.forestry.ClientPreferencesManager;
import com.caldadex.ts.credit.client.forestry.WindowsPropertiesManager;
import com.caldadex.ts.credit.client.gui.MainFrame;
import com.caldadex.ts.credit.client.gui.MarketViewConfigurations;
import com.caldadex.ts.credit.client.gui.MatchingViewConfigurations;
import com.caldadex.ts.credit.client.gui.TradeAlertHandler;
import com.caldadex.ts.credit.client.gui.WindowManager;
import com.caldadex.ts.credit.client.gui.bottomarea.historical.tooltip.TooltipGeneratorFactory;
import com.caldadex.ts.credit.client.gui.component.CreditComponentFactory;
import com.caldadex.ts.credit.client.gui.dialog.execution.DataFacade;
import com.caldadex.ts.credit.client.gui.dialog.execution.InterestProvider;
import com.caldadex.ts.credit.client.gui.dialog.interest.InterestEditorFactory;
import com.caldadex.ts.credit.client.gui.dialog.interest.bond.BondInterestEditorModel;
import com.caldadex.ts.credit.client.gui.logging.MessageGeneratorFactory;
import com.caldadex.ts.credit.client.gui.rfq.RfqUIContext;
import com.caldadex.ts.credit.client.gui.workspace.InterestRowSelectionModel;
import com.caldadex.ts.credit.client.ownership.ClientOwnershipService;
import com.caldadex.ts.credit.client.publisher.EventPublisher;
import com.caldadex.ts.credit.client.symboltransfer.SymbolToolService;
import com.caldadex.ts.credit.data.RefDataFacade;
import com.caldadex.ts.credit.data.dd.LiquidityPool;
import com.caldadex.ts.credit.data.dd.clearing.ClearingVenueService;
import com.caldadex.ts.credit.data.dd.clearing.ClientStateAccess;
import com.caldadex.ts.credit.data.dd.service.BondDigestService;
import com.caldadex.ts.credit.data.market.ILiveTradeSession;
import com.caldadex.ts.credit.data.market.Interest;
import com.caldadex.ts.credit.data.market.Trade;
import com.caldadex.ts.credit.data.market.portfolio.PMTemplate;
import com.caldadex.ts.credit.data.market.portfolio.UserPortfolioHelper;
import com.caldadex.ts.credit.data.preferences.AuctionGroupSessionPopupStatus;
import com.caldadex.ts.credit.data.preferences.ClientPA;
import com.caldadex.ts.credit.data.preferences.PriceSheetRelationService;
import com.caldadex.ts.credit.entitlements.EntitlementsListener;
import com.caldadex.ts.credit.entitlements.MarketGuard;
import com.caldadex.ts.credit.entitlements.MarketGuardFactory;
import com.caldadex.ts.credit.entitlements.RFASessionGuardFactory;
import com.caldadex.ts.credit.entitlements.UserEntitlements;
import com.caldadex.ts.credit.inteditsupport.InterestEditorLookupService;
import com.caldadex.ts.credit.inteditsupport.InterestEditorSupportService;
import com.caldadex.ts.credit.interestservices.InterestLookupService;
import com.caldadex.ts.credit.leservices.GroupClearingVenueAdmin;
import com.caldadex.ts.credit.leservices.LegalEntityLookupService;
import com.caldadex.ts.credit.namegiveup.CounterPartyGuard;
import com.caldadex.ts.credit.rfq.RfqDealerService;
import com.caldadex.ts.credit.rfq.RfqInterestLookupService;
import com.caldadex.ts.credit.rfq.RfqLookupService;
import com.caldadex.ts.credit.rfq.RfqStatisticsService;
import com.caldadex.ts.credit.sef.BrokerProfileEntitlementService;
import com.caldadex.ts.credit.sef.BrokerProfileSettingsService;
import com.caldadex.ts.credit.sef.RegInstrumentTypeEntitlementService;
import com.caldadex.ts.credit.sef.RegInstrumentTypeLookupService;
import com.caldadex.ts.credit.service.portfolio.PortfolioRiskService;
import com.caldadex.ts.credit.service.portfolio.PortfolioService;
import com.caldadex.ts.credit.service.portfolio.dashboard.PMOperatorDashboardInsightService;
import com.caldadex.ts.credit.service.rfq.quote.RfqResponderService;
import com.caldadex.ts.credit.service.rfq.request.RfqRequestorService;
import com.caldadex.ts.credit.service.tradelimit.TradeLimitAdmin;
import com.caldadex.ts.credit.theme.ThemeMessageServiceImpl;
import com.caldadex.ts.credit.theme.ThemePropertyChangeSupport;
import com.caldadex.ts.credit.util.session.SessionIndicatorGuard;
import com.caldadex.ts.credit.xray.InterestPreferenceService;
import com.caldadex.ts.ui.VisibilityManager;
import com.caldadex.ts.ui.controls.table.fmk.celldecorators.ticking.TickManager;

import java.beans.PropertyChangeSupport;
import java.net.URL;
import java.util.EventObject;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * An interface to be used with IoC.
 */

public interface ClientAppContext extends CurrentUserFetcher, CurrentTraderFetcher, CacheAccessSource, ServerTimeSource, ClientStateAccess, 
	CurrentThemeSource, EntitlementsListener 
{
	/**
	 * Role predicates. The trailing notes say whether a check concerns the user, the trader or
	 * both. Nothing in this interface ties any two of these predicates together, so whether they
	 * agree with each other depends on the implementation.
	 */
	public boolean isBroker();  // user or trader 
	
	public boolean isAdmin();
	
    public boolean isSupport();
	
	public boolean isTrader(); // trader 
	
	public boolean isInternalBroker(); // user 

	public boolean isSalesTrader(); // trader 
	
	public boolean isCustomerTrader(); // trader 
	
    /**
     * Declared on its own rather than derived from isCustomerTrader and isSalesTrader. An
     * implementation can therefore return an answer that differs from combining those two.
     */
    public boolean isCustomerOrSalesTrader(); // trader
	
    public boolean isActAsBroker(); // if trader is from customer and acts as principal broker
	
    public boolean isPMOperator();
	
    public boolean isPMReadOnlyOperator();
	
    /**
     * Unlike isActivePMTrader just below, this check's contract says nothing about an active PM
     * role mapping.
     */
    public boolean isPMTrader(); 
	
    /**
     * Returns true if User/Trader has active PM role mapped to it.
     */
    public boolean isActivePMTrader();

	public CacheListenerProvider getCacheListenerProvider();
	
	public IDataCache getIDataCache();
	
	public MarketViewConfigurations getMarketViewConfigurations();

	public MatchingViewConfigurations getMatchingViewConfigurations();

	public OrderSubmitter getOrderSubmitter();
	
	public ComboBoxModelService getComboBoxModelService();
	
	public UserRelatedComboBoxDataProvider getComboBoxDataProvider();

	public long getRecentLastPriceEod();

	/**
	 * The caller chooses the event type E through assignment, while the className string picks the
	 * publisher. The compiler cannot check that the two agree, so a mismatch shows up only at run
	 * time.
	 */
	public <E extends EventObject> EventPublisher<E> getEventPublisher(String className);

	public MainFrame getMainFrame();
	
	public WindowManager getWindowManager();
	
	public ClientEntitlementService getEntitlementService();

	/**
	 * Two entitlement views, and callers choose between them. As CurrentUserFetcher notes, an
	 * alternate login does not by itself imply admin-as-trader, so isAlternateLogin alone is not
	 * enough to pick the second view.
	 */
	public UserEntitlements getEntitlementAccess();
	
	public UserEntitlements getAdminAsTraderEntitlementAccess();
	
	public RemoteMarketFacade getRemoteMarketFacade();
	
	public RemoteViewFacade getRemoteViewFacade();
	
	public RemoteRefFacade getRemoteRefFacade();
	
	public BulkOperationSupport getBulkOperationSupport();
	
	public boolean isLoggedIn();

	public InterestPreferenceService getFastPreferenceAccess();
	
	public InterestModificationInfoService getInterestModificationInfoService();
	
	public ClientOwnershipService getOwnershipService();
	
	public MarketDataCache getMarketEventPublisher();
	
	public ClientVisibilityService getVisibilityService();
	
	public NameGenerator getNameGenerator();

	public GfiExecutor getMessageExecutor();
	
	/**
	 * Both default trade checks below call this on every invocation. If it returns null, isMyTrade
	 * and isSiteTrade throw NullPointerException.
	 */
	public MarketGuardFactory getMarketGuardFactory();
	
	public SymbolToolService getSymbolToolService();
	
	public TypedProperties getProperties();
	
	public ThemePropertyChangeSupport getThemePropertyChangeSupport();

	public ThemeMessageServiceImpl getThemeMessageService();
	
	public ClientPreferencesManager getClientPreferencesManager();	
	
	public ClientPA getClientPA();	
	
	public WindowsPropertiesManager getWindowsPropertiesManager();	
	
	public BorgLookupService getBorgLookupService();	
	
	public PriceSheetRelationService getPriceSheetRelationService();	
	
	public PropertyChangeSupport getPropertyChangeSupport();

	public ClearingVenueService getClearingVenueService();
	
	public LiveTradeSubmitter getLiveTradeSubmitter();

	public TickManager getGlobalTickManager();
	
	public LoginInfo getLoginInfo();
	
	public CreditComponentFactory getComponentFactory();
	
	public VisibilityManager getVisibilityManager();
	
	public EnvironmentUIFactory getEnvironmentUIFactory();
	
	public InterestRowSelectionModel getMetaInterestSelectionModel();

	/**
	 * The type parameter T appears only on the handler, so the compiler does not link the
	 * handler's result type to any method of the returned service. The same holds for the
	 * responder proxy below.
	 */
	public <T> RfqRequestorService createRfqRequestorServiceProxy(AsyncResultHandler<T> resultHandler);
	
	public <T> RfqResponderService createRfqResponderServiceProxy(AsyncResultHandler<T> resultHandler);

	public RfqUIContext getRfqContext();
	
	public TradeLimitAdmin getTradeLimitAdmin();
	
	public CounterPartyGuard getCounterPartyGuard();
	
	public CounterPartyGuard getLooseCounterPartyGuard();
	
	public MessageGeneratorFactory getMessageGeneratorFactory();
	
	public TooltipGeneratorFactory getTooltipGeneratorFactory();
	
	public SessionIndicatorGuard getSessionIndicatorGuard();
	
	public RfqInterestLookupService getRfqInterestLookupService();

	public RfqDealerService getRfqDealerService();

	public RfqStatisticsService getRfqStatisticsService();
	
	public RfqLookupService getRfqLookupService();
	
	public LegalEntityLookupService getLegalEntityLookupService();

    public RegInstrumentTypeLookupService getRegInstrumentTypeLookupService();
    
    public RegInstrumentTypeEntitlementService getRegInstrumentTypeEntitlementService();
    
    public BrokerProfileSettingsService getBrokerProfileSettingsService();   

    public BrokerProfileEntitlementService getBrokerProfileEntitlementService();

    public ImageIcon getIcon(String relativePath);

    public boolean showSitePrices();

    public TradeVisibilityService getTradeVisibilityService();

    public URL getClientResource( String name );

    public RefDataFacade getRefDataFacade();
    
    public ClientClearingStatusService getClearingStatusService();
    
    public OpenMarketConfig getOpenMarketConfig();
    
    public GroupClearingVenueAdmin getGroupClearingVenueAdmin();
	
    public InterestLookupService getInterestLookupService();
    
    public LoginServices getLoginServices();
    
    public DataFacade getDataFacade();
    
    public InterestProvider getInterestProvider();

    public InterestEditorLookupService getInterestEditorLookupService();
    
    public InterestEditorSupportService getInterestEditorSupportService(boolean isPortfolioEntry);
    
    public InterestEditorFactory<BondInterestEditorModel> getBondInterestEditorFactory();

	public PriceEventPublisher getPriceEventPublisher();
	
	public void addInterestedAuctionGroupSession(int groupSessionId);
	
	public List<AuctionGroupSessionPopupStatus> getInterestedSessions(List<AuctionGroupSessionPopupStatus> settings);
	
	public boolean isSingleModeForGhostSession();
	
	public UserPortfolioHelper getUserPortfolioHelper();
	
	public BondDigestService getBondDigestService();	
	
	/**
	 * Two overloads. The shorter one takes no zoneLogicalName, and the implementation decides what
	 * stands in for it.
	 */
	public OrderUserFetcher getOrderUserFetcher(Interest order, String zoneLogicalName);
	
	public OrderUserFetcher getOrderUserFetcher(Interest order);
	
	public SyndicateViewContext getSyndicateViewContext();
	
	/**
	 * Together with setUnpostMode below, this is one of the few state-changing pairs declared on
	 * the context, next to the mostly read-only getters.
	 */
	public boolean isUnpostMode();
	
	public void setUnpostMode(boolean active);

	/**
	 * Takes epoch milliseconds and returns a long. The implementation decides which zone counts as
	 * local.
	 */
	public long toLocalTime(long epochMillis);
	
	/**
	 * The wildcard accepts an AsyncResultHandler of any result type, so nothing at compile time
	 * matches the handler to the service's calls. The same applies to the two factory methods that
	 * follow.
	 */
	public PortfolioService createPortfolioServiceProxy(AsyncResultHandler<?> resultHandler);
	
	public PortfolioRiskService createPortfolioRiskServiceProxy(AsyncResultHandler<?> resultHandler);
	
	public PMOperatorDashboardInsightService createPMOperatorDashboardInsightServiceProxy(AsyncResultHandler<?> resultHandler);
	
	public boolean isIROUser();
	
	/**
	 * Returns PM templates for logged in trader's actual principal.
	 * If user is operator then it will return active PM templates for that operator.
	 */
	public PMTemplate[] getPMTemplates();
	
	/**
	 * Returns PM templates for logged in trader
	 * based on ownerAsFilter flag. If set to true then it will only return 
	 * PMTemplates for logged in trader's actual principal without matching on organization.
	 */
	public PMTemplate[] getPMTemplates(boolean ownerAsFilter);
	
	public boolean isMultiHitLiftMode();
	
	public boolean isShowingDepth();
	
	public boolean isEnableLTDPerLiquidityPool();
	
	/**
	 * The answer depends on the live-trade session type passed in. Callers must supply the type of
	 * the session they act on rather than treat this as one global setting.
	 */
	public boolean isFloatingAll(ILiveTradeSession.Type sessionType);
	
	public List<LiquidityPool> getAllEntitledLiquidityPoolsForLTD();
	
	public boolean isTestingMode();
	
	public RFASessionGuardFactory getRFASessionGuardFactory();
	
	public SimpleResultHandlers getSimpleResultHandlersSource();
	
	/**
	 * Builds a fresh STRICT guard on each call and asks whether the user may UPDATE the trade on
	 * any side. It checks getUserCode, the current user code, not getRealUserCode, so under an
	 * alternate login the answer follows the acting identity. An implementation that overrides
	 * this should keep it consistent with isSiteTrade, which differs only in guard type.
	 */
	public default boolean isMyTrade(final Trade trade) {
		return getMarketGuardFactory().create(MarketGuardFactory.Type.STRICT)
				.isPermitted(getUserCode(), MarketGuard.Action.UPDATE, trade, MarketGuard.Side.ANY);
	}
	
	/**
	 * Same check as isMyTrade except that the guard is MarketGuardFactory.Type.SITE. Any
	 * difference between the two answers comes only from how the factory builds a SITE guard
	 * compared with a STRICT one.
	 */
	public default boolean isSiteTrade(final Trade trade) {
		return getMarketGuardFactory().create(MarketGuardFactory.Type.SITE)
				.isPermitted(getUserCode(), MarketGuard.Action.UPDATE, trade, MarketGuard.Side.ANY);
	}

	/**
	 * The default discards the handler. On an implementation that does not override this,
	 * registering a handler has no effect and raises no error.
	 */
	public default void setTradeAlertHandler(final TradeAlertHandler handler) {}
}
