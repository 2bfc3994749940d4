/*
 * Lists TimeDistribution entries as rows, each showing a year and a count. The inflater is built
 * once from the constructor's context and reused for every new row. Each bind copies the entry at
 * that position into the row's two text views.
 */
package com.dravitro.ilank.a4sporttr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.models.TimeDistribution;

    public class TimeDistributionAdapter extends RecyclerView.Adapter<TimeDistributionAdapter.ViewHolder> {

        /**
         * Built once from the constructor's context, so onCreateViewHolder needs no context of its
         * own.
         */
        private LayoutInflater inflater;
        private TimeDistribution[] timeDistributions;

        public TimeDistributionAdapter(TimeDistribution[] timeDistributions, Context context) {
            this.inflater = LayoutInflater.from(context);
            this.timeDistributions =  timeDistributions;
        }

        @Override
        public TimeDistributionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.time_distribution_recycler_item, parent, false);
            return new TimeDistributionAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TimeDistributionAdapter.ViewHolder holder, int position) {
            TimeDistribution timeDistribution = this.timeDistributions[position];
            // String.valueOf yields a String, so setText takes the text overload, not the int one
            // that expects a string resource id.
            holder.yearTextView.setText(String.valueOf(timeDistribution.year));
            holder.countTextView.setText(String.valueOf(timeDistribution.count));
        }

        @Override
        public int getItemCount() {
            // The array length is the row count; a null array would throw here.
            return timeDistributions.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView yearTextView;
            TextView countTextView;

            public ViewHolder(View view) {
                super(view);
                this.yearTextView = view.findViewById(R.id.yearTextView);
                this.countTextView = view.findViewById(R.id.countTextView);
            }
        }
    }
