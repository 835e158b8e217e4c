package com.ixvelor.sfim.session.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.style.ReplacementSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.pager.SfViewPager;
import com.ixvelor.sfim.common.ui.button.RecordButton;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.ui.listview.ListViewUtil;
import com.ixvelor.sfim.common.ui.timewidget.Anticlockwise;
import com.ixvelor.sfim.common.util.sys.KeyboardUtil;
import com.ixvelor.sfim.filepicker.FilePickerBuilder;
import com.ixvelor.sfim.meeting.util.UserGuideHelper;
import com.ixvelor.sfim.meeting.util.UserGuideView;
import com.ixvelor.sfim.session.audio.AudioPlayerManager;
import com.ixvelor.sfim.session.emoji.EmojiPanel;
import com.ixvelor.sfim.session.emoji.EmojiSendListener;
import com.ixvelor.sfim.session.helper.VideoProcessHelper;
import com.ixvelor.sfim.session.adapter.MoreFunctionItem;
import com.ixvelor.sfim.team.model.ATBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import evvirel.commons.util.Logger2;

public abstract class AbsMessageActivity extends AbsBaseMessageActivity implements IAudioRecordCallback, EmojiSendListener {

    protected ViewGroup bottomContainer;
    protected View functionPanel;
    protected View mPluginPanel;
    protected ImageView deleteVoiceButton;
    protected View leftToolbar;
    protected View mAddButton;
    protected TextView mLabelView;
    protected ImageView initFromIntent;
    protected TextView releaseMessageViews;
    protected ImageView emojiIcon;
    protected RecordButton recordButton;
    protected Chronometer recordTimer;
    protected Anticlockwise bindUnreadBanner;
    protected View recordControlView;
    protected TextView cancelRecordButton;
    protected TextView countText;
    protected LinearLayout bottomInputLayout;
    protected EditText inputEdit;
    protected Button sendButton;
    private SfViewPager viewPager;
    private ImageView communicationModeImage;
    private Chronometer communicationTimer;
    private TextView pressToTalkTips;
    private TextView pressToRecordTips;
    protected FrameLayout recordFrameLayout;
    protected View forwardButton;
    protected View audioMessageButton;
    protected View cameraView;
    protected View emojiButton;
    protected View bottomOverlay;
    protected View bottomPanel;
    protected ViewPager emojiPager;
    protected LinearLayout emojiContainer;
    protected Map<Integer, String> emojiTextMap;
    protected Map<Integer, Integer> emojiResMap;
    protected Map<Integer, EmojiPanel> emojiCache;
    protected RadioGroup emojiTabGroup;
    protected List<MoreFunctionItem> attachTabs;
    protected AudioRecorder audioRecorder;
    protected VideoProcessHelper sessionHelper;
    protected FrameLayout audioTextSwitchLayout;
    protected FrameLayout audioPlayLayout;
    private Runnable hideRecordTask;
    private String atInputText;
    private LinearLayout emojiLayout;
    private View mNotifyBar;
    private TextView mNotifyText;
    private XCRoundImageView avatarView;
    private AudioPlayerManager audioPlayer;
    protected boolean isInputEnabled = true;
    private boolean mInitialized = false;
    private boolean isInputLocked = false;
    private Handler uiHandler = new Handler();
    /**
     * Reposts itself every 3000 ms, so once started it keeps calling refreshRecordState(2) until
     * removed from uiHandler. It is started on ACTION_DOWN and removed on ACTION_UP or
     * ACTION_CANCEL, so the talk button must see one of those to stop the loop.
     */
    private Runnable repeatCheckTask = new Runnable() {
        @Override
        public void run() {
            refreshRecordState(2);
            uiHandler.postDelayed(repeatCheckTask, 3000L);
        }
    };
    protected String[] emojiCategoryNames = new String[] { "ajmd" };
    protected int[] emojiCategoryIcons = new int[] { R.drawable.ajmd_bg };
    private boolean recording = false;
    protected List<ATBean> atList = new ArrayList<>();
    private Runnable showKeyboardPanelTask = new Runnable() {
        @Override
        public void run() {
            emojiLayout.setVisibility(View.VISIBLE);
        }
    };
    private Runnable showEmojiPanelTask = new Runnable() {
        @Override
        public void run() {
            functionPanel.setVisibility(View.VISIBLE);
        }
    };
    private Runnable showPluginPanelTask = new Runnable() {
        @Override
        public void run() {
            mPluginPanel.setVisibility(View.VISIBLE);
        }
    };
    // 根据底部面板是否显示来切换软键盘
    private Runnable softInputTask = new Runnable() {
        @Override
        public void run() {
            boolean panelVisible = bottomPanel.getVisibility() == View.VISIBLE;
            showSoftInput(inputEdit, !panelVisible);
        }
    };
    private Runnable hideNewMessageTipTask = new Runnable() {
        @Override
        public void run() {
            mNotifyBar.setVisibility(View.GONE);
        }
    };

