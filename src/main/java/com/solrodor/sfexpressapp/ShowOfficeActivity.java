/*
 * Pages through a list of large image URLs in a ViewPager, with a strip of thumbnails below. Both
 * lists arrive in the intent's "bundle" extra, as "bigPic" and "smallPic". The pager, the left and
 * right buttons and thumbnail taps all change the page through setCurrentItem. onPageSelected then
 * keeps currentPage, the highlighted thumbnail and the "n / total" label in step. A Handler,
 * exposed through getHandler, shows or hides the top and bottom bars on SHOW_BARS and HIDE_BARS
 * messages. An empty image list shows a dialog that closes the activity instead of wiring the
 * views.
 */
package com.solrodor.sfexpressapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.solrodor.sfexpressapp.view.GalleryAdapter;
import com.solrodor.sfexpressapp.view.MyHorizontalScrollView;
import com.solrodor.sfexpressapp.view.MyViewPager;

import java.util.ArrayList;

/**
 * 查看大图
 */
public class ShowOfficeActivity extends FragmentActivity{

    /**
     * Shows one ImageDetailFragment for each big image URL.
     */
    private MyViewPager viewPager;

    /**
     * 下方图片部分
     */
    private MyHorizontalScrollView thumbnailScroll;
    /**
     * 当前是第几页
     */
    private int currentPage = 0;
    /**
     * 总页数
     */
    private int pageCount;


    /**
     * 大图的url
     */
    private ArrayList<String> bigPicUrls;
    /**
     * 小图的url
     */
    private ArrayList<String> smallPicUrls;

    /**
     * pager适配器
     */
    private ImagePagerAdapter pagerAdapter;

    /**
     * 图片适配器
     */
    private GalleryAdapter thumbnailAdapter;
    /**
     * 标题
     */
    private String title;

    /**
     * 顶部栏、底部栏
     */
    private RelativeLayout bottomBar, headBar;

    /**
     * 返回按钮、左右翻页按钮
     */
    private Button backButton, leftButton, rightButton;
    /**
     * 正在预览文档名
     */
    private TextView titleView;
    /**
     * 当前第几页
     */
    private TextView pageIndexView;
    /**
     * 屏幕宽度类型
     */
    private int screenType;
    /**
     * 图片加载类
     */
    private AsyncImageLoader imageLoader;

    /**
     * 负责消息更新页面
     */
    private Handler handler;
    /**
     * Message codes for the handler; any other code is ignored.
     */
    private static final int HIDE_BARS = 2;
    private static final int SHOW_BARS = 1;

    /**
     * 设置按钮大小
     *
     * @param sideLength 边长
     */
    private void setButtonSize(int sideLength) {
        // The top bar's minimum height is the button side plus 50 px, for example 150 for 100 px
        // buttons.
        headBar.setMinimumHeight(sideLength + 50);
        backButton.setHeight(sideLength);
        backButton.setWidth(sideLength);
        leftButton.setHeight(sideLength);
        leftButton.setWidth(sideLength);
        rightButton.setHeight(sideLength);
        rightButton.setWidth(sideLength);
    }


    /**
     * 设置标题、页数，并init各种view
     */
    private void initViews() {
        leftButton = (Button) findViewById(R.id.toleft);
        rightButton = (Button) findViewById(R.id.toright);
        pageIndexView = (TextView) findViewById(R.id.currentPage);

        // The label starts at page 1; after that, onPageSelected rewrites it.
        if (pageCount > 0) {
            pageIndexView.setText(String.valueOf(1) + " / " + String.valueOf(pageCount));
        }
        backButton = (Button) findViewById(R.id.toECP);
        titleView = (TextView) findViewById(androidx.work.R.id.title);
        titleView.setText(title);
        thumbnailScroll = (MyHorizontalScrollView) findViewById(R.id.id_horizontalScrollView);

        viewPager = (MyViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(), bigPicUrls);
        viewPager.setAdapter(pagerAdapter);

        // For an empty or missing list, the dialog's button finishes the activity. The early
        // return leaves the thumbnail adapter and listeners unset, and headBar and bottomBar null.
        if (null == bigPicUrls || bigPicUrls.isEmpty()) {
            new AlertDialog.Builder(this).setMessage("没有可查看文档").setPositiveButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).create().show();
            return;
        }
        // 为下方的图片区域添加适配器
        thumbnailAdapter = new GalleryAdapter(this, smallPicUrls, thumbnailScroll, screenType);
        thumbnailScroll.setAdapter(thumbnailAdapter);

