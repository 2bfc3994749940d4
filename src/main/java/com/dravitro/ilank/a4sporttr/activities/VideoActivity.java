/*
 * Shows a layout with a video view. Back sends the user to VirtualActivity, forwarding the
 * "virtualViewModelStr" extra this screen received unchanged so that screen can rebuild its view
 * model.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.dravitro.ilank.a4sporttr.R;

public class VideoActivity extends BaseActivity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        progressBar = findViewById(R.id.progressBar);
        videoView = findViewById(R.id.videoView);

        playPromo();
    }



    /**
     * Without super, back does not finish this screen; it starts VirtualActivity instead.
     */
    @Override
    public void onBackPressed() {
        gotoVirtual();
    }

    private void gotoVirtual() {
        String virtualViewModelStr = getIntent().getStringExtra("virtualViewModelStr");
        Intent intent = new Intent(this, VirtualActivity.class);
        intent.putExtra("virtualViewModelStr", virtualViewModelStr);
        startActivity(intent);
    }

    private void playPromo() {
    }
}
