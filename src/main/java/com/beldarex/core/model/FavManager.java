/*
 * Keeps favourite sites in memory and mirrors them to shared preferences as one JSON string under
 * "data_favSite". LoadData must run first, because favSites stays null until then and every lookup
 * iterates it. Each successful add, removal or browser-flag update saves the list again. Setting
 * noChanges blocks adds and removals only.
 */
package com.beldarex.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldarex.core.entities.SiteDC;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FavManager {

    public ArrayList<SiteDC> favSites;
    private Context context;
    public boolean noChanges = false;

    public FavManager(Context con){
        context = con;
    }

    public void AddSite(SiteDC newSite){
        if (noChanges) return;

        // Sites are matched by idSite, so a site whose id is already present is ignored rather
        // than added twice.
        boolean isNew = !this.Exists(newSite.idSite);
        if (isNew){
            favSites.add(newSite);
            SaveChanges();
        }
    }
    public void RemoveSite(long idSite){
        if (noChanges) return;

        for (SiteDC f : favSites){
            if (f.idSite == idSite){
                // Returning right after the removal stops the loop before the iterator sees the
                // changed list, and only the first site with that id is removed.
                favSites.remove(f);
                SaveChanges();
                return;
            }
        }
    }
    public boolean Exists(long idSite){
        for (SiteDC f : favSites){
            if (f.idSite == idSite) return true;
        }

        return false;
    }
    public SiteDC Get(long idSite){
        for (SiteDC f : favSites){
            if (f.idSite == idSite) return f;
        }

        return null;
    }
    public void UpdateExternalBrowser(long idSite, boolean value){
        for (SiteDC f : favSites){
            if (f.idSite == idSite){
                f.isExternalBrowser = value;
                SaveChanges();
                return;
            }
        }
    }
    public ArrayList<SiteDC> GetAll(){
        return favSites;
    }

    public void LoadData(){
        SharedPreferences prefs = context.getSharedPreferences("storage", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("data_favSite", null);

        Type listType = new TypeToken<ArrayList<SiteDC>>(){}.getType();
        Gson gson = new Gson();
        favSites = gson.fromJson(restoredText, listType);
        // When the key has never been saved, Gson returns null, so an empty list is used instead.
        if (favSites == null) favSites = new ArrayList<>();
    }

    public void SaveChanges(){
        SharedPreferences.Editor prefsEditor = context.getSharedPreferences("storage", Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String textData = gson.toJson(favSites);

        prefsEditor.putString("data_favSite", textData);
        // apply writes to disk in the background, unlike the commit used for UserData.
        prefsEditor.apply();
    }
}
