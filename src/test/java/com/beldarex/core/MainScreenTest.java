package com.beldarex.core;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.beldarex.core.activities.AddCustomSite;
import com.beldarex.core.activities.SearchSiteResults;
import com.beldarex.core.activities.SimpleBrowser;
import com.beldarex.core.activities.TabbedMain;
import com.beldarex.core.entities.GroupDC;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.fragments.SitesByRegion;
import com.beldarex.core.fragments.SitesFav;
import com.beldarex.core.model.DataManager;
import com.beldarex.core.model.StorageManager;
import com.beldarex.stubs.NewsServer;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    TabbedMain main;
    ListView regionSites;

    @Before
    public void openMainScreen() throws Exception {
        Phone.startServer();
        // Setting the cached groups to null keeps an earlier test's cache from being read. The
        // first test expects the cache to hold three groups again once the screen has loaded.
        new DataManager().setCacheGroups(null);
        main = Robolectric.buildActivity(TabbedMain.class).setup().get();
        regionSites = Phone.fragment(main, SitesByRegion.class).getView().findViewById(R.id.lvwSites);
        // Setup fails if the region list is still empty after Phone.runUntil's five seconds, so no
        // test starts before the first load.
        assertTrue(Phone.runUntil(() -> regionSites.getCount() > 0));
    }

    /**
     * The list is looked up on each call instead of kept in a field, so each use reads the view
     * that the favourites fragment holds at that moment.
     */
    private ListView favSites() {
        return Phone.fragment(main, SitesFav.class).getView().findViewById(R.id.lvwSites);
    }

    private ToggleButton favToggle(int position) throws InterruptedException {
        // Waits until the row at the position is laid out; the lookup below follows once the wait
        // ends.
        Phone.runUntil(() -> regionSites.getChildCount() > position);
        return regionSites.getChildAt(position).findViewById(R.id.togFavorite);
    }

    @Test
    public void regionTabListsTheGroupsOfTheCountryAndTheSitesOfTheChosenOne() throws Exception {
        Spinner groups = Phone.fragment(main, SitesByRegion.class).getView().findViewById(R.id.cboGroups);
        assertEquals(3, groups.getCount());
        assertEquals("Santiago", ((GroupDC) groups.getItemAtPosition(0)).shortText);
        assertEquals(3, new DataManager().getCacheGroups().size());
        assertEquals("Diario Capital", ((SiteDC) regionSites.getItemAtPosition(0)).longText);

        // Choosing the second group reloads the list. The wait ends once the first row belongs to
        // group 2; after that the list must hold two sites and the stored last position must read
        // 1.
        groups.setSelection(1);
        assertTrue(Phone.runUntil(() -> ((SiteDC) regionSites.getItemAtPosition(0)).idGroup == 2));
        assertEquals(2, regionSites.getCount());
        assertEquals(1, new DataManager().getGroupLastPosition());
    }

    @Test
    public void regionTabLoadsAgainWhenItsViewIsCreatedAgain() throws Exception {
        SitesByRegion region = Phone.fragment(main, SitesByRegion.class);
        // commitNow runs each transaction at once, so the detach destroys the fragment's view and
        // the attach creates a new one before the next line runs.
        main.getSupportFragmentManager().beginTransaction().detach(region).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(region).commitNow();
        // The list is taken from the new view, since the regionSites field still points into the
        // destroyed one.
        ListView sites = region.getView().findViewById(R.id.lvwSites);
        assertTrue(Phone.runUntil(() -> sites.getCount() > 0));
    }

    @Test
    public void favouriteMadeInRegionTabShowsInFavouritesAndItsRemovalUnticksIt() throws Exception {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Row 1 is La Voz de Santiago, which must then head the favourites tab.
        favToggle(1).performClick();
        // Passing false skips the page animation, so the switch happens at once.
        pager.setCurrentItem(1, false);
        Phone.runUntil(() -> favSites().getChildCount() > 0);
        assertEquals("La Voz de Santiago", ((SiteDC) favSites().getItemAtPosition(0)).longText);

        // Removal takes three steps: the trash icon opens a popup menu, its first item raises a
        // dialog, and the positive button removes the site. idle then runs the work that the
        // answer posted.
        favSites().getChildAt(0).findViewById(R.id.imgTrash).performClick();
        Phone.choosePopupItem(0);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals(0, favSites().getCount());

        pager.setCurrentItem(0, false);
        // A condition that never holds makes runUntil go through all 250 rounds, about five
        // seconds, so pending loads have run before the toggle is read. Its false result is
        // ignored.
        Phone.runUntil(() -> false);
        // After leaving the favourites tab and coming back, the region tab must show the removal
        // too.
        assertFalse(favToggle(1).isChecked());
    }

    @Test
    public void lastTabShownIsShownAtTheNextStart() {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        // The first screen is neither paused nor closed before the second is built, so this passes
        // only if the page is stored as soon as it changes.
        TabbedMain again = Robolectric.buildActivity(TabbedMain.class).setup().get();
        assertEquals(1, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void menuSearchesAndAddsSites() {
        Menu menu = shadowOf(main).getOptionsMenu();
        MenuItem search = menu.findItem(R.id.action_search);
        android.support.v7.widget.SearchView view =
                (android.support.v7.widget.SearchView) android.support.v4.view.MenuItemCompat.getActionView(search);
        // Passing true submits the query, which must start SearchSiteResults with the text under
        // the key searchSite.
        view.setQuery("diario", true);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchSiteResults.class.getName(), intent.getComponent().getClassName());
        assertEquals("diario", intent.getStringExtra("searchSite"));

        // Called directly instead of through a click on the menu item.
        main.onOptionsItemSelected(menu.findItem(R.id.action_add_site));
        assertEquals(AddCustomSite.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyThirdSiteOpenShowsTheInterstitialFirstAndEachOpensTheSite() throws Exception {
        StorageManager storage = new StorageManager(RuntimeEnvironment.getApplication());
        // The stored interstitial counts expected after the first, second and third open: 2, then
        // 3, then back to 1.
        int[] counts = {2, 3, 1};
        for (int count : counts) {
            Phone.clickRow(regionSites, 0);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(SimpleBrowser.class.getName(), intent.getComponent().getClassName());
            // The site travels as Gson JSON in the site extra; decoding it must give back the
            // row's id, 101.
            assertEquals(101, new Gson().fromJson(intent.getStringExtra("site"), SiteDC.class).idSite);
            assertEquals(count, storage.getUserData().interstitialCount);
        }
    }

    @Test
    public void serverErrorShowsTheToast() throws Exception {
        // The flag is static and stays set after this test until Phone.startServer clears it in
        // the next setup. The screen built here is a second TabbedMain, so its own load meets the
        // failing service.
        NewsServer.failing = true;
        Robolectric.buildActivity(TabbedMain.class).setup();
        assertTrue(Phone.runUntil(() -> "Error conectado al servidor".equals(ShadowToast.getTextOfLatestToast())));
    }
}
