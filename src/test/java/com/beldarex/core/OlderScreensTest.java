package com.beldarex.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldarex.core.activities.SimpleBrowser;
import com.beldarex.core.activities.SimpleMain;
import com.beldarex.core.activities.SimpleMainV2;
import com.beldarex.core.adapters.SpinGroupAdapter;
import com.beldarex.core.app.MyApplication;
import com.beldarex.core.entities.GroupDC;
import com.beldarex.core.model.DataManager;
import com.beldarex.core.util.FavIconManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    @Before
    public void startServer() throws Exception {
        Phone.startServer();
    }

    @Test
    public void simpleMainListsSitesOpensThemAndAsksBeforeLeaving() throws Exception {
        SimpleMain screen = Robolectric.buildActivity(SimpleMain.class).setup().get();
        ListView sites = (ListView) screen.findViewById(R.id.lvwSites);
        // clickRow first waits for the rows, so the row read on the next line exists by then.
        Phone.clickRow(sites, 0);
        assertEquals("Diario Capital", ((TextView) sites.getChildAt(0).findViewById(R.id.txtName)).getText().toString());
        assertEquals(SimpleBrowser.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Back opens a confirmation. Pressing the positive button and then idling the main looper
        // must leave the screen finishing.
        screen.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void simpleMainV2RowsShowTheSavedFavIconAndToggleTheFavourite() throws Exception {
        // An 8 by 8 bitmap filled with one colour is saved as the favicon of site 101 before the
        // screen exists, so the row has to read it from what was saved.
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        icon.eraseColor(0xFF00FF00);
        FavIconManager.SaveFavIcon(icon, 101);
        SimpleMainV2 screen = Robolectric.buildActivity(SimpleMainV2.class).setup().get();
        ListView sites = (ListView) screen.findViewById(R.id.lvwSites);
        Phone.clickRow(sites, 0);
        assertEquals(SimpleBrowser.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        ImageView favIcon = (ImageView) sites.getChildAt(0).findViewById(R.id.favIcon);
        // Every pixel holds the colour written above, so pixel (0, 0) shows that the row used the
        // saved bitmap.
        assertEquals(0xFF00FF00, ((BitmapDrawable) favIcon.getDrawable()).getBitmap().getPixel(0, 0));
        sites.getChildAt(0).findViewById(R.id.togFavorite).performClick();
        // The toggle must write to the favourites manager that the whole app shares through
        // MyApplication.
        assertTrue(MyApplication.getInstance().favManager.Exists(101));
    }

    @Test
    public void testScreenFillsTheGroupsAndTheirCacheAndRestoresTheLastGroup() throws Exception {
        // With the cache cleared and position 2 stored before the activity is built, the activity
        // must fetch the three groups, cache them and select position 2.
        new DataManager().setCacheGroups(null);
        new DataManager().setGroupLastPosition(2);
        // The class is written out in full because the simple name Test is taken by the JUnit
        // annotation imported above.
        Spinner groups = (Spinner) Robolectric.buildActivity(com.beldarex.core.activities.Test.class).setup().get()
                .findViewById(R.id.cboGroups);
        assertTrue(Phone.runUntil(() -> groups.getCount() == 3));
        assertEquals(3, new DataManager().getCacheGroups().size());
        assertEquals(2, groups.getSelectedItemPosition());
    }

    @Test
    public void spinGroupAdapterShowsTheGroupsShortText() {
        GroupDC group = new GroupDC();
        group.shortText = "Biobío";
        ArrayList<GroupDC> groups = new ArrayList<>();
        groups.add(group);
        SpinGroupAdapter adapter = new SpinGroupAdapter(RuntimeEnvironment.getApplication(), groups);
        Spinner spinner = new Spinner(RuntimeEnvironment.getApplication());
        // getView and getDropDownView are both called with no view to reuse, so each one inflates
        // its own row before the text is read.
        assertEquals("Biobío", ((TextView) adapter.getView(0, null, spinner).findViewById(R.id.txtName)).getText().toString());
        assertEquals("Biobío", ((TextView) adapter.getDropDownView(0, null, spinner).findViewById(R.id.txtName)).getText().toString());
    }
}
