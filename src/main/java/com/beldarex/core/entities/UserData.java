/*
 * Public counters and remembered positions: interstitial count, last group and last tab.
 */
package com.beldarex.core.entities;

public class UserData {

    public int interstitialCount;
    public int lastGroupPosition;
    public int lastTabPosition;
}
