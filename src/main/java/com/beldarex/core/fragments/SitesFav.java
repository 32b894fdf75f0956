/*
 * Lists the user's favourite sites from the favManager of the MyApplication singleton and opens
 * one when tapped, using the same optional interstitial gate and jsonSite hand-off as
 * SitesByRegion. The adapter's own item callback shows a popup for removing a site or for choosing
 * internal or external browsing. Each choice is confirmed in a dialog that writes through
 * favManager, reassigns lstSites and sets hasChanges. LoadSite reads jsonSite back into a SiteDC
 * to decide whether to open the URL in an external app or in the in-app browser.
 * isExternalSelected carries the dialog's choice from the radio list to the Save button.
 */
package com.beldarex.core.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.beldarex.core.R;
import com.beldarex.core.activities.SimpleBrowser;
import com.beldarex.core.activities.SimpleBrowserMMedia;
import com.beldarex.core.adapters.SiteListFavAdapterWithVH;
import com.beldarex.core.app.MyApplication;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.model.DataManager;
import com.beldarex.core.util.ViewUtils;

import java.util.ArrayList;

public class SitesFav extends Fragment {

    DataManager myDataManager;
    /**
     * Set to true after any remove or browser change confirmed here and never cleared in this
     * class, so outside code can see that the favourites were edited.
     */
    public boolean hasChanges = false;
    MyApplication myApp;
    /**
     * Exists only when interstitials are enabled; every use sits behind IsInterstitialEnabled().
     */
    InterstitialAd mInterstitialAd;

    ListView lvwSites;
    ArrayList<SiteDC> lstSites = null;
    public SiteListFavAdapterWithVH siteAdapter;

    /**
     * JSON of the last tapped site, kept so LoadSite can still open it when called from the ad's
     * onAdClosed.
     */
    String jsonSite;

    public SitesFav() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View myView = inflater.inflate(R.layout.fragment_sites_fav, container, false);

        myDataManager = new DataManager();
        myApp = MyApplication.getInstance();

        final AdView adView = (AdView) myView.findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        if (myDataManager.IsInterstitialEnabled()) {

            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_inter_id));

            // Closing the ad preloads the next one and then opens the site whose tap showed this
            // ad.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();

                    LoadSite();
                }
            });

            // Preloads an ad, so the first tap can already find one loaded.
            requestNewInterstitial();
        }

        lvwSites = (ListView) myView.findViewById(R.id.lvwSites);

        // The adapter gets the favManager list itself.
        lstSites = MyApplication.getInstance().favManager.GetAll();

        siteAdapter = new SiteListFavAdapterWithVH(this.getContext(), R.layout.row_sites_fav, lstSites);
        // This callback comes from the adapter with the site id, separate from the list's row
        // click, and opens the per-site menu.
        siteAdapter.setOnItemClickListener(new SiteListFavAdapterWithVH.OnItemClickListener() {
            @Override
            public void onItemClick(View view, long idSite) {
                showPopupMenu(view, idSite);
            }
        });

        lvwSites.setAdapter(siteAdapter);
        ViewUtils.setListViewHeightBasedOnItems(this.lvwSites);

        this.lvwSites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                SiteDC item = (SiteDC) parent.getItemAtPosition(position);
                jsonSite = new Gson().toJson(item);

                if (myDataManager.IsInterstitialEnabled()) {

                    // Because && stops at a false isLoaded(), RequestInterstitial is consulted
                    // only when an ad is loaded; if either is false, the site opens at once.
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

        return myView;
    }

    public void LoadSite() {

        // Round-trips through Gson to read isExternalBrowser and URL from the same JSON that is
        // passed on as the "site" extra.
        SiteDC currentSite = new Gson().fromJson(jsonSite, SiteDC.class);

        if (currentSite.isExternalBrowser) {
            // ACTION_VIEW hands the URL to whichever app the system picks, which leaves this app.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentSite.URL));
            startActivity(browserIntent);
        } else {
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

            startActivity(myIntent);

        }
    }

    /**
     * Redraws from current data without reading favManager.
     */
    public void UpdateDatasource() {
        siteAdapter.notifyDataSetChanged();
        ViewUtils.setListViewHeightBasedOnItems(this.lvwSites);
    }

    @Override
    public void onResume() {

        // Reloads from favManager only when lstSites is non-null and empty; otherwise the list is
        // left as it is. The height helper runs after super.onResume() either way.
        if (lstSites != null && lstSites.size() == 0) {
            lstSites = myApp.favManager.GetAll();
            siteAdapter.notifyDataSetChanged();
        }

        super.onResume();

        ViewUtils.setListViewHeightBasedOnItems(this.lvwSites);
    }

    //region Private methods
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void showPopupMenu(View view, final long idSite) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_site_fav, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the remove action returns true. The browser action opens its dialog and
                // then falls through to return false, as does any other id.
                int itemId = item.getItemId();
                if (itemId == R.id.menu_remove) {
                    ShowRemoveSite(idSite);
                    return true;
                } else if (itemId == R.id.menu_select_browser) {
                    ShowSelectBrowser(idSite);
                }
                return false;
            }
        });

        popup.show();
    }

    private void ShowRemoveSite(final long idSite) {
        // The dialog cannot be cancelled, so it closes only through Yes or No; No has no listener
        // and changes nothing.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.question_delete_fav)
                .setCancelable(false)
                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The removal goes through favManager first; then the field is reloaded,
                        // the adapter notified and hasChanges set.
                        myApp.favManager.RemoveSite(idSite);

                        lstSites = myApp.favManager.GetAll();
                        siteAdapter.notifyDataSetChanged();

                        hasChanges = true;
                    }
                })
                .setNegativeButton(R.string.answer_no, null)
                .show();
    }

    /**
     * Holds the choice while the browser dialog is open. It is seeded from the stored site each
     * time the dialog opens, so Cancel leaves favManager unchanged.
     */
    private boolean isExternalSelected = false;

    private void ShowSelectBrowser(final long idSite) {
        final CharSequence[] items = {getResources().getString(R.string.text_browser_option_internal), getResources().getString(R.string.text_browser_option_external)};

        // Fetched by id to preselect the current mode: false checks item 0 (internal), and true
        // checks item 1 (external).
        SiteDC currentSite = myApp.favManager.Get(idSite);
        isExternalSelected = currentSite.isExternalBrowser;

        // arma un dialogo con la fuente seleccionada actualmente
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.text_browser_select_title);
        builder.setSingleChoiceItems(items,
                !currentSite.isExternalBrowser ? 0 : 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Tapping a radio item only updates isExternalSelected; nothing is stored
                        // until Save.
                        switch (which) {
                            case 0:
                                isExternalSelected = false;
                                break;
                            case 1:
                                isExternalSelected = true;
                                break;
                        }
                    }
                });
        builder.setPositiveButton(R.string.answer_save,  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Save writes the chosen flag. For example, tapping External and then Save stores
                // true for idSite, then reloads the list and sets hasChanges.
                myApp.favManager.UpdateExternalBrowser(idSite, isExternalSelected);
                lstSites = myApp.favManager.GetAll();
                siteAdapter.notifyDataSetChanged();

                hasChanges = true;
            }
        });

        builder.setNegativeButton(R.string.answer_cancel, null);

        AlertDialog browserDialog = builder.create();
        browserDialog.show();

    }
    //endregion Private methods
}
