/*
 * Stand-in for the Millennial Media SDK (no registry serves it): initialising does nothing.
 */
package com.millennialmedia.android;

import android.content.Context;

public class MMSDK {

    public static void initialize(Context context) {
    }
}
