/*
 * Binds a list of GroupDC items to a spinner, filling the txtName text view with each group's
 * shortText. The closed spinner and the drop-down list use different layouts. The closed view
 * reuses any recycled row but looks up the text view on every call. The drop-down view stores that
 * lookup in a ViewHolder kept as the row's tag. Both paths read the item through getItem, so they
 * show the list that was passed to the constructor.
 */
package com.beldarex.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beldarex.core.R;
import com.beldarex.core.entities.GroupDC;

import java.util.ArrayList;

// shows the short text of each group in spinners
public class GroupAdapter extends ArrayAdapter<GroupDC> {

    /**
     * Fetched once from the context's system service and used by every view builder in this
     * adapter.
     */
    private final LayoutInflater li;   
    
    public GroupAdapter(Context context, ArrayList<GroupDC> items) {
        super (context, R.layout.group_spinner_item, items);
        li = (LayoutInflater) this.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupDC group = getItem(position);
        if (convertView == null) {            
            // With a null root the attach flag has no effect, so the row is returned unattached
            // for the spinner to add; a recycled convertView skips inflation and only gets its
            // text replaced.
            convertView = li.inflate(R.layout.group_spinner_item, null, true);
        }
        
        TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
        txtName.setText(group.shortText);
         
        return convertView;
    }
    
    /**
     * Non-static inner holder used only by the drop-down rows, so recycled drop-down rows skip
     * findViewById.
     */
    final class ViewHolder {
        TextView text;
    }
      
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
    	ViewHolder holder;
        GroupDC group = getItem(position);
    	if (convertView == null) {
    		// Inflated against the parent without attaching, so the parent supplies the layout
    		// parameters while the spinner still adds the row itself.
    		convertView = li.inflate(R.layout.simple_spinner_dropdown_item,
    				parent, false);

            // Creates a ViewHolder and stores a reference to the text view
            // we want to bind data to.
    		holder = new ViewHolder();
    		holder.text = (TextView) convertView.findViewById(R.id.txtName);

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextView.
        	holder = (ViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        holder.text.setText(group.shortText);

        return convertView;
    }
    
    private View basicView(int position, View convertView) {
        GroupDC group = getItem(position);
        if (convertView == null) {            
            convertView = li.inflate(R.layout.group_spinner_item, null, true);
        }
        TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
        txtName.setText(group.shortText);
         
        return convertView;
    }

}
