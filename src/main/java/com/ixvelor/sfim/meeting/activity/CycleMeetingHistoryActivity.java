/*
 * Shows the history of one recurring meeting: a header with its name, cycle and duration, and a
 * list of past sessions whose attachment and summary actions open further screens. onCreate
 * registers on the EventBus, reads the meeting id, builds the list and runs a DeleteTask under a
 * loading dialog. The MeetingHistoryEvent handler then fills the header fields and the shared
 * meetingList and redraws. Row taps come back through the MeetingHistoryListener callbacks, which
 * store the chosen position and meeting id and start requests whose events are handled by the
 * matching onEventMainThread methods. meetingId is shared: it starts as the intent extra and is
 * overwritten by each row tap.
 */
package com.ixvelor.sfim.meeting.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.eventbus.meeting.AttachPreviewEvent;
import com.ixvelor.sfim.common.eventbus.meeting.CheckRecorderEvent;
import com.ixvelor.sfim.common.eventbus.meeting.FileListEvent;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingHistoryEvent;
import com.ixvelor.sfim.common.task.DeleteTask;
import com.ixvelor.sfim.common.task.StringIntTask;
import com.ixvelor.sfim.common.http.meeting.AttachPreviewListRequest;
import com.ixvelor.sfim.common.http.meeting.FileListRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ActivityChecker;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.meeting.adapter.MaterialListAdapter;
import com.ixvelor.sfim.meeting.adapter.MeetingHistoryAdapter;
import com.ixvelor.sfim.meeting.model.MaterialBean;
import com.ixvelor.sfim.meeting.model.MeetingListBean;
import com.ixvelor.sfim.meeting.util.MeetingDialogUtil;
import com.ixvelor.sfim.utils.ServiceUtils;
import com.solrodor.sfexpressapp.PhotoViewActivity;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class CycleMeetingHistoryActivity extends TActionBarActivity implements MeetingHistoryAdapter.MeetingHistoryListener {
    private ListView historyListView;
    private List<MeetingListBean> meetingList;
    private MeetingHistoryAdapter meetingAdapter;
    /**
     * Materials dialog currently shown; it is kept so that a material tap can close it before
     * opening a file.
     */
    Dialog dialog = null;

    private List<MaterialBean> materialList;
    private MaterialListAdapter materialAdapter;
    private String meetingId;
    private TextView titleTextView;
    private TextView periodTextView;
    private TextView cycleTextView;
    /**
     * Set by an attachment tap and cleared once the materials dialog is shown, so a FileListEvent
     * is acted on only while a tap is waiting for it; a failed load leaves it set.
     */
    private boolean waitingForMaterials = false;
    private MeetingListBean selectedMeeting; //选中会议实体
    /**
     * Row of the last attachment or summary tap; the material click listener reads the meeting id
     * from this row.
     */
    private int selectedPosition;
    private String meetingName, cycleCode, durationCode; //会议名称、会议周期、会议时长

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cycle_meeting);
        EventBus.getDefault().register(this);
        readIntentMeetingId();
        bindViews();
        initList();
        LoadingDialog.show(this, getString(R.string.loading), false);
        new DeleteTask(meetingId).execute();
    }

    /**
     * Maps a cycle code to its label: "1" gives once_a_week, "4" gives once_two_week, and a null,
     * empty or other code gives an empty string.
     */
    private String formatCycle(String cycleCode){
        String cycle = "";
        if(!TextUtils.isEmpty(cycleCode)){
            switch(cycleCode){
                case "1":
                    cycle = getResources().getString(R.string.once_a_week);
                    break;
                case "4":
                    cycle = getResources().getString(R.string.once_two_week);
                    break;
            }
        }
        return cycle;
    }

    /**
     * Turns a one-based code into an entry of the duration_time array, so code "2" reads index 1;
     * a null or empty code gives an empty string.
     */
    private String formatDuration(String durationCode){
        String duration = "";
        if(!TextUtils.isEmpty(durationCode)){
            String[] durationArray = getResources().getStringArray(R.array.duration_time);
            int index = Integer.parseInt(durationCode) - 1;
            duration = durationArray[index];
        }
        return duration;
    }

    private void readIntentMeetingId() {
        Intent intent = getIntent();
        // Without this extra, meetingId stays null.
        if (intent.hasExtra("meetingid")) {
            meetingId = intent.getStringExtra("meetingid");
        }
    }

    private void bindViews() {
        titleTextView = (TextView) this.findViewById(R.id.meeting_title_tv);
        cycleTextView = (TextView) this.findViewById(R.id.meeting_cycle_tv);
        periodTextView = (TextView) this.findViewById(R.id.meeting_period_tv);
        historyListView = (ListView) this.findViewById(R.id.history_meeting_lv);
    }

    private void initList() {
        meetingList = new ArrayList<MeetingListBean>();
        // The adapter holds this same list object, so later updates clear and refill it instead of
        // replacing it.
        meetingAdapter = new MeetingHistoryAdapter(this, meetingList, this);
        historyListView.setAdapter(meetingAdapter);
    }

    private void fillViews(){
        titleTextView.setText(meetingName);
        cycleTextView.setText(formatCycle(cycleCode));
        periodTextView.setText(formatDuration(durationCode));
    }

    private void refreshUi() {
        fillViews();
        meetingAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttachmentClick(int position) {
        // Uses the file list already held by the row when it has entries; otherwise it shows a
        // loading dialog and requests the files, and the FileListEvent handler opens the dialog.
        MeetingListBean meeting = meetingList.get(position);
        waitingForMaterials = true;
        selectedPosition = position;
        meetingId = meeting.getMeetingId();
        List<MaterialBean> materialBeans = meeting.getFileList();
        if (materialBeans != null && !materialBeans.isEmpty()) {
            if (materialList == null) {
                materialList = new ArrayList<MaterialBean>();
            }
            materialList.clear();
            materialList.addAll(materialBeans);
            showMaterials();
        } else {
            LoadingDialog.show(this, getString(R.string.loading), false);
            new FileListRequest(meetingId).execute();
        }
    }

    @Override
    public void onSummaryClick(int position) {
        selectedPosition = position;
        MeetingListBean meeting = meetingList.get(position);
        meetingId = meeting.getMeetingId();
        // Kept for openSummaryOrResolution, which reads the recorder, creator, name and start time
        // from it after the CheckRecorderEvent arrives.
        selectedMeeting = meeting;
        LoadingDialog.show(this, null);
        // The 3 tags this request; the CheckRecorderEvent handler ignores events of any other
        // type.
        new StringIntTask(meetingId, 3).execute();
    }

    private void showMaterials() {
        // The adapter and its listener are made once and stay bound to materialList, which callers
        // refill before each call.
        if (materialAdapter == null) {
            materialAdapter = new MaterialListAdapter(materialList);
            materialAdapter.setOnMaterialClickListener(new MaterialListAdapter.OnMaterialClickListener() {
                @Override
                public void onMaterialClick(MaterialBean material, int position) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    // When the file opens through the document viewer service, no preview request
                    // is made.
                    if (ServiceUtils.openDocDetail(CycleMeetingHistoryActivity.this,
                            "fileviewer", material.getFileToken())) {
                        return;
                    }

                    LoadingDialog.show(CycleMeetingHistoryActivity.this,
                            getString(R.string.loading), false);

                    // The preview result comes back as an AttachPreviewEvent.
                    new AttachPreviewListRequest(material.getMaterialId(), meetingList.get(selectedPosition).getMeetingId()).execute();
                }
            });
        }

        materialAdapter.notifyDataSetChanged();
        dialog = MeetingDialogUtil.showMaterialsMenu(this, materialAdapter);

        waitingForMaterials = false;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(FileListEvent event) {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }

        // The loading dialog is closed first, then the result is dropped if another activity is in
        // front.
        if (!ActivityChecker.isTopActivity(CycleMeetingHistoryActivity.class.getName())) {
            return;
        }

        if (waitingForMaterials) {
            if (event.success) {
                if (materialList == null) {
                    materialList = new ArrayList<>();
                }
                materialList.clear();
                materialList.addAll(event.files);
                showMaterials();
            } else {
                Toast.makeText(CycleMeetingHistoryActivity.this,
                        getString(R.string.get_data_failed),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onEventMainThread(MeetingHistoryEvent event) {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }

        if (event.success) {
            meetingName = event.meetingName;
            cycleCode = event.cycleType;
            durationCode = event.cycleLength;
            // An empty or null meeting list keeps the rows already shown, while the header still
            // takes the new name, cycle and duration.
            if (event.meetings != null && !event.meetings.isEmpty()) {
                meetingList.clear();
                meetingList.addAll(event.meetings);
            }
            refreshUi();
        } else {
            Toast.makeText(CycleMeetingHistoryActivity.this,
                    getString(R.string.get_data_failed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(AttachPreviewEvent event) {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }

        if (!ActivityChecker.isTopActivity(CycleMeetingHistoryActivity.class.getName())) {
            return;
        }

        // Each returned url becomes a preview address on the current operator's base; for example,
        // two urls give two entries, which open together in the photo viewer.
        if (event.success && !event.urls.isEmpty()) {
            String[] attach = new String[event.urls.size()];
            for (int i = 0; i < event.urls.size(); i++) {
                attach[i] = CurrentOperatorHolder.current.getBamsBase()
                        + "/rest/nmeeting/notifications/previewAtt"
                        + "?url=" + event.urls.get(i);
            }
            PhotoViewActivity.start(this, attach, 3);
        } else {
            // Codes "600", "601" and "602" each pick a specific message; any other failure, or a
            // success with no urls, shows the generic one.
            int errMsgId = R.string.get_data_failed;
            if ("600".equals(event.code)) {
                errMsgId = R.string.unsupport;
            } else if ("601".equals(event.code)) {
                errMsgId = R.string.filefailed;
            } else if ("602".equals(event.code)) {
                errMsgId = R.string.exception_service;
            }
            Toast.makeText(CycleMeetingHistoryActivity.this,
                    getString(errMsgId),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(CheckRecorderEvent event) {
        // 只处理以类型3发起的查询结果
        if (3 != event.type) {
            return;
        }
        LoadingDialog.dismiss();
        if (event.success) {
            boolean isRecorder = event.isRecorder;
            boolean status = event.hasRecordInfo;
            if (isRecorder) {
                openSummaryOrResolution(status);
                return;
            }
        }
        // Reached when the request failed or when the user is not the recorder.
        ToastUtil.show(this, getString(R.string.get_data_failed));
    }

    /*
     * 跳入会议纪要填写页面
     */
    private void openSummaryOrResolution(boolean isResolution) {
        // hasRecordInfo picks the screen: true opens the resolution screen with only the meeting
        // id, and false opens the summary screen with details from selectedMeeting.
        if(isResolution) {
            Intent intent = new Intent();
            intent.putExtra("meetingid", meetingId);
            MeetingResolutionActivity.start(this, intent);
        } else {
            MeetingSummaryActivity.start(this, meetingId, false, selectedMeeting.getRecorderWorkNumber(),
                    selectedMeeting.getCreatorWorkNumber(), selectedMeeting.getMeetingName(),
                    MeetingDialogUtil.formatDateTime(selectedMeeting.getExpectedStartTime()));
        }
    }

    /**
     * Opens the history for a meeting id under the same "meetingid" extra that readIntentMeetingId
     * reads.
     */
    public static void start(Context context , String meetingId){
        Intent intent = new Intent();
        intent.setClass(context, CycleMeetingHistoryActivity.class);
        intent.putExtra("meetingid", meetingId);
        context.startActivity(intent);
    }
}
