/*
 * Shows one race image as a zoomable page and lets the user share or buy it. newInstance stores
 * the item as JSON and the page index in the arguments, and onCreate reads both back. onCreateView
 * loads the bitmap from the cache or, when no cached file exists, from the image URL, and keeps it
 * in bitmap. While resumed, the fragment listens for a local share broadcast and shares its bitmap
 * only when the broadcast's page matches its own.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.enums.ProductKind;
import com.dravitro.ilank.a4sporttr.models.ImagePresnterItem;
import com.dravitro.ilank.a4sporttr.models.Product;
import com.dravitro.ilank.a4sporttr.repositories.CacheManager;
import com.dravitro.ilank.a4sporttr.repositories.ShareManager;
import com.dravitro.ilank.a4sporttr.repositories.SqliteDB;
import com.dravitro.ilank.a4sporttr.utils.Utils;

import java.io.FileNotFoundException;

public class PageFragment extends Fragment {

    private int page;
    private ImagePresnterItem imagePresnterItem;
    /**
     * Stays null until the cached file is read or the URL download reports a bitmap; share
     * broadcasts are ignored while it is null.
     */
    private Bitmap bitmap = null;

    private BroadcastReceiver shareBtnReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The share broadcast reaches every resumed page, so the page extra picks one; a
            // missing extra defaults to -1.
            int page = intent.getIntExtra("page",-1);
            if (page != PageFragment.this.page) return;

            if (bitmap == null) return;

            ShareManager.shareImageBitMap(bitmap, PageFragment.this);
        }

    };

    public Bitmap getBitmap() {
        return bitmap;
    }

    // newInstance constructor for creating fragment with arguments
    public static PageFragment newInstance(int page, ImagePresnterItem item) {

        // The item goes through the arguments as JSON and the page as an int, so a fragment the
        // system restores keeps both.
        PageFragment pageFragment = new PageFragment();
        Bundle args = new Bundle();
        args.putString("imagePresnterItem", new Gson().toJson(item));
        args.putInt("page", page);

        pageFragment.setArguments(args);
        // Set directly as well, so page is usable before onCreate reads it back from the
        // arguments.
        pageFragment.page = page;

        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String imagePresnterItemStr = getArguments().getString("imagePresnterItem");
        imagePresnterItem = new Gson().fromJson(imagePresnterItemStr, ImagePresnterItem.class);
        page = getArguments().getInt("page");

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so only fragments in the resumed state
        // receive the share broadcast.
        LocalBroadcastManager.getInstance(MyApplication.factory().getAppContext()).registerReceiver(shareBtnReceiver,
                new IntentFilter(Utils.BroadcastMessage.shareBtnClickedInViewPager.name()));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(MyApplication.factory().getAppContext()).unregisterReceiver(shareBtnReceiver);
    }


    // Inflate the view for the fragment based on layout XML
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_page, container, false);
        PhotoView photoView = view.findViewById(R.id.personalImg);
        Button buyImageBtn = view.findViewById(R.id.buyImageBtn);
        ImageButton buyImageIconBtn = view.findViewById(R.id.buyImageIconBtn);

        try{
            bitmap = CacheManager.readBitmap(imagePresnterItem.imgName);
            photoView.setImageBitmap(bitmap);
        } catch (FileNotFoundException e){
            // The URL joins baseImageUrl, the item's access segment and imgName. camholder is
            // shown until the download finishes, and the callback then stores the bitmap for
            // sharing.
            UrlImageViewHelper.setUrlDrawable(photoView, ImagePresnterItem.baseImageUrl + "/" +
                            imagePresnterItem.access + "/" + imagePresnterItem.imgName, R.mipmap.camholder,
                    new UrlImageViewCallback() {
                        @Override
                        public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                            bitmap = loadedBitmap;
                        }
            });
        }

        buyImageBtn.setVisibility(View.VISIBLE);
        buyImageIconBtn.setVisibility(View.VISIBLE);

        buyImageBtn.setOnClickListener(v -> {
            // ProductKind.valueOf throws IllegalArgumentException if no constant is named
            // raceImage. The product is written to the database before CartActivity opens, and
            // PaymentActivity later reads stored products with getAllProducts.
            Product product = new Product(ProductKind.valueOf("raceImage"), imagePresnterItem.imgName, imagePresnterItem.access, imagePresnterItem.imgName);
            SqliteDB.getInstance().insertProduct(product);
            Intent intent = new Intent(getActivity(),CartActivity.class);
            startActivity(intent);
        });

        // The icon only forwards the click to buyImageBtn, so both buttons share one purchase
        // path.
        buyImageIconBtn.setOnClickListener(v -> buyImageBtn.callOnClick());

        return view;
    }

}
