/*
 * Binds SiteDC items to rows that show the site's longText, a favourite toggle and an icon, and
 * wires the toggle to the application's favManager. Each call builds or reuses a LinearLayout
 * wrapper and replaces the toggle's listener with one bound to this row's site. It then uses the
 * favicon from FavIconManager, or a default drawable when that returns null. Last, it sets the
 * toggle from favManager.Exists, raising favManager.noChanges around that setChecked call so any
 * callback it fires runs while the flag is true.
 */
package com.beldarex.core.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.beldarex.core.R;
import com.beldarex.core.app.MyApplication;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.util.FavIconManager;

import java.util.ArrayList;

public class SiteListAdapterV2 extends ArrayAdapter<SiteDC>  {

    private MyApplication myApp;
    /**
     * Last item bound by getView; it is overwritten on each call, so it holds whichever row was
     * drawn most recently, not a selected row.
     */
    public SiteDC currentItem;
    
    public SiteListAdapterV2(Context context, int resource, ArrayList<SiteDC> objects) {
        super (context, resource, objects);
        itemResource = resource;
        myApp = MyApplication.getInstance();
    }

    public final int itemResource;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        final SiteDC site = getItem(position);
        currentItem = site;
        
        LinearLayout currentView;
        if (convertView == null) {

            currentView = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE; 
            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(inflater);
            vi.inflate(itemResource, currentView, true);
            
        } else {
        	currentView = (LinearLayout) convertView;
        }
        
        TextView txtLongText = (TextView) currentView.findViewById(R.id.txtLongText);
        // The listener is replaced before setChecked below, so a state change fired while binding
        // a recycled row acts on the new site and not on the row's previous one.
        ToggleButton togFavorite = (ToggleButton) currentView.findViewById(R.id.togFavorite);
        
        // the listener acts on the site shown in this row
        togFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                	MyApplication.getInstance().favManager.AddSite(site);
                }
                else {                   
                	MyApplication.getInstance().favManager.RemoveSite(site.idSite);
                }
            }
        });
        
        txtLongText.setText(site.longText);
        
        Bitmap favIcon = FavIconManager.GetFavIcon(site.idSite);
        ImageView myImage = (ImageView) currentView.findViewById(R.id.favIcon);
        if (favIcon != null) {
            myImage.setImageBitmap(favIcon);            
        } else {
            // Decoded again on every bind in which GetFavIcon returns null.
            Bitmap defaultIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_action_link);
            myImage.setImageBitmap(defaultIcon);
        }

        
        myApp.favManager.noChanges = true;            
        togFavorite.setChecked(myApp.favManager.Exists(currentItem.idSite));        
        myApp.favManager.noChanges = false;
        
        return currentView;
        
    }


}
