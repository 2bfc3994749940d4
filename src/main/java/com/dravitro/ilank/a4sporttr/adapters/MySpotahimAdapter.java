/*
 * Lists NarrowParticipant entries in a RecyclerView, one my_spotahim_recycler_item row each,
 * showing the full name and a birth-year line. The delegate supplies the Context that builds the
 * inflater once. Every row tap passes the adapter position to the delegate's cellClicked. The
 * array is read directly by position for binding and for the item count.
 */
package com.dravitro.ilank.a4sporttr.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.interfaces.HistoryAdapterInterface;
import com.dravitro.ilank.a4sporttr.models.NarrowParticipant;

public class MySpotahimAdapter extends RecyclerView.Adapter<MySpotahimAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private NarrowParticipant[] narrowParticipants;
    private HistoryAdapterInterface delegate;

    public MySpotahimAdapter(NarrowParticipant [] narrowParticipants,HistoryAdapterInterface historyAdapterInterface  ) {
        // getContext is called on the delegate here, so a null delegate throws before the
        // listener's null check can matter.
        this.inflater = LayoutInflater.from(historyAdapterInterface.getContext());
        this.narrowParticipants = narrowParticipants;
        this.delegate = historyAdapterInterface;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;
        TextView birthTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.nameTextView);
            birthTextView = itemView.findViewById(R.id.birthTextView);

            // getAdapterPosition returns NO_POSITION (-1) if the row was removed before the click
            // is handled, and that value reaches cellClicked unchanged.
            itemView.setOnClickListener(view -> {
                if (delegate != null) {
                    delegate.cellClicked(getAdapterPosition());

                }
            });
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewTypes) {
        View contactView = null;
        // attachToRoot is false because the RecyclerView adds the row itself.
        contactView  = inflater.inflate(R.layout.my_spotahim_recycler_item, parent, false);
        return new ViewHolder(contactView);
    }

    // bind the values based on the position of the element
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        NarrowParticipant narrowParticipant = narrowParticipants[position];
        viewHolder.nameTextView.setText(narrowParticipant.fullName());
        // A fixed Hebrew label goes before the birth value, which is added in its string form.
        String birthLabel = "שנת לידה: "+ narrowParticipant.birth;
        viewHolder.birthTextView.setText(birthLabel);
    }

    @Override
    public int getItemCount() {
        // The array length is returned directly, so the array must not be null.
        return this.narrowParticipants.length;
    }

}
