/*
 * Binds each post in the list to one recycled row: author avatar, name and time, collapsible text,
 * one image or an image grid, an admin dropdown or an overlay layer, an audio clip and a video
 * thumbnail. Row views are cached in a ListViewHolder, whose boundItem field records which post
 * the row currently shows. The deferred line-count check and the audio download callback compare
 * boundItem with their own post and do nothing if the row has since been reused. User actions go
 * to the OnItemActionListener, and each getView call also sends an analytics view event for the
 * post.
 */
package com.ixvelor.sfim.dickonline.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.aysnhttpclient.FileTransfer;
import com.ixvelor.sfim.common.aysnhttpclient.TransferCallback;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.media.video.WatchVideo2Activity;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.ui.layerview.TopLayerView;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.common.util.storage.StorageType;
import com.ixvelor.sfim.common.util.storage.StorageUtils;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.dickonline.model.AdminChecker;
import com.ixvelor.sfim.dickonline.model.DickOnlineListBean;
import com.ixvelor.sfim.moment.model.bean.MomentAudioBean;
import com.ixvelor.sfim.session.emoji.EmojiHelper;
import com.ixvelor.sfim.team.ui.TeamInfoGridView;

import java.util.List;

import evvirel.commons.util.Logger2;

public class DickOnlineListAdapter extends BaseAdapter {

    /**
     * Held by reference; the caller owns the list and must call notifyDataSetChanged after
     * changing it.
     */
    private List<DickOnlineListBean> items;
    private OnItemActionListener itemListener;
    private Context context;
    /**
     * Replaced with a new adapter each time a multi-image row is bound, so it only refers to the
     * grid bound last.
     */
    PicGridAdapter picGridAdapter;

