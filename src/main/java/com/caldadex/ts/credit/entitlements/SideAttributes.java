package com.caldadex.ts.credit.entitlements;

import com.caldadex.ts.credit.data.dd.BrandRelated;
import com.caldadex.ts.credit.data.dd.LegalEntity;
import com.caldadex.ts.credit.data.market.InterestSupplier;
import com.caldadex.ts.credit.data.market.TraderRelated;

/**
 * Attributes of one side:
 * - interest
 * - brand
 * - legal entity
 * - trader code
 * - customer legal entity
 */
public interface SideAttributes extends InterestSupplier, TraderRelated, BrandRelated {
    LegalEntity getLegalEntity();

    /**
     * May be null. SideAttributesImpl always returns null here.
     */
    LegalEntity getCustomerLegalEntity();
}
