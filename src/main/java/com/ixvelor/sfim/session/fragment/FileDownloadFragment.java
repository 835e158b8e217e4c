/*
 * Reads the file message from the arguments, builds a plain view tree in code, and keeps the
 * button and progress bar in step with whether the attachment's save path holds a file. The
 * progress observer is registered in onCreate and unregistered in onDestroy, and it filters SDK
 * progress events by message uuid. The button either opens the saved file or starts a download;
 * the download's callback re-enables the button, shows a toast on failure, or opens the file once
 * it has arrived.
 */
package com.ixvelor.sfim.session.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.util.file.FileUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.file.FileIconResolver;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * Page of a file message (argument "file_message", the IMMessage): icon, name and size of the
 * file. A file not on the device yet is downloaded with the button, with its progress shown; a
 * downloaded file is opened with the button.
 */
public class FileDownloadFragment extends Fragment {

    private IMMessage message;
    private FileAttachment attachment;
    private ProgressBar progressBar;
    private Button actionButton;
    /**
     * True from download() until its callback runs; through showState it shows the bar and
     * disables the button.
     */
    private boolean downloading;

    private final Observer<AttachmentProgress> progressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            // Events for other messages, and events without a positive total, are ignored, which
            // also rules out dividing by zero.
            if (message == null || !TextUtils.equals(progress.getUuid(), message.getUuid())
                    || progress.getTotal() <= 0) {
                return;
            }
            // Percent of the bar's max of 100; e.g. 2500 of 10000 bytes gives 2500 * 100 / 10000 =
            // 25.
            progressBar.setProgress((int) (progress.getTransferred() * 100 / progress.getTotal()));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            message = (IMMessage) getArguments().getSerializable("file_message");
        }
        // A missing argument, or a message without a file attachment, leaves attachment null, and
        // onCreateView then shows an open-failure text.
        if (message != null && message.getAttachment() instanceof FileAttachment) {
            attachment = (FileAttachment) message.getAttachment();
        }
        // Paired with the unregister in onDestroy; both calls pass this same observer instance,
        // which is why it is held in a field.
        NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(progressObserver, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (24 * density);
        root.setPadding(padding, padding * 2, padding, padding);

        ImageView icon = new ImageView(getActivity());
        TextView nameText = new TextView(getActivity());
        nameText.setGravity(Gravity.CENTER);
        TextView sizeText = new TextView(getActivity());
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        actionButton = new Button(getActivity());
        root.addView(icon);
        root.addView(nameText);
        root.addView(sizeText);
        root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(actionButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (attachment == null) {
            nameText.setText(R.string.message_file_open_failed);
            progressBar.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            return root;
        }
        // Prefers the display name and falls back to the file name; the icon lookup gets an empty
        // string instead of null.
        String name = TextUtils.isEmpty(attachment.getDisplayName()) ? attachment.getFileName()
                : attachment.getDisplayName();
        icon.setImageResource(FileIconResolver.getFileIcon(name == null ? "" : name));
        nameText.setText(name);
        sizeText.setText(FileUtil.formatSize(attachment.getSize()));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a file that appeared or vanished after the screen was
                // drawn still gets the right action.
                if (isDownloaded()) {
                    CommonHelper.openAttachment(attachment);
                } else {
                    download();
                }
            }
        });
        showState();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(progressObserver, false);
    }

    private boolean isDownloaded() {
        String path = attachment.getPathForSave();
        // Downloaded means the SDK's save path is set and a file exists there; the size is not
        // checked.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    private void showState() {
        boolean done = isDownloaded();
        // The bar shows only while a download runs and the file is not there yet.
        progressBar.setVisibility(done || !downloading ? View.GONE : View.VISIBLE);
        actionButton.setEnabled(!downloading);
        actionButton.setText(done ? R.string.file_transfer_state_downloaded : R.string.download_btn_ok);
    }

    private void download() {
        downloading = true;
        // Resets the bar before the first progress event; showState now disables the button, so a
        // second press cannot start another download.
        progressBar.setProgress(0);
        showState();
        // Every outcome of the request ends in finished(), the only place where downloading is
        // cleared.
        NIMClient.getService(MsgService.class).downloadAttachment(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                finished(true);
            }

            @Override
            public void onFailed(int code) {
                finished(false);
            }

            @Override
            public void onException(Throwable exception) {
                finished(false);
            }
        });
    }

    private void finished(boolean success) {
        downloading = false;
        // downloading is cleared before this check; if the fragment has no activity, no toast is
        // shown and the views are not updated.
        if (getActivity() == null) {
            return;
        }
        if (!success) {
            ToastUtil.show(getActivity(), R.string.file_download_failed);
        }
        showState();
        // Opens the file straight after a successful download, but only if it is really at the
        // save path.
        if (success && isDownloaded()) {
            CommonHelper.openAttachment(attachment);
        }
    }
}
