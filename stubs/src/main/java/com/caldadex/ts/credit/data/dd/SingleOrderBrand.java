// Stands in for the outer client application's type; nothing in this code implements it.
package com.caldadex.ts.credit.data.dd;

import com.caldadex.ts.credit.data.market.Interest;

public class SingleOrderBrand implements OrderBrand {
	private final Interest interest;

	private SingleOrderBrand(final Interest interest) {
		this.interest = interest;
	}

	/** The brand of a single order is the order's interest itself. */
	public static OrderBrand wrap(final Interest interest) {
		return new SingleOrderBrand(interest);
	}
}
