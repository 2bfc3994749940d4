/*
 * Shows a participant's past competitions as either photos or videos, chosen once by the isVideos
 * flag given to the constructor. The flag picks both the row layout and how each row is loaded.
 * Photo rows go through CacheManager with a cache file name built from the competition's access
 * value and the picture name. Video rows let Glide fetch a frame from the video's web address and
 * switch a spinner and a play button around that load. Taps on a row or on its play button both go
 * to the delegate's cellClicked with the row position.
 */
package com.dravitro.ilank.a4sporttr.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.interfaces.HistoryAdapterInterface;
import com.dravitro.ilank.a4sporttr.models.EnrollmentAndComp;
import com.dravitro.ilank.a4sporttr.repositories.CacheManager;

public class HistoryImagesAdapter extends RecyclerView.Adapter<HistoryImagesAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private EnrollmentAndComp[] enrollmentAndComps;
    private HistoryAdapterInterface delegate;
    /**
     * Fixed for the adapter's lifetime, so onCreateViewHolder and onBindViewHolder always agree on
     * which layout a holder was inflated from.
     */
    private boolean isVideos;

    public HistoryImagesAdapter(EnrollmentAndComp[] enrollmentAndComps, HistoryAdapterInterface delegate, boolean isVideos) {
        // The delegate must be non-null here because its Context is needed both for the inflater
        // and for every Glide request.
        this.inflater = LayoutInflater.from(delegate.getContext());
        this.enrollmentAndComps = enrollmentAndComps;
        this.delegate = delegate;
        this.isVideos = isVideos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int resource = isVideos ? R.layout.history_video_recycler_item : R.layout.history_images_recycler_item;
        View view = inflater.inflate(resource, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        EnrollmentAndComp enrollmentAndComp = enrollmentAndComps[position];

        int access = enrollmentAndComp.compline.access;
        String pic = enrollmentAndComp.lineInEnrollment.img;

        if(isVideos) {
            // The video file is named by access value and entry number; for example, access 12 and
            // number 345 give "12/345.mp4" after the video base address.
            String videoName = enrollmentAndComp.compline.access + "/" + enrollmentAndComp.lineInEnrollment.number + ".mp4";
            String url = "http://www.raceimages.example/video/videoapp/" + videoName;

            RequestOptions options = new RequestOptions();
            // A reused holder shows the spinner again until this video's frame loads.
            holder.progress.setVisibility(View.VISIBLE);
            // The play button stays hidden until a frame is ready, so it is not shown while a load
            // is pending or after one fails.
            holder.playImage.setVisibility(View.GONE);
            Glide.with(delegate.getContext())
                    .load(url)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@androidx.annotation.Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.progress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progress.setVisibility(View.GONE);
                            holder.playImage.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .apply(options)
                    .thumbnail(Glide.with(delegate.getContext())
                            .load(url))
                    .into(holder.imageView);
        }
        else {
            String imgUrl = "http://am1.raceimages.example/cust/race/images/" + access + "/" + pic;
            // For example, access 12 and picture "p1.jpg" give the cache name "12-p1.jpg", so
            // pictures with the same name in different competitions get separate cache entries.
            String cacheFileName = access + "-" + pic;
            CacheManager.setImageFromUrl(holder.imageView, imgUrl, cacheFileName, false, null);
        }
    }

    @Override
    public int getItemCount() {
        return enrollmentAndComps.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        ProgressBar progress;
        ImageButton playImage;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            progress = itemView.findViewById(R.id.progress);
            playImage = itemView.findViewById(R.id.playImage);

            // The row and the play button both call cellClicked with the position read at click
            // time, so tapping either is handled the same way.
            itemView.setOnClickListener((view) -> {
                if(delegate != null) {
                    delegate.cellClicked(getAdapterPosition());
                }
            });

            playImage.setOnClickListener((view) -> {
                if(delegate != null) {
                    delegate.cellClicked(getAdapterPosition());
                }
            });
        }
    }
}