    public DickOnlineListAdapter(List<DickOnlineListBean> items, Context context, OnItemActionListener itemListener) {
        this.items = items;
        this.context = context;
        this.itemListener = itemListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View outview, ViewGroup viewgroup) {
        View view;
        final ListViewHolder holder;
        // A new row looks up all its views once. The TopLayerView is created here with
        // AccountManager.getCurrentUser().mobile and laid over the whole row, so it is built once
        // per row view, not once per post.
        if (outview == null) {
            holder = new ListViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.dickonlinelist_item, null);
            holder.headImageView = view.findViewById(R.id.dickonline_item_headimg);
            holder.nameView = (TextView) view.findViewById(R.id.dickonline_item_manager_name);
            holder.descriptionView = view.findViewById(R.id.dickonline_item_description);
            holder.fullTextView = (TextView) view.findViewById(R.id.dickonline_item_full_text);
            holder.onePicView = view.findViewById(R.id.dickonline_item_onepic);
            holder.morePicGrid = view.findViewById(R.id.dickonline_item_morepic);
            holder.audioAnimView = view.findViewById(R.id.dickonline_item_audioAnim);
            holder.audioLengthView = (TextView) view.findViewById(R.id.dickonline_item_audioLength);
            holder.audioPlayLayout = view.findViewById(R.id.dickonline_item_audioPlay);
            holder.timeView = (TextView) view.findViewById(R.id.dickonline_item_time);
            holder.likeView = (TextView) view.findViewById(R.id.dickonline_item_like);
            holder.answerView = (TextView) view.findViewById(R.id.dickonline_item_answer);
            holder.dropdownView = view.findViewById(R.id.dickonline_item_dropdown);
            holder.likePersonView = view.findViewById(R.id.dickonline_item_like_person);
            holder.commentLayout = (LinearLayout) view.findViewById(R.id.dickonline_item_comment);
            holder.splitLine = view.findViewById(R.id.dickonline_list_split_line);
            holder.likePersonImgLayout = view.findViewById(R.id.dick_online_likeperson_img);
            holder.videoLayout = view.findViewById(R.id.dickonline_video_layout);
            holder.videoThumbView = view.findViewById(R.id.dickonline_video_thumb);
            holder.commentListLayout = view.findViewById(R.id.dickonline_list_comment);
            holder.mainLayout = (LinearLayout) view.findViewById(R.id.dickonline_item_main_layout);
            holder.totalLayout = view.findViewById(R.id.dickonline_item_total_layout);
            holder.topLayerView = new TopLayerView(context, AccountManager.getCurrentUser().mobile);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            holder.totalLayout.addView(holder.topLayerView, lp);

            view.setTag(holder);
        } else {
            view = outview;
            holder = (ListViewHolder) view.getTag();
        }
        final DickOnlineListBean item = items.get(position);
        // Must be set before any deferred work below starts. The posted Runnable and the download
        // callback use it to tell whether the row still shows this post.
        holder.boundItem = item;
        //头像，姓名
        PickerImageLoader.loadDefaultAvatar(item.getCreaterHeadImage(), holder.headImageView);
        holder.nameView.setText(item.getCreaterName());
        holder.timeView.setText(TimeUtils.getTimeShowString(item.getCreateDate(), true));
        //文本（判断是否展开全部）
        StringBuffer txtAll = new StringBuffer();
        if (item.textList != null) {
            for (int i = 0; i < item.textList.size(); i++) {
                txtAll.append(item.textList.get(i));
            }
        }
        if (!TextUtils.isEmpty(txtAll.toString())) {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(txtAll.toString());
            EmojiHelper.showEmoji(context, holder.descriptionView, holder.descriptionView.getText().toString(), 0);
            // isOverSize only becomes true after an earlier bind has measured the text. Once it is
            // true, the toggle shows at once, with 3 lines when collapsed and no line limit when
            // expanded.
            if (item.isOverSize()) {
                holder.descriptionView.setMaxLines(item.isCollaspe() ? 3 : Integer.MAX_VALUE);
                holder.fullTextView.setText(item.isCollaspe() ? context.getString(R.string.full_text) : context.getString(R.string.collapse));
                holder.fullTextView.setVisibility(View.VISIBLE);
                // The click flips the post's collapse flag as well as the views, so the choice
                // survives scrolling and rebinding. Only expanding logs an analytics event.
                holder.fullTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item.isCollaspe()) {
                            item.setCollaspe(false);
                            holder.descriptionView.setMaxLines(Integer.MAX_VALUE);
                            holder.fullTextView.setText(context.getString(R.string.collapse));

                            Analytics.onEventParam("Dick_Readmore_tap", "src", String.valueOf(item.getId()));
                        } else {
                            item.setCollaspe(true);
                            holder.descriptionView.setMaxLines(3);
                            holder.fullTextView.setText(context.getString(R.string.full_text));
                        }
                    }
                });
            } else {
                // While the size is unknown, the text is capped at 3 lines and the toggle is
                // hidden. The line count can only be read after layout, so the check is posted to
                // run later.
                holder.descriptionView.setMaxLines(3);
                holder.fullTextView.setVisibility(View.GONE);
                holder.descriptionView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may already be recycled for another item when this runs; the
                        // result is then dropped.
                        if (holder.boundItem != item) {
                            return;
                        }
                        int lines = holder.descriptionView.getLineCount();
                        // For example, text laid out as 5 lines marks the post oversize and
                        // collapsed and shows the full-text toggle. Text of 3 lines or fewer marks
                        // it not oversize, so this deferred check runs again on every later bind
                        // of that post.
                        if (lines > 3) {
                            //超出了三行
                            item.setOverSize(true);
                            holder.fullTextView.setVisibility(View.VISIBLE);

                            holder.fullTextView.setText(context.getString(R.string.full_text));
                            item.setCollaspe(true);
                            holder.fullTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (item.isCollaspe()) {
                                        item.setCollaspe(false);
                                        holder.descriptionView.setMaxLines(Integer.MAX_VALUE);
                                        holder.fullTextView.setText(context.getString(R.string.collapse));
                                        Analytics.onEventParam("Dick_Readmore_tap", "src", String.valueOf(item.getId()));
                                    } else {
                                        item.setCollaspe(true);
                                        holder.descriptionView.setMaxLines(3);
                                        holder.fullTextView.setText(context.getString(R.string.full_text));
                                    }
                                }
                            });
                        } else {
                            item.setOverSize(false);
                            holder.fullTextView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } else {
            holder.descriptionView.setVisibility(View.GONE);
            holder.fullTextView.setVisibility(View.GONE);
        }

        //图片（判断单图和多图）
        if (item.imageList != null && !item.imageList.isEmpty()) {
            // One image uses the single image view; two or more use a grid.
            if (item.imageList.size() == 1) {
                holder.onePicView.setVisibility(View.VISIBLE);
                holder.morePicGrid.setVisibility(View.GONE);
                PickerImageLoader.loadImage(item.imageList.get(0) + ".thumbnail", holder.onePicView, R.drawable.bossonline_image_def);
                holder.onePicView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemListener.onImageClick(item.imageList, 0);
                    }
                });
            } else if (item.imageList.size() > 1) {
                holder.onePicView.setVisibility(View.GONE);
                holder.morePicGrid.setVisibility(View.VISIBLE);
                // A fresh grid adapter is built on every bind and given the post's image list by
                // reference.
                picGridAdapter = new PicGridAdapter(context);
                picGridAdapter.setImageUrls(item.imageList);
                holder.morePicGrid.setAdapter(picGridAdapter);
                holder.morePicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        itemListener.onImageClick(item.imageList, i);
                    }
                });
            }
        } else {
            holder.onePicView.setVisibility(View.GONE);
            holder.morePicGrid.setVisibility(View.GONE);
        }
        //管理员,还是其他角色
        if (AdminChecker.isAdmin()) {
            holder.dropdownView.setVisibility(View.VISIBLE);
            holder.topLayerView.setVisibility(View.GONE);
            holder.dropdownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.onDropdownClick(position, view);
                }
            });
        } else {
            holder.dropdownView.setVisibility(View.GONE);
            holder.topLayerView.setVisibility(View.VISIBLE);
        }
        //语音
        if (item.audioList != null && item.audioList.size() > 0) {
            holder.audioPlayLayout.setVisibility(View.VISIBLE);
            JSONObject json = new JSONObject();
            json.put("url", item.audioList.get(0).getUrl());
            try {
                json.put("duration", Long.valueOf(item.audioList.get(0).getDuration()));
            } catch (Exception e) {
                json.put("duration", Integer.valueOf(0));
                Logger2.error(DickOnlineListAdapter.class, "json parse exception.", e);
            }

            // The local path is built from the URL with StringUtil.toFileName in audio storage.
            // The same expression is the download target below, so the bean and the download name
            // the same file.
            final MomentAudioBean audioBean = new MomentAudioBean(json, StorageUtils.getWritePath(NimApplication.getInstance(), StringUtil.toFileName(item.audioList.get(0).getUrl()), StorageType.TYPE_AUDIO));
            if (itemListener != null) {
                itemListener.onAudioLoaded(audioBean, holder.audioAnimView, holder.audioLengthView);
            }
            // The old click listener is removed first so a recycled row cannot play the previous
            // post's audio. Playback is only wired up after the download succeeds and the row
            // still shows this post.
            holder.audioPlayLayout.setOnClickListener(null);
            try {
                FileTransfer.downloadFile(context, item.audioList.get(0).getUrl(), StorageUtils.getWritePath(NimApplication.getInstance(), StringUtil.toFileName(item.audioList.get(0).getUrl()), StorageType.TYPE_AUDIO), new TransferCallback() {
                    @Override
                    public void onSuccess(int i, String s, String s1) {
                        if (holder.boundItem != item) {
                            return;
                        }
                        holder.audioPlayLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (itemListener != null) {
                                    itemListener.onAudioClick(audioBean, holder.audioAnimView, holder.audioLengthView);
                                }
                            }
                        });

                    }

                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onProgress(int i, int i1) {

                    }
                });
                // Runs inside the try block, so if Long.valueOf throws here, the label keeps
                // whatever text it had and the exception is only logged.
                holder.audioLengthView.setText(TimeUtils.toSeconds(Long.valueOf(item.audioList.get(0).getDuration())) + "\"");
            }catch (Exception ex){
                Log.e("DickOnlineListAdapter", Log.getStackTraceString(ex));
            }
        } else {
            holder.audioPlayLayout.setVisibility(View.GONE);
        }
        //视频
        if (item.videoList != null && item.videoList.size() > 0) {
            holder.videoLayout.setVisibility(View.VISIBLE);
            PickerImageLoader.loadImage(item.videoList.get(0).getUrl() + ".thumbnail", holder.videoThumbView, R.drawable.bossonline_video_def);
            holder.videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The duration is parsed from the extend field at click time; a missing or
                    // non-numeric value leaves it at 0. The video URL is also passed as the
                    // message id, so the thumbnail argument is that URL plus .thumbnail.
                    String filePath = item.videoList.get(0).getUrl();
                    Long duration = 0L;
                    try {
                        duration = Long.parseLong(item.videoList.get(0).getExtend());

                    } catch (Exception e) {
                        Logger2.error(DickOnlineListAdapter.class, "json parse exception.", e);
                    }
                    String msgId = filePath;
                    WatchVideo2Activity.launch(context, filePath, duration, msgId + ".thumbnail");
                }
            });

        } else {
            holder.videoLayout.setVisibility(View.GONE);
        }

        // The position goes under its own tag key so the holder stored with setTag(holder) is
        // kept.
        view.setTag(R.id.dick_item_position_id, position);

        // The view event is logged on every bind, including rebinds caused by scrolling.
        if (item != null)
            Analytics.onEventParam("DickRead_view", "src", String.valueOf(item.getId()));
        return view;

    }

    static class ListViewHolder {
        private XCRoundImageView headImageView;
        private TextView nameView;
        private TextView descriptionView;
        private TextView fullTextView;
        private ImageView onePicView;
        private TeamInfoGridView morePicGrid;
        private ImageView audioAnimView;
        private TextView audioLengthView;
        private LinearLayout audioPlayLayout;
        private TextView timeView;
        private TextView likeView;
        private TextView answerView;
        private ImageView dropdownView;
        private TextView likePersonView;
        private LinearLayout commentLayout;
        private View splitLine;
        private LinearLayout commentListLayout;
        private RelativeLayout likePersonImgLayout;
        private RelativeLayout videoLayout;
        private ImageView videoThumbView;
        private LinearLayout mainLayout;
        private FrameLayout totalLayout;
        private TopLayerView topLayerView;
        /**
         * The post this row was last bound to; getView writes it, and deferred callbacks read it
         * to drop results for a row that now shows another post.
         */
        private DickOnlineListBean boundItem;

    }

    /**
     * getView only null-checks the listener for the audio callbacks, so image and dropdown taps
     * need a non-null listener.
     */
    public interface OnItemActionListener {
        void onDropdownClick(int position, View view);

        void onAudioLoaded(MomentAudioBean meta, ImageView at, TextView length);

        void onAudioClick(MomentAudioBean meta, ImageView at, TextView length);

        void onImageClick(List<String> urls, int position);

    }
}
