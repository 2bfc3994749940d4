/*
 * Shows each LineInComproll's Description as a single text row in a RecyclerView. The rows have no
 * click handling. The only logic per row is text alignment, chosen on every bind from the language
 * setting in SharedPreferencesManager.
 */
package com.dravitro.ilank.a4sporttr.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.models.LineInComproll;
import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;

public class PosUnionRollsAdapter extends RecyclerView.Adapter<PosUnionRollsAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private LineInComproll[] lineInComprolls;

    public PosUnionRollsAdapter(LineInComproll[] lineInComprolls,Context context) {
        // The inflater is created once from the given Context and used for every row.
        this.inflater = LayoutInflater.from(context);
        this.lineInComprolls = lineInComprolls;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView rollTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            rollTextView = itemView.findViewById(R.id.rollTextView);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewTypes) {
        View contactView = null;
        // attachToRoot is false so the RecyclerView attaches the row; parent only supplies layout
        // params.
        contactView  = inflater.inflate(R.layout.posuniontolls_recycler_item, parent, false);
        return new ViewHolder(contactView);
    }

    // bind the values based on the position of the element
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        LineInComproll lineInComproll = lineInComprolls[position];
        viewHolder.rollTextView.setText(lineInComproll.Description);

        // Alignment is set on every bind, so a recycled row always matches the current language.
        // Hebrew is right-aligned and any other language left-aligned, both centred vertically.
        if(SharedPreferencesManager.isHebrew()){
            viewHolder.rollTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        else{
            viewHolder.rollTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }

    @Override
    public int getItemCount() {
        // One row for each array entry; the array must not be null.
        return this.lineInComprolls.length;
    }

}
