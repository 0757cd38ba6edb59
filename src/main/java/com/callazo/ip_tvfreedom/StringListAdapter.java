/*
 * Binds an array of strings to rows of layoutRes, writing each string into the row's text1 view.
 * Rows are recycled through a ViewHolder tag, so findViewById runs only when a row is first
 * inflated.
 */
package com.callazo.ip_tvfreedom;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

public class StringListAdapter extends ArrayAdapter implements Filterable {

    Context context;

    int layoutRes;

    String[] items = null;
    String[] itemsCopy = null;
     public StringListAdapter(Context context, int resource, String[] list) {
        super(context, resource, list);
        layoutRes = resource;
        this.context = context;
        this.items = list;
        itemsCopy = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;

        if (view == null) {
            // The cast requires the context passed to the constructor to be an Activity.
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            view = layoutInflater.inflate(layoutRes, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.label = (TextView) view.findViewById(R.id.text1);

            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // position indexes items directly, so it must fall within the array passed to the
        // constructor.
        viewHolder.label.setText(items[position]);
        return view;
    }

    static class ViewHolder {
        TextView label;
    }
}
