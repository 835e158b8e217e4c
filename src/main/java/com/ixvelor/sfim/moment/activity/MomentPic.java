/*
 * Shows a full-screen, swipeable gallery of the image paths passed in the intent, with one dot
 * indicator per picture. When the menu flag is set, it also shows a delete button and returns the
 * edited list as the activity result. The static start methods pack the paths, the start position
 * and the flags into the intent. onCreate then calls initData to read them and rewrite hosts, and
 * builds the page views, the adapter, the indicators and the delete button, in that order.
 * PicPagerAdapter loads each image through PickerImageLoader and passes the bitmap to its Handler,
 * which finds the page by path and installs the photo. The pictures list, pageViews, indicators
 * and currentPosition are shared by the page listener, the delete dialog and refreshPages.
 */
package com.ixvelor.sfim.moment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.ui.dialog.ActionSheetDialog;
import com.ixvelor.sfim.common.ui.layerview.TopLayerView;
import com.ixvelor.sfim.common.util.image.BitmapCache;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.solrodor.sfexpressapp.HackyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import evvirel.commons.util.Logger2;

public class MomentPic extends TActionBarActivity {
    private final static String TAG = "MomentPic";
    private HackyViewPager pager;
    private PicPagerAdapter adapter;
    /**
     * One inflated item view per picture, in the same order as pictures; the adapter holds this
     * same list, so refreshPages clears and refills it in place.
     */
    private List<View> pageViews;
    private ViewGroup indicatorLayout;
    /**
     * One dot per picture, indexed like pager positions; onPageSelected takes the title's total
     * from its length.
     */
    private ImageView[] indicators;
    /**
     * Start page from the "position" extra, 0 when absent; refreshPages resets it to 0.
     */
    private int focusedIndex;
    /**
     * Index of the page on screen; the delete dialog removes this index from pictures.
     */
    private int currentPosition;
    private LayoutInflater inflater;

    /**
     * Mutated in place by the host rewrite and by deletions, and returned as "result" when the
     * menu is shown.
     */
    private ArrayList<String> pictures = null; // 有传图片需要处理
    /**
     * Replaced each time a page's full image arrives, so it refers to the most recently loaded
     * page.
     */
    private PhotoViewAttacher photoViewHelper;

    /**
     * The initial true is overwritten in initData by the extra, which reads false when absent;
     * startForResult never puts it.
     */
    private boolean showWatermark = true;
    /**
     * Enables the delete button, keeps the action bar visible and makes onBackPressed return the
     * list.
     */
    boolean showMenu = false;

