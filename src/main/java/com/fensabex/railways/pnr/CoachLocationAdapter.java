/*
 * Shows a list of strings as rows that pair each item's index with its text, recycling row views
 * through a ViewHolder kept in each view's tag. An empty list still yields one placeholder row
 * reading "0" and the no-data text.
 */
package com.fensabex.railways.pnr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlabex.livetrainstatus.app.R;

import java.util.ArrayList;

public class CoachLocationAdapter extends BaseAdapter {
    private static LayoutInflater inflater = null;
    ArrayList<String> items = new ArrayList<>();
    private Context context;

    public CoachLocationAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Never below 1, so an empty list shows the placeholder row: 0 items give 1 row, and 3
        // items give 3.
        return items.size() > 0 ? items.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // A row is inflated and its holder built only when no recycled view is given. A reused
        // view brings its holder in its tag.
        if (convertView == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.coach_location_list, null);

            holder = new ViewHolder();
            holder.positionView = (TextView) vi.findViewById(R.id.coach_list_position);
            holder.nameView = (TextView) vi.findViewById(R.id.coach_list_name);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        if (items.size() <= 0) {
            holder.positionView.setText("0");
            holder.nameView.setText(context.getResources().getString(R.string.text_no_data));
        } else {
            // The index shown is zero-based, so the first item shows "0", as the placeholder does.
            holder.positionView.setText(String.valueOf(position));
            holder.nameView.setText(String.valueOf(items.get(position)));
        }
        return vi;
    }

    public static class ViewHolder {
        public TextView positionView;
        public TextView nameView;
    }
}
