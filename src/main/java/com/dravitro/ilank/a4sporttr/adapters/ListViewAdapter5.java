/*
 * Fills a ListView of listview_item4 rows from parallel arrays that are all indexed by the same
 * position: place text, data, results and efresh text, plus favourite flags, bib numbers and
 * competition ids. A row whose place equals the given place gets a yellow background. The first
 * row's efresh text is green and every other row's is red. Tapping a row's star adds the entry to
 * SqliteDB or deletes it, and updates the favourites array that getView reads the next time the
 * row is drawn.
 */
package com.dravitro.ilank.a4sporttr.adapters;

import android.content.Context;
import android.graphics.Color;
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

public class ListViewAdapter5  extends ArrayAdapter<String> {

	/**
	 * Every parallel array must be at least as long as data, because getCount returns data.length
	 * and getView indexes all of them by the same position.
	 */
	String[] images = null;
	String[] data = null;
	String[] results = null;
	String[] efresh = null;
	Context mContext;
	int CurrentPlace = 0;
	int comp = 0;
	SqliteDB sqliteDB;
	int[] bibs;
	int[] favoriates;
	int[] comps;

	public ListViewAdapter5(Context mContex, String[] Images, String[] data, String[] results, String[]  efresh, int place, int[] favoriates, int[] bibs, int comp,
							SqliteDB sqliteDB,int [] comps) {
		// No items are added to ArrayAdapter's own list, which is why getCount is overridden to
		// use data.length.
		super(mContex, R.layout.listview_item4);

		this.images = Images;
		this.data = data;
		this.results = results;
		this.efresh = efresh;
		mContext = mContex;
		CurrentPlace = place;
		this.comp = comp;
		this.sqliteDB = sqliteDB;
		this.bibs =  bibs;
		this.favoriates = favoriates;
		this.comps = comps;
	}

	@Override
	public int getCount() {
		return data.length;
	}


	@Override
	public View getView(final int position, View row, ViewGroup parent) {

		ViewHolder viewHolder = new ViewHolder();

		// Views are looked up once for each inflated row and cached in its tag; a recycled row
		// reuses the cached holder.
		if(row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.listview_item4, parent, false);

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

		viewHolder.mImage.setText(images[position]);
		viewHolder.mData.setText(data[position]);
		viewHolder.mresults.setText(results[position]);
		viewHolder.mefresh.setText(efresh[position]);

		// Each images entry must be an integer string, or parseInt throws NumberFormatException
		// and getView fails.
		int place = Integer.parseInt(images[position]);
		// A row whose parsed value equals CurrentPlace gets a yellow background. For example, with
		// CurrentPlace 3, the row whose images entry is "3" is highlighted. A recycled row loses it.
		if (place == CurrentPlace)
			viewHolder.layout .setBackgroundColor(Color.rgb(255, 255, 0));
		else
			viewHolder.layout.setBackgroundColor(Color.TRANSPARENT);
		// Only position 0 gets green efresh text; every other position gets red.
		if(position==0)
			viewHolder.mefresh.setTextColor(Color.rgb(0, 255, 0));
		else
			viewHolder.mefresh.setTextColor(Color.rgb(255, 0, 0));

		if (favoriates[position]==0)
			viewHolder.mHetz.setBackgroundResource(R.mipmap.star0);
		else
			viewHolder.mHetz.setBackgroundResource(R.mipmap.star1);


		// The listener is replaced on each getView call, so on a recycled row it acts on the
		// position captured here, not on the old one.
		ImageView imgview = (ImageView) row.findViewById(R.id.Hetz);

		imgview.setOnClickListener(clickedView -> {

			// Adding passes competition then bib, as strings; delete takes bib then competition,
			// as ints. A return of 10 shows the limit toast and leaves the star and array
			// unchanged. Any other return marks the entry as a favourite.
			if (favoriates[position]==0){
				int ks = sqliteDB.addData(comps[position]+"",bibs[position]+"");
				if (ks == 10){
					Toast.makeText(mContext,"10 favorites is the maximum",Toast.LENGTH_LONG).show();
				}
				else {
					clickedView.setBackgroundResource(R.mipmap.star1);
                    favoriates[position] = 1;
                }
			}
			else{
				// Removal updates the array and the icon before the database delete and does not
				// check its outcome.
				favoriates[position] = 0;
				clickedView.setBackgroundResource(R.mipmap.star0);
				sqliteDB.delete(bibs[position],comps[position]);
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
