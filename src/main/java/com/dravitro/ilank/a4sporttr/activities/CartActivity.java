/*
 * Lists the products saved in the local SqliteDB store through a CartAdapter, and lets the user
 * remove one, open them all in a slider, or go on to payment. The products array feeds both the
 * adapter and the row indexes that come back through CartAdapterInterface, so showProducts always
 * replaces the two together. trashClicked deletes by the product's code and then reloads, so the
 * indexes stay in step with the rows on screen.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.adapters.CartAdapter;
import com.dravitro.ilank.a4sporttr.interfaces.CartAdapterInterface;
import com.dravitro.ilank.a4sporttr.models.ItemType;
import com.dravitro.ilank.a4sporttr.models.Product;
import com.dravitro.ilank.a4sporttr.repositories.SharedPreferencesManager;
import com.dravitro.ilank.a4sporttr.repositories.SqliteDB;

/**
 * The products stored in the cart. The list is read again on every resume, since a buy button
 * adds to it and a payment empties it.
 */
public class CartActivity extends BaseActivity implements CartAdapterInterface {

    RecyclerView recyclerView;
    TextView emptyTextView;
    Button payBtn;
    /**
     * The rows, in adapter order. trashClicked and cellClicked read it by index, and only
     * showProducts reassigns it.
     */
    Product[] products;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        recyclerView = findViewById(R.id.recyclerView);
        emptyTextView = findViewById(R.id.emptyTextView);
        payBtn = findViewById(R.id.payBtn);

        topTitle.setText(ItemType.cartItem.getDescription());
        // Only the Hebrew branch sets the pay button's text; in English the button keeps the label
        // from the layout.
        if (SharedPreferencesManager.isHebrew()) {
            emptyTextView.setText("עגלת הקניות ריקה");
            payBtn.setText("לתשלום");
        } else {
            emptyTextView.setText("The cart is empty");
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        payBtn.setOnClickListener(view -> startActivity(new Intent(this, PaymentActivity.class)));
    }

    @Override
    public void onResume() {
        super.onResume();
        showProducts();
    }

    private void showProducts() {
        products = SqliteDB.getInstance().getAllProducts();
        // Builds a new adapter on each load instead of notifying the old one, so the adapter never
        // holds a stale array.
        recyclerView.setAdapter(new CartAdapter(products, this));
        // An empty cart shows the empty text and hides the pay button; a cart with items does the
        // reverse.
        emptyTextView.setVisibility(products.length == 0 ? View.VISIBLE : View.GONE);
        payBtn.setVisibility(products.length == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void trashClicked(int index) {
        // A negative index means no row and is ignored, since it cannot index products.
        if (index < 0) return;
        SqliteDB.getInstance().deleteProduct(products[index].code);
        showProducts();
    }

    @Override
    public void cellClicked(int index) {
        if (index < 0) return;
        Intent intent = new Intent(this, SliderActivity.class);
        intent.putExtra("sliderableItems", products);
        intent.putExtra("startPosition", index);
        // The slider gets the whole cart and opens at the tapped row, with canBuy set to false.
        intent.putExtra("canBuy", false);
        startActivity(intent);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
