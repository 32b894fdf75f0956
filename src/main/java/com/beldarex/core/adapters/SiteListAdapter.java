/*
 * Shows each SiteDC's longText in a list row built from the layout resource that was passed to the
 * constructor. A new row is a LinearLayout wrapper with that layout inflated into it. A recycled
 * row is reused as that wrapper, so each call only rebinds the text.
 */
package com.beldarex.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldarex.core.R;
import com.beldarex.core.entities.SiteDC;

import java.util.ArrayList;

public class SiteListAdapter extends ArrayAdapter<SiteDC>  {

    public SiteListAdapter(Context context, int resource, ArrayList<SiteDC> objects) {
        super (context, resource, objects);
        itemResource = resource;
    }

    /**
     * Layout resource inflated into each new wrapper row.
     */
    public final int itemResource;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        SiteDC site = getItem(position);
        
        LinearLayout currentView;
        if (convertView == null) {

            currentView = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE; 
            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(inflater);
            // Attaching to the wrapper makes the wrapper itself the row, which is why the else
            // branch can cast convertView to LinearLayout.
            vi.inflate(itemResource, currentView, true);
            
        } else {
        	currentView = (LinearLayout) convertView;
        }
        
        TextView txtLongText = (TextView) currentView.findViewById(R.id.txtName);
        txtLongText.setText(site.longText);
        
        return currentView;
        
    }
    
}
