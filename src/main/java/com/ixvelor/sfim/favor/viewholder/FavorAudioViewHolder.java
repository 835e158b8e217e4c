/*
 * Binds an audio favorite row that has a play icon and a seek bar, and drives playback through the
 * shared MomentAudioSender. refreshItem stores the item and adapter in fields, restores the bar
 * from the item's saved progress, and attaches onPlayListener only when this item is the one
 * playing. A tap on the icon runs onAudioClick, which plays a cached file or downloads it first.
 * playAudio toggles between stop and play, and clears every item's isPlay flag before marking this
 * one. Progress is kept in FavorDataItem.progress, so it survives recycling, while the listener
 * callbacks repaint the bar and icon. In send-message mode the playback controls are disabled, and
 * a tap on the row reports a click instead.
 */
package com.ixvelor.sfim.favor.viewholder;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.aysnhttpclient.FileTransfer;
import com.ixvelor.sfim.common.aysnhttpclient.TransferCallback;
import com.ixvelor.sfim.common.media.model.AbsAudioSender;
import com.ixvelor.sfim.common.media.model.MediaItem;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.imageview.RoundImageViewWithBorder;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.storage.StorageType;
import com.ixvelor.sfim.common.util.storage.StorageUtils;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.favor.adapter.FavorDataAdapter;
import com.ixvelor.sfim.favor.bean.FavorAudioBean;
import com.ixvelor.sfim.favor.item.AbsFavorItem;
import com.ixvelor.sfim.favor.item.FavorDataItem;
import com.ixvelor.sfim.main.activity.MyFavoriteActivity;
import com.ixvelor.sfim.moment.model.MomentAudioSender;
import com.ixvelor.sfim.moment.model.bean.MomentAudioBean;

import java.util.List;

public class FavorAudioViewHolder extends AbsFavorViewHolder<FavorDataItem>{
    /**
     * Delay value passed to MomentAudioSender.play whenever playback starts from a click.
     */
    private static final int CLICK_TOPLAY_AUDIO_DELAY = 500;
    /**
     * Host prefix that onAudioClick replaces with the current operator's image host to build the
     * download address.
     */
    protected static final String NOS_DOMAIN = "http://sf.nos.netease.im";

    private RoundImageViewWithBorder mFavorAvatarIV;
    private TextView mFavorNameTV;
    private TextView mFavorDateTV;
    private TextView mAudioLengthTV;
    private LinearLayout mFavorAudioLayout;
    private ImageView mAudioSignIV;
    private SeekBar mFavorAudioSeekBar;

    /**
     * Bean of the item bound most recently; onAudioClick and onCompletePlay read its URL and
     * length.
     */
    private FavorAudioBean mAudioBean;

    private MomentAudioSender momentAudioControl;
    /**
     * Copied from MyFavoriteActivity.sendMsgFlag in initData; when true, the row only reports
     * clicks and its playback controls are disabled.
     */
    private boolean isSendMsg = false;
    private MomentAudioBean mCurAudioBean = null;
    private TextView mCurAudioTimeTV = null;
    /**
     * Built by onAudioClick and used by playAudioEx; it holds the URL, the duration and the local
     * file path.
     */
    private MomentAudioBean mClkAudioBean = null;
    private String mClkAudioUrl = null;
    /**
     * Last position reported by updatePlayingProgress; onEndPlay saves it into the item.
     */
    private int mSeconds = 0;
    private Handler mHandler;
    /**
     * mItem and mAdapter are overwritten on every refreshItem, so the listener callbacks act on
     * whichever item this holder bound last.
     */
    private FavorDataItem mItem;
    private FavorDataAdapter mAdapter;
    /**
     * Set when the user drags the bar while this item plays; playback is stopped then and
     * restarted from the new position on release.
     */
    private boolean isTrackingTouch = false;

    public FavorAudioViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initData() {
        // Send-message mode can only be turned on by a MyFavoriteActivity context; any other
        // context leaves isSendMsg false.
        if (mContext instanceof MyFavoriteActivity){
            isSendMsg = ((MyFavoriteActivity) mContext).sendMsgFlag;
        }

    }

