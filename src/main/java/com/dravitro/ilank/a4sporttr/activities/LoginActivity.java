/*
 * Logs the user in. The login button passes the typed username and password to
 * ApiManager.obtainToken, stores a returned token through User.factory(), then fetches the user
 * data and opens ZoneAreaActivity with the user's id. A null token and either error callback show
 * the same alert. The sign-up button opens SignUpActivity in registration mode.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.enums.DetailState;
import com.dravitro.ilank.a4sporttr.models.User;
import com.dravitro.ilank.a4sporttr.repositories.ApiManager;
import com.dravitro.ilank.a4sporttr.utils.Utils;

public class LoginActivity  extends BaseActivity {

    EditText usernameEditText;
    EditText passwordEditText;
    Button loginBtn;
    Button signUpBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        usernameEditText = findViewById(R.id.usernameEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        loginBtn = findViewById(R.id.loginBtn);
        signUpBtn = findViewById(R.id.signUpBtn);
        progressBar = findViewById(R.id.progressBar);
        superRelativeLayout =  findViewById(R.id.superRelativeLayout);
        topTitle.setText(R.string.login);

        loginBtn.setOnClickListener((v)-> {
            String username = usernameEditText.getText().toString();
            String password = passwordEditText.getText().toString();

            // The progress bar is shown before the request, and every exit path, success or
            // failure, hides it again.
            progressBar.setVisibility(View.VISIBLE);
            ApiManager.obtainToken(  username,  password,
                (token) -> {
                    // A null token counts as a failed login even though the success callback ran.
                    if(token == null) {
                        Utils.displayAlert(this, "log in error", "check the password and username you entered");
                        progressBar.setVisibility(View.GONE);
                        return null;
                    }
                    // The token is stored before getUserData runs, and the id for the next screen
                    // is read from User.factory() rather than from the callback's user argument.
                    User.factory().setToken(token);
                    ApiManager.getUserData((user -> {
                        Intent intent = new Intent(this, ZoneAreaActivity.class);
                        intent.putExtra("userId", User.factory().getId());
                        startActivity(intent);
                        progressBar.setVisibility(View.GONE);

                        return null;
                    }),(error -> {
                        Utils.displayAlert(this, "log in error", "check the password and username you entered");
                        progressBar.setVisibility(View.GONE);
                return null;
            }));
            return null;
                },
                (error -> {
                    Utils.displayAlert(this, "log in error", "check the password and username you entered");
                    progressBar.setVisibility(View.GONE);
                    return null;
                }));
        });

        signUpBtn.setOnClickListener(v -> {
                Intent intent = new Intent(this, SignUpActivity.class);
                // The detail screen is told which mode to open in by the enum constant's name.
                intent.putExtra("detailState",DetailState.registration.name());
                startActivity(intent);
                });



    }


}
