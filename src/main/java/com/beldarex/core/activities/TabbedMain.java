/*
 * Shows two pages in a ViewPager, page 0 the region list fragment and page 1 the favourites
 * fragment, and reopens on the page the DataManager last recorded. Each page change records the
 * new position. Showing page 1 reloads the favourites. Going back to page 0 reloads the region
 * list only when the favourites fragment has set hasChanges, and then clears that flag. The search
 * box hands a submitted query to the search results screen, and the add item opens the custom site
 * screen.
 */
package com.beldarex.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.beldarex.core.R;
import com.beldarex.core.fragments.SitesByRegion;
import com.beldarex.core.fragments.SitesFav;
import com.beldarex.core.model.DataManager;

/**
 * Main screen: the sites by region and the favourites, one tab each.
 */
public class TabbedMain extends AppCompatActivity {

    DataManager myDataManager;
    ViewPager viewPager;
    /**
     * These are created with the activity, but instantiateItem replaces them with the fragments
     * the manager actually shows, so the reload calls below reach the visible fragments.
     */
    SitesByRegion sitesByRegion = new SitesByRegion();
    SitesFav sitesFav = new SitesFav();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbed_main);

        myDataManager = new DataManager();

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The adapter asks for a fragment here only when the manager does not already hold
                // one for that position; position 0 is the region list, and any other position is
                // the favourites.
                return position == 0 ? sitesByRegion : sitesFav;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A recreated screen gets back the fragments its manager kept.
                Object fragment = super.instantiateItem(container, position);
                // Without this reassignment, a recreated screen would keep fresh fragments that
                // never got views, and UpdateDatasource would act on those instead of the visible
                // ones.
                if (position == 0) sitesByRegion = (SitesByRegion) fragment;
                else sitesFav = (SitesFav) fragment;
                return fragment;
            }

            @Override
            public int getCount() {
                // The count must match the two cases in getItem, instantiateItem and getPageTitle,
                // which treat every position other than 0 as the favourites.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_region : R.string.tab_fav);
            }
        });
        // The page is restored before the listener is added, so this jump neither saves the
        // position again nor triggers a reload.
        viewPager.setCurrentItem(myDataManager.getTabLastPosition());

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                myDataManager.setTabLastPosition(position);
                // Page 1 reloads on every visit. Page 0 reloads only after favourites changed, and
                // clearing the flag keeps later switches from reloading it again.
                if (position == 1) {
                    sitesFav.UpdateDatasource();
                } else if (sitesFav.hasChanges) {
                    sitesByRegion.UpdateDatasource();
                    sitesFav.hasChanges = false;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first start the fragments' views do not exist yet.
        if (sitesFav.siteAdapter != null) sitesFav.UpdateDatasource();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tabbed_main, menu);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(TabbedMain.this, SearchSiteResults.class);
                // The query travels under the "searchSite" key, and the results screen must read
                // it under that same key.
                intent.putExtra("searchSite", query);
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's own handling, so only a submit
                // starts a search.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_site) {
            startActivity(new Intent(this, AddCustomSite.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
