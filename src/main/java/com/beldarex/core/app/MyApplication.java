/*
 * Keeps a static reference to the running application so other code can reach its context, and
 * creates and loads the favourites once at start-up.
 */
package com.beldarex.core.app;

import android.app.Application;
import android.content.Context;

import com.beldarex.core.model.FavManager;

/**
 * The application: one instance, holding the favourites loaded when the app starts.
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    public FavManager favManager;

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getInstance returns null and getAppContext throws.
        instance = this;

        favManager = new FavManager(this);
        favManager.LoadData();
    }
}
