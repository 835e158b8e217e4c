/*
 * Drives the first page of a general search, which shows saved keyword labels while the keyword is
 * empty and, once there is a keyword, a short preview of each result type. search() runs five
 * searches in a row: local buddies, external friends, teams, micro services and, asynchronously,
 * chat records through the NIM Lucene service. Each section shows at most three items, and its
 * footer calls selectTab to open a fuller tab. A keyword made only of digits also shows an entry
 * that queries the server for external contacts. The keyword field is shared by search(), the
 * external-contact row binding and the remote query.
 */
package com.ixvelor.sfim.search.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.lucene.LuceneService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.sdk.team.model.Team;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.ui.imageview.XCRoundImageView;
import com.ixvelor.sfim.common.ui.layout.FlowLayout;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;
import com.ixvelor.sfim.contact.core.search.ContactFilter;
import com.ixvelor.sfim.contact.fragment.ExternalContactDetailFragment;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.ExternalBuddy;
import com.ixvelor.sfim.contact.query.ContactSearch;
import com.ixvelor.sfim.contactselector.search.BuddySearch;
import com.ixvelor.sfim.favor.FavorUtil;
import com.ixvelor.sfim.main.adapter.ServiceListAdapter;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.search.adapter.ChatLogSearchAdapter;
import com.ixvelor.sfim.search.adapter.ContactPhoneSearchAdapter;
import com.ixvelor.sfim.search.adapter.MicroServiceSearchAdapter;
import com.ixvelor.sfim.search.adapter.SearchTeamAdapter;
import com.ixvelor.sfim.search.activity.GeneralSearchActivity;
import com.ixvelor.sfim.search.model.SearchExternalContactParams;
import com.ixvelor.sfim.search.model.SearchHistoryManager;
import com.ixvelor.sfim.search.model.SearchItem;
import com.ixvelor.sfim.search.util.SearchUtil;
import com.ixvelor.sfim.session.activity.P2PMessageActivity;
import com.ixvelor.sfim.session.activity.TeamMessageActivity;
import com.ixvelor.sfim.tabcontact.MyContactDetail;
import com.ixvelor.sfim.tabcontact.SearchChatDetailActivity;
import com.ixvelor.sfim.tabcontact.bean.SearchTeamBean;
import com.ixvelor.sfim.team.activity.AdvancedTeamJoinActivity;
import com.ixvelor.sfim.utils.CallUtils;
import com.ixvelor.sfim.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import evvirel.commons.task.LifecycleTask;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.adapterview.ItemViewAdapter;
import evvirel.commons.ui.adapterview.GenericListAdapter;
import evvirel.commons.ui.dialog.AlertDialogs;
import evvirel.commons.util.Logger2;

/**
 * Its lists are filled in place. The adapters built in initAdapters and bindAdapters hold the same
 * list objects, so each search clears and refills them and then notifies or resets the adapter.
 */
public class GeneralSearchMainFragment extends GeneralSearchBaseFragment {

    private List<MsgIndexRecord> chatRecords; // 查找的聊天记录
    /**
     * The same list object that SearchHistoryManager exposes as history, so trimming or clearing
     * it here changes the manager's list too.
     */
    private ArrayList<String> historyKeywords; // 历史记录
    /**
     * Only reset to a new empty list in refreshHistoryLabels and not read anywhere in this class.
     */
    private ArrayList<String> visibleHistory;
    private FlowLayout historyFlowLayout; // 历史记录流式布局
    private ImageView clearHistoryIcon; // 清空历史记录图标
    private TextView noHistoryText; // 没有搜索记录
    private Context context;
    private View mainSearchLayout; // 正常搜索布局
    private View searchResultLayout; // 搜索结果布局
    private TextView addressBookSearchTab; // 通讯录标题
    private TextView groupSearchTab; // 群标题
    private TextView chatLogSearchTab; // 聊天记录标题
    private TextView microServiceSearchTab; // 微服务标题
    private TextView informationSearchTab; // 资讯标题
    private TextView scheduleSearchTab; // 日程标题
    private View informationLayout; // 资讯的布局
    private TextView informationContentText; // 资讯的内容
    private ListView contactResultList; // 通讯录
    private ListView externalContactResultList; // 外部联系人
    private ListView groupResultList; // 群搜索结果
    private ListView chatRecordResultList; // 聊天记录
    private ListView serviceResultList; // 微服务搜索结果
    private List<SearchItem> searchItems;
    private ContactPhoneSearchAdapter contactAdapter; // 通讯录adapter
    private SearchTeamAdapter groupAdapter;
    /**
     * Loaded from TeamManager on the first team search and then kept for every later search until
     * onDestroy sets it to null.
     */
    private List<Team> teams;
    private ChatLogSearchAdapter chatRecordAdapter; // 聊天记录的adapter

