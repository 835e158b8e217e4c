/*
 * Full-screen video player that plays either a local file path passed as an argument or the video
 * attachment of an IM message. For a message whose attachment is not yet on disk, startDownload
 * registers two NIM observers: one for message status and one for attachment progress. It then
 * starts the download. The observers drive a circular progress bar and, on completion, hand the
 * file path to the player. onDestroyView unregisters both observers, aborts the download and
 * releases the player.
 */
package com.ixvelor.sfim.common.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.halilibo.bettervideoplayer.BetterVideoCallback;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;

import evvirel.commons.ui.LoadingView;
import evvirel.commons.ui.Toaster;
import evvirel.commons.ui.dialog.AlertDialogs;
import evvirel.commons.util.DensityUtils;
import evvirel.commons.util.Logger2;

public class VideoPlayerFragment extends TFragment {
    /**
     * Bridges the NIM observers to the UI: progress takes a fraction from 0 to 1, and result
     * carries the local path on success.
     */
    private interface DownloadCallback {
        public void onProgress(float progress);

        public void onResult(boolean success, String path);
    }

    private BetterVideoPlayer player;

    private LoadingView loadingView;

    private CircleProgressBar progressBar;

    /********************** fields **********************/
    private IMMessage message;

    /**
     * When non-null, this path is played directly and message is never read.
     */
    private String videoPath;

    /**
     * Non-null means registered with NIM; startDownload checks this so observers are registered
     * once, not again on each retry.
     */
    private Observer<IMMessage> msgStatusObserver;

    private Observer<AttachmentProgress> progressObserver;

    /**
     * Handle of the latest download, aborted in onDestroyView.
     */
    private AbortableFuture downloadFuture;

    /********************** load arguments **********************/

    private void loadArguments() {
        // launch puts only the path, so message is null on that route; it is used only when
        // videoPath is null.
        message = (IMMessage) getArguments().getSerializable("KEY_VIDEO_MSG");
        videoPath = getArguments().getString("KEY_VIDEO_PATH");
    }

    public static void launch(Context context, String videoPath) {
        Bundle extras = new Bundle();
        extras.putString("KEY_VIDEO_PATH", videoPath);
        GenericFragmnetActivity.startFromContext(context, VideoPlayerFragment.class, extras);
    }

    /**
     * Each call resets the loading view and progress to zero, so the retry button can reuse it.
     */
    private void startDownload() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading2();
        progressBar.setProgress(0);

        if (msgStatusObserver == null && progressObserver == null) {
            final DownloadCallback callback = new DownloadCallback() {
                @Override
                public void onProgress(float progress) {
                    // Scales the fraction to the bar's 0 to 100 range: 0.42 becomes 42.
                    progressBar.setProgress((int) (progress * 100));
                }

                @Override
                public void onResult(boolean success, String path) {
                    if (success) {
                        loadingView.setVisibility(View.GONE);
                        player.setSource(Uri.parse("file://" + path));
                    } else {
                        loadingView.showError();
                        Toaster.showToast(getActivity(), R.string.videoplayer_download_error);
                    }
                }
            };

            // The status observer matches the fragment's own message, then reads status and path
            // from the event object, which carries the updated state.
            NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(msgStatusObserver = new Observer<IMMessage>() {
                @Override
                public void onEvent(IMMessage imMessage) {
                    // 如果是当前正在执行的该消息
                    if (message.isTheSame(imMessage)) {
                        // Status events can arrive after the activity is gone; touching the views
                        // then is skipped.
                        if (((GenericFragmnetActivity) getActivity()).isDestroyedCompatible()) {
                            return;
                        }

                        // A transferred status with an empty path falls through; since it is not
                        // fail, no result is reported.
                        if (imMessage.getAttachStatus() == AttachStatusEnum.transferred) {
                            String path = ((VideoAttachment) imMessage.getAttachment()).getPath();
                            if (!TextUtils.isEmpty(path)) {
                                callback.onResult(true, path);
                                return;
                            }
                        }

                        if (imMessage.getAttachStatus() == AttachStatusEnum.fail) {
                            callback.onResult(false, null);
                        }
                    }
                }
            }, true);

            NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(progressObserver = new Observer<AttachmentProgress>() {
                @Override
                public void onEvent(AttachmentProgress progress) {
                    // Example: 300 of 1200 bytes gives 0.25; values above 1 are clamped so the bar
                    // never exceeds 100.
                    float value = (float) progress.getTransferred() / (float) progress.getTotal();
                    value = value > 1 ? 1 : value;
                    callback.onProgress(value);
                }
            }, true);
        }

