package com.millennialmedia.android;

import android.content.Context;

/**
 * Stand-in for the Millennial Media SDK (no registry serves it): initialising does nothing.
 */
public class MMSDK {

    public static void initialize(Context context) {
    }
}
