/*
 * Shows a shared meeting summary. The launching intent supplies the meeting id and a provisional
 * title and time. onCreate registers on the EventBus and sends a MeetingRecorderInfoRequest. The
 * matching onEventMainThread handler loads the summary HTML into the WebView, replaces title and
 * time with server values and shows the attachment row when the server flags a file. Tapping that
 * row sends an AttachPreviewListRequest, whose AttachPreviewEvent opens the preview URLs in
 * PhotoViewActivity. Both responses arrive only through EventBus, so registration must come before
 * the requests and be undone in onDestroy.
 */
package com.ixvelor.sfim.meeting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.eventbus.meeting.AttachPreviewEvent;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingRecorderInfoEvent;
import com.ixvelor.sfim.common.http.meeting.AttachPreviewListRequest;
import com.ixvelor.sfim.common.http.meeting.MeetingRecorderInfoRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.layerview.TopLayerView;
import com.ixvelor.sfim.common.util.sys.ActivityChecker;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.solrodor.sfexpressapp.PhotoViewActivity;

import de.greenrobot.event.EventBus;

public class MeetingSummarySharedActivity extends TActionBarActivity {

    /**
     * Holds the TopLayerView overlay, added with MATCH_PARENT in both directions so it covers the
     * whole summary area.
     */
    private FrameLayout markLayout;

    private TopLayerView topLayer;

    private WebView summaryWebView;

    private View materialLayout;

    private TextView materialText;

    private TextView timeText;

    private TextView titleText;

    private String meetingId;
    /**
     * Raw summary markup from the recorder-info response; loadSummary checks and renders it.
     */
    private String summaryHtml;

    /**
     * File id of the summary attachment. It stays null until a successful MeetingRecorderInfoEvent
     * with fileSign "Y", and the click handler checks it to choose between a toast and a preview
     * request.
     */
    private String attachUrl;

