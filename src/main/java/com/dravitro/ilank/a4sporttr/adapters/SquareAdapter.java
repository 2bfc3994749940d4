/*
 * Shows an array of Square items as RecyclerView cells, each with an image fetched by Glide, a
 * registration label and a date. onCreateViewHolder inflates a cell, and its ViewHolder wires taps
 * to the SquareAdapterInterface. onBindViewHolder fills the two texts at once and sets the image
 * later, through a CustomTarget kept on the holder. The interface hears of each loaded image
 * through imageDidLoad and of each tap through click with the adapter position. The array is read
 * in place, so its length fixes the item count.
 */
package com.dravitro.ilank.a4sporttr.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.interfaces.SquareAdapterInterface;
import com.dravitro.ilank.a4sporttr.models.Square;
import com.dravitro.ilank.a4sporttr.utils.ImageHelper;
import com.dravitro.ilank.a4sporttr.utils.Utils;

public class SquareAdapter extends RecyclerView.Adapter<SquareAdapter.ViewHolder> {
    /**
     * Backing data: list position n is squares[n]. The array is read on each bind and each count
     * call, not copied here.
     */
    private final Square[] squares;
    /**
     * Receives image-load and click callbacks. Every holder shares it, because ViewHolder is an
     * inner class.
     */
    private final SquareAdapterInterface squareAdapterInterface;

    public SquareAdapter(Square[] squares, SquareAdapterInterface squareAdapterInterface)
    {
        super();
        this.squares = squares;
        this.squareAdapterInterface = squareAdapterInterface;
    }

    // inflates the cell layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context from MyApplication rather than the parent's
        // context. attachToRoot is false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(MyApplication.factory().getAppContext()).inflate(R.layout.square_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data from the Square object in each row
    @Override
    public void onBindViewHolder(SquareAdapter.ViewHolder holder, int position) {
        final Square square = squares[position];
        // The image loads asynchronously. The cell is made visible and imageDidLoad is called only
        // when a bitmap arrives, so a failed load never triggers either. A rebound holder's earlier
        // request is cleared first, so its late bitmap can't land in this cell.
        Glide.with(MyApplication.factory().getAppContext()).clear(holder.target);
        // Keeping the target on the holder lets the next bind of this same holder cancel it
        // through the clear call just above.
        holder.target = Glide.with(MyApplication.factory().getAppContext())
                .asBitmap()
                .load(square.getImageUrl())
                .into(new CustomTarget<Bitmap>()
                        {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                int minDimension = Math.min(bitmap.getWidth(), bitmap.getHeight());
                                float cornerRadiusDp = 7.0f;
                                // The 7dp radius is turned into pixels for the current screen
                                // density before the bitmap is rounded.
                                int cornerRadiusPx = Utils.convertDpToPixel(cornerRadiusDp);

// Create a rounded corner bitmap with the desired corner radius
                                Bitmap roundedCornerBitmap = ImageHelper.getRoundedCornerBitmap(bitmap, cornerRadiusPx);

                                holder.cellView.setVisibility(View.VISIBLE);
                                holder.eventImageView.setImageBitmap(roundedCornerBitmap);
                                // Fires once per successful load, so n cells that all load call it
                                // n times, and again after each rebind.
                                squareAdapterInterface.imageDidLoad();
                            }
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                // not needed.
                            }
                        });
        holder.registrationTextView.setText(square.getRegistrationLabel());
        holder. dateTextView.setText(square.getDate());
        // A null label hides the view with GONE so it takes no room; setText above has already put
        // null into it, which shows as empty.
        final boolean registrationHidden = square.getRegistrationLabel() == null;
        holder.registrationTextView.setVisibility(registrationHidden ? View.GONE : View.VISIBLE);

        // A null date likewise takes the date view out of the layout.
        final boolean dateHidden = square.date == null;
        holder.dateTextView.setVisibility(dateHidden ? View.GONE : View.VISIBLE);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return squares.length;
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
         ImageView eventImageView;
         TextView registrationTextView;
         TextView dateTextView;
         RelativeLayout cellView;
         CustomTarget<Bitmap> target;

        public ViewHolder(View itemView) {
            super(itemView);
            eventImageView = (ImageView) itemView.findViewById(R.id.eventImageView);
            registrationTextView = (TextView) itemView.findViewById(R.id.registrationTextView);
            dateTextView = (TextView) itemView.findViewById(R.id.dateTextView);
            cellView= (RelativeLayout) itemView.findViewById(R.id.cellView);
            // The position is read at tap time, so it follows later moves of the item; it is
            // RecyclerView.NO_POSITION (-1) while the item's position is not yet known.
            itemView.setOnClickListener(v -> squareAdapterInterface.click(getAdapterPosition()));
        }

    }

}
