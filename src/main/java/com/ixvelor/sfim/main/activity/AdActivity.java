/*
 * Shows a full-screen ad pager with a countdown, then sends the user either to login or to the
 * main screen. The static start method stores the ads in a static list and launches the activity.
 * onCreate builds one image page per ad from PageTracker's bitmap cache, then setupSkipView
 * attaches the pager adapter and starts the once-a-second countdown. When the countdown ends, or a
 * tap arrives while skipping is allowed, checkLoginAndEnter either opens the login screen or
 * fetches the user's profile, switches the messaging account and opens MainActivity. The
 * pageViews, bitmaps and urls lists stay index-aligned, with one entry per ad.
 */
package com.ixvelor.sfim.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.login.LoginActivity;
import com.ixvelor.sfim.login.flow.LoginFlow;
import com.ixvelor.sfim.utils.PageTracker;
import com.ixvelor.sfim.xcbean.MeBean;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.GenericAppCompatActivity;
import evvirel.commons.util.Logger2;

/**
 * 启动广告
 */
public class AdActivity extends GenericAppCompatActivity {
    /**
     * Filled by start and read by loadAds in the new instance. It stays set after the activity
     * finishes, and while it is null no pages are built.
     */
    private static ArrayList<AdInfo> pendingAds;

    private LayoutInflater inflater;
    private ArrayList<View> pageViews;
    private ArrayList<Bitmap> bitmaps;
    private ArrayList<String> urls;
    private PageTracker pageTracker;
    private TextView timeText;

    /**
     * Overwritten by loadAds from the ads, then read both when styling the skip view and on every
     * tap.
     */
    private boolean skipEnabled = true;
    /**
     * Seconds left to display; loadAds replaces it with the last ad's value before the countdown
     * starts.
     */
    private int countdown = 3; // second
    private Handler handler = new Handler();
    /**
     * Shows the current value, then decrements it. With 3 it shows 3s, 2s and 1s one second apart
     * and enters right after showing 1s, about two seconds in. A value of 0 or less is shown once
     * and the activity enters at once.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            timeText.setText(countdown + "s");
            countdown--;
            if (countdown > 0) {
                handler.postDelayed(this, 1000);
            } else {
                checkLoginAndEnter();
            }
        }
    };

    /**
     * Reached from the countdown's last tick or from a skip tap. A logged-in user goes through
     * loadUserDetail; anyone else goes to the login screen, and this activity does not finish.
     */
    private void checkLoginAndEnter() {
        if (AccountManager.isLoggedIn()) {
            loadUserDetail();
        } else {
            LoginActivity.start(AdActivity.this);
        }
    }

    public static void start(Context context, List<AdInfo> ads) {
        // store to static variable
        pendingAds = new ArrayList<>();
        pendingAds.addAll(ads);

        Intent intent = new Intent(context, AdActivity.class);
        // With SINGLE_TOP, if an AdActivity is already on top, that instance is reused and
        // onCreate does not run again for it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void switchNimAccount(final BaseEntity<MeBean> entity) {
        // Passes the fetched profile to the account switch; only the success path opens
        // MainActivity and finishes this activity.
        AccountManager.switchAccount(this, entity.obj, new AccountManager.SwitchCallback() {
            @Override
            public void onSuccess() {
                LoadingDialog.dismiss();
                MainActivity.start(AdActivity.this);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                Logger2.error(AdActivity.class, "nim switch failed.", e);
                handleLoginError(e);
            }
        });
    }

