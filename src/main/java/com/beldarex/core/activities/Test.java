/*
 * Loads the groups in the background, caches them through DataManager and shows them in a spinner,
 * then selects the saved group position. The spinner listener does nothing, so choosing a group
 * neither loads sites nor saves the position.
 */
package com.beldarex.core.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.beldarex.core.R;
import com.beldarex.core.adapters.GroupAdapter;
import com.beldarex.core.entities.GroupDC;
import com.beldarex.core.model.DataManager;
import com.beldarex.core.services.ServiceManager;

import java.util.ArrayList;

public class Test extends ActionBarActivity {

    Spinner spnGroups;
    ArrayList<GroupDC> lstGroups = null;
    GroupAdapter groupAdapter;
    AsyncTask<Void, Void, Object> tskGroups = LoadGroups();
    DataManager myDataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);

        // Built with the no-argument constructor; the task uses it both for caching and for
        // reading the saved position.
        myDataManager = new DataManager();

        spnGroups = (Spinner) findViewById(R.id.cboGroups);

        lstGroups = new ArrayList<>();
        groupAdapter = new GroupAdapter(Test.this, lstGroups);
        spnGroups.setAdapter(groupAdapter);
        // Executing before the listener is set is harmless: onPostExecute is posted to the main
        // thread and cannot run until onCreate has returned.
        tskGroups.execute();

        spnGroups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }



    private AsyncTask<Void, Void, Object> LoadGroups() {

        AsyncTask<Void, Void, Object> tsk = new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                Object result;

                try {
                    ArrayList<GroupDC> groups = new ServiceManager(getApplicationContext()).getGroupsByDefaultCountry();
                    result = groups;
                    // The cache is written on the background thread and only after a successful
                    // fetch; if the service call throws, nothing is cached and the exception
                    // becomes the result.
                    myDataManager.setCacheGroups(groups);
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
                    // One run per instance on the list created empty in onCreate, so adding
                    // without clearing gives no duplicates.
                    lstGroups.addAll((ArrayList<GroupDC>) result);
                    groupAdapter.notifyDataSetChanged();

                    int lastPosition = myDataManager.getGroupLastPosition();
                    // Negative positions are skipped, and a setSelection failure is logged under
                    // spin_location_error rather than crashing.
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
}
