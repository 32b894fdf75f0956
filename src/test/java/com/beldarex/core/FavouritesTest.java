/*
 * Robolectric tests of the favourites page in TabbedMain. Before each test, two sites go into the
 * application's FavManager: a user site with id 5 first and a listed site with id 101 second. The
 * pager then moves to page 1, and the test waits until both rows are laid out. rowMenu opens a
 * row's menu through its trash icon and picks an item by index. The tests check how a row opens,
 * that the open-outside choice persists, and what removing a user site changes.
 */
package com.beldarex.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.beldarex.core.activities.SimpleBrowser;
import com.beldarex.core.activities.TabbedMain;
import com.beldarex.core.app.MyApplication;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.fragments.SitesFav;
import com.beldarex.core.model.FavManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    TabbedMain main;
    ListView favourites;

    private static SiteDC site(long idSite, String name, boolean isUserSite) {
        SiteDC site = new SiteDC();
        site.idSite = idSite;
        site.longText = name;
        site.URL = "http://www." + idSite + ".cl";
        site.isUserSite = isUserSite;
        site.groupName = "Santiago";
        site.iconText = "flag_cl";
        return site;
    }

    @Before
    public void openFavouritesTab() throws Exception {
        Phone.startServer();
        // The order of adding decides the rows: site 5 is row 0 and site 101 is row 1.
        MyApplication.getInstance().favManager.AddSite(site(5, "Mi sitio", true));
        MyApplication.getInstance().favManager.AddSite(site(101, "Diario Capital", false));
        main = Robolectric.buildActivity(TabbedMain.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        favourites = Phone.fragment(main, SitesFav.class).getView().findViewById(R.id.lvwSites);
        // Rows exist as children only after layout, so the test waits for both before touching
        // them.
        Phone.runUntil(() -> favourites.getChildCount() == 2);
    }

    private void rowMenu(int position, int item) {
        favourites.getChildAt(position).findViewById(R.id.imgTrash).performClick();
        Phone.choosePopupItem(item);
    }

    @Test
    public void rowOpensInTheAppBrowserOrOutsideOnceChosenSo() throws Exception {
        // By default row 1 opens inside the app.
        Phone.clickRow(favourites, 1);
        assertEquals(SimpleBrowser.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Menu item 1 opens a choice list. Picking its index 1 and confirming with the positive
        // button marks the site to open outside.
        rowMenu(1, 1);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();

        // A fresh FavManager loaded from storage shows that the choice was saved, not only changed
        // in memory.
        FavManager reloaded = new FavManager(RuntimeEnvironment.getApplication());
        reloaded.LoadData();
        assertTrue(reloaded.Get(101).isExternalBrowser);
        assertEquals(View.VISIBLE, favourites.getChildAt(1).findViewById(R.id.imgChrome).getVisibility());

        // The same row now starts an ACTION_VIEW intent with the site's URL instead of the in-app
        // browser.
        Phone.clickRow(favourites, 1);
        Intent outside = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://www.101.cl", outside.getDataString());
    }

    @Test
    public void removingAUserSiteAsksFirstAndLeavesTheNextRowWithItsFlag() throws Exception {
        // Menu item 0 on the user site asks for confirmation, which the positive button gives.
        rowMenu(0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();

        // getCount reads the adapter, which changes at once; the child count needs another layout
        // pass, hence the later wait.
        assertEquals(1, favourites.getCount());
        // This flag is what makes TabbedMain reload the region list when page 0 is shown again.
        assertTrue(Phone.fragment(main, SitesFav.class).hasChanges);
        Phone.runUntil(() -> favourites.getChildCount() == 1);
        // Site 101, now in row 0, must still show its flag icon.
        assertEquals(View.VISIBLE, favourites.getChildAt(0).findViewById(R.id.imgFlag).getVisibility());
    }
}
