// Stands in for the outer client application's type; nothing in this code implements it.
package com.caldadex.ts.credit.data.market;

import com.caldadex.ts.credit.data.dd.RegInstrumentType;
import com.caldadex.ts.credit.data.dd.RegVenue;

public interface Interest {
	int getLiquidityPoolId();

	int getInterestId();

	Leg getPremiumLeg();

	RegVenue getRegVenue();

	interface Leg {
		RegInstrumentType getRegInstrumentType();
	}
}
