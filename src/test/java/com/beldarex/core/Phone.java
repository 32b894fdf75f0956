package com.beldarex.core;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.beldarex.stubs.NewsServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the start and the tests share: the service stand-in on the port of the app's setting, and
 * the phone's main thread run until background loads are done.
 */
public class Phone {

    /**
     * Clears the failing flag first. start() ignores a second call, so one server serves every
     * test.
     */
    public static void startServer() throws IOException {
        NewsServer.failing = false;
        // The port comes from the app's service_url so the app's calls reach NewsServer. A URL
        // with no port gives -1, which InetSocketAddress rejects.
        NewsServer.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.service_url)).getPort());
    }

    /**
     * Returns the first attached fragment of the type, or null if there is none.
     */
    public static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    /** Waits for the list's rows and clicks the one at the position, as a finger would. */
    public static void clickRow(ListView list, int position) throws InterruptedException {
        runUntil(() -> list.getChildCount() > position);
        // The row id passed is the position itself.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the item at the position of the popup menu last shown. */
    public static void choosePopupItem(int position) {
        // Lets a click's popup be created before the latest one is looked up.
        idle();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, position, position);
    }

    /** Runs the main thread until the condition holds, for five seconds at most. */
    public static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the main looper by 20 ms: 250 × 20 ms = 5 s. The 20 ms real sleep
        // lets background loads progress between rounds.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
