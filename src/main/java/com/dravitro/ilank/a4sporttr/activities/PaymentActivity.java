/*
 * Takes card and buyer details for the cart images stored on the device and charges them in two
 * server calls. Each product costs 15, so the title total and the charged sum are both 15 times
 * the product count. payRequest validates every field, posts the products to create an order, and
 * passes the returned groupToken to pay, which sends the charge. On an "ok" reply the order form
 * opens in the browser and the stored products are deleted.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.dravitro.ilank.a4sporttr.MyApplication;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.adapters.SignUpAdapter;
import com.dravitro.ilank.a4sporttr.enums.DetailState;
import com.dravitro.ilank.a4sporttr.enums.FieldKind;
import com.dravitro.ilank.a4sporttr.interfaces.TokefFieldInterface;
import com.dravitro.ilank.a4sporttr.models.Product;
import com.dravitro.ilank.a4sporttr.models.SignUpField;
import com.dravitro.ilank.a4sporttr.models.TokeField;
import com.dravitro.ilank.a4sporttr.repositories.ApiManager;
import com.dravitro.ilank.a4sporttr.repositories.SqliteDB;
import com.dravitro.ilank.a4sporttr.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaymentActivity extends BaseActivity implements TokefFieldInterface {
    static String tag  = "PaymentActivity";

    Button payBtn;

    RecyclerView recyclerView;

    /**
     * The array order is the adapter's position order, which valueEdited and the card callbacks
     * use as an index; only the tokef entry is a TokeField.
     */
    SignUpField [] signUpFields = {new SignUpField(FieldKind.first_name,""),
                                    new SignUpField(FieldKind.last_name,""),
                                    new SignUpField(FieldKind.email,""),
                                    new SignUpField(FieldKind.idd,""),
                                    new SignUpField(FieldKind.card,""),
                                    new TokeField(FieldKind.tokef,""),
                                    new SignUpField(FieldKind.cvv,"")};

    Product[]products;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment);

        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        payBtn = findViewById(R.id.payBtn);

        products = SqliteDB.getInstance().getAllProducts();
        // For example, three stored products give 45, and an empty cart gives 0.
        int total = 15 * products.length;
        topTitle.setText("\u05e1\u05d4\u05f4\u05db \u05dc\u05ea\u05e9\u05dc\u05d5\u05dd " + total + " ₪");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        payBtn.setOnClickListener(view -> payRequest());

        setAdapter();


    }

    private void payRequest(){

        // test all fields
        for (SignUpField field : signUpFields){
            // Stops at the first invalid field and shows that field's own error message, so later
            // fields are not checked.
            if (!field.isValid()){
                Utils.displayAlert(PaymentActivity.this, "error", field.errorMessage());
                return;
            }
        }

        // convert fields to map
        Map<String,String> fieldsMap = new HashMap<>();
        for(SignUpField field : signUpFields){
            // Keys are the FieldKind names, which pay uses to read the values back; a null value
            // is sent as an empty string.
            String val = field.fieldValue==null? "" : field.fieldValue;
            fieldsMap.put(field.fieldKind.name(),val);
        }

        startAnimate();

        String url = "https://www.racelive.example/apis/addOrderImagesRest/?restPassword=" + MyApplication.restPassword;

        Map<String,String> params = new HashMap<>();
        params.put("products",Product.toJSONArray(products).toString());

        ApiManager.performCustomRequest(url, Request.Method.POST,params ,null,null, data -> {
            try {
                // Any reply that is not a JSON object with an integer groupToken, including a
                // server error text, lands in the catch and is shown as the alert body.
                int groupToken = new JSONObject(data).getInt("groupToken");
                pay(groupToken,fieldsMap);
            }catch (Exception e){
                stopAnimate();
                Utils.displayAlert(PaymentActivity.this, "payment error", data);
            }
            return null;
        }, error -> {
            Utils.displayAlert(PaymentActivity.this, "payment error", "operation canceled due to unknown error");
            stopAnimate();
            return null;
        });

    }


    private void pay(int group, Map<String,String> data){

        // The expiry is split on "/", so a value "AA/BB" gives month "AA" and year "20BB".
        String []tokefarr =  data.get(FieldKind.tokef.name()).split("/");
        String month = tokefarr[0];
        String year = "20" + tokefarr[1];

        String url = "https://www.racelive.example/payments/chargeImg";

        Map<String,String>params = new HashMap<>();
        params.put("group", group+"");
        params.put("sum", (15 * products.length)+"");
        params.put("CardNumber",data.get(FieldKind.card.name()));
        params.put("lastName",data.get(FieldKind.last_name.name()));
        params.put("firstName",data.get(FieldKind.first_name.name()));
        params.put("cvv",data.get(FieldKind.cvv.name()));
        params.put("id" ,data.get(FieldKind.idd.name()));
        params.put("month",month);
        params.put("year",year);
        params.put("email",data.get(FieldKind.email.name()));

        ApiManager.performCustomRequest(url,Request.Method.POST,params,null,15000, response -> {

            // Only the exact body "ok" counts as success; any other text is shown to the user and
            // the cart is kept.
            if (!response.equals("ok")){
                stopAnimate();
                Utils.displayAlert(PaymentActivity.this, "payment error", response);
                return null;
            }

            Intent fiveformImgIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.racelive.example/registration/form5OfImg/?group="+ group));
            startActivity(fiveformImgIntent);
            // Products are deleted only after a successful charge, so a failed payment can be
            // retried with the same cart.
            SqliteDB.getInstance().deleteAllProducts();
            stopAnimate();
            return null;
        }, error -> {
            stopAnimate();
            Utils.displayAlert(PaymentActivity.this, "payment error", "operation canceled due to unknown error");
            return null;
        });
    }


    private void setAdapter(){
        SignUpAdapter adapter = new SignUpAdapter(signUpFields, this);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void valueEdited(int position, String value){
        // Receives edits from the adapter and stores each value in signUpFields at the given
        // position.
        signUpFields[position].fieldValue = value;
    }

    @Override
    public DetailState getState() {
        return DetailState.registration;
    }

    @Override
    public void cardYearEdited(int position, String year) {
        // The cast holds only for the tokef position; any other position throws
        // ClassCastException.
        TokeField tokeField = (TokeField)signUpFields[position];
        tokeField.setYear(year);
    }

    @Override
    public void cardMonthEdited(int position, String month) {
        TokeField tokeField = (TokeField)signUpFields[position];
        tokeField.setMonth(month);
    }

    @Override
    public Context getContext() {
        return this;
    }

}
