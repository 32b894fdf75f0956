/*
 * Stand-in for the ad SDK's banner view (no registry serves the SDK): inflates from a layout and
 * shows a plain grey block where the banner goes.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Requests nothing, unlike the SDK's banner.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
