package com.caldadex.ts.credit.entitlements;

import com.caldadex.ts.credit.data.dd.LiquidityPool;
import com.caldadex.ts.credit.data.dd.User;
import com.caldadex.ts.credit.data.market.Interest;
import com.caldadex.ts.credit.data.market.Trade;

import java.util.Set;

/**
 * Contains user entitlements.
 *
 */
public interface UserEntitlements extends CustomerTraderEntitlements, SalesTraderEntitlements {

    /**
     * @return <code>true</code> when user has admin role.
     */
    boolean isAdmin();

    /**
     * @return <code>true</code> when user is broker.
     */
    boolean isBroker();

    /**
     * @return <code>true</code> when user is trader.
     */
    boolean isTrader();

    /**
     * 
     * @return <code>true</code> when user is support
     */
    boolean isSupport();

    /**
     * @return <code>true</code> when user has sales trader functionality.
     */
    boolean isSalesTrader();
    
    /**
     * @return <code>true</code> if user has a role that supports Customer Traders.
     */
    boolean isCustomerTrader();

    /**
     * @return <code>true</code> when user is PM operator.
     */
    boolean isPMOperator();

    /**
     * @return <code>true</code> when user is PM Read-Only operator
     */
    boolean isPMReadOnlyOperator();

    /**
     * @return <code>true</code> when user is PM trader.
     */
    boolean isPMTrader();

    /**
     * @return <code>true</code> when user is IRO Trader.
     */
    boolean isIROTrader();

    /**
     * @return <code>true</code> when user is IRO Broker.
     */
    boolean isIROBroker();

    /**
     * @return <code>true</code> when user has a single role.
     */
    boolean isOnly(final Role role);

    /**
     * Gets the permission.
     *
     * @param action action.
     * @return permission.
     */
    Permission getPermission(final Action action);

    /**
     * Gets the permission for a product line.
     *
     * @param action action.
     * @param productLine product line.
     * @return permission.
     */
    Permission getPermissionForProductLine(final Action action, final String productLine);

    /**
     * Gets the permission for a product view.
     *
     * @param action action.
     * @param productView product view.
     * @return permission.
     */
    Permission getPermissionForProductView(final Action action, final String productView);

    /**
     * Gets the permission.
     *
     * @param action action.
     * @param interest interest.
     * @return permission.
     */
    Permission getPermission(final Action action, final Interest interest);

    /**
     * Gets the permissions.
     *
     * @param action action.
     * @param interest interest.
     * @param area area.
     * @return permission.
     */
    Permission getPermission(final Action action,
                             final Interest interest,
                             final String area);
    
    /**
     * Gets the permissions.
     *
     * @param action action.
     * @param interest interest.
     * @param area area.
     * @param directives directives
     * @return permission.
     */
    Permission getPermission(final Action action,
                             final Interest interest,
                             final String area,
                             final Directives directives);

    /**
     * Gets permissions.
     *
     * This method determines permission to an action based on assigned user
     * privileges.
     *
     * @param action action
     * @param sideAttributes side attributes
     * @return Permission
     */
    Permission getPermission(final Action action,
                             final SideAttributes sideAttributes);

    /**
     * Gets permissions.
     *
     * This method determines permission to an action based on assigned user
     * privileges.
     *
     * @param action action
     * @param sideAttributes side attributes
     * @param directives directives
     * @return Permission
     */
    Permission getPermission(final Action action,
                             final SideAttributes sideAttributes,
                             final Directives directives);

    /**
     * Authorize access to given feature at given scope.
     * @param action action which is to be authorised.
     * @param interest interest that is the scope for the action.
     * @param directives directives that is defining how to process.
     * @return {@link Permission} defined on combination of the input parameters.
     */
    Permission getPermission(final Action action,
                             final Interest interest,
                             final Directives directives);

    /**
     * Tells primary broker associated with given area in given interest basket.
     *
     * If the area is empty, user has no primary broker associated. Then empty
     * String should be returned.<br/> For {@link Area#LEGALENTITY} area empty
     * String is returned as broker is not relevant.
     *
     * @param area area.
     * @param interest interest basket
     * @return area primary broker.
     */
    String getPrimaryBroker(final Interest interest, final String area);

    /**
     * Tells primary broker associated with given interest basket.
     *
     * @param interest interest basket
     * @return primary broker.
     */
    String getPrimaryBroker(Interest interest);

    /**
     * @param actions actions
     * @return broker trader usercodes on which user has any of the given actions.
     */
    Set<String> getBrokerTraders(final Action... actions);

    /**
     * Tells if the broker in the given interest is valid. Broker is valid if present and
     * active.
     *
     * @param interest the interest.
     * @return <code>true</code> if the broker is valid.
     */
    boolean isValidBroker(final Interest interest);
    
