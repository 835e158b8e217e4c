/*
 * Shows a paged feed of moments for the current user's company category. On the first load it
 * fetches the category configuration and binds it to the list header and action bar. Only if that
 * configuration marks the category visible does it request moments, ten per page. A
 * CommonLoadingConfig drives loading: loadData issues the requests, and load merges each page into
 * the adapter and decides whether more pages remain, using pageIndex and loadedCount as shared
 * paging state. Each row shows text with collapse and expand, images, audio length and a video
 * thumbnail, and, when the configuration is editable, a delete action that confirms, calls the API
 * and removes the row.
 */
package com.ixvelor.sfim.bossonline.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.bossonline.adapter.PicGridAdapter;
import com.ixvelor.sfim.bossonline.model.BossConfigBean;
import com.ixvelor.sfim.bossonline.model.BossOnlineImageBean;
import com.ixvelor.sfim.bossonline.model.BossOnlineMomentBean;
import com.ixvelor.sfim.bossonline.model.BossOnlineMomentsWrapper;
import com.ixvelor.sfim.bossonline.model.MomentDetailBean;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.media.video.WatchVideo2Activity;
import com.ixvelor.sfim.common.ui.CommonLoadingConfig;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.ui.layerview.TopLayerView;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.main.activity.WebViewActivity;
import com.ixvelor.sfim.moment.activity.MomentPic;
import com.ixvelor.sfim.pattern.activity.PatternVerifyActivity;
import com.ixvelor.sfim.pattern.model.PatternResultCallback;
import com.ixvelor.sfim.pattern.model.ScreenLockMonitor;
import com.ixvelor.sfim.team.ui.TeamInfoGridView;

import java.util.ArrayList;
import java.util.List;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.UILoadingConfig;
import evvirel.commons.ui.async.AsyncCallback;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.ui.async.AsyncTaskRunner;
import evvirel.commons.ui.dialog.AlertDialogs;

public class BossOnlineMomentListFragment extends TFragment
{
    private static final Class<BossOnlineMomentListFragment> TAG = BossOnlineMomentListFragment.class;

    /**
     * Row adapter, built in createContentView and set to null in onDestroyView.
     */
    private evvirel.commons.ui.adapterview.GenericAdapter<BossOnlineMomentBean> adapter;
    /**
     * Kept as a field so onActivityResult can re-run loading after a publish.
     */
    private CommonLoadingConfig<BaseEntity<BossOnlineMomentsWrapper>> loader;
    private XCRoundImageView portraitView;
    private TextView categoryNameView;
    private ListView listView;
    private ApiRequests momentApi;
    /**
     * Set when the configuration request succeeds. Every bindView reads icon, categoryName and
     * editable from it, and the publish click passes it on. Rows exist only after moments are
     * requested, which happens after this is assigned.
     */
    private BossConfigBean config;
    /**
     * Cached once in createAdapter, so bind and click handlers never look the strings up per row.
     */
    private String fullTextLabel, collapseLabel;
    private Dialog dialog;

    private View actionBarView;
    private ImageView publishEditView;

