/*
 * Shows landscape result rows for one competition. One of four row layouts is picked from the
 * competition type and the personal/laps flags, and a paging row is appended when the
 * PagingInterface reports a next or previous page. getCount and getView share one rule: positions
 * below the array length are results, and the single position after them is the paging row. Each
 * getView call inflates a new row and fills it straight from the LineInEnrollment, so no row state
 * carries over between calls. Page changes are handed to the delegate through nextClicked and
 * prevClicked.
 */
package com.dravitro.ilank.a4sporttr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.interfaces.PagingInterface;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;
import com.dravitro.ilank.a4sporttr.models.LineInMain;

public class ResultsListLandAdapter extends ArrayAdapter<String> {

    private final Context mContext;

    private final LineInEnrollment[] lineInEnrollment;
    private final LineInMain compLine;
    /**
     * Asks for personal results, but it only changes the layout when compLine.showPersonal is also
     * 1.
     */
    private final boolean RollPersonal;
    private final boolean showLaps;
    private final PagingInterface pagingDelegate;



    public ResultsListLandAdapter(Context context, LineInEnrollment[] lineInEnrollment, LineInMain compLine, boolean rollPersonal, boolean showLaps,PagingInterface pagingDelegate) {
        super(context,getLayOut(compLine,rollPersonal,showLaps));
        this.mContext = context;
        this.lineInEnrollment = lineInEnrollment;
        this.compLine = compLine;
        this.RollPersonal=rollPersonal;
        this.showLaps=showLaps;
        this.pagingDelegate = pagingDelegate;

    }

     @Override
    public int getCount() {
        // With 20 lines and a next page, the count is 21 and position 20 is the paging row.
        int count = lineInEnrollment.length;
        // Extra row for the paging controls
        if(pagingDelegate.haveNext() || pagingDelegate.havePrev()){
            count++;
        }
         return count;

    }

    /**
     * Static so the constructor can pass the layout to super before fields exist;
     * getResultLandView calls it again with the same stored values. Triathlons ignore both flags.
     * Otherwise showLaps alone selects the personal layout. For example, showPersonal 0 with
     * RollPersonal true and showLaps false gives the plain results layout.
     */
    private static int getLayOut( LineInMain compLine, boolean RollPersonal, boolean showLaps){

        if(compLine.isTri()) {
            return compLine.hasT1T2()?R.layout.results_listview_land_t1_t2_item:R.layout.results_listview_land_tri_item;
        }else{
            return (compLine.showPersonal ==1 && RollPersonal ) || showLaps  ?  R.layout.results_listview_land_personal_item: R.layout.results_listview_land_results_item;
        }
    }


    /**
     * The page text and button visibility are read from the delegate when the row is built, so
     * they reflect its state at that moment only.
     */
    private View getPagingView(ViewGroup parent){

        final PagingViewHolder holder = new PagingViewHolder();
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.results_listview_land_paging_item, parent, false);

        holder.nextBtn = (ImageButton) convertView.findViewById(R.id.nextBtn);
        holder.prevBtn = (ImageButton) convertView.findViewById(R.id.prevBtn);
        holder.pageDisplayTextView = (TextView) convertView.findViewById(R.id.pageDisplayTextView);
        holder.pageDisplayTextView.setText(pagingDelegate.getPagingText());
        holder.nextBtn.setVisibility(pagingDelegate.haveNext() ? View.VISIBLE : View.GONE);
        holder.prevBtn.setVisibility(pagingDelegate.havePrev() ? View.VISIBLE : View.GONE);


        holder.nextBtn.setOnClickListener(view -> pagingDelegate.nextClicked());
        holder.prevBtn.setOnClickListener(view -> pagingDelegate.prevClicked());

