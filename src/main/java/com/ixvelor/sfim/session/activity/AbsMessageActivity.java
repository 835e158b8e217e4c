package com.ixvelor.sfim.session.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.http.redpacket.RedPacketGiveProtocol;
import com.ixvelor.sfim.common.http.redpacket.RedPacketKeyCallback;
import com.ixvelor.sfim.common.http.secretfile.CreateSecretFileRequest;
import com.ixvelor.sfim.common.ui.button.RecordButton;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.listview.ListViewUtil;
import com.ixvelor.sfim.common.ui.timewidget.Anticlockwise;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.common.util.sys.KeyboardUtil;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.manager.BuddyManager;
import com.ixvelor.sfim.contact.manager.TeamManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.main.activity.MyFavoriteActivity;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.meeting.activity.TaskCreateActivity;
import com.ixvelor.sfim.multimsg.builder.MergedMsgBuilder;
import com.ixvelor.sfim.multimsg.bean.MergeSelectionItem;
import com.ixvelor.sfim.redpacket.activity.RedPacketWebViewActivity;
import com.ixvelor.sfim.session.adapter.MoreFunctionAdapter;
import com.ixvelor.sfim.session.adapter.MsgListAdapter;
import com.ixvelor.sfim.session.emoji.EmojiSendListener;
import com.ixvelor.sfim.session.helper.VideoProcessHelper;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.ixvelor.sfim.session.viewholder.MsgViewHolder;
import com.ixvelor.sfim.setting.background.ChatBackgroundHelper;
import com.ixvelor.sfim.utils.ServiceUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evvirel.commons.util.d;

/**
 * 聊天窗口
 */
public abstract class AbsMessageActivity extends AbsBaseMessageActivity implements IAudioRecordCallback, EmojiSendListener
{

    protected ImageView emojiIcon;
    protected TextView countText;
    protected ImageView moreIcon;
    protected RecordButton recordButton;
    protected Chronometer recordTimer;
    protected Anticlockwise countdownView;
    protected View audioMessageLayout;
    protected TextView cancelRecordButton;
    protected TextView recordHintText;
    protected int inputMode;

    protected LinearLayout bottomInputLayout;
    protected EditText inputEdit;
    protected Button sendButton;

    private View multiChoseBar;
    private MergedMsgBuilder multiMsgManager;

    protected View forwardButton;
    protected View audioMessageButton;
    protected View cameraView;
    protected View cardButton;
    protected View emojiButton;

    protected VideoProcessHelper sessionHelper;
    protected AppManager mediaHelper;

    private TextView recordDurationText;
    private RelativeLayout audioLayout;
    private TextView audioLengthText;

    private boolean inMultiSelect = false;
    protected boolean getSelectedItems = false;
    protected boolean isFunctionHidden = false;

    MoreFunctionAdapter.FunctionClickListener taskAction = new MoreFunctionAdapter.FunctionClickListener() {
        @Override
        public void onClick()
        {
        	Map<String, String> attributesMap=new HashMap<String, String>();
        	attributesMap.put("type", "task");
        	
            // 创建任务
            if (getSessionType2() == SessionTypeEnum.P2P)
            {
                Analytics.onEventParam("add_task_view",
                        "src", "prsnl");
                attributesMap.put("src", "prsnl");
                // getBuddy's result is used directly. If sessionId has no buddy, friend.friendId
                // throws here.
                Buddy friend = BuddyManager.getInstance().getBuddy(sessionId);
                // Task type "2" is passed with the buddy's friendId for one-to-one chats, while
                // team chats use type "5".
                TaskCreateActivity.start(context, "2", "", friend.friendId + "");
            }
            else
            {
                Analytics.onEventParam("add_task_view",
                        "src", "grp");
                attributesMap.put("src", "grp");
                TaskCreateActivity.start(AbsMessageActivity.this, "5");
            }
            
            //增加埋点日志
            Analytics.getInstance().sendEvent("plus_view", attributesMap);
        	// 增加埋点日志
        	Analytics.onEventParam("task_add_tap", "src",
        			"fr_chat_add");
        }
    };
    
    
    