    /**
     * createView inflates a row and stores its views in a ViewHolder in a fixed order. bindView
     * reads them back by array index, so the two orders must stay in step. minWidth and maxWidth
     * are captured for the single-image sizing in onLoaded.
     */
    private evvirel.commons.ui.adapterview.GenericAdapter<BossOnlineMomentBean> createAdapter(final LayoutInflater inflater)
    {
        fullTextLabel = getString(R.string.full_text);
        collapseLabel = getString(R.string.collapse);

        // Bounds for the longer side of a single image: sides above maxWidth are scaled down and
        // sides below minWidth are scaled up, keeping the aspect ratio.
        final int minWidth = getResources().getDimensionPixelSize(R.dimen.mask_bubble_width);
        final int maxWidth = getResources().getDimensionPixelSize(R.dimen.max_bubble_width);

        return new evvirel.commons.ui.adapterview.GenericAdapter<>(getActivity(), new evvirel.commons.ui.adapterview.ItemViewAdapter<BossOnlineMomentBean>()
        {
            @Override
            public View createView(Context context, int position, BossOnlineMomentBean item)
            {
                View view = inflater.inflate(R.layout.boss_online_moment_list_item, null);
                FrameLayout containerLayout = (FrameLayout)view.findViewById(R.id.container_layout);
                XCRoundImageView headPortrait = (XCRoundImageView)view.findViewById(R.id.head_portrait);
                TextView nameView = (TextView)view.findViewById(R.id.name);
                TextView textContent = (TextView)view.findViewById(R.id.text_content);
                TextView showFullText = (TextView)view.findViewById(R.id.show_full_text);
                LinearLayout audioContentLayout = (LinearLayout)view.findViewById(R.id.audio_content_layout);
                TextView audioLength = (TextView)view.findViewById(R.id.audio_length);
                ImageView audioPlayAnim = (ImageView)view.findViewById(R.id.audio_paly_anim);
                RelativeLayout videoLayout = (RelativeLayout)view.findViewById(R.id.video_layout);
                ImageView videoThumb = (ImageView)view.findViewById(R.id.video_thumb);
                ImageView onePic = (ImageView)view.findViewById(R.id.one_pic);
                TeamInfoGridView multiplePic = (TeamInfoGridView)view.findViewById(R.id.multiple_pic);
                TextView timeView = (TextView)view.findViewById(androidx.work.R.id.time);
                TextView deleteView = (TextView)view.findViewById(R.id.delete);

                // Adds one TopLayerView per created row, built with the current user's mobile
                // value and stretched over the whole container.
                TopLayerView topLayerView = new TopLayerView(context, AccountManager.getCurrentUser().mobile);
                // Without LinkMovementMethod, the URL spans set in bindView would not receive
                // clicks.
                textContent.setMovementMethod(LinkMovementMethod.getInstance());
                containerLayout.addView(topLayerView,
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                // Constructor order fixes the indices used in bindView: 0 head portrait through 12
                // delete, and 13 the overlay. Index 6, the audio animation view, is stored but not
                // read back.
                view.setTag(new evvirel.commons.ui.adapterview.ItemViewAdapter.ViewHolder(headPortrait, nameView, textContent, showFullText, audioContentLayout, audioLength, audioPlayAnim,
                        videoLayout, videoThumb, onePic, multiplePic, timeView, deleteView, topLayerView));

                return view;
            }

            @Override
            public void bindView(Context context, final int position, View view, final BossOnlineMomentBean item)
            {
                // Indices follow the ViewHolder constructor order in createView. Inserting a view
                // there shifts every later index here.
                View[] r = ((evvirel.commons.ui.adapterview.ItemViewAdapter.ViewHolder)view.getTag()).getViews();
                ImageView headPortrait = (ImageView)r[0];
                TextView nameView = (TextView)r[1];
                final TextView textContent = (TextView)r[2];
                final TextView showFullText = (TextView)r[3];
                LinearLayout audioContentLayout = (LinearLayout)r[4];
                TextView audioLength = (TextView)r[5];
                RelativeLayout videoLayout = (RelativeLayout)r[7];
                ImageView videoThumb = (ImageView)r[8];
                ImageView onePic = (ImageView)r[9];
                TeamInfoGridView multiplePic = (TeamInfoGridView)r[10];
                TextView timeView = (TextView)r[11];
                TextView deleteView = (TextView)r[12];
                TopLayerView topLayerView = (TopLayerView)r[13];

                // Every row shows the category's icon and name rather than per-item author data.
                PickerImageLoader.loadImage(BossOnlineMomentListFragment.this, config.icon, headPortrait,
                        R.drawable.icon_boss_online_default, true, null, true, false);

                nameView.setText(config.categoryName);
                timeView.setText(TimeUtils.formatTime(item.publishTime));

                // Each item must carry a tweet object with content. Its text, imageList, audio and
                // video fields decide which sections below are shown.
                final MomentDetailBean content = item.getTweetObject().content;
                if (!TextUtils.isEmpty(content.text))
                {
                    // showState is stored on the item so recycled rows restore it without
                    // measuring again. INIT is measured once into COLLAPSED or NOT_OVERFLOW, and
                    // the button then toggles between COLLAPSED and EXPANDED.
                    if (item.showState == BossOnlineMomentBean.STATE_INIT)
                    {
                        // The line count is only known after layout, so it is read in a one-shot
                        // pre-draw callback instead of right after setText.
                        textContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
                        {

                            @Override
                            public boolean onPreDraw()
                            {
                                // Removed first so the measurement runs once per bind and does not
                                // repeat on every later frame.
                                textContent.getViewTreeObserver().removeOnPreDrawListener(this);

                                // Example: text wrapping to 8 lines becomes COLLAPSED, limited to
                                // 5 lines, with the full-text label. Text of 3 lines becomes
                                // NOT_OVERFLOW and the button is hidden.
                                if (textContent.getLineCount() > 5)
                                {
                                    item.showState = BossOnlineMomentBean.STATE_COLLAPSED;
                                    textContent.setMaxLines(5);
                                    showFullText.setText(fullTextLabel);
                                    showFullText.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    item.showState = BossOnlineMomentBean.STATE_NOT_OVERFLOW;
                                    showFullText.setVisibility(View.GONE);
                                }
                                // Returning false cancels this draw pass, so the view is redrawn
                                // with the new line limit and never shows one unclipped frame.
                                return false;
                            }
                        });
                        // Unlimited lines let the pre-draw check see the real line count. A
                        // recycled row may still carry the limit of 5 from its previous item.
                        textContent.setMaxLines(Integer.MAX_VALUE);
                    }
                    else
                    {
                        switch (item.showState)
                        {
                        case BossOnlineMomentBean.STATE_COLLAPSED:
                            textContent.setMaxLines(5);
                            showFullText.setText(fullTextLabel);
                            showFullText.setVisibility(View.VISIBLE);
                            break;
                        case BossOnlineMomentBean.STATE_EXPANDED:
                            textContent.setMaxLines(Integer.MAX_VALUE);
                            showFullText.setVisibility(View.VISIBLE);
                            showFullText.setText(collapseLabel);
                            break;
                        // Only hides the button. The line limit is left as it is.
                        case BossOnlineMomentBean.STATE_NOT_OVERFLOW:
                            showFullText.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                        }
                    }

                    // The text is set after the line limit so the pending pre-draw listener
                    // measures this item's text.
                    textContent.setText(content.text);

                    // URL spans are rewritten only when the stored text is a SpannableString.
                    // Plain text is left unchanged.
                    CharSequence htmlText = textContent.getText();
                    if (htmlText instanceof SpannableString)
                    {
                        SpannableString s = (SpannableString)htmlText;
                        // Each URLSpan is replaced over the same range by one that opens
                        // WebViewActivity instead of the default link handler. Removing it first
                        // keeps a single span on that range.
                        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
                        if (spans != null)
                        {
                            for (final URLSpan span : spans)
                            {
                                int start = s.getSpanStart(span);
                                int end = s.getSpanEnd(span);
                                s.removeSpan(span);
                                s.setSpan(new URLSpan(span.getURL())
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        WebViewActivity.startWebView(getActivity(), this.getURL(), false);
                                    }
                                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }

                    textContent.setVisibility(View.VISIBLE);

                    // Only COLLAPSED and EXPANDED react to clicks. INIT and NOT_OVERFLOW leave the
                    // text untouched.
                    showFullText.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (item.showState == BossOnlineMomentBean.STATE_COLLAPSED)
                            {
                                item.showState = BossOnlineMomentBean.STATE_EXPANDED;
                                textContent.setMaxLines(Integer.MAX_VALUE);
                                // Ellipsize is cleared so the expanded text shows in full without
                                // a trailing ellipsis.
                                textContent.setEllipsize(null);
                                showFullText.setText(collapseLabel);
                            }
                            else if (item.showState == BossOnlineMomentBean.STATE_EXPANDED)
                            {
                                item.showState = BossOnlineMomentBean.STATE_COLLAPSED;
                                textContent.setMaxLines(5);
                                showFullText.setText(fullTextLabel);
                            }
                        }
                    });
                }
                else
                {
                    textContent.setVisibility(View.GONE);
                    showFullText.setVisibility(View.GONE);
                }

                // Mini URLs feed the thumbnails and full URLs feed the viewer. Both lists are
                // built in the same order, so a thumbnail's index matches its full image.
                if (content.imageList != null && !content.imageList.isEmpty())
                {
                    int size = content.imageList.size();
                    final ArrayList<String> miniImages = new ArrayList<>();
                    final ArrayList<String> bigImages = new ArrayList<>();

                    for (BossOnlineImageBean imageBean : content.imageList)
                    {
                        miniImages.add(imageBean.miniUrl);
                        bigImages.add(imageBean.url);
                    }

                    // Exactly one image uses a single view sized to its aspect ratio. Two or more
                    // use the grid.
                    if (size == 1)
                    {
                        final ImageView singleImage = onePic;
                        singleImage.setVisibility(View.VISIBLE);
                        multiplePic.setVisibility(View.GONE);
                        PickerImageLoader.loadImage(BossOnlineMomentListFragment.this, miniImages.get(0), singleImage, R.drawable.bossonline_image_def,
                                true, new PickerImageLoader.LoadCallback()
                                {
                                    @Override
                                    public void onLoaded(String url, Drawable drawable)
                                    {
                                        // Example with maxWidth 600: a 1200x800 image is landscape
                                        // and too wide, so w becomes 600 and h becomes
                                        // 800*600/1200, which is 400. A portrait image is clamped
                                        // on its height instead.
                                        int w = drawable.getIntrinsicWidth();
                                        int h = drawable.getIntrinsicHeight();
                                        if (w >= h)
                                        {
                                            if (w > maxWidth)
                                            {
                                                w = maxWidth;
                                                // Divides by the drawable's intrinsic width because
                                                // w has already been overwritten. Integer division
                                                // truncates any fraction.
                                                h = h * maxWidth / drawable.getIntrinsicWidth();
                                            }
                                            else if (w < minWidth)
                                            {
                                                w = minWidth;
                                                h = h * minWidth / drawable.getIntrinsicWidth();
                                            }
                                        }
                                        else
                                        {
                                            if (h > maxWidth)
                                            {
                                                h = maxWidth;
                                                w = w * maxWidth / drawable.getIntrinsicHeight();
                                            }
                                            else if (h < minWidth)
                                            {
                                                h = minWidth;
                                                w = w * minWidth / drawable.getIntrinsicHeight();
                                            }
                                        }

                                        // The existing params are changed and set again so the
                                        // view is laid out at the new size.
                                        ViewGroup.LayoutParams layoutParams = singleImage.getLayoutParams();
                                        layoutParams.width = w;
                                        layoutParams.height = h;
                                        singleImage.setLayoutParams(layoutParams);
                                    }

                                    @Override
                                    public void onFailed(String url, Exception e)
                                    {

                                    }
                                }, true, false);

                        singleImage.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Opens the full-size list at index 0.
                                MomentPic.start(getContext(), bigImages, 0, !config.editable);
                            }
                        });
                    }
                    else
                    {
                        onePic.setVisibility(View.GONE);
                        multiplePic.setVisibility(View.VISIBLE);

                        // A new PicGridAdapter is created on every bind and filled with the
                        // thumbnail URLs.
                        PicGridAdapter picAdapter = new PicGridAdapter(context);
                        picAdapter.setPictures(miniImages);
                        multiplePic.setAdapter(picAdapter);
                        multiplePic.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                            {
                                // The grid position indexes bigImages directly because both lists
                                // share the same order.
                                MomentPic.start(getContext(), bigImages, position, !config.editable);
                            }
                        });
                    }
                }
                else
                {
                    onePic.setVisibility(View.GONE);
                    multiplePic.setVisibility(View.GONE);
                }

                // When not editable, the time is shown and delete is hidden. When editable, delete
                // is shown in the time's place.
                if (!config.editable)
                {
                    deleteView.setVisibility(View.GONE);
                    timeView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.GONE);
                }

                // 音频支持
                if (content.audio != null)
                {
                    // Concatenation with an empty string turns the formatted duration into a
                    // String for setText.
                    audioLength.setText("" + TimeUtils.formatDuration(content.audio.duration));
                    audioContentLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                        }
                    });
                    audioContentLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    audioContentLayout.setVisibility(View.GONE);
                }

                // 视频支持
                if (content.video != null)
                {
                    videoLayout.setVisibility(View.VISIBLE);
                    // The thumbnail comes from the video's first-frame picture URL, with a default
                    // drawable as placeholder.
                    PickerImageLoader.loadImage(BossOnlineMomentListFragment.this, content.video.firstFramePic, videoThumb,
                            R.drawable.bossonline_video_def);
                    videoLayout.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            String url = content.video.url;
                            // The thumbnail argument is built by appending ".thumbnail" to the
                            // video URL.
                            WatchVideo2Activity.launch(getContext(), url, content.video.duration, url + ".thumbnail");
                        }
                    });
                }
                else
                {
                    videoLayout.setVisibility(View.GONE);
                }

                deleteView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // The position captured at bind time is later used to remove the row,
                        // while the uuid identifies the moment on the server.
                        confirmDelete(position,item.uuid);
                    }
                });
            }
        });
    }

    /**
     * deleteMoment runs only when the dialog reports BUTTON_POSITIVE. Any other button just closes
     * the dialog.
     */
    private void confirmDelete(final int position, final String uuid){
        AlertDialogs.showDialogById(getContext(), R.string.bossonline_delete_dialog_title,
                R.string.bossonline_delete_dialog_content,
                new int[]{R.string.bossonline_delete_dialog_delete, R.string.bossonline_delete_dialog_cancel},
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            deleteMoment(position,uuid);
                        }
                    }
                },
                true, false);
    }

    /**
     * Hides the activity's action bar and uses the one in this layout instead. Back finishes the
     * activity. Publish opens BossPublishFragment with request code 1001, the code
     * onActivityResult checks for.
     */
    private void initActionBar(View rootView, final LayoutInflater inflater) {
        ((TActionBarActivity)getActivity()).isShowActionBar(false);
        actionBarView = rootView.findViewById(com.zenrinex.avchat.R.id.action_bar);
        actionBarView.setVisibility(View.VISIBLE);

        ((ImageView)rootView.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        publishEditView = ((ImageView)rootView.findViewById(R.id.publish_edit));
        publishEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bunle = new Bundle();
                // The configuration travels under the key "bossConfigBean".
                bunle.putSerializable("bossConfigBean", config);
                BossPublishFragment.launch(BossOnlineMomentListFragment.this, 1001, bunle);
            }
        });
    }

    /**
     * An empty categoryName leaves the header's current text in place. The publish button is shown
     * only for editable configurations.
     */
    private void bindConfig(BossConfigBean config)
    {
        PickerImageLoader.loadImage(this, config.icon, portraitView, R.drawable.icon_boss_online_default,
                true, null, true, false);
        if (!TextUtils.isEmpty(config.categoryName))
        {
            categoryNameView.setText(config.categoryName);
        }

        publishEditView.setVisibility(config.editable? View.VISIBLE :View.GONE);
    }

    /**
     * The loading dialog is dismissed on both success and error. Success removes the row at the
     * captured position and shows a toast, and error shows the failure.
     */
    private void deleteMoment(final int position, String tweetUid){

        LoadingDialog.show(getContext(), getString(R.string.bossonline_delete_loading), false);

        momentApi.linkDevice(tweetUid, new ResultCallback<BaseEntity>()
        {
            @Override
            public void onSuccess(BaseEntity entity)
            {
                // Removal is by position, not uuid, so the position must still point at the
                // deleted item when the response arrives.
                adapter.removeItemAt(position);

                LoadingDialog.dismiss();
                CommonHelper.showLongToast(getContext(), R.string.bossonline_delete_success);
            }

            @Override
            public void onError(Throwable error)
            {
                LoadingDialog.dismiss();
                CommonHelper.showError(getContext(), error);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 matches the code used to launch the publish screen. The retry callback reloads the
        // list so a new post appears.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001)
        {
            if (loader != null)
            {
                loader.runRetryCallback();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Monitoring starts with view creation and is stopped in onDestroy.
        ScreenLockMonitor.startMonitoring(getActivity());

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_boss_online_moments, container, false);

        // Shared by the configuration, moments and delete requests.
        momentApi = new ApiRequests(this);
        // The loader is assigned inline so the field is set before createLoadingConfigView uses
        // it. The returned view wraps the content with loading states.
        View loadingView = createLoadingConfigView(inflater, loader = new CommonLoadingConfig<BaseEntity<BossOnlineMomentsWrapper>>()
        {
            // Three states: null means the configuration is not loaded yet, and true or false
            // mirrors config.visible. null makes loadData fetch the configuration first.
            private Boolean visible;
            // Next page to request. load sets it to 1 after a refresh and adds 1 after each
            // appended page.
            private int pageIndex = 0;
            // Running count of items received, compared with the server's total to detect the last
            // page.
            private int loadedCount = 0;

            @Override
            public View getExtraView()
            {
                return listView;
            }

            @Override
            public View createContentView(LayoutInflater inflater)
            {
                // The list view, header views and adapter are created here, so they exist before
                // any load result is applied.
                View view = inflater.inflate(R.layout.fragment_boss_online_moments_content, null);
                listView = (ListView)view.findViewById(R.id.moment_list);

                View header = inflater.inflate(R.layout.view_boss_online_moments_header, null);
                portraitView = (XCRoundImageView)header.findViewById(R.id.portrait);
                categoryNameView = (TextView)header.findViewById(R.id.category_name);

                listView.addHeaderView(header);
                adapter = createAdapter(inflater);

                listView.setAdapter(adapter);
                return view;
            }

            @Override
            public Object loadData(boolean reload, final AsyncProgress<BaseEntity<BossOnlineMomentsWrapper>> progress)
            {
                // The first call chains two requests, configuration then the moments page. Once
                // visibility is known, later calls skip straight to the moments request.
                if (visible == null)
                {
                    // The configuration request runs through AsyncTaskRunner. Its onSuccess then
                    // starts the moments request, which completes the outer progress.
                    return AsyncTaskRunner.launch(getFragment(), new AsyncCallback<BaseEntity<BossConfigBean>>()
                    {
                        @Override
                        public Object doInBackground(final AsyncProgress<BaseEntity<BossConfigBean>> configProgress)
                        {
                            return momentApi.getBossConfig("" + AccountManager.getCurrentUser().currentCompanyId, new ResultCallback<BaseEntity<BossConfigBean>>()
                            {
                                @Override
                                public void onSuccess(BaseEntity<BossConfigBean> entity)
                                {
                                    configProgress.complete(entity);
                                }

                                @Override
                                public void onError(Throwable error)
                                {
                                    configProgress.fail(error);
                                }
                            });
                        }

                        @Override
                        public void onSuccess(BaseEntity<BossConfigBean> result)
                        {
                            // config is assigned before any rows are bound, because bindView reads
                            // it.
                            config = result.obj;
                            bindConfig(result.obj);
                            visible = config.visible;

                            if (visible)
                            {
                                // Requests page pageIndex, which is 0 on the first load, with page
                                // size 10.
                                momentApi.getBossOnlineMoments(pageIndex, 10,
                                        new ResultCallback<BaseEntity<BossOnlineMomentsWrapper>>()
                                        {
                                            @Override
                                            public void onSuccess(BaseEntity<BossOnlineMomentsWrapper> entity)
                                            {
                                                progress.complete(entity);
                                            }

                                            @Override
                                            public void onError(Throwable error)
                                            {
                                                progress.fail(error);
                                            }
                                        });
                            }
                            else
                            {
                                // A hidden category completes with null. load treats
                                // null as "loaded all", so no paging follows.
                                progress.complete(null);
                            }
                        }

                        @Override
                        public void onError(Throwable error)
                        {
                            // A configuration failure fails the outer load. visible stays null, so
                            // a retry fetches the configuration again.
                            progress.fail(error);
                        }
                    });
                }
                else
                {
                    if (visible)
                    {
                        // A reload asks for page 0, otherwise the next page. Example: after a
                        // refresh pageIndex is 1, load-more requests page 1, and load then raises
                        // pageIndex to 2.
                        return momentApi.getBossOnlineMoments(reload ? 0 : pageIndex, 10,
                                new ResultCallback<BaseEntity<BossOnlineMomentsWrapper>>()
                                {
                                    @Override
                                    public void onSuccess(BaseEntity<BossOnlineMomentsWrapper> entity)
                                    {
                                        progress.complete(entity);
                                    }

                                    @Override
                                    public void onError(Throwable error)
                                    {
                                        progress.fail(error);
                                    }
                                });
                    }
                    else
                    {
                        // A hidden category completes at once with null and returns
                        // CommonHelper.EMPTY_VALUE in place of a request handle.
                        progress.complete(null);
                        return CommonHelper.EMPTY_VALUE;
                    }
                }
            }

            @Override
            public UILoadingConfig.CompletedType load(boolean refresh, BaseEntity<BossOnlineMomentsWrapper> obj)
            {
                // null reaches here only from a hidden category. The list is left untouched and
                // paging stops.
                if (obj == null)
                {
                    return UILoadingConfig.CompletedType.LOADED_ALL;
                }

                // data may be null. The counts below treat null as zero items.
                List<BossOnlineMomentBean> data = obj.obj.data;
                if (refresh)
                {
                    // Page 0 was just loaded, so the next request is page 1.
                    pageIndex = 1;
                    adapter.replaceItems(data);
                    loadedCount = data == null? 0 : data.size();
                }
                else
                {
                    pageIndex = pageIndex + 1;
                    adapter.addItems(data);
                    loadedCount = loadedCount + (data == null? 0 : data.size());
                }

                // Example: total 23 with pages of 10 gives counts 10, 20 and 23. The third page
                // returns LOADED_ALL and ends paging.
                if (loadedCount >= obj.obj.total)
                {
                    return UILoadingConfig.CompletedType.LOADED_ALL;
                }
                else
                {
                    return UILoadingConfig.CompletedType.NORMAL;
                }

            }
        });

        // Inserted at index 0 so the loading view sits beneath the layout's other children, such
        // as the action bar.
        rootView.addView(loadingView, 0);
        // publishEditView is assigned here, before the asynchronous configuration result reaches
        // bindConfig, which sets its visibility.
        initActionBar(rootView, inflater);

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        // Stops the monitoring started in onCreateView before the fragment is torn down.
        ScreenLockMonitor.stopMonitoring(getActivity());
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        // View references are dropped, while loader, config and paging state stay with the
        // fragment until it is destroyed.
        super.onDestroyView();

        adapter = null;
        portraitView = null;
        categoryNameView = null;
        listView = null;
        if (this.dialog != null)
        {
            this.dialog.dismiss();
            this.dialog = null;
        }

        actionBarView = null;
        publishEditView = null;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // When verification is due, a locked monitor has its flag cleared and the activity closes.
        // Otherwise a pattern check starts, and cancelling it shows a toast and closes the
        // activity.
        if (ScreenLockMonitor.shouldVerify())
        {
            if (ScreenLockMonitor.locked)
            {
                ScreenLockMonitor.locked = false;
                getActivity().finish();
            }
            else
            {
                PatternVerifyActivity.startVerifyForReset(getActivity(), new PatternResultCallback()
                {
                    @Override
                    public void onPatternResult(String s, boolean b)
                    {
                    }

                    @Override
                    public void onCancel()
                    {
                        ToastUtil.show(getActivity(),"取消或手势密码验证错误");
                        getActivity().finish();
                    }
                });
            }
        }
    }
}
