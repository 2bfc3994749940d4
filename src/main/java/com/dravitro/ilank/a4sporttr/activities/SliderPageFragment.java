/*
 * Reads its item and buy flag from the argument bundle in onCreate, then builds the page in
 * onCreateView. The image comes from the item's bitmap when it has one; otherwise it loads from
 * the item's URL with a placeholder meanwhile. Both buy controls run one action: store the product
 * in the local database, then open the cart.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.interfaces.SliderableItem;
import com.dravitro.ilank.a4sporttr.models.Product;
import com.dravitro.ilank.a4sporttr.repositories.SqliteDB;

/**
 * One page of SliderActivity: the item's image, and when it can be bought, the buttons that put
 * it in the cart.
 */
public class SliderPageFragment extends Fragment {

    private SliderableItem item;
    private boolean canBuy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The creator must set arguments under exactly these keys before the fragment is created;
        // a missing bundle throws here, and a missing flag reads as false.
        item = (SliderableItem) getArguments().getSerializable("sliderableItem");
        canBuy = getArguments().getBoolean("canBuy");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        PhotoView photoView = view.findViewById(R.id.personalImg);
        Button buyImageBtn = view.findViewById(R.id.buyImageBtn);
        ImageButton buyImageIconBtn = view.findViewById(R.id.buyImageIconBtn);

        if (item.getImage() != null) {
            photoView.setImageBitmap(item.getImage());
        } else {
            UrlImageViewHelper.setUrlDrawable(photoView, item.getImgUrl(), R.mipmap.camholder);
        }

        // The cast to Product in the click handler relies on this test, because the buttons can
        // only be tapped while visible.
        int buyVisibility = canBuy && item instanceof Product ? View.VISIBLE : View.GONE;
        buyImageBtn.setVisibility(buyVisibility);
        buyImageIconBtn.setVisibility(buyVisibility);

        buyImageBtn.setOnClickListener(v -> {
            SqliteDB.getInstance().insertProduct((Product) item);
            startActivity(new Intent(getActivity(), CartActivity.class));
        });
        // Delegating keeps the icon and the text button on one insert-and-open path, so a change
        // there covers both.
        buyImageIconBtn.setOnClickListener(v -> buyImageBtn.callOnClick());

        return view;
    }
}
