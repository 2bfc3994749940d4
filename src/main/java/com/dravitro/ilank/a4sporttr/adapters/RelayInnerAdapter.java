/*
 * Renders the member table of one relay team in a RecyclerView: a header row of fixed labels
 * followed by one row per Relay. onCreateViewHolder inflates relay_inner_item and ViewHolder
 * caches its nine TextViews. onBindViewHolder maps adapter position p to relays[p-1], so the item
 * count is always one more than the array length.
 */
package com.dravitro.ilank.a4sporttr.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.models.Relay;

public class RelayInnerAdapter extends RecyclerView.Adapter<RelayInnerAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, and must not be null because getItemCount reads its length.
     */
    private final Relay[] relays;

    public RelayInnerAdapter(Relay[] relays) {
        this.relays = relays;

    }

    @Override
    public RelayInnerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflation uses the application context from MyApplication's factory rather than
        // parent.getContext(). attachToRoot is false because RecyclerView attaches the row itself.
        Context context = MyApplication.factory().getAppContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View customView = inflater.inflate(R.layout.relay_inner_item, parent, false);

        return new ViewHolder(customView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Position 0 is the header row; the rest show the relay members
        Relay relay = position>0 ? relays[position-1]: null;
        holder.nameTextView.setText(relay!=null? relay.fullName() : "name");
        holder.genderTextView.setText(relay!=null? relay.sex : "gender");
        // String.valueOf turns the year into text, so setText does not treat an int as a string
        // resource id.
        holder.birthTextView.setText(relay!=null? String.valueOf(relay.getYear()) : "birth");
        holder.scoreTextView.setText(relay!=null? relay.score : "score");
        holder.swimTextView.setText(relay!=null? relay.swim : "swim");
        holder.T1TextView.setText(relay!=null? relay.T1 : "T1");
        holder.bikeTextView.setText(relay!=null? relay.bike : "bike");
        holder.T2TextView.setText(relay!=null? relay.T2 : "T2");
        holder.runTextView.setText(relay!=null? relay.run : "run");

        // Text colour and background are set on every bind, header or not. Otherwise a recycled
        // holder that last showed the header would keep its white-on-leadingColor styling when it
        // shows a member row.
        holder.nameTextView.setTextColor(relay!=null? Color.BLACK : Color.WHITE);
        holder.genderTextView.setTextColor(relay!=null? Color.BLACK : Color.WHITE);
        holder.birthTextView.setTextColor(relay!=null? Color.BLACK : Color.WHITE);
        holder.scoreTextView.setTextColor(relay!=null? Color.BLACK : Color.WHITE);
        holder.swimTextView.setTextColor(relay!=null? Color.BLACK : Color.WHITE);
        holder.T1TextView.setTextColor(relay!=null? Color.BLACK : Color.WHITE);
        holder.bikeTextView.setTextColor(relay!=null? Color.BLACK : Color.WHITE);
        holder.T2TextView.setTextColor(relay!=null? Color.BLACK : Color.WHITE);
        holder.runTextView.setTextColor(relay!=null? Color.BLACK : Color.WHITE);

        holder.nameTextView.setBackgroundResource(relay!=null? R.color.myWhite : R.color.leadingColor);
        holder.genderTextView.setBackgroundResource(relay!=null? R.color.myWhite : R.color.leadingColor);
        holder.birthTextView.setBackgroundResource(relay!=null? R.color.myWhite : R.color.leadingColor);
        holder.scoreTextView.setBackgroundResource(relay!=null? R.color.myWhite : R.color.leadingColor);
        holder.swimTextView.setBackgroundResource(relay!=null? R.color.myWhite : R.color.leadingColor);
        holder.T1TextView.setBackgroundResource(relay!=null? R.color.myWhite : R.color.leadingColor);
        holder.bikeTextView.setBackgroundResource(relay!=null? R.color.myWhite : R.color.leadingColor);
        holder.T2TextView.setBackgroundResource(relay!=null? R.color.myWhite : R.color.leadingColor);
        holder.runTextView.setBackgroundResource(relay!=null? R.color.myWhite : R.color.leadingColor);
    }


    @Override
    public int getItemCount() {
        // The extra position is for the header row, so an empty array still gives a count of 1 and
        // shows only the header.
        return relays.length+1;
    }


    /**
     * Looks up the nine cells once per inflated row, so binds avoid repeated findViewById calls.
     * An id missing from relay_inner_item leaves that field null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;
        TextView genderTextView;
        TextView birthTextView;
        TextView scoreTextView;
        TextView swimTextView;
        TextView T1TextView;
        TextView bikeTextView;
        TextView T2TextView;
        TextView runTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.nameTextView);
            genderTextView = (TextView) itemView.findViewById(R.id.genderTextView);
            birthTextView = (TextView) itemView.findViewById(R.id.birthTextView);
            scoreTextView = (TextView) itemView.findViewById(R.id.scoreTextView);
            swimTextView = (TextView) itemView.findViewById(R.id.swimTextView);
            T1TextView = (TextView) itemView.findViewById(R.id.T1TextView);
            bikeTextView = (TextView) itemView.findViewById(R.id.bikeTextView);
            T2TextView = (TextView) itemView.findViewById(R.id.T2TextView);
            runTextView = (TextView) itemView.findViewById(R.id.runTextView);
        }
    }

}