        bottomBar = (RelativeLayout) findViewById(R.id.buttom);
        // With only one page, the bottom bar is hidden from the start.
        if (pageCount == 1) {
            bottomBar.setVisibility(View.GONE);
        }
        headBar = (RelativeLayout) findViewById(R.id.head);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowOfficeActivity.this.finish();
            }
        });

        // 监听左右按钮事件，
        // 用于当个图片的左右移动
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons only move the pager; onPageSelected then sets currentPage again to
                // the same value.
                if (currentPage > 0) {
                    currentPage--;
                    viewPager.setCurrentItem(currentPage);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upper bound uses the thumbnail count, so paging stops at the last
                // thumbnail's index.
                if (currentPage < smallPicUrls.size() - 1) {
                    currentPage++;
                    viewPager.setCurrentItem(currentPage);
                }
            }
        });
        // 点击事件监听，切换图片
        thumbnailScroll.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {

            @Override
            public void onClick(View view, int pos) {
                // The jump scrolls smoothly. The tapped view is greyed here, while onPageSelected
                // moves the strip's current image.
                viewPager.setCurrentItem(pos, true);
                view.setBackgroundColor(Color.GRAY);
            }
        });
        // 左右滑动，改变单张显示的图片以及缩略图中的区域框、页数
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                thumbnailScroll.setCurrentImage(position);
                pageIndexView.setText(String.valueOf(position + 1) + " / " + String.valueOf(pageCount));
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }
        });

        // Only type 4 (1440 px and wider) and type 1 (1080 to 1439 px) resize the buttons and pad
        // the strip; other widths keep the layout's own sizes.
        if (getScreenType() == 4) {
            setButtonSize(130);
            thumbnailScroll.setPadding(40, 0, 0, 0);
        } else if (getScreenType() == 1) {
            setButtonSize(100);
            thumbnailScroll.setPadding(30, 0, 0, 0);
        }
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Buckets the screen width in pixels: 1080 to 1439 gives 1, 720 to 959 gives 2, 480 to 719
     * gives 3 and 1440 and up gives 4. Everything else, including 960 to 1079 and below 480, gives
     * 0.
     */
    public int getScreenType() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        if ((width >= 1080) && (width < 1440)) {
            return 1;
        } else if ((width >= 720) && (width < 960)) {
            return 2;
        } else if ((width >= 480) && (width < 720)) {
            return 3;
        } else if (width >= 1440) {
            return 4;
        } else {
            return 0;
        }
    }

    @Override
    public void onBackPressed() {
        finish();

        super.onBackPressed();
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_details);

        Intent i = getIntent();
        // The intent must carry the bundle with a bigPic list, because pageCount is read from that
        // list right away.
        Bundle bundle = i.getBundleExtra("bundle");
        bigPicUrls = bundle.getStringArrayList("bigPic");
        pageCount = bigPicUrls.size();
        smallPicUrls = bundle.getStringArrayList("smallPic");
        title = i.getStringExtra("title");
        // Stored for the thumbnail adapter; initViews measures the screen again for the button
        // sizes.
        screenType = getScreenType();
        // The two-argument constructor gives a single-thread loader with watermarking and the
        // failure placeholder; onDestroy stops its pool.
        imageLoader = new AsyncImageLoader(this, true);

        // 更新标题栏、页脚显示
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == HIDE_BARS) {
                    hideBars();
                } else if (msg.what == SHOW_BARS) {
                    showBars();
                }
            }
        };
        // The views are wired last, once the URLs, title, screen type and handler are set.
        initViews();
    }

    private void hideBars() {
        headBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        pageIndexView.setVisibility(View.GONE);
    }

    private void showBars() {
        headBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        pageIndexView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the loader's download pool, which interrupts any running downloads.
        imageLoader.shutdown();
        // 执行垃圾回收
        System.gc();
    }

    /**
     * Builds one ImageDetailFragment per URL. A FragmentStatePagerAdapter keeps only the saved
     * state of pages far from the current one, not the fragments themselves.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<String> urls;
        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> urls) {
            super(fm);
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(urls.get(position));
        }
    }
}