    //name card
    MoreFunctionAdapter.FunctionClickListener cardAction= new MoreFunctionAdapter.FunctionClickListener() {
        @Override
        public void onClick()
        {
        	Map<String, String> attributesMap=new HashMap<String, String>();
        	String src=null;
         // 发送名片
            
            if(SessionTypeEnum.Team == getSessionType2()) {
            	src="grp";
            	attributesMap.put("src", src);
            }else if(SessionTypeEnum.P2P == getSessionType2()) {
            	src="prsnl";
            	attributesMap.put("src", src);
            }
            attributesMap.put("type", "card");
          //增加埋点日志
            Analytics.getInstance().sendEvent("plus_view", attributesMap);
        	
            openContactSelector();
            // The "file2pc_view" event is logged only when the session is the user's own account,
            // which makes it a chat with themselves.
            if (sessionId.equals(AccountManager.getCurrentUser().accid))
            {
                Analytics.onEventParam("file2pc_view", "type", "card");
            }
        }
    };
    
    //定位
    MoreFunctionAdapter.FunctionClickListener locationAction= new MoreFunctionAdapter.FunctionClickListener() {
        @Override
        public void onClick()
        {
        	Map<String, String> attributesMap=new HashMap<String, String>();
        	String src=null;
            //定位
            if(SessionTypeEnum.Team == getSessionType2()) {
            	src="grp";
            	attributesMap.put("src", src);
            }else if(SessionTypeEnum.P2P == getSessionType2()) {
            	src="prsnl";
            	attributesMap.put("src", src);
            }
            attributesMap.put("type", "location");
          //增加埋点日志
            Analytics.getInstance().sendEvent("plus_view", attributesMap);
        	
            // 发送地理位置
            if (hasFunctionPermission("m_send_location") )
            {
                if (hasSysPermission(Manifest.permission.ACCESS_FINE_LOCATION))
                    handleLocationPlus();
                else requestSysPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

            }
        }
    };

    //红包
    protected MoreFunctionAdapter.FunctionClickListener redbagAction = new MoreFunctionAdapter.FunctionClickListener() {
        @Override
        public void onClick()
        {
        	Map<String, String> attributesMap=new HashMap<String, String>();
        	String src=null;
            //红包
            if(SessionTypeEnum.Team == getSessionType2()) {
            	src="grp";
            	attributesMap.put("src", src);
            }else if(SessionTypeEnum.P2P == getSessionType2()) {
            	src="prsnl";
            	attributesMap.put("src", src);
            }
            attributesMap.put("type", "redbag");
          //增加埋点日志
            Analytics.getInstance().sendEvent("plus_view", attributesMap);
        	
            LoadingDialog.show(context, getString(R.string.loading), false);
            new RedPacketGiveProtocol(getSessionType2(), sessionId,
                    new RedPacketKeyCallback() {

                        @Override
                        public void onSuccess(String result)
                        {
                            LoadingDialog.dismiss();
                            JSONObject jsonObject = JSON.parseObject(result);
                            String isbind = jsonObject.getString("isbind");
                            String webUrl = "";
                            // A result with isbind exactly "0" opens redpacketUrl. Any other
                            // value, or a missing isbind, opens url.
                            if (!TextUtils.isEmpty(isbind) && isbind.equals("0"))
                            {
                                webUrl = jsonObject.getString("redpacketUrl");
                            }
                            else
                            {
                                webUrl = jsonObject.getString("url");
                            }
                            RedPacketWebViewActivity.start(context, webUrl);
                        }

                        @Override
                        public void onFailure(String message)
                        {
                            LoadingDialog.dismiss();
                            // An empty failure message falls back to the generic get_data_failed
                            // text.
                            ToastUtil.show(TextUtils.isEmpty(message) ?
                                    getString(R.string.get_data_failed) : message);

                        }
                    }
            ).execute();
        }
    };

    MoreFunctionAdapter.FunctionClickListener ticketAction = new MoreFunctionAdapter.FunctionClickListener() {
        @Override
        public void onClick()
        {
            // This handler shows the loading dialog but does not dismiss it.
            LoadingDialog.show(context, getString(R.string.loading), false);
            new CreateSecretFileRequest(getSessionType2(), sessionId).execute();
        }
    };
    
