/*
 * Shows the cart's products in a RecyclerView, one row per array element, each with the product
 * code as text and a picture loaded from a web address built from the product's access value and
 * code. Taps on a row and on its trash button go to the delegate with the row position. The
 * adapter never changes the products array itself, so any removal happens on the delegate's side.
 */
package com.dravitro.ilank.a4sporttr.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.interfaces.CartAdapterInterface;
import com.dravitro.ilank.a4sporttr.models.Product;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private Product[] products;
    private CartAdapterInterface delegate;

    public CartAdapter(Product[] products, CartAdapterInterface delegate) {
        // The delegate supplies the Context used to inflate rows, so it has to be non-null when
        // the adapter is built, even though the click handlers check it for null.
        this.inflater = LayoutInflater.from(delegate.getContext());
        this.products = products;
        this.delegate = delegate;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cart_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Product product = products[position];
        holder.codeLabel.setText(product.code);

        String url = "http://www.raceimages.example/cust/race/images/" +
                                                                    product.access + "/" +
                                                                                                     product.code;
        // UrlImageViewHelper loads the drawable for this URL into the reused ImageView; for
        // example, access 7 and code "A12" give a path ending in "7/A12".
        UrlImageViewHelper.setUrlDrawable(holder.imageView, url);
    }

    @Override
    public int getItemCount() {
        return products.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageButton trashBtn;
        ImageView imageView;
        TextView codeLabel;

        public ViewHolder(View itemView) {
            super(itemView);

            trashBtn = itemView.findViewById(R.id.trashBtn);
            imageView = itemView.findViewById(R.id.imageView);
            codeLabel = itemView.findViewById(R.id.codeLabel);

            // The position is read with getAdapterPosition at click time rather than captured at
            // bind, so a recycled holder reports the row it currently shows.
            itemView.setOnClickListener((view) -> {
                if(delegate != null) {
                    delegate.cellClicked(getAdapterPosition());
                }
            });

            trashBtn.setOnClickListener((view) -> {
                if(delegate != null) {
                    delegate.trashClicked(getAdapterPosition());
                }
            });
        }
    }
}
