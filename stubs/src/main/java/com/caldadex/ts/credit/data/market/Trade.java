// Stands in for the outer client application's type; nothing in this code implements it.
package com.caldadex.ts.credit.data.market;

import com.caldadex.ts.credit.data.dd.LegalEntity;
import com.caldadex.ts.credit.data.dd.OrderBrand;

public interface Trade {
	boolean isPosted();

	LegalEntity getLegalEntity(boolean buyer);

	String getBuyerUserCode();

	String getSellerUserCode();

	String getBuyerCustomerCode();

	String getSellerCustomerCode();

	OrderBrand getBrand();
}
