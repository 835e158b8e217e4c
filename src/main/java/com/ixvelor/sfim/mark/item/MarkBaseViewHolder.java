/*
 * Base row for the mark timeline. initContent finds the shared header views, and bindData fills
 * them from the item's TimelineMessage. bindData also sets content, msgAttachRaw and
 * msgAttachment, which subclasses read after calling super.bindData. The header shows the sender's
 * name and avatar, a short date, a full date before older entries, the tag flow, and a delete-all
 * button on marked entries. Taps on the top area, tags and delete-all, and long presses on tags,
 * go to the inherited listener. When the sender is not cached, a lookup runs, and its callback
 * checks the view's tag before writing.
 */
package com.ixvelor.sfim.mark.item;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.GetBuddyDetailByAccidParams;
import com.zenrinex.timeline.model.TimelineMessage;
import com.zenrinex.timeline.model.net.MarkResultItemModel;
import com.zenrinex.timeline.model.net.MarkTagsItemModel;
import com.zenrinex.timeline.ui.adapter.TagAdapter;
import com.zenrinex.timeline.ui.adapter.TimelineAdapter;
import com.zenrinex.timeline.ui.holder.BaseItemHolder;
import com.zenrinex.timeline.ui.holder.ItemData;
import com.zenrinex.timeline.ui.widget.FlowLabelView;
import evvirel.commons.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class MarkBaseViewHolder extends BaseItemHolder<ItemData> {



    protected LinearLayout topContainer;

    protected XCRoundImageView headImage; //头像

    protected TextView dateText; //日期

    protected TextView userNameText; //用户名
    protected FlowLabelView tagsFlow; //标签框
    protected TextView beforeYearTimeText; //今年之前的时间

    protected View lastMsgMask;
    protected ImageView itemLine;

    protected ImageView deleteAllTag;


    /**
     * Filled by bindData from the message content; subclasses read these after super.bindData
     * returns.
     */
    protected MarkResultItemModel.Content content= null;
    protected String msgAttachRaw;
    protected MarkResultItemModel.MsgAttach msgAttachment= null;

    protected TagAdapter tagsAdapter = null;

    /**
     * One list per holder, cleared and refilled on each bind. The tag adapter and the click
     * handler read this same instance.
     */
    List<MarkTagsItemModel> tagItems = null;

    public MarkBaseViewHolder(View itemView) {
        super(itemView);
    }


    @Override
    public void initContent() {

        topContainer = (LinearLayout) itemView.findViewById(R.id.llMarkTopContainer);
        topContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the top area asks the listener to reset, if a listener is set.
                if (null != listener) {
                    listener.onReset();
                }
            }
        });
        headImage = (XCRoundImageView) itemView.findViewById(R.id.iv_title_mark_head);

        dateText = (TextView) itemView.findViewById(R.id.tv_title_mark_date);

        userNameText = (TextView) itemView.findViewById(R.id.tv_title_mark_username);

        tagsFlow = (FlowLabelView) itemView.findViewById(com.zenrinex.timeline.R.id.fl_mark_list);

        beforeYearTimeText = (TextView) itemView.findViewById(R.id.tv_before_this_year_time);

        lastMsgMask = itemView.findViewById(R.id.last_msg_mask_view);

        itemLine = (ImageView) itemView.findViewById(R.id.iv_mark_item_line);

        deleteAllTag = (ImageView) itemView.findViewById(R.id.iv_delete_all_tag);


    }

    /**
     * Gives every passed view the same width and height. Each view must already have layout
     * params, because they are edited in place.
     */
    protected void setViewsSize(int width, int height, View... views) {
        ViewGroup.LayoutParams param = null ;
        for (View view : views) {
            param = view.getLayoutParams();
            param.width = width;
            param.height = height;
            view.setLayoutParams(param);
        }
    }

    @Override
    public void bindData(final TimelineAdapter timelineAdapter, final int groupPosition, final int itemPosition, final ItemData item, boolean isGroupLastItem) {

        if (item == null) {
            return;
        }

        final TimelineMessage timelineMessage = item.getTimelineModel();
        if (timelineMessage == null) return;

        // Failures while reading the content or querying the sender are logged. The date, line and
        // tag binding below still runs.
        try{
            content=  timelineMessage.getContent();

            final String fromId = content.from_id;
            msgAttachRaw =   content.msg_attach;
            msgAttachment=   content.getMsgAttach();

            userNameText.setText(BuddyManager.getInstance().getDisplayName(fromId));
            // The tag records which sender this view shows, so the asynchronous callbacks below
            // can check it.
            userNameText.setTag(fromId);
            PickerImageLoader.loadCachedAvatar(fromId, headImage);

            // A sender missing from the local cache is queried with a single condition holding
            // their account id.
            if (!BuddyManager.getInstance().hasBuddy(fromId)){
                GetBuddyDetailByAccidParams params = new GetBuddyDetailByAccidParams();
                List<GetBuddyDetailByAccidParams.Conditions> coditions = new ArrayList<>();
                GetBuddyDetailByAccidParams.Conditions condition = new GetBuddyDetailByAccidParams.Conditions();
                condition.accid = fromId;
                coditions.add(condition);
                params.data = coditions;

                CommonHelper.queryBuddyDetailByAccid(context, params, new BuddyCallback<List<Buddy>>() {
                    @Override
                    public void onFailure(String code, String msg) {
                        // A callback for a sender the view no longer shows is dropped. On failure,
                        // the raw id and the default avatar are shown.
                        if (!TextUtils.equals(fromId, (String) userNameText.getTag())) return;
                        userNameText.setText(fromId);
                        headImage.setImageResource(R.drawable.avatar_def);
                    }

                    @Override
                    public void onSuccess(List<Buddy> data) {
                        if (!TextUtils.equals(fromId, (String) userNameText.getTag())) return;
                        userNameText.setText(BuddyManager.getInstance().getDisplayName(fromId));
                        PickerImageLoader.loadCachedAvatar(fromId, headImage);
                    }
                });
            }

        }catch (Exception e){
            Logger2.error(MarkBaseViewHolder.class, "refreshItem error.", e);
        }
        final long msgTimeStamp = timelineMessage.getTimestamp();
        // A timestamp of 0 or less has no date, and the field is hidden.
        if (msgTimeStamp > 0) {
            String dateString = TimeUtils.format(msgTimeStamp, "MM-dd HH:mm");
            dateText.setText(dateString);
            dateText.setVisibility(View.VISIBLE);
        } else {
            dateText.setText("");
            dateText.setVisibility(View.GONE);
        }

        // The full date shows only for entries before this year. Even then it shows only on the
        // group's first item, or when the previous item in the group is from another day. Two
        // entries on the same older day show it once, above the first.
        if(msgTimeStamp>0&&TimeUtils.isBeforeThisYear(msgTimeStamp)) {
            boolean showThisYearTime = true;
            if (itemPosition != 0) {
                ItemData sItem = timelineAdapter.getChildItem(groupPosition, itemPosition - 1);
                if (TimeUtils.isSameDay(sItem.getTimelineModel().getTimestamp(), msgTimeStamp)) {
                    showThisYearTime = false;
                }
            }
            if (showThisYearTime) {
                beforeYearTimeText.setVisibility(View.VISIBLE);
                beforeYearTimeText.setText(TimeUtils.format(msgTimeStamp, "yyyy年MM月dd日"));
            } else {
                beforeYearTimeText.setVisibility(View.GONE);
            }
        } else {
            beforeYearTimeText.setVisibility(View.GONE);
        }

        itemLine.setImageResource(com.zenrinex.timeline.R.drawable.team_mark_time_grey_line);

        // The mask shows only under the group's last item.
        if (isGroupLastItem) {
            lastMsgMask.setVisibility(View.VISIBLE);
        } else {
            lastMsgMask.setVisibility(View.GONE);
        }

        List<MarkResultItemModel.Lable> lables = timelineMessage.getLabels();

        if(null==tagItems){
            tagItems= new ArrayList<>();
        }else{
            tagItems.clear();
        }

        // Labels with empty names are skipped and do not become tags.
        if(null!=lables&&!lables.isEmpty()){
            for (int i = 0; i < lables.size(); i++) {
                MarkResultItemModel.Lable lable = lables.get(i);
                String labelName= lable.labelname;
                String labelId=  lable.labelid;
                if(!TextUtils.isEmpty(labelName))
                    tagItems.add(new MarkTagsItemModel(labelName, labelId));
            }
        }


        // These settings replace the date visibility chosen from the timestamp above. Marked
        // entries show the delete-all button instead of the date.
        if (!timelineMessage.isMarked()) {
            deleteAllTag.setVisibility(View.GONE);
            dateText.setVisibility(View.VISIBLE);
        } else {
            deleteAllTag.setVisibility(View.VISIBLE);
            dateText.setVisibility(View.GONE);
            deleteAllTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener)
                        listener.onItemBound(groupPosition,item);
                }
            });
        }
        // A new adapter is built on each bind, and its tags are editable only on marked entries.
        tagsAdapter = new TagAdapter(context, tagItems);
        tagsAdapter.setEditable(timelineMessage.isMarked());
        tagsFlow.setAdapter(tagsAdapter);
        tagsFlow.setOnTagItemClickListener(new FlowLabelView.OnTagItemClickListener() {
            @Override
            public void onTagItemClick(int pos) {
                // On a marked entry with several tags, a tap reports the chosen tag for update. On
                // a marked entry with one tag, the tap is handled like delete-all. On an unmarked
                // entry, the tag goes to onClick.
                MarkTagsItemModel tag = tagItems.get(pos);
                if (tag == null || listener == null) {
                    Logger2.debug(MarkBaseViewHolder.class, "onItemClick params wrong");
                    return;
                }

                //删除笔记
                if (timelineMessage.isMarked()) {
                    //多个标签
                    if (tagItems.size() > 1) {
                        listener.onTagsUpdated(tagsAdapter, tagItems, tag);
                    } else if (tagItems.size() == 1) {//一个标签
                        // The item's own group position is passed, as the delete-all button does.
                        listener.onItemBound(groupPosition, item);
                    }
                    return;
                } else if(listener != null) {
                    listener.onClick(tag);
                    return;
                }
            }
        });
        tagsFlow.setOnTagItemLongClickListener(new FlowLabelView.OnTagItemLongClickListener() {
            @Override
            public boolean onTagItemLongClick(int pos) {
                if(null != listener){
                    // Long-pressing any tag reports the whole message, and returning false leaves
                    // the event unconsumed.
                    listener.onTimelineSelected(timelineMessage);
                }
                return false;
            }
        });
    }

    /**
     * Rows without their own content action ignore content clicks.
     */
    @Override
    public void onContentClick() {
    }

}
