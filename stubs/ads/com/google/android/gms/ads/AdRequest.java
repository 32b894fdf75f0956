/*
 * Stand-in for the ad SDK's request (no registry serves the SDK); it carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
