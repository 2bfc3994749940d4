/*
 * Shows a swipeable pager of images with a title that follows the selected page. The images come
 * from an ImagePresnterItem array in the intent. When no array is passed, the activity builds 100
 * image names around one given image name. The field index tracks the selected page, and the right
 * button broadcasts it locally as shareBtnClickedInViewPager. Landscape hides the action bar.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.dravitro.ilank.a4sporttr.R;
import com.dravitro.ilank.a4sporttr.models.ImagePresnterItem;
import com.dravitro.ilank.a4sporttr.utils.Utils;

public class ImageActivity extends WithRightButtonActivity {

    int access;
    String imgName;
    FragmentPagerAdapter adapterViewPager;
    String fullName;
    TextView title;
    /**
     * Tracks the page on screen; it is updated on selection and read by rightBtnClicked.
     */
    int index = 0;
    /**
     * The size of the generated range: half of it lies below the given image number, and half lies
     * at or above it.
     */
    private int numberOfImagesToShow = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        superRelativeLayout = (RelativeLayout) findViewById(R.id.superRelativeLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        title = (TextView) findViewById(R.id.topTitle);

        imgName = getIntent().getStringExtra("imgName");
        access = getIntent().getIntExtra("access", 0);
        fullName = getIntent().getStringExtra("fullName");

        int currentPosition = getIntent().getIntExtra("currentPosition",0);
        // When present, this array is used as given, and currentPosition must lie within it.
        ImagePresnterItem[] imagePresnterItem = (ImagePresnterItem[]) getIntent().getSerializableExtra("imagePresnterItemsStr");

        if (imagePresnterItem == null){
            title.setText(fullName);

            // The last 8 characters are a 4-digit image number and the extension;
            // build a range of neighbouring images centred on the given one
            String imgNumber = imgName.substring(imgName.length() - 8);
            // Requires imgName to be at least 8 characters long, with 4 digits first. For example,
            // "race0150.jpg" gives the number 150, the ending ".jpg" and the prefix "race".
            int imgNumberInt = Integer.parseInt(imgNumber.substring(0,4));
            String imgNumberEnding = imgNumber.substring(4);
            String imgNamePrefix = imgName.substring(0,imgName.length() - 8);

            imagePresnterItem = new ImagePresnterItem[numberOfImagesToShow];

            int index = 0;
            // Runs from the number minus 50 to the number plus 49; for 150 that is 100 to 199,
            // filling slots 0 to 99.
            for (int i = imgNumberInt - numberOfImagesToShow / 2; i < imgNumberInt + numberOfImagesToShow / 2; i++) {
                String imgName = imgNamePrefix;
                String imgNNumber = ImagePresnterItem.toImgNumberString(i);
                imgName += imgNNumber;
                imgName += imgNumberEnding;

                imagePresnterItem[index] = new ImagePresnterItem(imgName, access,null);
                index++;
            }
            // The given image always sits in slot 50, because the range starts 50 below it; only
            // that slot receives the person's name as its title.
            currentPosition = numberOfImagesToShow / 2;
            imagePresnterItem[currentPosition].title = fullName;
        }else
            title.setText(imagePresnterItem[currentPosition].title);

        ViewPager vpPager = (ViewPager) findViewById(R.id.vpPager);
        // datasource must be set before setAdapter, because getCount reads its length.
        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
        ((MyPagerAdapter)adapterViewPager).datasource = imagePresnterItem;
        vpPager.setAdapter(adapterViewPager);
        vpPager.setCurrentItem(currentPosition);
        // Seeded with the start page, so the share button works before any swipe.
        index = currentPosition;


        vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                index = i;
                ImagePresnterItem imagePresnterItem = ((MyPagerAdapter)adapterViewPager).datasource[i];
                // Generated neighbours have no title, so their image name is shown instead.
                if (imagePresnterItem.title != null)
                    title.setText(imagePresnterItem.title);
                else
                    title.setText(imagePresnterItem.imgName);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


    }

    /**
     * Called only for configuration changes that the activity declares it handles itself;
     * otherwise Android recreates the activity, and this method does not run.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        // Hide the action bar in landscape, show it in portrait
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            getSupportActionBar().hide();
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            getSupportActionBar().show();
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Assigned from outside right after construction; it is null until then.
         */
        public ImagePresnterItem[] datasource;

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        //getCount(). The number of pages the ViewPager shows, one per item in the datasource.
        @Override
        public int getCount() {
            return datasource.length;
        }

        //getItem(int position). Creates the page for the given position: a PageFragment
        // built from the position and its ImagePresnterItem.
        @Override
        public Fragment getItem(int position) {
            return PageFragment.newInstance(position, datasource[position]);
        }

    }

    /**
     * Sends the current page index so that a listener for this broadcast can act on the visible
     * image.
     */
    @Override
    protected void rightBtnClicked() {
        Intent intent = new Intent(Utils.BroadcastMessage.shareBtnClickedInViewPager.name());
        intent.putExtra("page",index);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
