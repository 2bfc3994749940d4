/*
 * Lists relay teams in landscape, one row per LineInEnrollment with team name, position, score and
 * four leg times, plus a paging row when the PagingInterface has another page. Each team row has a
 * button that flips the line's isOpen flag and a nested RecyclerView that, when open, lists the
 * team members through RelayInnerAdapter. isOpen is kept on the model while getView inflates a new
 * row on each call, so a team's expanded state survives the row being rebuilt.
 */
package com.dravitro.ilank.a4sporttr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.interfaces.PagingInterface;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;

public class ResultsListLandRelayAdapter extends ArrayAdapter<String> {

    private final LineInEnrollment[] lineInEnrollment;
    private final PagingInterface pagingDelegate;



    public ResultsListLandRelayAdapter(LineInEnrollment[] lineInEnrollment, PagingInterface pagingDelegate) {
        // The application context from MyApplication's factory is used for the adapter and for
        // every inflation, so no caller context is needed.
        super(MyApplication.factory().getAppContext(), R.layout.relay_listview_land_item);

        this.lineInEnrollment = lineInEnrollment;
        this.pagingDelegate = pagingDelegate;

    }

     @Override
    public int getCount() {

         // Positions from lineInEnrollment.length onward exist only when paging is possible, and
         // getView maps that single extra position to the paging row.
         int count = lineInEnrollment.length;
         // Extra row for the paging controls
         if(pagingDelegate.haveNext() || pagingDelegate.havePrev()){
             count++;
         }
         return count;

    }

    private View getPagingView(ViewGroup parent)
    {
        final PagingViewHolder holder = new PagingViewHolder();
        LayoutInflater inflater = (LayoutInflater) MyApplication.factory().getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.results_listview_land_paging_item, parent, false);

        holder.nextBtn = (ImageButton) convertView.findViewById(R.id.nextBtn);
        holder.prevBtn = (ImageButton) convertView.findViewById(R.id.prevBtn);
        holder.pageDisplayTextView = (TextView) convertView.findViewById(R.id.pageDisplayTextView);
        // The page text and arrow visibility capture the delegate's state at the moment the row is
        // inflated.
        holder.pageDisplayTextView.setText(pagingDelegate.getPagingText());
        holder.nextBtn.setVisibility(pagingDelegate.haveNext() ? View.VISIBLE : View.GONE);
        holder.prevBtn.setVisibility(pagingDelegate.havePrev() ? View.VISIBLE : View.GONE);

        holder.nextBtn.setOnClickListener(view -> pagingDelegate.nextClicked());
        holder.prevBtn.setOnClickListener(view -> pagingDelegate.prevClicked());

        return convertView ;

    }


    private void setRelayRecyclerView(final ViewHolder holder, LineInEnrollment line){
        // Visibility is applied before the early return, so a closed line hides a list that an
        // earlier open state had shown.
        holder.recyclerView.setVisibility( line.isOpen ? View.VISIBLE : View.GONE);
        if(!line.isOpen){
            return;
        }

        // Members are attached only when exactly four relays are present. An open line with a null
        // or differently sized array shows a visible but empty list.
        if(line.relays!=null && line.relays.length ==4) {
            Context context = MyApplication.factory().getAppContext();
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The divider is added only once per RecyclerView, because each toggle calls this
            // method again on the same holder and would otherwise stack dividers.
            if(holder.recyclerView.getItemDecorationCount() == 0) {
                holder.recyclerView.addItemDecoration(
                        new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            }

            // A new adapter and layout manager are built each time the line opens, so the inner
            // list always reflects the current relays array.
            RelayInnerAdapter adapter =new RelayInnerAdapter(line.relays);
            holder.recyclerView.setAdapter(adapter);

        }
    }

    private View getResultLandView(final int position, ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();
        final LineInEnrollment line = lineInEnrollment[position];
        LayoutInflater inflater = (LayoutInflater) MyApplication.factory().getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.relay_listview_land_item, parent, false);

        holder.teamTextView = (TextView) convertView.findViewById(R.id.teamTextView);
        holder.positionTextView = (TextView) convertView.findViewById(R.id.positionTextView);
        holder.scoreTextView = (TextView) convertView.findViewById(R.id.scoreTextView);
        holder.leg1TextView = (TextView) convertView.findViewById(R.id.leg1TextView);
        holder.leg2TextView = (TextView) convertView.findViewById(R.id.leg2TextView);
        holder.leg3TextView = (TextView) convertView.findViewById(R.id.leg3TextView);
        holder.leg4TextView = (TextView) convertView.findViewById(R.id.leg4TextView);
        holder.relayBtn = (Button) convertView.findViewById(R.id.relayBtn);
        holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.recyclerView);


        convertView.setTag(holder);

        // The four leg columns show swim, T1, bike and run, in that order, from the line.
        holder.teamTextView.setText(line.getFullNAme());
        holder.positionTextView.setText(line.RollPlaceSex+"");
        holder.scoreTextView.setText(line.score);
        holder.leg1TextView.setText(line.swim);
        holder.leg2TextView.setText(line.T1);
        holder.leg3TextView.setText(line.bike);
        holder.leg4TextView.setText(line.run);

        setRelayRecyclerView(holder,line);

        // The holder and line are captured, so a click toggles this row's model and redraws only
        // its nested list. The flag change is written to the model, not to the adapter.
        holder.relayBtn.setOnClickListener(view -> {
            line.isOpen= !line.isOpen;
            setRelayRecyclerView(holder,line);

        });



        return convertView;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(position < lineInEnrollment.length){
            return getResultLandView(position,parent);
        }else{
            return getPagingView(parent);
        }

    }


    static class ViewHolder {

        RecyclerView recyclerView;
        TextView teamTextView;
        TextView positionTextView;
        TextView scoreTextView;
        TextView leg1TextView;
        TextView leg2TextView;
        TextView leg3TextView;
        TextView leg4TextView;
        Button relayBtn;

    }

    static class PagingViewHolder{
        TextView pageDisplayTextView;
        ImageButton nextBtn;
        ImageButton prevBtn;
    }

}