    /**
     * Reports the span's width as the measured text width rounded to the nearest pixel, so 12.4 px
     * gives 12 and 12.5 gives 13. It draws the text unchanged at the baseline y.
     */
    private static class MeasuredTextSpan extends ReplacementSpan {
        private float measureText(Paint paint, CharSequence text, int start, int end) {
            return paint.measureText(text, start, end);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                         int top, int y, int bottom, Paint paint) {

            canvas.drawText(text, start, end, x, y, paint);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return Math.round(measureText(paint, text, start, end));
        }
    }

    private void inflateNewMessageTip() {
        View.inflate(this, R.layout.new_message_tip_layout, bottomContainer);
        mNotifyBar = bottomContainer.findViewById(R.id.new_message_tip_layout);
        mNotifyBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToLatestMessage();
                mNotifyBar.setVisibility(View.GONE);
            }
        });

        mNotifyText= (TextView) mNotifyBar.findViewById(R.id.new_message_tip_text_view);
        avatarView = (XCRoundImageView) mNotifyBar.findViewById(R.id.new_message_tip_head_image_view);
    }

    private void scrollToLatestMessage() {
        ListViewUtil.scrollToBottom(messageListView);
    }

    private void cancelHideNewMessageTip() {
        if (hideNewMessageTipTask != null) {
            handler.removeCallbacks(hideNewMessageTipTask);
        }
    }

    private boolean canStartRecording() {
        // Recording may start when there is no recorder yet or the current one is not recording.
        return audioRecorder == null || !audioRecorder.isRecording();
    }

    private void initAudioRecordHelper() {
        sessionHelper = new VideoProcessHelper(this, new VideoProcessHelper.VideoProcessCallback() {
            @Override
            public void onVideoProcessed(File file, long totalDuration, int width, int height, String outputpath) {
                sendVideo(sessionId, getSessionType2(), file, totalDuration, width, height, outputpath);
            }
        });
    }

    private void openFilePicker() {
        // Request code 4099 identifies this picker's result when it returns to the activity.
        new FilePickerBuilder()
                .withActivity(this)
                .requestCode(4099)
                .multiSelect(false)
                .start();
    }

    private void initMessageRenderers() {
        collectAttachment(1);
        collectAttachment(2);
        collectAttachment(13);
        collectAttachment(3);
        collectAttachment(4);
        collectAttachment(11);
        collectAttachment(8);
        collectAttachment(7);
        collectAttachment(6);
        collectAttachment(5);
        collectAttachment(9);
        collectAttachment(10);
    }

    /**
     * 去掉@
     */
    private void trimAtMentions() {
        // Drops exactly one trailing '@', either the ASCII or the full-width form, so "hi @"
        // becomes "hi ". atInputText must be non-null here.
        if (atInputText.endsWith("@") || atInputText.endsWith("＠")) {
            atInputText = atInputText.substring(0, atInputText.length() - 1);
        }
        String temp = atInputText;
        // Removes each mention whose name no longer appears in the trimmed text, so atList keeps
        // only mentions still present in the input.
        if (atList != null && !atList.isEmpty()) {
            Iterator<ATBean> iterator = atList.iterator();
            while (iterator.hasNext()) {
                ATBean bean = iterator.next();
                if (!(temp.contains(bean.getName()))
                        || temp.indexOf(bean.getName()) + bean.getName().length() > temp.length()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 显示聊天引导图
     */
    private void showMultiMsgGuide() {
        UserGuideView.GuideConfig config = new UserGuideView.GuideConfig();
        config.highlightView = null;
        // The chat_guide resource is cast directly to BitmapDrawable.
        BitmapDrawable drawable = ((BitmapDrawable) getResources().getDrawable(R.drawable.chat_guide));
        config.guideBitmap = drawable != null ? drawable.getBitmap() : null;
        config.dismissOnTouch = true;
        config.marginTop = 200;
        UserGuideHelper.show(this, "multi_msg_event", config);
    }

    public class ViewPagerAdapter extends PagerAdapter {
        List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    private void scheduleResetPanels() {
        if (hideRecordTask == null) {
            // The task is built once and then reused, so handler.removeCallbacks with the same
            // instance can cancel a pending run.
            hideRecordTask = new Runnable() {
                @Override
                public void run() {
                    hideKeyboard();
                    hideEmojiPanel();
                    hideTipPanel();
                    hidePluginPanel();
                }
            };
        }
        // Waits one double-tap timeout before hiding the keyboard and all panels.
        handler.postDelayed(hideRecordTask, ViewConfiguration.getDoubleTapTimeout());
    }

    private void handleLocationPlus() {
        Analytics.onEventParam("plus_view", "type", "location");
        requestLocationService();
        // When sessionId equals the current user's accid, this is the chat with oneself, and a
        // second analytics event is logged.
        if (sessionId.equals(AccountManager.getCurrentUser().accid)) {
            Analytics.onEventParam("file2pc_view", "type", "location");
        }
    }

    private void handlePhotoPlus() {
        Analytics.onEventParam("plus_view", "type", "photo");
        if (isFunctionEnabled("m_send_picture")) {
            pickImage(false, 9, 2);
        }
        // Same check as for location: a chat with oneself also logs the file2pc event.
        if (sessionId.equals(AccountManager.getCurrentUser().accid)) {
            Analytics.onEventParam("file2pc_view", "type", "photo");
        }
    }

    private void toggleKeyboardPanel() {
        if (emojiLayout == null || emojiLayout.getVisibility() == View.GONE) {
            showKeyboardPanel();
        } else {
            hideTipPanel();
        }
    }

    private void resetVoiceRecordState() {
        if (audioRecorder != null && !audioPlayer.isStopped())
        {
            finishVoiceRecord(true);
        }
        if (audioPlayer != null && !audioPlayer.isStopped())
        {
            audioPlayer.stop();
        }
        // Resets the record UI only while the voice panel is visible and the pager shows page 1,
        // the record page. Page 0 is the talk page.
        if (mPluginPanel != null && mPluginPanel.getVisibility() == View.VISIBLE
                && viewPager.getCurrentItem() == 1) {
            recordControlView.setVisibility(View.GONE);
            recordTimer.setVisibility(View.VISIBLE);
            // Restores the pager's swipe and the mode switch that are hidden while recording.
            recordTimer.setText("00:00");
            bindUnreadBanner.setVisibility(View.INVISIBLE);
            if (recordControlView.getVisibility() == View.VISIBLE) {
                recordControlView.setVisibility(View.GONE);
            }
            if (leftToolbar.getVisibility() != View.VISIBLE) {
                leftToolbar.setVisibility(View.VISIBLE);
                mAddButton.setVisibility(View.VISIBLE);
                viewPager.setScrollble(true);
            }
            recordButton.setRecordState(RecordButton.RecordState.RECORD_IDLE);
        }
    }

    private void hideKeyboard() {
        handler.removeCallbacks(softInputTask);
        KeyboardUtil.showKeyboard(this, false);
        inputEdit.clearFocus();
    }

    private void showTextInput() {
        // 显示输入法
        sendButton.setVisibility(View.GONE);
        inputEdit.setVisibility(View.VISIBLE);
        forwardButton.setVisibility(View.VISIBLE);
        audioMessageButton.setVisibility(View.GONE);
    }

    private void showKeyboardPanel() {
        hideKeyboard();
        hideEmojiPanel();
        showTextInput();
        hidePluginPanel();
        inputEdit.requestFocus();
        // The layout is also made visible at once. The delayed task sets VISIBLE again after 200
        // ms.
        handler.postDelayed(showKeyboardPanelTask, 200L);
        emojiLayout.setVisibility(View.VISIBLE);

        initEmojiCategories();

        updateEmojiHelper();

        // The listener is replaced on every call, so repeated calls do not add listeners.
        emojiTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateEmojiHelper();
                reportEmoticonView(checkedId);
            }
        });
        ListViewUtil.scrollToBottom(messageListView);
    }

    private void updateEmojiHelper() {
        // Each tab's radio id is the key into emojiResMap, emojiTextMap and emojiCache, so a panel
        // is built once per tab and then reused.
        int emotionType = emojiTabGroup.getCheckedRadioButtonId();
        removeEmojiPagesExcept(emotionType);
        EmojiPanel emotionHelper = emojiCache.get(emotionType);
        if (emotionHelper == null) {
            emotionHelper = new EmojiPanel(AbsMessageActivity.this, AbsMessageActivity.this, emojiPager,
                    emojiContainer, emojiResMap.get(emotionType).intValue(),
                    emojiTextMap.containsKey(emotionType) ? emojiTextMap.get(emotionType) : null);
            emojiCache.put(emotionType, emotionHelper);
        }
        emotionHelper.show();
    }

    /**
     * 初始化所有表情包种类
     */
    private void initEmojiCategories() {
        // 如果已初始化过就跳过
        if (emojiResMap == null) {
            emojiTextMap = new HashMap<>();
            emojiResMap = new HashMap<>();
            emojiCache = new HashMap<>();

            // Built-in tab ids get types 0 and 1. Each category added below gets type 2.
            initEmojiPageTypes();

            // 加载表情
            for (int i = 0; i < emojiCategoryNames.length; i++) {
                String emotName = emojiCategoryNames[i];
                RadioButton tab = new RadioButton(this);
                // A generated id is needed because the id is used as the map key, and the radio
                // group needs a distinct id per child.
                tab.setId(View.generateViewId());
                tab.setBackgroundResource(emojiCategoryIcons[i]);
                // A drawable with a null bitmap replaces the default radio circle, so only the
                // background icon shows.
                tab.setButtonDrawable(new BitmapDrawable((Bitmap) null));
                int size = getResources().getDimensionPixelOffset(R.dimen.margin_larger_x);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                // size is reused to hold the left margin, applied after the view is added through
                // setLayoutParams.
                size = getResources().getDimensionPixelOffset(R.dimen.margin_mid_x);
                emojiTabGroup.addView(tab, lp);
                lp.setMargins(size, 0, 0, 0);
                tab.setLayoutParams(lp);
                emojiTextMap.put(tab.getId(), emotName);
                emojiResMap.put(tab.getId(), 2);
            }
        }
    }

    /**
     * 所有表情包类型图类型
     */
    private void initEmojiPageTypes() {
        emojiResMap.put(R.id.emoj_note, 0);
        emojiResMap.put(R.id.expression_note, 1);
    }

    private void showMoreFunctionPanel() {
        initMoreFunctionView();
        hideTipPanel();
        hideKeyboard();
        hidePluginPanel();
        // The panel appears 200 ms later, after the keyboard has gone. The list scrolls at 250 ms,
        // once the panel takes space.
        handler.postDelayed(showEmojiPanelTask, 200L);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ListViewUtil.scrollToBottom(messageListView);
            }
        }, 250L);
    }

    private void showVoicePanel() {
        // 隐藏输入法
        forwardButton.setVisibility(View.VISIBLE);
        audioMessageButton.setVisibility(View.GONE);
        inputEdit.setVisibility(View.INVISIBLE);
        emojiButton.setVisibility(View.INVISIBLE);
        cameraView.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);

        initVoicePanel();

        hideTipPanel();
        hideKeyboard();
        hideEmojiPanel();
        // Same timing as the more-function panel: panel at 200 ms, scroll at 250 ms.
        handler.postDelayed(showPluginPanelTask, 200L);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ListViewUtil.scrollToBottom(messageListView);
            }
        }, 250L);
    }

    /**
     * 初始化语音面板
     */
    private void initVoicePanel() {
        // mPluginPanel being null marks the first call. Views are inflated and wired only once,
        // but the touch and record setup below runs on every call.
        if (mPluginPanel == null) {
            View.inflate(this, R.layout.message_activity_voice_viewpager, bottomInputLayout);
            mPluginPanel = findViewById(R.id.voiceFunctionLayout);
            mLabelView = (TextView) mPluginPanel.findViewById(R.id.talkmode);
            mLabelView.setTextColor(getResources().getColor(R.color.color_talkmode_choosed));
            initFromIntent = (ImageView) mPluginPanel.findViewById(R.id.talkDot);

            releaseMessageViews = (TextView) mPluginPanel.findViewById(R.id.recordmode);
            emojiIcon = (ImageView) mPluginPanel.findViewById(R.id.recordDot);

            recordControlView = mPluginPanel.findViewById(R.id.record_controlView);
            cancelRecordButton = (TextView) recordControlView.findViewById(R.id.cancelRecordTv);
            countText = (TextView) recordControlView.findViewById(R.id.sendRecordTv);

            viewPager = (SfViewPager) mPluginPanel.findViewById(R.id.voicePager);

            leftToolbar = mPluginPanel.findViewById(R.id.switch_talk_record);

            mAddButton = mPluginPanel.findViewById(R.id.switch_dot);

            View talkView = getLayoutInflater().inflate(R.layout.message_activity_voice_commu, null);
            pressToTalkTips = (TextView) talkView.findViewById(R.id.press_to_talk_tips);
            communicationModeImage = (ImageView) talkView.findViewById(R.id.communication_mode);
            communicationModeImage.setImageResource(R.drawable.talk_normal);
            communicationTimer = (Chronometer) talkView.findViewById(R.id.newTime);
            communicationTimer.setOnChronometerTickListener(recordTickListener);

            View recordView = getLayoutInflater().inflate(R.layout.message_activity_voice_record, null);
            recordButton = (RecordButton) recordView.findViewById(R.id.recordModeBtn);

            recordButton.setRecordState(RecordButton.RecordState.RECORD_IDLE);
            pressToRecordTips = (TextView) recordView.findViewById(R.id.press_to_record_tips);
            recordTimer = (Chronometer) recordView.findViewById(R.id.recordTimer);
            recordTimer.setOnChronometerTickListener(recordTickListener);
            bindUnreadBanner = (Anticlockwise) recordView.findViewById(R.id.countDownTimer);

            // Page order matters: index 0 is talk and index 1 is record. The page index checks
            // here and in resetVoiceRecordState rely on it.
            List<View> views = new ArrayList<View>();
            views.add(talkView);
            views.add(recordView);
            ViewPagerAdapter adapter = new ViewPagerAdapter(views);
            viewPager.setAdapter(adapter);

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    Logger2.debug(AbsMessageActivity.class, "onPageScrollStateChanged " + state);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // position is the page at the left edge during a scroll, so the labels switch
                    // as soon as a swipe passes onto a page.
                    switch (position) {
                        case 0:
                            mLabelView.setTextColor(getResources().getColor(R.color.color_talkmode_choosed));
                            initFromIntent.setVisibility(View.VISIBLE);
                            emojiIcon.setVisibility(View.GONE);
                            releaseMessageViews.setTextColor(getResources().getColor(com.zenrinex.avchat.R.color.black));
                            break;
                        case 1:
                            releaseMessageViews.setTextColor(getResources().getColor(R.color.color_talkmode_choosed));
                            emojiIcon.setVisibility(View.VISIBLE);
                            initFromIntent.setVisibility(View.GONE);
                            mLabelView.setTextColor(getResources().getColor(com.zenrinex.avchat.R.color.black));
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    Logger2.debug(AbsMessageActivity.class, "onPageSelected " + position);
                }
            });

            mLabelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(0);
                }
            });

            releaseMessageViews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(1);
                }
            });
            // Cleared on first inflation so initTalkButtonTouch attaches its listener. While
            // isInputLocked is true, that setup is skipped.
            isInputLocked = false;

        }

        initTalkButtonTouch();

        initRecordButtons();
    }

    private void initMoreFunctionView() {
        // The more-function layout is inflated only once per activity.
        if (mInitialized) {
            return;
        }
        mInitialized = true;
        // 加载more_function布局To bottomInputLayout
        View.inflate(this, R.layout.message_activity_more_function_layout, bottomInputLayout);
        functionPanel = findViewById(R.id.moreFuntionLayout);
        loadPanelItems();
    }

    /**
     * 初始化语音对讲按钮的触摸监听
     */
    private void initTalkButtonTouch() {
        if (isInputLocked) {
            return;
        }
        pressToTalkTips.setVisibility(View.VISIBLE);
        communicationModeImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Stops the voice pager from taking over the gesture, so a drag on the talk button
                // does not swipe pages.
                communicationModeImage.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Logger2.debug(AbsMessageActivity.class, "down");
                    recording = true;
                    pressToTalkTips.setVisibility(View.INVISIBLE);
                    initAudioRecorder();
                    startVoiceRecord();
                    uiHandler.postDelayed(repeatCheckTask, 3000L);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    Logger2.debug(AbsMessageActivity.class, "up");
                    recording = false;
                    pressToTalkTips.setVisibility(View.VISIBLE);
                    // Releasing over deleteVoiceButton passes true; otherwise false is passed.
                    finishVoiceRecord(isTouchInView(deleteVoiceButton,
                            (int) event.getRawX(), (int) event.getRawY()));
                    if (repeatCheckTask != null) {
                        // Stops the 3000 ms repeat loop started on ACTION_DOWN.
                        uiHandler.removeCallbacks(repeatCheckTask);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    Log.e("\u76d1\u542civ\u89e6\u6478\u4e8b\u4ef6", "move");
                    recording = false;
                    // While the finger moves, the hint follows whether it is over
                    // deleteVoiceButton.
                    updateCancelHint(isTouchInView(deleteVoiceButton,
                            (int) event.getRawX(), (int) event.getRawY()));
                }
                // Returning false leaves the event unconsumed, so later events of the gesture
                // depend on the view's own handling.
                return false;
            }
        });
    }

    private String getMoveToCancelHint() {
        return getString(R.string.move_to) + "<img src='2131231301'/>" +
                getString(R.string.cancel_send);
    }

}
