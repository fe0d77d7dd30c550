// Stands in for the outer client application's type; nothing in this code implements it.
package com.caldadex.ts.credit.data.dd;

public interface LiquidityPool {
	/** Which pool id means "all pools" is known only to the outer application. */
	static boolean isAllPool(final int liquidityPoolId) {
		throw new UnsupportedOperationException("provided by the outer client application");
	}
}
