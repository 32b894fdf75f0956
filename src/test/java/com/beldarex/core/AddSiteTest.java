/*
 * Robolectric tests of the add-site form. They cover the checks on name and URL, the three
 * outcomes of the URL check button, and what saving does: the site becomes the first favourite and
 * is marked as a user site. When suggesting is ticked, a UserSiteDC with the chosen group also
 * reaches the server's recorded list. Before each test, DataManager's group cache is filled from
 * the service, and only then is the screen built.
 */
package com.beldarex.core;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldarex.core.activities.AddCustomSite;
import com.beldarex.core.app.MyApplication;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.entities.UserSiteDC;
import com.beldarex.core.model.DataManager;
import com.beldarex.core.services.ServiceManager;
import com.beldarex.stubs.NewsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddSiteTest {

    AddCustomSite screen;

    @Before
    public void openScreen() throws Exception {
        Phone.startServer();
        // The groups that the region tab caches when it loads them.
        new DataManager().setCacheGroups(new ServiceManager(RuntimeEnvironment.getApplication()).getGroupsByDefaultCountry());
        // setup takes the activity through create, start and resume, and makes it visible.
        screen = Robolectric.buildActivity(AddCustomSite.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Types the address, presses the check button, and returns whatever Phone.runUntil reports for
     * the result text reaching the expected message; the callers assert that it is true.
     */
    private boolean checkUrl(String url, String expected) throws InterruptedException {
        type(R.id.txtUrl, url);
        screen.findViewById(R.id.btnValidURL).performClick();
        return Phone.runUntil(() -> text(R.id.txtUrlValidationResults).equals(expected));
    }

    @Test
    public void formNeedsANameAndAWellFormedUrlThatAnswers() throws Exception {
        // On an empty form the name is checked first, so its message shows before any URL message.
        screen.findViewById(R.id.btnSaveSite).performClick();
        assertEquals("Ingrese el nombre del sitio", text(R.id.txtError));

        type(R.id.txtName, "Mi diario");
        screen.findViewById(R.id.btnSaveSite).performClick();
        assertEquals("Ingrese una URL válida", text(R.id.txtError));

        assertTrue(checkUrl("no es una url", "La URL no es válida"));
        // This address is well-formed without a scheme but does not answer OK, unlike the groups
        // route checked next.
        assertTrue(checkUrl("127.0.0.1:18080/nada", "La URL no responde"));
        assertTrue(checkUrl("127.0.0.1:18080/groups?idCountry=1", "La URL responde"));
    }

    @Test
    public void savedSiteBecomesAFavouriteAndIsSentAsASuggestionOfTheChosenGroup() throws Exception {
        type(R.id.txtName, "Mi diario");
        assertTrue(checkUrl("127.0.0.1:18080/groups?idCountry=1", "La URL responde"));
        ((CheckBox) screen.findViewById(R.id.chkSiteSuggest)).performClick();
        ((Spinner) screen.findViewById(R.id.cboGroups)).setSelection(2);
        Phone.idle();
        // The count is taken before saving, so the new suggestion is found at index sent whatever
        // earlier tests added.
        int sent = NewsServer.userSites.size();
        screen.findViewById(R.id.btnSaveSite).performClick();

        SiteDC saved = MyApplication.getInstance().favManager.GetAll().get(0);
        assertEquals("Mi diario", saved.longText);
        assertTrue(saved.isUserSite);
        assertTrue(Phone.runUntil(() -> NewsServer.userSites.size() > sent));
        UserSiteDC suggestion = NewsServer.userSites.get(sent);
        assertEquals("http://127.0.0.1:18080/groups?idCountry=1", suggestion.url);
        assertTrue(suggestion.isSuggest);
        // Spinner position 2 is expected to carry group id 3 from the cached groups.
        assertEquals(3, suggestion.idGroup);
    }
}
