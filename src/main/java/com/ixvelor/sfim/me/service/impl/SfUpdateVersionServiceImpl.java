/*
 * Runs the in-app update flow as a bound service. A caller starts a check through onAction; the
 * result arrives as an AppUpdateEvent on the main thread or, as a fallback, through a
 * VersionChecker callback, and the update type then picks an optional, forced or too-old-system
 * dialog. Accepting a dialog installs an APK that already matches the expected MD5, or starts,
 * resumes or restarts a download through the DownloadManager singleton, whose Messages drive
 * downloadHandler, the dialog's progress bar and an ongoing notification. A receiver registered
 * for the service's lifetime handles the notification's pause/resume button, its tap, logout and a
 * re-check request. Fields such as context, dialog, okButton, progressBar, downloadUrl and md5 are
 * shared by all these paths, so a dialog must be built before any download step touches the button
 * and bar.
 */
package com.ixvelor.sfim.me.service.impl;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.ActivityHolder;
import com.ixvelor.sfim.common.db.PrefsStore;
import com.ixvelor.sfim.common.eventbus.AppUpdateEvent;
import com.ixvelor.sfim.common.http.request.AppUpdateProtocol;
import com.ixvelor.sfim.common.util.string.FileNameHelper;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.common.util.sys.ApkUtil;
import com.ixvelor.sfim.common.util.sys.DeviceUtils;
import com.ixvelor.sfim.common.util.sys.NetworkUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.me.model.AppUpdateBean;
import com.ixvelor.sfim.me.service.ActionCallback;
import com.ixvelor.sfim.me.service.sfdownload.common.DownloadManager;
import com.ixvelor.sfim.me.service.sfdownload.common.util.FileSizeUtil;
import com.ixvelor.sfim.me.service.sfdownload.common.util.FileUtil2;
import com.ixvelor.sfim.me.service.sfdownload.exception.DownloadingException;
import com.ixvelor.sfim.me.service.sfdownload.exception.ParameterException;
import com.ixvelor.sfim.me.service.sfdownload.exview.RoundedRectProgressBar;
import com.ixvelor.sfim.meeting.model.TimeUtils;
import com.ixvelor.sfim.setting.activity.UpdateVersionActivity;
import com.ixvelor.sfim.setting.update.VersionChecker;
import com.ixvelor.sfim.analytics.Analytics;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import evvirel.commons.util.Logger2;

/**
 * Implements ActionCallback so callers can start a check through onAction, and LocalBinder hands
 * this same instance to bound clients.
 */
public class SfUpdateVersionServiceImpl extends Service implements ActionCallback {

    /**
     * Set from the calling context in onAction and checkUpdate, and used to choose which activity
     * a tap on the notification reopens.
     */
    private boolean fromMainActivity;
    /**
     * True when the call came from the update screen. Only then do the no-network, latest-version
     * and no-new-version toasts appear, and only then is the daily limit on the optional prompt
     * skipped.
     */
    private boolean fromUpdateActivity;

    /**
     * Serves both as the notification id for notify and cancel and as the starting value of the
     * progress bar.
     */
    private final int defaultFlag = 0;
    /**
     * Deadline text from a forced-update reply. It stays empty until showUpdateDialog reads one
     * and is compared with getCurrentDate as a string.
     */
    private String forceTime = "";
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private DownloadBroadcastReceiver downloadReceiver;

    /**
     * Context for dialogs, toasts and notifications. onAction, checkUpdate, two of the dialog
     * builders and the re-check broadcast all replace it, so it holds whichever value was set
     * last.
     */
    private Context context;

    /**
     * The update dialog currently tracked. It is set to null whenever the user closes it, so the
     * next *Safely call builds a fresh dialog.
     */
    private AlertDialog dialog;
    private Window dialogWindow;
    /**
     * These are bound from whichever dialog layout was built last. The download steps hide
     * okButton and show progressBar, and downloadHandler writes progress into the bar.
     */
    private Button okButton;
    private ImageView cancelButton;
    private RoundedRectProgressBar progressBar;
    /**
     * Custom notification layout, built once in showDownloadNotification.
     */
    private RemoteViews remoteViews;

    private NotificationManager notificationManager;
    /**
     * Built lazily when the first download starts. Until then it is null, and the progress and
     * pause updates skip the notification.
     */
    private Notification notification;

    // 下载的安装包文件名
    private String fileName = "sfim-release-signed-latest.apk";
    /**
     * Download counters written by downloadHandler and cleared by resetDownloadState.
     * startOrResumeDownload resumes instead of restarting when 0 < downloadedBytes < fileLength.
     */
    private long fileLength;
    private long downloadedBytes;
    private int downloadPercent;

    // 下载目录
    private String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";

