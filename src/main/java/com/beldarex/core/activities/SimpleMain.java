/*
 * Lists the sites of one group at a time: a spinner holds the groups and a list below it holds the
 * selected group's sites, both fetched over the network by AsyncTask. onCreate binds two adapters
 * to lstGroups and lstSites and starts tskGroups, whose result fills the spinner and restores the
 * saved position. Each selection starts a new LoadSites task whose result replaces the site list,
 * and tapping a site opens SimpleBrowser. Both tasks return a caught exception as their result so
 * the main thread can show an error toast.
 */
package com.beldarex.core.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.beldarex.core.R;
import com.beldarex.core.adapters.GroupAdapter;
import com.beldarex.core.adapters.SiteListAdapter;
import com.beldarex.core.entities.GroupDC;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.model.DataManager;
import com.beldarex.core.services.ServiceManager;
import com.beldarex.core.util.AppRater;

import java.util.ArrayList;

public class SimpleMain extends ActionBarActivity {

    Spinner spnGroups;
    ListView lvwSites;
    ArrayList<GroupDC> lstGroups = null;
    ArrayList<SiteDC> lstSites = null;
    GroupAdapter groupAdapter;
    SiteListAdapter siteAdapter;
    /**
     * Created with the instance, so every activity instance, including one rebuilt after rotation,
     * gets its own task; one AsyncTask can be executed only once.
     */
    AsyncTask<Void, Void, Object> tskGroups = LoadGroups();
    DataManager myDataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_simple_main);

        myDataManager = new DataManager(this);

        AppRater.app_launched(this);

        spnGroups = (Spinner) findViewById(R.id.cboGroups);
        lvwSites = (ListView) findViewById(R.id.lvwSites);

        lstGroups = new ArrayList<>();
        lstSites = new ArrayList<>();

        // The adapters keep these list objects for the activity's life and the tasks fill them in
        // place before notifyDataSetChanged, so assigning new lists would leave the views on the
        // old ones.
        groupAdapter = new GroupAdapter(SimpleMain.this, lstGroups);
        spnGroups.setAdapter(groupAdapter);

        siteAdapter = new SiteListAdapter(SimpleMain.this, R.layout.site_listview_item, lstSites);
        lvwSites.setAdapter(siteAdapter);

        spnGroups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GroupDC item = (GroupDC) parent.getItemAtPosition(position);
                // A fresh task per selection, since an AsyncTask runs once; the group id is its
                // only parameter, read back as idGroup[0].
                LoadSites().execute(item.idGroup);

                // Guarda en que grupo (pais) esta el usuario
                myDataManager.setGroupLastPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        lvwSites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SiteDC item = (SiteDC) parent.getItemAtPosition(position);
                Intent myIntent = new Intent(getApplicationContext(), SimpleBrowser.class);
                // The receiver gets the site as a JSON string under the key site and has to parse
                // it back into the same shape.
                myIntent.putExtra("site", new Gson().toJson(item));
                startActivity(myIntent);
            }

        });

        // Runs last so that onPostExecute finds lstGroups, groupAdapter and spnGroups already set.
        tskGroups.execute();
    }

    @Override
    public void onBackPressed() {
        // The dialog ignores back and outside touches, so it closes only through Si, which
        // finishes the activity, or No, whose null listener just dismisses it.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.exit_question)
                .setCancelable(false)
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SimpleMain.this.finish();
                    }
                })
                .setNegativeButton("No", null).show();
    }

    private AsyncTask<Void, Void, Object> LoadGroups() {

        AsyncTask<Void, Void, Object> tsk = new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                Object result;

                // The exception is returned rather than thrown so onPostExecute, which runs on the
                // main thread where toasts and views may be used, can report it.
                try {
                    result = new ServiceManager(getApplicationContext()).getGroupsByDefaultCountry();
                } catch (Exception ex) {
                    result = ex;
                }

                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Exception) {
                    Toast.makeText(getApplicationContext(), "Error conectado al servidor", Toast.LENGTH_LONG).show();
                } else {
                    // Appending suffices: this task runs once per instance on a list that onCreate
                    // made empty.
                    lstGroups.addAll((ArrayList<GroupDC>) result);
                    groupAdapter.notifyDataSetChanged();

                    int lastPosition = myDataManager.getGroupLastPosition();
                    // A negative saved position is skipped; a changed selection reaches
                    // onItemSelected, which loads that group's sites, and any exception from
                    // setSelection is only logged under spin_location_error.
                    if (lastPosition >= 0) {
                        try {
                            spnGroups.setSelection(lastPosition);
                        } catch (Exception e) {
                            Log.e("spin_location_error", e.getMessage());
                        }
                    }
                }
            }
        };

        return tsk;
    }


    private AsyncTask<Integer, Void, Object> LoadSites() {

        AsyncTask<Integer, Void, Object> tsk = new AsyncTask<Integer, Void, Object>() {

            @Override
            protected Object doInBackground(Integer... idGroup) {
                Object result;

                try {
                    result = new ServiceManager(getApplicationContext()).getSitesByGroup(idGroup[0]);
                } catch (Exception ex) {
                    result = ex;
                }

                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Exception) {
                    Toast.makeText(getApplicationContext(), "Error conectado al servidor", Toast.LENGTH_LONG).show();
                } else {
                    // Clearing first keeps only the newly selected group's sites instead of adding
                    // them to the previous group's.
                    lstSites.clear();
                    lstSites.addAll((ArrayList<SiteDC>) result);
                    siteAdapter.notifyDataSetChanged();
                }
            }
        };

        return tsk;
    }
}
