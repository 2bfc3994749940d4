/*
 * Shows a list of selfie images in a RecyclerView, one row per image with its bitmap, its
 * description and a trash button. A delegate supplies the Context used for inflating rows. It also
 * decides for each image whether the trash button appears, and it receives trash and image taps as
 * adapter positions.
 */
package com.dravitro.ilank.a4sporttr.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.interfaces.SelfieAdapterInteface;
import com.dravitro.ilank.a4sporttr.models.SelfieImg;

import java.util.LinkedList;

public class SelfieAdapter extends RecyclerView.Adapter<SelfieAdapter.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Kept as the same list object the caller passed in, so changes the caller makes show up once
     * the adapter is notified.
     */
    private LinkedList<SelfieImg> selfieImgs;
    private SelfieAdapterInteface delegate;

    public SelfieAdapter(LinkedList<SelfieImg> dataset, SelfieAdapterInteface _delegate) {
        this.inflater = LayoutInflater.from(_delegate.getContext());
        this.selfieImgs = dataset;
        this.delegate = _delegate;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.selfie_recycler_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SelfieImg selfieImg = this.selfieImgs.get(position);
        holder.selfieImageView.setImageBitmap(selfieImg.bitmap);
        holder.descriptionTextView.setText(selfieImg.description);
        // The trash button shows only for images the delegate reports as owned, checked by image
        // name. GONE also frees the button's layout space.
        int visibility = delegate.issOwned(selfieImg.name)?View.VISIBLE:View.GONE;
        holder.trashBtn.setVisibility(visibility);
    }

    @Override
    public int getItemCount() {
        return this.selfieImgs.size();
    }

    /**
     * Non-static so its click listeners can reach the enclosing adapter's delegate.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView descriptionTextView;
        ImageButton trashBtn;
        ImageView selfieImageView;

        public ViewHolder(View view) {
            super(view);
            descriptionTextView = (TextView)view.findViewById(R.id.descriptionTextView);
            trashBtn = (ImageButton) view.findViewById(R.id.trashBtn);
            selfieImageView = (ImageView) view.findViewById(R.id.selfieImageView);
            // Listeners are attached once per holder. The position is read at tap time, so it
            // stays correct after the holder is reused for another row.
            trashBtn.setOnClickListener((View v)->delegate.trashClicked(this.getAdapterPosition()));
            selfieImageView.setOnClickListener((View v)->delegate.imgClicked(this.getAdapterPosition()));
        }
    }
}
