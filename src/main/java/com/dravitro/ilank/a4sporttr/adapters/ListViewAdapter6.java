/*
 * Shows listview_item6 rows built from parallel arrays indexed by position: four text columns and
 * a favourite star driven by the favourites array. No row background or text colours are set here.
 * The star listener adds or removes the entry in SqliteDB using the row's competition id and bib.
 * It also updates the favourites array, so later redraws show the same star.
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
public class ListViewAdapter6  extends ArrayAdapter<String> {

	/**
	 * All parallel arrays must be at least as long as data, since getCount uses data.length and
	 * getView reads every array at pos.
	 */
	String[] images = null;
	String[] data = null;
	String[] results = null;
	String[] efresh = null;
	Context mContext;
	int CurrentPlace = 0;
	int[] favoriates;
	int[] bibs;
	int[] comps;
	SqliteDB sqliteDB;

	public ListViewAdapter6(Context mContex, String[] Images, String[] data, String[] results, String[]  efresh, int place, int[] favoriates, int[] bibs,
			int[] comps, SqliteDB sqliteDB) {

		// ArrayAdapter's own item list stays empty, so getCount is overridden to report
		// data.length.
		super(mContex, R.layout.listview_item6);

		this.images = Images;
		this.data = data;
		this.results = results;
		this.efresh = efresh;
		mContext = mContex;
		CurrentPlace = place;
		this.favoriates = favoriates;
		this.bibs =  bibs;
		this.comps = comps;
		this.sqliteDB = sqliteDB;
	}

	@Override
	public int getCount() {
		return data.length;
	}


	@Override
	public View getView(final int pos, View row, ViewGroup parent) {
	
	ViewHolder viewHolder = new ViewHolder();

	// findViewById runs only when a row is inflated; recycled rows take the holder back from their
	// tag.
	if(row == null) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		row = inflater.inflate(R.layout.listview_item6, parent, false);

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
	viewHolder.mefresh.setText(efresh[pos]);

	// Each images entry must parse as an int, or this line throws NumberFormatException and the
	// row is not drawn.
	Integer.parseInt(images[pos]);

	// The icon is reset from the array on every bind, so a recycled row never keeps the previous
	// position's star.
	if (favoriates[pos]==0)
		viewHolder.mHetz.setBackgroundResource(R.mipmap.star0);
	else
		viewHolder.mHetz.setBackgroundResource(R.mipmap.star1);


	// This is the same Hetz view the holder caches. Its listener is replaced on each bind and
	// captures the current pos.
	ImageView imgview = (ImageView) row.findViewById(R.id.Hetz);

	imgview.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			if (favoriates[pos]==0){
				// The arguments are competition then bib, as strings. delete below takes bib then
				// competition, as ints. A result of maxNumberOfFavsError means the favourites limit
				// is reached, and the star stays unset.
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
				// The array and the icon are cleared before the database delete, whose result is
				// not checked.
				favoriates[pos] = 0;
				view.setBackgroundResource(R.mipmap.star0);
				sqliteDB.delete(bibs[pos],comps[pos]);
			}
		}
	});

	return row;
}
static class ViewHolder {
	TextView mImage;
	TextView mData;
	TextView mresults;
	TextView mefresh;
    RelativeLayout layout;
    ImageView mHetz;

}
}
