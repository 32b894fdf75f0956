/*
 * Robolectric tests of SimpleBrowser opened for one site, passed as JSON in the "site" extra. They
 * check the loaded URL and title, the hidden banner, and progress updates. They also cover the
 * back key walking the page history, sharing through a chooser with and without a page title, the
 * favicon saved under the site id, and the dialog shown for a location request. openSite keeps the
 * WebView and the WebChromeClient that the screen installed, so tests call the client's callbacks
 * directly as the web engine would.
 */
package com.beldarex.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.beldarex.core.activities.SimpleBrowser;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.util.FavIconManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    SimpleBrowser browser;
    WebView webView;
    WebChromeClient chrome;

    @Before
    public void openSite() {
        SiteDC site = new SiteDC();
        // Id 101 is the key under which the favicon is looked up later.
        site.idSite = 101;
        site.longText = "Diario Capital";
        site.URL = "http://www.diariocapital.cl";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleBrowser.class)
                .putExtra("site", new Gson().toJson(site));
        browser = Robolectric.buildActivity(SimpleBrowser.class, intent).setup().get();
        webView = (WebView) browser.findViewById(R.id.webView);
        // The shadow returns the client the activity installed, so its callbacks can be invoked by
        // hand.
        chrome = shadowOf(webView).getWebChromeClient();
    }

    @Test
    public void showsTheSitePageWithProgressAndNoBannerWhileInterstitialsAreOn() {
        assertEquals("http://www.diariocapital.cl", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Diario Capital", browser.getTitle());
        assertEquals(View.GONE, browser.findViewById(R.id.adView).getVisibility());

        // Simulates the engine reporting 40 percent; the bar must show the same value.
        chrome.onProgressChanged(webView, 40);
        assertEquals(40, ((ProgressBar) browser.findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void backWalksThePageHistory() {
        // Two history entries, so one back press returns to the first page. onKeyDown returning
        // true means the key was consumed rather than closing the screen.
        shadowOf(webView).pushEntryToHistory("http://www.diariocapital.cl");
        shadowOf(webView).pushEntryToHistory("http://www.diariocapital.cl/deportes");
        assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("http://www.diariocapital.cl", webView.getUrl());
    }

    @Test
    public void shareSendsPageTitleSiteNameAndUrlThroughTheChooser() {
        // A RoboMenuItem carries only the id, which is all the menu handling reads here.
        browser.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent sits inside the chooser as EXTRA_INTENT. Its text must name the site in
        // brackets and give the URL after "URL:" and a line break.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("[Diario Capital]") && text.contains("URL:\n http://www.diariocapital.cl"));
    }

    /** A page still loading, as on a phone: no title yet. */
    @Implements(WebView.class)
    public static class UntitledWebView extends ShadowWebView {
        /**
         * Only getTitle is replaced; every other WebView call keeps ShadowWebView's behaviour.
         */
        @Implementation
        protected String getTitle() {
            return null;
        }
    }

    /**
     * The shadow is applied to this test only, so sharing runs with a null page title and must
     * still produce the site's name and URL.
     */
    @Test
    @Config(shadows = UntitledWebView.class)
    public void shareWorksBeforeThePageHasATitle() {
        browser.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("[Diario Capital]") && text.contains("URL:\n http://www.diariocapital.cl"));
    }

    @Test
    public void receivedFavIconIsSavedForTheSite() {
        chrome.onReceivedIcon(webView, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        // GetFavIcon returns null when no file exists, so a non-null result shows the 16x16 icon
        // was written for id 101.
        assertNotNull(FavIconManager.GetFavIcon(101));
    }

    @Test
    public void pageAskingForLocationGetsTheQuestion() {
        // A one-element array lets the anonymous callback store a value that the test reads
        // afterwards.
        final boolean[] allowed = {false};
        chrome.onGeolocationPermissionsShowPrompt("http://www.diariocapital.cl", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                allowed[0] = allow;
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        // Passes only if the positive button leads to invoke being called with allow set to true.
        assertTrue(allowed[0]);
    }
}
