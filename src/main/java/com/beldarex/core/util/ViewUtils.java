package com.beldarex.core.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ViewUtils {

    /**
     * Sets a list's height to that of all its rows and dividers, for lists inside a scrolling
     * layout.
     */
    public static void setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // With no adapter, the height is left unchanged.
        if (adapter == null) return;

        // Rows are measured at the list's width (the screen's before it is laid out), so that
        // wrapped text counts.
        int width = listView.getWidth() > 0 ? listView.getWidth() : listView.getResources().getDisplayMetrics().widthPixels;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int count = adapter.getCount();
        int height = 0;
        for (int i = 0; i < count; i++) {
            // A null convertView makes a fresh row each time, so every row is measured, including
            // those off screen.
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 50 px with 2 px dividers give 154, and an
        // empty list gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, count - 1);
        listView.setLayoutParams(params);
    }
}
