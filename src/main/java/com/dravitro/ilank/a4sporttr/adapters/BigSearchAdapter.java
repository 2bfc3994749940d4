package com.dravitro.ilank.a4sporttr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.models.LineInEnrollment;
import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;
import com.dravitro.ilank.a4sporttr.utils.Utils;

/**
 * List adapter for search results. Rows come from the LineInEnrollment array, not from the
 * ArrayAdapter's own item list, which stays empty.
 */
public class BigSearchAdapter extends ArrayAdapter<String> {
	Context mContext;
	LineInEnrollment[] lineInEnrollment;

	public BigSearchAdapter(Context context, LineInEnrollment[] itemsArg) {
		super(context, getResultLayoutCode());
		mContext = context;
		lineInEnrollment = itemsArg;
	}

	public static int getResultLayoutCode() {
		// both languages currently share the same layout
		if (SharedPreferencesManager.appLanguage.equals("H"))
			return R.layout.bigsearch_listview_item;
		else
			return R.layout.bigsearch_listview_item;
	}
	
	/**
	 * The count comes straight from the array, so the array must be non-null. An empty array shows
	 * no rows.
	 */
	@Override
	public int getCount() {
		return lineInEnrollment.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This holder is kept only when a new row is inflated. A recycled row replaces it with the
		// holder stored in its tag.
		ViewHolder holder = new ViewHolder();
		LineInEnrollment currentLineInEnrollment = lineInEnrollment[position];
		// check if the view already exists if so, no need to inflate and
		// findViewById again!
		if (convertView == null) {

			// Inflate the custom row layout from your XML.
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(getResultLayoutCode(), parent, false);

			// create a new "Holder" with subviews
			holder.resultTextView = (TextView) convertView
					.findViewById(R.id.resultTextView);
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.nameTextView);
			holder.eventDateTextView = (TextView) convertView
					.findViewById(R.id.eventDateTextView);
			holder.poidumTextView = (TextView) convertView
					.findViewById(R.id.poidumTextView);
			holder.eventNameTextView = (TextView) convertView
					.findViewById(R.id.eventNameTextView);
			holder.categorieTextView = (TextView) convertView
					.findViewById(R.id.categorieTextView);
			// hang onto this holder for future recyclage
			convertView.setTag(holder);
		}
		else {

			// skip all the expensive inflation/findViewById
			// and just get the holder you already made
			holder = (ViewHolder) convertView.getTag();
		}
		// Get relevant sub-views

		holder.resultTextView.setText(currentLineInEnrollment.score);
		// The row shows Pname then Fname, joined by a single space.
		String nameString = currentLineInEnrollment.Pname + " " + currentLineInEnrollment.Fname;
		holder.nameTextView.setText(nameString);
		holder.eventDateTextView.setText(currentLineInEnrollment.CompDate);
		holder.eventNameTextView.setText(currentLineInEnrollment.compName);
		holder.categorieTextView.setText(currentLineInEnrollment.sectionName);

		// Only places 1 to 3 get the podium badge, colored through Utils.getColorByPosition. Zero,
		// negatives and 4 or more hide it.
		if(currentLineInEnrollment.SectionPlace < 4 && currentLineInEnrollment.SectionPlace > 0) {
			holder.poidumTextView.setBackgroundResource(Utils.getColorByPosition(currentLineInEnrollment.SectionPlace));
			holder.poidumTextView.setVisibility(View.VISIBLE);
		}
		else {
			// The badge is hidden explicitly because a recycled row may still show it from an
			// earlier position.
			holder.poidumTextView.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	// No need to findViewById in getView when you create a holder
	// findViewById caching in subviews
	static class ViewHolder {
		TextView resultTextView;
		TextView nameTextView;
		TextView eventDateTextView;
		TextView poidumTextView;
		TextView eventNameTextView;
		TextView categorieTextView;
	}

}
