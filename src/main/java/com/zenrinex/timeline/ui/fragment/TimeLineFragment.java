/*
 * Shows a timeline of marked messages grouped by day, with a strip of label tags above it that
 * filters the list and, for users with permission, lets labels and messages be deleted. A load
 * first fetches the labels, then the day timestamps for the selected label, then one day's
 * messages per page, and each day becomes an expandable group. The fields dayIndex, dayTimes,
 * msgGroups and firstLoad carry the state between these steps. One rootLayout, holding the
 * optional header, the tag title and the tags view, is moved between the loading, empty and error
 * containers and the list header as the load state changes. Deletes go through a confirmation
 * prompt and TimelineApi, then either update the local groups or replace the content with a new
 * loading view.
 */
package com.zenrinex.timeline.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.zenrinex.baselibrary.request.callback.FileCallback;
import com.zenrinex.baselibrary.fragment.BaseFragment;
import com.zenrinex.baselibrary.model.net.BaseResponse;
import com.zenrinex.timeline.R;
import com.zenrinex.timeline.bridge.TimelineRegistry;
import com.zenrinex.timeline.api.TimelineApi;
import com.zenrinex.timeline.model.AttachMessage;
import com.zenrinex.timeline.model.CustomMessage;
import com.zenrinex.timeline.model.DayGroup;
import com.zenrinex.timeline.model.FileMessage;
import com.zenrinex.timeline.model.ImageMessage;
import com.zenrinex.timeline.model.LinkMessage;
import com.zenrinex.timeline.model.MessageEntry;
import com.zenrinex.timeline.model.TextMessage;
import com.zenrinex.timeline.model.TimelineMessage;
import com.zenrinex.timeline.model.VideoMessage;
import com.zenrinex.timeline.model.VoiceMessage;
import com.zenrinex.timeline.model.net.LablesResultModel;
import com.zenrinex.timeline.model.net.MarkResultItemModel;
import com.zenrinex.timeline.model.net.MarkResultItemModel.Content;
import com.zenrinex.timeline.model.net.MarkResultItemModel.Lable;
import com.zenrinex.timeline.model.net.MarkResultItemModel.MsgByDayItemBean;
import com.zenrinex.timeline.model.net.MarkTagsItemModel;
import com.zenrinex.timeline.model.net.MsgDaysListResultModel;
import com.zenrinex.timeline.model.net.RequestWrapper;
import com.zenrinex.timeline.model.net.params.DoDelTlabelParams;
import com.zenrinex.timeline.model.net.params.DoDeleteParams;
import com.zenrinex.timeline.model.net.params.GetLablesParams;
import com.zenrinex.timeline.model.net.params.MsgByDayParams;
import com.zenrinex.timeline.model.net.params.MsgDaysListParams;
import com.zenrinex.timeline.ui.TimelineLoadingConfig;
import com.zenrinex.timeline.ui.adapter.TagAdapter;
import com.zenrinex.timeline.ui.adapter.TimelineAdapter;
import com.zenrinex.timeline.ui.listener.MarkTagsListener;
import com.zenrinex.timeline.ui.holder.ItemData;
import com.zenrinex.timeline.ui.widget.FlowLabelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.task.LifecycleTask.Handle;
import evvirel.commons.ui.UILoadingConfig;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.util.Logger2;

/**
 * 消息时间线页面
 */
public class TimeLineFragment extends BaseFragment {

    /**
     * Timestamps of the days that already have a DayGroup in msgGroups; addDayGroup checks this
     * list so a day loaded a second time does not get a second group.
     */
    private List<Long> dayGroupTimes = new ArrayList<>();
    /**
     * 消息组(每一天所有消息的集合）
     */
    private List<DayGroup> msgGroups = new ArrayList<>();
    /**
     * 日期列表
     */
    private List<Long> dayTimes = new ArrayList<>();
    /**
     * 标签信息
     */
    public List<MarkTagsItemModel> labels = new ArrayList<>();

    /**
     * Sent as tid with the label, day-list, page and delete requests; read from the arguments.
     */
    private String tid;

    private String allFlag;
    private String optionType;
    /**
     * Forwarded with optionType and allFlag to the label request only, where loadLabels turns this
     * map into a JSON object string.
     */
    private HashMap<String, String> option;
    /**
     * Sent as groupType with every request, the deletes included.
     */
    private String groupType;
    private String title;
    /**
     * Gates edit mode on the tags and the marking of messages for deletion; set from the arguments
     * or from setHasPermission.
     */
    private boolean hasPermission;

    /**
     * Current label filter. The value "all" is the pseudo-label that loadLabels puts first, and
     * getSelectedLabelId turns it into null for requests. The name is kept as well because isCheck
     * flags are matched by name, not by id.
     */
    private String selectedLabelId;
    private String selectedLabelName;

    /**
     * The fragment's own root view, inflated in onCreateView; showLoadingView and the error retry
     * swap its children for a new loading view.
     */
    private ViewGroup container;

    // 首次加载的时候
    private boolean firstLoad = true;

    private View loadingView;
    /**
     * Created in createContentView over the msgGroups list itself, so changes to msgGroups appear
     * after notifyDataSetChanged.
     */
    private TimelineAdapter markListAdapter;
    /**
     * Index into dayTimes of the next day to request; refresh and clearDays reset it to 0, and
     * load advances it after each page until the last day.
     */
    private int dayIndex = 0;
    public TagsTitleView tagsTitleView;
    public TagsView tagsView;

