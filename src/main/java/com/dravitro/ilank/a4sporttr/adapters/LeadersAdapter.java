/*
 * Displays a RecyclerView list of Winner entries, where each row is one of two kinds: a header
 * that shows only a title, or a winner card with name, score, club, placing and a favourite star.
 * The caller passes in the array and a delegate. The delegate supplies the Context for the
 * inflater and receives clicks on the star and on the whole row. One selectedPos field is shared
 * by every ViewHolder's click listener and by onBindViewHolder. A row click rebinds the previous
 * and the new selection, so only the newest clicked row has its selected state set.
 */
package com.dravitro.ilank.a4sporttr.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.interfaces.LeadersAdapterInteface;
import com.dravitro.ilank.a4sporttr.models.Winner;

public class LeadersAdapter extends RecyclerView.Adapter<LeadersAdapter.ViewHolder> {



    /**
     * Read directly by position in onBindViewHolder and getItemCount; the constructor keeps the
     * reference it is given.
     */
    private Winner[] winners;
    /**
     * Null checks guard each click callback, but the constructor already calls getContext on this
     * delegate, so passing null throws before any click.
     */
    private LeadersAdapterInteface delegate;
    private LayoutInflater inflater;

    public LeadersAdapter(Winner[] arrayOfWinner, LeadersAdapterInteface leadersAdapterInteface) {
        // The inflater is built once here and reused by every onCreateViewHolder call.
        this.inflater = LayoutInflater.from(leadersAdapterInteface.getContext());
        this.winners = arrayOfWinner;
        this.delegate = leadersAdapterInteface;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each holder caches both layouts' views, because one item layout serves header rows and
         * winner rows alike.
         */
        TextView headerTitle, resultTextView, nameTextView, efreshTextView, positionTextView, clubTextView;
        ImageView starImg;
        RelativeLayout winnerLay;


        public ViewHolder(View itemView) {
            super(itemView);

            headerTitle = (TextView) itemView.findViewById(R.id.headerTitle);
            resultTextView = (TextView) itemView.findViewById(R.id.resultTextView);
            nameTextView = (TextView) itemView.findViewById(R.id.nameTextView);
            efreshTextView = (TextView) itemView.findViewById(R.id.efreshTextView);
            positionTextView = (TextView) itemView.findViewById(R.id.positionTextView);
            starImg = (ImageView) itemView.findViewById(R.id.starImg);
            winnerLay = (RelativeLayout) itemView.findViewById(R.id.winnerLay);
            clubTextView = (TextView) itemView.findViewById(R.id.clubTextView);

            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the holder was removed
            // before the click is handled, and that value is passed to imgClicked unchanged.
            starImg.setOnClickListener(starView -> {
                if (delegate != null) {
                    delegate.imgClicked(getAdapterPosition());
                }
            });


            // The old selection is refreshed first so that its rebind clears the selected state.
            // Then selectedPos takes the layout position and that row is refreshed to show it. For
            // example, clicking row 2 and then row 5 makes the second click rebind row 2 as
            // unselected and row 5 as selected.
            itemView.setOnClickListener(view -> {

                // Updating old as well as new positions
                notifyItemChanged(selectedPos);
                selectedPos = getLayoutPosition();
                notifyItemChanged(selectedPos);
                if (delegate != null) {
                    // cellClicked gets the adapter position, which can differ from the layout
                    // position stored in selectedPos while layout updates are pending.
                    delegate.cellClicked(getAdapterPosition());

                }
            });
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewTypes) {
        View contactView = null;
        // attachToRoot is false so the RecyclerView adds the row itself; parent is passed so the
        // item XML's layout params apply.
        contactView  = inflater.inflate(R.layout.leaders_item, parent, false);
        return new ViewHolder(contactView);
    }

    // bind the values based on the position of the element
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Update recyclerview item i.e cell background color which is selected and deselected.
        viewHolder.itemView.setSelected(selectedPos == position);

        // Every bind sets the visibility of both headerTitle and winnerLay, so a recycled holder
        // never shows the other kind of row.
        Winner currentWinner = winners[position];
        if (currentWinner.type == Winner.WinnerType.header){
            viewHolder.headerTitle.setText(currentWinner.headerTitle);
            viewHolder.headerTitle.setVisibility(View.VISIBLE);
            viewHolder.winnerLay.setVisibility(View.GONE);

        }
        else{
            viewHolder.headerTitle.setVisibility(View.GONE);
            viewHolder.winnerLay.setVisibility(View.VISIBLE);

            viewHolder.nameTextView.setText(currentWinner.getFullNAme());
            // The placing label and efresh colour depend on type. rollWinners uses winnerRow and
            // sectionWinners uses SectionPlace; in both, place 1 gives green and any other value
            // red. Other types keep an empty label and transparent text. Example: a sectionWinners
            // entry with SectionPlace 3 shows the category prefix plus 3, in red.
            String section = "";
            int color = Color.TRANSPARENT;
            if (currentWinner.type == Winner.WinnerType.rollWinners){
                section = "מיקום כללי: "+currentWinner.winnerRow;
                if (currentWinner.winnerRow != 1){
                    color = Color.RED;
                }
                else{
                    color = Color.GREEN;
                }
            }
            else if (currentWinner.type == Winner.WinnerType.sectionWinners){
                section = "מיקום קטגוריה: "+currentWinner.SectionPlace;
                if (currentWinner.SectionPlace != 1){
                    color = Color.RED;
                }
                else{
                    color = Color.GREEN;
                }
            }
            viewHolder.efreshTextView.setTextColor(color);
            viewHolder.efreshTextView.setText(currentWinner.efresh);
            viewHolder.positionTextView.setText(section);

            viewHolder.resultTextView.setText(currentWinner.getLeaderScore());
            String clubLabel = currentWinner.getTextForClubLabel();
            // A fixed Hebrew prefix is put before the text from getTextForClubLabel.
            clubLabel = "מועדון: "+clubLabel;
            viewHolder.clubTextView.setText(clubLabel);
            int starImageId = 0;
            // The icon comes from the model's isFavorite on every bind. The star listener here
            // only notifies the delegate and does not change that field.
            if (currentWinner.isFavorite){
                starImageId = R.mipmap.star1;
            }
            else{
                starImageId = R.mipmap.star0;
            }
            viewHolder.starImg.setImageResource(starImageId);
        }
    }

    // return the number of elements the RecyclerView will display
    @Override
    public int getItemCount() {
        // Header and winner rows are both entries of the same array, so both count.
        return this.winners.length;
    }


    // Handling selected position
    private int selectedPos = RecyclerView.NO_POSITION;

}
