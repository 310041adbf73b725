package com.dorbetor.store;

/**
 * A bid as reported with an exposure: the price and its rank among the request's bids (1 is best).
 */
public class BidInfo {
    public int price;
    public int rank;
}
