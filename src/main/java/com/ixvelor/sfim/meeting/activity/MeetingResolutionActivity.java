/*
 * Shows one meeting's resolution screen. Its header holds the title, the date line, the room and a
 * collapsible attendee grid, below it is an expandable list of issues with their resolutions, and
 * under that a one-row grid of attachments. onCreate reads the meeting id from the intent,
 * registers with EventBus, binds the views, builds adapters over empty lists and starts
 * SingleIdTask. A successful MeetingDetailEvent refills those same lists, then goes through
 * loadBuddies to refreshContent, which redraws every section. Attachment taps either open a
 * document viewer or request previews, which the AttachPreviewEvent handler shows in a photo
 * viewer. The share button's contact-selector result comes back through onActivityResult.
 */
package com.ixvelor.sfim.meeting.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.adapter.HolderProvider;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.eventbus.meeting.AttachPreviewEvent;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingDetailEvent;
import com.ixvelor.sfim.common.handler.DelayedHandlerHelper;
import com.ixvelor.sfim.common.http.meeting.AttachPreviewListRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.task.SingleIdTask;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.layerview.TopLayerView;
import com.ixvelor.sfim.common.util.sys.ActionBarHelper;
import com.ixvelor.sfim.common.util.sys.ActivityChecker;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.contact.activity.ContactFrameActivity;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.meeting.adapter.MaterialAdapter;
import com.ixvelor.sfim.meeting.adapter.MeetingResolutionAdapter;
import com.ixvelor.sfim.meeting.item.ParticipantItem;
import com.ixvelor.sfim.meeting.model.MaterialBean;
import com.ixvelor.sfim.meeting.model.MeetingIssueBean;
import com.ixvelor.sfim.meeting.model.MeetingListBean;
import com.ixvelor.sfim.meeting.model.MeetingResolutionBean;
import com.ixvelor.sfim.meeting.model.MeetingSummaryBean;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;
import com.ixvelor.sfim.meeting.model.TimeUtils;
import com.ixvelor.sfim.meeting.ui.ResolutionDialog;
import com.ixvelor.sfim.meeting.util.MeetingDialogUtil;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.ixvelor.sfim.team.adapter.TeamMemberAdapter;
import com.ixvelor.sfim.team.ui.TeamInfoGridView;
import evvirel.commons.util.DensityUtils;
import com.ixvelor.sfim.utils.ServiceUtils;
import com.ixvelor.sfim.utils.ShareUtil;
import com.solrodor.sfexpressapp.PhotoViewActivity;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 会议决议
 *
 */
public class MeetingResolutionActivity extends TActionBarActivity implements HolderProvider, MaterialAdapter.OnMaterialClickListener, ParticipantItem.OnParticipantClickListener {
    /**
     * Request code that routes the contact selector's result to handleShareResult in
     * onActivityResult; its value is 265.
     */
    private static final int REQUEST_CODE_SHARE = 0x109;
    /**
     * Read from the "meetingid" intent extra and null if that extra is absent; it is passed to
     * SingleIdTask and AttachPreviewListRequest, and it is set on the shared summary.
     */
    private String meetingId;
    /**
     * Remembered on each attachment tap so the AttachPreviewEvent handler can use its name as the
     * photo viewer's title.
     */
    private MaterialBean selectedMaterial;
    //会议信息
    private MeetingListBean meetingBean;
    //会议名称
    private String meetingName;
    //地点
    private String meetingRoom;
    //开始时间和结束时间
    private long startTime;
    /**
     * Millisecond values that refreshMeetingInfo copies from meetingBean and turns into Date
     * objects; startTime also gives the time shown in a shared summary.
     */
    private long endTime;
    //是否可以分享	会议决议
    private boolean canShare;

    //会议决议
    private View rootLayout;

    //会议决议内容
    private View headerView;
    /**
     * These header views come from a separately inflated layout, so they are looked up on
     * headerView rather than on the activity.
     */
    private TextView meetingTitleView;
    private TextView meetingDateView;
    private TextView meetingSiteView;
    private LinearLayout attendeeToggleLayout;
    /**
     * Holds the attendee grid; it is hidden once its height is measured and is shown or hidden
     * with a height animation when attendeeToggleLayout is tapped.
     */
    private LinearLayout attendeeDataLayout;
    private TextView attendeeCountView;
    private ExpandableListView resolutionListView;
    private TeamInfoGridView attendeeGrid;
    private TeamMemberAdapter attendeeAdapter;
    /**
     * Backs attendeeAdapter; it is cleared and refilled in place so the adapter keeps seeing the
     * same list object.
     */
    private ArrayList<ParticipantsBean> participantList;
    private RelativeLayout resolutionLayout;
    private TextView resolutionStateView;

