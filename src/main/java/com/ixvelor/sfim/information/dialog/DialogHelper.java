/*
 * Builds and shows the app's modal dialogs: share previews with a recipient grid, text prompts
 * with one or two buttons, a join-team note prompt, an urgent notice, and short confirmations that
 * close themselves. Each public method inflates a layout, fills its views, removes the title bar,
 * sets the window width to a fraction of the screen width, shows the dialog, and reports the
 * user's choice through one of four listener interfaces. Recipient lists of SelectorBean become a
 * ContactListAdapter by resolving each account as a buddy or a team. The auto-closing dialogs post
 * a 1500 ms delayed task that dismisses the dialog and then calls the listener. The team-code
 * share runs from its confirm button into sendShareMessages, which sends the messages and then
 * opens the completion dialog.
 */
package com.ixvelor.sfim.information.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.db.NimServices;
import com.ixvelor.sfim.common.handler.DelayedHandlerHelper;
import com.ixvelor.sfim.common.eventbus.ImMessageEvent;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.GroupHeadImageView;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.Contact;
import com.ixvelor.sfim.contact.model.SelectorBean;
import com.ixvelor.sfim.contact.model.TeamContact;
import com.ixvelor.sfim.contactselector.adapter.ContactListAdapter;
import com.ixvelor.sfim.filepicker.utils.FileUtils2;
import com.ixvelor.sfim.information.model.InfoAttachBean;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;
import com.ixvelor.sfim.information.model.NewInformationBean;
import com.ixvelor.sfim.me.model.ContentBean;
import com.ixvelor.sfim.meeting.model.MeetingSummaryBean;
import com.ixvelor.sfim.servicenum.model.MicroServiceShareBean;
import com.ixvelor.sfim.team.adapter.TeamMemberAdapter;
import com.ixvelor.sfim.team.ui.TeamInfoGridView;

import java.io.File;
import java.util.List;

/**
 * Only static methods and nested interfaces, with no fields, so each dialog and its listeners live
 * only in the closures of the call that built them, and separate calls share no state.
 */
public class DialogHelper {

    /**
     * Turns recipients into contacts in list order: a P2P session resolves its account as a buddy
     * wrapped as ContactItem2 type 1, and every other session type resolves it as a team wrapped
     * as type 2. Used by showShareContentDialog and showShareTeamCodeDialog. The adapter's colour
     * argument is the notification content colour resource.
     */
    private static ContactListAdapter createSelectorAdapter(Context context, List<SelectorBean> beans) {
        ContactListAdapter adapter = new ContactListAdapter(context, R.color.notification_centre_text_content);


        for (int i = 0; i < beans.size(); i++) {
            String sessionId = beans.get(i).getAccount();
            Contact contact;
            // Only P2P is tested, so any other session type goes down the team branch.
            if (beans.get(i).getSessionType() == SessionTypeEnum.P2P) {
                // 个人联系人
                Buddy buddy = BuddyManager.getInstance().getBuddy(sessionId);
                contact = new ContactItem2(buddy, 1).getContact();
            } else {
                // 群组联系人
                Team team = TeamManager.getInstance().getTeam(sessionId);
                TeamContact teamContact = new TeamContact(team);
                contact = new ContactItem2(teamContact, 2).getContact();

            }

            // Items are appended in bean order, so the grid shows recipients in the order they
            // were selected.
            adapter.addItem(contact);

        }


        return adapter;
    }