    private GenericListAdapter<ExternalBuddy> externalContactAdapter; // 外部联系人adapter

    private AppManager mainManager; // 主界面微应用
    private List<JSONObject> serviceList; // 微应用列表
    private List<JSONObject> filteredServices; // 过滤后微应用列表
    private MicroServiceSearchAdapter serviceAdapter; // 微应用的adapter

    /**
     * Built lazily by showExternalLoadMoreFooter and reused, so the external list never holds two
     * copies of it.
     */
    private View externalLoadMoreFooter;

    /**
     * Set by search() and read later by the row binding, the remote query and the remote-search
     * click handler.
     */
    private String keyword;

    // 是否还可以添加历史标签
    private boolean hasRoomForHistory = true;

    private TextView remoteSearchContentText;
    private View remoteSearchLayout;
    private ApiRequests remoteSearcher;
    private Dialog emptyResultDialog;

    /**
     * Handle of the running server query. remoteSearchExternalContacts cancels it before starting
     * a new one so that only one query runs.
     */
    private LifecycleTask.Handle remoteSearchTask;

    /**
     * Holds at most three rows and is handed to externalContactAdapter. The item click handler
     * indexes into it directly.
     */
    private List<ExternalBuddy> externalBuddies;

    // 过滤出为好友的外部联系人
    private List<ExternalBuddy> filterExternalFriends(List<ExternalBuddy> buddies) {
        // Keeps a buddy only when it has the external permission and is a friend, and keeps the
        // input order. An empty input gives an empty list.
        List<ExternalBuddy> result = new ArrayList<>();
        for (ExternalBuddy buddy : buddies) {
            if (buddy.hasExternalPermission() && buddy.isFriend()) {
                result.add(buddy);
            }
        }
        return result;
    }

