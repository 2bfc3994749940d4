/*
 * Lists a participant's past competition results, one row per EnrollmentAndComp. The score, place
 * and category come from the enrollment line, and the description and date come from the
 * competition line. Binding only reads the data. Tapping a row reports its current position to the
 * delegate's cellClicked, the same callback interface the image adapter uses.
 */
package com.dravitro.ilank.a4sporttr.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.interfaces.HistoryAdapterInterface;
import com.dravitro.ilank.a4sporttr.models.EnrollmentAndComp;

public class HistoryResultsAdapter extends RecyclerView.Adapter<HistoryResultsAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private EnrollmentAndComp[] enrollmentAndComps;
    private HistoryAdapterInterface delegate;

    public HistoryResultsAdapter(EnrollmentAndComp[] enrollmentAndComps, HistoryAdapterInterface delegate) {
        // The delegate provides the inflater's Context, so it must be non-null when the adapter is
        // built.
        this.inflater = LayoutInflater.from(delegate.getContext());
        this.enrollmentAndComps = enrollmentAndComps;
        this.delegate = delegate;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.history_results_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        EnrollmentAndComp enrollmentAndComp = enrollmentAndComps[position];

        holder.scoreTextView.setText(enrollmentAndComp.lineInEnrollment.score);
        holder.descriptionTextView.setText(enrollmentAndComp.compline.description);
        // Appending an empty string makes the value a String, so setText shows it as text; a place
        // of 3 reads "3".
        holder.positionTextView.setText(enrollmentAndComp.lineInEnrollment.RollPlaceSex + "");
        holder.dateTextView.setText(enrollmentAndComp.compline.date);
        holder.categorieTextView.setText(enrollmentAndComp.lineInEnrollment.sectionName);

    }

    @Override
    public int getItemCount() {
        return enrollmentAndComps.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView scoreTextView;
        TextView descriptionTextView;
        TextView positionTextView;
        TextView poidumTextView;
        TextView dateTextView;
        TextView categorieTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            scoreTextView = itemView.findViewById(R.id.scoreTextView);
            descriptionTextView = itemView.findViewById(R.id.descriptionTextView);
            positionTextView = itemView.findViewById(R.id.positionTextView);
            poidumTextView = itemView.findViewById(R.id.poidumTextView);
            dateTextView = itemView.findViewById(R.id.dateTextView);
            categorieTextView = itemView.findViewById(R.id.categorieTextView);

            // The position is taken at click time with getAdapterPosition, so a recycled holder
            // reports the row it currently displays.
            itemView.setOnClickListener((view) -> {
                if(delegate != null) {
                    delegate.cellClicked(getAdapterPosition());
                }
            });
        }
    }
}