    private MeetingResolutionAdapter issueAdapter;
    /**
     * Backs issueAdapter, so an ExpandableListView group position is also an index into this list.
     */
    private List<MeetingIssueBean> issueList;

    /**
     * The whole attachment section, hidden by refreshAttachments when there are no materials.
     */
    private View attachmentContainer;
    private TextView attachmentCountView;
    private GridView attachmentGrid;

    private MaterialAdapter materialAdapter;
    /**
     * Backs materialAdapter and is refilled in place from MeetingDetailEvent.
     */
    private List<MaterialBean> materialList;
    /**
     * Drives the expand/collapse label under the header; starts true and flips on header taps, or
     * when the group listeners see every group in the same state.
     */
    private boolean resolutionExpanded = true;

    /**
     * One fifth of the screen width, used by both grids; for example a 1080 px wide screen gives
     * 216 px cells.
     */
    private int columnWidth;
    /**
     * Measured in refreshParticipants after layout and used as the target height of expandView; it
     * is 0 until that measurement runs.
     */
    private int attendeeHeight;

    //属性动画
    private ValueAnimator animateHeight(final View targetView, int from, int to){
        // Returns an unstarted animator so callers can add listeners; each frame writes the int
        // height into the view's layout params and sets them again so the parent lays the view out
        // anew.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = targetView.getLayoutParams();
                params.height = height;
                targetView.setLayoutParams(params);
            }
        });
        return animator;
    }

    /**
     * Builds an explicit intent for this screen and copies any extras onto it, such as
     * "meetingid"; null extras are allowed.
     */
    public static void start(Context context, Intent extras) {
        Intent intent = new Intent();
        intent.setClass(context, MeetingResolutionActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /**
     * Recipients come back under "RESULT_DATA_LIST"; if that list is missing or empty nothing is
     * shared.
     */
    private void handleShareResult(Intent data) {
        if (data == null) {
            return;
        }

        List selectedRecents = (List) data.getSerializableExtra("RESULT_DATA_LIST");
        if (selectedRecents == null || selectedRecents.size() <= 0) {
            return;
        }

        // The summary is built from fields set by the last refreshMeetingInfo, with summary type
        // "1".
        MeetingSummaryBean summary = new MeetingSummaryBean();
        summary.setMeetingName(meetingName);
        summary.setMeetingTime(MeetingDialogUtil.formatDateTime(startTime));
        summary.setMeetingId(meetingId);
        summary.setSummaryType("1");
        ShareUtil.shareMeetingSummary(this, summary, selectedRecents);
    }

    private void expandView(final View targetView) {
        // The view is made visible first so its height can be animated from 0 up to the
        // attendeeHeight measured earlier.
        targetView.setVisibility(View.VISIBLE);
        animateHeight(targetView,0,attendeeHeight).start();
    }

    /**
     * Builds one lookup condition per account id in the array and queries buddy details. Success,
     * failure and an empty or null array all end in refreshContent, so a successful meeting event
     * always leads to a redraw.
     */
    private void loadBuddies(JSONArray joinerLists) {
        if ((joinerLists != null) && (joinerLists.size() > 0)) {
            List<Buddy> userLists = new ArrayList<Buddy>();
            List<GetBuddyDetailByAccidParams.Conditions> conditionsLists = new ArrayList<>();
            int length = joinerLists.size();

            for (int i = 0; i < length; i++) {
                GetBuddyDetailByAccidParams.Conditions conditions = new GetBuddyDetailByAccidParams.Conditions();
                // Each array element is read as a string account id.
                conditions.accid = joinerLists.getString(i);
                conditionsLists.add(conditions);
            }
            GetBuddyDetailByAccidParams params = new GetBuddyDetailByAccidParams();
            params.data = conditionsLists;
            CommonHelper.queryBuddyDetailByAccid(this, params, new BuddyCallback<List<Buddy>>() {
                @Override
                public void onFailure(String code, String detail) {
                    refreshContent();
                }

                @Override
                public void onSuccess(List<Buddy> results) {
                    refreshContent();
                }
            });
        }else {
            refreshContent();
        }

    }

    private void setupShareButton() {
        View right = ActionBarHelper.addRightButton(this, R.drawable.icon_nav_share_selector);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("hyjy_share_tap");
                // canShare comes from the last successful MeetingDetailEvent and is false before
                // one arrives, so earlier taps only show the permission toast.
                if (canShare) {
                    ContactFrameActivity.startSelector(MeetingResolutionActivity.this, REQUEST_CODE_SHARE, getString(R.string.share_to),
                            4, true, true);
                } else {
                    ToastUtil.show(MeetingResolutionActivity.this, getString(R.string.meeting_summary_permission_tips));
                }
            }
        });
    }

    private void collapseView(final View targetView) {
        // Animates from the current height down to 0 and sets GONE only when the animation ends,
        // so the shrink stays visible; the height param is left at 0, which is why expandView
        // always starts from 0.
        ValueAnimator animator = animateHeight(targetView,targetView.getHeight(),0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                targetView.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    private void readMeetingId() {
        Intent intent = this.getIntent();
        if (intent == null) {
            return;
        }

        // meetingId is left unchanged when the extra is absent.
        if (intent.hasExtra("meetingid")) {
            meetingId = intent.getStringExtra("meetingid");
        }
    }
    private void bindViews() {
        rootLayout = findViewById(R.id.root_layout);
        attachmentContainer = findViewById(R.id.hsv_attachment);
        attachmentCountView = (TextView) findViewById(R.id.tv_attachment_count);
        // The view is cast to TeamInfoGridView but stored in a GridView field.
        attachmentGrid = (TeamInfoGridView) findViewById(R.id.gv_attachment_list);
        //会议决议部分
        bindResolutionViews();
    }

    private void bindResolutionViews() {
        resolutionListView = (ExpandableListView) findViewById(R.id.lv_resolution_list);
        //头部
        headerView = getLayoutInflater().inflate(R.layout.meeting_resolution_header, null);
        meetingTitleView = (TextView) headerView.findViewById(R.id.tv_meeting_title);
        meetingDateView = (TextView) headerView.findViewById(R.id.tv_meeting_date);
        meetingSiteView = (TextView) headerView.findViewById(R.id.tv_meeting_site);
        attendeeToggleLayout = (LinearLayout) headerView.findViewById(R.id.ll_attendee_shrink);
        attendeeDataLayout = (LinearLayout) headerView.findViewById(R.id.ll_attendee_data);
        attendeeCountView = (TextView) headerView.findViewById(R.id.tv_attendee_count);
        attendeeGrid = (TeamInfoGridView) headerView.findViewById(R.id.gv_attendee);
        resolutionLayout = (RelativeLayout) headerView.findViewById(R.id.ll_resolution_view);
        resolutionStateView = (TextView) headerView.findViewById(R.id.tv_resolution_state);
        // Added here, before initAdapters sets the adapter, since on older Android versions list
        // headers must be added before the adapter; isSelectable false keeps the header from
        // acting as a list item.
        resolutionListView.addHeaderView(headerView, null, false);
        // Null removes the default group arrow.
        resolutionListView.setGroupIndicator(null);

        resolutionListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // groupPosition indexes issueList and childPosition indexes that issue's
                // resolution list; returning false leaves the click unconsumed.
                MeetingIssueBean issueBean = issueList.get(groupPosition);
                openResolutionDetail(groupPosition,issueBean.getIssueTopic(), issueBean.getResolutionBeanList().get(childPosition));
                return false;
            }
        });

        resolutionListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The label flips only when every group is expanded; for example, with 3 groups,
                // expanding the second while the first is collapsed changes nothing.
                if (areAllGroupsExpanded()) {
                    resolutionExpanded = true;
                    Drawable drawableUp = getResources().getDrawable(R.drawable.arrow_up);
                    drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
                    resolutionStateView.setCompoundDrawables(null, null, drawableUp, null);
                    resolutionStateView.setText(getResources().getString(R.string.collapse_resolution));
                }
            }
        });
        resolutionListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Likewise, the label flips to "expand" only once no group is left expanded.
                if (areAllGroupsCollapsed()) {
                    resolutionExpanded = false;
                    Drawable drawableDown = getResources().getDrawable(R.drawable.arrow_down);
                    drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
                    resolutionStateView.setCompoundDrawables(null, null, drawableDown, null);
                    resolutionStateView.setText(getResources().getString(R.string.expand_resolution));
                }
            }
        });
    }

    private void initAdapters() {
        // Placeholder until a MeetingDetailEvent replaces it with the real meeting.
        meetingBean = new MeetingListBean();
        DisplayMetrics dm = new DisplayMetrics();//屏幕宽度
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Integer division, so any remainder pixels are dropped.
        columnWidth = dm.widthPixels / 5;

        materialList = new ArrayList<MaterialBean>();
        materialAdapter = new MaterialAdapter(this, materialList);
        attachmentGrid.setAdapter(materialAdapter);

        participantList = new ArrayList<ParticipantsBean>();
        // Passing this as the HolderProvider makes createHolder build a ParticipantItem for each
        // attendee cell.
        attendeeAdapter = new TeamMemberAdapter(this, participantList, this, null, null);
        attendeeGrid.setAdapter(attendeeAdapter);

        issueList = new ArrayList<MeetingIssueBean>();
        issueAdapter = new MeetingResolutionAdapter(this, issueList);
        resolutionListView.setAdapter(issueAdapter);
    }

    private void bindListeners() {
        // Set here because the adapters exist only after initAdapters.
        materialAdapter.setListener(this);
        attendeeAdapter.setDeptSelectListener(this);
        attendeeToggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default is replaced in both branches; the direction depends on whether the
                // attendee data is visible right now.
                Drawable drawable = getResources().getDrawable(R.drawable.arrow_down);
                String eventId;
                if (attendeeDataLayout.getVisibility() == View.VISIBLE) {
                    collapseView(attendeeDataLayout);
                    drawable = getResources().getDrawable(R.drawable.arrow_down);
                    eventId = "hyjy_ssry_tap";
                } else {
                    expandView(attendeeDataLayout);
                    drawable = getResources().getDrawable(R.drawable.arrow_up);
                    eventId = "hyjy_zkry_tap";
                }
                Analytics.onEvent(eventId);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                attendeeCountView.setCompoundDrawables(null, null, drawable, null);
            }
        });
        resolutionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable drawableDown = getResources().getDrawable(R.drawable.arrow_down);
                Drawable drawable;
                // Toggles every group at once; the group listeners then also run and keep
                // resolutionExpanded consistent.
                if (resolutionExpanded) {
                    collapseAllGroups();
                    resolutionStateView.setText(getString(R.string.expand_resolution));
                    drawable = getResources().getDrawable(R.drawable.arrow_down);
                    resolutionExpanded = false;
                } else {
                    expandAllGroups();
                    resolutionStateView.setText(getString(R.string.collapse_resolution));
                    drawable = getResources().getDrawable(R.drawable.arrow_up);
                    resolutionExpanded = true;
                }
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                resolutionStateView.setCompoundDrawables(null, null, drawable, null);
            }
        });
    }

    private void expandAllGroups() {
        // Reads the group count when called, so it acts on whatever issues the adapter holds at
        // that moment.
        int groupCount = issueAdapter.getGroupCount();

        for (int i = 0; i < groupCount; ++i) {
            resolutionListView.expandGroup(i);
        }
    }

    private void collapseAllGroups() {
        int groupCount = issueAdapter.getGroupCount();

        for (int i = 0; i < groupCount; ++i) {
            resolutionListView.collapseGroup(i);
        }
    }

    private void loadMeetingData() {
        // The screen fills in when a MeetingDetailEvent is received.
        new SingleIdTask(meetingId).execute();
    }

    private void refreshMeetingInfo() {
        meetingName = meetingBean.getMeetingName();
        meetingRoom = meetingBean.getMeetingRoom();
        startTime = meetingBean.getExpectedStartTime();
        endTime = meetingBean.getExpectedEndTime();

        meetingTitleView.setText(meetingName);
        meetingSiteView.setText(meetingRoom);
        Date startDate = new Date(startTime);
        Date endDate = new Date(endTime);
        SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm");
        StringBuffer dateStringBuffer = new StringBuffer();
        // Gives "yyyy-MM-dd HH:mm-HH:mm" plus the weekday of the start; for example a 09:00 start
        // and a 10:30 end read as the date, "09:00-10:30", then the weekday name.
        dateStringBuffer.append(formatterDate.format(startDate)).append(" " + formatterTime.format(startDate) + "-").append(formatterTime.format(endDate)).append(" " + TimeUtils.getWeekdayName(this, startDate));
        meetingDateView.setText(dateStringBuffer.toString());

        // Null joiners leave the list empty, so the count shows zero.
        participantList.clear();
        if (meetingBean.getJoiners() != null) {
            participantList.addAll(meetingBean.getJoiners());
        }
        refreshParticipants();
    }

    private void refreshParticipants() {
        // total_person is formatted with the attendee count.
        attendeeCountView.setText(String.format(getString(R.string.total_person), participantList.size()));
        // Width is count × (columnWidth + spacing) plus both paddings passed through dip2px; for
        // example 3 attendees, 216 px columns and 20 px spacing give 708 px plus padding.
        int gridviewWidth = attendeeAdapter.getCount() * (columnWidth + getResources().getDimensionPixelOffset(R.dimen.padding_mid_xx))
                + DensityUtils.dip2px(this, attendeeGrid.getPaddingLeft())
                + DensityUtils.dip2px(this, attendeeGrid.getPaddingRight());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        attendeeGrid.setLayoutParams(params);
        attendeeGrid.setColumnWidth(columnWidth);
        attendeeGrid.setStretchMode(GridView.NO_STRETCH);
        // One column per attendee keeps all of them in a single row.
        attendeeGrid.setNumColumns(attendeeAdapter.getCount());

        attendeeAdapter.notifyDataSetChanged();

        // Posted so it runs after layout; the grid's real height is saved for expandView, then the
        // data layout is hidden, so attendees start collapsed.
        attendeeGrid.post(new Runnable() {
            @Override
            public void run() {
                attendeeHeight = attendeeGrid.getHeight();
                attendeeDataLayout.setVisibility(View.GONE);
            }
        });

    }

    private void refreshAttachments() {
        // A null or empty list hides the section; otherwise it is sized like the attendee grid,
        // using the larger spacing dimension.
        if ((materialList == null) || (materialList.size() <= 0)) {
            attachmentContainer.setVisibility(View.GONE);
        } else {
            attachmentContainer.setVisibility(View.VISIBLE);
            materialAdapter.notifyDataSetChanged();
            attachmentCountView.setText(String.format(getString(R.string.meeting_decision_attachment), materialList.size()));
            // 列宽和间距
            int gridviewWidth = materialAdapter.getCount() * (columnWidth + getResources().getDimensionPixelOffset(R.dimen.padding_mid_xxx))
                    + DensityUtils.dip2px(this, attachmentGrid.getPaddingLeft())
                    + DensityUtils.dip2px(this, attachmentGrid.getPaddingRight());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            attachmentGrid.setLayoutParams(params);
            attachmentGrid.setColumnWidth(columnWidth);
            attachmentGrid.setStretchMode(GridView.NO_STRETCH);
            // One column per material keeps all attachments in one row.
            attachmentGrid.setNumColumns(materialList.size());
        }
    }

    private void refreshContent(){
        // Closes any loading dialog left from a tap or a load before redrawing.
        LoadingDialog.dismiss();
        //刷新会议室信息
        refreshMeetingInfo();
        //刷新附件
        refreshAttachments();
        // issueAdapter is notified last, after the header and attachments are refreshed.
        issueAdapter.notifyDataSetChanged();
    }

    private void addTopLayer() {
        // The overlay is added only when the root's parent is a FrameLayout; it fills the parent
        // and is given the current user's mobile value.
        ViewParent viewParent = rootLayout.getParent();
        if (viewParent instanceof FrameLayout) {
            String mobile = AccountManager.getCurrentUser().mobile;
            TopLayerView topLayer = new TopLayerView(this, mobile);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((FrameLayout) viewParent).addView(topLayer, params);
        }
    }

    //判断决议全部展开或者折叠
    private boolean areAllGroupsExpanded() {
        // With zero groups the loop is skipped, so both this check and the one below return true.
        int groupCount = issueAdapter.getGroupCount();

        for (int i = 0; i < groupCount; ++i) {
            if (!resolutionListView.isGroupExpanded(i)) {
                return false;
            }
        }

        return true;
    }

    private boolean areAllGroupsCollapsed() {
        int groupCount = issueAdapter.getGroupCount();

        for (int i = 0; i < groupCount; ++i) {
            if (resolutionListView.isGroupExpanded(i)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int getViewTypeCount() {
        // Every attendee cell uses one holder type, type 0.
        return 1;
    }

    @Override
    public int getItemViewType(int position, Object item) {
        return 0;
    }

    @Override
    public ItemHolder createHolder(int type, Object data) {
        return new ParticipantItem(this);
    }

    @Override
    public boolean isItemEnabled(int position) {
        // Returning false marks attendee items as disabled for the adapter.
        return false;
    }

    public void openResolutionDetail(int position,String issueTopic, MeetingResolutionBean resolution) {
        // position is the issue's group index.
        new ResolutionDialog(this,position,issueTopic,resolution).show();
    }

    @Override
    public void onMaterialClick(MaterialBean fileBean, int position) {
        // Taps on a null material, or one with an empty material id, are ignored.
        if (fileBean == null) {
            return;
        }
        if (TextUtils.isEmpty(fileBean.getMaterialId())) {
            return;
        }

        selectedMaterial = fileBean;

        // The document viewer is tried first with the file token; only if it returns false does
        // the screen show a loading dialog and request previews, and only that path logs the
        // analytics event.
        if (!ServiceUtils.openDocDetail(this, "fileviewer", fileBean.getFileToken())) {
            LoadingDialog.show(this, getString(R.string.loading), false);

            // The loading dialog is closed in the AttachPreviewEvent handler.
            AttachPreviewListRequest request = new AttachPreviewListRequest(fileBean.getMaterialId(), meetingId);
            request.execute();
            Analytics.onEvent("jysh_file_tap");
        }
    }

    @Override
    public void onParticipantSelected(String account) {
        // Accounts that start with "external_" get a toast instead of the contact detail screen;
        // account must not be null.
        if (account.startsWith("external_")) {
            DialogHelper.showFinishedToast(this, getString(R.string.external_member), null);
        } else {
            MyContactDetail.start(this, account);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped before the request code is checked.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_SHARE:
                handleShareResult(data);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_resolution);
        //获取meeting ID
        readMeetingId();
        // Registered before data is requested so the detail event is received; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        bindViews();
        addTopLayer();
        initAdapters();
        bindListeners();
        setupShareButton();
        loadMeetingData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(AttachPreviewEvent event) {
        // Dismissed before the top-activity check, so the dialog closes even when this screen is
        // not on top.
        LoadingDialog.dismiss();
        if (!ActivityChecker.isTopActivity("com.ixvelor.sfim.meeting.activity.MeetingResolutionActivity")) {
            return;
        }

        if (event.success && (event.urls != null) && (event.urls.size() > 0)) {
            String[] paths = new String[event.urls.size()];
            for (int i = 0; i < event.urls.size(); ++i) {
                // Each preview URL is appended as it is to the server base and preview path.
                paths[i] = CurrentOperatorHolder.current.getBamsBase() + "/rest/nmeeting/notifications/previewAtt?url=" + event.urls.get(i);
            }

            // The viewer opens at index 0, titled with the material remembered at tap time.
            PhotoViewActivity.startWithTitle(this, paths, 0, selectedMaterial.getMaterialName());
        } else {
            String msg = "";
            if (!TextUtils.isEmpty(event.code)) {
                // Code "600" maps to unsupport, "601" to filefailed, "602" to exception_service,
                // and any other non-empty code to get_data_failed.
                if (TextUtils.equals("600", event.code)) {
                    msg = getString(R.string.unsupport);
                } else if (TextUtils.equals("601", event.code)) {
                    msg = getString(R.string.filefailed);
                } else if (TextUtils.equals("602", event.code)) {
                    msg = getString(R.string.exception_service);
                } else {
                    msg = getString(R.string.get_data_failed);
                }
            } else {
                // A failure with no code is reported as filefailed.
                msg = getString(R.string.filefailed);
            }

            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(MeetingDetailEvent event) {
        if (event.success) {
            // Sharing permission and the meeting are replaced only on success.
            canShare = event.shared;
            meetingBean = event.meeting;
            // A null materials list keeps the previous attachments.
            if(event.materials!=null){
                materialList.clear();
                materialList.addAll(event.materials);
            }
            if (event.issues != null) {
                issueList.clear();
                issueList.addAll(event.issues);
                // Expansion is deferred by 200 ms, giving refreshContent a chance to notify
                // issueAdapter first; expandAllGroups reads the group count when it runs.
                DelayedHandlerHelper.getHandler(MeetingResolutionActivity.this).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expandAllGroups();
                    }
                }, 200L);
            }
            // A redraw always follows, whether or not there are accounts.
            loadBuddies(event.accounts);
        } else {
            // On failure the loading dialog is closed and a toast shown; no lists change.
            LoadingDialog.dismiss();
            ToastUtil.show(this, getString(R.string.get_data_failed));
        }
    }

}