    private LinearLayout topLayout;
    private ExpandableListView expandableListView;
    /**
     * Handle of the latest page request; loadMsgDays cancels it when a new day list arrives.
     */
    private Handle pendingRequest;

    /**
     * Vertical container for the optional header view, the tag title and the tags view. A view can
     * have only one parent, so attachRootLayout detaches it before every move.
     */
    private LinearLayout rootLayout;
    private View headerView;
    private LinearLayout headerLayout;

    /**
     * Maps the "all" pseudo-id to null, so requests carry no label id for it; any other id, null
     * included, passes through unchanged.
     */
    public String getSelectedLabelId() {
        return "all".equals(selectedLabelId) ? null : selectedLabelId;
    }

    /**
     * Takes effect only if called before onCreateView, which adds headerView to rootLayout once.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * readArguments runs later, in onActivityCreated, and overwrites this value whenever arguments
     * exist.
     */
    public void setHasPermission(boolean hasPermission) {
        this.hasPermission = hasPermission;
    }

    private TimelineMessage currentMsg;
    private TimelineLoadingConfig loadingCallback;
    private TimelineApi dataService;


    /**
     * Removes everything from container and adds a new view built by the base class from
     * loadingCallback. It is used after a day list is reloaded without a callback, after the last
     * group is removed and after a label is deleted.
     */
    private void showLoadingView() {
        View loadingView = createLoadingConfigView(LayoutInflater.from(getActivity()), loadingCallback);
        container.removeAllViews();
        container.addView(loadingView);
    }

    /**
     * 标签标题
     */
    class TagsTitleView {

        View view;

        /**
         * Inflates the title row without attaching it; onCreateView adds it to rootLayout.
         */
        public TagsTitleView(Context context, ViewGroup parent) {
            view = LayoutInflater.from(context).inflate(R.layout.time_line_tags_title,
                    parent, false);
        }

        public View getView() {
            return view;
        }
    }

    /**
     * Tag strip over the labels list. A tap selects a label, or in edit mode asks to delete it; a
     * long tap enters edit mode when permitted; the arrow toggles folded and fully unfolded tags;
     * a tap on the strip background leaves edit mode.
     */
    class TagsView implements View.OnClickListener {

        private View view;
        private List<MarkTagsItemModel> labels;
        private MarkTagsListener listener;
        private TagAdapter adapter;
        private FlowLabelView flowLabelView;
        private ImageView arrowView;

