/*
 * Builds a list of SignUpField rows, empty for registration or filled from the stored User
 * otherwise, and lets SignUpAdapter edit them through valueEdited. On send, every field is
 * validated and the values are collected under their field kind names. Registration posts them to
 * the register endpoint, and on an "ok" answer it logs in with the entered username and password.
 * Modifying sends them to updateUserDetails and then copies them into the local User. A network
 * failure in any request ends in failed, which stops the progress animation and shows a connection
 * alert.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.content.Context;
import android.content.Intent;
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
import com.dravitro.ilank.a4sporttr.interfaces.SignUpFieldInterface;
import com.dravitro.ilank.a4sporttr.models.SignUpField;
import com.dravitro.ilank.a4sporttr.models.User;
import com.dravitro.ilank.a4sporttr.repositories.ApiManager;
import com.dravitro.ilank.a4sporttr.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates a user ("detailState" registration) and logs them in, or edits the logged-in user's
 * details (modifing), where SignUpAdapter lets only the club change.
 */
public class SignUpActivity extends BaseActivity implements SignUpFieldInterface {

    /**
     * Parsed from the "detailState" extra with valueOf, so the extra must be the exact name of a
     * DetailState constant.
     */
    DetailState state;
    SignUpField[] signUpFields;
    RecyclerView recyclerView;
    Button sendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        sendBtn = findViewById(R.id.sendBtn);

        state = DetailState.valueOf(getIntent().getStringExtra("detailState"));
        if (state == DetailState.registration) {
            // Registration has nine fields. The modifying list below has eight, with no password,
            // so an edit never sends one.
            signUpFields = new SignUpField[]{new SignUpField(FieldKind.first_name, ""),
                    new SignUpField(FieldKind.last_name, ""),
                    new SignUpField(FieldKind.birth, ""),
                    new SignUpField(FieldKind.email, ""),
                    new SignUpField(FieldKind.idd, ""),
                    new SignUpField(FieldKind.club, ""),
                    new SignUpField(FieldKind.aguda, ""),
                    new SignUpField(FieldKind.username, ""),
                    new SignUpField(FieldKind.password, "")};
            topTitle.setText("Sign Up");
        } else {
            User user = User.factory();
            signUpFields = new SignUpField[]{new SignUpField(FieldKind.first_name, user.getFirst_name()),
                    new SignUpField(FieldKind.last_name, user.getLast_name()),
                    new SignUpField(FieldKind.birth, String.valueOf(user.getBirth())),
                    new SignUpField(FieldKind.email, user.getEmail()),
                    new SignUpField(FieldKind.idd, user.getIdd()),
                    new SignUpField(FieldKind.club, user.getClub()),
                    new SignUpField(FieldKind.aguda, String.valueOf(user.getAguda())),
                    new SignUpField(FieldKind.username, user.getUsername())};
            topTitle.setText(user.fullName());
            sendBtn.setText("Save");
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new SignUpAdapter(signUpFields, this));
        sendBtn.setOnClickListener(view -> send());
    }

    /**
     * Sends nothing while a field is invalid; the first invalid one shows its message.
     */
    private void send() {
        // Keys are FieldKind names, such as "username", and logIn reads its two values back by
        // those keys.
        Map<String, String> details = new HashMap<>();
        for (SignUpField field : signUpFields) {
            // Fields are checked in list order, and the first invalid one stops the send before
            // any request.
            if (!field.isValid()) {
                Utils.displayAlert(this, "error", field.errorMessage());
                return;
            }
            details.put(field.fieldKind.name(), field.fieldValue);
        }

        // Every path that follows, success or failure, stops the animation.
        startAnimate();
        if (state == DetailState.modifing) {
            ApiManager.updateUserDetails(details, response -> {
                stopAnimate();
                // The local User is updated only after the server succeeds, and with the same map
                // that was sent.
                User.factory().updateUserDetails(details);
                finish();
                return null;
            }, this::failed);
            return;
        }

        String url = "https://www.race-results.example/sysemRegistration/registerUserRest/?restPassword=" + MyApplication.restPassword;
        ApiManager.performCustomRequest(url, Request.Method.POST, details, null, null, response -> {
            // Any answer other than exactly "ok" is shown as the error text.
            if (!response.equals("ok")) {
                stopAnimate();
                Utils.displayAlert(this, "error", response);
                return null;
            }
            logIn(details.get(FieldKind.username.name()), details.get(FieldKind.password.name()));
            return null;
        }, this::failed);
    }

    /**
     * The same two requests as LoginActivity: the token, then the user's data.
     */
    private void logIn(String username, String password) {
        // The token is stored before getUserData is requested, and getUserData is asked only after
        // obtainToken succeeds.
        ApiManager.obtainToken(username, password, token -> {
            User.factory().setToken(token);
            ApiManager.getUserData(user -> {
                stopAnimate();
                Intent intent = new Intent(this, ZoneAreaActivity.class);
                // Opens the user's zone with the new user id, and finish removes the sign-up
                // screen from the back stack.
                intent.putExtra("userId", User.factory().getId());
                startActivity(intent);
                finish();
                return null;
            }, this::failed);
            return null;
        }, this::failed);
    }

    /**
     * Returns Void so it fits as the error callback of every request here.
     */
    private Void failed(Exception error) {
        stopAnimate();
        Utils.displayAlert(this, "error", "please check your internet connection");
        return null;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void valueEdited(int position, String value) {
        // A negative position is ignored. The value is written straight into the field, where send
        // reads it.
        if (position < 0) return;
        signUpFields[position].fieldValue = value;
    }

    @Override
    public DetailState getState() {
        return state;
    }
}
