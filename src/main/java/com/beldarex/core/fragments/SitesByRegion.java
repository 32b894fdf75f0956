/*
 * Shows sites by group: a spinner lists groups fetched in the background, and choosing a group
 * fetches its sites into a list. onCreateView sets up the ads and binds both adapters to lists
 * owned by the fragment. Only after that does it start LoadGroups, whose result fills the spinner
 * and restores the saved position. Each spinner selection runs a new LoadSites task. Each list tap
 * serializes the site into jsonSite, then either shows a loaded interstitial or calls LoadSite
 * directly. LoadSite may run later from the ad's close callback and starts a browser activity with
 * jsonSite.
 */
package com.beldarex.core.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.beldarex.core.R;
import com.beldarex.core.activities.SimpleBrowser;
import com.beldarex.core.activities.SimpleBrowserMMedia;
import com.beldarex.core.adapters.GroupAdapter;
import com.beldarex.core.adapters.SiteListAdapterWithVH;
import com.beldarex.core.entities.GroupDC;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.model.DataManager;
import com.beldarex.core.services.ServiceManager;
import com.beldarex.core.util.AppRater;
import com.beldarex.core.util.ViewUtils;

import java.util.ArrayList;

public class SitesByRegion extends Fragment {
    /**
     * Supplies the interstitial switch, the saved group position and the group cache used below.
     */
    DataManager myDataManager;
    /**
     * Created only when interstitials are enabled, so every use sits behind
     * IsInterstitialEnabled().
     */
    InterstitialAd mInterstitialAd;

    Spinner spnGroups;
    ListView lvwSites;
    ArrayList<GroupDC> lstGroups = null;
    ArrayList<SiteDC> lstSites = null;
    GroupAdapter groupAdapter;
    public SiteListAdapterWithVH siteAdapter;
    AsyncTask<Void, Void, Object> tskGroups;

    /**
     * JSON of the last tapped site. It is written before an interstitial is shown, so LoadSite,
     * run later from onAdClosed, still opens that site.
     */
    String jsonSite;

    public SitesByRegion() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View myView = inflater.inflate(R.layout.fragment_sites_by_region, container, false);

        myDataManager = new DataManager();

        AppRater.app_launched(getContext());