    /**
     * Tells if the broker for the primary user is valid 
     * @param broker the user with potential primary broking rights
     * @param interest the interest.
     * @return <code>true</code> if the broker is valid.
     */
    
    boolean isValidPrimaryBroker(final String broker, final Interest interest);

    /**
     * Tells whether the trader is in one of the user's available desks. Supported only for brokers.
     *
     * @param trader the trader
     * @return true if the trader is in an available desk
     */
    default boolean isTraderInAvailableDesks(User trader){
        // By default this throws, so any broker implementation must override it. Calling it on a
        // non-broker raises an exception instead of returning false, so callers should check the
        // role first.
        throw new UnsupportedOperationException("Only for brokers");
    }
    
    /**
     * The broker codes transcendent to trader specific restrictions
     * @return the identifies of the brokers for whom this user can see all traders in the interest states that they may see
     */
    Set<String> getBrokerBrokers();

    /**
     * The broker codes specific to to given interest and furthermore transcendent to trader specific restrictions
     * @param interest the interest to check for
     * @return the identifies of the brokers for whom this user can see all traders in the interest states that they may see
     */
    Set<String> getBrokerBrokers(Interest interest);

    /**
     * @param role role.
     * @param area area to check the role for.
     * @return <code>true</code> if the user has that role in the given area.
     */
    boolean hasRole(final Role role, final String area);

    /**
     * @param action
     * @param param
     * @return True if permitted interest data matches.
     */
    boolean isPermitted(final Action action, final UserEntitlementsParam param);
    
    /**
     * Userentitlements may contain
     * @return the broker desk(s) user belongs to, if user doesn't belong to any desk returns an empty set. 
     */
    Set<String> getDeskCodes();

    /**
     * Get the liquidity pools of the user depending on the liquidity pool chart agreements.
     * 
     * @return A set of liquidity pools.
     */
    Set<LiquidityPool> getLiquidityPools();

    /**
     * Get the liquidity pool ids of the user depending on the liquidity pool chart agreements.
     * 
     * @return A set of liquidity pool ids.
     */
    Set<Integer> getLiquidityPoolIds();

    /**
     * Tells whether the trade is viewable for user.
     *
     * @param trade the trade
     * @param interest the interest
     * @return true if viewable
     */
    default boolean isTradeViewable(final Trade trade, final Interest interest) {
        // A posted trade is visible to every user with no permission check, so the side checks
        // below apply only to unposted trades.
        if (trade.isPosted()) {
            return true;
        }
        
        // Both sides share the interest and brand and differ only in the flag passed to
        // getLegalEntity and the buyer or seller codes. Here true goes with the buyer and false
        // with the seller, so swapping the flag would check each user against the other side's
        // legal entity.
        SideAttributes buySideAttributes = new SideAttributesImpl(interest, trade.getLegalEntity(true), trade.getBuyerUserCode(), 
                trade.getBuyerCustomerCode(), trade.getBrand());
        // This is built eagerly even when the buy side grants access or the seller user code is
        // null, so getLegalEntity(false) and the seller getters still run on every unposted trade.
        SideAttributes sellSideAttributes = new SideAttributesImpl(interest, trade.getLegalEntity(false), trade.getSellerUserCode(), 
                trade.getSellerCustomerCode(), trade.getBrand());
        
        // A side with a null user code is never used to grant viewing, even though its attributes
        // were built above. Evaluation short-circuits: the sell side is checked only when the buy
        // side is not granted. The trade is viewable if either side passes VIEW_MARKET, so seeing
        // one counterparty is enough.
        return trade.getBuyerUserCode() != null && getPermission(Action.VIEW_MARKET, buySideAttributes).granted()
                || trade.getSellerUserCode() != null && getPermission(Action.VIEW_MARKET, sellSideAttributes).granted();
    }

    /**
     * Tells whether the user is permitted to see interest of given liquidity pool id.
     *
     * @param lpId the liquidity pool id
     * @return true if permitted
     */
    default boolean isPermittedByLiquidityPool(int lpId) {
        // The int is boxed to Integer for the set lookup. When the user has no liquidity pool ids,
        // this is always false.
        return getLiquidityPoolIds().contains(lpId);
    }

    /**
     * Tells whether the user does not have access to broking.
     *
     * @return true if does not have broking access
     */
    default boolean isPMOnly() {
        // && binds tighter than ||, so this reads isPMOperator() || (isPMTrader() && exactly one
        // pool). A PM operator counts as PM-only whatever its pools; a PM trader counts only with
        // a single liquidity pool. Adding brackets around the || would change who is treated as
        // having no broking access.
        return isPMOperator() || isPMTrader() && getLiquidityPools().size() == 1;
    }
}
