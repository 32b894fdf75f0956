/*
 * Checks the splash screen: its version text, a background taken from one of six city drawables,
 * and the timed move to the main screen.
 */
package com.beldarex.core;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.beldarex.core.activities.Splash;
import com.beldarex.core.activities.TabbedMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashShowsACityAndTheVersionThenOpensTheMainScreenAfterOneAndAHalfSecondsAndLeavesTheBackStack() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals("Version 2.9", ((TextView) splash.findViewById(R.id.txtVersion)).getText().toString());
        // getCreatedFromResId gives the resource the background drawable was loaded from, which
        // must be one of the six cities.
        int city = shadowOf(splash.findViewById(R.id.laySplash).getBackground()).getCreatedFromResId();
        assertTrue(Arrays.asList(R.drawable.splash_city1, R.drawable.splash_city2, R.drawable.splash_city3,
                R.drawable.splash_city4, R.drawable.splash_city5, R.drawable.splash_city6).contains(city));

        // Nothing has started after 1400 ms, and the main screen has started after 1600 ms, so the
        // delay lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(TabbedMain.class.getName(), main.getComponent().getClassName());
        // The splash must finish once it hands over, so it is not left under the main screen.
        assertTrue(splash.isFinishing());
    }
}
