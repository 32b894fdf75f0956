/*
 * Gives screens one access point for persisted user state and for a group list shared in memory.
 * Each construction reloads the stored UserData and its StorageManager into static fields, so
 * every instance shares the most recently loaded copy. The position setters change that copy and
 * write it back at once. Interstitial requests go through the storage counter, which holds the
 * same UserData object, so either path saves the whole record.
 */
package com.beldarex.core.model;

import android.content.Context;

import com.beldarex.core.R;
import com.beldarex.core.app.MyApplication;
import com.beldarex.core.entities.GroupDC;
import com.beldarex.core.entities.UserData;

import java.util.ArrayList;

public class DataManager {
    /**
     * Static and created lazily, so the list survives across DataManager instances until it is
     * replaced.
     */
    private static ArrayList<GroupDC> cacheGroups;
    private static UserData myUserData;
    private static StorageManager myStorage;
    private Context context;
    MyApplication myApp;

    public DataManager(){
        myApp = MyApplication.getInstance();
        context = myApp.getApplicationContext();
        myStorage = new StorageManager(context);
        myUserData = myStorage.getUserData();
    }
    // The given context is not used; the application context is used instead.
    public DataManager(Context con){
        myApp = MyApplication.getInstance();
        context = myApp.getApplicationContext();
        myStorage = new StorageManager(context);
        myUserData = myStorage.getUserData();
    }

    public boolean IsInterstitialEnabled(){
        // Only the exact resource value "2" enables interstitials.
        return "2".equals(context.getResources().getString(R.string.admob_type));
    }

    public boolean RequestInterstitial(){
        return myStorage.RequestInterstitial();
    }

    public int getGroupLastPosition(){
        return myUserData.lastGroupPosition;
    }
    public int getTabLastPosition(){
        return myUserData.lastTabPosition;
    }
    public void setGroupLastPosition(int lastPosition){
        myUserData.lastGroupPosition = lastPosition;
        myStorage.saveUserData(myUserData);
    }
    public void setTabLastPosition(int lastPosition){
        myUserData.lastTabPosition = lastPosition;
        myStorage.saveUserData(myUserData);
    }

    public void setCacheGroups(ArrayList<GroupDC> cache){
        cacheGroups = cache;
    }
    public ArrayList<GroupDC> getCacheGroups(){
        if (cacheGroups == null)
            cacheGroups = new ArrayList<GroupDC>();

        return cacheGroups;
    }
}
