/*
 * Draws splits as a vertical graph in a RecyclerView. Even positions are junctions showing a
 * split's step name, distance and times. Odd positions are edges showing a leg's distance,
 * frequency description, time and an optional fastest or slowest badge. Item types are layout
 * resource ids, with Hebrew or English variants chosen from SharedPreferencesManager.appLanguage.
 * Position p maps to splits[p / 2] or legs[p / 2], so the two arrays interleave, starting with a
 * split. The interface passed in is used only to get the Context for inflation.
 */
package com.dravitro.ilank.a4sporttr.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.interfaces.SplitsGraphAdapterInterface;
import com.dravitro.ilank.a4sporttr.models.Leg;
import com.dravitro.ilank.a4sporttr.models.LineInChipAllTimes;
import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;

public class SplitsGraphAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private LineInChipAllTimes[] splits;
    private Leg[] legs;

    public SplitsGraphAdapter(LineInChipAllTimes[] lineInChipAllTimes, Leg[] legs, SplitsGraphAdapterInterface sgai) {
        this.inflater = LayoutInflater.from(sgai.getContext());
        this.splits = lineInChipAllTimes;
        this.legs = legs;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: position 0 is a junction for splits[0], 1 is an edge for legs[0], and 2 is a
        // junction for splits[1].
        int layout = -1;
        // "H" selects the Hebrew layouts and any other value selects the English ones. The
        // language is read on each call, so a change shows on rows bound after it.
        boolean isHebrew = SharedPreferencesManager.appLanguage.equals("H");

        if (position % 2 == 0) {
            layout = isHebrew?R.layout.splits_graph_junction_item:R.layout.splits_graph_junction_english_item;
        } else {
            layout = isHebrew?R.layout.splits_graph_edge_item:R.layout.splits_graph_edge_english_item;
        }
        return layout;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The view type is the layout id, so it is inflated as given.
        View v = inflater.inflate(viewType, viewGroup, false);
        RecyclerView.ViewHolder result = null;
        // Both junction layouts share one holder type, and both edge layouts share the other.
        if (viewType == R.layout.splits_graph_junction_item || viewType == R.layout.splits_graph_junction_english_item) {
            result = new ViewHolderJunction(v);
        } else {
            result = new ViewHolderEdge(v);
        }
        return result;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder's own type instead of recomputing it from position, so each cast
        // matches the holder that was created.
        int viewType = holder.getItemViewType();
        if (viewType == R.layout.splits_graph_junction_item || viewType == R.layout.splits_graph_junction_english_item) {
            LineInChipAllTimes split = splits[position / 2];
            ViewHolderJunction vj = (ViewHolderJunction)holder;
            String distText = split.getDistanceText();
            // A null distance hides the view. Visibility is set in both branches because a
            // recycled holder may still carry the other state.
            if (distText == null) {
                vj.distanceTextView.setVisibility(View.GONE);
            } else {
                vj.distanceTextView.setVisibility(View.VISIBLE);
                vj.distanceTextView.setText(distText);
            }
            vj.stepNameTextView.setText(split.stepName);
            vj.raceTimeTextView.setText(split.raceTime);
            vj.israelTimeTextView.setText(split.israelTime);
        }
        if (viewType == R.layout.splits_graph_edge_item || viewType == R.layout.splits_graph_edge_english_item) {
            ViewHolderEdge eh = (ViewHolderEdge)holder;
            // Example: position 5 gives legs[2], the leg drawn between splits[2] at position 4 and
            // splits[3] at position 6.
            Leg l = legs[position / 2];
            eh.distanceTextView.setText(l.distanceDescription());
            eh.speedTextView.setText(l.frequencyDescription());
            eh.legTimeTextView.setText(l.time);

            // Regular legs hide the badge. Fasters shows it on dark green and slower on dark red,
            // with Hebrew text when appLanguage is "H".
            switch (l.quality) {
                case regular:
                    eh.fastestTextView.setVisibility(View.GONE);
                    break;
                case fasters:
                    String text1 = "fastest speed";
                    if (SharedPreferencesManager.appLanguage.equals("H")) {
                        text1 = "קצב הכי מהיר";
                    }
                    eh.fastestTextView.setText(text1);
                    eh.fastestTextView.setBackgroundResource(R.color.darkGreen);
                    eh.fastestTextView.setVisibility(View.VISIBLE);
                    break;
                case slower:
                    String text2 = "slowest speed";
                    if (SharedPreferencesManager.appLanguage.equals("H")) {
                        text2 = "קצב הכי איטי";
                    }
                    eh.fastestTextView.setText(text2);
                    eh.fastestTextView.setBackgroundResource(R.color.darkRed);
                    eh.fastestTextView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: 4 splits and 3 legs give 7 rows, positions 0 to 6, starting and ending on a
        // junction.
        return splits.length +legs.length;
    }

    /**
     * Static holders that only cache views looked up once per inflated row.
     */
    public static class ViewHolderEdge extends RecyclerView.ViewHolder {
        TextView legTimeTextView;
        TextView speedTextView;
        TextView distanceTextView;
        TextView fastestTextView;

        ViewHolderEdge(View view) {
            super(view);
            this.legTimeTextView = view.findViewById(R.id.legTimeTextView);
            this.speedTextView = view.findViewById(R.id.speedTextView);
            this.distanceTextView = view.findViewById(R.id.distanceTextView);
            this.fastestTextView = view.findViewById(R.id.fastestTextView);
        }
    }

    public static class ViewHolderJunction extends RecyclerView.ViewHolder {
        TextView stepNameTextView;
        TextView raceTimeTextView;
        TextView distanceTextView;
        TextView israelTimeTextView;

        ViewHolderJunction(View view) {
            super(view);
            this.stepNameTextView = view.findViewById(R.id.stepNameTextView);
            this.raceTimeTextView = view.findViewById(R.id.raceTimeTextView);
            this.distanceTextView = view.findViewById(R.id.distanceTextView);
            this.israelTimeTextView = view.findViewById(R.id.israelTimeTextView);
        }
    }
}