        // Starts a new download on every call and replaces the previous handle.
        downloadFuture = NIMClient.getService(MsgService.class).downloadAttachment(message, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The status bar and action bar are hidden before the views are built.
        super.onCreateView(inflater, container, savedInstanceState);
        // 统一操作，隐藏状态栏
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((GenericFragmnetActivity) getActivity()).getSupportActionBar().hide();

        // Must run before the videoPath and message checks below.
        loadArguments();

        View root = inflater.inflate(R.layout.videoplayer, null);

        player = (BetterVideoPlayer) root.findViewById(R.id.player);
        loadingView = (LoadingView) root.findViewById(R.id.percent_wrapper);
        progressBar = (CircleProgressBar) root.findViewById(R.id.percent_desc);
        final Button retryBtn = (Button) root.findViewById(com.zenrinex.avchat.R.id.retry);

        Toolbar toolbar = player.getToolbar();
        toolbar.setNavigationIcon(R.drawable.generic_back_white);
        toolbar.setMinimumHeight(DensityUtils.dip2px(getActivity(), 55.0F));
        // Back navigation on the player's own toolbar closes the hosting activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // Listen for callbacks from the BetterVideoPlayer
        player.setCallback(new BetterVideoCallback() {
            @Override
            public void onPaused(BetterVideoPlayer player) {
                Logger2.debug(VideoPlayerFragment.class, "BetterVideoCallback onPaused");
            }

            @Override
            public void onPreparing(BetterVideoPlayer player) {
                Logger2.debug(VideoPlayerFragment.class, "BetterVideoCallback onPreparing");
            }

            @Override
            public void onPrepared(BetterVideoPlayer betterVideoPlayer) {
                Logger2.debug(VideoPlayerFragment.class, "BetterVideoCallback onPrepared");
            }

            @Override
            public void onBuffering(int progress) {
                Logger2.debug(VideoPlayerFragment.class, "BetterVideoCallback onBuffering");
            }

            @Override
            public void onCompletion(BetterVideoPlayer player) {
            }

            @Override
            public void onToggleControls(BetterVideoPlayer player, boolean isFromUser) {
            }

            @Override
            public void onStarted(BetterVideoPlayer player) {
                Logger2.debug(VideoPlayerFragment.class, "BetterVideoCallback onStarted");
            }

            @Override
            public void onError(BetterVideoPlayer player, Exception e) {
                // Any playback error shows a one-button dialog; dismissing it closes the activity.
                AlertDialogs.showDialogById(getActivity(), -1, R.string.videoplayer_player_error, new int[]{R.string.confirm}, null, true, false).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getActivity().finish();
                    }
                });
            }
        });

        // No path was given, so the message attachment is used. It plays at once if already
        // transferred with a path; otherwise it is downloaded. The retry button is wired only on
        // this route.
        if (videoPath == null) {
            String path = ((VideoAttachment) message.getAttachment()).getPath();
            if (message.getAttachStatus() == AttachStatusEnum.transferred && !TextUtils.isEmpty(path)) {
                player.setSource(Uri.parse("file://" + path));
            } else {
                startDownload();
            }

            retryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload();
                }
            });
            return root;
        }

        player.setSource(Uri.parse("file://" + videoPath));
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing false unregisters each observer; clearing the field lets a later startDownload
        // register again.
        if (msgStatusObserver != null) {
            NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(msgStatusObserver, false);
            msgStatusObserver = null;
        }
        if (progressObserver != null) {
            NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(progressObserver, false);
            progressObserver = null;
        }
        if (downloadFuture != null) {
            downloadFuture.abort();
        }
        // Views are nulled after release, so no callback can use them after this point.
        player.release();
        player = null;
        loadingView = null;
        progressBar = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the fragment loses the foreground.
        player.pause();
    }
}
