/*
 * Binds each constant row to a list item showing its value and full name, reuses recycled item
 * views through a holder kept in the view's tag, and colors both texts by the global selected
 * index.
 */
package com.synovel.app;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorrerio.app.model.ConstantRow;
import com.ralrotec.calculatorinfinityall.R;
import com.lorrerio.app.model.SelectionState;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends ArrayAdapter<ConstantRow> {

    private Context context;
    private int resource;
    private List<ConstantRow> items;

    public ItemAdapter(Context context, int resource, ArrayList<ConstantRow> items) {
        super(context, resource, items);
        this.context = context;
        this.resource = resource;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflation and view lookup run only for a new view; recycled views supply the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_row_const, parent, false);

            holder = new ViewHolder();
            holder.valueView = (TextView) convertView.findViewById(R.id.tvValue);
            holder.fullNameView = (TextView) convertView.findViewById(R.id.tvFullName);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows come from the list given to the constructor, so position must be within its size.
        ConstantRow row = items.get(position);
        holder.valueView.setText(row.getValue());
        holder.fullNameView.setText(row.getFullName());

        // Index 1 gives opaque white text and 0 a dark gray; any other index sets no color, so a
        // recycled view keeps whatever color it last had.
        if (SelectionState.getSelectedIndex() == 1) {
            holder.valueView.setTextColor(0xFFFFFFFF);
            holder.fullNameView.setTextColor(0xFFFFFFFF);
        } else if (SelectionState.getSelectedIndex() == 0) {
            holder.valueView.setTextColor(Color.argb(255, 80, 80, 80));
            holder.fullNameView.setTextColor(Color.argb(255, 80, 80, 80));
        }
        return convertView;
    }

    /**
     * Caches the two text views so each bind skips findViewById.
     */
    public static class ViewHolder {
        TextView valueView;
        TextView fullNameView;
    }

}