    MoreFunctionAdapter.FunctionClickListener contactAction= new MoreFunctionAdapter.FunctionClickListener() {
        @Override
        public void onClick()
        {
        	Map<String, String> attributesMap=new HashMap<String, String>();
        	String src=null;
            if(SessionTypeEnum.Team == getSessionType2()) {
            	src="grp";
            	attributesMap.put("src", src);
            }else if(SessionTypeEnum.P2P == getSessionType2()) {
            	src="prsnl";
            	attributesMap.put("src", src);
            }
            attributesMap.put("type", "clt");
          //增加埋点日志
            Analytics.getInstance().sendEvent("plus_view", attributesMap);
        	
            SelectorBean bean = new SelectorBean();
            bean.setAccount(sessionId);
            bean.setSessionType(getSessionType2());
            MyFavoriteActivity.start(AbsMessageActivity.this, true, bean);
        }
    };
    
    
    // 收执消息
    MoreFunctionAdapter.FunctionClickListener receiptAction = new MoreFunctionAdapter.FunctionClickListener() {
        @Override
        public void onClick()
        {
        	Map<String, String> attributesMap=new HashMap<String, String>();
        	String src=null;
            if(SessionTypeEnum.Team == getSessionType2()) {
            	src="grp";
            	attributesMap.put("src", src);
            }else if(SessionTypeEnum.P2P == getSessionType2()) {
            	src="prsnl";
            	attributesMap.put("src", src);
            }
            attributesMap.put("type", "receipt_msg");
          //增加埋点日志
            Analytics.getInstance().sendEvent("plus_view", attributesMap);
        	
            // The input is prefilled with the "[回执消息]" marker. The cursor is moved to the end
            // before switching to text input.
            inputEdit.setText("[回执消息]");
            inputEdit.setSelection(inputEdit.getText().length());
            switchToTextInput(true);
        }
    };
    
    
    MoreFunctionAdapter.FunctionClickListener fileAction= new MoreFunctionAdapter.FunctionClickListener() {
        @Override
        public void onClick()
        {
        	Map<String, String> attributesMap=new HashMap<String, String>();
        	String src=null;
        	if(SessionTypeEnum.Team == getSessionType2()) {
            	src="grp";
            	attributesMap.put("src", src);
            }else if(SessionTypeEnum.P2P == getSessionType2()) {
            	src="prsnl";
            	attributesMap.put("src", src);
            }
            attributesMap.put("type", "file");
          //增加埋点日志
            Analytics.getInstance().sendEvent("plus_view", attributesMap);
        	
            openFilePicker();
        }
    };
    
    //投票
    MoreFunctionAdapter.FunctionClickListener voteAction= new MoreFunctionAdapter.FunctionClickListener() {
        @Override
        public void onClick()
        {
            SelectorBean bean = new SelectorBean();
            bean.setAccount(sessionId);
            bean.setSessionType(getSessionType2());
            // The selector bean is stored through ServiceUtils before the vote page opens.
            ServiceUtils.setSelector(bean);
            String url = "";
            Map<String, String> attributesMap=new HashMap<String, String>();
        	String src=null;
        	 // Any session type other than P2P is sent as "team" in the vote URL and tagged "grp"
        	 // in analytics.
        	 if (bean.getSessionType() == SessionTypeEnum.P2P) {
                 url = "index.html#/createVote?sessionId=" + sessionId
                         + "&sessionType=p2p";
                 src="prsnl";
                 
             } else {
                 url = "index.html#/createVote?sessionId=" + sessionId
                         + "&sessionType=team";
                 src="grp";
             }
        	 attributesMap.put("src", src);
            attributesMap.put("type", "vote");
          //增加埋点日志
            Analytics.getInstance().sendEvent("plus_view", attributesMap);
        	
        	ServiceUtils.openCachedService(AbsMessageActivity.this, "vote", url);
        }
    };
  
    private Runnable reEditTimerTask = new Runnable() {
        @Override
        public void run()
        {
            notifyAdapterChanged();
        }
    };
    
 

