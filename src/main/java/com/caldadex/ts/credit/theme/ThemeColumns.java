/*
 * Holds a theme's display labels for market columns and trade actions, such as bid, offer, buy and
 * sold, along with helpers that phrase the bid or offer label in text. The static constants hold
 * the same strings as the matching field names.
 */
package com.caldadex.ts.credit.theme;

import java.io.Serializable;

public class ThemeColumns implements Serializable {
	
	public static String CREDIT_PROP = "credit";
	public static String BID_PROP = "bid";
	public static String OFFER_PROP = "offer";
	public static String BID_SIZE_PROP = "bidSize";
	public static String OFFER_SIZE_PROP = "offerSize";
	public static String BID_CUST_COLUMN_PROP = "bidCustomColumn";
	public static String OFFER_CUST_COLUMN_PROP = "offerCustomColumn";
	
	public static String BUY_PROP = "buy";
	public static String SELL_PROP = "sell";
	public static String BOUGHT_PROP = "bought";
	public static String SOLD_PROP = "sold";
	public static String OPEN_PROP = "open";
	
	private String credit;
	private String bid;
	private String offer;
	private String bidSize;
	private String offerSize;
	private String bidCustomColumn;
	private String offerCustomColumn;
	private String bidPlural;
	private String offerPlural;
	
	private String buy;
	private String sell;
	
	private String bought;
	private String sold;
	
	private String open;

	public String getCredit() {
		return credit;
	}
	public void setCredit(String credit) {
		this.credit = credit;
	}
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getOffer() {
		return offer;
	}
	public void setOffer(String offer) {
		this.offer = offer;
	}
	public String getBidSize() {
		return bidSize;
	}
	public void setBidSize(String bidSize) {
		this.bidSize = bidSize;
	}
	public String getOfferSize() {
		return offerSize;
	}
	public void setOfferSize(String offerSize) {
		this.offerSize = offerSize;
	}
	public String getBidCustomColumn() {
		return bidCustomColumn;
	}
	public void setBidCustomColumn(String bidCustomColumn) {
		this.bidCustomColumn = bidCustomColumn;
	}
	public String getOfferCustomColumn() {
		return offerCustomColumn;
	}
	public void setOfferCustomColumn(String offerCustomColumn) {
		this.offerCustomColumn = offerCustomColumn;
	}
	
	public String getBidOfferString() {
		// Joins the two labels with a hyphen, for example "Bid" and "Offer" give "Bid-Offer"; a
		// null label appears as "null".
		return getBid() + "-" + getOffer();
	}
	
	public String getBidPlural() {
		return bidPlural;
	}
	public void setBidPlural(String bidPlural) {
		this.bidPlural = bidPlural;
	}
	public String getOfferPlural() {
		return offerPlural;
	}
	public void setOfferPlural(String offerPlural) {
		this.offerPlural = offerPlural;
	}
    /**
     * Chooses the bid label when isBid is true, otherwise the offer label; the two helpers below
     * build on this choice.
     */
    public String getBidOffer(boolean isBid) {
        return isBid ? getBid() : getOffer();
    }
    
    /**
     * Lowercases the chosen label and prefixes an article, using "an" only when it starts with
     * "o". For example "Offer" gives "an offer" and "Bid" gives "a bid".
     */
    public String getABidOfferString(boolean isBid) {
    	String lBidOffer = getLBidOffer(isBid);
    	return (lBidOffer.startsWith("o") ? "an" : "a") + " " +lBidOffer;
            
    }

    /**
     * A null label throws NullPointerException here, and so does getABidOfferString, which calls
     * this.
     */
    public String getLBidOffer(boolean isBid) {
        return getBidOffer(isBid).toLowerCase();
    }
    
	public String getBuy() {
		return buy;
	}
	public void setBuy(String buy) {
		this.buy = buy;
	}
	public String getSell() {
		return sell;
	}
	public void setSell(String sell) {
		this.sell = sell;
	}
	public String getBought() {
		return bought;
	}
	public void setBought(String bought) {
		this.bought = bought;
	}
	public String getSold() {
		return sold;
	}
	public void setSold(String sold) {
		this.sold = sold;
	}
	
	public String getOpen() {
		return open;
	}
	public void setOpen(String open) {
		this.open = open;
	}
	
	
}
