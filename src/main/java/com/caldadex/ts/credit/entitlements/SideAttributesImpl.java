/*
 * Holds one side's interest, legal entity, trader code, optional customer trader code and optional
 * brand in final fields. The shorter constructors chain to the five-argument one and pass null for
 * whatever they omit. When no brand was supplied, getBrand builds one from the interest, but only
 * when the interest's liquidity pool is not the all pool.
 */
package com.caldadex.ts.credit.entitlements;

import com.caldadex.ts.credit.data.dd.LegalEntity;
import com.caldadex.ts.credit.data.dd.LiquidityPool;
import com.caldadex.ts.credit.data.dd.OrderBrand;
import com.caldadex.ts.credit.data.dd.SingleOrderBrand;
import com.caldadex.ts.credit.data.market.Interest;

import java.util.Objects;

public class SideAttributesImpl implements SideAttributes {
    private final Interest interest;
    private final LegalEntity legalEntity;
    private final String traderCode;
    private final String customerTraderCode;
    private final OrderBrand brand;

    public SideAttributesImpl(final Interest interest, final LegalEntity legalEntity, final String traderCode) {
        this(interest, legalEntity, traderCode, (String) null);
    }

    public SideAttributesImpl(final Interest interest, final LegalEntity legalEntity, final String traderCode, final String customerTraderCode) {
        this(interest, legalEntity, traderCode, customerTraderCode, null);
    }

    public SideAttributesImpl(final Interest interest, final LegalEntity legalEntity, final String traderCode, final String customerTraderCode, final OrderBrand brand) {
        this.interest = interest;
        this.legalEntity = legalEntity;
        this.traderCode = traderCode;
        this.customerTraderCode = customerTraderCode;
        this.brand = brand;
    }

    public Interest getInterest() {
        return interest;
    }

    public OrderBrand getBrand() {
        if (brand != null) {
            return brand;
        }
        // An interest in the all pool cannot serve as a brand source, so this throws instead of
        // wrapping it. Instances built without a brand must therefore avoid calling getBrand for
        // such interests.
        if (!LiquidityPool.isAllPool(interest.getLiquidityPoolId())) {
            return SingleOrderBrand.wrap(interest);
        } else {
            throw new IllegalArgumentException("This instance is not intended as brand source!");
        }
    }

    public int getInterestId() {
        return interest.getInterestId();
    }

    @Override
    public LegalEntity getLegalEntity() {
        return legalEntity;
    }

    @Override
    public LegalEntity getCustomerLegalEntity() {
        // Always returns null, because this class never stores a customer legal entity.
        return null;
    }

    public String getTraderCode() {
        return traderCode;
    }

    public String getCustomerTraderCode() {
        return customerTraderCode;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        SideAttributesImpl that = (SideAttributesImpl) o;

        // interest and traderCode are dereferenced directly, so both must be non-null before
        // equals or hashCode is called. brand plays no part in equality.
        if (!interest.equals(that.interest))
            return false;
        if (!Objects.equals(legalEntity, that.legalEntity))
            return false;
        if (!traderCode.equals(that.traderCode))
            return false;
        return Objects.equals(customerTraderCode, that.customerTraderCode);
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, using multiplier 31, so equal
        // instances produce equal hash codes.
        int result = interest.hashCode();
        result = 31 * result + Objects.hashCode(legalEntity);
        result = 31 * result + traderCode.hashCode();
        result = 31 * result + Objects.hashCode(customerTraderCode);
        return result;
    }
}