    private void readFromIntent()
    {
        // With no intent, inputMode keeps its current value. If the intent lacks the "from" extra,
        // inputMode is set to -1.
        if(getIntent() == null) {
            return;
        }

        inputMode = getIntent().getIntExtra("from",-1);
    }

    private void releaseViews()
    {
        if(messageListView.getViewReclaimer() != null)
        {
            try
            {
                // A failure while recycling one holder is logged and stops the rest of the loop,
                // but it never escapes the method.
                for(Object hd : ((MsgListAdapter)messageListView.getViewReclaimer()).getHolders())
                {
                    if(hd instanceof MsgViewHolder)
                    {
                        ((MsgViewHolder)hd).onRecycle();
                    }
                }
            }catch(Exception e)
            {
                LogUtil.log("MessageActivity",Log.getStackTraceString(e));
            }
        }
    }

    private void exitMultiSelectMode()
    {
        // The guard makes repeated calls harmless. Clearing the flag before refreshMessageList
        // lets the refresh redraw the rows out of multi-select mode.
        if (inMultiSelect)
        {
            inMultiSelect = false;
            refreshMessageList();
            multiMsgManager.clear();
            multiChoseBar.setVisibility(View.GONE);
            bottomInputLayout.setVisibility(View.VISIBLE);
        }
    }

    private void saveDraft()
    {
        final SharedPreferences.Editor editor = ChatBackgroundHelper.editGlobalPreferences();
        // Draft keys are made by adding "content" and "time" to sessionId, so each session keeps
        // its own draft. The text is trimmed, so input that is only whitespace is saved as an
        // empty string.
        String key = sessionId + "content";
        String key2 = sessionId + "time";
        editor.putString(key, inputEdit.getText().toString().trim());
        editor.putLong(key2, System.currentTimeMillis());
        // commit() writes synchronously and blocks until the preferences are stored.
        editor.commit();
    }

    private void bindPanelClickListeners()
    {
        forwardButton.setOnClickListener(panelClickListener);
        audioMessageButton.setOnClickListener(panelClickListener);
        emojiButton.setOnClickListener(panelClickListener);
        cardButton.setOnClickListener(panelClickListener);
        cameraView.setOnClickListener(panelClickListener);
    }

