/*
 * Drives a date-grouped grid of the image and video messages around one anchor message. addMessage
 * seeds items with a date header string and the anchor, then asks the messaging service for up to
 * 50 image or video messages on each side of it. Each response is merged in, older messages at the
 * front and newer ones at the end, and the listener is told the anchor's new position.
 * loadOlderMessages and loadNewerMessages page on from the current ends only while the last
 * response in that direction was a full page. itemBinding and attachCallback map the mixed String
 * and IMMessage entries to layouts and span sizes.
 */
package com.ixvelor.sfim.common.media.viewmodel;

import android.databinding.ObservableArrayList;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.api.ApiClient;
import com.ixvelor.sfim.common.media.watch.image.WatchMessagePictureActivity;
import com.ixvelor.sfim.main.adapter.GridSpanAdapter;
import com.zenrinex.baselibrary.util.TimeFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.tatarka.bindingcollectionadapter2.ItemBinding;
import me.tatarka.bindingcollectionadapter2.OnItemBind;

public class WatchAllMessageViewModel extends ApiClient {

    /**
     * Set only by a QUERY_OLD response and false until then, so older paging stays off until a
     * full page of 50 has arrived.
     */
    private boolean hasMoreOld = false;
    private boolean hasMoreNew = false;
    /**
     * String date headers and IMMessage entries in display order, oldest first, with each header
     * placed ahead of the messages of its date.
     */
    public ObservableArrayList<Object> items = new ObservableArrayList<>();
    private OnPositionListener listener;
    private IMMessage anchorMessage;

    public WatchAllMessageViewModel(IMMessage message) {
        this.anchorMessage = message;
        // binding variable id 6: this view model
        this.itemBinding.bindExtra(6, this);
    }

    public void loadOlderMessages() {
        // An empty list means addMessage has not run yet, so there is no end to page from.
        if (items.size() > 0) {
            if (!hasMoreOld) return;

            IMMessage message = getOldestMessage();
            queryMessages(message, QueryDirectionEnum.QUERY_OLD);
        }
    }

    public void loadNewerMessages() {
        if (items.size() > 0) {
            if (!hasMoreNew) return;

            IMMessage message = getNewestMessage();
            queryMessages(message, QueryDirectionEnum.QUERY_NEW);
        }
    }

    /**
     * Because items is oldest first, the first IMMessage is the oldest one loaded; if none is
     * loaded, the anchor becomes the query origin.
     */
    public IMMessage getOldestMessage() {
        for (Object object : items) {
            if (object instanceof IMMessage) {
                return (IMMessage) object;
            }
        }
        return anchorMessage;
    }

