/*
 * Runs a site search for the text passed in the "searchSite" extra and lists the results in one
 * ListView. A background task builds a SearchDC, calls ServiceManager.SearchSites and returns
 * either the results or the exception. On the UI thread it then merges the local and general
 * results into the list the adapter shares. Tapping a row serialises the site to JSON and opens a
 * browser screen, first showing an interstitial ad when interstitials are enabled, one is loaded
 * and DataManager allows it.
 */
package com.beldarex.core.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.beldarex.core.R;
import com.beldarex.core.adapters.SiteListSearchAdapterWithVH;
import com.beldarex.core.app.MyApplication;
import com.beldarex.core.entities.SearchDC;
import com.beldarex.core.entities.SearchResultsDC;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.model.DataManager;
import com.beldarex.core.services.ServiceManager;
import com.beldarex.core.util.ViewUtils;

import java.util.ArrayList;

public class SearchSiteResults extends AppCompatActivity {

    //region Inicialización
    MyApplication myApplication;
    DataManager myDataManager;

    TextView txtBuscando;
    LinearLayout layResult;

    /**
     * The adapter is built over this same list instance, so the search task must fill it in place
     * and then call notifyDataSetChanged.
     */
    ArrayList<SiteDC> lstSites = null;
    ListView lvwSearchSitesLocal;
    ListView lvwSearchSitesGlobal;

    /**
     * Set by the item click and read later by LoadSite, which may run only after the interstitial
     * is closed.
     */
    String jsonSite;
    public SiteListSearchAdapterWithVH siteAdapter;

    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_site_results);

        myDataManager = new DataManager();

        layResult = (LinearLayout) findViewById(R.id.layResult);
        txtBuscando = (TextView) findViewById(R.id.txtBuscando);

        lvwSearchSitesLocal = (ListView) findViewById(R.id.lvwSearchSitesLocal);

        lstSites = new ArrayList<>();
        String searchSite;
        Bundle extras = getIntent().getExtras();
        // Without extras no search starts, so the list stays empty and the default title stays.
        if (extras != null) {
            searchSite = extras.getString("searchSite");
            setTitle(getApplicationContext().getString(R.string.title_search_sites).concat(" \"").concat(searchSite).concat("\""));

            // The search is started before the adapter is assigned below. This is fine because
            // onPostExecute runs on the UI thread only after onCreate has returned.
            SearchSites().execute(searchSite);
        }

        siteAdapter = new SiteListSearchAdapterWithVH(getApplicationContext(), R.layout.row_sites_search, lstSites);
        lvwSearchSitesLocal.setAdapter(siteAdapter);

        //INICIO INTERSTITIAL ADD

        if (myDataManager.IsInterstitialEnabled()) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_inter_id));

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {//una vez que se cierra el intersticial, se abre el sitio
                    // An interstitial can be shown only once, so the next one is requested as soon
                    // as this one closes, before the site opens.
                    requestNewInterstitial();
                    LoadSite();
                }
            });

            requestNewInterstitial();
        }

        //FIN INTERSTITIAL ADD

        lvwSearchSitesLocal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                SiteDC selectedItem = (SiteDC) adapterView.getItemAtPosition(position);

                Gson myJson = new Gson();
                // The selected site travels to the browser screen as a JSON string extra, which
                // SimpleBrowser parses back into a SiteDC.
                jsonSite = myJson.toJson(selectedItem);

                if (myDataManager.IsInterstitialEnabled()) {
                    // An ad that has not finished loading never delays navigation; the site opens
                    // directly instead.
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
    }
    //endregion

    //region Tasks
    private AsyncTask<String, Void, Object> SearchSites() {
        // Returns either a SearchResultsDC or the caught Exception as a plain Object, so
        // onPostExecute can tell success from failure with instanceof.
        return new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... params) {

                String searchText = params[0];
                Object objReturn = null;

                try {
                    SearchDC search = new SearchDC();
                    search.idCountry = Integer.parseInt(getApplicationContext().getString(R.string.idCountry));
                    search.SearchString = searchText;
                    // With this flag set, the response carries two lists, ResultsLocal and
                    // Results, which are merged below.
                    search.SplitResultsByCountryOrigin = true;
                    search.applicationId = getPackageName();
                    search.versionCode = 19;
                    search.versionName = "2.9";

                    ServiceManager serviceManager = new ServiceManager(getApplicationContext());
                    objReturn = serviceManager.SearchSites(search);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    objReturn = ex;
                }

                return objReturn;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (o instanceof Exception) {
                    Toast.makeText(getApplicationContext(), R.string.text_user_site_send_error, Toast.LENGTH_LONG).show();
                } else {
                    SearchResultsDC results = (SearchResultsDC) o;

                    // Clearing first means a repeated result never piles onto the previous
                    // contents.
                    lstSites.clear();

                    // Local results come first, so they sit at the top of the single list.
                    lstSites.addAll(results.ResultsLocal);
                    lstSites.addAll(results.Results);

                    siteAdapter.notifyDataSetChanged();
                    ViewUtils.setListViewHeightBasedOnItems(lvwSearchSitesLocal);

                    // On an empty result the result layout stays as it was, and the searching
                    // label is reused to show the no-results text.
                    if (lstSites.size() > 0) {
                        layResult.setVisibility(View.VISIBLE);
                        txtBuscando.setVisibility(View.GONE);
                    } else {
                        txtBuscando.setText(R.string.text_search_no_results);
                    }
                }
            }
        };
    }
    //endregion

    //region Funciones

    public void LoadSite() {
        //SI ES UN SELECTOR DE MMEDIA
        Intent myIntent;
        // A non-empty mmedia_id resource selects the SimpleBrowserMMedia screen; otherwise the
        // plain SimpleBrowser opens.
        if (getResources().getString(R.string.mmedia_id) != null && !getResources().getString(R.string.mmedia_id).isEmpty()) {
            myIntent = new Intent(this, SimpleBrowserMMedia.class);
        } else {
            myIntent = new Intent(this, SimpleBrowser.class);
        }

        // The "site" key must match the key SimpleBrowser reads from its extras.
        myIntent.putExtra("site", jsonSite);
        startActivity(myIntent);
    }

    //endregion

    //INICIO INTERSTITIAL ADD

    private void requestNewInterstitial() {
        // Called only where mInterstitialAd was created, that is, when interstitials are enabled.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //FIN INTERSTITIAL ADD

}
