/*
 * Robolectric checks of three app rules on the real classes, using the application context. The
 * tests cover the interstitial turn, which must survive a new StorageManager; the favourites
 * rules, which must survive a new FavManager; and the new mark in site rows.
 */
package com.beldarex.core;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.beldarex.core.adapters.SiteListAdapterWithVH;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.model.FavManager;
import com.beldarex.core.model.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    Context app = RuntimeEnvironment.getApplication();

    /**
     * updateDate lies daysAgo days before now. The int part is multiplied first: 7 days gives
     * 604800 seconds, and the 1000L turns that into 604800000 milliseconds as a long.
     */
    private static SiteDC site(long idSite, int daysAgo) {
        SiteDC site = new SiteDC();
        site.idSite = idSite;
        site.longText = "Sitio " + idSite;
        site.updateDate = new Date(System.currentTimeMillis() - daysAgo * 24 * 3600 * 1000L);
        return site;
    }

    @Test
    public void interstitialIsDueEveryThirdRequestAndTheCountSurvivesARestart() {
        StorageManager storage = new StorageManager(app);
        // As with the second instance below, the user data is read before the interstitial is
        // requested.
        storage.getUserData();
        assertFalse(storage.RequestInterstitial());
        assertFalse(storage.RequestInterstitial());

        StorageManager restarted = new StorageManager(app);
        restarted.getUserData();
        // Two requests on the first instance plus this one make three, so the count must have been
        // stored rather than kept in the object.
        assertTrue(restarted.RequestInterstitial());
        assertFalse(restarted.RequestInterstitial());
    }

    @Test
    public void favouritesAreUniqueRemovableFrozenByNoChangesAndKept() {
        FavManager favs = new FavManager(app);
        favs.LoadData();
        // Adding id 1 twice keeps one copy, and 2 is added then removed, leaving only site 1. With
        // noChanges set, adding 3 and removing 1 must leave the stored list as it was.
        favs.AddSite(site(1, 0));
        favs.AddSite(site(1, 0));
        favs.AddSite(site(2, 0));
        favs.RemoveSite(2);
        favs.noChanges = true;
        favs.AddSite(site(3, 0));
        favs.RemoveSite(1);

        FavManager restarted = new FavManager(app);
        restarted.LoadData();
        // A fresh manager reloading the data must find exactly that one site.
        assertEquals(1, restarted.GetAll().size());
        assertTrue(restarted.Exists(1));
    }

    @Test
    public void newMarkShowsOnlyForSitesUpdatedWithinTheConfiguredDays() {
        ArrayList<SiteDC> sites = new ArrayList<>();
        // A site updated six days ago must show the mark and one updated seven days ago must not,
        // which pins the cutoff between those two ages.
        sites.add(site(1, 6));
        sites.add(site(2, 7));
        SiteListAdapterWithVH adapter = new SiteListAdapterWithVH(app, R.layout.row_sites, sites);
        ListView list = new ListView(app);
        assertEquals(View.VISIBLE, adapter.getView(0, null, list).findViewById(R.id.newIcon).getVisibility());
        assertEquals(View.INVISIBLE, adapter.getView(1, null, list).findViewById(R.id.newIcon).getVisibility());
    }
}
