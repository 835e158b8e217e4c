/*
 * Shows one post in detail, with its comments below it. The post's header is inflated from the
 * list-item layout and added as the header row of a ListView. The list supports pull-to-refresh
 * and load-more, and an input bar with an emoji panel posts comments and replies. Image, audio and
 * video previews open from the header. Each server call is a request object whose execute()
 * returns nothing here; results come back as EventBus events to the onEventMainThread overloads,
 * which are only registered between onResume and onPause. Those handlers share the comments list
 * (which also backs the adapter), commentPage, commentTotal and the mode flags. onCreate must read
 * the intent, build views and build the list before fillDetail runs.
 */
package com.ixvelor.sfim.dickonline.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.aysnhttpclient.FileTransfer;
import com.ixvelor.sfim.common.aysnhttpclient.TransferCallback;
import com.ixvelor.sfim.common.handler.DelayedHandlerHelper;
import com.ixvelor.sfim.common.eventbus.DickCommentEvent;
import com.ixvelor.sfim.common.eventbus.DickOnlineCommentsEvent;
import com.ixvelor.sfim.common.eventbus.PageStateEvent;
import com.ixvelor.sfim.common.eventbus.FlagEvent;
import com.ixvelor.sfim.common.eventbus.DickOnlineListEvent2;
import com.ixvelor.sfim.common.eventbus.ToggleEvent;
import com.ixvelor.sfim.common.eventbus.DickReplyCommentEvent;
import com.ixvelor.sfim.common.http.culture.CultureCommentDeleteRequest;
import com.ixvelor.sfim.common.http.culture.CultureCommentListRequest;
import com.ixvelor.sfim.common.http.culture.CultureCommentPostRequest;
import com.ixvelor.sfim.common.http.culture.CultureCommentReplyRequest;
import com.ixvelor.sfim.common.http.culture.CultureDeleteRequest;
import com.ixvelor.sfim.common.http.culture.CultureOpenCloseRequest;
import com.ixvelor.sfim.common.http.culture.CultureViewRequest;
import com.ixvelor.sfim.common.media.model.AbsAudioSender;
import com.ixvelor.sfim.common.media.model.MediaItem;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.media.video.WatchVideo2Activity;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.common.util.storage.StorageType;
import com.ixvelor.sfim.common.util.storage.StorageUtils;
import com.ixvelor.sfim.common.util.sys.KeyboardUtil;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.dickonline.adapter.DickOnlineCommentAdapter;
import com.ixvelor.sfim.dickonline.adapter.PicGridAdapter;
import com.ixvelor.sfim.dickonline.popup.CommentActionPopup;
import com.ixvelor.sfim.dickonline.popup.CommentPopup;
import com.ixvelor.sfim.dickonline.model.AdminChecker;
import com.ixvelor.sfim.dickonline.model.DickOnlineCommentBean;
import com.ixvelor.sfim.dickonline.model.DickOnlineListBean;
import com.ixvelor.sfim.dickonline.model.DickOnlineListEvent;
import com.ixvelor.sfim.expression.model.ExpressionBean;
import com.ixvelor.sfim.moment.activity.MomentPic;
import com.ixvelor.sfim.moment.model.MomentAudioSender;
import com.ixvelor.sfim.moment.model.bean.MomentAudioBean;
import com.ixvelor.sfim.session.emoji.CustomAttachment2;
import com.ixvelor.sfim.session.emoji.EmojiHelper;
import com.ixvelor.sfim.session.emoji.EmojiPanel;
import com.ixvelor.sfim.session.emoji.EmojiSendListener;
import com.ixvelor.sfim.session.emoji.attachment.EmojiAttachment;
import com.ixvelor.sfim.session.emoji.sticker.Sticker;
import com.ixvelor.sfim.team.ui.TeamInfoGridView;
import evvirel.commons.util.DensityUtils;

import de.greenrobot.event.EventBus;

import evvirel.commons.util.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides its own screen, the activity serves several callbacks. It receives root-layout changes
 * (used to detect the soft keyboard), refresh and load-more calls, comment row clicks, admin
 * actions from CommentActionPopup, and emoji picks from EmojiPanel.
 */
public class DickOnlineDetailActivity extends Activity implements View.OnLayoutChangeListener, BGARefreshLayout.BGARefreshLayoutDelegate, DickOnlineCommentAdapter.CommentClickListener, CommentActionPopup.ActionListener, EmojiSendListener {
    private static final String TAG = DickOnlineDetailActivity.class.getSimpleName();

    private TextView backText;
    private TextView timeText;
    private TextView likeText;
    private TextView answerText;
    private ImageView moreButton;
    private TextView likePersonText;

    private LinearLayout itemMainLayout;
    private LinearLayout listCommentLayout;
    private ListView commentListView;
    private BGARefreshLayout refreshLayout;
    private DickOnlineCommentAdapter commentAdapter;
    private PicGridAdapter picAdapter;
    private List<DickOnlineCommentBean> comments;

    private EditText inputEdit;
    private FrameLayout emojiInputLayout;
    private LinearLayout bottomLayout;
    private ImageView showEmojiButton;

    DickOnlineListBean listBean;
    private View rootLayout;//整个布局
    private LinearLayout emojiLayout;
    protected View sendButton;
    protected ViewPager emojiViewPager;
    protected LinearLayout emojiPageLayout;
    protected RadioGroup emojiTabGroup;
    /**
     * Read from the "enter_action_type" extra. 1 opens the comment input as soon as the screen is
     * created, and 2 only logs.
     */
    private int enterActionType = 0;

