/*
 * Downloads the user's subscribed account list, merges it with locally stored state, updates
 * channel placement in ChannelPrefs and hands the new GROUPACCOUNT list to
 * MessageStore.syncInformations. packData adds the account to the app parameters and installs the
 * callback. For each entry, the callback carries over the follow, last-message and unread values
 * from MessageStore. It classifies type "4" entries as channels, each with a mark type and a
 * belong type. It posts an InfoCategoryEvent whose items are only the channels and whose loading
 * flag is true on success. When syncAfterLoad is set, a successful load then starts
 * InformationSyncRequest.
 */
package com.ixvelor.sfim.common.http.information;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.information.InfoCategoryEvent;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.information.dialog.ChannelPrefs;
import com.ixvelor.sfim.information.dialog.InformationConverter;
import com.ixvelor.sfim.information.model.InformationBean;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class MyAccountListRequest extends AppSignedRequest {
    /**
     * Only used to build the follow-up InformationSyncRequest; null when the no-argument
     * constructor is used.
     */
    private Context context;
    /**
     * When true, a successful load starts an InformationSyncRequest after the event is posted.
     */
    private boolean syncAfterLoad = false;

    public MyAccountListRequest(Context context, boolean syncAfterLoad) {
        this.context = context;
        this.syncAfterLoad = syncAfterLoad;
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/mp/getMyMpListDeptV25.do";
    }

    /**
     * Leaves context null and syncAfterLoad false, so this form never starts the follow-up sync.
     */
    public MyAccountListRequest() {
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/mp/getMyMpListDeptV25.do";
    }

    @Override
    public void packData() {
        super.packData();

        params.put("account", AccountManager.getAccount());

        mCallback = new MyAccountListCallback();
    }

    public class MyAccountListCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String strMsg) {
            InfoCategoryEvent event = new InfoCategoryEvent();
            // loading serves as the success flag in this event; false means the list could not be
            // loaded.
            event.loading = false;

            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            String result = new String(t);
            InfoCategoryEvent event = new InfoCategoryEvent();
            try {
                JSONObject object = JSON.parseObject(result);
                if (object !=null && TextUtils.equals(object.getString("msgCode"), "200")) {

                    MessageStore messageStore = MessageStore.getInstance(NimApplication.getInstance());
                    // Set before the loop, so an exception further on is reset to false by the
                    // catch.
                    event.loading = true;
                    JSONArray jsonArray = object.getJSONArray("data");

                    List<InformationBean> infos = new ArrayList<>();
                    List<InformationBean> memList = new ArrayList<>();

                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        InformationBean item = new InformationBean();
                        item.setInfoId(jsonObject.getString("sourceId"));
                        item.setName(jsonObject.getString("name"));
                        item.setIntro(jsonObject.getString("intro"));
                        item.setHeadImgUrl(jsonObject.getString("imgurl"));
                        item.setInfoAccount(jsonObject.getString("sourceAccount"));
                        item.setType(InformationConverter.toInformationType(jsonObject.getString("type")));

                        item.setMenu(InformationConverter.parseMenus(jsonObject.getString("menu")));

                        // Entries already stored keep their local follow state, last message, time
                        // and unread flag. New entries default to followed, an empty message, time
                        // 0 and read.
                        InformationBean existingInfo = messageStore.getInformation(item.getInfoId());
                        if (existingInfo != null) {
                            item.setFollowed(existingInfo.isFollowed());
                            item.setLastMessage(existingInfo.getLastMessage());
                            item.setLastMessageTime(existingInfo.getLastMessageTime());
                            item.setUnread(existingInfo.isUnread());
                        } else {
                            item.setFollowed(true);
                            item.setLastMessage("");
                            item.setLastMessageTime(0L);
                            item.setUnread(false);
                        }

                        if (jsonObject.containsKey("sort") && !TextUtils.isEmpty(jsonObject.getString("sort"))) {
                            // A non-numeric sort throws NumberFormatException, which abandons the
                            // whole list and posts loading false.
                            item.setSort(Integer.parseInt(jsonObject.getString("sort")));
                        }

                        // 1：正常；2：禁用；3：删除
                        String state = jsonObject.getString("state");
                        if (TextUtils.equals(state, "1")) {
                            // A previously invalid channel is marked valid again once the server
                            // reports it as normal.
                            item.setmType(InformationBean.MarkType.COMMON);
                            // 无效频道调整为有效账户
                            if (ChannelPrefs.isAccountInvalid(item.getInfoId())) {
                                ChannelPrefs.setValidAccount(item.getInfoId(), true);
                            }
                        } else if (TextUtils.equals(state, "2")) {
                            item.setmType(InformationBean.MarkType.BAN);
                        } else if (TextUtils.equals(state, "3")) {
                            // Deleted entries skip everything below, so they reach neither the
                            // event nor the list passed to syncInformations. States other than 1
                            // to 3 fall through with no mark type set here.
                            continue;
                        }

                        //频道
                        if (TextUtils.equals(jsonObject.getString("type"), "4")) {
                            // A banned channel keeps BAN. A channel with no stored channel data is
                            // marked NEW and flagged new in ChannelPrefs; one with stored data
                            // stays NEW only while that flag is set.
                            if (item.getmType() != InformationBean.MarkType.BAN) {
                                List<InformationBean> channels = messageStore.getChannelInformationById(item.getInfoId());
                                if (channels == null || channels.isEmpty()) {
                                    item.setmType(InformationBean.MarkType.NEW);
                                    ChannelPrefs.setNewChannel(item.getInfoId(), "1");
                                } else {
                                    item.setmType(ChannelPrefs.isNewChannel(item.getInfoId()) ?
                                            InformationBean.MarkType.NEW : InformationBean.MarkType.COMMON);
                                }
                            }

                            // 频道归属处理
                            if(TextUtils.equals(jsonObject.getString("mainPush"), "1")) {
                                item.setbType(InformationBean.BelongType.MAINPUSH);
                                // A main-push channel already recorded in ChannelPrefs keeps its
                                // index and is re-tagged MAINPUSH.
                                if(!TextUtils.isEmpty(ChannelPrefs.getMyChannel(item.getInfoId()))) {
                                    int index = ChannelPrefs.getMyChannelIndex(item.getInfoId());
                                    ChannelPrefs.setMyChannel(item.getInfoId(), index, InformationBean.BelongType.MAINPUSH);
                                } else  {
                                    int oldIndex = ChannelPrefs.getMyChannelNum();
                                    // Appends at the end of the user's list. With a stored count
                                    // of 5, the channel gets index 6 and the count becomes 6; the
                                    // pre-increment makes index and new count the same value.
                                    ChannelPrefs.setMyChannel(item.getInfoId(), ++oldIndex, InformationBean.BelongType.MAINPUSH);
                                    ChannelPrefs.setMyChannelNum(oldIndex);
                                }
                            } else if(TextUtils.equals(jsonObject.getString("mainPush"), "2")) {
                                // mainPush = "2" 为自选频道
                                if(TextUtils.isEmpty(ChannelPrefs.getMyChannel(item.getInfoId()))) {
                                    int oldIndex = ChannelPrefs.getMyChannelNum();
                                    ChannelPrefs.setMyChannel(item.getInfoId(), ++oldIndex, InformationBean.BelongType.MYADD);
                                    item.setbType(InformationBean.BelongType.MYADD);
                                    ChannelPrefs.setMyChannelNum(oldIndex);
                                } else  {
                                    // A negative index leaves both the ChannelPrefs record and
                                    // bType unchanged.
                                    int index = ChannelPrefs.getMyChannelIndex(item.getInfoId());
                                    if(index >= 0) {
                                        ChannelPrefs.setMyChannel(item.getInfoId(), index, InformationBean.BelongType.MYADD);
                                        item.setbType(InformationBean.BelongType.MYADD);
                                    }
                                }
                            } else {
                                // 未缓存的频道归入更多频道，已缓存的保留为自选频道
                                if (TextUtils.isEmpty(ChannelPrefs.getMyChannel(item.getInfoId()))) {
                                    // Index -1 keeps the channel outside the numbered list, so no
                                    // count is used up.
                                    ChannelPrefs.setMyChannel(item.getInfoId(), -1, InformationBean.BelongType.MORE);
                                    item.setbType(InformationBean.BelongType.MORE);
                                } else  {
                                    // Same rule as mainPush "2": a non-negative recorded index is
                                    // re-tagged MYADD, and a negative one is left as it is.
                                    int index = ChannelPrefs.getMyChannelIndex(item.getInfoId());
                                    if(index >= 0) {
                                        ChannelPrefs.setMyChannel(item.getInfoId(), index, InformationBean.BelongType.MYADD);
                                        item.setbType(InformationBean.BelongType.MYADD);
                                    }
                                }
                            }
                            // Only channels go to the event, while every non-deleted entry,
                            // channel or not, goes to infos.
                            memList.add(item);
                        }
                        infos.add(item);
                    }

                    event.items = memList;
                    // 重置为最新列表
                    messageStore.syncInformations(infos, InformationBean.InformationType.GROUPACCOUNT);
                } else {
                    event.loading = false;
                }
            } catch (Exception e) {
                Logger2.error(MyAccountListRequest.class, "Exception.", e);
                event.loading = false;
            } finally {
                // The event is posted before any follow-up sync starts, and each callback call
                // posts one event.
                EventBus.getDefault().post(event);
                if(event.loading && syncAfterLoad) {
                    // Only reachable through the two-argument constructor, so context is the one
                    // passed there.
                    new InformationSyncRequest(context).execute();
                }
            }
        }
    }

}
