package com.caldadex.ts.credit.client;

import com.caldadex.ts.credit.data.dd.User;

/**
 * all the info we need starting from a trader.
 */
public interface CurrentTraderFetcher {
	/**
	 * Trader-side counterpart of CurrentUserFetcher; ClientAppContext extends both.
	 */
	public String getTraderCode();
	
	public User getTrader();
	
	public String getBusinessCenterCode();
}
