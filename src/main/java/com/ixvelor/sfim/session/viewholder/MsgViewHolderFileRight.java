/*
 * Renders a sent file message: an icon from the display name, the name, and a status line or
 * upload progress bar. bind sets the attachment field, then showFileNameAndIcon fills the icon,
 * the name and the size. After that the attach status decides whether showDownloadState overwrites
 * the status line or the progress bar replaces it. init must run before bind for the views to
 * exist. In multi-select mode clicks toggle the check box; otherwise tapping the file block opens
 * the download screen for the message.
 */
package com.ixvelor.sfim.session.viewholder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.util.file.FileExistenceChecker;
import com.ixvelor.sfim.common.util.file.FileUtil;
import com.ixvelor.sfim.file.FileIconResolver;
import com.ixvelor.sfim.session.fragment.FileDownloadFragment;

public class MsgViewHolderFileRight extends MsgViewHolder {
    private ImageView fileIcon;
    private TextView nameLabel;
    private TextView statusLabel;
    private ProgressBar progressBar;
    private RelativeLayout wholeLayout;

    /**
     * Set at the start of each bind; showFileNameAndIcon and showDownloadState read it.
     */
    private FileAttachment attachment;

    @Override
    protected int getLayoutId() {
        return R.layout.file_message_right_item;
    }

    @Override
    public void init() {
        super.init();
        fileIcon = (ImageView) rootView.findViewById(R.id.file_icon_image);
        nameLabel = (TextView) rootView.findViewById(R.id.file_name_label);
        statusLabel = (TextView) rootView.findViewById(R.id.file_status_label);
        progressBar = (ProgressBar) rootView.findViewById(R.id.file_transfer_progress_bar);
        wholeLayout = (RelativeLayout) rootView.findViewById(R.id.layout_whole_item);
        // contentView is the file detail block, which gets the open-file listener in bind.
        contentView = rootView.findViewById(R.id.file_detail_layout);
    }

    @Override
    public void bind(Object data) {
        super.bind(data);
        attachment = (FileAttachment) item.getMessage().getAttachment();
        // This also writes the size into the status line. For def, transferred and fail,
        // showDownloadState replaces that text with the size plus the state; for transferring the
        // label is hidden.
        showFileNameAndIcon();
        AttachStatusEnum attachStatus = item.getMessage().getAttachStatus();
        // Unlike the left-side holder, no local-path check is made; the status alone picks the
        // display.
        switch (attachStatus) {
            case def:
            case transferred:
                showDownloadState();
                break;
            case fail:
                // 文件上传失败
                showDownloadState();
                break;
            case transferring:
                // 文件正在被上传
                statusLabel.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // A progress of 0.5 becomes 50; fractions below one percent truncate to 0.
                final int progress = (int) (item.progress * 100);
                progressBar.setProgress(progress);
                break;
        }

        wholeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    //多选中选择本行
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                }
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    boolean isChecked = selectBox.isChecked();
                    selectBox.setChecked(!isChecked);
                } else {
                    Bundle bundle = new Bundle();
                    // The message goes to FileDownloadFragment under the key "file_message", the
                    // same key the left-side holder uses.
                    bundle.putSerializable("file_message", item.getMessage());
                    GenericFragmnetActivity.startFromContext(context, FileDownloadFragment.class, bundle);
                }
            }
        });
    }

    private void showDownloadState() {
        statusLabel.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        String state = FileUtil.formatSize(attachment.getSize()) + "  ";
        String filePath = attachment.getPathForSave();
        // The extension is appended only if it is non-empty and the save path does not already end
        // with it. So "/a/b" with "pdf" is checked as "/a/b.pdf", while "/a/b.pdf" is checked
        // unchanged.
        if (FileExistenceChecker.isFileExists((!TextUtils.isEmpty(attachment.getExtension())
                && !filePath.endsWith(attachment.getExtension())) ? filePath + "." + attachment.getExtension()
                : filePath)) {
            state += context.getString(R.string.file_transfer_state_downloaded);
        } else {
            state += context.getString(R.string.file_transfer_state_undownload);
        }
        statusLabel.setText(state);
    }

    private void showFileNameAndIcon() {
        int res = FileIconResolver.getFileIcon(attachment.getDisplayName());
        fileIcon.setImageResource(res);
        nameLabel.setText(attachment.getDisplayName());
        // The label is set visible here because the transferring case in an earlier bind may have
        // hidden it.
        statusLabel.setVisibility(View.VISIBLE);
        String fileSize = FileUtil.formatSize(attachment.getSize());
        statusLabel.setText(fileSize + "");
    }

    @Override
    protected int getSide() {
        // Returns 1, the value used by the right-side holders.
        return 1;
    }

}