    public IMMessage getNewestMessage() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof IMMessage) {
                return (IMMessage) items.get(i);
            }
        }
        return anchorMessage;
    }

    /**
     * Opens the viewer for this one message only (mIsShowAll false), not for the whole list.
     */
    public void openPicture(View v, IMMessage message) {
        WatchMessagePictureActivity.Option option = new WatchMessagePictureActivity.Option();
        option.mIsShowAll = false;
        option.mIsSafeModel = true;
        option.mMessage = message;
        WatchMessagePictureActivity.start(v.getContext(), option);
    }

    /**
     * Must be called first: without these seeded items, both load methods do nothing.
     */
    public void addMessage(IMMessage message) {
        items.add(TimeFormatter.formatDate(message.getTime()));
        items.add(message);
        //加载这张图的前后的图片

        queryMessages(message, QueryDirectionEnum.QUERY_OLD);
        queryMessages(message, QueryDirectionEnum.QUERY_NEW);
    }

    public void queryMessages(IMMessage message, final QueryDirectionEnum direction) {
        // Asks the service for up to 50 image and video messages beyond message in the given
        // direction; the callback below merges the result.
        NIMClient.getService(MsgService.class).queryMessageListByTypes(Arrays.asList(MsgTypeEnum.image, MsgTypeEnum.video), message, 0L, direction, 50, true)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    // Finds the anchor by uuid match, skipping nulls and headers; if it is not
                    // found, the last index is reported instead.
                    private int findAnchorIndex() {
                        for (int i = 0; i < items.size() - 1; i++) {
                            if (items.get(i) == null) continue;
                            if (!(items.get(i) instanceof IMMessage)) continue;
                            if (((IMMessage) items.get(i)).getUuid().equals(anchorMessage.getUuid())) {
                                return i;
                            }
                        }
                        return items.size() - 1;
                    }

                    // Example for an older page: items is [D, anchor] and the results m1 and m2
                    // are both dated D. For m1, D is already in items, so D moves from items into
                    // list, giving list [D, m1] and items [anchor]; m2 finds D already in list and
                    // adds only itself. Prepending gives [D, m1, m2, anchor], so the header stays
                    // ahead of the older messages.
                    private List<Object> buildItems(QueryDirectionEnum direction, List<IMMessage> messages) {
                        List<Object> list = new ArrayList<>();
                        for (IMMessage message : messages) {
                            String time = TimeFormatter.formatDate(message.getTime());
                            if (items.contains(time)) {
                                if (direction == QueryDirectionEnum.QUERY_OLD) {
                                    list.add(time);
                                    items.remove(time);
                                }
                            } else if (!list.contains(time)) {
                                list.add(time);
                            }
                            list.add(message);
                        }
                        return list;
                    }

                    // A full page of 50 means more messages may exist in that direction; anything
                    // shorter ends paging that way.
                    private boolean hasFullPage(List<IMMessage> messages) {
                        return messages != null && messages.size() >= 50;
                    }

                    public void onQueryResult(List<IMMessage> messages) {
                        if (messages == null) return;

                        List<Object> list = new ArrayList<>();
                        if (direction == QueryDirectionEnum.QUERY_OLD) {
                            items.addAll(0, buildItems(direction, messages));
                            if (hasFullPage(messages)) {
                                hasMoreOld = true;
                            } else {
                                hasMoreOld = false;
                            }
                        } else {
                            items.addAll(buildItems(direction, messages));
                            if (hasFullPage(messages)) {
                                hasMoreNew = true;
                            } else {
                                hasMoreNew = false;
                            }
                        }
                        // The position is recomputed after every merge because prepending shifts
                        // the anchor's index.
                        if (listener != null) {
                            listener.onPositionReady(findAnchorIndex());
                        }
                    }

                    @Override
                    public void onSuccess(List<IMMessage> messages) {
                        onQueryResult(messages);
                    }

                    @Override
                    public void onFailed(int i) {

                    }

                    @Override
                    public void onException(Throwable throwable) {

                    }
                });
    }

    public GridSpanAdapter attachCallback = new GridSpanAdapter() {
        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

            // Header rows take four spans and message cells take one, so a date title is four
            // times as wide as a thumbnail.
            GridLayoutManager glManager = (GridLayoutManager) recyclerView.getLayoutManager();
            if (glManager != null)
                glManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        Object object = getAdapterItem(position);
                        if (object instanceof IMMessage)
                            return 1;
                        else
                            return 4;
                    }
                });

        }
    };

    public ItemBinding<Object> itemBinding = ItemBinding.of(new OnItemBind<Object>() {
        @Override
        public void onItemBind(ItemBinding binding, int position, Object object) {
            // Video and image messages each get their own layout under variable 3; any other
            // message type returns without a layout being set.
            if (object instanceof IMMessage) {
                IMMessage message = (IMMessage) object;
                int layoutId = 0;
                if (message.getMsgType() == MsgTypeEnum.video) {
                    layoutId = R.layout.item_watch_all_message_video;
                } else if (message.getMsgType() == MsgTypeEnum.image) {
                    layoutId = R.layout.item_watch_all_message_picture;
                } else {
                    return;
                }

                // binding variable id 3: message item
                binding.set(3, layoutId);
            } else if (object instanceof String) {
                int layoutId = R.layout.item_watch_all_message_title;

                // binding variable id 5: date title
                binding.set(5, layoutId);
            }
        }
    });

    /**
     * Receives the anchor's index in items after each merged response.
     */
    public interface OnPositionListener {
        void onPositionReady(int position);
    }

    public void setPositionListener(OnPositionListener listener) {
        this.listener = listener;
    }
}
