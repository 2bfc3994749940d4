/*
 * Builds each row of a portrait results list from a LineInEnrollment array: score, full name, a
 * union or general position label, section, a podium marker, a comment badge, a selfie icon and a
 * favourite star. getView inflates a language-specific layout only when convertView is null, and
 * it caches the looked-up views in a ViewHolder stored as the view's tag. The star's click handler
 * writes the favourite to SqliteDB and updates both the model's isFavorite flag and the icon, so
 * later binds of the same line reflect the change.
 */
package com.dravitro.ilank.a4sporttr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;
import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;
import com.dravitro.ilank.a4sporttr.repositories.SqliteDB;
import com.dravitro.ilank.a4sporttr.utils.Utils;

public class ResultsListAdapter extends ArrayAdapter<String> {

    private Context mContext;

    private LineInEnrollment[] lineInEnrollment;
    /**
     * Chooses which placement field feeds the position label: MainPlaceSex when true, RollPlaceSex
     * when false.
     */
    private boolean isUnion;


    public ResultsListAdapter(Context context, LineInEnrollment[] lineInEnrollment, boolean isUnion) {
        // The layout id is computed by a static method because the super call needs it before any
        // field is set.
        super(context,getResultLayoutCode());
        this.mContext = context;
        this.lineInEnrollment = lineInEnrollment;
        this.isUnion = isUnion;
    }

    private static int getResultLayoutCode(){
        // appLanguage is read on each call, so rows inflated after a language change use the other
        // layout, while recycled rows keep the one they were built with.
        return (SharedPreferencesManager.appLanguage.equals("H") ? R.layout.results_listview_item :R.layout.results_english_listview_item);
    }

    @Override
    public int getCount() {
        // The count comes from the array, not from ArrayAdapter's own list, which this constructor
        // leaves empty.
        return lineInEnrollment.length;
    }


    static class ViewHolder {
        ImageView starImg;
        TextView resultTextView;
        TextView poidumTextView;
        TextView positionTextView;
        TextView nameTextView;
        TextView categorieTextView;
        TextView badgeLabel;
        ImageView commentLogo;
        ImageView selfieImageView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        final LineInEnrollment line = lineInEnrollment[position];

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(getResultLayoutCode(), parent, false);
            holder.starImg = (ImageView) convertView.findViewById(R.id.starImg);
            holder.resultTextView = (TextView) convertView.findViewById(R.id.resultTextView);
            holder.poidumTextView = (TextView) convertView.findViewById(R.id.poidumTextView);
            holder.positionTextView = (TextView) convertView.findViewById(R.id.positionTextView);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            holder.categorieTextView = (TextView) convertView.findViewById(R.id.categorieTextView);
            holder.badgeLabel = (TextView) convertView.findViewById(R.id.badgeLabel);
            holder.commentLogo = (ImageView) convertView.findViewById(R.id.commentLogo);
            holder.selfieImageView = (ImageView) convertView.findViewById(R.id.selfieImageView);
            convertView.setTag(holder);
        } else {
            // A reused row carries its ViewHolder in the tag, so the fresh holder created above is
            // discarded.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.resultTextView.setText(line.score);
        String fullName =  line.Pname + " " + line.Fname;

        String positionLabel = "";
        if(isUnion){
            positionLabel = (SharedPreferencesManager.isHebrew() ? "מיקום מאוחד: ": "union position: ") + line.MainPlaceSex  ;
        }else{
            positionLabel = (SharedPreferencesManager.isHebrew() ? "מיקום כללי: ": "General position: ") + line.RollPlaceSex  ;
        }


        holder.nameTextView.setText(fullName);
        holder.positionTextView.setText(positionLabel);
        holder.categorieTextView.setText(line.sectionName);
        holder.poidumTextView.setBackgroundResource(Utils.getColorByPosition(line.SectionPlace));

        // Podium rows get white digits on the background from Utils.getColorByPosition, and other
        // rows get transparent text so no digits show. ContextCompat.getColor turns the resource
        // id into the colour value that setTextColor expects.
        int poidumColor = line.havePodium() ? R.color.myWhite : R.color.transperent;
        holder.poidumTextView.setTextColor(ContextCompat.getColor(MyApplication.factory().getAppContext(), poidumColor));


        // The badge and comment icon are shown and hidden together. GONE removes them from the
        // layout, so the row closes the gap.
        if(line.comments > 0)
        {
            holder.badgeLabel.setVisibility(View.VISIBLE);
            holder.commentLogo.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.badgeLabel.setVisibility(View.GONE);
            holder.commentLogo.setVisibility(View.GONE);
        }

        if(line.isHaveSelfie())
            holder.selfieImageView.setVisibility(View.VISIBLE);
        else
            holder.selfieImageView.setVisibility(View.GONE);


        // The count text is set even while the badge is hidden, so it is current whenever a
        // recycled row shows the badge again.
        holder.badgeLabel.setText(String.valueOf(line.comments));


        if (line.isFavorite) {
            holder.starImg.setImageResource(R.mipmap.star1);
        } else {
            holder.starImg.setImageResource(R.mipmap.star0);
        }

        // Each bind replaces the previous listener, so a recycled row always acts on its current
        // position. The line is read from the array at click time.
        holder.starImg.setOnClickListener(v -> {
            ImageView imgView=(ImageView)v;
            LineInEnrollment curLine=lineInEnrollment[position];
            // Removing a favourite flips the flag and icon whatever the delete does. Adding one
            // changes them only when addData returns neither unkownError nor maxNumberOfFavsError,
            // so a rejected add leaves the star empty.
            if(curLine.isFavorite) {
                SqliteDB.getInstance().delete(curLine.number,curLine.comp);
                curLine.isFavorite =false;
                imgView.setImageResource(R.mipmap.star0);
            }else {
                int res = SqliteDB.getInstance().addData(curLine.comp+"",curLine.number+"");
                if(res==SqliteDB.unkownError){
                    Toast.makeText(mContext, "Unknown Error occurred", Toast.LENGTH_LONG).show();
                }else if(res==SqliteDB.maxNumberOfFavsError){
                    Toast.makeText(mContext, "10 favorites is the maximum", Toast.LENGTH_LONG).show();
                }else{
                    curLine.isFavorite =true;
                    imgView.setImageResource(R.mipmap.star1);
                }
            }
        });

        return convertView;
    }

}
