/*
 * Stores and reads each site's favicon as the PNG file favicon_<idSite>.png in the app's files
 * folder. The folder is reached through MyApplication's context, so the application must have
 * started first. Saving overwrites any earlier file for the same id, and write failures are only
 * printed.
 */
package com.beldarex.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.beldarex.core.app.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One PNG file per site in the app's files folder.
 */
public class FavIconManager {

    private static File iconFile(long idSite) {
        return new File(MyApplication.getAppContext().getFilesDir(), "favicon_" + idSite + ".png");
    }

    public static void SaveFavIcon(Bitmap icon, long idSite) {
        try {
            FileOutputStream out = new FileOutputStream(iconFile(idSite));
            // PNG is lossless, so the quality value 100 has no effect for this format.
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null when the site has no saved icon.
     */
    public static Bitmap GetFavIcon(long idSite) {
        File file = iconFile(idSite);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