    /**
     * Shows an icon and a tip, then closes itself after 1500 ms and calls
     * finishListener.onFinished. The dialog is cancelable, so the user can close it early with
     * back or an outside tap, but the timer still fires and the listener is still called.
     */
    public static void showFinishedDialog(final Context context, int imgId, String tip,
                                          final FinishListener finishListener) {

        // Half the screen width, truncated to int. On a 1080 px wide screen this gives 540, which
        // becomes the view's minimum width and the window height.
        int width = (int) (ScreenUtil.getScreenWidth() * 0.5);
        final Dialog dialog = new Dialog(context, R.style.finished_dialog);

        View view = LayoutInflater.from(context).inflate(R.layout.sharefinished_dialog, null);
        view.setMinimumWidth(width);
        ImageView tipIv = (ImageView) view.findViewById(R.id.tipIv);
        TextView tipTv = (TextView) view.findViewById(R.id.tipTv);
        tipIv.setImageResource(imgId);

        tipTv.setText(tip);

        // requestWindowFeature has to run before setContentView, or the platform throws. Every
        // dialog in this class keeps that order.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // The attributes are read from the window and written back with setAttributes, and that
        // write is what applies the size. Here only the height is changed, and the width stays as
        // the style sets it.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = width;

        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(true);

        dialog.show();

        // The runnable holds the dialog through its final reference and is posted with a 1500 ms
        // delay on the handler that DelayedHandlerHelper returns for this context.
        DelayedHandlerHelper.getHandler(context).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The isShowing guard covers the case where the user already cancelled the dialog
                // during the delay.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Runs whether or not the dialog was still up, so the caller gets onFinished
                // exactly once per call even after an early cancel.
                if (finishListener != null) {
                    finishListener.onFinished();
                }
            }
        }, 1500);

    }

    /**
     * Same flow as showFinishedDialog, but both window width and height are set to half the screen
     * width, which makes the window square. Completion is reported through
     * ConfirmListener.onConfirm. sendShareMessages calls this with a null listener.
     */
    public static void showFinishedDialogWithConfirm(final Context context, int imgId, String tip,
                                                     final ConfirmListener confirmListener) {

        int width = (int) (ScreenUtil.getScreenWidth() * 0.5);
        final Dialog dialog = new Dialog(context, R.style.finished_dialog);

        View view = LayoutInflater.from(context).inflate(R.layout.sharefinished_dialog, null);
        view.setMinimumWidth(width);
        ImageView tipIv = (ImageView) view.findViewById(R.id.tipIv);
        TextView tipTv = (TextView) view.findViewById(R.id.tipTv);
        tipIv.setImageResource(imgId);

        tipTv.setText(tip);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width;
        params.height = width;

        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(true);

        dialog.show();

        DelayedHandlerHelper.getHandler(context).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (confirmListener != null) {
                    // The note is an empty string because this dialog has no input field.
                    confirmListener.onConfirm("");
                }
            }
        }, 1500);

    }


    /**
     * Share confirmation for a single IM message, showing the recipients, a preview picked by
     * message type, and a note field. A null or empty beans list returns before anything is built,
     * so no dialog appears and no callback runs. Send passes the trimmed note to onConfirm. Cancel
     * calls onCancel only when the listener also implements CancelListener.
     */
    public static void showExternalShareDialog(Context context, IMMessage imMessage,
                                               List<SelectorBean> beans, final ConfirmListener confirmListener) {


        // An early return gives the caller no signal at all, neither confirm nor cancel.
        if (beans == null)
            return;

        if (beans.isEmpty())
            return;

        ContactListAdapter adapter = new ContactListAdapter(context, R.color.notification_centre_text_content);


        // Builds the recipient adapter inline with the same P2P-versus-team mapping and ordering
        // that createSelectorAdapter uses.
        for (int i = 0; i < beans.size(); i++) {
            String sessionId = beans.get(i).getAccount();
            Contact contact;
            if (beans.get(i).getSessionType() == SessionTypeEnum.P2P) {
                // 个人联系人
                Buddy buddy = BuddyManager.getInstance().getBuddy(sessionId);
                contact = new ContactItem2(buddy, 1).getContact();
            } else {
                // 群组联系人
                Team team = TeamManager.getInstance().getTeam(sessionId);
                TeamContact teamContact = new TeamContact(team);
                contact = new ContactItem2(teamContact, 2).getContact();

            }

            adapter.addItem(contact);

        }

        // 90% of the screen width. For example, 1080 px gives 972.
        int width = (int) (ScreenUtil.getScreenWidth() * 0.9);

        final Dialog dialog = new Dialog(context, R.style.dialog_default_style);

        View view = LayoutInflater.from(context).inflate(R.layout.externalshare_dialog, null);

        TextView infoTitle = (TextView) view.findViewById(R.id.info_title);

        TeamInfoGridView gvShareTo = (TeamInfoGridView) view.findViewById(R.id.gv_share_to);
        gvShareTo.setVisibility(View.VISIBLE);
        gvShareTo.setAdapter(adapter);


        //分享内容
        TextView infoContent = (TextView) view.findViewById(R.id.content_first);
        //文件大小
        TextView infoSize = (TextView) view.findViewById(R.id.content_second);
        ImageView imageView = (ImageView) view.findViewById(R.id.shareIv);
        final EditText note = (EditText) view.findViewById(R.id.note);
        TextView cancelTv = (TextView) view.findViewById(R.id.cancel);
        TextView confirmTv = (TextView) view.findViewById(R.id.send);
        // Only text, image, audio and file messages fill the preview. Any other type leaves the
        // layout's default views and title untouched.
        if (imMessage.getMsgType() == MsgTypeEnum.text) {
            infoSize.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            infoContent.setText(imMessage.getContent());
            infoTitle.setText(context.getString(R.string.text_share_tip));
        } else if (imMessage.getMsgType() == MsgTypeEnum.image) {
            // The attachment is cast by message type, and its local path is loaded with
            // information_def_icon as the default image.
            ImageAttachment imageAttachment = (ImageAttachment) imMessage.getAttachment();
            infoContent.setVisibility(View.GONE);
            infoSize.setVisibility(View.GONE);
            PickerImageLoader.loadLocalFile(imageAttachment.getPath(), imageView,
                    R.drawable.information_def_icon);
            infoTitle.setText(context.getString(R.string.picture_share_tip));
        } else if (imMessage.getMsgType() == MsgTypeEnum.audio) {
            AudioAttachment audioAttachment = (AudioAttachment) imMessage.getAttachment();
            imageView.setVisibility(View.GONE);
            infoContent.setText(context.getString(R.string.filename) + " " + audioAttachment.getFileName());
            // The duration is in milliseconds and TimeUtils.toSeconds converts it. A result of 1
            // or more shows the number followed by a double quote as the seconds mark, and
            // anything below 1 shows a bare 0.
            long millisecond = audioAttachment.getDuration();
            long second = TimeUtils.toSeconds(millisecond);
            if (second >= 1) {
                infoSize.setText(context.getString(R.string.audio_length) + " " + second + "\"");
            } else {
                infoSize.setText(context.getString(R.string.audio_length) + " 0");
            }
            infoTitle.setText(context.getString(R.string.audio_share_tip));
        } else if (imMessage.getMsgType() == MsgTypeEnum.file) {
            FileAttachment fileAttachment = (FileAttachment) imMessage.getAttachment();
            // The file branch sets the size line visible explicitly. The other branches either
            // hide it or leave its layout visibility as it is.
            infoSize.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            infoContent.setText(new StringBuilder(context.getString(R.string.filename)).append(" ").append(fileAttachment.getFileName()).toString());
            // The size label is FileUtils2.formatSize applied to the attachment's byte count.
            infoSize.setText(FileUtils2.formatSize(fileAttachment.getSize()));
            infoTitle.setText(context.getString(R.string.picture_share_tip));
        }


        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width;

        dialog.getWindow().setAttributes(params);
        // Not cancelable, so back and outside taps do nothing, and the user has to leave through
        // Cancel or Send. One of those always gives the listener a chance to hear the outcome.
        dialog.setCancelable(false);

        dialog.show();

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();

                // CancelListener extends ConfirmListener, so a caller opts into cancel events by
                // passing an implementation of the subinterface. A plain ConfirmListener hears
                // nothing on cancel.
                if (confirmListener != null && confirmListener instanceof CancelListener) {
                    ((CancelListener) confirmListener).onCancel();
                }
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();

                if (confirmListener != null) {
                    // The note is trimmed, so input made only of whitespace arrives as an empty
                    // string.
                    confirmListener.onConfirm(note.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Asks for a verification note when requesting to join a team. It uses the default dialog
     * theme, takes its title and hint from string resources, and sets the width to 90% of the
     * screen. Cancel only closes the dialog, and confirm closes it and passes the trimmed note.
     */
    public static void showJoinTeamMemoDialog(Context context, final ConfirmListener confirmListener) {
        final Dialog dialog = new Dialog(context);

        View view = LayoutInflater.from(context).inflate(R.layout.join_team_memo_dialog, null);

        ((TextView) view.findViewById(R.id.title)).setText(context.getResources().getString(R.string.verify_info));

        final EditText note = (EditText) view.findViewById(R.id.note);
        note.setHint(context.getResources().getString(R.string.join_team_reason));

        TextView cancelTv = (TextView) view.findViewById(R.id.cancel);
        TextView confirmTv = (TextView) view.findViewById(R.id.confirm);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (ScreenUtil.getScreenWidth() * 0.9);

        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(false);

        dialog.show();

        // Cancel gives the caller no callback, so the caller can't tell a cancel from a dialog
        // that is still open.
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();

                if (confirmListener != null) {
                    confirmListener.onConfirm(note.getText().toString().trim());
                }
            }
        });
    }

    /**
     * 紧急公告弹框
     */
    public static void showUrgentNoticeDialog(Context context, ContentBean contentBean, final ConfirmListener confirmListener, int notifyId) {

        // A null context returns before any view is built, so no dialog is shown and onConfirm
        // never runs.
        if (context == null) {
            return;
        }
        final Dialog dialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_urgent_notice, null);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvContent = view.findViewById(R.id.tv_content);
        TextView tvKnow = view.findViewById(R.id.tv_iknow);

        // The title view shows getContent() and the body view shows getUrl(). The scrolling
        // movement method lets a long body scroll inside its text view.
        tvTitle.setText(contentBean.getContent());
        tvContent.setText(contentBean.getUrl());
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (confirmListener != null) {
                    // notifyId is handed back as its decimal string, so 42 arrives as "42", and
                    // the caller can match the acknowledgement to its notification.
                    confirmListener.onConfirm(String.valueOf(notifyId));
                }
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Not cancelable, so the single button is the only way to close the dialog, and every
        // close goes through the listener call.
        dialog.setCancelable(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // 85% of the screen width. For example, 1080 px gives 918.
        params.width = (int) (ScreenUtil.getScreenWidth() * 0.85);

        dialog.getWindow().setAttributes(params);
        dialog.show();
    }


    /**
     * Share preview without a recipient grid. The title, description and picture are chosen from
     * the runtime type of object, with five types handled. Confirm closes the dialog and passes
     * the trimmed note, and cancel only closes it.
     */
    public static void showInfoShareDialog(Context context, Object object,
                                           final ConfirmListener confirmListener) {

        // These empty defaults remain when object matches no branch, so the title and body views
        // show empty text.
        String title = "";
        String info = "";
        Dialog dialog = new Dialog(context);

        View view = LayoutInflater.from(context).inflate(R.layout.shareinfo_dialog, null);

        XCRoundImageView subscribe_avatarIv = (XCRoundImageView) view.findViewById(R.id.subscribe_avatar);
        ImageView essay_avatarIv = (ImageView) view.findViewById(R.id.essay_avatar);
        final EditText note = (EditText) view.findViewById(R.id.note);

        if (object instanceof InformationItemContentBean) {
            InformationItemContentBean contentBean = (InformationItemContentBean) object;
            title = contentBean.getTitle();
            info = contentBean.getIntro();
            String avatar = contentBean.getPicurl();

            // Each branch shows one of the two picture views and hides the other. Subscriptions
            // use the round view, and the other types use the plain ImageView.
            subscribe_avatarIv.setVisibility(View.GONE);
            essay_avatarIv.setVisibility(View.VISIBLE);

            // An article's picture URL passes through InformationConverter.replaceServerHost
            // before it is loaded.
            avatar = InformationConverter.replaceServerHost(avatar);
            PickerImageLoader.loadFavoriteBackground(avatar, essay_avatarIv);
        } else if (object instanceof InformationBean) {
            InformationBean informationBean = (InformationBean) object;
            title = informationBean.getName();
            info = informationBean.getIntro();
            String avatar = informationBean.getHeadImgUrl();

            subscribe_avatarIv.setVisibility(View.VISIBLE);
            essay_avatarIv.setVisibility(View.GONE);
            PickerImageLoader.loadFavoriteBackground(avatar, subscribe_avatarIv);
        } else if (object instanceof InfoAttachBean) {
            InfoAttachBean infoAttachBean = (InfoAttachBean) object;
            title = infoAttachBean.getContentTitle();
            info = infoAttachBean.getDescribe();

            String avatar = infoAttachBean.getImageUrl();

            subscribe_avatarIv.setVisibility(View.GONE);
            essay_avatarIv.setVisibility(View.VISIBLE);
            if (avatar.startsWith("file://"))
                PickerImageLoader.loadImage(avatar, essay_avatarIv);
            else
                PickerImageLoader.loadFavoriteBackground(avatar, essay_avatarIv);

        } else if (object instanceof MeetingSummaryBean) {
            MeetingSummaryBean info_MS = (MeetingSummaryBean) object;
            title = context.getString(R.string.meeting_summary_shared);
            // Meeting summaries use a fixed title resource and a two-line body: the meeting name,
            // a newline, then the meeting time. The icon is a fixed drawable.
            info = info_MS.getMeetingName() + "\n" +
                    info_MS.getMeetingTime();
            subscribe_avatarIv.setVisibility(View.GONE);
            essay_avatarIv.setVisibility(View.VISIBLE);
            essay_avatarIv.setImageResource(R.drawable.message_ico_summary);

        } else if (object instanceof MicroServiceShareBean) {
            MicroServiceShareBean bean = (MicroServiceShareBean) object;
            title = bean.getTitle();
            info = bean.getContent();

            subscribe_avatarIv.setVisibility(View.GONE);
            essay_avatarIv.setVisibility(View.VISIBLE);
            PickerImageLoader.loadServiceDefault(bean.getPicUrl(), essay_avatarIv);
            // A non-empty share word prefills the note, and the cursor is placed after its last
            // character. For example, a 6-character word puts the cursor at index 6.
            if (!TextUtils.isEmpty(bean.getShareWord())) {
                note.setText(bean.getShareWord());
                note.setSelection(bean.getShareWord().length());
            }

        }


        TextView infoTitle = (TextView) view.findViewById(R.id.info_title);
        infoTitle.setText(title);
        TextView infoContent = (TextView) view.findViewById(R.id.info_content);
        infoContent.setText(info);
        TextView cancelTv = (TextView) view.findViewById(R.id.cancel);
        TextView confirmTv = (TextView) view.findViewById(R.id.send);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (ScreenUtil.getScreenWidth() * 0.9);

        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(false);

        dialog.show();

        // Cancel only closes the dialog, with no callback, because the listener type here has no
        // cancel method to call.
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();

                if (confirmListener != null) {
                    confirmListener.onConfirm(note.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Recipient-grid version of showInfoShareDialog, built on the same layout. It adds a share-tip
     * line whose text depends on the content type, and it also handles NewInformationBean. A null
     * or empty beans list returns before anything is built. Cancel notifies listeners that
     * implement CancelListener, and confirm passes the trimmed note.
     */
    public static void showShareContentDialog(Context context, Object object, List<SelectorBean> beans,
                                              final ConfirmListener confirmListener) {

        if (beans == null)
            return;

        if (beans.isEmpty())
            return;

        String title = "";
        String info = "";

        // The recipients are resolved before the view is inflated, in the same order as beans.
        ContactListAdapter adapter = createSelectorAdapter(context, beans);


        int width = (int) (ScreenUtil.getScreenWidth() * 0.9);
        Dialog dialog = new Dialog(context, R.style.dialog_default_style);

        View view = LayoutInflater.from(context).inflate(R.layout.shareinfo_dialog, null);
        TextView shareTip = (TextView) view.findViewById(R.id.tv_sharetip);
        TeamInfoGridView gvShareTo = (TeamInfoGridView) view.findViewById(R.id.gv_share_to);
        // The tip line and the grid are made visible here. showInfoShareDialog inflates the same
        // layout and leaves both as the layout defines them.
        shareTip.setVisibility(View.VISIBLE);

        gvShareTo.setVisibility(View.VISIBLE);
        gvShareTo.setAdapter(adapter);


        XCRoundImageView subscribe_avatarIv = (XCRoundImageView) view.findViewById(R.id.subscribe_avatar);
        ImageView essay_avatarIv = (ImageView) view.findViewById(R.id.essay_avatar);
        final EditText note = (EditText) view.findViewById(R.id.note);

        if (object instanceof InformationItemContentBean) {
            InformationItemContentBean contentBean = (InformationItemContentBean) object;
            title = contentBean.getTitle();
            info = contentBean.getIntro();
            String avatar = contentBean.getPicurl();

            subscribe_avatarIv.setVisibility(View.GONE);
            essay_avatarIv.setVisibility(View.VISIBLE);

            avatar = InformationConverter.replaceServerHost(avatar);
            PickerImageLoader.loadFavoriteBackground(avatar, essay_avatarIv);

            shareTip.setText(context.getString(R.string.article_share_tip));
        } else if (object instanceof InformationBean) {
            InformationBean informationBean = (InformationBean) object;
            title = informationBean.getName();
            info = informationBean.getIntro();
            String avatar = informationBean.getHeadImgUrl();

            subscribe_avatarIv.setVisibility(View.VISIBLE);
            essay_avatarIv.setVisibility(View.GONE);
            PickerImageLoader.loadFavoriteBackground(avatar, subscribe_avatarIv);
            shareTip.setText(context.getString(R.string.subscription_share_tip));
        } else if (object instanceof InfoAttachBean) {
            InfoAttachBean infoAttachBean = (InfoAttachBean) object;
            title = infoAttachBean.getContentTitle();
            info = infoAttachBean.getDescribe();

            String avatar = infoAttachBean.getImageUrl();

            subscribe_avatarIv.setVisibility(View.GONE);
            essay_avatarIv.setVisibility(View.VISIBLE);
            // The test differs from showInfoShareDialog: a string starting with http is loaded
            // remotely, and any other string is treated as a local file path, with
            // information_def_icon as the default image.
            if (avatar.startsWith("http"))
                PickerImageLoader.loadFavoriteBackground(avatar, essay_avatarIv);
            else {
                PickerImageLoader.loadLocalFile(avatar, essay_avatarIv,
                        R.drawable.information_def_icon);
            }

            shareTip.setText(context.getString(R.string.article_share_tip));

        } else if (object instanceof MeetingSummaryBean) {
            MeetingSummaryBean info_MS = (MeetingSummaryBean) object;
            title = context.getString(R.string.meeting_summary_shared);
            info = info_MS.getMeetingName() + "\n" +
                    info_MS.getMeetingTime();
            subscribe_avatarIv.setVisibility(View.GONE);
            essay_avatarIv.setVisibility(View.VISIBLE);
            essay_avatarIv.setImageResource(R.drawable.message_ico_summary);

            shareTip.setText(context.getString(R.string.summary_share_tip));
        } else if (object instanceof MicroServiceShareBean) {
            MicroServiceShareBean bean = (MicroServiceShareBean) object;
            title = bean.getTitle();
            info = bean.getContent();

            subscribe_avatarIv.setVisibility(View.GONE);
            essay_avatarIv.setVisibility(View.VISIBLE);
            PickerImageLoader.loadServiceDefault(bean.getPicUrl(), essay_avatarIv);
            if (!TextUtils.isEmpty(bean.getShareWord())) {
                note.setText(bean.getShareWord());
                note.setSelection(bean.getShareWord().length());
            }

            shareTip.setText(context.getString(R.string.microservice_share_tip));

        } else if (object instanceof NewInformationBean) {
            NewInformationBean newInformationBean = (NewInformationBean) object;
            title = newInformationBean.getTitle();
            info = newInformationBean.getIntro();
            String avatar = newInformationBean.getPicUrl();
            subscribe_avatarIv.setVisibility(View.GONE);
            essay_avatarIv.setVisibility(View.VISIBLE);

            // New-style articles use the same host replacement and image loader as
            // InformationItemContentBean, and the same article share tip.
            avatar = InformationConverter.replaceServerHost(avatar);
            PickerImageLoader.loadFavoriteBackground(avatar, essay_avatarIv);
            shareTip.setText(context.getString(R.string.article_share_tip));
        }


        TextView infoTitle = (TextView) view.findViewById(R.id.info_title);
        infoTitle.setText(title);
        TextView infoContent = (TextView) view.findViewById(R.id.info_content);
        infoContent.setText(info);
        TextView cancelTv = (TextView) view.findViewById(R.id.cancel);
        TextView confirmTv = (TextView) view.findViewById(R.id.send);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width;

        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(false);

        dialog.show();

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();

                // Same opt-in rule as showExternalShareDialog: only a CancelListener hears about
                // the cancel.
                if (confirmListener != null && confirmListener instanceof CancelListener) {
                    ((CancelListener) confirmListener).onCancel();
                }
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();

                if (confirmListener != null) {
                    confirmListener.onConfirm(note.getText().toString().trim());
                }
            }
        });
    }


    /**
     * Two-button prompt that routes cancel to onCancel and confirm to onConfirm. Both close the
     * dialog first. The dialog cannot be dismissed any other way.
     */
    public static void showWordTipDialog(Context context, String msg,
                                         final TwoButtonListener twoButtonListener) {
        final Dialog dialog = new Dialog(context);

        // Reuses the word_tip_dialog layout that showTwoButtonTipDialog also uses. Here both
        // buttons report back, through TwoButtonListener.
        View view = LayoutInflater.from(context).inflate(R.layout.word_tip_dialog, null);

        ((TextView) view.findViewById(R.id.tip)).setText(msg);

        TextView cancelTv = (TextView) view.findViewById(R.id.cancel);
        TextView confirmTv = (TextView) view.findViewById(R.id.confirm);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();

                if (twoButtonListener != null) {
                    twoButtonListener.onCancel();
                }
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();

                if (twoButtonListener != null) {
                    twoButtonListener.onConfirm();
                }
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (ScreenUtil.getScreenWidth() * 0.9);

        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Delegates to showTwoButtonTipDialog with null labels, so both buttons keep the layout's
     * texts. Only the confirm button reaches the listener, with an empty note.
     */
    public static void showSimpleTipDialog(Context context, String msg,
                                           final ConfirmListener confirmListener) {
        showTwoButtonTipDialog(context, msg, null, null, confirmListener);
    }

    /**
     * Draft prompt. The right button, id send, calls onConfirm and the left calls onCancel.
     */
    public static void showSaveDraftDialog(Context context, String title, String content,
                                           final TwoButtonListener twoButtonListener) {
        final Dialog dialog = new Dialog(context);

        // The title and content are set from the arguments as given. There is no empty check,
        // unlike showCommonTipDialog, which hides an empty title or body.
        View view = LayoutInflater.from(context).inflate(R.layout.save_draft_dialog, null);
        TextView titleTv = (TextView) view.findViewById(R.id.title);
        TextView contentTv = (TextView) view.findViewById(R.id.content);
        TextView cancelTv = (TextView) view.findViewById(R.id.cancel);
        TextView confirmTv = (TextView) view.findViewById(R.id.send);

        titleTv.setText(title);
        contentTv.setText(content);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();

                if (twoButtonListener != null) {
                    twoButtonListener.onCancel();
                }
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();

                if (twoButtonListener != null) {
                    twoButtonListener.onConfirm();
                }
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (ScreenUtil.getScreenWidth() * 0.9);

        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(false);

        dialog.show();
    }


    /**
     * One-button prompt. The only button is the view with id confirm, held in a variable named
     * cancelTv. A non-empty cancelStr relabels it, and a null or empty one keeps the layout text.
     * A click closes the dialog and calls onConfirm with an empty note.
     */
    public static void showSingleButtonTipDialog(Context context, String msg, String cancelStr,
                                                 final ConfirmListener confirmListener) {
        final Dialog dialog = new Dialog(context);

        View view = LayoutInflater.from(context).inflate(R.layout.single_button_tip_dialog, null);
        ((TextView) view.findViewById(R.id.tip)).setText(msg);
        TextView cancelTv = (TextView) view.findViewById(R.id.confirm);
        if (!TextUtils.isEmpty(cancelStr))
            cancelTv.setText(cancelStr);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();

                if (confirmListener != null) {
                    confirmListener.onConfirm("");
                }
            }
        });


        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        params.width = (int) (ScreenUtil.getScreenWidth() * 0.9);

        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Two-button prompt on word_tip_dialog with optional labels. A null or empty string keeps that
     * button's layout text. Cancel only closes the dialog, and confirm closes it and calls
     * onConfirm with an empty string.
     */
    public static void showTwoButtonTipDialog(Context context, String msg, String cancelStr, String confirmStr,
                                              final ConfirmListener confirmListener) {
        final Dialog dialog = new Dialog(context);

        View view = LayoutInflater.from(context).inflate(R.layout.word_tip_dialog, null);
        ((TextView) view.findViewById(R.id.tip)).setText(msg);
        TextView cancelTv = (TextView) view.findViewById(R.id.cancel);
        TextView confirmTv = (TextView) view.findViewById(R.id.confirm);
        if (!TextUtils.isEmpty(cancelStr))
            cancelTv.setText(cancelStr);
        if (!TextUtils.isEmpty(confirmStr))
            confirmTv.setText(confirmStr);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();

                if (confirmListener != null) {
                    confirmListener.onConfirm("");
                }
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        params.width = (int) (ScreenUtil.getScreenWidth() * 0.9);

        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Confirms sharing a team's code image with the chosen recipients. It shows the group head,
     * the group name, the recipient grid and a note field. There is no listener parameter: confirm
     * closes the dialog and hands the recipients, the note and the image file to
     * sendShareMessages, which sends everything and shows the completion dialog. Cancel only
     * closes the dialog.
     */
    public static void showShareTeamCodeDialog(Context context, List<TeamMemberAdapter.MemberItem> memberList, String groupName,
                                               List<SelectorBean> beans, File file) {
        final Dialog dialog = new Dialog(context);

        View view = LayoutInflater.from(context).inflate(R.layout.share_teamcode_dialog, null);
        GroupHeadImageView groupHead = (GroupHeadImageView) view.findViewById(R.id.group_head);
        TextView tvGroupName = (TextView) view.findViewById(R.id.group_name);
        TextView cancelTv = (TextView) view.findViewById(R.id.cancel);
        TextView confirmTv = (TextView) view.findViewById(R.id.confirm);
        TeamInfoGridView gvShareTo = (TeamInfoGridView) view.findViewById(R.id.gv_share_to);
        // Unlike the other share dialogs, there is no null-or-empty check on beans before it goes
        // to createSelectorAdapter.
        ContactListAdapter adapter = createSelectorAdapter(context, beans);
        gvShareTo.setAdapter(adapter);
        EditText etShareNote = (EditText) view.findViewById(R.id.et_share_note);
        // A null or empty member list falls back to the group head's default avatars.
        if (memberList != null && !memberList.isEmpty()) {
            groupHead.setMembers(memberList);

        } else {
            groupHead.showDefaultAvatars();
        }
        tvGroupName.setText(groupName);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();

                // The note text goes over untrimmed. sendShareMessages skips it only when it is
                // null or empty, so a note made of spaces is still sent as a text message.
                sendShareMessages(context, beans, etShareNote.getText().toString(), file);

            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        params.width = (int) (ScreenUtil.getScreenWidth() * 0.9);

        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Toast-like message at 80% of the screen width. It is cancelable, is dismissed after 1500 ms,
     * and then calls onConfirm with an empty string if a listener was given, even when the user
     * closed it early.
     */
    public static void showFinishedToast(final Context context, String msg, final ConfirmListener confirmListener) {

        final Dialog dialog = new Dialog(context, R.style.finished_dialog);

        View view = LayoutInflater.from(context).inflate(R.layout.word_tip_toast, null);

        TextView tipTv = (TextView) view.findViewById(R.id.tipTv);

        tipTv.setText(msg);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // For example, 1080 px gives 864, since the value is truncated to int.
        params.width = (int) (ScreenUtil.getScreenWidth() * 0.8);
        dialog.getWindow().setAttributes(params);
        dialog.setCancelable(true);

        dialog.show();


        DelayedHandlerHelper.getHandler(context).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (confirmListener != null) {
                    confirmListener.onConfirm("");
                }
            }
        }, 1500);

    }

    /**
     * Forwards all four arguments unchanged to showCommonTipDialog, so the two methods behave
     * identically.
     */
    public static void showCommonTipDialogQuick(Context context, String title, String content, final ConfirmListener confirmListener) {
        showCommonTipDialog(context, title, content, confirmListener);
    }

    /**
     * For each recipient, in list order, sends an image message built from file and posts an
     * ImMessageEvent for it. When text is non-empty, it then sends and posts a text message as
     * well. Finally it shows the completion dialog once. For example, 3 recipients with a note
     * produce 6 sends and 6 events, in the order image, text, image, text, and so on.
     */
    private static void sendShareMessages(Context context, List<SelectorBean> beans, String text, File file) {
        // A null or empty list sends nothing, and no completion dialog appears either.
        if (beans == null)
            return;

        if (beans.isEmpty())
            return;

        int len = beans.size();

        for (int i = 0; i < len; i++) {
            // A new message is built for each recipient because each one carries its own account
            // and session type. The same file and file name are used every time.
            SelectorBean bean = beans.get(i);
            // 创建图片消息
            IMMessage message = MessageBuilder.createImageMessage(bean.getAccount(), bean.getSessionType(), file, file.getName());
            NimServices.sendMessage(message, false);

            // The event is posted right after sendMessage for the same message, so listeners see
            // it in send order: image first, then the note.
            de.greenrobot.event.EventBus.getDefault().post(new ImMessageEvent(message, bean.getAccount()));
            // TextUtils.isEmpty treats null and "" alike. Text that is only whitespace is not
            // empty, so it is sent.
            if (!TextUtils.isEmpty(text)) {
                IMMessage tMessage = MessageBuilder.createTextMessage(bean.getAccount(), bean.getSessionType(), text);
                NimServices.sendMessage(tMessage, false);

                de.greenrobot.event.EventBus.getDefault().post(new ImMessageEvent(tMessage, bean.getAccount()));
            }
        }

        // Shown once after the loop, with a null listener, so nothing runs after it closes. Its
        // confirm callback would deliver an empty string anyway.
        DialogHelper.showFinishedDialogWithConfirm(context, R.drawable.finished,
                context.getString(R.string.share_complete), null);
    }

    /**
     * Information dialog with a single acknowledge button. The title and the content are each
     * hidden when null or empty and shown otherwise, so a call with only content shows a dialog
     * with no heading. The button closes the dialog and calls onConfirm with an empty string.
     */
    public static void showCommonTipDialog(Context context, String title, String content, final ConfirmListener confirmListener) {

        final Dialog dialog = new Dialog(context);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common_tips, null);

        TextView commonTitle = (TextView) view.findViewById(R.id.tv_common_tips_title);
        TextView tv_common_tips_content = (TextView) view.findViewById(R.id.tv_common_tips_content);
        TextView tv_common_tips_i_know = (TextView) view.findViewById(R.id.tv_common_tips_i_know);

        if (!TextUtils.isEmpty(title)) {
            commonTitle.setVisibility(View.VISIBLE);
            commonTitle.setText(title);
        } else {
            commonTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(content)) {
            tv_common_tips_content.setVisibility(View.VISIBLE);
            tv_common_tips_content.setText(content);
        } else {
            tv_common_tips_content.setVisibility(View.GONE);
        }

        tv_common_tips_i_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();

                if (confirmListener != null) {
                    confirmListener.onConfirm("");
                }
            }
        });


        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        params.width = (int) (ScreenUtil.getScreenWidth() * 0.9);

        dialog.getWindow().setAttributes(params);
        // Not cancelable, so the acknowledge button is the only way out, and the listener runs on
        // every close.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Called once by showFinishedDialog when its 1500 ms timer fires, after the dialog is
     * dismissed if it was still showing.
     */
    public interface FinishListener {
        void onFinished();
    }

    /**
     * Extends ConfirmListener so one object can be passed where a ConfirmListener is expected.
     * showExternalShareDialog and showShareContentDialog check for this type when Cancel is
     * pressed and call onCancel.
     */
    public interface CancelListener extends ConfirmListener {
        void onCancel();

    }

    /**
     * Used by showWordTipDialog and showSaveDraftDialog. onConfirm takes no note because those
     * dialogs have no input field.
     */
    public interface TwoButtonListener {
        void onCancel();

        void onConfirm();

    }


    /**
     * The note is the trimmed input text for dialogs with a note field, the notify id as a string
     * for the urgent notice, and an empty string for the dialogs without input.
     */
    public interface ConfirmListener {
        void onConfirm(String note);

    }

}
