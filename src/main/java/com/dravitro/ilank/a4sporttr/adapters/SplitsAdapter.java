/*
 * Fills one list row per split from a LineInChipAllTimes array, showing israelTime, raceTime,
 * stepName and the distance text. Rows are recycled: a new row is inflated only when convertView
 * is null. Its four TextViews are cached in a ViewHolder stored as the view's tag, so reused rows
 * skip findViewById.
 */
package com.dravitro.ilank.a4sporttr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.models.LineInChipAllTimes;

public class SplitsAdapter extends ArrayAdapter<String> {

    //to reference the Activity
    private Context context;

    private LineInChipAllTimes[] lineInChipAllTimes;

    public SplitsAdapter(Context context, LineInChipAllTimes[]values) {
        // The superclass gets no items. getCount and getView are overridden to read the
        // LineInChipAllTimes array instead.
        super(context, R.layout.splits_item);

        this.lineInChipAllTimes = values;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The row count follows the array passed to the constructor, not ArrayAdapter's own
        // internal list.
        return this.lineInChipAllTimes.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        LineInChipAllTimes lct = this.lineInChipAllTimes[position];

        if (convertView == null) {
            //We must create a View:
            LayoutInflater inflater = (LayoutInflater)this.context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           convertView = inflater.inflate(R.layout.splits_item, parent, false);
            holder = new ViewHolder();
            holder.israelTimeTextView = (TextView) convertView.findViewById(R.id.israelTimeTextView);
            holder.raceTimeTextView = (TextView) convertView.findViewById(R.id.raceTimeTextView);
            holder.splitNameTextView = (TextView) convertView.findViewById(R.id.splitNameTextView);
            holder.distanceTextView = (TextView)convertView.findViewById(R.id.distanceTextView);
            // Save the ViewHolder in tag:
                convertView.setTag(holder);
            }
        else {
            //convertView not null, reuse it!
            holder=(ViewHolder) convertView.getTag();
        }

        // Put a text in textview:
        holder.israelTimeTextView.setText(lct.israelTime);
        holder.raceTimeTextView.setText(lct.raceTime);
        holder.splitNameTextView.setText(lct.stepName);
        holder.distanceTextView.setText(lct.getDistanceText());

        return convertView;
    }

    /**
     * Static, because it only caches the four TextViews of one row and needs nothing from the
     * adapter.
     */
    static class ViewHolder
    {
        TextView israelTimeTextView;
        TextView raceTimeTextView;
        TextView splitNameTextView;
        TextView distanceTextView;
    }
}