    private void initViews(View view) {
        clearHistoryIcon = (ImageView) view.findViewById(R.id.iv_clear);
        mainSearchLayout = view.findViewById(R.id.rl_main_search_layout);
        searchResultLayout = view.findViewById(R.id.ll_main_search_result_layout);
        addressBookSearchTab = (TextView) view.findViewById(R.id.tv_address_book_search);
        groupSearchTab = (TextView) view.findViewById(R.id.tv_group_search);
        chatLogSearchTab = (TextView) view.findViewById(R.id.tv_chatlog_search);
        microServiceSearchTab = (TextView) view.findViewById(R.id.tv_micro_service_search);
        informationSearchTab = (TextView) view.findViewById(R.id.tv_information_search);
        scheduleSearchTab = (TextView) view.findViewById(R.id.tv_schedule_search);
        informationLayout = view.findViewById(R.id.lv_search_information);
        informationContentText = (TextView) view.findViewById(R.id.iv_search_information_content);
        contactResultList = (ListView) view.findViewById(R.id.lv_search_contact);
        externalContactResultList = (ListView) view.findViewById(R.id.lv_search_external_contact);
        groupResultList = (ListView) view.findViewById(R.id.lv_search_group);
        chatRecordResultList = (ListView) view.findViewById(R.id.lv_search_chat_record);
        serviceResultList = (ListView) view.findViewById(R.id.lv_search_micro_service);
        historyFlowLayout = (FlowLayout) view.findViewById(R.id.flow_history_label);
        noHistoryText = (TextView) view.findViewById(R.id.tv_no_history_record);
        remoteSearchLayout = view.findViewById(R.id.remote_search_external_contact_layout);
        // Tapping the remote entry saves the current keyword to history before starting the server
        // query.
        remoteSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchHistoryManager.getInstance(getActivity()).addHistory(keyword);
                remoteSearchExternalContacts();
            }
        });
        remoteSearchContentText = (TextView) view.findViewById(R.id.remote_search_external_content);
    }

    private void addLoadMoreFooter(ListView listView, int fromTag) {
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.search_enterprice, null);
        TextView loadMoreText = (TextView) footerView.findViewById(R.id.search_enterprice_load_more);

        // Maps each footer kind to a tab: 1 opens tab 1 (the address-book tab), 2 opens tab 2, 3
        // opens tab 6 (the same tab as chat log) and 4 opens tab 3 (micro services). Each one
        // saves the keyword first. Any other value gets a footer with no text set and no listener.
        switch (fromTag) {
            case 1:
                loadMoreText.setText(getString(R.string.search_enterprice_contact));
                loadMoreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SearchHistoryManager.getInstance(context).addHistory(getKeyword());
                        selectTab(1);
                    }
                });
                break;
            case 2:
                loadMoreText.setText(getString(R.string.search_more_team));
                loadMoreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SearchHistoryManager.getInstance(context).addHistory(getKeyword());
                        selectTab(2);
                    }
                });
                break;
            case 3:
                loadMoreText.setText(getString(R.string.search_more_chart));
                loadMoreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SearchHistoryManager.getInstance(context).addHistory(getKeyword());
                        selectTab(6);
                    }
                });
                break;
            case 4:
                loadMoreText.setText(getString(R.string.search_more_service));
                loadMoreText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SearchHistoryManager.getInstance(context).addHistory(getKeyword());
                        selectTab(3);
                    }
                });
                break;
        }
        listView.removeFooterView(footerView);
        // Called from setupResultSections before any adapter is set, since older ListView versions
        // need footers to be added before setAdapter.
        listView.addFooterView(footerView);
    }

    /**
     * 刷新历史记录标签
     */
    private void refreshHistoryLabels() {
        // Returns without building labels while a keyword is present, because the result layout
        // covers the history then.
        visibleHistory = new ArrayList<>();
        if (!TextUtils.isEmpty(getKeyword())) {
            return;
        }
        if (historyKeywords == null || historyKeywords.isEmpty()) {
            noHistoryText.setVisibility(View.VISIBLE);
            clearHistoryIcon.setVisibility(View.GONE);
            return;
        }
        noHistoryText.setVisibility(View.GONE);
        clearHistoryIcon.setVisibility(View.VISIBLE);
        // Labels are added in list order until addHistoryLabel reports no room. Example: with ten
        // saved keywords where the seventh does not fit, dropIndex is 6 and entries 6 to 9 are
        // removed, which leaves six.
        int dropIndex = -1;
        for (int i = 0; i < historyKeywords.size(); i++) {
            addHistoryLabel(historyKeywords.get(i));
            if (!hasRoomForHistory) {
                dropIndex = i;
                break;
            }
        }
        if (dropIndex != -1) {
            // Removes from the end backwards so the indices still to be removed stay valid.
            for (int i = historyKeywords.size() - 1; i >= dropIndex; i--) {
                historyKeywords.remove(i);
            }
        }
    }

    private void addSectionHeader(ListView listView, String title) {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.list_head_layout, null);
        ((TextView) header.findViewById(R.id.list_head_title)).setText(title);
        // Adds a header at list position 0, so item positions in these lists are shifted by one.
        // The external item click handler relies on this.
        listView.addHeaderView(header);
    }

    private void showExternalLoadMoreFooter(List<ExternalBuddy> result) {
        if (externalLoadMoreFooter == null) {
            externalLoadMoreFooter = LayoutInflater.from(getActivity()).inflate(R.layout.search_enterprice, null);
            TextView loadMoreText = (TextView) externalLoadMoreFooter.findViewById(R.id.search_enterprice_load_more);
            // The count shows the full filtered size, not the three rows on screen. With seven
            // matching friends, three rows are listed and the footer shows 7.
            loadMoreText.setText(String.format(getString(R.string.footerview_search_external_contact_load_more), result.size()));
            loadMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(8);
                }
            });
        } else {
            TextView loadMoreText = (TextView) externalLoadMoreFooter.findViewById(R.id.search_enterprice_load_more);
            loadMoreText.setText(String.format(getString(R.string.footerview_search_external_contact_load_more), result.size()));
        }
        // The list can be null if this runs before initViews. Removing first and then adding keeps
        // exactly one footer at the end of the list.
        if (externalContactResultList!=null) {
            externalContactResultList.removeFooterView(externalLoadMoreFooter);
            externalContactResultList.addFooterView(externalLoadMoreFooter);
        }

    }

    private void bindListeners() {
        /*****************清空历史标签 ***************************/
        clearHistoryIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // With nothing saved there is nothing to clear, so the view state is left as it
                // is.
                if (historyKeywords == null || historyKeywords.isEmpty()) {
                    return;
                }
                historyFlowLayout.removeAllViews();
                historyKeywords.clear();
                SearchHistoryManager.getInstance(context).addHistory("");
                noHistoryText.setVisibility(View.VISIBLE);
                clearHistoryIcon.setVisibility(View.GONE);
            }
        });
        addressBookSearchTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                selectTab(1);
                Analytics.onEvent("search_contact_tap");
            }
        });
        groupSearchTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectTab(2);
                Analytics.onEvent("search_group_tap");
            }
        });
        chatLogSearchTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectTab(6);
                Analytics.onEvent("search_chathistory_tap");
            }
        });
        microServiceSearchTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectTab(3);
                Analytics.onEvent("search_service_tap");
            }
        });
        informationSearchTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectTab(4);
                Analytics.onEvent("search_news_tap");
            }
        });
        scheduleSearchTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectTab(5);
                Analytics.onEvent("search_schedule_tap");
            }
        });
        // 联系人列表-选择Item事件
        contactResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Rows that are not buddy items are ignored, and so are header and footer
                // positions, which return null or a non-SearchItem.
                SearchItem item = (SearchItem) arg0.getItemAtPosition(position);
                if (item == null || item.getType() != SearchItem.Type.BUDDY) {
                    return;
                }
                SearchHistoryManager.getInstance(context).addHistory(getKeyword());
                MyContactDetail.start(getActivity(), item.getBuddy().accid);
                Analytics.onEventParam("search_result_tap", "type", "contact");
            }
        });

        externalContactResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the section header, so row i of externalBuddies is at position i +
                // 1. The range check also drops the footer, which sits at size + 1.
                if (position > 0 && position <= externalBuddies.size()) {
                    ExternalBuddy buddy = externalBuddies.get(position - 1);
                    ExternalContactDetailFragment.start(getContext(), buddy.accid);
                }
            }
        });

        // 群列表-选择Item事件
        groupResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // 查看群详细信息
                SearchTeamBean teamBean = (SearchTeamBean) arg0.getItemAtPosition(position);
                if (teamBean == null) {
                    return;
                }
                SearchHistoryManager.getInstance(context).addHistory(getKeyword());

                // Opens the team chat only when the team is known locally and the user belongs to
                // it. Otherwise it opens the join page for the same tid.
                Team team = TeamManager.getInstance().getTeam(String.valueOf(teamBean.getTid()));
                if (team != null && team.isMyTeam()) {
                    // 进入聊天界面
                    TeamMessageActivity.start(getActivity(), String.valueOf(teamBean.getTid()));
                } else {
                    // 群信息
                    AdvancedTeamJoinActivity.start(getActivity(), String.valueOf(teamBean.getTid()));
                }
                Analytics.onEventParam("search_result_tap", "type", "group");
            }
        });

        // 聊天记录-选择Item事件
        chatRecordResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The keyword is saved before the null check, so tapping a header or footer row
                // also records it.
                SearchHistoryManager.getInstance(context).addHistory(getKeyword());

                // 聊天记录搜索结果
                MsgIndexRecord msgIndexRecord = (MsgIndexRecord) arg0.getItemAtPosition(position);
                if (msgIndexRecord == null) {
                    return;
                }
                // When a session has several matches, the list of matches for that session is
                // opened. A single match opens the session directly, with the message passed as
                // the msgAnchor extra. Session types other than P2P and Team open nothing, but the
                // analytics event still fires.
                if (msgIndexRecord.getCount() > 1) {
                    // 打开会话列表
                    SearchChatDetailActivity.start(getActivity(), msgIndexRecord.getQuery(), msgIndexRecord.getSessionType().getValue(), msgIndexRecord.getSessionId());
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("msgAnchor", msgIndexRecord.getMessage());
                    if (msgIndexRecord.getSessionType() == SessionTypeEnum.P2P) {
                        P2PMessageActivity.start(getActivity(), msgIndexRecord.getSessionId(), intent);
                    } else if (msgIndexRecord.getSessionType() == SessionTypeEnum.Team) {
                        TeamMessageActivity.start(getActivity(), msgIndexRecord.getSessionId(), intent);
                    }
                }
                Analytics.onEventParam("search_result_tap", "type", "chathistory");
            }
        });

        informationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchHistoryManager.getInstance(context).addHistory(getKeyword());
                selectTab(7);
            }
        });
    }

    private void searchExternalContacts(String keyword) {
        // Clears before searching, so an empty keyword leaves the section with no rows.
        externalBuddies.clear();
        if (!TextUtils.isEmpty(keyword)) {
            // Passes an empty search-type list, then keeps only friends with external permission,
            // capped at three. When there are more than three, the load-more footer shows the
            // total count.
            List<ExternalBuddy> externContacts = BuddySearch.searchExternal(keyword, new ArrayList<SearchUtil.SearchType>());
            externContacts = filterExternalFriends(externContacts);
            if (externContacts.size() > 3) {
                externalBuddies.addAll(externContacts.subList(0, 3));
                showExternalLoadMoreFooter(externContacts);
            } else {
                externalBuddies.addAll(externContacts);
                removeExternalLoadMoreFooter();
            }
        }
        externalContactAdapter.setItems(externalBuddies);
    }

    private void setupResultSections() {
        // 通讯录
        addSectionHeader(contactResultList, getString(R.string.main_tab_contact));
        addLoadMoreFooter(contactResultList, 1);
        // 外部联系人
        addSectionHeader(externalContactResultList, getString(R.string.general_search_main_search_external_title));
        // 群
        addSectionHeader(groupResultList, getString(R.string.team));
        addLoadMoreFooter(groupResultList, 2);
        // 聊天记录
        addSectionHeader(chatRecordResultList, getString(R.string.setting_clear_cache_chat_log));
        addLoadMoreFooter(chatRecordResultList, 3);
        // 微应用--footer
        addSectionHeader(serviceResultList, getString(R.string.main_tab_service));
        addLoadMoreFooter(serviceResultList, 4);
    }

    private void searchTeams(String keyword) {
        // The keyword is split on single spaces so the adapter can highlight each word. Matching
        // itself uses a ContactFilter built from the whole keyword.
        String[] words = keyword.split(" ");
        // load all teams if not loaded yet
        if (teams == null) {
            teams = TeamManager.getInstance().getAllTeams();
        }
        // With no teams, the method returns before touching groupAdapter, so the group section
        // keeps whatever it showed before.
        if (teams == null || teams.isEmpty()) {
            return;
        }

        JSONArray data = new JSONArray();
        ContactFilter filter = new ContactFilter(keyword);
        JSONArray noIconIds = new JSONArray();

        for (Team team : teams) {
            if (ContactSearch.matchesTeam(team, filter)) {
                SearchTeamBean bean = new SearchTeamBean();
                bean.setTid(team.getId());
                bean.setTname(team.getName());
                bean.setOwner(team.getCreator());
                // Teams with no cached avatar URL are collected and handed, with the adapter, to
                // loadMemberInfo after the data is set.
                String avatar = FavorUtil.getTeamAvatarUrlByTeamId(getActivity(), team.getId());
                if (TextUtils.isEmpty(avatar)) {
                    noIconIds.add(team.getId());
                }
                bean.setIcon(avatar);
                data.add(bean);
            }
            // The check comes after the match, so the loop stops right after the third matching
            // team.
            if (data.size() == 3) {
                break;
            }
        }

        groupAdapter.setKeywords(words);
        groupAdapter.setData(data);
        loadMemberInfo(noIconIds, groupAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host activity rather than the context passed in. Later code casts it to
        // GeneralSearchActivity when a history label is tapped.
        this.context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters. The views must exist before listeners are bound, history labels are
        // built, and headers and footers are added. The adapters are set last, after the headers
        // and footers.
        View root = inflater.inflate(R.layout.fragment_general_search_main, container, false);
        remoteSearcher = new ApiRequests(this);
        historyKeywords = SearchHistoryManager.getInstance(context).history;
        initViews(root);
        bindListeners();
        refreshHistoryLabels();
        setupResultSections();
        initAdapters();
        return root;
    }

    private void initAdapters() {
        searchItems = new ArrayList<>();
        // externalBuddies is created here, so search() must not run before onCreateView.
        externalBuddies = new ArrayList<>();
        contactAdapter = new ContactPhoneSearchAdapter(getActivity(), searchItems);

        groupAdapter = new SearchTeamAdapter(getActivity());

        chatRecords = new ArrayList<>();
        // chatRecordAdapter and contactAdapter keep references to chatRecords and searchItems,
        // which is why those lists are cleared and refilled instead of replaced.
        chatRecordAdapter = new ChatLogSearchAdapter(getActivity(), chatRecords, false);

        externalContactAdapter = createExternalContactAdapter();

        bindAdapters();
    }

    private void searchChatRecords(String keyword) {
        LuceneService luceneService = NIMClient.getService(LuceneService.class);
        // The query runs asynchronously. Results come back through onSearchResult, possibly after
        // the other sections have already been filled.
        InvocationFuture<List<MsgIndexRecord>> result = luceneService
                .searchAllSession(keyword, 3);
        result.setCallback(new RequestCallback<List<MsgIndexRecord>>() {
            @Override
            public void onSuccess(List<MsgIndexRecord> param) {
                onSearchResult(param);
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {
                // Exceptions are only logged, so the chat-record section keeps its previous rows.
                Logger2.error(GeneralSearchMainFragment.class, "Exception.", exception);
            }
        });
    }

    private void bindAdapters() {
        mainManager = AppManager.getInstance();
        serviceList = mainManager.getServiceList();
        // filteredServices is the list given to serviceAdapter. searchServices clears it in place
        // so the adapter sees each new result.
        filteredServices = new ArrayList<>();
        ServiceListAdapter.ServiceActionListener actionListener = new ServiceListAdapter.ServiceActionListener() {
            @Override
            public void onItemClicked(int position) {
                // A position is used only when there are filtered items. The service is opened by
                // its syskey value.
                if (filteredServices == null || filteredServices.isEmpty()) {
                    return;
                }
                JSONObject service = filteredServices.get(position);
                ServiceUtils.openServiceByCode(getActivity(), service.optString("syskey"));
            }

            @Override
            public void onAddAttendee(final int position) {
            }

            @Override
            public void onEvaluate(int position, String sysName, String url) {

            }
        };
        serviceAdapter = new MicroServiceSearchAdapter(getActivity(), filteredServices, actionListener);
        serviceResultList.setAdapter(serviceAdapter);
        groupResultList.setAdapter(groupAdapter);
        chatRecordResultList.setAdapter(chatRecordAdapter);
        contactResultList.setAdapter(contactAdapter);
        // Text filtering is turned on for the contact list only.
        contactResultList.setTextFilterEnabled(true);
        externalContactResultList.setAdapter(externalContactAdapter);
    }


    /**
     * 搜索微应用
     */
    private void searchServices(String keyword) {
        // With no services from AppManager, the method returns and the adapter keeps its previous
        // list.
        if (serviceList == null || serviceList.isEmpty()) {
            return;
        }
        if (filteredServices == null) {
            filteredServices = new ArrayList<>();
        } else {
            filteredServices.clear();
        }
        for (JSONObject service : serviceList) {
            // Matching is a plain substring test on sysname, so it is case sensitive and ignores
            // spaces in the keyword.
            if (!service.optString("sysname").contains(keyword)) {
                continue;
            }
            // The size check comes before add, so at most three services are kept. For example,
            // with five matches, the fourth match stops the loop.
            if (filteredServices.size() >= 3) {
                break;
            }
            filteredServices.add(service);
        }
        serviceAdapter.setKeyword(keyword);
        serviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The lists are set to null here. onSearchResult checks chatRecords for null because the
        // chat search callback can arrive after this point.
        searchItems = null;
        externalBuddies = null;
        serviceList = null;
        filteredServices = null;
        teams = null;
        chatRecords = null;
    }

    /**
     * 根据关键字搜索
     *
     * @param keyword 关键字
     */
    @Override
    public void search(String keyword) {
        // The keyword must not be null, since length() is called on it. An empty keyword brings
        // back the history layout and hides the result layout.
        this.keyword = keyword;
        if (keyword.length() > 0) {
            mainSearchLayout.setVisibility(View.GONE);
            searchResultLayout.setVisibility(View.VISIBLE);
            searchBuddies(keyword);
            searchExternalContacts(keyword);
            searchTeams(keyword);
            searchServices(keyword);
            searchChatRecords(keyword);
            informationContentText.setText(keyword);
            // A digits-only keyword shows the remote-search entry and returns early, which skips
            // hideRemoteSearch. Any other keyword hides the entry.
            if (CommonHelper.isDigitsOnly(keyword)){
                showRemoteSearchHint(keyword);
                return;
            }
        } else {
            mainSearchLayout.setVisibility(View.VISIBLE);
            searchResultLayout.setVisibility(View.GONE);
        }

        hideRemoteSearch();
    }

    private void onSearchResult(List<MsgIndexRecord> result) {
        // Skips results that arrive after onDestroy has set chatRecords to null, or a null result
        // from the service.
        if (result != null && chatRecords != null) {
            chatRecords.clear();
            chatRecords.addAll(result);
            chatRecordAdapter.notifyDataSetChanged();
            JSONArray tids = new JSONArray();
            // Indexes result by chatRecords.size(), which is safe because chatRecords was just
            // filled from result. Team sessions without a cached avatar are collected for
            // loadMemberInfo.
            for (int i = 0, len = chatRecords.size(); i < len; i++) {
                MsgIndexRecord record = result.get(i);
                if (record.getSessionType() == SessionTypeEnum.Team) {
                    if (TextUtils.isEmpty(FavorUtil.getTeamAvatarUrlByTeamId(getActivity(), record.getSessionId()))) {
                        tids.add(record.getSessionId());
                    }
                }
            }
            loadMemberInfo(tids, chatRecordAdapter);
        }
    }

    /**
     * 添加历史标签
     *
     * @param text 搜索的关键字
     */
    public void addHistoryLabel(String text) {
        // The limit is two label rows, each 14sp plus 32sp tall. For example, if 14sp is 42px and
        // 32sp is 96px, maxHeight is (42 + 96) * 2 = 276px.
        int maxHeight = (ScreenUtil.spToPx(14.0F) + ScreenUtil.spToPx(32.0F)) * 2;
        int maxWidth = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(20.0F);
        // 测量历史记录布局
        historyFlowLayout.measure(maxWidth, 1345);

        // 获取此时historyFlowLayout的实际高度，超过两行则不添加
        int height = historyFlowLayout.getMeasuredHeight();
        // Once the layout is already taller than two rows, the label is skipped without changing
        // hasRoomForHistory.
        if (height > maxHeight) {
            return;
        }

        final View child = LayoutInflater.from(context).inflate(R.layout.layout_history_label_tv, null);
        // 标签
        TextView label = (TextView) child.findViewById(R.id.tv_label);
        // Keywords longer than five characters after trimming get a fixed width of 250px. Shorter
        // ones keep the width from the layout.
        if (text.trim().length() > 5) {
            ViewGroup.LayoutParams params = label.getLayoutParams();
            params.width = 250;
            label.setLayoutParams(params);
        }
        label.setText(text);

        label.setBackgroundResource(R.drawable.bg_search_history_selector);

        ViewGroup.MarginLayoutParams params;
        // At exactly two rows, the label is added only if the remaining width on the last row is
        // more than the label's measured width plus its margins. Otherwise hasRoomForHistory
        // becomes false, which makes refreshHistoryLabels stop and trim the history.
        if (height == maxHeight) { // 刚好两行时判断剩余宽度
            int widthRemain = historyFlowLayout.getRemainWidth();
            child.measure(0, 0);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int marginWidth = 0;
            if (lp != null) { // 左右边距
                marginWidth = lp.leftMargin + lp.rightMargin;
            }
            // 剩余宽度不够时不再添加
            int preferViewWidth = marginWidth + child.getMeasuredWidth();
            if (widthRemain <= preferViewWidth) {
                hasRoomForHistory = false;
            } else {
                params = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                historyFlowLayout.addView(child, params);
            }
        } else {
            // 添加标签设置参数
            params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            historyFlowLayout.addView(child, params);
        }

        //  标签点击事件
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Runs the search for the label text and then copies it into the host's input,
                // which needs the host to be a GeneralSearchActivity.
                search(label.getText().toString());
                ((GeneralSearchActivity) context).setKeyword(label.getText().toString());
            }
        });
    }

    /**
     * 搜索好友
     */
    public void searchBuddies(String keyword) {
        // Clears first, so an empty keyword leaves no buddy rows. The adapter is notified in both
        // cases.
        searchItems.clear();
        if (!TextUtils.isEmpty(keyword)) {
            String[] words = keyword.split(" ");
            ArrayList<SearchUtil.SearchType> searchTypes = new ArrayList<>();
            List<Buddy> buddies = BuddySearch.search(keyword, searchTypes);
            // Copies at most the first three buddies. With five results, len is 3. With two, len
            // is 2.
            for (int i = 0, len = buddies.size() <= 3 ? buddies.size() : 3; i < len; i++) {
                SearchItem searchItem = new SearchItem();
                searchItem.setBuddy(buddies.get(i));
                searchItem.setType(SearchItem.Type.BUDDY);
                searchItems.add(searchItem);
            }
            contactAdapter.setKeywords(words);
            // The same list object that was passed to BuddySearch.search is given to the adapter
            // afterwards.
            contactAdapter.setSearchTypes(searchTypes);
            Analytics.onEventParam("srch_view", "trgt","ctcts_srch" );
        }
        // 通知adapter数据更改
        contactAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Repeats the search with the current keyword whenever the fragment becomes visible again.
        if (!hidden) {
            search(getKeyword());
        }
    }

    private void removeExternalLoadMoreFooter() {
        if (externalContactResultList != null && externalLoadMoreFooter != null) {
            externalContactResultList.removeFooterView(externalLoadMoreFooter);
        }
    }

    private void showRemoteSearchHint(String keyword) {
        String remoteHint = String.format(getString(R.string.footerview_search_external_contact), keyword);
        SpannableStringBuilder builder = new SpannableStringBuilder(remoteHint);
        // Colors the last keyword.length() characters of the hint, which assumes the keyword ends
        // the formatted string. For example, with keyword "12345" and a 20-character hint,
        // characters 15 to 20 are colored.
        builder.setSpan(new ForegroundColorSpan(
                        ContextCompat.getColor(getContext(), R.color.color_51BC72)),
                remoteHint.length() - keyword.length(), remoteHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        remoteSearchContentText.setText(builder);
        remoteSearchLayout.setVisibility(View.VISIBLE);
    }

    private void hideRemoteSearch() {
        if (remoteSearchLayout != null) {
            remoteSearchLayout.setVisibility(View.GONE);
        }
    }

    private void remoteSearchExternalContacts() {
        // Cancels an earlier query that is still running, so only the newest keyword's result is
        // handled.
        if (remoteSearchTask != null && remoteSearchTask.isRunning()) {
            remoteSearchTask.cancel();
        }
        SearchExternalContactParams params = new SearchExternalContactParams();
        params.keyword = keyword;
        remoteSearchTask = remoteSearcher.searchExternalContact(params, new ResultCallback<BaseEntity<List<ExternalBuddy>>>() {
            @Override
            public void onSuccess(BaseEntity<List<ExternalBuddy>> entity) {
                // A null body counts as no results. This local list is separate from the
                // externalBuddies field, so the rows on screen stay unchanged.
                ArrayList<ExternalBuddy> externalBuddies = entity.obj == null ? new ArrayList<ExternalBuddy>() : new ArrayList<>(entity.obj);
                if (externalBuddies.isEmpty()) {
                    showEmptyResultDialog();
                } else {
                    // One result is cached and opened directly, with !isFriend() passed as the
                    // last argument. Several results are cached and passed as a Serializable
                    // ArrayList under "contact_list" to ExternalContactRemoteSearchListFragment.
                    if (externalBuddies.size() == 1) {
                        ExternalBuddy buddy = externalBuddies.get(0);
                        BuddyManager.getInstance().cacheBuddy(buddy);
                        ExternalContactDetailFragment.startWithHideCorp(getActivity(), buddy.accid, !buddy.isFriend());
                    } else {
                        BuddyManager.getInstance().cacheBuddies(externalBuddies);
                        Bundle extras = new Bundle();
                        extras.putSerializable("contact_list", externalBuddies);
                        GenericFragmnetActivity.startFromContext(getActivity(),
                                ExternalContactRemoteSearchListFragment.class, extras);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                CommonHelper.showError(getActivity(),e);
            }
        });
    }

    private void showEmptyResultDialog() {
        // The dialog is built once and then reused. It is shown only when it is not already
        // showing, so repeated empty results do not stack dialogs.
        if (emptyResultDialog == null) {
            emptyResultDialog = AlertDialogs.showDialogById(getActivity(),
                    R.string.general_search_main_search_external_empty_dialog_title,
                    R.string.general_search_main_search_external_empty_dialog_content,
                    new int[]{R.string.confirm}, null, true, false);
        }
        if (!emptyResultDialog.isShowing()) {
            emptyResultDialog.show();
        }
    }

    private GenericListAdapter<ExternalBuddy> createExternalContactAdapter() {
        return new GenericListAdapter<>(getActivity(), new ItemViewAdapter<ExternalBuddy>() {
            @Override
            public View createView(Context context, int position, ExternalBuddy buddy) {
                View view = View.inflate(getContext(), R.layout.item_general_search_main_external_contact, null);
                XCRoundImageView portrait = (XCRoundImageView) view.findViewById(R.id.portrait);
                TextView name = (TextView) view.findViewById(R.id.name);
                TextView company = (TextView) view.findViewById(R.id.company);
                ImageView callPhone = (ImageView) view.findViewById(R.id.call_phone);
                // The views are stored in a fixed order: portrait, name, company, call button.
                // bindView reads them back by the same indexes 0 to 3.
                view.setTag(new ItemViewAdapter.ViewHolder(portrait, name, company, callPhone));
                return view;
            }

            @Override
            public void bindView(Context context, int position, View view, final ExternalBuddy buddy) {
                View[] views = ((ItemViewAdapter.ViewHolder) view.getTag()).getViews();
                XCRoundImageView portrait = (XCRoundImageView) views[0];
                TextView name = (TextView) views[1];
                TextView company = (TextView) views[2];
                ImageView callPhone = (ImageView) views[3];
                PickerImageLoader.loadImage(GeneralSearchMainFragment.this, buddy.friendIcon, portrait,R.drawable.avatar_def);
                CharSequence displayName;
                // Names are highlighted only for non-numeric keywords, split on spaces. A
                // digits-only keyword shows the plain name.
                if (!TextUtils.isEmpty(keyword) && !CommonHelper.isDigitsOnly(keyword)) {
                    String[] words = keyword.split(" ");
                    displayName = CommonHelper.highlightKeywords(buddy.friendName, words);
                } else {
                    displayName = buddy.friendName;
                }
                name.setText(displayName);
                company.setText(buddy.friendCompanyName);
                // The listener stays null when the buddy cannot be dialed, so a reused row drops
                // any dial listener from an earlier buddy along with hiding the button.
                View.OnClickListener dialListener = null;
                if (CallUtils.canDial(buddy)) {
                    callPhone.setVisibility(View.VISIBLE);
                    dialListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CallUtils.dialBuddy(buddy, GeneralSearchMainFragment.this.context);
                        }
                    };
                } else {
                    callPhone.setVisibility(View.GONE);
                }
                callPhone.setOnClickListener(dialListener);
            }
        });
    }

}
