package com.caldadex.ts.credit.client;

import com.caldadex.ts.credit.data.dd.User;

/**
 * all the info we need starting from a user.
 */
public interface CurrentUserFetcher {
    /**
     * Returns current User code 
     */
    String getUserCode();

    /**
     * User or Trader.
     */
    User getUser();

    /**
     * Boolean detection whether the user is currently using an
     * alternate login.
     * 
     * It is important to note that just because a user is using
     * an alternate login does NOT necessarily imply that they
     * are using an admin-as-trader login.  It is the responsibility
     * of the caller to interpret this.
     */
    boolean isAlternateLogin();

    /**
     * Returns real User code.
     */
    String getRealUserCode();

    /**
     * Real User or Trader.
     */
    User getRealUser();
}
