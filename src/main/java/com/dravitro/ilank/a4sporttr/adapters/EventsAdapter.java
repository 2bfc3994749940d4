package com.dravitro.ilank.a4sporttr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.models.LineInMain;

/**
 * List adapter for the events screen. Rows come from the LineInMain array, and the ArrayAdapter's
 * own item list stays empty.
 */
public class EventsAdapter extends ArrayAdapter<String> {
    LineInMain[] lineInMain;
    Context context;

    public EventsAdapter(Context context, LineInMain[] itemsArg) {
        super(context, R.layout.events_item);
        lineInMain = itemsArg;
        this.context = context;

    }

    /**
     * The count comes from the array, so it must be non-null. An empty array shows no rows.
     */
    @Override
    public int getCount() {
        return lineInMain.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This holder is used only when a new row is inflated. Recycled rows take the holder
        // stored in their tag.
        ViewHolder holder = new ViewHolder();
        // check if the view already exists if so, no need to inflate and
        // findViewById again!
        if (convertView == null) {

            // Inflate the custom row layout from your XML.
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.events_item, parent, false);

            // create a new "Holder" with subviews
            holder.eventTypeImageView = (ImageView) convertView.findViewById(R.id.eventTypeImageView);
            holder.eventNameTextView = (TextView) convertView.findViewById(R.id.eventNameTextView);
            holder.datetextView = (TextView) convertView.findViewById(R.id.datetextView);
            holder.registrationLabel = convertView.findViewById(R.id.registrationLabel);

            // hang onto this holder for future recyclage
            convertView.setTag(holder);
        } else {
            // skip all the expensive inflation/findViewById
            // and just get the holder you already made
            holder = (ViewHolder) convertView.getTag();
        }

        // Get relevant sub-views
        LineInMain currentlineInMain = lineInMain[position];
        // The icon depends on the event type of the line.
        holder.eventTypeImageView.setImageResource(currentlineInMain.getEventTypeImageResource());
        holder.eventNameTextView.setText(currentlineInMain.description);
        holder.datetextView.setText(currentlineInMain.date);

        // Both branches set visibility, so a recycled row never keeps the registration label from
        // a previous event.
        if(currentlineInMain.isRegistration()) {
            holder.registrationLabel.setVisibility(View.VISIBLE);
        }
        else {
            holder.registrationLabel.setVisibility(View.GONE);
        }

        return convertView;
    }

    // No need to findViewById in getView when you create a holder
    // findViewById caching in subviews
    static class ViewHolder {
        ImageView eventTypeImageView;
        TextView eventNameTextView;
        TextView datetextView;
        TextView registrationLabel;
    }

}
