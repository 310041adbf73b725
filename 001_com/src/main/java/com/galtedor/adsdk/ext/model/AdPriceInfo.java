package com.galtedor.adsdk.ext.model;

/**
 * The prices sent with an ad report: the slot's price settings from AdConfig and the five prices
 * an adapter works out for one ad (p1 its own bid, p2 the competitor price, p3 the second price,
 * p4 the network's raw eCPM, p5 the discounted price).
 */
public class AdPriceInfo {
    /** Bids below this are filtered out; 0 or less turns the filter off. */
    public int floorPrice;
    /** Stands in for the network's eCPM when that is below 1. */
    public int defaultPrice;
    /** The configured fixed price, used by price types 0 and 2. */
    public int fixedPrice;
    /** 0 fixed price, 1 the network's own bid, 2 floor price. */
    public int priceType;
    /** Share taken off the bid, 0..1. */
    public float discountRate;

    public int p1;
    public int p2;
    public int p3;
    public int p4;
    /**
     * p5 is the bid with discountRate taken off: a bid of 100 at rate 0.2 gives 80.
     */
    public int p5;
}