        /**
         * Keeps the caller's list object, so when the fragment refills its labels list in place,
         * refresh shows the new tags.
         */
        public TagsView(Context context, ViewGroup parent, List<MarkTagsItemModel> labels) {
            this.labels = labels;
            view = LayoutInflater.from(context).inflate(R.layout.time_line_tags,
                    parent, false);

            flowLabelView = (FlowLabelView) view.findViewById(R.id.fl_mark_labels);
            adapter = new TagAdapter(getActivity(), this.labels);
            flowLabelView.setAdapter(adapter);

            arrowView = (ImageView) view.findViewById(R.id.img_arrow);
            arrowView.setOnClickListener(this);

            //点击...编辑完成用户操作
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any tap on the strip itself, outside a tag, ends edit mode.
                    adapter.setEditable(false);
                    adapter.notifyDataSetChanged();
                }
            });


            // Starts folded; the arrow's onClick flips this state.
            flowLabelView.setUnfoldAll(false);

            flowLabelView.setOnTagItemClickListener(new FlowLabelView.OnTagItemClickListener() {
                @Override
                public void onTagItemClick(int position) {

                    // In edit mode a tap is a delete request, otherwise it selects the label.
                    boolean edit = adapter.isEditable();
                    if (edit) {
                        MarkTagsItemModel model = TagsView.this.labels.get(position);
                        if (model == null || TagsView.this.listener == null) {
                            Logger2.debug(TimeLineFragment.class, "onItemClick params wrong");
                            return;
                        }
                        // With more than one label the listener is asked to confirm and delete
                        // this one; with exactly one, onItemBound(0, null) is called instead. In
                        // both cases edit mode ends right after.
                        if (TagsView.this.labels.size() > 1) {
                            TagsView.this.listener.onTagsUpdated(adapter, TagsView.this.labels, model);
                        } else if (TagsView.this.labels.size() == 1) {
                            TagsView.this.listener.onItemBound(0, null);
                        }
                        adapter.setEditable(false);
                    } else {
                        // The selection is stored before the listener runs, and the listener set
                        // in initViews then reloads the day list for it.
                        selectedLabelName = TagsView.this.labels.get(position).labelname;
                        selectedLabelId = TagsView.this.labels.get(position).labelid;

                        if (listener != null) {
                            listener.onClick(TagsView.this.labels.get(position));
                        }
                        // Every label whose name equals the selected name is checked and all
                        // others unchecked, so two labels sharing a name would both show as
                        // checked.
                        for (int i = 0; i < TagsView.this.labels.size(); i++) {
                            MarkTagsItemModel model = TagsView.this.labels.get(i);
                            if (TextUtils.equals(selectedLabelName, model.labelname)) {
                                model.isCheck = true;
                            } else {
                                model.isCheck = false;
                            }
                        }
                    }

                    // Redraws for both branches, showing either the new edit state or the new
                    // check flags.
                    adapter.notifyDataSetChanged();

                }
            });

            //长按
            flowLabelView.setOnTagItemLongClickListener(new FlowLabelView.OnTagItemLongClickListener() {
                @Override
                public boolean onTagItemLongClick(int position) {
                    // Without permission the long tap is still consumed, since true is returned,
                    // but nothing changes.
                    if (hasPermission()) {
                        adapter.setEditable(true);
                    }
                    return true;
                }
            });
        }

        public View getView() {
            return view;
        }

        public void setListener(MarkTagsListener listener) {
            this.listener = listener;
        }

        public TagAdapter getAdapter() {
            return adapter;
        }

        public void refresh() {
            this.adapter.notifyDataSetChanged();
        }

        @Override
        public void onClick(View view) {
            // Flips the fold state and the arrow icon; refreshTags lays the tags out again for the
            // new state.
            if (flowLabelView.isUnfoldAll()) {
                flowLabelView.setUnfoldAll(false);
                flowLabelView.refreshTags();
                arrowView.setBackgroundResource(R.drawable.time_line_arrow_down);
            } else {
                flowLabelView.setUnfoldAll(true);
                flowLabelView.refreshTags();
                arrowView.setBackgroundResource(R.drawable.time_line_arrow_up);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here, after onCreateView, so tid, groupType and the other argument
        // fields are set only from this point on.
        readArguments();
    }

    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.dataService = new TimelineApi(this);
        // The fragment's root is inflated unattached, and initViews looks up ll_top inside it, so
        // this line must run before initViews.
        this.container = (ViewGroup) inflater.inflate(R.layout.time_line_fragment_timeline, container, false);

        // region create label and title layout
        initViews(inflater, container);

        // endregion

        rootLayout = new LinearLayout(getActivity());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(lp);

        // 针对具体的消息进行操作时候的头部view
        if (headerView != null) {
            // The header goes first, above the tag title and the tags.
            rootLayout.addView(headerView);
        }
        // all mark title
        rootLayout.addView(tagsTitleView.getView());
        // mark labels
        rootLayout.addView(tagsView.getView());

        // Drives the base class's loading view. It builds the list, fetches each page, applies
        // pages to msgGroups and handles errors. Along the way it moves rootLayout into whichever
        // container is showing.
        this.loadingCallback = new TimelineLoadingConfig<BaseResponse<MarkResultItemModel>>() {

            // Moves rootLayout into parent at index 0, above parent's other children. It is
            // detached first because Android rejects adding a view that already has a parent.
            private void attachRootLayout(ViewGroup parent) {
                if (rootLayout.getParent() != null) {
                    ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
                }

                if (!containsChildView(parent, rootLayout)) {
                    parent.addView(rootLayout, 0);
                }
            }

            // Scans only the direct children, comparing by identity.
            private boolean containsChildView(ViewGroup parent, View target) {
                int count = parent.getChildCount();
                for (int i = 0; i < count; i++) {
                    if (parent.getChildAt(i) == target) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public View getExtraView() {
                return expandableListView;
            }

            @Override
            public View createContentView(LayoutInflater inflater) {
                // Inflated without a parent. A new list and adapter are built each time the base
                // class asks for content, and both wrap the same msgGroups list.
                expandableListView = (ExpandableListView) inflater.inflate(R.layout.time_line_fragment_timeline_recyclerview, null);
                markListAdapter = new TimelineAdapter(msgGroups, getContext());

                headerLayout = new LinearLayout(getActivity());
                headerLayout.setOrientation(LinearLayout.VERTICAL);

                if (rootLayout.getParent() != null) {
                    ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
                }
                // The header is added before setAdapter, which older Android ListView versions
                // require for header views.
                expandableListView.addHeaderView(headerLayout);

                // While loading, rootLayout sits in the loading container so the tags stay
                // visible; load later moves it into headerLayout.
                attachRootLayout(loadingContent);

                expandableListView.setAdapter(markListAdapter);

                // The listeners go on the adapter just created, so they are bound again whenever
                // the content view is rebuilt.
                bindTagsListeners();

                return expandableListView;
            }

            // When firstLoad is set, this chains the label request, the day list and the first
            // page, and returns the label request's handle. Otherwise it requests the page at
            // dayIndex directly, or completes with null when no day is left. Example: with 3 days
            // and dayIndex 3, progress completes with null and no request is sent.
            @Override
            public Object loadData(boolean refresh, final AsyncProgress<BaseResponse<MarkResultItemModel>> progress) {
                // 刷新时从第一天开始加载
                if (refresh) {
                    dayIndex = 0;
                }

                // 第一次加载
                if (firstLoad) {
                    clearDays();

                    return loadLabels(new ResultCallback<BaseResponse<LablesResultModel>>() {
                        @Override
                        public void onSuccess(BaseResponse<LablesResultModel> response) {
                            loadMsgDays(new ResultCallback<BaseResponse<MsgDaysListResultModel>>() {
                                @Override
                                public void onSuccess(BaseResponse<MsgDaysListResultModel> response) {

                                    // loadMsgDays has just replaced dayTimes and reset dayIndex to
                                    // 0 through clearDays, so this normally requests the first
                                    // day.
                                    if (dayTimes == null || dayTimes.isEmpty() ||
                                            dayIndex >= dayTimes.size()) {
                                        progress.complete(null);
                                    } else {
                                        pendingRequest = loadMsgPage(dayIndex, progress);
                                    }
                                }

                                @Override
                                public void onError(Throwable err) {
                                    // A failure anywhere in the chain sets firstLoad again, so the
                                    // next attempt fetches the labels once more.
                                    firstLoad = true;
                                    progress.fail(err);
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable err) {
                            firstLoad = true;
                            progress.fail(err);
                        }
                    });
                }

                // Reached only when firstLoad was false, because the first-load branch returns
                // above.
                if (dayTimes == null || dayTimes.isEmpty() ||
                        dayIndex >= dayTimes.size()) {
                    progress.complete(null);
                } else {
                    pendingRequest = loadMsgPage(dayIndex, progress);
                }

                return progress;
            }

            // Applies one page. Example with 3 days: at dayIndex 0 the old groups are dropped, the
            // first day's group is created and filled, dayIndex moves to 1 and NORMAL is returned.
            // At dayIndex 2, 2 + 1 >= 3, so LOADED_ALL is returned and dayIndex stays 2.
            @Override
            public UILoadingConfig.CompletedType load(boolean refresh, BaseResponse<MarkResultItemModel> response) {
                UILoadingConfig.CompletedType ctype = UILoadingConfig.CompletedType.NORMAL;
                // A page for the first day means a new list, so the previous groups and day
                // markers are dropped.
                if (dayIndex <= 0) {
                    clearDays();
                    msgGroups.clear();
                    dayGroupTimes.clear();

                    // Only an empty first page turns the screen EMPTY and moves the tags into the
                    // empty container; an empty later page still adds its day group.
                    if (isEmptyResponse(response)) {
                        ctype = UILoadingConfig.CompletedType.EMPTY;
                        ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);

                        attachRootLayout(emptyContent);
                        markListAdapter.notifyDataSetChanged();
                        return ctype;
                    }

                }
                //加载消息时，需移除rooLayout
                ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
                // Once there are messages, the tags live in the list header and scroll with the
                // list.
                attachRootLayout(headerLayout);

                // appendMsgs writes into the last group in msgGroups, so the group for this day must
                // exist first. Days are loaded in order, so the current day's group is the last one.
                addDayGroup(dayIndex);
                if (!isEmptyResponse(response)) {
                    appendMsgs(response.obj.data);
                } else {
                    if (dayIndex >= dayTimes.size()) {
                        ctype = UILoadingConfig.CompletedType.LOADED_ALL;
                    }
                }

                // Expands the group just added or filled, which is always the last one.
                expandableListView.expandGroup(msgGroups.size() - 1);
                markListAdapter.notifyDataSetChanged();

                // Stops paging once the current day is the last in dayTimes, before dayIndex would
                // move past the end.
                if (dayIndex + 1 >= dayTimes.size()) {
                    return UILoadingConfig.CompletedType.LOADED_ALL;
                }

                dayIndex++;
                return ctype;
            }

            @Override
            public void handleLoadError(boolean refresh, Throwable err) {
                super.handleLoadError(refresh, err);
                if (msgGroups.isEmpty()) {
                    errorContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Setting firstLoad makes the new loading view fetch the labels and
                            // day list again, not just the failed page.
                            firstLoad = true;
                            View loadingView = createLoadingConfigView(LayoutInflater.from(getActivity()), loadingCallback);
                            TimeLineFragment.this.container.removeAllViews();
                            TimeLineFragment.this.container.addView(loadingView);
                        }
                    });

                    attachRootLayout(errorContent);
                }
            }
        };

        // init loading view
        loadingView = createLoadingConfigView(inflater, loadingCallback);
        this.container.addView(loadingView);

        return this.container;
    }

    /**
     * The "account0000" label id gets its own prompt text; any other id, null and "all" included,
     * gets the general text.
     */
    private String getDeleteTip(String labelId) {
        return getString(TextUtils.equals("account0000", labelId) ?
                R.string.time_line_all_label_delete_tip_mymark : R.string.time_line_all_label_delete_tip);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initViews(LayoutInflater inflater, @Nullable ViewGroup container) {
        // The tags view is inflated with ll_top only as the parent for its layout parameters;
        // onCreateView adds it to rootLayout.
        topLayout = (LinearLayout) this.container.findViewById(R.id.ll_top);

        this.tagsView = new TagsView(getActivity(), this.topLayout, this.labels);
        tagsView.refresh();
        // Listener for the tag strip. onReset and onItemBound are empty here, so the single-label
        // case in TagsView sends no request.
        tagsView.setListener(new MarkTagsListener() {

            @Override
            public void onReset() {

            }

            @Override
            public void onItemBound(int delIndex, ItemData model) {

            }

            // Turns on edit mode for the tags, but only for users with permission.
            @Override
            public void onTimelineSelected(TimelineMessage msg) {

                // 只有拥有权限的用户才能进行"删除"操作
                if (hasPermission()) {
                    TimeLineFragment.this.tagsView.getAdapter().setEditable(true);
                    TimeLineFragment.this.tagsView.getAdapter().notifyDataSetChanged();
                }

            }

            // Shows the one-label prompt through the media bridge; only onConfirm goes on to
            // delete the label from the whole timeline with deleteLabel.
            @Override
            public void onTagsUpdated(TagAdapter oldAdapter, List<MarkTagsItemModel> oldTags, MarkTagsItemModel deleteModel) {

                // 给予删除的请求通知
                TimelineRegistry.getMediaBridge().uploadFile(getActivity(),
                        "", getString(R.string.time_line_one_label_delete_tip),
                        new FileCallback() {
                            @Override
                            public void onCancel() {
                                //取消时
                            }

                            @Override
                            public void onConfirm() {
                                deleteLabel(tid, deleteModel);
                            }
                        });
            }

            // Unlike onLabelSelected, this reloads even when the same label is tapped again, and
            // it leaves the isCheck flags to TagsView.
            @Override
            public void onClick(MarkTagsItemModel model) {
                if (model != null) {
                    selectedLabelId = model.labelid;
                    selectedLabelName = model.labelname;
                }
                loadMsgDays(null);
            }

        });

        // Inflated against container only for its layout parameters; onCreateView adds it to
        // rootLayout.
        this.tagsTitleView = new TagsTitleView(getActivity(), this.container);
    }

    /**
     * 切换label之后，
     * 1. 刷新adapter再做，首个加载
     */
    private void onLabelSelected(MarkTagsItemModel curbox) {
        // Tapping the label that is already selected is ignored, compared by name.
        if (curbox == null)
            return;

        String labelId = curbox.labelid;
        String labelName = curbox.labelname;

        // 不重复处理
        if (TextUtils.equals(selectedLabelName, labelName)) {
            return;
        }

        this.selectedLabelId = labelId;
        this.selectedLabelName = labelName;

        // With no callback, loadMsgDays replaces the content with a new loading view once the day
        // list arrives.
        loadMsgDays(null);

        for (int i = 0; i < this.labels.size(); i++) {
            MarkTagsItemModel tempBox = this.labels.get(i);
            if (TextUtils.equals(selectedLabelName, tempBox.labelname)) {
                tempBox.isCheck = true;
            } else {
                tempBox.isCheck = false;
            }
        }

        tagsView.refresh();
    }

    /**
     * 删除其中一项消息
     */
    private void deleteMarkItem(final String tid, final int groupPosition, final ItemData model) {

        // Deletes the selected message under all of its labels: alldelete is "Y" and labels holds
        // every label id of currentMsg as a JSON array. For example ids a and b become ["a","b"],
        // or [] when the message has none. currentMsg must be set, since it is read here without a
        // null check.
        DoDeleteParams wrapper = new DoDeleteParams();
        wrapper.alldelete = "Y";
        wrapper.groupType = groupType;

        //标签列表
        List<String> labels = new ArrayList<>();
        if (currentMsg.getLabels() != null && !currentMsg.getLabels().isEmpty()) {
            for (MarkResultItemModel.Lable label : currentMsg.getLabels()) {
                labels.add(label.labelid);
            }
        }
        String labelids = new Gson().toJson(labels);
        wrapper.labels = labelids;
        //消息id
        wrapper.msgid = currentMsg.getSenderId();
        // msgid carries the sender id, which toMsgModel fills from client_msg_id.
        wrapper.tid = tid;

        RequestWrapper<DoDeleteParams> req = new RequestWrapper<>();
        req.content = wrapper;

        this.dataService.doDelete(req, new ResultCallback<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                // The local list changes only after the server reports success.
                removeMarkItem(groupPosition, model);
            }

            @Override
            public void onError(Throwable err) {
                TimelineRegistry.getErrorHandler().onError(getActivity(), err);
            }
        });
    }

    /**
     * Checks that the group exists and still holds model before touching anything; otherwise it
     * logs and leaves the list unchanged.
     */
    private void removeMarkItem(int groupPosition, ItemData model) {
        if (groupPosition >= this.msgGroups.size() || groupPosition < 0 || !this.msgGroups.get(groupPosition).getItems().contains(model)) {
            int size = this.msgGroups.size();
            Logger2.error(TimeLineFragment.class, "refreshMarkListAfterAllDelete groupPosition:" + groupPosition + " mMarkMsgList.size:" + size);
            return;
        }

        // The entry is passed to releaseAttachment before it leaves the list.
        releaseAttachment(model);

        this.msgGroups.get(groupPosition).getItems().remove(model);
        // A group left empty is removed, and when no group remains the content is replaced with a
        // new loading view.
        if (this.msgGroups.get(groupPosition).getItems().isEmpty()) {
            this.msgGroups.remove(groupPosition);

            if (this.msgGroups.isEmpty()) {
                markListAdapter.notifyDataSetChanged();
                showLoadingView();
                return;
            }
        }

        markListAdapter.notifyDataSetChanged();
    }

    /**
     * Acts only when the entry wraps an AttachMessage, and passes that message's URL to the IM
     * bridge.
     */
    public void releaseAttachment(ItemData model) {
        if (model.getTimelineModel() != null && model.getTimelineModel() instanceof AttachMessage) {
            AttachMessage m = (AttachMessage) model.getTimelineModel();
            if (m != null) {
                TimelineRegistry.getImBridge().isEnabled(m.getUrl());
            }
        }
    }

    /**
     * 删除标签
     */
    private void deleteLabel(String tid, MarkTagsItemModel model) {

        // Removes a label from the whole timeline for this tid. On success, firstLoad is set so
        // the new loading view fetches the label list again.
        DoDelTlabelParams wrapper = new DoDelTlabelParams();
        wrapper.groupType = groupType;
        wrapper.tid = tid;
        wrapper.labelid = model.labelid;

        RequestWrapper<DoDelTlabelParams> req = new RequestWrapper<>();
        req.content = wrapper;

        this.dataService.doDelTlabel(req, new ResultCallback<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                firstLoad = true;
                showLoadingView();
            }

            @Override
            public void onError(Throwable err) {
                TimelineRegistry.getErrorHandler().onError(getActivity(), err);
            }
        });
    }

    /**
     * 删除其中一项标签
     */
    private void deleteOneLabel(final String tid, final List<MarkTagsItemModel> tags, final TagAdapter adapter, final MarkTagsItemModel model) {

        // Removes one label from the current message: alldelete is "N" and labels holds just that
        // id, for example ["x"]. If currentMsg is null, msgid stays unset.
        DoDeleteParams wrapper = new DoDeleteParams();
        wrapper.alldelete = "N";
        wrapper.groupType = groupType;

        //标签列表
        List<String> labels = new ArrayList<>();
        labels.add(model.labelid);
        String labelids = new Gson().toJson(labels);
        wrapper.labels = labelids;
        //消息id
        if (currentMsg != null) {
            wrapper.msgid = this.currentMsg.getSenderId();
        }
        wrapper.tid = tid;

        RequestWrapper<DoDeleteParams> req = new RequestWrapper<>();
        req.content = wrapper;

        this.dataService.doDelete(req, new ResultCallback<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                // Updates only the tags the adapter shows and currentMsg's labels; msgGroups is
                // left as it is.
                refreshAfterOneDelete(currentMsg, tags, model, adapter);
            }

            @Override
            public void onError(Throwable err) {
                TimelineRegistry.getErrorHandler().onError(getActivity(), err);
            }
        });
    }

    /**
     * 删除其中一个标签后，刷新当前消息的标签列表
     */
    public void refreshAfterOneDelete(TimelineMessage msg, List<MarkTagsItemModel> tags, MarkTagsItemModel model, TagAdapter adapter) {
        // Does nothing unless tags still contains model.
        if (msg == null || tags == null || !tags.contains(model)) {
            Logger2.error(TimeLineFragment.class, "refreshMarkListAfterOneDelete param wrong");
            return;
        }

        // When the removed tag was the last one, toLabelResults returns null and msg keeps its
        // previous labels.
        if (tags.remove(model)) {
            List<Lable> labels = toLabelResults(tags);
            if (labels != null) {
                msg.setLabels(labels);
            }

            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Copies the id and name of each tag into a new Lable, in order; returns null, not an empty
     * list, for null or empty input.
     */
    private List<Lable> toLabelResults(List<MarkTagsItemModel> tags) {
        List<Lable> labels = null;
        if (tags == null || tags.isEmpty()) {
            return labels;
        }

        labels = new ArrayList<>();
        Lable l = null;
        for (MarkTagsItemModel m : tags) {
            l = new Lable();
            {
                l.labelid = m.labelid;
                l.labelname = m.labelname;
            }
            labels.add(l);
        }

        return labels;
    }

    /**
     * A missing body, missing data or an empty data list all count as empty.
     */
    private boolean isEmptyResponse(BaseResponse<MarkResultItemModel> response) {
        return response == null || response.obj == null || response.obj.data == null || response.obj.data.isEmpty();
    }

    /**
     * 判断标签列表中是否包含指定id的标签
     */
    private boolean containsLabel(List<MarkTagsItemModel> labels, String id) {
        // The only caller passes the field labels, so the emptiness check and the loop read the
        // same list. A null id never matches.
        if (this.labels.isEmpty()) {
            return false;
        }

        if (id == null) {
            return false;
        }

        for (MarkTagsItemModel m : labels) {
            if (id.equals(m.labelid)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取所有label
     **/
    private Handle loadLabels(final ResultCallback<BaseResponse<LablesResultModel>> callback) {
        GetLablesParams body = new GetLablesParams();
        body.optionType = this.optionType;
        // The option map becomes a JSON object string, for example a map with k mapped to v
        // becomes {"k":"v"}.
        body.option = JSONObject.wrap(this.option).toString();
        body.groupType = this.groupType;
        body.tid = this.tid;
        body.allflag = this.allFlag;

        RequestWrapper<GetLablesParams> req = new RequestWrapper<>();
        req.content = body;

        return this.dataService.getLabels(req, new ResultCallback<BaseResponse<LablesResultModel>>() {
            @Override
            public void onSuccess(BaseResponse<LablesResultModel> response) {

                // The list is cleared and refilled in place because TagsView and its adapter hold
                // this same object.
                labels.clear();

                // The "all" pseudo-label always comes first, ahead of the server's labels.
                MarkTagsItemModel allbox = new MarkTagsItemModel();
                allbox.labelid = "all";
                allbox.labelname = getString(R.string.time_line_all);
                labels.add(allbox);

                if (response.obj != null && response.obj.data != null) {
                    labels.addAll(response.obj.data);
                }

                // 之前选中的标签无效或未选中时，
                // 重新选中“all“这个标签，并更新标签名字
                if (selectedLabelId != null && selectedLabelId.length() >= 1) {
                    // A previous selection that the server no longer returns falls back to "all";
                    // a selection that is still valid keeps its id and name.
                    if (!containsLabel(labels, selectedLabelId)) {
                        selectedLabelId = allbox.labelid;
                        selectedLabelName = allbox.labelname;
                        allbox.isCheck = true;
                    }
                } else {
                    // With no previous selection, "all" becomes the selected and checked label.
                    allbox.isCheck = true;
                    selectedLabelId = allbox.labelid;
                    selectedLabelName = allbox.labelname;
                }

                // 处理显示结果
                tagsView.refresh();

                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(Throwable err) {
                // On failure an "all" tag is added only when the list is empty, so tags already
                // shown are kept.
                if (labels.isEmpty()) {
                    // 无数据情况下，
                    MarkTagsItemModel allbox = new MarkTagsItemModel();
                    allbox.labelid = "all";
                    allbox.labelname = getString(R.string.time_line_all);
                    labels.add(allbox);
                }

                tagsView.refresh();

                if (callback != null) {
                    callback.onError(err);
                }
            }
        });
    }


    /**
     * 获取消息日期列表
     **/
    private Handle loadMsgDays(final ResultCallback<BaseResponse<MsgDaysListResultModel>> callback) {
        MsgDaysListParams body = new MsgDaysListParams();
        // With "all" selected, labelid is null.
        body.labelid = getSelectedLabelId();
        body.groupType = this.groupType;
        body.tid = this.tid;

        RequestWrapper<MsgDaysListParams> req = new RequestWrapper<>();
        req.content = body;

        return this.dataService.getMsgDaysList(req, new ResultCallback<BaseResponse<MsgDaysListResultModel>>() {
            @Override
            public void onSuccess(BaseResponse<MsgDaysListResultModel> response) {

                // dayTimes takes the response's own list object. A missing or empty list clears
                // the current one instead.
                if (response == null || response.obj == null || response.obj.data == null || response.obj.data.isEmpty()) {
                    dayTimes.clear();
                } else {
                    dayTimes = response.obj.data;
                }

                // clearDays resets dayIndex and the groups, so the next page starts from the first
                // day of the new list.
                clearDays();
                firstLoad = false;
                // Cancels the page request still running for the old day list.
                if (pendingRequest != null)
                    pendingRequest.cancel();

                // With a callback the caller continues the chain; without one, as after a label
                // tap, the content is replaced with a new loading view.
                if (callback != null) {
                    callback.onSuccess(response);
                } else {
                    showLoadingView();
                }
            }

            @Override
            public void onError(Throwable err) {
                clearDays();
                firstLoad = false;

                if (callback != null) {
                    callback.onError(err);
                } else {
                    showLoadingView();
                }
            }
        });
    }

    /**
     * 获取消息
     **/
    private Handle loadMsgPage(int day, final AsyncProgress<BaseResponse<MarkResultItemModel>> progress) {
        // Requests one day's messages. day must be a valid index into dayTimes, which both callers
        // in loadData check first.
        MsgByDayParams body = new MsgByDayParams();
        body.labelid = getSelectedLabelId();
        body.msgtime = dayTimes.get(day);
        body.groupType = this.groupType;
        body.tid = this.tid;

        RequestWrapper<MsgByDayParams> req = new RequestWrapper<>();
        req.content = body;

        // Cleared here too, so once a page has been requested, loadData goes straight to pages.
        firstLoad = false;
        return this.dataService.getMsgByDay(req, new ResultCallback<BaseResponse<MarkResultItemModel>>() {

            @Override
            public void onSuccess(BaseResponse<MarkResultItemModel> response) {
                // The completed progress hands the response to the config's load, which applies it
                // to msgGroups.
                progress.complete(response);
            }

            @Override
            public void onError(Throwable err) {
                progress.fail(err);
            }
        });

    }

    /**
     * Appends an empty group for dayTimes[day] unless that timestamp already has one; an
     * out-of-range day adds nothing.
     */
    private void addDayGroup(int day) {
        if (day < dayTimes.size()) {
            long time = dayTimes.get(day);
            if (!dayGroupTimes.contains(time)) {
                dayGroupTimes.add(time);

                DayGroup msgGroup = new DayGroup();
                {
                    msgGroup.setTimestamp(time);
                    msgGroup.setItems(new ArrayList<ItemData>());
                }
                msgGroups.add(msgGroup);
            }
        }
    }

    /**
     * Adds every message to the last group in msgGroups. load creates the current day's group just
     * before this, so the last group is that day's and the list is not empty.
     */
    private void appendMsgs(List<MsgByDayItemBean> arrays) {
        for (MsgByDayItemBean bean : arrays) {
            MessageEntry entry = new MessageEntry();
            entry.setMessage(toMsgModel(bean));
            msgGroups.get(msgGroups.size() - 1).addItem(entry);
        }
    }

    /**
     * Picks the message class from msg_type: for example 2 gives ImageMessage and 6 gives
     * FileMessage, while 5 and any other unlisted value give LinkMessage.
     */
    public TimelineMessage toMsgModel(MsgByDayItemBean listBean) {
        TimelineMessage model = null;
        Content content = listBean.getContentWithObj();
        // A missing content object maps to -1, so it also yields a LinkMessage.
        int msgType = content == null ? -1 : content.msg_type;

        switch (msgType) {
            case 0:
                model = new TextMessage();
                break;
            case 1:
                model = new AttachMessage();
                break;
            case 2:
                model = new ImageMessage();
                break;
            case 3:
                model = new VideoMessage();
                break;
            case 4:
                model = new VoiceMessage();
                break;
            case 6:
                model = new FileMessage();
                break;
            case 100:
                model = new CustomMessage();
                break;
            default:
                model = new LinkMessage();
                break;
        }

        // Without content, the model comes back with none of these fields set.
        if (content != null) {
            // A time string that is not a whole number makes Long.parseLong throw
            // NumberFormatException; a null time becomes -1.
            model.setTimestamp(content.time == null ? -1 : Long.parseLong(content.time));
            model.setSenderId(listBean.client_msg_id);
            model.setLabels(listBean.label);
            model.setContentJson(listBean.content);
        }

        return model;
    }


    private boolean hasPermission() {
        return this.hasPermission;
    }

    /**
     * Resets paging to the first day and empties the groups; dayGroupTimes is cleared separately
     * in load.
     */
    private void clearDays() {
        this.dayIndex = 0;
        this.msgGroups.clear();
        markListAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the keys that withArguments writes; with no arguments, every field keeps its current
     * value.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args == null)
            return;

        this.tid = getArguments().getString("tid");
        this.allFlag = getArguments().getString("allflag");
        this.optionType = getArguments().getString("optionType");
        // option is stored as a Serializable, so this cast depends on a HashMap having been put
        // there, as withArguments does.
        this.option = (HashMap<String, String>) getArguments().get("option");
        this.groupType = getArguments().getString("groupType");
        this.hasPermission = getArguments().getBoolean("hasPermission");
        this.title = getArguments().getString("title");
    }

    /**
     * Stores the values under the keys that readArguments looks up; they reach the fields when
     * onActivityCreated runs.
     */
    public void withArguments(String tid, String allFlag, String optionType,
                              HashMap<String, String> option, String groupType,
                              boolean hasPermission) {
        Bundle args = new Bundle();
        args.putString("tid", tid);
        args.putString("allflag", allFlag);
        args.putString("optionType", optionType);
        args.putSerializable("option", option);
        args.putString("groupType", groupType);
        args.putBoolean("hasPermission", hasPermission);
        setArguments(args);
    }

    /**
     * 为消息列表绑定选中、删除消息及删除标签的监听
     */
    private void bindTagsListeners() {
        // Listener for the message list: marks the chosen message, confirms and runs message
        // deletes and single-label deletes, and switches the label filter.
        this.markListAdapter.setMarkTagsListener(new MarkTagsListener() {

            // Clears the mark on the current message but keeps it as currentMsg.
            @Override
            public void onReset() {
                if (currentMsg != null) {
                    currentMsg.setMarked(false);
                    markListAdapter.notifyDataSetChanged();
                }
            }

            // index is passed on as the group position that removeMarkItem validates and removes
            // from.
            @Override
            public void onItemBound(int index, final ItemData model) {
                //提示框
                TimelineRegistry.getMediaBridge().uploadFile(getActivity(),
                        "", getDeleteTip(selectedLabelId),
                        new FileCallback() {
                            @Override
                            public void onCancel() {
                                //取消时
                            }

                            @Override
                            public void onConfirm() {
                                deleteMarkItem(TimeLineFragment.this.tid, index, model);
                            }
                        });
            }

            // Marking is allowed for users with permission, or for anyone while the "account0000"
            // label is selected.
            @Override
            public void onTimelineSelected(TimelineMessage msg) {

                if (msg == null) {
                    return;
                }

                // 只有拥有权限的用户才能进行"删除"操作
                if (hasPermission() || TextUtils.equals("account0000", selectedLabelId)) {
                    //设置选中
                    if (currentMsg != msg) {
                        // Only one message is marked at a time: the previous one is unmarked
                        // before currentMsg is replaced.
                        if (currentMsg != null) {
                            currentMsg.setMarked(false);
                        }
                        currentMsg = msg;
                    }
                    msg.setMarked(true);
                    markListAdapter.notifyDataSetChanged();
                }
            }

            // Deletes go through the one-label prompt; on confirm, deleteOneLabel removes the tag
            // from currentMsg.
            @Override
            public void onTagsUpdated(TagAdapter adapter, List<MarkTagsItemModel> tags, MarkTagsItemModel model) {
                // 给予删除的请求通知
                TimelineRegistry.getMediaBridge().uploadFile(getActivity(), "",
                        getString(R.string.time_line_one_label_delete_tip), new FileCallback() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                deleteOneLabel(tid, tags, adapter, model);
                            }
                        });
            }

            // Goes through onLabelSelected, so tapping the current label again is ignored and the
            // check flags are updated.
            @Override
            public void onClick(MarkTagsItemModel model) {
                onLabelSelected(model);
            }
        });
    }
}
