/*
 * Loads and saves the UserData record as JSON under the "UserData" preference key, and counts
 * interstitial requests inside it. getUserData must run before RequestInterstitial or the
 * argument-free save, because both read internalStorage and only getUserData sets it.
 */
package com.beldarex.core.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.beldarex.core.R;
import com.beldarex.core.entities.UserData;

public class StorageManager {
    private Context context;
    public UserData internalStorage;

    public StorageManager(){ }
    public StorageManager(Context con){ context = con; }

    public boolean RequestInterstitial(){
        // Throws NumberFormatException if the interstitial_max_count resource is not an integer.
        int interstitialMax = Integer.parseInt(context.getString(R.string.interstitial_max_count));
        boolean res;

        // The counter cycles from 1 up to the maximum. With a maximum of 3, calls see 1, 2 and 3
        // and return false, false and true, and the third call resets the counter to 1, so every
        // third call returns true.
        if (this.internalStorage.interstitialCount < interstitialMax){
            this.internalStorage.interstitialCount++;
            res = false;
            this.saveUserData();
            Log.d("INTER REQUEST", "FALSE - Count: " + String.valueOf(this.internalStorage.interstitialCount));
        }
        else {
            this.internalStorage.interstitialCount = 1;
            res = true;
            this.saveUserData();
            Log.d("INTER REQUEST", "TRUE - Count: " + String.valueOf(this.internalStorage.interstitialCount));
        }

        return res;
    }
    
    public UserData getUserData(){
        SharedPreferences prefs = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("UserData", null);

        Gson gson = new Gson();
        UserData obj = gson.fromJson(restoredText, UserData.class);

        if (obj == null){
            obj = new UserData();
            // A fresh record starts with no remembered group (-1) and the counter at 1.
            obj.lastGroupPosition = -1;
            obj.interstitialCount = 1;
        }

        // The same object is both kept and returned, so callers holding it and the argument-free
        // save share every change.
        this.internalStorage = obj;

        return obj;
    }
    
    public void saveUserData(UserData model){
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences("storage", Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String textData = gson.toJson(model);

        prefsEditor.putString("UserData", textData);
        // commit writes synchronously, and its success result is ignored.
        prefsEditor.commit();
    }

    public void saveUserData(){
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences("storage", Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String textData = gson.toJson(this.internalStorage);

        prefsEditor.putString("UserData", textData);
        prefsEditor.commit();
    }
}
