/*
 * Binds SiteDC items to rows that show the site's longText, a favicon, a favourite toggle and a
 * "new" badge. A new row is inflated into a LinearLayout wrapper, and its child views are cached
 * in a MyViewHolder stored as the row's tag; recycled rows get the holder back from that tag. The
 * toggle listener is attached once per row and finds its site by the position stored on the
 * toggle's tag, looked up in the constructor's list. The badge shows when the day difference from
 * the site's updateDate to today is below the integer in the config_diff_days_to_new string
 * resource.
 */
package com.beldarex.core.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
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
import com.beldarex.core.util.DateUtil;
import com.beldarex.core.util.FavIconManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SiteListAdapterWithVH extends ArrayAdapter<SiteDC>  {

    private MyApplication myApp;
    public SiteDC currentItem;
    
    /**
     * Kept so the toggle listener can map a row position back to a SiteDC.
     */
    private ArrayList<SiteDC> list;
    
    public SiteListAdapterWithVH(Context context, int resource, ArrayList<SiteDC> objects) {
        super (context, resource, objects);
        itemResource = resource;
        list = objects;
        myApp = MyApplication.getInstance();
    }

    public final int itemResource;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        SiteDC site = getItem(position);
        currentItem = site;
        
    	
        View currentView = null;        
        MyViewHolder viewHolder = null;
        
        if (convertView == null) {            

            LinearLayout viewFinal = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE; 
            LayoutInflater vi;
            
            vi = (LayoutInflater)getContext().getSystemService(inflater);

            try {
                currentView = vi.inflate(itemResource, viewFinal, true);  
                viewHolder = new MyViewHolder();
                viewHolder.name = (TextView)currentView.findViewById(R.id.txtLongText);
                viewHolder.isFavorite = (ToggleButton)currentView.findViewById(R.id.togFavorite);
                viewHolder.favIcon = (ImageView) currentView.findViewById(R.id.favIcon);
                viewHolder.newIcon = (ImageView) currentView.findViewById(R.id.newIcon);
                
                // Attached only when the row is created, so one listener serves whichever position
                // the recycled row shows later, by reading the tag when the event fires.
                viewHolder.isFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // getView sets this tag before calling setChecked, so a change fired
                        // during binding already sees the row's current position.
                        int rowPosition = (Integer) buttonView.getTag();
                        try {
	                        if (isChecked) {
	                        	MyApplication.getInstance().favManager.AddSite(list.get(rowPosition));
	                        	Log.d("FavManager", "Add " + list.get(rowPosition).longText + " " + list.get(rowPosition).idSite);
	                        }
	                        else {
	                        	MyApplication.getInstance().favManager.RemoveSite(list.get(rowPosition).idSite);
	                        	Log.d("FavManager", "Remove " + list.get(rowPosition).longText + " " + list.get(rowPosition).idSite);
	                        }
                        } catch (IndexOutOfBoundsException ex) {
                        	// position no longer in the list, ignore
                        }
                    }
                });                
                // Besides the holder, each child view is also tagged on the row under its own id
                // as the key.
                currentView.setTag(viewHolder);	
                currentView.setTag(R.id.txtLongText, viewHolder.name);
                currentView.setTag(R.id.togFavorite, viewHolder.isFavorite);
                currentView.setTag(R.id.favIcon, viewHolder.favIcon);
                currentView.setTag(R.id.newIcon, viewHolder.newIcon);
            } catch (Exception e) {
                Log.e("Error", e.toString());
            }
            
            
        } else {
            currentView = convertView;
            viewHolder = (MyViewHolder) convertView.getTag();
        }
        
        Bitmap favIcon = FavIconManager.GetFavIcon(site.idSite);
        ImageView myImage = (ImageView) currentView.findViewById(R.id.favIcon);
        if (favIcon != null) {
            myImage.setImageBitmap(favIcon);            
        } else {
            Bitmap defaultIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_news_site);
            myImage.setImageBitmap(defaultIcon);
        }
      
        
        viewHolder.name.setText(site.longText);
        // noChanges is true only around setChecked, so a check change fired by binding runs with
        // it set, while one from a user tap runs with it false.
        myApp.favManager.noChanges = true;
        viewHolder.isFavorite.setTag(position);
        viewHolder.isFavorite.setChecked(myApp.favManager.Exists(currentItem.idSite));        
        myApp.favManager.noChanges = false;        
        
        viewHolder.favIcon = myImage;
        
        
        // show the "NEW" icon        
        int intervalDays = Integer.parseInt(getContext().getString(R.string.config_diff_days_to_new)); 
    	Calendar c = Calendar.getInstance();
		Date today = c.getTime();
		if (DateUtil.getDateDiffInDays(site.updateDate, today) < intervalDays) {
			viewHolder.newIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.newIcon.setVisibility(View.INVISIBLE);
		}        	
    	
        return currentView;        
    }

    
    /**
     * Static, so it holds no reference to the adapter; it keeps the four child views that are
     * looked up once per inflated row.
     */
    static class MyViewHolder {
        protected TextView name;
        protected ToggleButton isFavorite;
        protected ImageView favIcon;
        protected ImageView newIcon;
    }


}