    /**
     * Puts no "needWatermark" extra, so pictures opened this way show no watermark.
     */
    public static void startForResult(Activity activity, ArrayList<String> paths, int clickPosition, boolean showMenu, int requestCode) {
        Intent intent = new Intent(activity, MomentPic.class);
        intent.putStringArrayListExtra("momentPic", paths);
        intent.putExtra("position", clickPosition);
        intent.putExtra("menu", showMenu);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Shows the watermark; the overload it calls turns the menu off.
     */
    public static void start(Context context, ArrayList<String> paths, int clickPosition) {
        start(context, paths, clickPosition, true);
    }

    /**
     * Always passes the menu as off, so there is no delete button and no result.
     */
    public static void start(Context context, ArrayList<String> paths, int clickPosition, boolean showWatermark) {
        start(context, paths, clickPosition, false, showWatermark);
    }

    public static void start(Context context, ArrayList<String> paths, int clickPosition,
                             boolean showMenu, boolean showWatermark) {
        Intent intent = new Intent(context, MomentPic.class);
        intent.putExtra("momentPic", paths);
        intent.putExtra("position", clickPosition);
        intent.putExtra("menu", showMenu);
        intent.putExtra("needWatermark", showWatermark);
        context.startActivity(intent);
    }

    /**
     * Must run before any view is built, because an empty or missing list makes it call finish.
     */
    private void initData() {
        showMenu = getIntent().getBooleanExtra("menu", false);
        pictures = getIntent().getStringArrayListExtra("momentPic");
        showWatermark = getIntent().getBooleanExtra("needWatermark", false);
        // An empty or missing list closes the screen before anything reads it.
        if (pictures == null || pictures.size() <= 0) {
            finish();
            return;
        }


        focusedIndex = getIntent().getIntExtra("position", 0);
        indicators = new ImageView[pictures.size()];
        //修正img Host
        for (int i = 0; i < pictures.size(); i++) {
            String path = pictures.get(i);
            // Only paths containing the fixed media host prefix are changed: the prefix is
            // replaced by the current operator's image host and the entry is stored back at the
            // same index.
            if (path.contains("http://media.example")) {
                String correctHost = CurrentOperatorHolder.current.getImgHost();
                String correctPath = path.replace("http://media.example", correctHost);
                pictures.set(i, correctPath);
            }
        }
    }

    /**
     * Each dot is 20 by 20 pixels with margins of 7 left and right and 10 top and bottom, so it
     * takes 34 by 40 pixels; only the dot at focusedIndex gets the focused drawable.
     */
    private void initIndicators() {
        indicatorLayout = (ViewGroup) findViewById(R.id.indicator);
        for (int i = 0; i < pictures.size(); i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
            layoutParams.setMargins(7, 10, 7, 10);

            imageView.setLayoutParams(layoutParams);
            indicators[i] = imageView;
            if (i == focusedIndex) {
                indicators[i].setBackgroundResource(R.drawable.indicator_focused);
            } else {
                indicators[i].setBackgroundResource(R.drawable.indicator);
            }

            indicatorLayout.addView(indicators[i]);
        }
    }

    /**
     * Only runs when showMenu is set; any exception from building the dialog is logged, not
     * thrown.
     */
    private void initDeleteButton() {
        if (!showMenu)
            return;
        ImageView imageView = ActionBarRightViews.addRightImageView(this, R.drawable.icon_rubbish_selector);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showDeleteDialog();
                } catch (Exception ex) {
                    Logger2.error(MomentPic.class, "Exception e", ex);
                }
            }
        });
    }

    /**
     * Offers one red delete item that removes the picture at currentPosition. Example: with three
     * pictures and the second showing, index 1 is removed and refreshPages shows page 1 of 2. If
     * the removal empties the list, the screen goes back instead, returning the empty list as the
     * result.
     */
    public void showDeleteDialog() {
        new ActionSheetDialog(this).builder().
                setTitle(getResources().getString(R.string.remove_photo_tip)).
                setCancelable(true).setCanceledOnTouchOutside(true).
                addSheetItem(getResources().getString(R.string.del), ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        MomentPic.this.pictures.remove(currentPosition);
                        if (MomentPic.this.pictures.size() <= 0) {
                            MomentPic.this.onBackPressed();
                        } else {
                            refreshPages();
                        }
                    }
                }).
                show();
    }

    /**
     * Rebuilds the indicators, page views and adapter from the changed list and always returns to
     * page 0, so the title reads "1/n".
     */
    public void refreshPages() {
        focusedIndex = 0;
        // indicatorLayout is only set by initIndicators, so the dots are rebuilt only after that
        // has run.
        if (indicatorLayout != null) {
            indicatorLayout.removeAllViews();
            indicators = null;

            indicators = new ImageView[pictures.size()];
            for (int i = 0; i < pictures.size(); i++) {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
                layoutParams.setMargins(7, 10, 7, 10);

                imageView.setLayoutParams(layoutParams);
                indicators[i] = imageView;
                if (i == focusedIndex) {
                    indicators[i].setBackgroundResource(R.drawable.indicator_focused);
                } else {
                    indicators[i].setBackgroundResource(R.drawable.indicator);
                }
                indicatorLayout.addView(indicators[i]);
            }
        }

        pageViews.clear();
        for (int i = 0; i < pictures.size(); i++) {
            View view = inflater.inflate(R.layout.momentpic_item, null);
            pageViews.add(view);
        }

        // Detaches the old page views from the pager before a fresh adapter attaches the new ones.
        this.pager.removeAllViews();
        this.adapter = null;
        this.adapter = new PicPagerAdapter(pageViews);
        this.pager.setAdapter(adapter);
        this.pager.setCurrentItem(0);
        currentPosition = 0;
        setTitle(new StringBuffer().append(1).append("/").append(pictures.size()).toString());
    }

    /**
     * With the menu shown, the current list is set under "result" with RESULT_OK before closing;
     * without it, no result is set.
     */
    @Override
    public void onBackPressed() {
        if (showMenu) {
            Intent data = new Intent();
            data.putStringArrayListExtra("result", pictures);
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // initData may have called finish for an empty list; returning here avoids building pages
        // from it.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.momentpic);
        // Without the menu there is no delete button, so the action bar is hidden.
        if (!showMenu) {
            getSupportActionBar().hide();
        }

        pager = (HackyViewPager) findViewById(R.id.view_pager);

        pageViews = new ArrayList<>();
        inflater = LayoutInflater.from(this);
        // Every page view is inflated up front; the adapter only attaches and fills them.
        for (int i = 0; i < pictures.size(); i++) {
            View view = inflater.inflate(R.layout.momentpic_item, null);
            pageViews.add(view);
        }

        adapter = new PicPagerAdapter(pageViews);
        this.pager.setAdapter(adapter);
        this.pager.addOnPageChangeListener(new PageChangeListener());
        // The indicators must exist before setCurrentItem, because selecting a page can call
        // onPageSelected, which indexes them.
        initIndicators();
        this.pager.setCurrentItem(focusedIndex);
        // Set directly because no page-selected callback comes when the start index is already the
        // pager's current item, such as 0.
        currentPosition = focusedIndex;
        initDeleteButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * The title is the position plus one over the count: position 2 of 5 gives "3/5". Every
         * dot is reset, the selected one is focused, and currentPosition is updated for deletion.
         */
        @Override
        public void onPageSelected(int arg0) {
            StringBuffer sb = new StringBuffer().append((arg0 + 1))
                    .append("/").append(indicators.length);
            setTitle(sb.toString());
            for (int i = 0; i < indicators.length; i++) {
                indicators[i].setBackgroundResource(R.drawable.indicator);
            }
            indicators[arg0].setBackgroundResource(R.drawable.indicator_focused);
            currentPosition = arg0;
        }

    }

    /**
     * Attaches the prebuilt page views, shows a cached thumbnail while the full image loads, and
     * applies the loaded bitmap through a Handler created on the thread that built the adapter.
     */
    private class PicPagerAdapter extends PagerAdapter {
        /**
         * Maps each picture path to its page view so the handler can find the page a loaded bitmap
         * belongs to; a later instantiation of the same path overwrites the entry.
         */
        Map<String, View> viewsByUrl = new HashMap<>();
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what 0 carries a url and bitmap pair; other messages, such as what 1 from a
                // failed load, do nothing, so the loading layout stays visible.
                if (msg.what == 0) {
                    Object[] objects = (Object[]) msg.obj;
                    String url = (String) objects[0];
                    Bitmap bitmap = (Bitmap) objects[1];
                    if (bitmap != null) {
                        View view = viewsByUrl.get(url);
                        view.findViewById(R.id.loading_layout).setVisibility(View.GONE);
                        // Overlays a layer built with the current user's mobile number, added each
                        // time this page's image finishes loading.
                        if (showWatermark) {
                            FrameLayout framelayout = (FrameLayout) view.findViewById(R.id.watch_picture_activity_layout);
                            framelayout.addView(new TopLayerView(MomentPic.this, AccountManager.getCurrentUser().mobile));
                        }

                        PhotoView photoView = (PhotoView) view.findViewById(com.zenrinex.avchat.R.id.image);
                        photoViewHelper = new PhotoViewAttacher(photoView);
                        // Tapping the photo behaves like back, so it closes the screen and returns
                        // the list when the menu is shown.
                        photoViewHelper.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                            @Override
                            public void onPhotoTap(View view, float v, float v2) {
                                onBackPressed();
                            }
                        });
                        photoViewHelper.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // Returning false leaves the long click unconsumed.
                                return false;
                            }
                        });
                        photoView.setImageBitmap(bitmap);
                    }
                }
            }
        };
        private List<View> pageViews;

        public PicPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Positions past the list's end are skipped, since the list can shrink after a
            // deletion.
            if (position < pageViews.size()) {
                View view = pageViews.get(position);
                PhotoView photoView = (PhotoView) view.findViewById(com.zenrinex.avchat.R.id.image);
                // Recycles the bitmap of the photo's visible area, if any, before detaching the
                // page.
                if (photoView != null && photoView.getVisibleRectangleBitmap() != null) {
                    photoView.getVisibleRectangleBitmap().recycle();
                }
                container.removeView(pageViews.get(position));
            }
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            View loadingLayout = view.findViewById(R.id.loading_layout);
            PhotoView photoView = (PhotoView) view.findViewById(com.zenrinex.avchat.R.id.image);

            container.addView(view);
            // The thumbnail cache key is the path plus ".thumbnail", so "a.jpg" is looked up as
            // "a.jpg.thumbnail".
            String thumbnailUrl = pictures.get(position) + ".thumbnail";
            Bitmap bitmap = BitmapCache.getBitmap(thumbnailUrl);
            Drawable defaultDrawable = getResources().getDrawable(R.drawable.bossonline_image_def);

            if (bitmap != null) {
                photoView.setImageBitmap(bitmap);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            }
            // The loading layout shows whether or not a thumbnail was found, until the full image
            // arrives.
            loadingLayout.setVisibility(View.VISIBLE);
            final String filePath = pictures.get(position);
            // Registered before the load starts so that the handler can find the page when the
            // image arrives.
            viewsByUrl.put(filePath, view);

            PickerImageLoader.loadImage(MomentPic.this, filePath, new PickerImageLoader.LoadCallback() {
                @Override
                public void onLoaded(String url, Drawable drawable) {
                    // Only bitmap drawables are forwarded; any other drawable type is dropped.
                    if (drawable instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        Message toAdd = Message.obtain();
                        if (toAdd == null) {
                            toAdd = new Message();
                        }
                        toAdd.what = 0;
                        toAdd.obj = new Object[]{url, bitmap};
                        handler.sendMessage(toAdd);
                    }
                }

                @Override
                public void onFailed(String url, Exception e) {
                    handler.sendEmptyMessage(1);
                }
            });
            // The page view itself is the key object, matched by identity in isViewFromObject.
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
