/*
 * Binds search-result SiteDC rows, each with the site's longText, a favicon, a flag, a region
 * line, a coloured background and a favourite toggle wired to the application's favManager. New
 * rows are inflated into a LinearLayout wrapper, with their child views cached in a MyViewHolder
 * tag, and recycled rows reuse that holder. The toggle's one listener finds its site by the
 * position tagged on the toggle at each bind. Sites whose idCountry matches the idCountry string
 * resource get the local background and only their groupName; the others get the normal background
 * and "country - group" text.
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
import com.beldarex.core.util.FavIconManager;

import java.util.ArrayList;

public class SiteListSearchAdapterWithVH extends ArrayAdapter<SiteDC>  {

    private MyApplication myApp;
    public SiteDC currentItem;
    
    /**
     * Used by the toggle listener to map the tagged position back to a SiteDC.
     */
    private ArrayList<SiteDC> list;
    
    public SiteListSearchAdapterWithVH(Context context, int resource, ArrayList<SiteDC> objects) {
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
        
    	
        View currentView;        
        MyViewHolder viewHolder;
        
        if (convertView == null) {            

            LinearLayout viewFinal = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE; 
            LayoutInflater vi;
            
            vi = (LayoutInflater)getContext().getSystemService(inflater);


                currentView = vi.inflate(itemResource, viewFinal, true);

                
                viewHolder = new MyViewHolder();
                viewHolder.name = (TextView)currentView.findViewById(R.id.txtLongText);
                viewHolder.region = (TextView)currentView.findViewById(R.id.txtRegion);
                viewHolder.favIcon = (ImageView) currentView.findViewById(R.id.favIcon);                 
                viewHolder.groupIcon = (ImageView) currentView.findViewById(R.id.imgIconGroup);
                viewHolder.flag = (ImageView) currentView.findViewById(R.id.imgFlag);
                viewHolder.imgTrash = (ImageView) currentView.findViewById(R.id.imgTrash);
                viewHolder.layRowSite = (LinearLayout) currentView.findViewById(R.id.layRowSite);
                viewHolder.isFavorite = (ToggleButton)currentView.findViewById(R.id.togFavorite);
                
                // Attached only once per inflated row, so the site must come from the tag when the
                // event fires and not from a variable captured at creation.
                viewHolder.isFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // getView writes this position before calling setChecked, so a change
                        // raised during binding already reads the row's current position.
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
                
                
                
                currentView.setTag(viewHolder);	
                currentView.setTag(R.id.txtLongText, viewHolder.name);
                currentView.setTag(R.id.txtRegion, viewHolder.region);
                currentView.setTag(R.id.imgFlag, viewHolder.flag);
                currentView.setTag(R.id.favIcon, viewHolder.favIcon);
                currentView.setTag(R.id.imgIconGroup, viewHolder.groupIcon);
                currentView.setTag(R.id.layRowSite, viewHolder.layRowSite);
                currentView.setTag(R.id.togFavorite, viewHolder.isFavorite);
                
            
            
        } else {
            currentView = convertView;
            viewHolder = (MyViewHolder) convertView.getTag();
        }
            
        Bitmap favIcon = FavIconManager.GetFavIcon(site.idSite);
        ImageView myImage = (ImageView) currentView.findViewById(R.id.favIcon);
        ImageView myFlag = (ImageView) currentView.findViewById(R.id.imgFlag);        
        LinearLayout myLayRowSite = (LinearLayout) currentView.findViewById(R.id.layRowSite);

        if (favIcon != null) {
            myImage.setImageBitmap(favIcon);            
        } else {
            // Decoded again on every bind in which GetFavIcon returns null.
            Bitmap defaultIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_news_site_global);
            myImage.setImageBitmap(defaultIcon);
        }
        
        

            
        	// The resource is parsed on every bind and throws NumberFormatException if it is not
        	// an integer; with a resource of 5, a site with idCountry 5 shows just its groupName
        	// on the local background, while idCountry 7 shows countryName, " - ", then groupName
        	// on the normal background.
        	if (site.idCountry == Integer.parseInt(getContext().getString(R.string.idCountry))) {
        		myLayRowSite.setBackgroundResource(R.color.row_local_site);
        		
        		viewHolder.region.setText(site.groupName);
        	} else {
        		myLayRowSite.setBackgroundResource(R.color.row_normal_site);
                
                viewHolder.region.setText(site.countryName + " - " + site.groupName);
        		
        	}            
            

        	// Set for every row, since this adapter never hides the flag; getIdentifier returns 0
        	// when iconText names no drawable in the package.
        	myFlag.setImageResource(myApp.getResources().getIdentifier(site.iconText, "drawable", myApp.getPackageName()));
	        
        


        
        
        viewHolder.name.setText(site.longText);
        // noChanges is raised only around setChecked, so a toggle change fired by binding runs
        // while it is true and a user tap runs while it is false.
        myApp.favManager.noChanges = true;
        viewHolder.isFavorite.setTag(position);
        viewHolder.isFavorite.setChecked(myApp.favManager.Exists(currentItem.idSite));        
        myApp.favManager.noChanges = false;        
        
        viewHolder.favIcon = myImage;
        viewHolder.flag = myFlag;

        return currentView;        
    }

    /**
     * Static holder for the eight child views that are looked up once per inflated row.
     */
    static class MyViewHolder {
        protected TextView name;
        protected TextView region;
        protected ImageView flag;
        protected ImageView favIcon;
        protected ImageView groupIcon;
        protected ImageView imgTrash;
        protected LinearLayout layRowSite;
        protected ToggleButton isFavorite;
    }

    public interface OnItemClickListener {
        void onItemClick(View view , long id);
    }
    

    OnItemClickListener mItemClickListener;

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