    /**
     * Page index sent with the next comment-list request. It advances when a page is appended and
     * is reset to 0 when the post is refreshed.
     */
    private int commentPage = 0;

    /**
     * Set from event.page of each comment result and compared against comments.size() to decide
     * whether more comments remain to load.
     */
    private int commentTotal = 0;

    /**
     * Set true in onResume and false in onPause.
     */
    boolean resumed = true;

    protected EmojiPanel emojiKeyboard = null;

    private int screenHeight = 0;
    /**
     * A third of the screen height. onLayoutChange treats a shift of the root's bottom edge larger
     * than this as the keyboard opening or closing; for a 1920 px tall screen the threshold is 640
     * px.
     */
    private int keyboardThreshold = 0;

    /**
     * Lets onLayoutChange tell a keyboard that closed because the emoji panel replaced it from one
     * the user dismissed, so the input bar stays open in the first case.
     */
    boolean emojiPanelShown;
    protected Handler handler;

    private View itemView;
    private LinearLayout commentLayout;
    private View splitLine;

    /**
     * Set by startCommentInput and startReplyTo, so that showInputRunnable focuses the edit box
     * and opens the keyboard once; later showInput calls triggered by layout changes leave focus
     * alone.
     */
    boolean focusPending;
    boolean commentMode;
    /**
     * commentMode and replyMode choose which request the send button fires. A send click with
     * neither set does nothing.
     */
    boolean replyMode;
    /**
     * Index into comments of the comment being replied to. After a new top-level comment it is set
     * to -1, so that replyPosition + 1 puts the new comment at index 0.
     */
    int replyPosition;

    /**
     * Clicking it requests page commentPage. Its visibility follows whether comments.size() is
     * below commentTotal.
     */
    View loadMoreView;
    /**
     * refreshPending makes the next comment result replace the list instead of appending to it.
     * newCommentSent makes the next result insert a single comment at replyPosition + 1. Both are
     * cleared after every comment result.
     */
    boolean refreshPending = false;
    boolean newCommentSent = false;

    private XCRoundImageView headImage;
    private TextView nameText;

    private TextView contentText;
    private ImageView onePicImage;
    private TeamInfoGridView morePicGrid;

    private ImageView audioAnimImage;
    private TextView audioLengthText;
    private LinearLayout audioPlayLayout;

    private RelativeLayout videoLayout;
    private ImageView videoThumb;

    private RelativeLayout likePersonLayout;
    /**
     * Shared instance from MomentAudioSender.getInstance. onPause stops it and drops the
     * reference, and playAudio fetches it again when it is null.
     */
    private MomentAudioSender audioPlayer;

