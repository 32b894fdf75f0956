/*
 * Tests AppRater against its real "apprater" preferences. They check that starting the main screen
 * counts a launch, that the dialog waits for both thresholds, and what each button leaves behind.
 * dueQuestion seeds four launches and a first launch four days back, so its app_launched call
 * becomes the fifth and shows the dialog. answer clicks one button and clears Robolectric's last
 * dialog, so later null checks see only new dialogs.
 */
package com.beldarex.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.beldarex.core.activities.AddCustomSite;
import com.beldarex.core.activities.SimpleMain;
import com.beldarex.core.util.AppRater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    SharedPreferences prefs;
    Activity screen;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // The dialog needs an activity as its context, and this screen provides one.
        screen = Robolectric.buildActivity(AddCustomSite.class).setup().get();
    }

    /** Four launches counted, the first one four days ago. */
    private AlertDialog dueQuestion() {
        prefs.edit().putLong("launch_count", 4)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
        AppRater.app_launched(screen);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void answer(int button) {
        dueQuestion().getButton(button).performClick();
        Phone.idle();
        ShadowDialog.reset();
    }

    @Test
    public void mainScreenStartsAreCountedAndTheQuestionWaitsForBothThresholds() throws Exception {
        Phone.startServer();
        Robolectric.buildActivity(SimpleMain.class).setup();
        // Building SimpleMain counted one launch and stamped the first time as now.
        assertEquals(1, prefs.getLong("launch_count", 0));

        // Five more calls raise the count to 6, but the first launch was stamped just now, so the
        // days threshold still holds the dialog back.
        for (int i = 0; i < 5; i++) AppRater.app_launched(screen);
        assertNull(ShadowDialog.getLatestDialog());
        // dueQuestion overwrites both keys, so both thresholds are met.
        assertNotNull(dueQuestion());
    }

    @Test
    public void rateOpensTheStorePageAndStopsAsking() {
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(screen).getNextStartedActivity();
        // The store link carries the app's package name.
        assertEquals("market://details?id=com.beldarex.client.cl", store.getDataString());
        AppRater.app_launched(screen);
        // Rate's flag makes app_launched return before it counts anything.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void laterCountsAgainAndNoStopsAsking() {
        answer(DialogInterface.BUTTON_NEUTRAL);
        // After Later the keys are gone, so this launch counts 1 again.
        AppRater.app_launched(screen);
        assertEquals(1, prefs.getLong("launch_count", 0));

        // answer seeds the due state again before No is clicked, so the absence of a dialog
        // afterwards comes from the flag alone.
        answer(DialogInterface.BUTTON_NEGATIVE);
        AppRater.app_launched(screen);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
