/*
 * Base class for chat bubble rows: init looks up the views shared by the bubble layouts, and bind
 * fills them from a MsgListItem in the order avatar, sender name, time header, send status, click
 * listeners, long-click and read receipt. getSide picks the branch, 0 for rows shown on the left
 * and 1 for rows on the right, and only right rows look up a progress bar and read-status label.
 * Subclasses call super.init and then set contentView, and call super.bind before reading item.
 * The listener and selectMode fields are read by the click handlers when a click happens.
 */
package com.ixvelor.sfim.session.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.session.audio.AudioPlayerManager;
import com.ixvelor.sfim.session.helper.MessageHelper;
import com.ixvelor.sfim.session.model.MsgListItem;
import com.ixvelor.sfim.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class MsgViewHolder extends ItemHolder {
    /**
     * Set by bind and reused by refresh, putLocalExtension, hasTransferTask, downloadCurrent and
     * the checkbox listener; null until the first bind.
     */
    protected MsgListItem item;
    protected XCRoundImageView avatarView;
    /**
     * Left null by init; subclasses assign their bubble view here, and bindLongClick attaches
     * nothing while it is null.
     */
    protected View contentView;
    protected TextView timeView;
    protected TextView nameView;
    protected TextView corpNameView;
    protected View nameWrapper;
    protected View alertView;
    protected ProgressBar progressBar;
    protected View sendingView;
    protected TextView readStatusView;
    /**
     * May be null, in which case bindClickListeners attaches no handlers.
     */
    protected ItemActionListener listener;
    protected View failedWrapper;
    protected TextView failedMsgView;
    /** Transfer progress of a media message; shown while the message is being sent. */
    protected View progressLayout;

    /**
     * Callbacks for user actions on a row; left and right bubbles report alert taps through
     * different methods.
     */
    public interface ItemActionListener {
        void onAvatarClick(IMMessage message);

        void onAvatarLongClick(IMMessage message);

        void onAlertClick(IMMessage message);

        void onRightAlertClick(IMMessage message);

        boolean onItemLongClick(View container, View anchor, MsgListItem msgListItem);

        void onContentClick();

        void onContentLongClick();

        /** A voice message of the list started playing. */
        default void onAudioPlayStart() {
        }

        /** The voice message stopped playing. */
        default void onAudioPlayEnd() {
        }
    }

    // 0：左侧消息，1：右侧消息
    protected abstract int getSide();

    /**
     * Returns the same value as getMaxBubbleWidth.
     */
    public static int getBubbleWidth() {
        return getMaxBubbleWidth();
    }

    //最大气泡widthratio是51.5625%的屏幕宽度
    public static int getMaxBubbleWidth() {
        // The cast truncates: on a 1080-pixel-wide screen 1080 × 0.515625 = 556.875 gives 556.
        return (int) (ScreenUtil.screenWidth * 0.515625);
    }

    //缩略图宽度是23.75%的屏幕宽度
    public static int getThumbWidth() {
        // The cast truncates: on a 1080-pixel-wide screen 1080 × 0.2375 = 256.5 gives 256.
        return (int) (ScreenUtil.screenWidth * 0.2375);
    }

    public static int getImageWidth() {
        return getMaxBubbleWidth();
    }

    public static int getHalfScreenWidth() {
        return (int) (ScreenUtil.screenWidth * 0.5);
    }

    /**
     * Changes each view's existing layout params in place and sets them back so the new size is
     * applied; every view must already have layout params.
     */
    protected void setViewsSize(int width, int height, View... views) {
        for (View view : views) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    protected void bindClickListeners(final IMMessage message) {
        if (listener == null) {
            return;
        }
        // Left rows get alert, avatar click and avatar long-click handlers; right rows get the
        // right-alert handler here and an avatar click handler below.
        if (getSide() == 0) {
            alertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAlertClick(message);
                }
            });

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In select mode a tap on a left avatar toggles the row's checkbox instead of
                    // reporting the avatar.
                    if (selectMode) {
                        boolean chk = selectBox.isChecked();
                        selectBox.setChecked(!chk);
                    } else {
                        listener.onAvatarClick(message);
                    }
                }
            });

            avatarView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onAvatarLongClick(message);
                    return true;
                }
            });
        } else {
            alertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRightAlertClick(message);
                }
            });
        }
        // Right-side avatar taps go straight to onAvatarClick without checking selectMode.
        if (getSide() == 1) {
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAvatarClick(message);
                }
            });
        }
    }

    protected void downloadAttachment(IMMessage message, boolean isThumb) {
        // Non-media messages are skipped, so callers need not check the type first.
        if (MessageHelper.isMediaMessage(message)) {
            NIMClient.getService(MsgService.class).downloadAttachment(message, isThumb);
        }
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
        // Rebinds the handlers when a message is already shown, so a new listener takes effect
        // without waiting for the next bind.
        if (item != null && (item.getMessage() != null)) {
            bindClickListeners(item.getMessage());

        }
    }

    protected void bindTime(MsgListItem item) {
        // GONE rather than INVISIBLE, so rows without a time header take no vertical space.
        if (item.needShowTime) {
            timeView.setVisibility(View.VISIBLE);
            String smallerTime = TimeUtils.getTimeShowString(item.getMessage().getTime(), false);
            timeView.setText(smallerTime);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bind(Object data) {
        // Stored before the other steps so that refresh and the checkbox listener see the row now
        // shown.
        item = (MsgListItem) data;
        loadAvatar(item);
        bindSenderInfo(item.getMessage());
        bindTime(item);
        updateStatus(item);
        bindClickListeners(item.getMessage());
        bindLongClick(item);
        updateReadStatus(item.getMessage());
    }

    protected void putLocalExtension(String key, Object value) {
        IMMessage msg = item.getMessage();
        Map<String, Object> localExt = msg.getLocalExtension();
        // A message without local extensions gets a new map; an existing map is updated and
        // written back.
        if (localExt == null) {
            localExt = new HashMap<>();
        }
        localExt.put(key, value);
        msg.setLocalExtension(localExt);

        // Saves the changed message through the SDK's updateIMMessage, not only on the in-memory
        // object.
        NIMClient.getService(MsgService.class).updateIMMessage(msg);
    }

    public void setSelected(boolean selected) {
        // Changing the checkbox fires its listener, which copies the state into
        // item.isMultiModelChoose.
        selectBox.setChecked(selected);
    }

    protected boolean isSameMessage(AudioPlayerManager audioPlayer, IMMessage message) {
        // False when nothing is playing; otherwise the playing message is compared with this one
        // through isTheSame.
        return (audioPlayer.getPlayingMessage() != null && audioPlayer.getPlayingMessage().isTheSame(message));
    }

    protected void updateReadStatus(IMMessage message) {
        // Only right-side rows look up this label in init, so left rows return here.
        if (readStatusView == null) {
            return;
        }
        if (message.getStatus() == MsgStatusEnum.read) {
            readStatusView.setVisibility(View.VISIBLE);
        } else {
            readStatusView.setVisibility(View.GONE);
        }

    }

    protected void updateStatus(MsgListItem item) {

        MsgStatusEnum status = item.getMessage().getStatus();
        // Views a layout lacks are null and skipped; alertView is used without a check, so every
        // layout must contain it.
        switch (status) {
            case fail:
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (sendingView != null) {
                    sendingView.setVisibility(View.GONE);
                }
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.GONE);
                }
                alertView.setVisibility(View.VISIBLE);
                // Returns early so the final line, which hides the alert, is skipped and the alert
                // stays visible for failed messages.
                return;
            case sending:
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (sendingView != null) {
                    sendingView.setVisibility(View.VISIBLE);
                }
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.VISIBLE);
                }
                break;
            case success:
            // Any status other than fail and sending hides all progress views.
            default:
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (sendingView != null) {
                    sendingView.setVisibility(View.GONE);
                }
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.GONE);
                }
                break;
        }
        alertView.setVisibility(View.GONE);
    }

    protected void bindSenderInfo(IMMessage message) {
        // Right-side rows show no sender name.
        if (getSide() == 1) {
            return;
        }
        // Only team conversations show the sender's team display name; other sessions hide the
        // whole name area.
        if (message.getSessionType() == SessionTypeEnum.Team) {
            nameWrapper.setVisibility(View.VISIBLE);
            String account = message.getFromAccount();
            String name = TeamManager.getInstance().getTeamMemberDisplayName(message.getSessionId(), account);
            nameView.setText(name);

            //显示内部外部的标识
            Buddy other = BuddyManager.getInstance().getBuddy(account);
            // The company name appears only for a known buddy that AccountManager reports as
            // belonging to another company.
            if (other != null && AccountManager.isOtherCompanyBuddy(other)) {
                corpNameView.setVisibility(View.VISIBLE);
                corpNameView.setText(other.friendCompanyName);
            } else {
                corpNameView.setVisibility(View.GONE);
            }
        } else {
            nameWrapper.setVisibility(View.GONE);
        }

    }

    protected void loadAvatar(MsgListItem item) {
        String accid = "";
        String fromAccount = item.getMessage().getFromAccount();
        // Reset first because holders are reused across rows and a previous buddy may have set the
        // marker.
        avatarView.setLeaveOffice(false);
        // Messages from the current user load that account's cached avatar.
        if (fromAccount.equals(AccountManager.getCurrentUser().accid)){
            //当消息是自己发的就在本地取头像
            PickerImageLoader.loadCachedAvatar(AccountManager.getCurrentUser().accid,avatarView);
            return;
        } else {
            // Accounts starting with robot load an icon path stored in preferences, passing the
            // bundled robot drawable to the loader; nothing loads when context is not an Activity.
            if (fromAccount.startsWith("robot")){
                if (context instanceof Activity){
                    //机器人头像，从缓存中取
                    String iconPath = PreferenceUtil.getString(context,"robot_info","robot_head_icon");
                    PickerImageLoader.loadImage((Activity)context,iconPath,avatarView,R.drawable.robot_head_icon,true);
                }
                return;
            } else {
                Buddy buddy = BuddyManager.getInstance().getBuddy(fromAccount);
                // Known buddies also show the leave-office marker, with text size 27, when
                // isLeaved is true.
                if (buddy != null) {
                    accid = buddy.accid;
                    PickerImageLoader.loadCachedAvatar(accid,avatarView);
                    avatarView.setLeaveOffice(buddy.isLeaved());
                    avatarView.setLeaveOfficeTextSize(27);
                    return;
                }
            }
        }
        // Reached only for a sender with no buddy entry, which loads with an empty accid.
        PickerImageLoader.loadCachedAvatar(accid,avatarView);

    }

    protected void bindLongClick(final MsgListItem item) {
        if (contentView != null) {
            // Returns false without a listener or in select mode, so the press is not consumed;
            // otherwise passes the bubble as container and the whole row as anchor.
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        if (selectMode) {
                            return false;
                        }
                        listener.onItemLongClick(contentView, rootView, item);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    @Override
    protected void init() {
        timeView = (TextView) rootView.findViewById(R.id.textViewTime);
        avatarView = (XCRoundImageView) rootView.findViewById(R.id.imageViewHead);

        alertView = rootView.findViewById(R.id.buttonMessageAlert);
        // The progress bar and read-status label are looked up only for right-side layouts and
        // stay null on the left.
        if (getSide() == 1) {
            progressBar = (ProgressBar) rootView.findViewById(R.id.msg_progressBar);

            readStatusView = (TextView)rootView.findViewById(R.id.textViewAlreadyRead);
        }

        nameWrapper = rootView.findViewById(R.id.textNameWrapper);
        // This id comes from a different R class than the other ids.
        nameView = (TextView) rootView.findViewById(com.zenrinex.timeline.R.id.textViewName);
        corpNameView = (TextView)rootView.findViewById(R.id.textViewCorpName);
        selectBox = (CheckBox)rootView.findViewById(R.id.multi_choose_icon);
        // Writes into the currently bound item, so the checkbox must not change before bind has
        // set item.
        selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                item.isMultiModelChoose = isChecked;
            }
        });


        failedWrapper = rootView.findViewById(R.id.ncdc_failed_msg_wrapper);
        failedMsgView = (TextView) rootView.findViewById(R.id.ncdc_failed_msg);
    }

    public void enterSelectMode() {
        // Avatar clicks are disabled here and re-enabled by exitSelectMode.
        selectMode = true;
        selectBox.setVisibility(View.VISIBLE);
        avatarView.setClickable(false);
    }

    public void exitSelectMode() {
        selectMode = false;
        selectBox.setVisibility(View.GONE);
        avatarView.setClickable(true);
    }

    /**
     * Read at click time by the avatar, bubble and long-click handlers of this class and its
     * subclasses.
     */
    protected boolean selectMode;
    protected CheckBox selectBox;

    public void refresh() {
        // Rebinding the stored item redraws every part of the row, listeners included; before the
        // first bind nothing happens.
        if (item != null) {
            bind(item);
        }
    }

    protected boolean hasTransferTask() {
        Map<String, Object> map = item.getMessage().getLocalExtension();
        // True only when the local extension holds a transferTask key, whatever its value.
        if (map != null && map.containsKey("transferTask")) {
            return true;
        }

        return false;
    }

    protected void downloadCurrent() {
        // Requests the thumbnail rather than the full attachment, and only for media messages.
        downloadAttachment(item.getMessage(), true);
    }
}