    @Override
    public void initViews() {

        mFavorAvatarIV = (RoundImageViewWithBorder) mConvertView.findViewById(R.id.favor_avatar);
        mFavorNameTV = (TextView) mConvertView.findViewById(R.id.favor_name);
        mFavorDateTV = (TextView) mConvertView.findViewById(R.id.favor_date);
        mAudioLengthTV = (TextView) mConvertView.findViewById(R.id.favor_audio_length);
        mFavorAudioLayout = (LinearLayout) mConvertView.findViewById(R.id.favor_audio_layout);
        mAudioSignIV = (ImageView) mConvertView.findViewById(R.id.iv_favorite_audio_play);
        mFavorAudioSeekBar = (SeekBar) mConvertView.findViewById(R.id.seekBar_favorite_audio);
        mCurAudioTimeTV = (TextView) mConvertView.findViewById(R.id.favor_audio_length);
    }

    @Override
    public void refreshItem(final FavorDataAdapter adapter, final int position, FavorDataItem item) {
        mAdapter = adapter;
        mItem = item;

        // Created once per holder and used only to clear the bar shortly after playback completes.
        if (mHandler == null) {
            mHandler = new Handler();
        }

        mAudioBean = (FavorAudioBean) item.mFavorBean;
        PickerImageLoader.loadFavoriteBackground(mAudioBean.getHeadAvatarUrl(), mFavorAvatarIV);
        mFavorNameTV.setText(adapter.highLightText(mAudioBean.getHeadName()));
        mFavorDateTV.setText(TimeUtils.getTimeShowString(mAudioBean.getFavorDate(), true));

        // The old listener is removed while the max and progress are restored from the item; a new
        // listener is attached at the end of this method.
        mFavorAudioSeekBar.setOnSeekBarChangeListener(null);

        mCurAudioTimeTV.setText(String.format(mContext.getString(R.string.favor_audio_length), TimeUtils.formatAudioLength(mAudioBean.getAudioLength())));
        // The bar's max and progress use the same units as getAudioLength, item.progress and the
        // sender's positions. For example, a length of 5000 gives a bar from 0 to 5000.
        mFavorAudioSeekBar.setMax((int)mAudioBean.getAudioLength());
        mFavorAudioSeekBar.setProgress((int) item.progress);

        if(null == momentAudioControl) {
            momentAudioControl = MomentAudioSender.getInstance(mContext);
        }

        int progressResId;
        int thumbResId;
        int playIconResId;

        // The holder takes over the sender's listener only when the sender is playing and this
        // item is flagged as playing. A recycled holder that now shows another item releases the
        // listener, but only if the listener is its own.
        if (momentAudioControl.isPlaying() && item.isPlay) {
            momentAudioControl.setAudioControllerListener(onPlayListener);
            progressResId = R.drawable.seekbar_play_bg_right;
            thumbResId = R.drawable.seekbar_thum_red;
            playIconResId = R.drawable.btn_chat_zantin_selector;
        }else {
            // The equality check keeps this holder from detaching a listener that belongs to a
            // different holder whose item is currently playing.
            if (momentAudioControl.getAudioControllerListener() != null && momentAudioControl.getAudioControllerListener().equals(onPlayListener)) {
                momentAudioControl.setAudioControllerListener(null);
            }
            progressResId = R.drawable.seekbar_normal_bg_right;
            thumbResId = R.drawable.seekbar_thum_gray;
            playIconResId = R.drawable.btn_chat_bofan_selector;
        }
        changeSeekBarColor(progressResId, thumbResId, playIconResId);

        // Send-message mode: the icon and the bar are disabled, and a tap on the row reports
        // onFavorClick with the position.
        if (isSendMsg){
            mAudioSignIV.setClickable(false);
            mFavorAudioSeekBar.setClickable(false);
            mFavorAudioSeekBar.setEnabled(false);
            mAudioSignIV.setEnabled(false);
            mConvertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdapter != null && mAdapter.mListener != null){
                        mAdapter.mListener.onFavorClick(position, mConvertView);
                    }
                }
            });
        }else {
            // In normal mode the row itself ignores taps and only the play icon responds; a long
            // press makes the row clickable so the adapter's long-click handling can proceed.
            mConvertView.setClickable(false);
            mConvertView.setEnabled(true);
            mAudioSignIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAudioClick();
                }
            });
        }
        // The long press is set in both modes; it re-enables row clicks before it notifies the
        // listener.
        mConvertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mConvertView.setClickable(true);
                mConvertView.setEnabled(true);
                if (mAdapter != null && mAdapter.mListener != null){
                    mAdapter.mListener.onFavorLongClick(position, mConvertView);
                    return true;
                }
                return false;
            }
        });

        mFavorAudioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging while nothing plays only moves the bar; the new value is saved on
                // release, and the next play uses it through seekTo.
                if (!momentAudioControl.isPlaying()) {
                    return;
                }
                if (mItem != null && mItem.isPlay) {
                    isTrackingTouch = true;
                    // isTrackingTouch is set before stop, so onEndPlay, if it is called, keeps the
                    // playing colours instead of the idle ones.
                    momentAudioControl.stop();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving before onAudioClick means onAudioControllerReady seeks to the position
                // where the user released the bar.
                saveProgress(seekBar.getProgress());
                if (isTrackingTouch) {
                    // Restarts playback; the sender is already stopped, so playAudio starts the
                    // clip instead of toggling it off.
                    onAudioClick();
                    isTrackingTouch = false;
                }
            }
        });

    }

    private void onAudioClick() {
        // With an empty URL the tap does nothing.
        String audioUrl = mAudioBean.getAudioUrl();
        if (!TextUtils.isEmpty(audioUrl)) {
            JSONObject json = new JSONObject();
            json.put("url", audioUrl);
            json.put("duration", mAudioBean.getAudioLength());
            // The local path is derived from the original URL, so later taps find the cached file
            // whichever host it was downloaded from.
            mClkAudioBean = new MomentAudioBean(json, StorageUtils.getWritePath(NimApplication.getInstance(), StringUtil.toFileName(audioUrl),  StorageType.TYPE_AUDIO));
            mClkAudioUrl = audioUrl;
            // For example, a second tap on a clip that is already downloaded plays it at once,
            // without the loading dialog.
            if (StorageUtils.isFileExists(StringUtil.toFileName(audioUrl), StorageType.TYPE_AUDIO)) {
                playAudio();
            } else {
                // The dialog is dismissed on every outcome of downloadAudioFile: success, the
                // failure callback, or a thrown exception.
                LoadingDialog.show(mContext, mContext.getString(R.string.loading), false);
                // the local file is named after the original url, the download goes to the current image host
                downloadAudioFile(mClkAudioUrl, mClkAudioUrl.replace(NOS_DOMAIN, CurrentOperatorHolder.current.getImgHost()));
            }
        }
    }

    private void downloadAudioFile(String fileId, String srcUrl) {
        try {
            // fileId only names the local file, while srcUrl is the address the bytes are fetched
            // from.
            FileTransfer.downloadFile(mContext, srcUrl, StorageUtils.getWritePath(NimApplication.getInstance(), StringUtil.toFileName(fileId), StorageType.TYPE_AUDIO), new TransferCallback() {
                @Override
                public void onProgress(int cur, int max) {
                }

                @Override
                public void onSuccess(int code, String msg, String url) {
                    LoadingDialog.dismiss();
                    // Playback starts as soon as the download succeeds; progress callbacks are
                    // ignored.
                    playAudio();
                }

                @Override
                public void onFailure() {
                    LoadingDialog.dismiss();
                    ToastUtil.show(mContext, mContext.getString(R.string.file_download_failed));
                }
            });
        } catch (Exception ex) {
            LogUtil.error("downloadAudioFile", Log.getStackTraceString(ex));
            LoadingDialog.dismiss();
            ToastUtil.show(mContext, mContext.getString(R.string.file_download_failed));
        }
    }

    private void playAudio() {
        if(null == momentAudioControl) {
            momentAudioControl = MomentAudioSender.getInstance(mContext);
        }
        // If this item is already playing, the tap stops it and clears all flags, which toggles it
        // off. If another item is playing, that one is stopped and this one starts.
        if(momentAudioControl.isPlaying()) {
            if(mItem.isPlay) {
                momentAudioControl.stop();
                savePlayPosition();
                return;
            } else {
                momentAudioControl.stop();
            }
        }
        playAudioEx();
        // Every FavorDataItem's isPlay is cleared, then this item is flagged, so after this call
        // only this item is marked as playing.
        savePlayPosition();
        mItem.isPlay = true;
    }

    private void playAudioEx() {
        if(null == momentAudioControl) {
            momentAudioControl = MomentAudioSender.getInstance(mContext);
        }
        momentAudioControl.play(CLICK_TOPLAY_AUDIO_DELAY, mClkAudioBean, onPlayListener);
    }

    /**
     * Clears isPlay on every FavorDataItem in the adapter's list; items of other types are
     * skipped.
     */
    private void savePlayPosition() {
        List<AbsFavorItem> items = mAdapter.getData();
        for (int i=0; i<items.size();i++){
            AbsFavorItem baseItem =items.get(i);
            if (baseItem instanceof FavorDataItem){
                ((FavorDataItem) baseItem).isPlay = false;
            }
        }
    }

    private int getProgress() {
        return (int)mItem.progress;
    }

    private void saveProgress(long progress) {
        mItem.progress = progress;
    }

    /**
     * Handed to MomentAudioSender while this item plays; its callbacks repaint this holder's bar
     * and icon and store progress into mItem.
     */
    private AbsAudioSender.AudioControllerListener onPlayListener = new AbsAudioSender.AudioControllerListener() {

        @Override
        public void onAudioControllerReady(MediaItem item, AudioPlayer mAudioPlayer) {
            // Resumes from the saved progress, for example 0 for a fresh clip, or the point where
            // the user released the bar.
            momentAudioControl.seekTo(getProgress());
            changeSeekBarColor(R.drawable.seekbar_play_bg_right, R.drawable.seekbar_thum_red, R.drawable.btn_chat_zantin_selector);
            mFavorAudioSeekBar.setProgress(getProgress());
        }

        @Override
        public void onEndPlay(MediaItem item) {
            int progressResId;

            int thumbResId;

            int playIconResId;

            // While the bar is being dragged, the icon keeps its playing state, because playback
            // restarts on release.
            if (isTrackingTouch) {
                progressResId = R.drawable.seekbar_play_bg_right;
                thumbResId = R.drawable.seekbar_thum_red;
                playIconResId = R.drawable.btn_chat_zantin_selector;
            } else {
                progressResId = R.drawable.seekbar_normal_bg_right;
                thumbResId = R.drawable.seekbar_thum_gray;
                playIconResId = R.drawable.btn_chat_bofan_selector;
            }

            changeSeekBarColor(progressResId, thumbResId, playIconResId);
            // Stores the last reported position, so rebinding the item shows the bar where
            // playback stopped.
            saveProgress(mSeconds);
        }

        @Override
        public void updatePlayingProgress(MediaItem item, long currentPosition) {
            mSeconds = (int)currentPosition;
            // Positions beyond the item's length are ignored, so the bar does not overshoot.
            if(mSeconds > item.getTime()) {
                return;
            }

            mFavorAudioSeekBar.setProgress(mSeconds);
        }

        @Override
        public void onCompletePlay(final MediaItem item) {
            long totalDuration = mAudioBean.getAudioLength();
            mFavorAudioSeekBar.setProgress((int)totalDuration);
            changeSeekBarColor(R.drawable.seekbar_normal_bg_right, R.drawable.seekbar_thum_gray, R.drawable.btn_chat_bofan_selector);
            // The saved progress resets to 0, so the next play starts at the beginning; the bar is
            // shown full first and cleared after a short delay.
            saveProgress(0);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFavorAudioSeekBar.setProgress(0);
                }
            }, 10);
        }
    };

    private void changeSeekBarColor(int progressId, int thumbId, int signId) {
        Drawable seekbarDrawabel = mContext.getResources().getDrawable(progressId);
        // The new drawable takes the old one's bounds, so it is drawn at the same size straight
        // away.
        seekbarDrawabel.setBounds(mFavorAudioSeekBar.getProgressDrawable().getBounds());
        mFavorAudioSeekBar.setProgressDrawable(seekbarDrawabel);

        Drawable thumDrawable = mContext.getResources().getDrawable(thumbId);
        mFavorAudioSeekBar.setThumb(thumDrawable);

        mAudioSignIV.setImageResource(signId);
    }
}