    /**
     * The target URL and expected checksum, filled from the AppUpdateBean or from the fallback
     * reply. A null or empty md5 makes isApkDownloaded report false.
     */
    private String downloadUrl = null;
    private String md5 = null;
    /**
     * Kept so the fallback check through VersionChecker can pass the same source.
     */
    private String updateSource = null;

    /**
     * Created in onCreate and cleared in onDestroy, so onBind after destruction returns null.
     */
    private LocalBinder binder = null;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder();
        registerDownloadReceiver();

        // Registration lets onEventMainThread receive AppUpdateEvent. onDestroy undoes it so the
        // bus keeps no reference to a destroyed service.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        binder = null;
        unregisterDownloadReceiver();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Records the caller and the source, then sends an AppUpdateProtocol request whenever
     * NetworkUtil reports any type other than -1. With no network nothing is requested, and only
     * the update screen gets a toast.
     */
    @Override
    public void onAction(Context context, String updateSource) {
        this.context = context;
        fromMainActivity = context instanceof MainActivity;
        fromUpdateActivity = context instanceof UpdateVersionActivity;
        this.updateSource = updateSource;
        int netType = NetworkUtil.getNetworkType(context);
        if (netType == ConnectivityManager.TYPE_WIFI) {
            new AppUpdateProtocol(context).execute();
        } else if (netType != -1) {
            new AppUpdateProtocol(context).execute();
        } else if (fromUpdateActivity) {
            Toast.makeText(context, getString(R.string.downloading_nonet_hint), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lets a bound client in the same process call onAction and the other public methods directly
     * on this service instance.
     */
    public class LocalBinder extends Binder {
        public SfUpdateVersionServiceImpl getService() {
            return SfUpdateVersionServiceImpl.this;
        }
    }

    /**
     * The bean from the last successful AppUpdateEvent.
     */
    private AppUpdateBean updateBean;

    /**
     * EventBus calls this on the main thread. A successful event with a bean feeds url and md5
     * into the download fields and builds the dialog title. A failed event falls back to
     * checkUpdate with the stored context and source. A successful event with a null bean does
     * nothing.
     */
    public void onEventMainThread(AppUpdateEvent event) {
        if (event.success) {
            updateBean = event.updateBean;
            if (updateBean != null) {
                downloadUrl = updateBean.getUrl();
                md5 = updateBean.getMd5();
                String explain  = updateBean.getExplain();
                String type = updateBean.getIsUpdate();
                String version = updateBean.getCurVersion();
                // Example: curVersion 3.2.1 splits into three parts, so the title becomes v3.2
                // followed by the resource text. A two-part version such as 3.2 keeps the plain
                // title.
                String[] database = version.split("\\.");
                String title = getString(R.string.update_content_title);
                if (database.length>2) {
                    title = "v"+database[0]+"."+database[1]+title;
                }
                handleUpdateType(type,explain,title);
            }
        }else {
            checkUpdate(context, updateSource);
        }
    }

    //按更新类型处理
    private void handleUpdateType(String typeStr,String explain,String ver){
        // A null type shows nothing. Integer.parseInt throws NumberFormatException for a
        // non-numeric type, which leaves the event handler without showing any dialog.
        if (typeStr == null) {
            return;
        }

        // Time of the last optional prompt as stored, or 0 if none was ever saved.
        Long lastTime = PrefsStore.getInstance().getUpdateNoteTime(0L);
        switch (Integer.parseInt(typeStr)) {
            // Type 0 shows no dialog from the event and repeats the check through VersionChecker
            // instead.
            case 0:
                checkUpdate(context, updateSource);
                break;

            case 1:
                Date time = new Date();
                // The update screen always gets the optional dialog. Elsewhere the dialog appears
                // only when TimeUtils.isDifferentDay reports the stored time and now as different
                // days, and the prompt time is then saved.
                if (fromUpdateActivity) {
                    showAppUpdateDialogSafely(explain,ver);
                }else if (TimeUtils.isDifferentDay(lastTime, time.getTime())) {
                    LogUtil.debug("SfUpdateVersionService", "Distance last tip less than a day");
                    showAppUpdateDialogSafely(explain,ver);
                    PrefsStore.getInstance().setUpdateNoteTime(time.getTime());
                }
                break;

            case 2:
                // Type 2 always shows the non-cancelable forced dialog, and this path makes no
                // system-version check.
                showForceUpdateDialogSafely(explain,ver);
                break;

            case 3://版本太低
                // Type 3 shows only the too-old-system dialog.
                showLowVersionDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Decides whether the once-per-day optional prompt may show. With no stored time it saves the
     * given time and returns false, so the very first check never prompts. Otherwise it needs a
     * full gap of 86,400,000 ms: a prompt stored 23 hours earlier yields false, and one stored 24
     * hours earlier yields true.
     */
    private boolean isTipDue(Long time) {
        Long lastTime = PrefsStore.getInstance().getUpdateNoteTime(0L);
        if (lastTime == 0L) {
            PrefsStore.getInstance().setUpdateNoteTime(time);
            return false;
        }
        final long oriDayMs = 24 * 60 * 60 * 1000;
        return (time - lastTime >= oriDayMs);
    }

    private boolean isSystemVersionLower(String hasToVer) {
        // Build.VERSION.SDK holds the API level as a decimal string. Example: SDK 23 against a
        // limit of 21 has equal lengths and compares as greater, so the result is false.
        String curVer = android.os.Build.VERSION.SDK;
        LogUtil.debug("当前系统版本：", curVer+"\n"+hasToVer);
        // Digit strings are compared by length first and only then by characters, so a one-digit
        // SDK value counts as lower than a two-digit limit.
        return (curVer.length() != hasToVer.length() ? curVer.length() < hasToVer.length() : curVer.compareTo(hasToVer) < 0);
    }

    // 手机版本过低不能使用丰声
    private void showLowVersionDialog() {
        // The dialog is non-cancelable, so the only way out is the button, which dismisses it and
        // calls openMainActivity. The builder goes into updateDialogBuilder, the same field the
        // mobile-data prompt uses.
        updateDialogBuilder = new AlertDialog.Builder(context);
        updateDialogBuilder.setCancelable(false);
        updateDialogBuilder.setMessage("检测到您的手机版本太低，无法正常使用丰声");
        updateDialogBuilder.setPositiveButton("关闭程序", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openMainActivity();
            }
        });
        updateDialogBuilder.create().show();
    }

    /**
     * A shared builder. showLowVersionDialog and checkNetworkBeforeDownload each assign a new
     * builder before they use it.
     */
    AlertDialog.Builder updateDialogBuilder;

    /**
     * Fallback check through VersionChecker. It re-derives the caller flags from the given
     * context. On a reply with msgCode 200 it reads limitVersion, isUpdate, url and md5 from body.
     * Any exception while parsing is only logged.
     */
    private void checkUpdate(Context context, String updateSource) {
        this.context = context;
        fromMainActivity = context instanceof MainActivity;
        fromUpdateActivity = context instanceof UpdateVersionActivity;
        VersionChecker.getInstance().requestVersionUpdate(new BuddyCallback() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    JSONObject jsonObject = (JSONObject) obj;
                    if (jsonObject.getIntValue("msgCode") == 200) {
                        JSONObject updateInfo = jsonObject.getJSONObject("body");
                        final String hasTo = updateInfo.getString("limitVersion");
                        final int updateType = updateInfo.getIntValue("isUpdate");
                        // url and md5 are stored before the type switch, so even a type-0 reply
                        // replaces the values a later download would use.
                        downloadUrl = updateInfo.getString("url");
                        md5 = updateInfo.getString("md5");

                        switch (updateType) {
                            case 0:
                                if (fromUpdateActivity) {
                                    ToastUtil.show(context, context.getString(R.string.already_least_version));
                                }
                                break;
                            // Type 1: a system below limitVersion gets the too-old dialog.
                            // Otherwise the optional dialog appears once isTipDue reports the
                            // daily gap has passed, and the new time is saved. From the update
                            // screen it appears every time.
                            case 1:
                                LogUtil.debug("SfUpdateVersionService", "this version needs to be updated");
                                if (isSystemVersionLower(hasTo)) {
                                    showLowVersionDialog();
                                }else {
                                    Date time = new Date();
                                    if (isTipDue(time.getTime())) {
                                        LogUtil.debug("SfUpdateVersionService", "Distance last tip less than a day");
                                        showUpdateDialogSafely(updateInfo);
                                        PrefsStore.getInstance().setUpdateNoteTime(time.getTime());
                                    }else if (fromUpdateActivity)
                                        showUpdateDialogSafely(updateInfo);
                                }
                                break;
                            // Type 2 shows the forced dialog unless the system is below
                            // limitVersion.
                            case 2:
                                LogUtil.debug("SfUpdateVersionService", "This update is mandatory!");
                                if (isSystemVersionLower(hasTo)) {
                                    showLowVersionDialog();
                                }else
                                    showUpdateDialogSafely(updateInfo);
                                break;

                            default:
                                break;
                        }
                    } else if (fromUpdateActivity) {
                        Toast.makeText(context, "没有发现新版本", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    LogUtil.error("SfUpdateVersionService", Log.getStackTraceString(e));
                }
            }

            @Override
            public void onFailure(String exception, String data) {
                if (fromUpdateActivity) {
                    Toast.makeText(context, "没有发现新版本", Toast.LENGTH_SHORT).show();
                }
            }
        }, updateSource);
    }

    //更新弹窗
    private void showUpdateDialogSafely(JSONObject updateInfo) {
        // When a dialog already exists and belongs to a context other than the current foreground
        // activity from ActivityHolder, it is dismissed and dropped before a new one is built. Any
        // exception during that swap or the build is logged, and no dialog is shown.
        if (dialog == null) {
            showUpdateDialog(updateInfo);
        }else {
            try {
                if (ActivityHolder.getInstance().getActivity() != dialog.getContext()) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = null;
                }
                showUpdateDialog(updateInfo);
            } catch (Exception ex) {
                Logger2.error(SfUpdateVersionServiceImpl.class, "showNoteDialog error", ex);
            }
        }
    }

    //非强制更新弹窗
    private void showAppUpdateDialogSafely(String explain, String ver) {
        // Same replacement rule as showUpdateDialogSafely, applied to the optional dialog.
        if (dialog == null) {
            showAppUpdateDialog(explain,ver);
        }else {
            try {
                if (ActivityHolder.getInstance().getActivity() != dialog.getContext()) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = null;
                }
                showAppUpdateDialog(explain,ver);
            } catch (Exception ex) {
                Logger2.error(SfUpdateVersionServiceImpl.class, "showNoteDialog error", ex);
            }
        }
    }

