/*
 * Generic image viewer. Static start helpers pack the URL array, a photoViewType key, a start
 * index and, optionally, a collectible flag, a title or a PhotoViewOption into the intent.
 * onCreate reads these back and then builds the views, pager, close button and title bar. Each
 * page is the PhotoViewBaseFragment subclass registered in FragmentRegistry for photoViewType,
 * created reflectively with url, collectible and option arguments. shareWith stores a share target
 * and opens the contact selector with request code 0x105. A RESULT_OK reply to that request passes
 * the chosen contacts and the stored target to ShareUtil.shareImage.
 */
package com.solrodor.sfexpressapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.utils.ShareUtil;
import com.solrodor.sfexpressapp.view.FragmentRegistry;
import com.solrodor.sfexpressapp.view.PhotoViewBaseFragment;
import com.solrodor.sfexpressapp.view.PhotoViewOption;

import java.util.List;
import java.util.Map;

public class PhotoViewActivity extends FragmentActivity {
    private HackyViewPager pager;
    private String[] images;
    private int photoViewType;
    private PhotoPagerAdapter adapter;
    private int index;
    /**
     * Stays true unless the intent carries "collectible", and it is copied into every page's
     * arguments.
     */
    private boolean collectible = true;
    private String title;
    private View titleBar;
    private TextView titleView;
    private ImageView closeButton;
    /**
     * Written by shareWith and read by handleSelectedContacts when the contact selector returns,
     * so it links those two calls.
     */
    private String shareTarget;
    private PhotoViewOption option;
    /**
     * Set at construction and used as the log tag when page creation fails.
     */
    private final String simpleName = getClass().getSimpleName();

    /**
     * Only extras that are present overwrite fields, so fields whose extras are absent keep their
     * defaults: collectible stays true and index stays 0.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (intent.hasExtra("images")) {
            images = intent.getStringArrayExtra("images");
        }
        if (intent.hasExtra("photoViewType")) {
            photoViewType = intent.getIntExtra("photoViewType", 0);
        }
        if (intent.hasExtra("index")) {
            index = intent.getIntExtra("index", 0);
        }
        if (intent.hasExtra("collectible")) {
            collectible = intent.getBooleanExtra("collectible", true);
        }
        if (intent.hasExtra("title")) {
            title = intent.getStringExtra("title");
        }
        if (intent.hasExtra("option")) {
            option = (PhotoViewOption) intent.getSerializableExtra("option");
        }
        // A viewer without a title runs fullscreen, which matches refreshTitle hiding the title
        // bar in the same case.
        if (TextUtils.isEmpty(title)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    public static void start(Context context, String[] images, int photoViewType) {
        // Opens the viewer on the first image.
        startAt(context, images, photoViewType, 0);
    }

    /**
     * Opens the viewer on the given images, showing them with the fragment
     * registered for photoViewType and starting at index.
     */
    public static void startAt(Context context, String[] images, int photoViewType, int index) {
        // No title is passed here, so this viewer opens fullscreen with collectible left true.
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("photoViewType", photoViewType);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    public static void startWithOption(Context context, String[] images, int photoViewType, int index, PhotoViewOption option) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("photoViewType", photoViewType);
        intent.putExtra("index", index);
        intent.putExtra("option", option);
        context.startActivity(intent);
    }

    public static void startCollectible(Context context, String[] images, int photoViewType, int index, boolean collectible) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("photoViewType", photoViewType);
        intent.putExtra("index", index);
        intent.putExtra("collectible", collectible);
        context.startActivity(intent);
    }

    /**
     * The title shows in the title bar and keeps the window out of fullscreen; paging starts at
     * the first image.
     */
    public static void startWithTitle(Context context, String[] images, int photoViewType, String title) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("photoViewType", photoViewType);
        intent.putExtra("title", title);
        intent.putExtra("index", 0);
        context.startActivity(intent);
    }

    private class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        public String[] urls;

        public PhotoPagerAdapter(FragmentManager fm, String[] images) {
            super(fm);
            this.urls = images;
        }

        @Override
        public int getCount() {
            return urls == null ? 0 : urls.length;
        }

        @Override
        public Fragment getItem(int position) {
            String url = urls[position];
            PhotoViewBaseFragment fragment = null;
            Map<Integer, Class<? extends PhotoViewBaseFragment>> fragmentTypes = FragmentRegistry.getFragmentTypes();
            // The map is keyed by the photoViewType the caller passed. A type with no entry gives
            // a null class, so newInstance fails inside the try, the failure is logged, and
            // getItem returns null.
            Class fragmentClass = fragmentTypes.get(photoViewType);

            try {
                // Reflective creation needs the registered class to have an accessible no-argument
                // constructor.
                fragment = (PhotoViewBaseFragment) fragmentClass.newInstance();
                Bundle args = new Bundle();
                args.putString("url", url);
                args.putBoolean("collectible", collectible);
                // option is null unless the viewer was opened with startWithOption.
                args.putSerializable("option", option);
                fragment.setArguments(args);
            } catch (Exception e) {
                LogUtil.error(simpleName, "初始化fragment失败，error=" + Log.getStackTraceString(e));
            }
            return fragment;
        }
    }

    private void handleSelectedContacts(Intent data) {
        if (data == null) {
            return;
        }
        // Expects the selector to return its chosen contacts as a List under "RESULT_DATA_LIST". A
        // missing or empty list shares nothing.
        Object o = data.getSerializableExtra("RESULT_DATA_LIST");
        if (o != null) {
            List contacts = (List) o;
            if (!contacts.isEmpty()) {
                // Shares with the target that shareWith stored before the selector opened.
                ShareUtil.shareImage(this, contacts, shareTarget);
            }
        }
    }

    private void bindViews() {
        titleBar = findViewById(R.id.rl_title);
        titleView = (TextView) findViewById(R.id.tv_title);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        pager = (HackyViewPager) findViewById(R.id.pager);
    }

    private void setupPager() {
        adapter = new PhotoPagerAdapter(getSupportFragmentManager(), images);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
            }
        });
    }

    private void setupCloseButton() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void refreshTitle() {
        if (TextUtils.isEmpty(title)) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        pager.setCurrentItem(index);
    }

    public void shareWith(String target) {
        this.shareTarget = target;
        // 0x105 is the request code that onActivityResult matches to route the selector's reply to
        // handleSelectedContacts.
        ContactFrameActivity.startSelector(this, 0x105, getString(R.string.send_to), 4, true, true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed replies are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0x105: {
                handleSelectedContacts(data);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first because the title decides both fullscreen and the title bar.
        // bindViews must run before the setup steps that use the views. refreshTitle comes last so
        // the start index is applied to the pager only once the adapter is attached.
        readIntentExtras();
        setContentView(R.layout.kmspager);
        bindViews();
        setupPager();
        setupCloseButton();
        refreshTitle();
    }
}
