/*
 * Binds a list of GroupDC to a spinner and shows each group's shortText, both in the closed field
 * and in the open dropdown. The closed view uses the spin_group_item layout and looks up its text
 * view on every call. Dropdown rows use spin_group_dropdown and keep the text view in a ViewHolder
 * stored as the row's tag. Each method reuses a view passed in and inflates a new one only when
 * that view is null.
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

public class SpinGroupAdapter extends ArrayAdapter<GroupDC> {

    private final LayoutInflater inflater;

    public SpinGroupAdapter(Context mainContext, ArrayList<GroupDC> obj) {
        // The resource id given to ArrayAdapter is the same item layout that getView inflates.
        // ArrayAdapter holds the passed list itself, so later changes to it appear after
        // notifyDataSetChanged.
        super(mainContext, R.layout.spin_group_item, obj);

        this.inflater = (LayoutInflater) this.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupDC group = this.getItem(position);

        if (convertView == null) {
            // With a null root the attach flag has no effect, and the row gets no layout params
            // from the spinner.
            convertView = this.inflater.inflate(R.layout.spin_group_item, null, true);
        }

        TextView txtName = convertView.findViewById(R.id.txtName);
        txtName.setText(group.shortText);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        GroupDC group = this.getItem(position);
        // The holder is attached once, on first inflation, and reused on every later call for
        // that row.
        if (convertView == null) {
            // Inflating against parent without attaching gives the row its layout params from the
            // dropdown list, which then adds the row itself.
            convertView = this.inflater.inflate(R.layout.spin_group_dropdown, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.txtName);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.text.setText(group.shortText);
        return convertView;
    }

    private View basicView(int position, View convertView) {
        GroupDC group = this.getItem(position);

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.spin_group_item, null, true);
        }

        TextView txtName = convertView.findViewById(R.id.txtName);
        txtName.setText(group.shortText);

        return convertView;
    }

    /**
     * Caches the dropdown row's text view, so findViewById runs once per inflated row instead of
     * on every bind.
     */
    final class ViewHolder {
        TextView text;
    }

}
