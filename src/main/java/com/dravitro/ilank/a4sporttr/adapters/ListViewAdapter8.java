/*
 * Shows listview_item8 rows with three text columns and a favourite star, all read from parallel
 * arrays at the row's position. The holder also caches textView12 and the layout, but getView
 * fills only the place, data and results texts. Star taps add the competition and bib pair to
 * SqliteDB or delete it, and flip the entry in the favourites array. getView uses that array to
 * pick the icon on later redraws.
 */
package com.dravitro.ilank.a4sporttr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.repositories.SqliteDB;

/**
 * Custom adapter used to display an array of Strings
 */
public class ListViewAdapter8  extends ArrayAdapter<String> {

	/**
	 * images, results, bibs, favoriates and comps must each be at least as long as data, because
	 * getCount returns data.length.
	 */
	String[] images = null;
	String[] data = null;
	String[] results = null;
	Context mContext;
	int[] bibs;
	int[] favoriates;
	SqliteDB sqliteDB;
	int comp = 0;
	int[] comps;

	public ListViewAdapter8(Context mContex,String[] Images, String[] data, String[] results, int[] bibs, int[] favoriates, int comp,
			SqliteDB sqliteDB,int[] comps) {

		// The superclass list holds no items, so getCount is overridden to use data.length.
		super(mContex, R.layout.listview_item8);

		this.images = Images;
		this.data = data;
		this.results = results;
		mContext = mContex;
		this.bibs =  bibs;
		this.favoriates = favoriates;
		this.comp = comp;
		this.sqliteDB = sqliteDB;
		this.comps = comps;
	}


	@Override
	public int getCount() {
		return data.length;
	}


	@Override
	public View getView(final int pos, View row, ViewGroup parent) {
	
	ViewHolder viewHolder = new ViewHolder();

	// Views are found once for each inflated row; later calls with a recycled row read the holder
	// from its tag.
	if(row == null) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		row = inflater.inflate(R.layout.listview_item8, parent, false);

		viewHolder.mImage = (TextView) row.findViewById(R.id.imageView);
		viewHolder.mData = (TextView) row.findViewById(R.id.textView);
		viewHolder.mresults = (TextView) row.findViewById(R.id.textView2);
		viewHolder.mefresh = (TextView) row.findViewById(R.id.textView12);
		viewHolder.layout = (RelativeLayout) row.findViewById(R.id.layout);
		viewHolder.mHetz = (ImageView) row.findViewById(R.id.Hetz);

		row.setTag(viewHolder);
	}else {
		viewHolder = (ViewHolder) row.getTag();
	}

	viewHolder.mImage.setText(images[pos]);
	viewHolder.mData.setText(data[pos]);
	viewHolder.mresults.setText(results[pos]);

	// Each images entry must parse as an int, or getView throws NumberFormatException.
	Integer.parseInt(images[pos]);

	// The icon is chosen from the array on every bind, so recycled rows show the correct star for
	// their new position.
	if (favoriates[pos]==0)
		viewHolder.mHetz.setBackgroundResource(R.mipmap.star0);
	else
		viewHolder.mHetz.setBackgroundResource(R.mipmap.star1);


	// The listener is set on each bind, replacing the one left from the row's previous position,
	// and captures the current pos.
	ImageView imgview = (ImageView) row.findViewById(R.id.Hetz);

	imgview.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			if (favoriates[pos]==0){
				// The order here is competition then bib; delete takes bib then competition. A
				// return of maxNumberOfFavsError means the favourites cap was hit, so the star and
				// array stay unchanged.
				int ks = sqliteDB.addData(comps[pos]+"",bibs[pos]+"");
				if (ks == SqliteDB.maxNumberOfFavsError){
					Toast.makeText(mContext,"10 favorites is the maximum",Toast.LENGTH_LONG).show();
				}
				else {
					view.setBackgroundResource(R.mipmap.star1);
					favoriates[pos] = 1;
				}
			}
			else{
				// Unstarring clears the array entry and the icon first, then deletes by bib and
				// competition without checking the result.
				favoriates[pos] = 0;
				view.setBackgroundResource(R.mipmap.star0);
				sqliteDB.delete(bibs[pos],comps[pos]);
			}
		}
	});
	return row;
}
/**
 * This holder is stored as the row's tag, so later getView calls skip the findViewById lookups.
 */
static class ViewHolder {
	TextView mImage;
	TextView mData;
	TextView mresults;
	TextView mefresh;
    RelativeLayout layout;
	ImageView mHetz;
}
}
