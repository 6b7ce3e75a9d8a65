package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's ad review listener; nothing is reviewed here.
 */
public interface MaxAdReviewListener {
}
