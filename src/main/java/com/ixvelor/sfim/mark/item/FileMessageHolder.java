/*
 * Shows a marked file as its name and a type icon. When the file block is tapped, it rebuilds an
 * SDK file message from the stored attachment fields and opens a download screen for it. bindData
 * writes into the views that initContent looks up, so initContent has to run first.
 */
package com.ixvelor.sfim.mark.item;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.session.fragment.FileDownloadFragment;
import com.zenrinex.timeline.util.FileIconHelper;
import com.zenrinex.timeline.ui.adapter.TimelineAdapter;
import com.zenrinex.timeline.ui.holder.ItemData;

import java.io.File;

public class FileMessageHolder extends MarkBaseViewHolder{
    private LinearLayout fileLayout;
    private TextView fileNameView;
    private TextView uploaderNameView;
    private ImageView fileIconView;

    private String fileName;
    public FileMessageHolder(View itemView) {
        super(itemView);
    }

    /**
     * Builds a local target path of the form APP_DIR/file/<md5><.ext>. For example, md5 abc with
     * ext pdf gives APP_DIR/file/abc.pdf, and an ext that already starts with a dot gets no second
     * one.
     */
    private void openFileDownload() {
        if (msgAttachment == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(AccountManager.APP_DIR);
        sb.append("/file/");

        sb.append(msgAttachment.md5);
        if (!TextUtils.isEmpty(msgAttachment.ext)) {
            if (!msgAttachment.ext.startsWith("."))
                sb.append(".");

            sb.append(msgAttachment.ext);
        }

        // Without a remote url there is nothing to fetch, so a toast is shown and no screen opens.
        if (TextUtils.isEmpty(msgAttachment.url)) {
            CommonHelper.showLongToast(NimApplication.getInstance(), R.string.message_file_open_failed);
            return;
        }
        Bundle bd = new Bundle();
        File file=new File(sb.toString());
        // The message is created for the local path with no session type. Its attachment is then
        // overwritten with the marked values, so the download screen receives the server-side
        // size, md5 and url.
        IMMessage message = MessageBuilder.createFileMessage(AccountManager.getAccount(), SessionTypeEnum.None, file, msgAttachment.name);

        FileAttachment attachment = (FileAttachment) message.getAttachment();
        attachment.setSize(msgAttachment.size);
        attachment.setMd5(msgAttachment.md5);
        attachment.setUrl(msgAttachment.url);
        attachment.setExtension(msgAttachment.ext);
        attachment.setDisplayName(msgAttachment.name);
        // The path is cleared, so the attachment carries only the remote url, md5 and size taken
        // from the mark.
        attachment.setPath(null);

        bd.putSerializable("file_message", message);

        GenericFragmnetActivity.startFromContext(context, FileDownloadFragment.class, bd);
    }

    @Override
    public void initContent() {
        super.initContent();
        fileLayout = (LinearLayout) itemView.findViewById(R.id.ll_mark_file_view);
        fileNameView = (TextView) itemView.findViewById(R.id.tv_mark_file_name);
        uploaderNameView=(TextView) itemView.findViewById(R.id.tv_mark_uploader_name);
        fileIconView = (ImageView) itemView.findViewById(R.id.iv_mark_file_icon);
    }

    @Override
    public void bindData(TimelineAdapter adapter, int absolutePosition, int position, ItemData itemData, boolean selected) {
        super.bindData(adapter, absolutePosition, position, itemData, selected);
        if (msgAttachment == null) {
            return;
        }
        String ext = msgAttachment.ext;
        fileName = msgAttachment.name;
        fileNameView.setText(fileName);
        FileIconHelper.setFileIcon(fileIconView, ext);
        // The listener is set anew on each bind. The handler reads msgAttachment when tapped, so
        // it acts on the latest bound data.
        fileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFileDownload();
            }
        });

    }
}
