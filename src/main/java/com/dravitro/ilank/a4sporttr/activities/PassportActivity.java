/*
 * Collects a text entry and returns it to the calling activity. The continue button and the
 * keyboard's done action both run continueVirtual. For non-empty text, continueVirtual hides the
 * keyboard and finishes with result code 7 and the text in the "idd" extra. The compline extra
 * only supplies the title, and the policy button opens a fixed page in WebViewActivity.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.models.LineInMain;

public class PassportActivity extends BaseActivity {

    EditText passportEditText;
    Button continueBtn;
    ImageButton clearBtn;
    Button privacyPolicyBtn;

    LineInMain compline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passport);
        progressBar= findViewById(R.id.progressBar);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);

        passportEditText = findViewById(R.id.passportEditText);
        continueBtn = findViewById(R.id.continueBtn);
        privacyPolicyBtn = findViewById(R.id.privacyPolicyBtn);
        clearBtn = findViewById(R.id.clearBtn);

        continueBtn.setOnClickListener(view -> continueVirtual());

        privacyPolicyBtn.setOnClickListener(view -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url","https://am1.racesite.example/policy_4sport.html");
            intent.putExtra("topTitleStr", "Privacy Policy");
            startActivity(intent);
        });

        clearBtn.setOnClickListener(view -> passportEditText.setText(""));

        compline = new Gson().fromJson(getIntent().getStringExtra("complineStr"), LineInMain.class);
        topTitle.setText(compline.description);


        passportEditText.setOnEditorActionListener((textView, actionId, event) -> {
            boolean handled = false;
            // Only the done action is consumed; returning false for other actions leaves them to
            // the default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                continueVirtual();
                handled = true;
            }
            return handled;
        });

    }

    private void continueVirtual(){
        hideKeyboard(passportEditText);

        String idd = passportEditText.getText().toString();

        // Empty input keeps the activity open with no message. The text is not trimmed, so a lone
        // space passes.
        if (idd.isEmpty()) return;

        Intent intent = new Intent();
        intent.putExtra("idd",idd);
        setResult(7, intent);
        finish();

    }
}