        final AdView adView = (AdView) myView.findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        if (myDataManager.IsInterstitialEnabled()) {

            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_inter_id));

            // Closing the ad preloads the next one and then opens the pending site, so the tap
            // that triggered the ad still reaches the browser.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    LoadSite();
                }
            });

            // First preload, so a loaded ad can be ready by the first tap.
            requestNewInterstitial();
        }

        spnGroups = (Spinner) myView.findViewById(R.id.cboGroups);
        lvwSites = (ListView) myView.findViewById(R.id.lvwSites);

        // Both lists stay the same objects for the life of this view. The tasks change them in
        // place and notify the adapters, which read from them.
        lstGroups = new ArrayList<GroupDC>();
        lstSites = new ArrayList<SiteDC>();

        groupAdapter = new GroupAdapter(this.getContext(), lstGroups);
        spnGroups.setAdapter(groupAdapter);

        siteAdapter = new SiteListAdapterWithVH(this.getContext(), R.layout.row_sites, lstSites);
        lvwSites.setAdapter(siteAdapter);

        spnGroups.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        GroupDC item = (GroupDC) parent.getItemAtPosition(position);

                        // A new task is made for each selection, because an AsyncTask instance can
                        // be executed only once. The group id is its single parameter.
                        LoadSites().execute(item.idGroup);

                        // The position is saved, not the group id, so the restore in LoadGroups
                        // picks the right group only if the list comes back in the same order.
                        myDataManager.setGroupLastPosition(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );

        this.lvwSites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                SiteDC item = (SiteDC) parent.getItemAtPosition(position);
                jsonSite = new Gson().toJson(item);

                if (myDataManager.IsInterstitialEnabled()) {

                    // isLoaded() is checked first, so RequestInterstitial runs only when an ad is
                    // ready; if either is false, the site opens at once.
                    if (mInterstitialAd.isLoaded() && myDataManager.RequestInterstitial()) {
                        mInterstitialAd.show();
                    } else {
                        LoadSite();
                    }
                } else {
                    LoadSite();
                }
            }
        });

        // Must follow adapter setup, since onPostExecute fills lstGroups and notifies
        // groupAdapter; a fresh task per view, since an AsyncTask runs only once.
        tskGroups = LoadGroups();
        tskGroups.execute();

        return myView;
    }


    /**
     * Returns an unstarted task. doInBackground returns either the group list or the caught
     * exception as an Object, and onPostExecute, on the UI thread, branches on which one it got.
     */
    private AsyncTask<Void, Void, Object> LoadGroups() {
        return new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                Object result = null;
                try {
                    ArrayList<GroupDC> groups = new ServiceManager(getContext()).getGroupsByDefaultCountry();
                    result = groups;

                    // The cache is written only after a successful fetch; on an exception this
                    // line is skipped.
                    myDataManager.setCacheGroups(groups);

                } catch (Exception ex) {
                    result = ex;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Exception) {
                    Toast.makeText(getContext(), "Error conectado al servidor", Toast.LENGTH_LONG).show();
                } else {
                    // Appends rather than replaces. This works because lstGroups is new and empty
                    // for each created view and this task runs once per view.
                    lstGroups.addAll((ArrayList<GroupDC>) result);
                    groupAdapter.notifyDataSetChanged();

                    int lastPos = myDataManager.getGroupLastPosition();
                    // A negative saved position skips the restore. An exception from setSelection
                    // is logged under spin_location_error, and the spinner keeps its current item.
                    if (lastPos >= 0) {
                        try {
                            spnGroups.setSelection(lastPos);
                        } catch (Exception ex) {
                            Log.e("spin_location_error", ex.getMessage());

                        }
                    }
                }
            }
        };
    }

    private AsyncTask<Integer, Void, Object> LoadSites() {
        return new AsyncTask<Integer, Void, Object>() {
            @Override
            protected Object doInBackground(Integer... params) {

                // Uses only the first id passed to execute.
                Integer idGroup = params[0];

                Object result = null;
                try {
                    ArrayList<SiteDC> sites = new ServiceManager(getContext()).getSitesByGroup(idGroup);
                    result = sites;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result = ex;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {

                // On failure the toast is shown, and lstSites keeps the previous group's sites.
                if (result instanceof Exception) {
                    Toast.makeText(getContext(), "Error conectado al servidor", Toast.LENGTH_LONG).show();
                } else {
                    // Clear followed by addAll replaces the contents of the list the adapter
                    // reads. Notifying before the ViewUtils call lets that call work against the
                    // new rows.
                    lstSites.clear();
                    lstSites.addAll((ArrayList<SiteDC>) result);
                    siteAdapter.notifyDataSetChanged();
                    ViewUtils.setListViewHeightBasedOnItems(lvwSites);
                }
            }
        };
    }

    /**
     * Only redraws from the current lstSites; nothing is fetched.
     */
    public void UpdateDatasource() {
        siteAdapter.notifyDataSetChanged();
        ViewUtils.setListViewHeightBasedOnItems(this.lvwSites);
    }

    public void LoadSite() {
        // carga de la actividad del web browser
        Intent myIntent;

        String mmediaId = getResources().getString(R.string.mmedia_id);

        // An empty mmedia_id string selects SimpleBrowser; any other value selects
        // SimpleBrowserMMedia.
        if (mmediaId == null || mmediaId.isEmpty()) {

            myIntent = new Intent(getContext(), SimpleBrowser.class);
        } else {
            myIntent = new Intent(getContext(), SimpleBrowserMMedia.class);
        }

        // compone los parametros
        myIntent.putExtra("site", jsonSite);

        // The "site" extra is jsonSite as set by the last list tap.
        startActivity(myIntent);
    }


    private void requestNewInterstitial() {
        // Called only where mInterstitialAd was created, since it is null when interstitials are
        // disabled.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
}