    private void bindUnreadBannerClicks()
    {
        audioLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                loadUnreadMessages();
            }
        });

        recordDurationText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
               loadUnreadMessages();
            }
        });
    }

    private void loadUnreadMessages()
    {
        scrollPending = true;
        // The list was opened with minShowCount set from the "unreadCount" extra, and
        // readUnreadCount shows this banner only when that count is at least 20. Subtracting 20
        // gives the size of the extra page to query. For example, 35 unread gives a page of 15.
        // The fields are then reset to 0 and the default 20, so later paging is not inflated.
        pageSize = minShowCount - 20;
        queryMessages(pageSize, true);
        audioLayout.setVisibility(View.GONE);
        // Zeroing minShowCount and pendingCount after the query stops a second tap on either
        // banner view from loading the same unread block again.
        minShowCount = 0;
        pageSize = 20;
        recordDurationText.setVisibility(View.GONE);
        pendingCount = 0;
    }

    private void readUnreadCount()
    {
        minShowCount = getIntent().getIntExtra("unreadCount", 0);
        // Below 20 unread, both banner views are hidden, so loadUnreadMessages cannot be reached
        // and pageSize = minShowCount - 20 never goes negative.
        if (minShowCount >= 20)
        {
            audioLayout.setVisibility(View.VISIBLE);
            audioLengthText.setText(String.format(getString(R.string.new_unread), minShowCount));
        }
        else
        {
            audioLayout.setVisibility(View.GONE);
            recordDurationText.setVisibility(View.GONE);
        }
    }

    private void syncMergedSelection()
    {
        multiMsgManager.clear();
        for (int i = 0, count = items.size(); i < count; i++) {
            MsgListItem item = items.get(i);
            if (item.isMultiModelChoose) {
                multiMsgManager.add(item.getMessage());
            }
        }
    }

    private List<MsgListItem> collectSelectedItems()
    {
        List<MsgListItem> selected = new ArrayList();
        for (int i = 0, count = items.size(); i < count; i++) {
            MsgListItem item = items.get(i);
            if (item.isMultiModelChoose) {
                selected.add(item);
            }
        }
        return selected;
    }

    private void deleteSelectedItems()
    {
        // The selection is copied into its own list before deleting, so deleteItem can change
        // items without breaking this loop.
        List<MsgListItem> selected = new ArrayList();
        for (MsgListItem item : items) {
            if (item.isMultiModelChoose) {
                selected.add(item);
            }
        }
        // With nothing selected, the method returns without calling deleteItem.
        if (selected.isEmpty()) {
            return;
        }
        for (MsgListItem item : selected) {
            deleteItem(item);
        }
    }

    private void mergeForwardSelected()
    {
        // The builder is rebuilt from the items flagged isMultiModelChoose rather than trusted
        // as-is, so the items list is the single source of truth for the selection.
        syncMergedSelection();
        List<MergeSelectionItem> selection = multiMsgManager.getItems();
        // A single selected message is collected on its own rather than wrapped in a merged
        // message. If nothing is selected, selection is empty and the merged message is still
        // built.
        if (selection != null && selection.size() == 1) {
            collectMessage(selection.get(0).getMessage());
            return;
        }

        // In a one-to-one chat the title joins the current user's name, the R.string.with text and
        // the buddy name. In a team chat it is the team name alone.
        String title = getSessionType2() == SessionTypeEnum.P2P
                ? AccountManager.getCurrentUser().name + getString(R.string.with)
                        + BuddyManager.getInstance().getName(sessionId) : TeamManager.getInstance().getTeamName(sessionId);
        sendMergedMessage(multiMsgManager.build(102, title));
    }

    private void showUnsupportedCollectionTip()
    {
        DialogHelper.showSingleButtonTipDialog((Context) this,
                getString(R.string.unsupported_collection_tip),
                getString(R.string.i_konw),
                (DialogHelper.ConfirmListener) null);
    }

    private void showForwardConfirm()
    {
        DialogHelper.ConfirmListener confirmListener = new DialogHelper.ConfirmListener() {
            @Override
            public void onConfirm(String content) {
                // 278 is the request code for this selector. handlePickedItems reads its result
                // from "RESULT_DATA_LIST".
                ContactFrameActivity.startSelector(AbsMessageActivity.this,
                        278,
                        getString(R.string.send_to),
                        4,
                        true,
                        true);
            }
        };
        String left = getString(R.string.cancel_has_blank);
        String right = getString(R.string.forward_has_blank);
        String message = getString(R.string.merge_forward_warm);
        DialogHelper.showTwoButtonTipDialog(
                context,
                message,
                left, right,
                confirmListener);
    }

    private void showUnableForwardTip()
    {
        DialogHelper.showSingleButtonTipDialog(context, getString(R.string.message_unable_forward_tips),
                getString(R.string.confirm),
                (DialogHelper.ConfirmListener) null);
    }

    private ViewGroup setupPageIndicator(final int cntPage, ViewPager mPager)
    {
        final ViewGroup indicator = (ViewGroup) findViewById(R.id.more_function_page_indicator);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0)
            {
                d.a(AbsMessageActivity.class, "onPageScrollStateChanged " + arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
                d.a(AbsMessageActivity.class, "onPageScrolled " + arg0);
            }

            @Override
            public void onPageSelected(int arg0)
            {
                updatePageIndicator(arg0, cntPage, indicator);
            }

        });

        return indicator;
    }

    private void updatePageIndicator(int selectedIndex, final int cntPage, ViewGroup indicator)
    {
        // A single page, or none, shows no dots. The indicator is cleared so that no dots from an
        // earlier page count remain.
        if (cntPage <= 1)
        {
            indicator.removeAllViews();
            return;
        }

        // All dots are rebuilt on each selection. Each dot gets its page index as its view id, and
        // only the dot at selectedIndex uses the selected drawable.
        indicator.removeAllViews();
        ImageView imageView;
        for (int i = 0; i < cntPage; i++)
        {
            imageView = new ImageView(this);
            imageView.setId(i);
            imageView.setBackgroundResource(i == selectedIndex ? R.drawable.moon_page_selected
                    : R.drawable.moon_page_unselected);
            indicator.addView(imageView);
        }
    }

    private void startImagePicker(Activity activity,
            int requestCode, View anchor, boolean isMulti,
            int type_prefer, boolean supportIcon, int sourceType)
    {
        if (activity == null)
        {
            return;
        }
        launchPickImage(anchor, activity, null, "", requestCode, isMulti, type_prefer,
                supportIcon, sourceType);
    }

    private void handlePickedItems(Intent data)
    {
        List<MsgListItem> selectedItems = collectSelectedItems();
        // The chosen sessions are cast from a Serializable extra. Messages that are still flagged
        // as selected are forwarded to them.
        ArrayList sessionList = (ArrayList) data.getSerializableExtra("RESULT_DATA_LIST");
        forwardMessages(selectedItems, sessionList);
    }

    private void handleImagePickResult(Intent data, int requestCode)
    {
        if (data == null)
        {
            Toast.makeText(this, R.string.picker_image_error, Toast.LENGTH_LONG).show();
            return;
        }

        SendImageAfterResumeData.ImageSource source;
        // A "from_local" result is sent through the picker path. Otherwise the returned file path
        // decides what happens: ".mp4" goes to video processing, ".jpg" goes to the preview path,
        // and any other extension is dropped with no message to the user.
        if (data.getBooleanExtra("from_local", false))
        {
            source = SendImageAfterResumeData.ImageSource.picker;
        }
        else
        {
            String picPath = data.getStringExtra("KEY_RESULT_FILE");
            // picPath is not checked for null here. A result with neither "from_local" nor
            // "KEY_RESULT_FILE" set would throw at this line.
            if (picPath.toLowerCase().endsWith(".mp4"))
            {
                // If the intent carries no duration, 10000 ms is used.
                long duration = data.getLongExtra("KEY_VIDEO_DURATION", 10000L);
                sessionHelper.processVideo(picPath, duration);
                return;
            }

            if (!picPath.toLowerCase().endsWith(".jpg"))
            {
                return;
            }

            source = SendImageAfterResumeData.ImageSource.preview;
        }

        sendImageAfterResume(data, source);
    }

    private static void launchPickImage(View anchor, Activity activity, Fragment fragment,
            String filePath, int requestCode, boolean isMulti,
            int type_prefer, boolean supportIcon, int sourceType)
    {
        if (activity == null)
        {
            return;
        }

        // source type 2 always picks a single item; other unknown types are ignored
        switch (sourceType)
        {
            case 1:
                break;
            case 2:
                type_prefer = 1;
                break;
            default:
                return;
        }

        PickImageActivity.start(activity, requestCode, sourceType, isMulti, type_prefer, supportIcon);
    }

    private void focusInputAndShowKeyboard(EditText inputEditText, boolean moveCursorToEnd)
    {
        inputEditText.requestFocus();
        if (moveCursorToEnd)
        {
            inputEditText.setSelection(inputEditText.getText().length());
        }

        KeyboardUtil.toggleKeyboard(this, true);
        // The 200 ms delay lets the keyboard open and resize the layout first, so the scroll
        // reaches the real bottom.
        handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                ListViewUtil.scrollToBottom(messageListView);
            }
        }, 200L);
    }

    public class ViewPagerAdapter extends PagerAdapter {
        List<View> views;
        /**
         * The adapter keeps the list it is given, so the pages are the views in that list.
         */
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
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }


    private static class SendImageAfterResumeData {

        public Intent intent;
        public ImageSource imageSource;

        public void set(Intent intent, ImageSource imageSource) {
            this.intent = intent;
            this.imageSource = imageSource;
        }

        public static enum ImageSource {
            picker,
            preview
        }
    }

    /**
     * The width is the rounded measured text width, and the text is drawn unchanged on the
     * baseline.
     */
    private static class MeasuredTextSpan extends ReplacementSpan {

        private float measureText(Paint paint, CharSequence text, int start, int end) {
            return paint.measureText(text, start, end);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return Math.round(measureText(paint, text, start, end));
        }


        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.drawText(text, start, end, x, y, paint);
        }
    }

}
