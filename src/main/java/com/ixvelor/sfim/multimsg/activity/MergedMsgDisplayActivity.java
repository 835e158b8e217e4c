/*
 * Shows a merged-message bundle read-only on the shared message screen. onCreate loads the
 * MergedMsgBean from the intent extra "mergedMsg", turns each stored item into a list row and
 * applies the bundle title. Senders missing from the buddy cache are fetched from the server, and
 * each successful reply refreshes the adapter. Image and audio items get a local file path if one
 * exists; otherwise a download starts.
 */
package com.ixvelor.sfim.multimsg.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;
import com.ixvelor.sfim.multimsg.bean.MergeItemBase;
import com.ixvelor.sfim.multimsg.bean.MergedMsgBean;
import com.ixvelor.sfim.session.activity.AbsMessageActivity;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.ixvelor.sfim.tabcontact.MyContactDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MergedMsgDisplayActivity extends AbsMessageActivity {

    /**
     * Filled by loadMergedMsg and read by setTitle afterwards, so loading has to come first.
     */
    private String title;

    private MergedMsgBean mergedMsg;

    public boolean resetMessages() {
        return true;
    }


    /**
     * Rebuilds the inherited items list from scratch, using the messageListView and adapter that
     * this class does not create itself.
     */
    private void loadMergedMsg() {
        mergedMsg = (MergedMsgBean) getIntent().getSerializableExtra("mergedMsg");
        title = mergedMsg.getTitle();
        items.clear();
        // With no listener, a pull on the list triggers nothing, because the bundle's content is
        // fixed.
        messageListView.setOnRefreshListener(null);
        List<MergeItemBase> msgs = mergedMsg.getContent();
        // Starts server lookups for uncached senders before the rows are built; their replies
        // arrive later and only refresh the adapter.
        removeDuplicates(msgs);
        int size = msgs.size();
        for (int i=0; i<size; i++) {
            MergeItemBase msg = msgs.get(i);
            // Direction is recomputed for the viewer, whatever was stored: a sender equal to the
            // current user's accid gives Out, and any other sender gives In.
            msg.setDirect(TextUtils.equals(msg.getFromAccount(), AccountManager.getCurrentUser().accid)?MsgDirectionEnum.Out:MsgDirectionEnum.In);
            msg.setSessionType(SessionTypeEnum.Team);
            if (msg.getMsgType() == MsgTypeEnum.image) {
                ImageAttachment attachment = (ImageAttachment) msg.getAttachment();
                //定义原图和缩略图的本地存储路径
                if(!TextUtils.isEmpty(attachment.getMd5())){
                    String originFilePath = buildImagePath(attachment.getMd5(), attachment.getExtension());
                    String thumbFilePath = buildThumbPath(attachment.getMd5(), attachment.getExtension());//缩略图存放路径
                    File originFile = new File(originFilePath);
                    File thumbFile = new File(thumbFilePath);
                    // Tries the original first, then the thumbnail; only when neither file is on
                    // disk does a download start, with the row index i passed along.
                    if (originFile.exists()) {
                        attachment.setPath(originFilePath);
                    } else if (thumbFile.exists()) {
                        attachment.setPath(thumbFilePath);
                    } else {
                        downloadMergeItemAttachment(originFilePath, i, msg, attachment);
                    }
                }
            } else if (msg.getMsgType() == MsgTypeEnum.audio) {
                AudioAttachment attachment = (AudioAttachment) msg.getAttachment();
                msg.setStatus(MsgStatusEnum.read);
                if(!TextUtils.isEmpty(attachment.getMd5())){
                    // For audio, the fallback path comes from getImageFile and the primary one
                    // from getAudioFile, with the same original, then fallback, then download
                    // order.
                    String thumbFilePath = getImageFile(attachment.getMd5(), attachment.getExtension());
                    String originFilePath = getAudioFile(attachment.getMd5(), attachment.getExtension());
                    File thumbFile = new File(thumbFilePath);
                    File originFile = new File(originFilePath);
                    if (originFile.exists()) {
                        attachment.setPath(originFilePath);
                    } else if (thumbFile.exists()) {
                        attachment.setPath(thumbFilePath);
                    } else {
                        downloadMergeItemAttachment(originFilePath, i, msg, attachment);
                    }
                }
            }

            MsgListItem item = new MsgListItem(msg);
            // This flag is set on every row built here, for code outside this class to read.
            item.isMergedMsgItem = true;
            items.add(item);
        }
        // Called once after all rows are added, including when the bundle is empty.
        adapter.notifyDataSetChanged();
    }

    /**
     * adapter更新里面的头像信息，如果头像信息没有本地没有缓存，则从服务端获取
     */
    private void removeDuplicates(List<MergeItemBase> msgs) {
        // Each item is checked on its own, so an uncached sender who appears in several items is
        // looked up once per item unless the cache fills in between.
        int size = msgs.size();
        String account;
        for (int i=0; i<size; i++) {
            account = msgs.get(i).getFromAccount();
            if (BuddyManager.getInstance().hasBuddy(account))
                continue;
            sendLocalFile(account);
        }
    }

    /**
     * Sends a request with a single condition holding one account. On success the adapter is
     * refreshed so rows can redraw with the new data; a failure is ignored.
     */
    private void sendLocalFile(String account) {
        GetBuddyDetailByAccidParams getBuddyDetailByAccidParams = new GetBuddyDetailByAccidParams();
        List<GetBuddyDetailByAccidParams.Conditions> dataList = new ArrayList<>();
        GetBuddyDetailByAccidParams.Conditions conditions = new GetBuddyDetailByAccidParams.Conditions();
        conditions.accid = account;
        dataList.add(conditions);
        getBuddyDetailByAccidParams.data = dataList;

        CommonHelper.queryBuddyDetailByAccid(MergedMsgDisplayActivity.this,
                getBuddyDetailByAccidParams, new BuddyCallback<List<Buddy>>() {
                    @Override
                    public void onSuccess(List<Buddy> result) {
                        notifyAdapterChanged();
                    }

                    @Override
                    public void onFailure(String errorCode, String message) {
                    }
                });
    }

    @Override
    public void onAvatarClick(IMMessage imMessage) {
        MyContactDetail.start(MergedMsgDisplayActivity.this,imMessage.getFromAccount());
    }

    @Override
    public void onAvatarLongClick(IMMessage imMessage) {

    }

    @Override
    protected SessionTypeEnum getSessionType() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();
        bottomInputLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base setup runs first, then loading fills title, which setTitle then reads.
        super.onCreate(savedInstanceState);
        loadMergedMsg();
        setTitle(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
