/*
 * Shows a paged list of application notification cards for one message type and opens a settings
 * screen for that type. onCreateView reads the "type" and "typeName" arguments, adds a settings
 * icon, and builds a loading config whose loadData requests pages of 5 through ApiRequests. Each
 * response reaches processResult, which reverses the page and inserts it at the top of
 * messageAdapter. Cards are inflated by createCardView with a CardViewHolder tag and filled by
 * bindMessageCard, which shows or hides each section depending on which parts of the message's
 * json are present. The fragment registers with EventBus in onCreate and unregisters in
 * onDestroyView; between those calls its two onEventMainThread handlers react to meeting and task
 * check results.
 */
package com.ixvelor.sfim.notification.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.eventbus.meeting.CheckMeetingCancelEvent;
import com.ixvelor.sfim.common.eventbus.meeting.JudgeTaskEvent;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.CommonLoadingConfig;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.listview.ListViewUtil;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.information.fragment.InformationListFragment;
import com.ixvelor.sfim.information.model.ApplicationMessageQueryParams;
import com.ixvelor.sfim.main.model.ApplicationMessageBean;
import com.ixvelor.sfim.main.model.ApplicationMessageWrapper;
import com.ixvelor.sfim.meeting.activity.MeetingDetailActivity;
import com.ixvelor.sfim.meeting.activity.TaskDetailActivity;
import com.ixvelor.sfim.notification.jump.MessageJumper;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.UILoadingConfig;
import evvirel.commons.ui.adapterview.ItemViewAdapter;
import evvirel.commons.ui.adapterview.GenericAdapter;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.util.Logger2;

public class ApplicationMessageListFragment extends TFragment {

    /**
     * Holds every loaded card; each new page is inserted at index 0, so older pages end up above
     * newer ones.
     */
    private GenericAdapter<ApplicationMessageBean> messageAdapter;

    /**
     * Read from the "type" argument; sent as msgType in each query and forwarded to the settings
     * screen.
     */
    private String messageType;

    private ListView listView;
    /**
     * Created in onCreateView before the loading config, so loadData can use it.
     */
    private ApiRequests messageQuery;