        return convertView ;

    }


    private View getResultLandView(final int position, ViewGroup parent){
        final ResultsListLandAdapter.ViewHolder holder = new ResultsListLandAdapter.ViewHolder();
        final LineInEnrollment line = lineInEnrollment[position];
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(getLayOut(compLine,RollPersonal,showLaps), parent, false);

        holder.runTextView = (TextView) convertView.findViewById(R.id.runTextView);
        holder.T2TextView = (TextView) convertView.findViewById(R.id.T2TextView);
        holder.bikeTextView = (TextView) convertView.findViewById(R.id.bikeTextView);
        holder.T1TextView = (TextView) convertView.findViewById(R.id.T1TextView);
        holder.swimTextView = (TextView) convertView.findViewById(R.id.swimTextView);
        holder.scoreTextView = (TextView) convertView.findViewById(R.id.scoreTextView);
        holder.positionTextView = (TextView) convertView.findViewById(R.id.positionTextView);
        holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
        holder.categorieTextView = (TextView) convertView.findViewById(R.id.categorieTextView);
        holder.personalTextView = (TextView) convertView.findViewById(R.id.personalTextView);
        holder.positionCatTextView = (TextView) convertView.findViewById(R.id.positionCatTextView);
        holder.timePenaltyTextView = (TextView) convertView.findViewById(R.id.timePenaltyTextView);

        convertView.setTag(holder);


        // A split gets its place in parentheses only when its time is non-empty. For example, swim
        // "12:30" with swimPlace 4 shows "12:30(4)", and an empty split shows nothing.
        String swimText = line.swim.isEmpty() ? "" : line.swim + "("+line.swimPlace+")";
        holder.swimTextView.setText(swimText);

        String bikeText = line.bike.isEmpty() ? "" : line.bike+ "("+line.bikePlace+")";
        holder.bikeTextView.setText(bikeText);

        String runText = line.run.isEmpty() ? "" : line.run+ "("+line.runPlace+")";
        holder.runTextView.setText(runText);

        // Transition times drop their first three characters, so a non-empty value needs at least
        // three. For example, "00:01:23" would show "01:23".
        String T1Text = line.T1.isEmpty() ? "" : line.T1.substring(3)+ "("+line.T1Place+")";
        holder.T1TextView.setText(T1Text);

        String T2Text = line.T2.isEmpty() ? "" : line.T2.substring(3)+ "("+line.T2Place+")";
        holder.T2TextView.setText(T2Text);

        // DNF replaces the score only for a triathlon line whose score is empty and that isUnfit()
        // flags. In every other case the raw score is shown, even when it is empty.
        if(line.score.isEmpty() && line.isUnfit() && compLine.isTri()){
            holder.scoreTextView.setText(R.string.dnf);
        }else {
            holder.scoreTextView.setText(line.score);
        }
        // Concatenating with an empty string makes the position text a String, so setText takes it
        // as text.
        holder.positionTextView.setText(""+line.RollPlaceSex);

        holder.nameTextView.setText(line.getFullNAme());
        holder.categorieTextView.setText(line.sectionName);

        // When showLaps is set, this column shows the lap count; that same flag made getLayOut
        // choose the personal layout.
        if(showLaps){
            holder.personalTextView.setText(""+line.laps );
        }
        else{
            holder.personalTextView.setText(line.personalRes());
        }


        holder.positionCatTextView.setText(""+line.SectionPlace);

        // A penalty above zero appears as "+N", so timeMinus 30 shows "+30". Zero or less clears
        // the view and hides it.
        if(line.timeMinus>0){
            holder.timePenaltyTextView.setText("+"+line.timeMinus);
            holder.timePenaltyTextView.setVisibility(View.VISIBLE);
        }else{
            holder.timePenaltyTextView.setText("");
            holder.timePenaltyTextView.setVisibility(View.GONE);
        }

        return convertView;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Result rows and the paging row use separate layouts, and convertView is not reused here,
        // so a paging row is never rebound as a results row.
        if(position < lineInEnrollment.length){
            return getResultLandView(position,parent);
        }else{
            return getPagingView(parent);
        }

    }


    static class ViewHolder {
        TextView swimTextView;
        TextView bikeTextView;
        TextView runTextView;
        TextView T1TextView;
        TextView T2TextView;
        TextView scoreTextView;
        TextView positionTextView;
        TextView nameTextView;
        TextView categorieTextView;
        TextView personalTextView;
        TextView positionCatTextView;
        TextView timePenaltyTextView;
    }



    static class PagingViewHolder{
        TextView pageDisplayTextView;
        ImageButton nextBtn;
        ImageButton prevBtn;
    }
}
