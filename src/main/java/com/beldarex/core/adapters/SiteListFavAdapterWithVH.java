/*
 * Binds favourite SiteDC rows, each with the site's longText, a favicon, a region line, a flag, a
 * group icon, an external-browser marker and a trash icon whose clicks go to a listener. Child
 * views are cached in a MyViewHolder kept as the row's tag. Each bind stores the row position on
 * the trash icon, so its one click handler can find the site's idSite in the constructor's list.
 * isUserSite chooses between two styles: a user icon, background and text with no flag, or a
 * location icon, the normal background, the groupName and a flag drawable named by iconText.
 */
package com.beldarex.core.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldarex.core.R;
import com.beldarex.core.app.MyApplication;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.util.FavIconManager;

import java.util.ArrayList;

public class SiteListFavAdapterWithVH extends ArrayAdapter<SiteDC>  {

    private MyApplication myApp;
    public SiteDC currentItem;
    
    /**
     * Kept for the trash handler, which maps the tagged position back to a site.
     */
    private ArrayList<SiteDC> list;
    
    public SiteListFavAdapterWithVH(Context context, int resource, ArrayList<SiteDC> objects) {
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


                // With attach set to true, inflate returns the wrapper LinearLayout, not the
                // layout's own root, so the holder and tags are set on the wrapper.
                currentView = vi.inflate(itemResource, viewFinal, true);

                
                viewHolder = new MyViewHolder();
                viewHolder.name = (TextView)currentView.findViewById(R.id.txtLongText);
                viewHolder.region = (TextView)currentView.findViewById(R.id.txtRegion);
                viewHolder.flag = (ImageView) currentView.findViewById(R.id.imgFlag);
                viewHolder.favIcon = (ImageView) currentView.findViewById(R.id.favIcon);                 
                viewHolder.groupIcon = (ImageView) currentView.findViewById(R.id.imgIconGroup);
                viewHolder.imgTrash = (ImageView) currentView.findViewById(R.id.imgTrash);
                viewHolder.chrome = (ImageView) currentView.findViewById(R.id.imgChrome);
                viewHolder.layRowSite = (LinearLayout) currentView.findViewById(R.id.layRowSite);
                
                // the row position is read from the tag, which is updated on every bind
                viewHolder.imgTrash.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (mItemClickListener != null) {
						    // Nothing happens until a listener is set; once one is set, the click
						    // passes the trash view and the site's idSite as the id.
						    mItemClickListener.onItemClick(v, list.get((Integer) v.getTag()).idSite);
	                    }
						
					}
				});    
                
                
                currentView.setTag(viewHolder);	
                currentView.setTag(R.id.txtLongText, viewHolder.name);
                currentView.setTag(R.id.txtRegion, viewHolder.region);
                currentView.setTag(R.id.imgFlag, viewHolder.flag);
                currentView.setTag(R.id.favIcon, viewHolder.favIcon);
                currentView.setTag(R.id.imgIconGroup, viewHolder.groupIcon);
                currentView.setTag(R.id.imgChrome, viewHolder.chrome);
                currentView.setTag(R.id.layRowSite, viewHolder.layRowSite);
            
            
        } else {
            currentView = convertView;
            viewHolder = (MyViewHolder) convertView.getTag();
        }
        // Done after the new/recycled branch because both paths need it; a freshly inflated row
        // would otherwise carry a null tag, and the click handler's unboxing would fail.
        viewHolder.imgTrash.setTag(position);
            
        Bitmap favIcon = FavIconManager.GetFavIcon(site.idSite);
        ImageView myImage = (ImageView) currentView.findViewById(R.id.favIcon);
        ImageView myFlag = (ImageView) currentView.findViewById(R.id.imgFlag);
        ImageView myGroupIcon = (ImageView) currentView.findViewById(R.id.imgIconGroup);
        ImageView myChrome = (ImageView) currentView.findViewById(R.id.imgChrome);
        LinearLayout myLayRowSite = (LinearLayout) currentView.findViewById(R.id.layRowSite);

        if (favIcon != null) {
            myImage.setImageBitmap(favIcon);            
        } else {
            Bitmap defaultIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_news_site);
            myImage.setImageBitmap(defaultIcon);
        }
        
        
        if (site.isUserSite == true) {
        	Bitmap icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_user);
        	myGroupIcon.setImageBitmap(icon);
            
        	// Both branches set the background, the group icon and the region text, so none of
        	// these carry over from the previous site on a recycled row.
        	myLayRowSite.setBackgroundResource(R.color.row_user_site);
        	
        	viewHolder.region.setText(R.string.text_user_site);
        	// The else branch shows the flag again on a recycled row.
        	viewHolder.flag.setVisibility(View.GONE);
        } else {
        	Bitmap icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_action_location);
        	myGroupIcon.setImageBitmap(icon);
            
        	myLayRowSite.setBackgroundResource(R.color.row_normal_site);
            
            viewHolder.region.setText(site.groupName);

        	// getIdentifier looks up a drawable in this package by the name in iconText, and
        	// returns 0 when no drawable has that name.
        	myFlag.setImageResource(myApp.getResources().getIdentifier(site.iconText, "drawable", myApp.getPackageName()));
        	myFlag.setVisibility(View.VISIBLE);
        	viewHolder.flag = myFlag;
        }
        
        
        
        // GONE rather than INVISIBLE, so the row gives back the marker's space when
        // isExternalBrowser is false.
        if (site.isExternalBrowser == true) {
        	myChrome.setVisibility(View.VISIBLE);
        } else {
        	myChrome.setVisibility(View.GONE);
        }

        
        viewHolder.name.setText(site.longText);
        
        viewHolder.favIcon = myImage;

        return currentView;        
    }

    /**
     * Static holder for the eight child views found once per inflated row; on each bind, favIcon
     * and flag are set again to the same views found by id.
     */
    static class MyViewHolder {
        protected TextView name;
        protected TextView region;
        protected ImageView flag;
        protected ImageView favIcon;
        protected ImageView groupIcon;
        protected ImageView imgTrash;
        protected ImageView chrome;
        protected LinearLayout layRowSite;
    }

    /**
     * Callback for trash taps; the id passed is the site's idSite, not its row position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view , long id);
    }
    

    /**
     * Package-private and null until setOnItemClickListener is called; while it is null, trash
     * taps do nothing.
     */
    OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
