/*
 * Stand-in for the ad SDK's listener (no registry serves the SDK).
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