    /**
     * One listener serves both the emoji toggle button and the send button, distinguished by view
     * id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.show_emoji_button:
                    toggleEmojiPanel();
                    break;
                case R.id.buttonSendMessage:
                    if (commentMode || replyMode) {
                        String input = inputEdit.getText().toString();
                        // Empty input sends nothing and shows a hint toast chosen by the current
                        // mode.
                        if (input == null || input.length() <= 0) {
                            int hintStringId = commentMode ? R.string.input_comment : R.string.input_comment_reply;
                            Toast.makeText(DickOnlineDetailActivity.this, hintStringId, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        if (commentMode) {
                            new CultureCommentPostRequest(listBean.getId(), inputEdit.getText().toString()).execute();
                        } else {
                            // A reply looks up its target by replyPosition and passes that
                            // comment's id and its creator's id and name along with the post id.
                            DickOnlineCommentBean bean = comments.get(replyPosition);
                            new CultureCommentReplyRequest(listBean.getId(), bean.getId(), inputEdit.getText().toString(), bean.getCreatorId(), bean.getCreatorName()).execute();
                        }
                        // The keyboard and panels close right after the request is fired. The
                        // outcome arrives later as a DickCommentEvent or a DickReplyCommentEvent.
                        KeyboardUtil.toggleKeyboard(DickOnlineDetailActivity.this, false);
                        resetInputState();
                    }
                    break;
            }
        }
    };

    /**
     * Makes the emoji layout visible. showEmojiPanel posts it 200 ms after asking the keyboard to
     * close, so the panel appears after the keyboard has gone, and hideEmojiPanel cancels it if it
     * is still pending.
     */
    private Runnable hideEmojiRunnable = new Runnable() {
        @Override
        public void run() {
            emojiLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Reveals the input bar. When focusPending is set it focuses the edit box and sets the hint:
     * "回复" plus the target's creator name in reply mode, otherwise the default hint. It then opens
     * the keyboard and clears the flag so the focusing happens only once.
     */
    private Runnable showInputRunnable = new Runnable() {
        @Override
        public void run() {
            emojiInputLayout.setVisibility(View.VISIBLE);
            if (focusPending) {
                inputEdit.requestFocus();
                inputEdit.setHint(replyMode ? "回复"+comments.get(replyPosition).getCreatorName()+":" : getString(R.string.input_edit_hint));
                KeyboardUtil.toggleKeyboard(DickOnlineDetailActivity.this, true);
                focusPending = false;
            }
        }
    };

    /**
     * The post's header views live in itemView, a separately inflated list-item layout that later
     * becomes the ListView header, so they are looked up through itemView. The list, the refresh
     * layout, the back button and the root are looked up in the activity layout.
     */
    private void initViews(){
        itemView = LayoutInflater.from(this).inflate(R.layout.dickonlinelist_item, null);
        this.headImage = (XCRoundImageView) itemView.findViewById(R.id.dickonline_item_headimg);
        this.nameText = (TextView) itemView.findViewById(R.id.dickonline_item_manager_name);
        this.contentText = (TextView) itemView.findViewById(R.id.dickonline_item_description);
        this.onePicImage = (ImageView) itemView.findViewById(R.id.dickonline_item_onepic);
        this.morePicGrid = (TeamInfoGridView) itemView.findViewById(R.id.dickonline_item_morepic);
        this.audioAnimImage = (ImageView) itemView.findViewById(R.id.dickonline_item_audioAnim);
        this.audioLengthText = (TextView) itemView.findViewById(R.id.dickonline_item_audioLength);
        this.audioPlayLayout = (LinearLayout) itemView.findViewById(R.id.dickonline_item_audioPlay);
        this.timeText = (TextView) itemView.findViewById(R.id.dickonline_item_time);
        this.likeText = (TextView) itemView.findViewById(R.id.dickonline_item_like);
        this.answerText = (TextView) itemView.findViewById(R.id.dickonline_item_answer);
        this.moreButton = (ImageView) itemView.findViewById(R.id.dickonline_item_dropdown);
        this.likePersonText = (TextView)itemView.findViewById(R.id.dickonline_item_like_person);
        commentLayout = (LinearLayout)itemView.findViewById(R.id.dickonline_item_comment);
        // The list item's built-in comment section is hidden because comments are shown as
        // ListView rows instead.
        commentLayout.setVisibility(View.GONE);
        commentListView = (ListView) findViewById(R.id.dickonline_detail_comment);
        refreshLayout = (BGARefreshLayout) findViewById(R.id.dickonline_detail_refresh);
        refreshLayout.setDelegate(this);
        // The second constructor argument enables the load-more footer, which drives
        // onBGARefreshLayoutBeginLoadingMore.
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(this, true));
        splitLine = itemView.findViewById(R.id.dickonline_list_split_line);
        backText = (TextView)findViewById(R.id.dickonline_back_tv);
        likePersonLayout = (RelativeLayout)itemView.findViewById(R.id.dick_online_likeperson_img);
        videoLayout = (RelativeLayout) itemView.findViewById(R.id.dickonline_video_layout) ;
        videoThumb = (ImageView) itemView.findViewById(R.id.dickonline_video_thumb);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rootLayout = findViewById(R.id.root_layout);
        itemMainLayout = (LinearLayout)itemView.findViewById(R.id.dickonline_item_main_layout);
        // Top padding of 12 dp converted to pixels, plus a 1 px bottom padding.
        itemMainLayout.setPadding(0,DensityUtils.dip2px(this,12),0,1);
        listCommentLayout = (LinearLayout) itemView.findViewById(R.id.dickonline_list_comment);
    }

    /**
     * Binds listBean into the header views and ends by requesting comment page 0. It runs from
     * onCreate and again whenever a refreshed post arrives in DickOnlineListEvent2.
     */
    private void fillDetail(){
        PickerImageLoader.loadImage(listBean.getCreaterHeadImage(),headImage);
        this.nameText.setText(listBean.getCreaterName());
        this.timeText.setText(TimeUtils.getTimeShowString(listBean.getCreateDate(), true));
        // Text segments are joined with no separator, so ["ab", "cd"] shows "abcd". If the joined
        // text is empty, the text view is hidden.
        StringBuilder sb = new StringBuilder();
        if (listBean.textList != null) {
            for (int i = 0;i < listBean.textList.size();i++) {
                sb.append(listBean.textList.get(i));
            }
        }

        if (!TextUtils.isEmpty(sb.toString())) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(sb.toString());
            // Emoji rendering is applied to the text after it has been set.
            EmojiHelper.showEmoji(this, contentText, contentText.getText().toString(),0);
        }
        else {
            contentText.setVisibility(View.GONE);
        }
        if(listBean.imageList != null){
            // Exactly one image uses the single ImageView with ".thumbnail" appended to its URL;
            // two or more use the grid. A non-null list with no entries matches neither branch and
            // leaves both views as they were.
            if(listBean.imageList.size() == 1){
                this.onePicImage.setVisibility(View.VISIBLE);
                this.morePicGrid.setVisibility(View.GONE);
                PickerImageLoader.loadImage(listBean.imageList.get(0) + ".thumbnail", onePicImage, R.drawable.bossonline_image_def);
                onePicImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPicPreview(listBean.imageList, 0);
                    }
                });
            }else if(this.listBean.imageList.size() > 1){
                this.onePicImage.setVisibility(View.GONE);
                this.morePicGrid.setVisibility(View.VISIBLE);
                this.picAdapter.setImageUrls(listBean.imageList);
                this.morePicGrid.setAdapter(this.picAdapter);
                this.morePicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        showPicPreview(listBean.imageList, position);
                    }
                });
            }
        } else {
            onePicImage.setVisibility(View.GONE);
            morePicGrid.setVisibility(View.GONE);
        }
        // Only admins get the more button. Its popup receives 0 when commentFlag is "1" and 1
        // otherwise.
        if(AdminChecker.isAdmin()) {
            this.moreButton.setVisibility(View.VISIBLE);
            this.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentActionPopup.show(DickOnlineDetailActivity.this, findViewById(R.id.root_layout), v, DickOnlineDetailActivity.this, "1".equals(listBean.getCommentFlag()) ? 0 : 1);
                }
            });
        } else {
            this.moreButton.setVisibility(View.GONE);
        }

        //加载语音
        if(listBean.audioList != null && !listBean.audioList.isEmpty()){
            try {
                audioPlayLayout.setVisibility(View.VISIBLE);
                //下载语音
                FileTransfer.downloadFile(this,listBean.audioList.get(0).getUrl(), StorageUtils.getWritePath(NimApplication.getInstance(), StringUtil.toFileName(listBean.audioList.get(0).getUrl()), StorageType.TYPE_AUDIO), new TransferCallback() {
                    @Override
                    public void onFailure() {


                    }

                    @Override
                    public void onProgress(int progress, int totalSize) {

                    }

                    @Override
                    public void onSuccess(int length, String filePath, String fileName) {
                        JSONObject json = new JSONObject();
                        json.put("url",listBean.audioList.get(0).getUrl());
                        long time = 0;
                        try {
                            // The duration string is parsed as a long. If it is not numeric, the
                            // JSON gets a duration of 0 and the error is logged.
                            time = Long.valueOf(listBean.audioList.get(0).getDuration());
                            json.put("duration",time);
                        }catch (Exception e){
                            json.put("duration",0);
                            Logger2.error(DickOnlineDetailActivity.class,"json pase exception.",e);
                        }
                        // The bean pairs the JSON (URL and duration) with the same local path the
                        // download wrote to.
                        final MomentAudioBean audioBean = new MomentAudioBean(json,StorageUtils.getWritePath(NimApplication.getInstance(), StringUtil.toFileName(listBean.audioList.get(0).getUrl()), StorageType.TYPE_AUDIO));
                        audioPlayLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playAudio(audioBean,audioAnimImage,audioLengthText);
                            }
                        });
                    }
                });
                // The length label is set straight away, as the value from TimeUtils.toSeconds
                // followed by a double-quote mark. If parsing fails here, the outer catch only
                // logs and the label is left unset.
                audioLengthText.setText(TimeUtils.toSeconds(Long.valueOf(listBean.audioList.get(0).getDuration()).longValue()) + "\"");
            }catch (Exception e){
                Log.e("DickdetailActivity",Log.getStackTraceString(e));
            }
        }else{
            audioPlayLayout.setVisibility(View.GONE);
        }

        //设置视频
        if (listBean.videoList != null && !listBean.videoList.isEmpty()) {
            videoLayout.setVisibility(View.VISIBLE);
            String thumbUrl = listBean.videoList.get(0).getUrl();
            thumbUrl += ".thumbnail";
            PickerImageLoader.loadImage(thumbUrl, videoThumb);
            videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String videoUrl = listBean.videoList.get(0).getUrl();
                    Long duration = 0L;
                    try {
                        // The playback duration comes from the entry's extend field and stays 0 if
                        // that field is not numeric.
                        duration = Long.parseLong(listBean.videoList.get(0).getExtend());
                    }catch (Exception e){
                        Logger2.error(DickOnlineDetailActivity.class,"json parse exception.",e);
                    }

                    WatchVideo2Activity.launch(DickOnlineDetailActivity.this,videoUrl,duration,videoUrl+".thumbnail");
                }
            });
        }else {
            videoLayout.setVisibility(View.GONE);
        }
        // Page 0 of the comments; the result is handled by
        // onEventMainThread(DickOnlineCommentsEvent).
        new CultureCommentListRequest(listBean.getId(),0).execute();
    }

    private void startCommentInput() {
        focusPending = true;
        commentMode = true;
        replyMode = false;
        showInput();
    }

    /**
     * Creates the comment list, the grid adapter that fillDetail uses, and the load-more view. It
     * must run before fillDetail.
     */
    private void initCommentList() {
        comments = new ArrayList<DickOnlineCommentBean>();
        // The adapter is given the comments field itself, so its rows show the loaded comments.
        commentAdapter = new DickOnlineCommentAdapter(this, comments, this);
        picAdapter = new PicGridAdapter(this);
        loadMoreView = LayoutInflater.from(this).inflate(R.layout.list_more_item, null);
        // Stays hidden until a comment result shows that more comments remain.
        loadMoreView.setVisibility(View.GONE);
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CultureCommentListRequest(listBean.getId(),commentPage).execute();
            }
        });
        // The header is added before setAdapter, which older Android versions require.
        commentListView.addHeaderView(itemView);
        commentListView.setAdapter(commentAdapter);
        // Only admins get row click (reply) and long-click (delete).
        if (AdminChecker.isAdmin()) {
            commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The header row reports an id of -1 and is skipped. The comment index comes
                    // from the row's dick_item_position_id tag rather than from position, which is
                    // offset by the header.
                    if (id >= 0) {
                        startReplyTo(((Integer)view.getTag(R.id.dick_item_position_id)).intValue());
                    }
                }
            });
            commentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (id >= 0) {
                        // The post id and the comment bean are stored on the row under
                        // dick_item_comment_id, where the delete callback in onCommentLongClick
                        // reads them back.
                        view.setTag(R.id.dick_item_comment_id, new Object[]{listBean.getId(), comments.get(((Integer)view.getTag(R.id.dick_item_position_id)).intValue())});
                        onCommentLongClick(view);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Takes the post from the "bean" serializable extra and the entry action from
     * "enter_action_type". With no intent, both keep their defaults.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            this.listBean = (DickOnlineListBean) intent.getSerializableExtra("bean");
            this.enterActionType = intent.getIntExtra("enter_action_type", 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before setContentView, as Android requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dickonline_detail);
        handler = DelayedHandlerHelper.getHandler(this);
        // The display height sets the keyboard-detection threshold used by onLayoutChange.
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        keyboardThreshold = screenHeight / 3;
        readIntent();
        initViews();
        initCommentList();
        fillDetail();
        //如果已经加载播放器，则获取当前的播放器
        if(this.audioPlayer == null) {
            this.audioPlayer = MomentAudioSender.getInstance(this);
        }
        // Type 1 opens the comment input immediately; type 2 only logs.
        if (enterActionType == 1) {
            startCommentInput();
        } else if (enterActionType == 2) {
            Log.d(TAG, "ENTER_ACTION_TYPE_REPLY");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Built lazily on the first showInput, so code that touches inputEdit or sendButton before
     * then finds them null.
     */
    private void initInputBar() {
        inputEdit = (EditText) findViewById(R.id.input_et);
        inputEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        inputEdit.setVisibility(View.VISIBLE);
        sendButton = findViewById(R.id.buttonSendMessage);
        sendButton.setOnClickListener(clickListener);

        // A touch clears the hint and refreshes the send button. On ACTION_DOWN, an open emoji
        // panel is closed so the keyboard can take its place. Returning false lets the EditText
        // still handle the touch.
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inputEdit.setHint("");
                updateSendButton(inputEdit);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (null != emojiInputLayout && emojiInputLayout.getVisibility() == View.VISIBLE && null != emojiLayout && emojiLayout.getVisibility() == View.VISIBLE){
                        hideEmojiPanel();
                    }
                }
                return false;
            }
        });

        inputEdit.addTextChangedListener(new TextWatcher() {
            private int countNew;
            private int startPos;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Records where the new text starts and how long it is, so that afterTextChanged
            // applies emoji spans only to that range.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                startPos = start;
                countNew = count;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //处理表情
               EmojiHelper.applyEmojiSpans(DickOnlineDetailActivity.this, editable,startPos, countNew);

                boolean showToast = false;
                int curPos = inputEdit.getSelectionEnd();
                //处理超出字数限制的情况
                inputEdit.removeTextChangedListener(this);
                // Characters just before the cursor are removed one at a time while
                // StringUtil.countLength exceeds 280. For example, with a count of 283 and the
                // cursor at the end, deletions continue until the count is 280 or less. The loop
                // also stops at the start of the text.
                while (StringUtil.countLength(editable.toString()) > 280 && curPos > 0) {
                    showToast = true;
                    editable.delete(curPos - 1, curPos);
                    curPos--;
                }
                if (showToast) {
                    Toast.makeText(DickOnlineDetailActivity.this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
                }
                inputEdit.setSelection(curPos);
                inputEdit.addTextChangedListener(this);

                updateSendButton(inputEdit);
            }
        });

        emojiInputLayout = (FrameLayout) findViewById(R.id.emoji_input);

        bottomLayout = (LinearLayout) findViewById(R.id.messageActivityBottomLayout);
        showEmojiButton = (ImageView) bottomLayout.findViewById(R.id.show_emoji_button);
        showEmojiButton.setOnClickListener(clickListener);

        emojiLayout = (LinearLayout) findViewById(R.id.message_activity_emoji_layout);
        emojiViewPager = (ViewPager) findViewById(R.id.message_activity_emoji_viewpager);
        emojiPageLayout = (LinearLayout) findViewById(R.id.message_activity_emoji_page);
        emojiTabGroup = (RadioGroup)findViewById(R.id.emoj_rg_view);
        emojiTabGroup.setVisibility(View.GONE);
    }

    /**
     * Opens the panel when its layout is missing or gone; otherwise closes both the panel and the
     * input bar.
     */
    private void toggleEmojiPanel() {
        if (emojiLayout == null || emojiLayout.getVisibility() == View.GONE) {
            emojiPanelShown = true;
            showEmojiPanel();
        } else {
            emojiPanelShown = false;
            hideEmojiPanel();
            hideInput();
        }
    }

    /**
     * Closes the keyboard first and reveals the panel 200 ms later. The EmojiPanel is created
     * once, with this activity as its send listener.
     */
    private void showEmojiPanel() {
        KeyboardUtil.toggleKeyboard(this, false);
        handler.postDelayed(hideEmojiRunnable, 200);
        if (emojiKeyboard == null) {
            emojiKeyboard = new EmojiPanel(this, this, emojiViewPager, emojiPageLayout,0);
        }
        emojiKeyboard.show();
    }

    /**
     * Cancels a pending reveal, so a quick toggle cannot reopen the panel after it was closed.
     */
    private void hideEmojiPanel() {
        handler.removeCallbacks(hideEmojiRunnable);
        if (emojiLayout != null) {
            emojiLayout.setVisibility(View.GONE);
        }
        emojiPanelShown = false;
    }

    /**
     * The bar is built on first use. Its reveal and focus are deferred 200 ms through
     * showInputRunnable.
     */
    private void showInput() {
        if (emojiInputLayout == null) {
            initInputBar();
        }

        handler.postDelayed(showInputRunnable, 200);
    }

    /**
     * Cancels a pending reveal, then clears the text and hides the send button and the bar. It
     * only does this once the bar has been built.
     */
    private void hideInput() {
        handler.removeCallbacks(showInputRunnable);
        if (emojiInputLayout != null) {
            inputEdit.setText("");
            sendButton.setVisibility(View.GONE);
            emojiInputLayout.setVisibility(View.GONE);
        }
    }

    private void resetInputState() {
        if (emojiInputLayout != null && emojiInputLayout.getVisibility() == View.VISIBLE) {
            hideInput();
        }
        if (emojiLayout != null && emojiLayout.getVisibility() == View.VISIBLE) {
            hideEmojiPanel();
        }
    }

    /**
     * Asks the server to switch commenting to 0 when the flag is "1", otherwise to 1. The result
     * arrives as a ToggleEvent.
     */
    @Override
    public void onForbidComment() {
        new CultureOpenCloseRequest(listBean.getId(), "1".equals(listBean.getCommentFlag()) ? 0 : 1).execute();
    }

    /**
     * position is an index into comments. The input opens in reply mode with focus and the reply
     * hint.
     */
    public void startReplyTo(int position) {
        this.replyPosition = position;
        focusPending = true;
        replyMode = true;
        commentMode = false;
        showInput();
    }

    /**
     * Deletes the whole post. A successful FlagEvent closes this screen.
     */
    @Override
    public void onDeleteItem() {
        new CultureDeleteRequest(listBean.getId()).execute();
    }

    public void sendExpression(ExpressionBean expressionBean) {
    }


    /**
     * Works as a toggle on the shared player: if anything is playing it is stopped and the label
     * is restored to the full length; otherwise playback of audioBean starts.
     */
    public void playAudio(MomentAudioBean audioBean, final ImageView icon, final TextView durationText) {
        if(audioPlayer == null){
            audioPlayer = MomentAudioSender.getInstance(this);
        }
        //判断是否正在播放
        if(audioPlayer.isPlaying()){
            icon.setImageResource(R.drawable.moment_item_voice_stop);
            //停止播放
            audioPlayer.stop();
            durationText.setText(TimeUtils.toSeconds(audioBean.getDuration()) + "\"");
        }else{
            //开始播放
            audioPlayer.play(500,audioBean,new AbsAudioSender.AudioControllerListener() {
                @Override
                public void onAudioControllerReady(MediaItem mediaItem, AudioPlayer audioPlayer) {
                    durationText.setText("0\"");
                    icon.setImageResource(R.drawable.moment_item_voice_stop);
                }

                @Override
                public void updatePlayingProgress(MediaItem mediaItem, long progress) {
                    if(progress > mediaItem.getTime()){
                        return;
                    }
                    long time = TimeUtils.toSeconds(progress);
                    if(time >= 1){
                        durationText.setText(time + "\"");
                    }else{
                        durationText.setText("0\"");
                    }
                }

                @Override
                public void onCompletePlay(MediaItem mediaItem) {
                }

                @Override
                public void onEndPlay(MediaItem mediaItem) {
                    icon.setImageResource(R.drawable.audio_animation_list_left_3);
                }
            });
        }
    }

    /**
     * The send button is shown only when the trimmed text is non-empty. Otherwise the default hint
     * is restored and the button is hidden.
     */
    protected void updateSendButton(EditText et) {
        //更新Send Button状态
         if (!TextUtils.isEmpty(StringUtil.trim(et.getText().toString()))) {
                sendButton.setVisibility(View.VISIBLE);
            } else {
                et.setHint(R.string.input_edit_hint);
                sendButton.setVisibility(View.GONE);
            }
    }

    /**
     * Shows a loading dialog and fetches the post again. The DickOnlineListEvent2 result refills
     * the header, requests page 0 and later dismisses the dialog.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        LoadingDialog.show(this,getString(R.string.loading),false);
        new CultureViewRequest(listBean.getId()).execute();
        refreshLayout.beginRefreshing();
    }

    /**
     * Requests the next page only while fewer comments are loaded than commentTotal; for example,
     * 10 loaded of 23 requests page commentPage. Returning false tells the layout that there is
     * nothing more to load.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        if (comments.size() - commentTotal < 0) {
            new CultureCommentListRequest(listBean.getId(),commentPage).execute();
            return true;
        }

        return false;
    }

    /**
     * The delete callback reads the tag set on long-click. tag[0] is cast to Integer, so the post
     * id stored there must be an int. The result arrives as a PageStateEvent.
     */
    public void onCommentLongClick(View view) {
        CommentPopup.show(this, view, new CommentPopup.DeleteListener() {
            @Override
            public void onDelete(View anchor, View view) {
                Object[] tag = (Object[])view.getTag(R.id.dick_item_comment_id);
                int dickId = ((Integer)tag[0]).intValue();
                DickOnlineCommentBean bean = (DickOnlineCommentBean)tag[1];
                if (bean != null) {
                    new CultureCommentDeleteRequest(dickId, bean.getId()).execute();
                }
            }
        });
    }

    /**
     * A new comment raises the count shown in the header, and any count above 999 shows "999+"
     * (for example, 999 becomes 1000, shown as "999+"). replyPosition is set to -1 so the
     * refetched comment goes to index 0, and page 0 is requested with an extra argument of 1.
     */
    public void onEventMainThread(DickCommentEvent event) {
        if (event.success) {
            listBean.setCommentCount(listBean.getCommentCount() + 1);
            answerText.setText(listBean.getCommentCount()>999 ? "999+" : Integer.toString(listBean.getCommentCount()));

            newCommentSent = true;
            replyPosition = -1;

            new CultureCommentListRequest(listBean.getId(), 0, 1).execute();
        } else {
            Toast.makeText(this, TextUtils.isEmpty(event.content)?getString(R.string.send_failed):event.content, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Deletion result. The comment whose id equals event.total is searched for; if none matches,
     * nothing changes. A match is removed, commentTotal and the post's count drop by one, and the
     * first comments are copied into listBean.commentList and posted as a MODIFY event so the list
     * screen can update.
     */
    public void onEventMainThread(PageStateEvent event) {
        if (event.success) {
            if (comments != null && comments.size() > 0) {
                int i = 0;
                for (i = 0;i < comments.size();i++) {
                    if (comments.get(i).getId() == event.total) {
                        break;
                    }
                }
                if (i < comments.size()) {
                    comments.remove(i);
                    commentTotal--;

                    listBean.setCommentCount(listBean.getCommentCount() - 1);
                    answerText.setText(listBean.getCommentCount()>999 ? "999+" : Integer.toString(listBean.getCommentCount()));

                    commentAdapter.notifyDataSetChanged();

                    // At most 5 comments are copied: 3 loaded copies 3, and 8 loaded copies 5.
                    int showCommentCount = 5;
                    if (comments.size() <= showCommentCount) {
                        showCommentCount = comments.size();
                    }
                    if (listBean.commentList == null) {
                        listBean.commentList = new ArrayList<DickOnlineCommentBean>();
                    }
                    listBean.commentList.clear();
                    for (i = 0;i < showCommentCount;i++) {
                        listBean.commentList.add(comments.get(i));
                    }
                    EventBus.getDefault().post(new DickOnlineListEvent(listBean, DickOnlineListEvent.Type.MODIFY));
                }


            }
        } else {
            Toast.makeText(this, getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(FlagEvent event) {
        if (event.success) {
            finish();
        } else {
            Toast.makeText(this, getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * hasMore set is treated as a fresh post: it replaces listBean, marks the next comment result
     * as a replacement, resets the page and re-binds through fillDetail. Otherwise the dialog and
     * both spinners are stopped and a failure toast is shown.
     */
    public void onEventMainThread(DickOnlineListEvent2 event) {
        if (event.hasMore) {
            this.listBean = event.list;
            this.refreshPending = true;
            commentPage = 0;
            fillDetail();
        } else {
            if (LoadingDialog.isShowing()) {
                LoadingDialog.dismiss();
            }
            refreshLayout.endRefreshing();
            refreshLayout.endLoadingMore();
            Toast.makeText(this, getString(R.string.get_data_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On success the local flag flips between "0" and "1", and the message follows the new state;
     * for example, "1" becomes "0" and shows close_comment_success. On failure the flag is
     * unchanged and the message follows the current state.
     */
    public void onEventMainThread(ToggleEvent event) {
        int msg;
        if (event.enabled) {
            listBean.setCommentFlag("1".equals(listBean.getCommentFlag()) ? "0" : "1");
            msg = "1".equals(listBean.getCommentFlag()) ? R.string.open_comment_success : R.string.close_comment_success;
        } else {
            msg = "1".equals(listBean.getCommentFlag()) ? R.string.close_comment_failed : R.string.open_comment_failed;
        }
        ToastUtil.show(this, msg);
    }

    /**
     * A reply raises the count like a new comment. It requests with replyPosition + 1, the index
     * at which the results handler inserts the first returned comment, directly after the comment
     * that was replied to.
     */
    public void onEventMainThread(DickReplyCommentEvent event) {
        if (event.success) {
            listBean.setCommentCount(listBean.getCommentCount() + 1);
            answerText.setText(listBean.getCommentCount()>999 ? "999+" : Integer.toString(listBean.getCommentCount()));
            newCommentSent = true;
            new CultureCommentListRequest(listBean.getId(), replyPosition + 1, 1).execute();
        } else {
            Toast.makeText(this, TextUtils.isEmpty(event.content)?getString(R.string.send_failed):event.content, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles every comment-list result. A result counts only when its comment list is non-null
     * and hasMore is true; anything else shows a failure toast. In every case, load-more
     * visibility, the flags, the spinners and the dialog are settled at the end.
     */
    public void onEventMainThread(DickOnlineCommentsEvent event) {
        if (event != null && event.comments != null && event.hasMore) {
            if (refreshPending) {
                comments.clear();
            }
            if (event.comments != null && !event.comments.isEmpty()) {
                // After a send, only the first returned comment is inserted, at replyPosition + 1.
                if (newCommentSent) {
                    comments.add(replyPosition + 1, event.comments.get(0));
                    // When the reported total is above 10 and one more than a multiple of 10 (11,
                    // 21, 31 and so on), the last list entry is dropped and commentPage moves
                    // ahead by one.
                    if (event.page > 10
                            && (event.page - 1) % 10 == 0) {
                        comments.remove(comments.size()-1);
                        commentPage++;
                    }
                } else {
                    commentPage++;
                    comments.addAll(event.comments);
                }
                // event.page is taken as the total number of comments on the server.
                commentTotal = event.page;
                commentAdapter.notifyDataSetChanged();
            }
            if (comments.size() >= commentTotal) {
                loadMoreView.setVisibility(View.GONE);
            }

            // After a refresh or a send, the first 5 comments are copied into the post and posted
            // as a MODIFY event, as in the deletion handler.
            if (refreshPending || newCommentSent) {
                int showCommentCount = 5;
                if (comments.size() <= showCommentCount) {
                    showCommentCount = comments.size();
                }
                if (listBean.commentList == null) {
                    listBean.commentList = new ArrayList<DickOnlineCommentBean>();
                }
                listBean.commentList.clear();
                for (int i = 0;i < showCommentCount;i++) {
                    listBean.commentList.add(comments.get(i));
                }
                EventBus.getDefault().post(new DickOnlineListEvent(listBean, DickOnlineListEvent.Type.MODIFY));
            }
        } else {
            Toast.makeText(this, getString(R.string.get_data_failed), Toast.LENGTH_SHORT).show();
        }
        if (comments != null && comments.size() < commentTotal) {
            loadMoreView.setVisibility(View.VISIBLE);
        } else {
            loadMoreView.setVisibility(View.GONE);
        }
        // The flags are cleared after every result, including a failed one, so a stale refresh or
        // send state never carries over to the next response.
        refreshPending = false;
        newCommentSent = false;

        refreshLayout.endRefreshing();
        refreshLayout.endLoadingMore();
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
    }

    /**
     * Detects the keyboard from jumps in the root's bottom edge and ignores calls where either
     * bottom is 0. For example, with a 640 px threshold, a drop from 1800 to 1000 (800 px) counts
     * as the keyboard opening: the input bar is shown if hidden, or the emoji panel is closed if
     * the bar was already up.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold)){
            if (emojiInputLayout == null || emojiInputLayout.getVisibility() != View.VISIBLE) {
                showInput();
            } else if (emojiLayout != null && emojiLayout.getVisibility() == View.VISIBLE) {
                hideEmojiPanel();
            }

        }else if (oldBottom != 0 && bottom != 0 &&(bottom - oldBottom > keyboardThreshold) && (!emojiPanelShown)){
            //在需要隐藏emoji panel 和 input panel的时候隐藏input panel
            hideInput();
            commentMode = false;
            replyMode = false;
        }
    }

    /**
     * Stops any playing audio and drops the player. EventBus is unregistered here, so results that
     * arrive while the screen is paused are not delivered to it.
     */
    @Override
    protected void onPause() {
        CommentActionPopup.reset();
        if(this.audioPlayer != null && this.audioPlayer.isPlaying()){
            this.audioPlayer.stop();
            audioPlayer = null;
        }
        resumed = false;
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Registers for request results and starts keyboard detection on the root layout.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        rootLayout.addOnLayoutChangeListener(this);
        resumed = true;
    }

    /**
     * The image URLs are copied into a fastjson JSONArray passed as the "momentPic" extra,
     * together with the index to start at.
     */
    public void showPicPreview(List<String> imageUrls, int position) {
                Intent intent = new Intent(DickOnlineDetailActivity.this, MomentPic.class);
                JSONArray imageUrlsJson = new JSONArray();
                int i = 0;
                for (i = 0; i < imageUrls.size(); i++) {
                    imageUrlsJson.add(imageUrls.get(i));
                }
                intent.putExtra("momentPic", imageUrlsJson);
                intent.putExtra("position", position);
                startActivity(intent);
    }

    //不用实现
    public void onStickerChosen(String stickerCategory, String sticker) {

    }

    /**
     * "emoji" inserts the emoji's text at the cursor; "sticker" and "customExpression" go to
     * methods with empty bodies, and any other value is ignored.
     */
    @Override
    public void onItemSelected(String operate, CustomAttachment2 customAttachment2) {
        if (operate.equals("emoji")) {
            insertText(((EmojiAttachment) customAttachment2).getText());
        } else if (operate.equals("sticker")) {
            Sticker sticker = (Sticker) customAttachment2;
            this.onStickerChosen(sticker.getCatalog(), sticker.getChartlet());
        } else if (operate.equals("customExpression")) {
            this.sendExpression((ExpressionBean) customAttachment2);
        }
    }

    /**
     * "/DEL" simulates a delete key press, so the EditText removes the character before the
     * cursor. Any other text replaces the current selection, or is inserted at the cursor when
     * nothing is selected.
     */
    public void insertText(String text) {
        Editable editable = inputEdit.getText();
        if ("/DEL".equals(text)) {
            //删除一个字符
            inputEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else {
            //添加一个字符
            int startPos = inputEdit.getSelectionStart();
            int endPos = inputEdit.getSelectionEnd();
            // A negative selection start, meaning there is no cursor, is clamped to 0.
            if (startPos < 0) {
                startPos = 0;
            }
            if (startPos < 0) {
                endPos = 0;
            }
            editable.replace(startPos, endPos, text);
        }
    }

}