    private void initViews() {
        markLayout = (FrameLayout) findViewById(R.id.summary_mark_layout);
        // The overlay is built from the signed-in user's mobile number, so
        // AccountManager.getCurrentUser() must return a user at this point.
        topLayer = new TopLayerView(this, AccountManager.getCurrentUser().mobile);
        markLayout.addView(topLayer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        summaryWebView = (WebView) findViewById(R.id.summaryTv);

        materialText = (TextView) findViewById(R.id.summary_material);
        materialLayout = findViewById(R.id.summary_material_layout);
        materialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // attachUrl is set only by a recorder-info response flagged with a file, so a tap
                // before that, or with no file, only shows a toast.
                if (attachUrl == null) {
                    ToastUtil.show(MeetingSummarySharedActivity.this, getString(R.string.no_summary_attach));
                } else {
                    // The loading dialog opened here is closed by
                    // onEventMainThread(AttachPreviewEvent), which receives the result of this
                    // request.
                    LoadingDialog.show(MeetingSummarySharedActivity.this, getString(R.string.loading), false);
                    new AttachPreviewListRequest(attachUrl, meetingId).execute();
                }
            }
        });
        timeText = (TextView) findViewById(R.id.meeting_summary_time);
        titleText = (TextView) findViewById(R.id.meeting_summary_title);
    }

    /**
     * Precondition: context must be an Activity, because it is cast before startActivity.
     * fillFromIntent reads the three extras back under the same keys.
     */
    public static void start(Context context, String meetingid,String meetingtitle, String meetingtime) {
        Analytics.onEvent("msg_jyshare_view");
        Intent intent = new Intent();
        intent.putExtra("meetingid", meetingid);
        intent.putExtra("meetingtitle", meetingtitle);
        intent.putExtra("meetingtime", meetingtime);
        intent.setClass(context, MeetingSummarySharedActivity.class);
        ((Activity) context).startActivity(intent);
    }

    private void fillFromIntent() {
        Intent intent = getIntent();
        // Without this extra meetingId stays null, and the recorder-info request in onCreate is
        // sent with null.
        if (intent.hasExtra("meetingid")) {
            meetingId = intent.getStringExtra("meetingid");
        }

        // The intent's time and title are shown at once as placeholders; the recorder-info
        // response replaces them only with non-empty server values.
        if (intent.hasExtra("meetingtime") && !TextUtils.isEmpty(intent.getStringExtra("meetingtime"))) {
            timeText.setText(intent.getStringExtra("meetingtime"));
        }

        if (intent.hasExtra("meetingtitle") && !TextUtils.isEmpty(intent.getStringExtra("meetingtitle"))) {
            titleText.setText(intent.getStringExtra("meetingtitle"));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_summary_shared);
        this.setTitle(this.getString(R.string.meeting_summary));

        initViews();
        fillFromIntent();
        // Registration must come before the request below, or its MeetingRecorderInfoEvent could
        // arrive with no subscriber.
        EventBus.getDefault().register(this);
        showLoading();
        new MeetingRecorderInfoRequest(meetingId).execute();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops late responses from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(final AttachPreviewEvent e) {
        // The dialog is closed before the foreground check, so it does not stay open when the
        // result is ignored.
        LoadingDialog.dismiss();
        // If the user has left this screen, the result is dropped rather than opening a viewer
        // over another activity.
        if (!ActivityChecker.isForeground(MeetingSummarySharedActivity.class.getName())) {
            return;
        }
        // A success with an empty url list falls into the failure branch.
        if (e.success && e.urls.size() > 0) {// 打开文件成功
            String url[] = new String[e.urls.size()];
            for (int i = 0; i < e.urls.size(); i++) {
                // Each entry becomes a preview address on the base from
                // CurrentOperatorHolder.current.getBamsBase(); two urls give a two-element array
                // for PhotoViewActivity.
                url[i] = CurrentOperatorHolder.current.getBamsBase() + "/rest/nmeeting/notifications/previewAtt?url="
                        + e.urls.get(i);
            }
            PhotoViewActivity.start(this, url, 3);
        } else {// 打开文件失败
            if (e.code != null) {
                String msg = getString(R.string.get_data_failed);

                // Codes 600, 601 and 602 each select their own message; any other non-null code
                // keeps the generic get_data_failed text.
                if ("600".equals(e.code)) {
                    msg = getString(R.string.unsupport);
                } else if ("601".equals(e.code)) {
                    msg = getString(R.string.filefailed);
                } else if ("602".equals(e.code)) {
                    msg = getString(R.string.exception_service);
                }
                ToastUtil.show(this, msg);
            } else {
                // With no code at all, filefailed is shown through a plain Toast instead of
                // ToastUtil.
                Toast.makeText(this, this.getString(R.string.filefailed), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Returns true for null, or for markup that leaves no text once tags are stripped. Example:
     * "〈p〉〈/p〉" becomes "<p></p>" and then "", so it is empty; " <br>" leaves a space and counts
     * as not empty.
     */
    public boolean isSummaryEmpty(String htmlStr) {
        if (htmlStr != null) {
            htmlStr = htmlStr.replace("〈", "<");
            htmlStr = htmlStr.replace("〉", ">");
            // The character class accepts '.' or any character except '<', so each match runs from
            // a '<' to the next '>' with no '<' in between.
            htmlStr = htmlStr.replaceAll("<[.[^<]]*>", "");
            return TextUtils.isEmpty(htmlStr);
        }
        return true;
    }

    private void loadSummary() {
        if (!isSummaryEmpty(summaryHtml)) {
            // The replacement is repeated because isSummaryEmpty changed only its own copy, and
            // the WebView needs real angle brackets to render tags.
            summaryHtml = summaryHtml.replace("〈", "<");
            summaryHtml = summaryHtml.replace("〉", ">");
            summaryWebView.loadDataWithBaseURL(null, summaryHtml, "text/html", "utf-8", null);
        } else {
            // An empty summary hides the WebView entirely instead of showing a blank page.
            summaryWebView.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        // Any loading dialog already open is closed first, and then a new one with the loading
        // text is shown.
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        LoadingDialog.show(this, getString(R.string.loading), false);
    }

    private void hideLoading() {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
    }

    public void onEventMainThread(MeetingRecorderInfoEvent event) {
        hideLoading();
        // A failure or a null event takes the toast branch, which prefers the server's msg and
        // falls back to get_data_failed.
        if (event != null && event.success) {
            summaryHtml = event.recordContent;
            loadSummary();
            // Only the exact value "Y" shows the attachment row; any other value, including null,
            // hides it.
            if (TextUtils.equals(event.fileSign, "Y")) {
                attachUrl = event.fileId;
                materialLayout.setVisibility(View.VISIBLE);
                materialText.setText(getString(R.string.meeting_summary_file));
            } else {
                materialLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(event.meetingStartTime)) {
                timeText.setText(event.meetingStartTime);
            }
            if (!TextUtils.isEmpty(event.meetingName)) {
                titleText.setText(event.meetingName);
            }
        } else {
            String msg = "";
            if (event != null && !TextUtils.isEmpty(event.msg)) {
                msg = event.msg;
            } else {
                msg = getString(R.string.get_data_failed);
            }
            ToastUtil.show(this, msg);
        }
    }

}
