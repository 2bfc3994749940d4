/*
 * Supplies the shared frame for the activities built on it: a custom action bar with a title and
 * back button, a progress bar, keyboard helpers, a no-internet banner and display of a held push
 * message. The action bar is built in onCreate, so a subclass that calls super.onCreate first can
 * set topTitle right after. Each onResume registers this activity with PushNotificationManager,
 * shows any pending pushMessage once, creates the NoInternetView on the first resume, and
 * registers a local receiver for network changes that onPause removes.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.cusomviews.NoInternetView;
import com.dravitro.ilank.a4sporttr.models.PushMessage;
import com.dravitro.ilank.a4sporttr.repositories.NetworkManager;
import com.dravitro.ilank.a4sporttr.repositories.PushNotificationManager;
import com.dravitro.ilank.a4sporttr.utils.Utils;

public class BaseActivity extends AppCompatActivity {

    /**
     * Subclasses must assign this before the first onResume, because the NoInternetView is built
     * on top of it there.
     */
    protected RelativeLayout superRelativeLayout;
    protected TextView topTitle;
    ImageButton backBtn;
    /**
     * Assigned by subclasses that have one; onResume skips scaling when it is null.
     */
    ProgressBar progressBar;
    protected NoInternetView noInternetView;

    /**
     * Re-reads availability from NetworkManager instead of the intent, so the banner matches the
     * current state whenever a change is broadcast.
     */
    private final BroadcastReceiver networkManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkManager.factory().isNetworkAvailable())
                noInternetView.hide();
            else
                noInternetView.show();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBar();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Scaled to 40 percent on every resume.
        if (progressBar != null) {
            progressBar.setScaleY(0.4f);
            progressBar.setScaleX(0.4f);
        }

        // Reset on every resume, so PushNotificationManager always holds the activity that resumed
        // last.
        PushNotificationManager.currentActivity = this;
        if (pushMessage != null){
            PushNotificationManager.displayPushPopUp(pushMessage);
            // Cleared after display so a later resume does not show the same message again.
            pushMessage = null;
        }

        // Created only once and kept across resumes.
        if (noInternetView == null) {
            noInternetView = new NoInternetView(superRelativeLayout);
        }

        // Set here as well because changes broadcast while the activity was paused never reached
        // the receiver.
        if (NetworkManager.factory().isNetworkAvailable())
            noInternetView.hide();
        else
            noInternetView.show();
        
        // Registered on resume and removed in onPause, so each registration is paired with one
        // removal and only the visible activity receives updates.
        LocalBroadcastManager.getInstance(this).registerReceiver(networkManagerReceiver, new IntentFilter(Utils.BroadcastMessage.networkStateChanged.name()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkManagerReceiver);
    }

    /**
     * Shown and cleared at the next onResume.
     */
    protected PushMessage pushMessage;


    protected void setActionBar(){
            // Requires a theme that provides a support action bar, since the result is used
            // without a check.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(R.layout.custom_actionbar);

            // Both views come from the custom layout set just above, so they exist only after
            // setCustomView.
            topTitle = getActionBarView().findViewById(R.id.topTitle);
            backBtn = getActionBarView().findViewById(R.id.backBtn);

        // The back button acts the same as the system back action.
        backBtn.setOnClickListener(
                (e -> onBackPressed())
        );
    }

    protected View getActionBarView(){
       return getSupportActionBar().getCustomView();
    }

    /**
     * Does the same as startAnimate, but it is public so it can be called from outside subclasses.
     */
    public void startAnimteWithoutBlockUI(){
        this.progressBar.setVisibility(View.VISIBLE);
    }



    protected void startAnimate(){
        this.progressBar.setVisibility(View.VISIBLE);
    }
    protected void stopAnimate(){
        this.progressBar.setVisibility(View.GONE);
    }




    protected void hideKeyboard(View view){
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view must be attached to a window so that its token identifies the window whose
        // keyboard is closed.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
    protected void showKeyboard() {
        // Asks for the soft keyboard to be shown when this window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