    private void openUrl(String url) {
        // open the url of this ad
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent();
        // An implicit VIEW intent lets the system choose which installed app opens the link.
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Shared failure path for both the profile fetch and the account switch: it closes the dialog,
     * shows the error, goes to login and finishes.
     */
    private void handleLoginError(Throwable e) {
        LoadingDialog.dismiss();
        CommonHelper.showError(this, e);
        LoginActivity.start(this);
        finish();
    }

    private boolean loading;

    private void loadUserDetail() {
        // Keeps a skip tap and the countdown's end from starting two fetches. The flag is never
        // cleared, so the fetch runs at most once per instance.
        if (loading) {
            return;
        }

        loading = true;
        LoadingDialog.show(this, getString(R.string.data_loading), false);
        LoginFlow.fetchMeInfo(this, new ResultCallback<BaseEntity<MeBean>>() {
            @Override
            public void onSuccess(BaseEntity<MeBean> result) {
                switchNimAccount(result);
            }

            @Override
            public void onError(Throwable e) {
                Logger2.error(AdActivity.class, "get user detail failed.", e);
                handleLoginError(e);
            }
        });
    }

    private void loadAds() {
        if (pendingAds == null) {
            return;
        }
        // Each ad adds one bitmap and one link at the same index. Countdown and skippable are
        // overwritten on each pass, so with several ads only the last ad's values count.
        for (int i = 0, size = pendingAds.size(); i < size; i++) {
            pageTracker.setUrl(pendingAds.get(i).getImageUrl());
            // The bitmap is looked up with the key PageTracker reports right after its URL is set
            // to this ad's image.
            bitmaps.add(pageTracker.getBitmap(pageTracker.getCacheKey()));
            // save urls by ads.
            urls.add(pendingAds.get(i).getUrl());

            //set small time and can be cancel
            countdown = pendingAds.get(i).getCountdown();
            skipEnabled = pendingAds.get(i).isSkippable();
        }
    }

    private void showAds() {
        loadAds();
        // Counts bitmaps rather than ads; because loadAds adds one bitmap and one URL per ad,
        // urls.get(i) lines up with the page.
        int size = bitmaps.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                View view = inflater.inflate(R.layout.ad_page_item, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_ad_image);
                imageView.setImageBitmap(bitmaps.get(i));
                // Copied into a final local so each page's listener keeps its own link.
                final String url = urls.get(i);
                //actions for viewpager images clicked.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrl(url);
                    }
                });
                pageViews.add(view);
            }

            // The adapter reads pageViews directly, so it must be told the list changed;
            // setupSkipView attaches it afterwards.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The pages are the prebuilt views themselves: instantiateItem adds and returns the view,
     * destroyItem removes it, and isViewFromObject compares by identity.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));

            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    /**
     * Called after showAds, so skipEnabled and countdown already hold the ad's values.
     */
    private void setupSkipView() {
        LinearLayout adSkipLayout = (LinearLayout) findViewById(R.id.tv_close_time);
        TextView jump = (TextView) adSkipLayout.findViewById(R.id.tv_jump);
        timeText = (TextView) adSkipLayout.findViewById(R.id.tv_time);
        // When skippable, both texts are shown small at 12sp; otherwise the skip label is hidden
        // and the countdown alone is shown at 18sp.
        if (skipEnabled) {
            jump.setVisibility(View.VISIBLE);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            jump.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            jump.setVisibility(View.GONE);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }

        adSkipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing when the ad is not skippable. Removing the pending tick stops
                // the countdown from entering a second time.
                if (skipEnabled) {
                    handler.removeCallbacks(countdownTask);
                    checkLoginAndEnter();
                }
            }
        });

        /***************使用viewPagerr来进行阅读app启动的活动广告***********************/
        ViewPager vp_viewpager = (ViewPager) findViewById(R.id.vp_ad_image);
        vp_viewpager.setAdapter(pagerAdapter);/**为viewpager来填充数据，主要是视图*/
        // Posted rather than run directly, so the first tick runs on the main loop after onCreate
        // returns.
        handler.post(countdownTask);/**进行倒计时时间来实施启动app的有动作广告*/
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_page);
        inflater = LayoutInflater.from(this);
        pageViews = new ArrayList<>();
        bitmaps = new ArrayList<>();
        urls = new ArrayList<>();
        pageTracker = new PageTracker();
        showAds();
        setupSkipView();
    }

    @Override
    protected void onDestroy() {
        // Without this, a pending tick could still run after destroy and navigate away from a dead
        // activity.
        handler.removeCallbacks(countdownTask);
        super.onDestroy();
    }
}