    /**
     * Called through the loading config's createContentView; it assigns listView and
     * messageAdapter, and processResult relies on both fields.
     */
    private View createContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.fragment_information_list_content, null);
        listView = (ListView) contentView.findViewById(R.id.lv_information_list);
        messageAdapter = createAdapter(inflater);

        listView.setAdapter(messageAdapter);
        return contentView;
    }

    /**
     * The cast requires the host activity to be a TActionBarActivity. messageType is read when the
     * icon is clicked, not when the listener is created.
     */
    private void initTitleAction() {
        View settingIcon = ActionBarRightViews.addRightImageView((TActionBarActivity) getActivity(), R.drawable.title_icon_setting);
        settingIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Uses the same "type" key that ApplicationSettingFragment.readArguments looks up.
                bundle.putString("type", messageType);
                GenericFragmnetActivity.startFromActivity(getActivity(), ApplicationSettingFragment.class, bundle);
            }
        });
    }

    /**
     * Entry point for opening this list: the type and display name are stored under "type" and
     * "typeName", which readArguments reads back.
     */
    public static void launch(Context context, String type, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("typeName", name);
        GenericFragmnetActivity.startFromContext(context, ApplicationMessageListFragment.class, bundle);
    }

    /**
     * With no arguments, messageType stays null and the activity title is left unchanged.
     */
    private void readArguments() {
        if (getArguments() != null) {
            messageType = getArguments().getString("type");
            String name = getArguments().getString("typeName");
            ((TActionBarActivity) getActivity()).setTitle(name);
        }
    }

    /**
     * Runs once per created card view; the holder is stored as the view's tag so bindView can
     * reach the sub-views without calling findViewById again.
     */
    private View createCardView(LayoutInflater inflater) {
        View cardView = inflater.inflate(R.layout.item_message_card_content, null);
        CardViewHolder viewHolder = new CardViewHolder();
        viewHolder.receiveTime = (TextView) cardView.findViewById(R.id.receive_time);
        viewHolder.applicationLayout = (LinearLayout) cardView.findViewById(R.id.application_layout);
        viewHolder.applicationIcon = (ImageView) cardView.findViewById(R.id.application_icon);
        viewHolder.applicationName = (TextView) cardView.findViewById(R.id.application_name);
        viewHolder.contentImage = (ImageView) cardView.findViewById(R.id.image_content);
        viewHolder.messageTitle = (TextView) cardView.findViewById(R.id.message_title);
        viewHolder.messageTime = (TextView) cardView.findViewById(R.id.message_time);
        viewHolder.messageTimeLine = cardView.findViewById(R.id.message_time_line);
        viewHolder.beforeContent = (TextView) cardView.findViewById(R.id.before_message_content);
        viewHolder.tipLayout = (LinearLayout) cardView.findViewById(R.id.tip_layout);
        viewHolder.tipHint = (TextView) cardView.findViewById(R.id.tip_hint);
        viewHolder.tipText = (TextView) cardView.findViewById(R.id.tip_text);
        viewHolder.fieldListView = (ListView) cardView.findViewById(R.id.field_list_view);
        viewHolder.afterContent = (TextView) cardView.findViewById(R.id.after_message_content);
        viewHolder.moreLayout = (LinearLayout) cardView.findViewById(R.id.more_layout);
        viewHolder.moreText = (TextView) cardView.findViewById(R.id.more_text);
        cardView.setTag(viewHolder);
        return cardView;
    }

    /**
     * Every section sets its visibility in both branches, and the click listener is replaced or
     * cleared. This means binding a view again to a different message leaves no section or
     * listener from the earlier one.
     */
    private void bindMessageCard(final ApplicationMessageBean applicationMessageBean, CardViewHolder holder, final View dataView) {
        // 可跳转的通知
        if (MessageJumper.isJumpable(applicationMessageBean)) {
            dataView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageJumper.dispatchMessage(getActivity(), applicationMessageBean);
                }
            });
        } else {
            // Clears any listener set by an earlier binding of this view.
            dataView.setOnClickListener(null);
        }
        // 接收时间
        if (applicationMessageBean.pubTime == null || applicationMessageBean.pubTime == 0) {
            holder.receiveTime.setVisibility(View.GONE);
        } else {
            holder.receiveTime.setVisibility(View.VISIBLE);
            holder.receiveTime.setText(TimeUtils.formatReceiveTime(applicationMessageBean.pubTime));
        }
        // Without json, the rest of the card is hidden.
        if (applicationMessageBean.json == null) {
            holder.applicationLayout.setVisibility(View.GONE);
            holder.contentImage.setVisibility(View.GONE);
            holder.messageTitle.setVisibility(View.GONE);
            holder.messageTime.setVisibility(View.GONE);
            // Across all branches, messageTimeLine is visible exactly when messageTime is hidden.
            holder.messageTimeLine.setVisibility(View.VISIBLE);
            holder.beforeContent.setVisibility(View.GONE);
            holder.tipLayout.setVisibility(View.GONE);
            holder.fieldListView.setVisibility(View.GONE);
            holder.afterContent.setVisibility(View.GONE);
            holder.moreLayout.setVisibility(View.GONE);
            return;
        }
        // 消息来源图标和名称
        if (applicationMessageBean.json.companyMsg == null) {
            holder.applicationLayout.setVisibility(View.GONE);
        } else {
            holder.applicationLayout.setVisibility(View.VISIBLE);
            PickerImageLoader.loadInformationIcon(applicationMessageBean.json.companyMsg.picUrl, holder.applicationIcon);
            holder.applicationName.setText(applicationMessageBean.json.companyMsg.companyName);
        }

        // When top is null, the image, title and time are hidden.
        if (applicationMessageBean.json.top == null) {
            holder.contentImage.setVisibility(View.GONE);
            holder.messageTitle.setVisibility(View.GONE);
            holder.messageTime.setVisibility(View.GONE);
            // Same pairing as above: no time shown, so the divider line is shown.
            holder.messageTimeLine.setVisibility(View.VISIBLE);
        } else {
            // 消息大图
            if (StringUtil.isEmpty(applicationMessageBean.json.top.bigPicture)) {
                holder.contentImage.setVisibility(View.GONE);
            } else {
                holder.contentImage.setVisibility(View.VISIBLE);
                // article_def is passed as the fallback image for this load.
                PickerImageLoader.loadImage(this, applicationMessageBean.json.top.bigPicture, holder.contentImage, R.drawable.article_def, true);
            }
            // 消息标题
            if (StringUtil.isEmpty(applicationMessageBean.json.top.title)) {
                holder.messageTitle.setVisibility(View.GONE);
            } else {
                holder.messageTitle.setVisibility(View.VISIBLE);
                holder.messageTitle.setText(applicationMessageBean.json.top.title);
            }
            // 消息时间
            if (StringUtil.isEmpty(applicationMessageBean.json.top.noticeTime)) {
                holder.messageTime.setVisibility(View.GONE);
                holder.messageTimeLine.setVisibility(View.VISIBLE);
            } else {
                holder.messageTime.setVisibility(View.VISIBLE);
                holder.messageTimeLine.setVisibility(View.GONE);
                // noticeTime is a string that is parsed to a long and formatted like pubTime; a
                // non-numeric string makes Long.parseLong throw NumberFormatException.
                holder.messageTime.setText(TimeUtils.formatReceiveTime(Long.parseLong(applicationMessageBean.json.top.noticeTime)));
            }
        }
        // 第一段正文
        if (applicationMessageBean.json.remarkTop == null || StringUtil.isEmpty(applicationMessageBean.json.remarkTop.precedText)) {
            holder.beforeContent.setVisibility(View.GONE);
        } else {
            holder.beforeContent.setVisibility(View.VISIBLE);
            holder.beforeContent.setText(applicationMessageBean.json.remarkTop.precedText);
        }
        // 正文大字
        if (applicationMessageBean.json.remarkCentre == null) {
            holder.tipLayout.setVisibility(View.GONE);
        } else {
            // The block stays visible whenever remarkCentre exists, even if both describe and
            // bigFont turn out empty.
            holder.tipLayout.setVisibility(View.VISIBLE);
            // 大字描述
            if (StringUtil.isEmpty(applicationMessageBean.json.remarkCentre.describe)) {
                holder.tipHint.setVisibility(View.GONE);
            } else {
                holder.tipHint.setVisibility(View.VISIBLE);
                holder.tipHint.setText(applicationMessageBean.json.remarkCentre.describe);
            }
            // 大字文本
            if (StringUtil.isEmpty(applicationMessageBean.json.remarkCentre.bigFont)) {
                holder.tipText.setVisibility(View.GONE);
            } else {
                holder.tipText.setVisibility(View.VISIBLE);
                holder.tipText.setText(applicationMessageBean.json.remarkCentre.bigFont);
            }

        }
        // 键值对
        if (applicationMessageBean.json.content == null) {
            holder.fieldListView.setVisibility(View.GONE);
        } else {
            holder.fieldListView.setVisibility(View.VISIBLE);
            // A fresh adapter is built on every bind and filled with this message's content list.
            GenericAdapter<ApplicationMessageBean.Content.Remark> remarkAdapter = createRemarkAdapter();
            remarkAdapter.replaceItems(applicationMessageBean.json.content);
            holder.fieldListView.setAdapter(remarkAdapter);
        }
        // 第二段正文
        if (applicationMessageBean.json.remarkBottom == null || StringUtil.isEmpty(applicationMessageBean.json.remarkBottom.postText)) {
            holder.afterContent.setVisibility(View.GONE);
        } else {
            holder.afterContent.setVisibility(View.VISIBLE);
            holder.afterContent.setText(applicationMessageBean.json.remarkBottom.postText);
        }
        // 查看详情
        if (!StringUtil.isEmpty(applicationMessageBean.json.isDetail)) {
            holder.moreLayout.setVisibility(View.VISIBLE);
            holder.moreText.setText(applicationMessageBean.json.isDetail);
        } else {
            holder.moreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the adapter for a card's key-value rows, one name/value pair per row.
     */
    private GenericAdapter<ApplicationMessageBean.Content.Remark> createRemarkAdapter() {
        return new GenericAdapter<>(getActivity(), new ItemViewAdapter<ApplicationMessageBean.Content.Remark>() {
            @Override
            public View createView(Context itemContext, int position, ApplicationMessageBean.Content.Remark item) {
                View inflate = View.inflate(getContext(), R.layout.item_message_card_tip_item, null);
                TextView nameTextView = (TextView) inflate.findViewById(R.id.name);
                TextView valueTextView = (TextView) inflate.findViewById(R.id.value);
                // The views are stored in the order name, value; bindView reads them back as index
                // 0 and 1, so that order must match.
                inflate.setTag(new ItemViewAdapter.ViewHolder(nameTextView, valueTextView));
                return inflate;
            }

            @Override
            public void bindView(Context itemContext, int position, View itemView,
                          ApplicationMessageBean.Content.Remark item) {
                View[] views = ((ItemViewAdapter.ViewHolder) itemView.getTag()).getViews();
                TextView nameTextView = (TextView) views[0];
                TextView valueTextView = (TextView) views[1];
                // Line breaks are removed from the name only, e.g. "Order\nNo" becomes "OrderNo";
                // the value is shown unchanged.
                nameTextView.setText(item.name.replace("\n", ""));
                valueTextView.setText(item.value);
            }
        });
    }


    /**
     * The card adapter; createView ignores position and item and always builds a full card, so all
     * content is applied in bindView.
     */
    private GenericAdapter<ApplicationMessageBean> createAdapter(final LayoutInflater inflater) {
        return new GenericAdapter<>(getActivity(), new ItemViewAdapter<ApplicationMessageBean>() {

            @Override
            public View createView(Context itemContext, int position, ApplicationMessageBean item) {
                return createCardView(inflater);
            }

            @Override
            public void bindView(Context itemContext, int position, View itemView, ApplicationMessageBean item) {
                // The tag was set by createCardView.
                CardViewHolder viewHolder = (CardViewHolder) itemView.getTag();
                bindMessageCard(item, viewHolder, itemView);
            }
        });
    }

    /**
     * Caches one card's sub-views so bindMessageCard can toggle and fill them directly.
     */
    class CardViewHolder {
        TextView receiveTime;
        LinearLayout applicationLayout;
        ImageView applicationIcon;
        TextView applicationName;
        ImageView contentImage;
        TextView messageTitle;
        TextView messageTime;
        View messageTimeLine;
        TextView beforeContent;
        LinearLayout tipLayout;
        TextView tipHint;
        TextView tipText;
        ListView fieldListView;
        TextView afterContent;
        LinearLayout moreLayout;
        TextView moreText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets the onEventMainThread handlers below receive posted events.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        messageQuery = new ApiRequests(this);
        readArguments();
        initTitleAction();
        View root = createLoadingConfigView(inflater, new CommonLoadingConfig<BaseEntity<ApplicationMessageWrapper>>() {

            // pageNo is the next page to request and grows by one per processed response.
            // loadedCount totals the rows received so far, which lets processResult tell an empty
            // list apart from a finished one.
            private int pageNo = 0;
            private int loadedCount = 0;

            @Override
            public View getExtraView() {
                return null;
            }

            @Override
            public View createContentView(LayoutInflater inflater) {
                return ApplicationMessageListFragment.this.createContentView(inflater);
            }

            @Override
            public Object loadData(boolean refresh, final AsyncProgress progress) {

                ApplicationMessageQueryParams paramsBean = new ApplicationMessageQueryParams();
                paramsBean.setPageNo(pageNo);
                // The page size 5 must match the ">= 5" check in processResult, which treats a
                // shorter page as the last one.
                paramsBean.setPageSize(5);
                paramsBean.setMsgType(messageType);

                // The returned object goes back to the loading config; the result arrives later
                // through progress.
                return messageQuery.queryApplicationMessages(paramsBean, new ResultCallback<BaseEntity<ApplicationMessageWrapper>>() {

                    @Override
                    public void onSuccess(BaseEntity<ApplicationMessageWrapper> param) {
                        // The response is handed to the loading config, which passes it to
                        // load().
                        progress.complete(param);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The failure is passed to the loading config through progress instead of
                        // being handled here.
                        progress.fail(throwable);
                    }
                });
            }

            // Maps a response to a completion state. A null result or obj gives LOADED_ALL without
            // advancing pageNo. Otherwise, trace: a first page with 0 rows gives loadedCount 0, so
            // EMPTY. A page of 5 rows gives NORMAL. A later page of 3 rows after 5 gives
            // loadedCount 8 and LOADED_ALL.
            @NonNull
            private UILoadingConfig.CompletedType processResult(boolean refresh, BaseEntity<ApplicationMessageWrapper> result) {
                if (result == null || result.obj == null) {
                    return UILoadingConfig.CompletedType.LOADED_ALL;
                }
                List<ApplicationMessageBean> newData = result.obj.data;
                // Only for the first page: if the list is already at its bottom, it is scrolled
                // there before the insert.
                if (ListViewUtil.isAtBottom(listView) && pageNo==0) {
                    ListViewUtil.scrollToBottom(listView);
                }
                // Advanced even when data is null, so the next request asks for the following
                // page.
                pageNo++;
                if (newData != null) {
                    // 新数据按时间倒序插入到列表顶部
                    Collections.reverse(newData);
                    // Reversed rows go to index 0; e.g. a page [A, B, C] ends up as C, B, A above
                    // the rows already shown.
                    messageAdapter.insertItems(0, newData);
                    // Passes the number of rows inserted at index 0 so the list selection can
                    // account for them.
                    ListViewUtil.setSelectionAfterInsert(listView, newData.size(), 0);
                }
                // A null page counts as zero rows.
                loadedCount += newData != null ? newData.size() : 0;
                if (loadedCount == 0) {
                    return UILoadingConfig.CompletedType.EMPTY;
                } else {
                    if ((newData != null && newData.size() >= 5)) {
                        return UILoadingConfig.CompletedType.NORMAL;
                    } else {
                        return UILoadingConfig.CompletedType.LOADED_ALL;
                    }
                }
            }

            @Override
            public UILoadingConfig.CompletedType load(boolean refresh, BaseEntity<ApplicationMessageWrapper> value) {
                // Delegates to processResult with the response that loadData completed.
                return processResult(refresh, value);
            }

            @Override
            public void handleLoadError(boolean refresh, Throwable exp) {
                super.handleLoadError(refresh, exp);
                Logger2.error(InformationListFragment.class, "load information list failed!", exp);
            }

        });
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the root fills its parent in both
        // directions.
        root.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        return root;
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the default EventBus before the view is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Result of a meeting check. The loading dialog is dismissed first. On success the meeting
     * detail opens and an analytics event is logged. On failure a toast shows the event's message,
     * or system_busy when the message is empty.
     */
    public void onEventMainThread(CheckMeetingCancelEvent event) {
        LoadingDialog.dismiss();
        if (event.success) {
            LoadingDialog.dismiss();
            MeetingDetailActivity.start(getActivity(), event.meetingId, null, null, null);
            Analytics.onEventParam("meeting_detail_view", "src", "msg_detail");
        } else {
            if (TextUtils.isEmpty(event.message)) {
                // Writes the fallback into the event object itself before showing it.
                event.message = getString(R.string.system_busy);
            }
            ToastUtil.show(getActivity(), event.message);
        }
    }

    /**
     * Result of a task check. After the dialog is dismissed, success opens the task detail and
     * logs an analytics event, while failure shows the task_has_delete message.
     */
    public void onEventMainThread(JudgeTaskEvent event) {
        LoadingDialog.dismiss();

        if (event.success) {
            TaskDetailActivity.start(getActivity(), event.taskId);
            Analytics.onEventParam("task_vew", "src", "fr_notifi");
        } else {
            ToastUtil.show(getActivity(), getString(R.string.task_has_delete));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
