/*
 * Drives the app from its launcher entry to the first real screen and reports what ends up on it.
 * The first screen is whatever the package manager's launch intent names. The next screen is
 * whatever the splash records as started within 1.6 s of looper time. Neither class is named here.
 * The walk prints only views that are actually on screen, and the picture is a real render because
 * the graphics mode is native.
 */
package com.beldarex.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldarex.core.entities.GroupDC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (not a test): runs the service stand-in, launches the launcher screen as a phone
 * would, lets the splash timer run, opens the screen it asks for, waits for its loads, then prints
 * what the screen shows and saves it as target/start.png. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Phone.startServer();

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        // idleFor advances the paused main looper's clock and runs the delayed posts due within
        // 1600 ms. A longer splash delay would leave no started intent, and next would be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        // Robolectric records started activities instead of launching them, so the recorded intent
        // is built here with its extras intact.
        Intent next = shadowOf(splash).getNextStartedActivity();
        final Activity main = Robolectric.buildActivity(activityClass(next), next).setup().get();
        Phone.runUntil(() -> {
            // The null check covers the moments before the list exists; a screen without this list
            // never satisfies the condition.
            ListView sites = main.findViewById(R.id.lvwSites);
            return sites != null && sites.getAdapter().getCount() > 0;
        });
        // A condition that is never true makes runUntil wait its whole span, letting other pending
        // work finish before the capture.
        Phone.runUntil(() -> false);

        View screen = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName() + ": " + main.getTitle());
        print(screen);

        // The bitmap is sized from the laid-out decor view, and createBitmap throws if either side
        // is zero.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and the target folder must
        // already exist for the write to succeed.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + file.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // Only the component's class name is used, so an intent without an explicit component
        // makes getComponent return null.
        return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void print(View view) {
        // Skips hidden views and views with no on-screen area, together with their children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof Spinner) {
            StringBuilder items = new StringBuilder("  choices:");
            for (int i = 0; i < ((Spinner) view).getCount(); i++) {
                // Each spinner item is cast to GroupDC, so a spinner holding any other type throws
                // ClassCastException.
                items.append(" [").append(((GroupDC) ((Spinner) view).getItemAtPosition(i)).shortText).append("]");
            }
            System.out.println(items);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
