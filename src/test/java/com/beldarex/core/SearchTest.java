package com.beldarex.core;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldarex.core.activities.SearchSiteResults;
import com.beldarex.core.activities.SimpleBrowser;
import com.beldarex.core.app.MyApplication;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.stubs.NewsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void startServer() throws Exception {
        Phone.startServer();
    }

    private SearchSiteResults search(String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchSiteResults.class).putExtra("searchSite", text);
        return Robolectric.buildActivity(SearchSiteResults.class, intent).setup().get();
    }

    @Test
    public void listsTheLocalCountryResultsFirstThenTheRestAndOpensOrFavouritesThem() throws Exception {
        SearchSiteResults screen = search("DIARIO");
        ListView results = (ListView) screen.findViewById(R.id.lvwSearchSitesLocal);
        assertTrue(Phone.runUntil(() -> results.getCount() > 0));

        // These are the rows' country ids in order. [1, 1, 2, 3] means the two sites of country 1
        // lead and the others follow.
        int[] countries = new int[results.getCount()];
        for (int i = 0; i < countries.length; i++) countries[i] = ((SiteDC) results.getItemAtPosition(i)).idCountry;
        assertEquals("[1, 1, 2, 3]", java.util.Arrays.toString(countries));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layResult).getVisibility());

        // Row 2 is the first site from outside country 1. It must open the browser, and its toggle
        // must store its id, 1001, as a favourite.
        Phone.clickRow(results, 2);
        assertEquals(SimpleBrowser.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        results.getChildAt(2).findViewById(R.id.togFavorite).performClick();
        assertTrue(MyApplication.getInstance().favManager.Exists(1001));
    }

    @Test
    public void saysSoWhenNothingIsFound() throws Exception {
        TextView searching = (TextView) search("zzz").findViewById(R.id.txtBuscando);
        assertTrue(Phone.runUntil(() -> "No se encontraron sitios".equals(searching.getText().toString())));
    }

    @Test
    public void serverErrorShowsTheToast() throws Exception {
        // With the flag set the service answers 500, and this screen's toast must then read
        // exactly as given.
        NewsServer.failing = true;
        search("diario");
        assertTrue(Phone.runUntil(() -> "Error conectando al servidor".equals(ShadowToast.getTextOfLatestToast())));
    }
}
