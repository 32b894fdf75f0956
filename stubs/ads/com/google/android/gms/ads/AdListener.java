package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener (no registry serves the SDK).
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