    //强制更新弹窗
    private void showForceUpdateDialogSafely(String explain, String ver) {
        // Same replacement rule, applied to the forced dialog built from the event data.
        if (dialog == null) {
            showForceUpdateDialog(explain,ver);
        }else {
            try {
                if (ActivityHolder.getInstance().getActivity() != dialog.getContext()) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = null;
                }
                showForceUpdateDialog(explain,ver);
            } catch (Exception ex) {
                Logger2.error(SfUpdateVersionServiceImpl.class, "showNoteDialog error", ex);
            }
        }
    }

    /**
     * Builds the dialog for a VersionChecker reply on the current foreground activity, and a null
     * reply shows nothing. For type 2 the red note depends on forceTime. Before the deadline the
     * dialog stays cancelable and names the date. On or after it, the dialog cannot be cancelled,
     * and the cancel button leaves through openMainActivity unless a download is running.
     */
    private void showUpdateDialog(final JSONObject updateInfo) {
        if (updateInfo == null) {
            return;
        }
        String text = updateInfo.getString("explain");
        final int updateType = updateInfo.getIntValue("isUpdate");

        context = ActivityHolder.getInstance().getActivity();
        dialog = new AlertDialog.Builder(context).create();
        dialogWindow = dialog.getWindow();
        // show() comes before setContentView because AlertDialog installs its own layout when it
        // is first shown. Setting the window content afterwards keeps the custom layout in place.
        dialog.show();
        dialogWindow.setBackgroundDrawableResource(R.drawable.trans_bg);
        dialogWindow.setContentView(R.layout.shrew_exit_dialog);

        final Button cancelBtn;
        TextView contentText;
        okButton = (Button) dialogWindow.findViewById(R.id.btn_ok);
        cancelBtn = (Button) dialogWindow.findViewById(com.zenrinex.avchat.R.id.cancel);
        contentText = (TextView) dialogWindow.findViewById(R.id.context);
        progressBar = (RoundedRectProgressBar) dialogWindow.findViewById(R.id.bar);

        contentText.setText(text);
        TextView redNote = (TextView) dialogWindow.findViewById(R.id.red_note);
        if (updateType == 2) {
            forceTime = updateInfo.getString("forceTime");
            //将服务器返回的强制更新时间与当前日期比较
            if (getCurrentDate().compareTo(forceTime) < 0) {
                try {
                    String note = "丰声将于" + forceTime + "日后，不再提供旧版本服务";
                    redNote.setText(note);
                } catch (Exception e) {
                    Logger2.error(SfUpdateVersionServiceImpl.class, "Exception.", e);
                }
            } else {
                dialog.setCancelable(false);
                redNote.setText("app需升级到最新版本才可以使用");
            }
        }else {
            redNote.setVisibility(View.GONE);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download directory is created, if missing, before any install or download.
                // mkdir creates only the last path element.
                File file = new File(downloadDir);
                if (!file.exists()) {
                    file.mkdir();
                }
                // An APK already on disk whose MD5 matches is installed directly. Otherwise the
                // download starts, resumes or restarts.
                if (isApkDownloaded()) {
                    ApkUtil.install(getApkPath());
                } else {
                    startOrResumeDownload();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deadline is rechecked at click time, so a dialog opened before the deadline
                // but closed after it takes the forced path.
                if (updateType == 2 && getCurrentDate().compareTo(forceTime) >= 0) {
                    if (DownloadManager.getInstance().isDownloading()) {
                        Toast.makeText(context, getString(R.string.downloading_hint), Toast.LENGTH_LONG).show();
                    } else {
                        openMainActivity();
                    }
                } else {
                    // Clearing the field makes the next *Safely call build a new dialog instead of
                    // swapping an old one.
                    dialog.cancel();
                    dialog = null;
                }
                // The cancel event goes to Analytics on every branch.
                Analytics.onEvent(context, "update-cancel", "");
            }
        });
    }

    /**
     * Builds the optional dialog on the stored context rather than the ActivityHolder activity.
     * Touches outside do not cancel it, so the close image is the way to dismiss it, and an
     * install dismisses it first.
     */
    private void showAppUpdateDialog(String explain, String ver) {
        dialog = new AlertDialog.Builder(context).create();
        dialogWindow = dialog.getWindow();
        dialog.show();
        dialog.setCancelable(false);

        dialogWindow.setBackgroundDrawableResource(R.drawable.trans_bg);
        dialogWindow.setContentView(R.layout.app_update_dailog);

        TextView contentText;
        TextView version;
        okButton = (Button) dialogWindow.findViewById(R.id.ok_btn);
        cancelButton = (ImageView) dialogWindow.findViewById(R.id.cancel_btn);
        version = (TextView) dialogWindow.findViewById(R.id.tv_update_version);
        contentText = (TextView) dialogWindow.findViewById(R.id.context_tv);
        // Scrolling movement lets long release notes scroll inside the fixed text view.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        progressBar = (RoundedRectProgressBar) dialogWindow.findViewById(R.id.bar_progressbar);
        version.setText(ver);
        contentText.setText(explain);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(downloadDir);
                if (!file.exists()) {
                    file.mkdir();
                }
                if (isApkDownloaded()) {
                    dialog.dismiss();
                    dialog = null;
                    ApkUtil.install(getApkPath());
                } else {
                    startOrResumeDownload();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog = null;
                Analytics.onEvent(context, "update-cancel", "");
            }
        });
    }

    /**
     * Uses the same layout as the optional dialog but is built on the ActivityHolder activity with
     * a different header image. Its close image never dismisses it: it only toasts while a
     * download runs and otherwise calls openMainActivity.
     */
    private void showForceUpdateDialog(String explain, String ver){
        context = ActivityHolder.getInstance().getActivity();
        dialog = new AlertDialog.Builder(context).create();
        dialogWindow = dialog.getWindow();
        dialog.show();
        dialog.setCancelable(false);

        dialogWindow.setBackgroundDrawableResource(R.drawable.trans_bg);
        dialogWindow.setContentView(R.layout.app_update_dailog);

        ImageView ivHead = (ImageView) dialogWindow.findViewById(R.id.exit_bg_iv);
        ivHead.setBackground(getResources().getDrawable(R.drawable.app_force_update_dlg_headimg));

        TextView contentText;
        TextView version;
        okButton = (Button) dialogWindow.findViewById(R.id.ok_btn);
        cancelButton = (ImageView) dialogWindow.findViewById(R.id.cancel_btn);

        version = (TextView) dialogWindow.findViewById(R.id.tv_update_version);
        contentText = (TextView) dialogWindow.findViewById(R.id.context_tv);
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        progressBar = (RoundedRectProgressBar) dialogWindow.findViewById(R.id.bar_progressbar);
        version.setText(ver);
        contentText.setText(explain);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(downloadDir);
                if (!file.exists()) {
                    file.mkdir();
                }
                if (isApkDownloaded()) {
                    dialog.dismiss();
                    dialog = null;
                    ApkUtil.install(getApkPath());
                } else {
                    startOrResumeDownload();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DownloadManager.getInstance().isDownloading()) {
                    Toast.makeText(context, getString(R.string.downloading_hint), Toast.LENGTH_LONG).show();
                } else {
                    openMainActivity();
                }
                Analytics.onEvent(context, "update-cancel", "");
            }
        });
    }

    /**
     * Returns true only when md5 is set, the file at getApkPath exists, and its computed MD5
     * equals md5 ignoring case. An older or partial APK under the same name is therefore
     * downloaded again.
     */
    private boolean isApkDownloaded() {
        if (md5 == null || md5.isEmpty()) {
            return false;
        }
        File file = new File(getApkPath());
        if (file.exists()) {
            String filemd5 = FileNameHelper.md5File(getApkPath());
            if (md5.equalsIgnoreCase(filemd5)) {
                return true;
            }
        }
        return false;
    }

    /**
     * There are three outcomes. If DownloadManager reports md5 as a different file, any running
     * download is cancelled and a fresh one starts. If the same file is downloading, only the UI
     * switches to the bar with a hint. If it stopped part-way, it resumes from the URL. Example:
     * fileLength 10,000,000 with downloadedBytes 4,000,000 resumes, while 0 or 10,000,000 goes
     * through the network check and starts over.
     */
    private void startOrResumeDownload() {
        if (DownloadManager.getInstance().isOtherFile(md5)) {
            if (DownloadManager.getInstance().isDownloading()) {
                DownloadManager.getInstance().cancelDownload();
            }
        } else {
            if (DownloadManager.getInstance().isDownloading()) {
                LogUtil.info("SfUpdateVersionService", "文件[" + fileName + "]正在下载");
                okButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                Toast.makeText(context, getString(R.string.downloading_hint), Toast.LENGTH_LONG).show();
                return;
            }
            if (downloadedBytes > 0 && downloadedBytes < fileLength) {
                LogUtil.info("SfUpdateVersionService", "文件[" + fileName + "]继续下载");
                okButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                DownloadManager.getInstance().resumeDownload(downloadUrl);
                return;
            }
        }
        checkNetworkBeforeDownload();
    }

    private void checkNetworkBeforeDownload() {
        // Downloads at once unless the network type is 0, the value of
        // ConnectivityManager.TYPE_MOBILE. That case asks first in a non-cancelable dialog: its
        // confirm button runs downloadApk and its cancel button only closes it.
        int netType = NetworkUtil.getNetworkType(context);
        if (netType == ConnectivityManager.TYPE_WIFI || netType != 0) {
            downloadApk();
        } else {
            updateDialogBuilder = new AlertDialog.Builder(context);
            updateDialogBuilder.setCancelable(false);
            updateDialogBuilder.setMessage(getString(R.string.downloading_net_hint));
            updateDialogBuilder.setPositiveButton(getString(R.string.download_btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    downloadApk();
                }
            });
            updateDialogBuilder.setNegativeButton(getString(R.string.download_btn_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            updateDialogBuilder.create().show();
        }
    }

    /**
     * Receives DownloadManager callbacks once downloadApk registers it. Messages with arg1 other
     * than 1 are ignored, and arg2 selects the event. The no-argument Handler binds to the looper
     * of the thread that creates the service, which is the main thread.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 != 1) {
                return;
            }

            switch (msg.arg2) {
                case 1:// start
                    // The name from the message is used only when fileName is null or empty.
                    // resetDownloadState sets the default name before each new download.
                    if (fileName == null || fileName.isEmpty()) {
                        fileName = msg.getData().getString("com_sf_download_filename", "");
                    }
                    fileLength = msg.getData().getLong("com_sf_download_filelength", 0);
                    LogUtil.debug("SfUpdateVersionService", "download [" + fileName + " ],file length is [" + fileLength +"]");
                    // A start with bytes already received comes from a resume, so only the text is
                    // refreshed. A fresh start builds the notification and zeroes the bar.
                    if (downloadedBytes > 0) {
                        updateProgressText(fileLength, downloadedBytes, downloadPercent);
                    } else {
                        initDownloadProgress(fileLength);
                    }
                    break;
                case 3:// progress
                    Bundle data = msg.getData();
                    // Stored so that a later pause, resume or restart uses the latest counts.
                    downloadedBytes = data.getLong("com_sf_download_received", 0l);
                    downloadPercent = data.getInt("com_sf_download_received_percent", 0);
                    updateProgress(fileLength, downloadedBytes, downloadPercent);
                    break;
                case 5: // complete
                    // On completion the notification is removed and the APK at getApkPath goes to
                    // the installer, with no further MD5 check here.
                    cancelNotification();
                    ApkUtil.install(getApkPath());
                    break;
                case 6: // error
                    int errorcode = msg.getData().getInt("com_sf_download_errorcode", 0);
                    // Any error marks the notification as paused at the last percent, and the user
                    // can resume from its button.
                    showPausedNotification(downloadPercent);

                    // Only some codes get a toast: 11001 to 11999; 12507 and 12508, which are
                    // checked before the wider range 12001 to 12999; that wider range; and 13001.
                    // Any other code, including the default 0, shows nothing beyond the paused
                    // notification.
                    if (errorcode > 10000) {
                        LogUtil.error("SfUpdateVersionService", "latest version apk download finished failed，errorcode " + errorcode);
                    }
                    if (errorcode > 11000 && errorcode < 12000) {
                        Toast.makeText(context, getString(R.string.download_error_sd_no_space, errorcode), Toast.LENGTH_LONG).show();
                    } else if (errorcode == 12507 || errorcode == 12508) {
                        Toast.makeText(context, getString(R.string.downloading_wifi_hint), Toast.LENGTH_LONG).show();
                    } else if (errorcode > 12000 && errorcode < 13000) {
                        Toast.makeText(context, getString(R.string.download_error_conn_failed, errorcode), Toast.LENGTH_LONG).show();
                    } else if (errorcode == 13001) {
                        Toast.makeText(context, getString(R.string.download_error_file_checksum, errorcode), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    private void downloadApk() {
        // Switches the dialog to the progress bar, clears the counters, and registers
        // downloadHandler before startDownload so that callbacks for this download reach it. A
        // DownloadingException also shows the downloading hint. Every exception is logged and
        // leaves the bar visible.
        okButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        try {
            LogUtil.info("SfUpdateVersionService", "开始下载文件[" + downloadUrl + "]，文件MD5值为[" + md5 + "]");
            resetDownloadState();
            DownloadManager.getInstance().setHandler(downloadHandler);
            DownloadManager.getInstance().startDownload(downloadUrl, md5, downloadDir, fileName);
        } catch (ParameterException e) {
            LogUtil.error("SfUpdateVersionService", Log.getStackTraceString(e));
        } catch (DownloadingException e) {
            Toast.makeText(context, getString(R.string.downloading_hint), Toast.LENGTH_LONG).show();
            LogUtil.error("SfUpdateVersionService", Log.getStackTraceString(e));
        } catch (Exception e) {
            LogUtil.error("SfUpdateVersionService", Log.getStackTraceString(e));
        }
    }

    private void resetDownloadState() {
        // Restores the fixed APK name so that getApkPath and isApkDownloaded point at the same
        // file.
        fileName = "sfim-release-signed-latest.apk";
        fileLength = 0;
        downloadedBytes = 0;
        downloadPercent = 0;
    }

    private String getApkPath() {
        // Example: with the default name, the path is downloadDir, then FileUtil2.separator, then
        // sfim-release-signed-latest.apk.
        return downloadDir + FileUtil2.separator + fileName;
    }

    private void initDownloadProgress(long fileLength) {
        // Reached only from the start message of a fresh download.
        showDownloadNotification(fileLength);
        progressBar.setProgress(defaultFlag);
    }

    private void showDownloadNotification(long fileLength) {
        // Builds the ongoing, non-clearable notification once, and later calls just post it again.
        // Its stop button broadcasts download_switch. Tapping its body broadcasts the main or
        // check action, depending on fromMainActivity, and DownloadBroadcastReceiver handles both.
        if (notification == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(context);
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.download_notification_bar);
            remoteViews.setImageViewResource(R.id.content_view_image, R.drawable.logo_fs);
            remoteViews.setTextViewText(R.id.content_view_text1, getString(R.string.downloading_start));
            remoteViews.setTextViewText(R.id.content_view_text2, getString(R.string.downloading_size, "0", FileSizeUtil.formatSize(fileLength)));
            remoteViews.setTextViewText(R.id.reload, getString(R.string.download_stop));
            // Both PendingIntents share this request code taken from the clock. They stay distinct
            // because their intent actions differ.
            int id = (int) System.currentTimeMillis();
            Intent downloadIntent = new Intent("com.sf.action.download_switch");
            PendingIntent downloadSwitch = PendingIntent.getBroadcast(context, id, downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.reload, downloadSwitch);
            String action;
            if (fromMainActivity) {
                action = "com.sf.action.start_app_sfim_main";
            } else {
                action = "com.sf.action.start_app_sfim_check";
            }
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, new Intent(action), PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContent(remoteViews)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setTicker("")
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.logo_fs);
            notification = builder.build();
            // FLAG_NO_CLEAR keeps the entry when the user clears all notifications.
            notification.flags = Notification.FLAG_NO_CLEAR;
            notificationManager.notify(defaultFlag, notification);
        } else {
            notificationManager.notify(defaultFlag, notification);
        }
    }

    private void updateProgress(long fileLength, long progress, int percent) {
        // The same percent fills both the dialog bar and the notification bar, which uses a
        // maximum of 100.
        updateProgressText(fileLength, progress, percent);
        progressBar.setProgress(percent);
    }

    /**
     * update progress view's text
     *
     * @param fileLength downloading file length
     * @param progress   downloading progress
     * @param percent    downloading progress percent
     */
    private void updateProgressText(long fileLength, long progress, int percent) {
        String progressText = getString(R.string.downloading_size, FileSizeUtil.formatSize(progress), FileSizeUtil.formatSize(fileLength));
        // Changes nothing until showDownloadNotification has built the notification. The button
        // label goes back to stop because a pause earlier set it to continue.
        if (notification != null) {
            notification.contentView.setTextViewText(R.id.content_view_text1, getString(R.string.downloading_percent, percent));
            notification.contentView.setTextViewText(R.id.content_view_text2, progressText);
            notification.contentView.setProgressBar(R.id.content_view_progress, 100, percent, false);
            remoteViews.setTextViewText(R.id.reload, getString(R.string.download_stop));
            notification.flags = Notification.FLAG_NO_CLEAR;
            notificationManager.notify(defaultFlag, notification);
        }
    }

    private void showPausedNotification(int percent) {
        // Shows the paused state with the stored counters and relabels the button to continue. Its
        // broadcast is still download_switch, which resumes when nothing is downloading.
        String progress = getString(R.string.downloading_size, FileSizeUtil.formatSize(downloadedBytes), FileSizeUtil.formatSize(fileLength));
        if (notification != null) {
            notification.contentView.setTextViewText(R.id.content_view_text1, getString(R.string.downloading_stop));
            notification.contentView.setTextViewText(R.id.content_view_text2, progress);
            notification.contentView.setProgressBar(R.id.content_view_progress, 100, percent, false);
            remoteViews.setTextViewText(R.id.reload, getString(R.string.download_continue));
            notification.flags = Notification.FLAG_NO_CLEAR;
            notificationManager.notify(defaultFlag, notification);
        }
    }

    private void cancelNotification() {
        // Needs notificationManager, which exists only after showDownloadNotification has run; the
        // logout branch checks for it first.
        notificationManager.cancel(defaultFlag);
    }

    private void registerDownloadReceiver() {
        // Listens for the notification's switch and tap actions, logout and a re-check request.
        // From API 33 (TIRAMISU) the receiver is registered as not exported, so other apps cannot
        // deliver these actions.
        downloadReceiver = new DownloadBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sf.action.SFDownloadService_stop_by_logout");
        filter.addAction("com.sf.action.start_app_sfim_main");
        filter.addAction("com.sf.action.start_app_sfim_check");
        filter.addAction("com.sf.action.download_switch");
        filter.addAction("app version check on resum");
        filter.setPriority(Integer.MAX_VALUE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, filter);
        }
    }

    private void unregisterDownloadReceiver() {
        // Errors such as unregistering a receiver that is not registered are logged instead of
        // thrown.
        try {
            unregisterReceiver(downloadReceiver);
        } catch (Exception ex) {
            Logger2.error(SfUpdateVersionServiceImpl.class, "Exception.", ex);
        }
    }

    /**
     * Runs on the main thread and shares the service's fields.
     */
    private class DownloadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent i;
            LogUtil.info("SfUpdateVersionService", "got broadcast " + intent.getAction());
            // The switch pauses a running download by cancelling it, and otherwise asks
            // DownloadManager to resume.
            if (intent.getAction().equals("com.sf.action.download_switch")) {
                if (DownloadManager.getInstance().isDownloading()) {
                    DownloadManager.getInstance().cancelDownload();
                } else {
                    DownloadManager.getInstance().resumeIfIdle();
                    return;
                }
            } else if (intent.getAction().equals("com.sf.action.start_app_sfim_main")) {
                // A tap opens an activity only when the app is in the background. NEW_TASK is
                // needed because the start comes from a non-activity context.
                if (DeviceUtils.isAppInForeground(context)) {
                    return;
                }
                i = new Intent(context, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                return;
            }else if (intent.getAction().equals("com.sf.action.start_app_sfim_check")) {
                if (DeviceUtils.isAppInForeground(context)) {
                    return;
                }
                i = new Intent(context, UpdateVersionActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                return;
            } else if (intent.getAction().equals("com.sf.action.SFDownloadService_stop_by_logout")) {
                // On logout the notification is removed if it was ever created, and any running
                // download is cancelled.
                if (notificationManager != null) {
                    cancelNotification();
                }
                if (DownloadManager.getInstance().isDownloading()) {
                    DownloadManager.getInstance().cancelDownload();
                }
            }else if (intent.getAction().equals("app version check on resum")){
                // A re-check first points the stored context at the current foreground activity,
                // then sends a new request.
                SfUpdateVersionServiceImpl.this.context = ActivityHolder.getInstance().getActivity();
                new AppUpdateProtocol(context).execute();
            }
        }
    }

    private String getCurrentDate() {
        // A new formatter is made on each call, using the default time zone, and gives a
        // zero-padded yyyy-MM-dd string for comparison with forceTime.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = new Date();
        return sdf.format(currentDate);
    }

    public void openMainActivity() {
		// The exit path from the low-version and forced dialogs; it goes through
		// MainActivity.logout with the application context.
		MainActivity.logout(getApplicationContext(), false, true, true);
    }
}
