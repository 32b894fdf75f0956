/*
 * Shows a spinner of groups over a list of the chosen group's sites. onCreate binds GroupAdapter
 * and SiteListAdapterV2 to lstGroups and lstSites and starts tskGroups, whose result fills the
 * spinner and restores the saved group position. Each spinner selection stores its position and
 * starts a new LoadSites task whose result replaces the site list. A tapped site is sent as JSON
 * to one of two browser activities, chosen by whether the mmedia_id string resource is empty. A
 * failure in either task comes back as the task result and ends in an error toast.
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
import com.beldarex.core.adapters.SiteListAdapterV2;
import com.beldarex.core.entities.GroupDC;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.model.DataManager;
import com.beldarex.core.services.ServiceManager;
import com.beldarex.core.util.AppRater;

import java.util.ArrayList;

public class SimpleMainV2 extends ActionBarActivity {

    Spinner spnGroups;
    ListView lvwSites;
    ArrayList<GroupDC> lstGroups = null;
    ArrayList<SiteDC> lstSites = null;
    GroupAdapter groupAdapter;
    SiteListAdapterV2 siteAdapter;
    /**
     * Built during instance creation and executed at the end of onCreate; a task cannot be
     * executed twice, so a recreated activity relies on the new instance of this field.
     */
    AsyncTask<Void, Void, Object> tskGroups = LoadGroups();
    DataManager myDataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_simple_main_v2);

        myDataManager = new DataManager(this);

        AppRater.app_launched(this);

        spnGroups = (Spinner) findViewById(R.id.cboGroups);
        lvwSites = (ListView) findViewById(R.id.lvwSites);

        lstGroups = new ArrayList<>();
        lstSites = new ArrayList<>();

        groupAdapter = new GroupAdapter(SimpleMainV2.this, lstGroups);
        spnGroups.setAdapter(groupAdapter);

        // Rows use R.layout.list_row; both adapters wrap the lists created just above, which the
        // tasks later change in place.
        siteAdapter = new SiteListAdapterV2(SimpleMainV2.this, R.layout.list_row, lstSites);
        lvwSites.setAdapter(siteAdapter);

        spnGroups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                GroupDC item = (GroupDC) parent.getItemAtPosition(position);
                // Each call builds a new task because an AsyncTask may run only once; the boxed
                // group id becomes idGroup[0] in doInBackground.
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

                Intent myIntent;

                // Codigo para determinar que App esta usando
                String mmediaId = getResources().getString(R.string.mmedia_id);
                // An empty or null mmedia_id selects SimpleBrowser and any other value selects
                // SimpleBrowserMMedia; both receive the same JSON extra.
                if (mmediaId == null || mmediaId.isEmpty()) {
                    myIntent = new Intent(getApplicationContext(), SimpleBrowser.class);
                } else {
                    myIntent = new Intent(getApplicationContext(), SimpleBrowserMMedia.class);
                }

                // The key site and Gson's JSON layout of SiteDC are what the opened activity must
                // read back.
                myIntent.putExtra("site", new Gson().toJson(item));
                startActivity(myIntent);
            }

        });

        // Started after the adapters and listeners exist, because onPostExecute fills lstGroups
        // through groupAdapter and selects in spnGroups.
        tskGroups.execute();
    }

    @Override
    public void onBackPressed() {
        // Non-cancelable, so back or a touch outside does nothing; only Si ends the activity,
        // while No with a null listener simply dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.exit_question)
                .setCancelable(false)
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SimpleMainV2.this.finish();
                    }
                })
                .setNegativeButton("No", null).show();
    }

    private AsyncTask<Void, Void, Object> LoadGroups() {

        AsyncTask<Void, Void, Object> tsk = new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                Object result;

                try {
                    result = new ServiceManager(getApplicationContext()).getGroupsByDefaultCountry();
                } catch (Exception ex) {
                    // Catching here turns any failure into the returned value, letting
                    // onPostExecute on the main thread choose between a toast and the list.
                    result = ex;
                }

                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Exception) {
                    Toast.makeText(getApplicationContext(), "Error conectado al servidor", Toast.LENGTH_LONG).show();
                } else {
                    lstGroups.addAll((ArrayList<GroupDC>) result);
                    groupAdapter.notifyDataSetChanged();

                    // The position saved by the selection listener; a value below zero is ignored,
                    // a changed selection triggers onItemSelected and so loads that group's sites,
                    // and setSelection errors are just logged.
                    int lastPosition = myDataManager.getGroupLastPosition();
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
                    // Replaces rather than extends the list, so switching groups never mixes sites
                    // from two groups.
                    lstSites.clear();
                    lstSites.addAll((ArrayList<SiteDC>) result);
                    siteAdapter.notifyDataSetChanged();
                }
            }
        };

        return tsk;
    }
}
