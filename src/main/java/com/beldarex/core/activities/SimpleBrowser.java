/*
 * Shows one saved site in a WebView and lets the user browse from it, share the current page and
 * go back through its history. The site arrives as a JSON "site" extra and is parsed into a
 * SiteDC, whose id keys the favicons the page reports. Either a banner ad or no banner is shown,
 * depending on whether interstitials are enabled. The two client classes drive the progress bar,
 * save favicons and ask the user before granting location access. Pausing and resuming pause and
 * resume the WebView and its timers. Closing the screen detaches and destroys the WebView before
 * the activity finishes.
 */
package com.beldarex.core.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.beldarex.core.R;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.model.DataManager;
import com.beldarex.core.util.FavIconManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Objects;

public class SimpleBrowser extends AppCompatActivity {

    //region variables
    WebView myWebView;
    ProgressBar progressBar;
    /**
     * Copied from the site so the Chrome client can file favicons under this id.
     */
    long siteId;
    SiteDC currentSite;
    DataManager myDataManager;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_browser);

        myDataManager = new DataManager();

        //region strIntersticial
        AdView adView = (AdView) findViewById(R.id.adView);

        // When interstitials are enabled the search screen shows them, so the banner is hidden
        // here and no banner request is made.
        if (myDataManager.IsInterstitialEnabled()) {
            adView.setVisibility(View.GONE);//Si el intersticial está habilitado, se oculta el AdBanner
        } else {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        //endregion

        myWebView = (WebView) findViewById(R.id.webView);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A maximum of 100 matches the 0–100 progress values that WebChromeClient reports.
        progressBar.setMax(100);

        String site;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            site = extras.getString("site");

            Gson myJson = new Gson();
            // Gson rebuilds the SiteDC from the JSON string that the search screen's LoadSite put
            // in the intent.
            currentSite = myJson.fromJson(site, SiteDC.class);
        }

        siteId = currentSite.idSite;
        setTitle(currentSite.longText);

        // Settings are applied before loadUrl so that the first page already uses them.
        SetWebSettings();

        myWebView.loadUrl(currentSite.URL);
        myWebView.setWebViewClient(new MyWebViewClient());//WebViewClient allows you to handle onPageFinished and override Url loading.
        myWebView.setWebChromeClient(new MyWebChromeViewClient());
    }

    private void SetWebSettings() {
        WebSettings webSettings = myWebView.getSettings();
        // Turns on DOM storage (localStorage) for the pages shown.
        webSettings.setDomStorageEnabled(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(true);

        // Location data is stored in the app's private files directory.
        webSettings.setGeolocationDatabasePath(this.getFilesDir().getPath());
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(myWebView, (Object[]) null);
            myWebView.onPause();
            // pauseTimers is process-wide, pausing timers for every WebView; onResume resumes
            // them.
            myWebView.pauseTimers();
        }
        catch(ClassNotFoundException cnfe){}
        catch(NoSuchMethodException nsme){}
        catch(InvocationTargetException ite){}
        catch(IllegalAccessException iae){}
        catch (Exception ex) {
            // Reflection failures are swallowed silently above; any other exception is only
            // printed, so pausing never crashes the screen.
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            myWebView.onResume();
            myWebView.resumeTimers();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //INICIO navigate WebView
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first. The default handling, which closes the
        // screen, runs only when there is no history or the WebView has been destroyed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView != null && myWebView.canGoBack()) {
            myWebView.goBack();//Método que permite navegar por el WebView hacia atrás sin salir del activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //FIN navigate WebView

    //region Progress Bar

    private class MyWebChromeViewClient extends WebChromeClient{

        // Personalizamos el comportamiento del WebChromeClient
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setValue(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            // Favicons are saved under the site's id rather than the current URL, so a page
            // reached by navigation also updates the saved site's icon.
            FavIconManager.SaveFavIcon(icon, siteId);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            new AlertDialog.Builder(SimpleBrowser.this)
                    .setTitle(origin)
                    .setMessage("This site wants to use your location.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The third argument, false, means the choice is not remembered, so
                            // the site is asked again next time.
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing the dialog denies access, so the callback always gets an
                            // answer.
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }
    }

    private class MyWebViewClient extends WebViewClient{

        // Personalizamos el comportamiento del WebViewClient
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            // Progress is reset on each page start, so a new navigation never shows the previous
            // page's 100.
            progressBar.setProgress(0);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The bar is hidden when the page finishes, and progress is set to 100 so a late
            // onProgressChanged cannot leave it part-filled.
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(100);
            super.onPageFinished(view, url);
        }
    }

    public void setValue(int progress) {
        progressBar.setProgress(progress);
    }

    //endregion

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_browser, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_share) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            // The share text combines the page title (empty while the first page has none), the
            // saved site name and the URL currently shown, which may differ from the site's start
            // URL after navigation (the site's URL while the first page loads).
            String shareBody = getString(R.string.text_enlace_compartido).concat(" \n\n".concat(Objects.toString(myWebView.getTitle(), "")).concat(" [").concat(currentSite.longText).concat("] ").concat("\n\nURL:\n ").concat(Objects.toString(myWebView.getUrl(), currentSite.URL)).concat("\n\n").concat(getString(R.string.app_name)));
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "BeldaRex");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.text_compartir_en)));

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // The WebView is torn down before super.finish so that it stops loading and releases its
        // resources as the screen closes.
        destroyWebView();

        super.finish();
    }

    public void destroyWebView() {

        // Removing every view from the decor detaches the WebView from the window before it is
        // destroyed.
        ViewGroup view = ( ViewGroup )getWindow().getDecorView();
        view.removeAllViews();

        if(myWebView != null) {
            myWebView.clearHistory();//Removes the back/forward list of the web view
            myWebView.clearCache(true);
            myWebView.stopLoading();//Stops the current loading process
            myWebView.loadUrl("about:blank");//Loads the blank page
            // Clearing the clients stops any late callback from touching the progress bar or
            // saving favicons.
            myWebView.setWebChromeClient(null);
            myWebView.setWebViewClient(null);
            myWebView.destroy();
            // Setting it to null lets onKeyDown see that the view is gone and fall back to default
            // back handling.
            myWebView = null;
        }
    }
}
