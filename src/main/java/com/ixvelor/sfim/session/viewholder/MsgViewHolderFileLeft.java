/*
 * Renders a received file message: an icon picked from the display name, the name itself, and a
 * status line or progress bar. bind first checks whether the attachment has a local path. If it
 * has one, only the size is shown. If not, the message's attach status chooses between the
 * download-state text and the progress bar. The helper methods read the attachment field that bind
 * sets, so they only work after bind. Row clicks in multi-select mode toggle the check box.
 * Outside that mode, tapping the file block opens a download screen for the message.
 */
package com.ixvelor.sfim.session.viewholder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.util.file.FileExistenceChecker;
import com.ixvelor.sfim.common.util.file.FileUtil;
import com.ixvelor.sfim.file.FileIconResolver;
import com.ixvelor.sfim.session.fragment.FileDownloadFragment;

public class MsgViewHolderFileLeft extends MsgViewHolder {
    private ImageView fileIcon;
    private TextView nameLabel;
    private TextView statusLabel;
    private ProgressBar progressBar;
    private LinearLayout wholeLayout;

    /**
     * Assigned at the start of every bind and read by showSizeOnly, showFileNameAndIcon and
     * showDownloadState.
     */
    private FileAttachment attachment;

    @Override
    protected int getLayoutId() {
        return R.layout.file_message_left_item;
    }

    @Override
    public void init() {
        super.init();
        fileIcon = (ImageView) rootView.findViewById(R.id.file_icon_image);
        nameLabel = (TextView) rootView.findViewById(R.id.file_name_label);
        statusLabel = (TextView) rootView.findViewById(R.id.file_status_label);
        progressBar = (ProgressBar) rootView.findViewById(R.id.file_transfer_progress_bar);
        wholeLayout = (LinearLayout) rootView.findViewById(R.id.layout_whole_item);
        // contentView is the file detail block, the target of the open-file listener in bind.
        contentView = rootView.findViewById(R.id.file_detail_layout);
    }

    @Override
    public void bind(Object data) {
        super.bind(data);
        attachment = (FileAttachment) item.getMessage().getAttachment();
        String path = attachment.getPath();

        showFileNameAndIcon();
        // 文件已经被下载过
        if (!TextUtils.isEmpty(path)) {
            showSizeOnly();
        } else {
            // 文件还没被下载过，根据文件传输状态设置状态
            AttachStatusEnum attachStatus = item.getMessage().getAttachStatus();
            switch (attachStatus) {
                // def and transferred fall through to the same size-and-state display.
                case def:
                case transferred:
                    showDownloadState();
                    break;
                case fail:
                    // 文件传输失败
                    showDownloadState();
                    break;
                case transferring:
                    // 文件正在传输
                    statusLabel.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // Progress is scaled by 100 and truncated by the int cast; for example 0.375
                    // becomes 37.
                    final int progress = (int) (item.progress * 100);
                    progressBar.setProgress(progress);
                    break;
            }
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
                    // The whole message is passed as a Serializable under the key "file_message"
                    // to FileDownloadFragment, which is hosted by GenericFragmnetActivity.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("file_message", item.getMessage());
                    GenericFragmnetActivity.startFromContext(context, FileDownloadFragment.class, bundle);
                }
            }
        });
    }

    private void showSizeOnly() {
        statusLabel.setVisibility(View.VISIBLE);
        // The formatted size replaces any download-state text, and the progress bar is hidden.
        String fileSize = FileUtil.formatSize(attachment.getSize());
        statusLabel.setText(fileSize + "");
        progressBar.setVisibility(View.GONE);

    }

    private void showFileNameAndIcon() {
        // The icon resource is chosen from the display name, so the icon and the label come from
        // the same string.
        int res = FileIconResolver.getFileIcon(attachment.getDisplayName());
        fileIcon.setImageResource(res);
        nameLabel.setText(attachment.getDisplayName());
    }

    /**
     * 显示文件大小和下载状态
     */
    private void showDownloadState() {
        statusLabel.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // The state text is the formatted size, two spaces, then either the downloaded or the
        // not-downloaded string.
        String state = FileUtil.formatSize(attachment.getSize()) + "  ";
        String filePath = attachment.getPathForSave();
        String fileExtension = attachment.getExtension();
        // A non-empty extension is always appended with a dot; for example a save path "/a/b" with
        // extension "pdf" is checked as "/a/b.pdf".
        if (!TextUtils.isEmpty(fileExtension)) {
            filePath += "." + fileExtension;
        }
        if (FileExistenceChecker.isFileExists(filePath)) {
            state += context.getString(R.string.file_transfer_state_downloaded);
        } else {
            state += context.getString(R.string.file_transfer_state_undownload);
        }
        statusLabel.setText(state);
    }

    @Override
    protected int getSide() {
        // Returns 0, the value used by the left-side holders.
        return 0;
    }
}
