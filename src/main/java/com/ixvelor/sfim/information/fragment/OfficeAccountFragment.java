/*
 * Builds the company-account tab: a swipe-menu list that merges live service information with
 * followed accounts from local storage, ordered by priority, pin state and time. onCreate
 * registers with EventBus for the fragment's whole life. onCreateView builds the views and calls
 * loadData, which fills the list from the local stores and then sends MyAccountListRequest.
 * InfoCategoryEvent, InfoSelectEvent and ServiceInfoEvent each lead to reloadItems, which rebuilds
 * the list from the stores and reads nothing from the events except InfoCategoryEvent's flags.
 * Clicking an item opens it, marks it read in the store that matches its type, and records
 * analytics.
 */
package com.ixvelor.sfim.information.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.eventbus.information.InfoCategoryEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoHeaderEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoSelectEvent;
import com.ixvelor.sfim.common.eventbus.information.ServiceInfoEvent;
import com.ixvelor.sfim.common.http.information.MyAccountListRequest;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.information.adapter.InformationListAdapter;
import com.ixvelor.sfim.information.dialog.ServiceInformationDao;
import com.ixvelor.sfim.information.dialog.InformationTracker;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemWrapper;
import com.ixvelor.sfim.information.model.ServiceInformationBean;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.notice.view.SwipeRefreshLayout;
import com.ixvelor.sfim.analytics.Analytics;
import com.solrodor.Widget.swipemenulistview.SwipeMenu;
import com.solrodor.Widget.swipemenulistview.SwipeMenuCreator;
import com.solrodor.Widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 公司号 fragment
 *
 */
public class OfficeAccountFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Set by onRefresh and cleared by the InfoCategoryEvent handler, which uses it to stop the
	 * refresh animation only when one is running.
	 */
	private boolean refreshing = false;  // 当前是否下拉刷新状态
	private View rootView;   // 布局对象
	private View loadingView;   // 刷新动画对象
	private TextView hintText;  // 刷新提示文本
	private SwipeMenuListView listView;  // 消息列表
	private SwipeRefreshLayout refreshLayout;

	private String TAG = "OfficeAccountFragment";
	private InformationListAdapter adapter;  // 数据适配器
	/**
	 * The list given to the adapter. Every change refills it in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<InformationItemWrapper> items;  // 消息列表数据

	/**
	 * Assigned in loadData and read by buildItems, so loadData must run before any call to
	 * reloadItems.
	 */
	private MessageStore infoDao;
	private AppManager mainManager;

	/** 置顶信息比较器 */
	private static Comparator<InformationItemWrapper> INFO_COMPARATOR = new Comparator<InformationItemWrapper>() {
		@Override
		public int compare(InformationItemWrapper lhs, InformationItemWrapper rhs) {
			if (lhs.isHighPriority() == true && rhs.isHighPriority() == false) {
				return -1;
			} else if (rhs.isHighPriority() == true && lhs.isHighPriority() == false) {
				return 1;
			}

			// True when exactly one of the two is pinned; that one goes first.
			if (lhs.isTop() ^ rhs.isTop()) {
				return lhs.isTop() ? -1 : 1;
			}

			if (lhs.isTop() && rhs.isTop()) {
				// 二者都在顶部，按置顶时间比较
				return lhs.getTopTime() > rhs.getTopTime() ? -1 : (lhs.getTopTime() < rhs.getTopTime() ? 1 : 0);
			}

			// 二者都不在顶部，按时间比较
			return lhs.getPublishTime() > rhs.getPublishTime() ? -1 : (lhs.getPublishTime() < rhs.getPublishTime() ? 1 : 0);
		}
	};

	/**
	 * 公司号信息已读
     */
	private void saveInformation(InformationBean infor) {
		final MessageStore messageStore = MessageStore.getInstance(getActivity());
		// Marks the account message as read, then posts InfoHeaderEvent carrying the same bean.
		messageStore.markInformationRead(infor);

		InfoHeaderEvent infoHeaderEvent = new InfoHeaderEvent();
		infoHeaderEvent.information = infor;
		EventBus.getDefault().post(infoHeaderEvent);
	}

	/**
	 * 服务实况已读
     */
	private void saveServiceInformation(ServiceInformationBean information) {
		ServiceInformationDao dao = ServiceInformationDao.getInstance(getActivity());
		dao.markRead(information, true);
	}

	/**
	 * 初始化View
     */
	private void initViews() {
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

		loadingView = rootView.findViewById(R.id.information_progessbar);
		hintText = (TextView) loadingView.findViewById(R.id.hintTv);

		listView = (SwipeMenuListView) rootView.findViewById(R.id.information_main_list);
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				switch (menu.getViewType()) {
					case 0:
						break;
					default:
						break;
				}
			}
		};
		listView.setMenuCreator(creator);

		items = new ArrayList<>();
		adapter = new InformationListAdapter(getActivity(), items, InformationListAdapter.InformationType.OFFICEACCOUNT);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// clickItem runs while the item is still in its current state. Only afterwards is
				// the row shown as read and persisted.
				InformationItemWrapper item = items.get(position);
				item.clickItem(getActivity());
				item.setUnreadStatus(false);
				adapter.notifyDataSetChanged();

				Analytics.onEvent(getActivity(), "public-number-content-detail", "");
				persistItem(item);
				trackItemClick(item);
			}
		});
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				InformationItemWrapper item = items.get(position);
				boolean isTop;
				long topTime;

				// View type 0 unpins the item and resets its pin time to 0. Type 1 pins it with
				// the current time, so the latest pin sorts first among pinned items. Any other
				// type does nothing.
				switch (menu.getViewType()) {
					case 0:
						// 取消置顶
						isTop = false;
						topTime = 0L;
						break;
					case 1:
						// 置顶
						isTop = true;
						topTime = System.currentTimeMillis();
						break;
					default:
						return;
				}
				item.setTop(isTop, topTime);
				// Sorting right away moves the item into or out of the pinned group.
				Collections.sort(items, INFO_COMPARATOR);
				adapter.notifyDataSetChanged();
			}
		});

		refreshLayout.setOnRefreshListener(this);
	}

	/**
	 * 消息项已读
	 *
	 * @param wrapper
     */
	private void persistItem(InformationItemWrapper wrapper) {
		// 1: 公司号消息，2: 服务实况
		if (wrapper.getItemType() == 1) {
			// The cast relies on type-1 items wrapping an InformationBean and type-2 items
			// wrapping a ServiceInformationBean. Items of any other type are not marked as read.
			InformationBean bean = (InformationBean) wrapper.getItem();
			saveInformation(bean);
		} else if (wrapper.getItemType() == 2) {
			ServiceInformationBean information = (ServiceInformationBean) wrapper.getItem();
			saveServiceInformation(information);
		}
	}

	/**
	 * 初始化相关数据
	 */
	private void loadData() {
		// Both singletons are fetched here and reused by buildItems and loadServiceInfos on every
		// later reload.
		infoDao = MessageStore.getInstance(getActivity());
		mainManager = AppManager.getInstance();
		items.clear();
		items.addAll(buildItems());
		Collections.sort(items, INFO_COMPARATOR);
		adapter.notifyDataSetChanged();

		// Local data is already on screen before this network request is sent.
		MyAccountListRequest request = new MyAccountListRequest();
		request.execute();
	}

	/**
	 * 消息项点击统计
     */
	private static void trackItemClick(InformationItemWrapper wrapper) {
		// A null wrapper, or an item of any type other than 1, records nothing.
		if (wrapper == null) {
			return;
		}

		if (wrapper.getItemType() == 1) {
			InformationBean bean = (InformationBean) wrapper.getItem();
			InformationBean.InformationType infoType = bean.getType();
			if (infoType == null) {
				return;
			}

			// Only group-account and news-centre types are tracked. Other types, and a null type,
			// record nothing.
			if(infoType == InformationBean.InformationType.GROUPACCOUNT) {
				InformationTracker.trackZzhView(bean, "zxzxtab_zzh");
			}
			else if(infoType == InformationBean.InformationType.NEWSCENTER) {
				InformationTracker.trackXwzxView("zxzxtab_xwzx");
			}
		}
	}

	/**
	 * 重新加载页面 item
	 */
	private void reloadItems() {
		// The same rebuild as loadData, but without the network request.
		items.clear();
		items.addAll(buildItems());
		Collections.sort(items, INFO_COMPARATOR);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 实况消息
     */
	private List<ServiceInformationBean> loadServiceInfos() {
		// Each entry is a JSON object expected to hold a "syskey" string.
		List<JSONObject> serviceSyskeys = mainManager.getAllOfficeApps();
		List<ServiceInformationBean> beans = new ArrayList<>();
		if (serviceSyskeys != null && !serviceSyskeys.isEmpty()) {
			try {

				// Reversing puts the last apps first. Collections.sort is stable, so this order
				// survives only among items the comparator ranks as equal.
				Collections.reverse(serviceSyskeys);
				for (int i = 0; i < serviceSyskeys.size(); i++) {
					JSONObject business = serviceSyskeys.get(i);
					// JSONObject.getString throws when the key is missing, which ends the whole
					// loop. Beans found before that point are still returned.
					String syskey = business.getString("syskey");
					if (TextUtils.isEmpty(syskey)) {
						continue;
					}

					ServiceInformationDao dao = ServiceInformationDao.getInstance(getActivity());
					// Apps with no stored service information are skipped.
					ServiceInformationBean information = dao.findBySyskey(syskey);
					if (information != null) {
						beans.add(information);
					}
				}
			} catch (Exception e) {
				LogUtil.error(TAG, Log.getStackTraceString(e));
			}
		}

		return beans;
	}

	/**
	 * 消息列表装配
	 *
	 * @return List<InformationItemWrapper>
     */
	private List<InformationItemWrapper> buildItems() {
		// This local list hides the items field. Service entries go in first and followed accounts
		// after; the caller's sort sets the final order.
		List<InformationItemWrapper> items = new ArrayList<>();
		List<ServiceInformationBean> serviceInfos = loadServiceInfos();

		//实况消息
		if (serviceInfos != null && !serviceInfos.isEmpty()) {
			for (int i = 0; i < serviceInfos.size(); i++) {
				InformationItemWrapper wrapper = new InformationItemWrapper();
				wrapper.setItem(serviceInfos.get(i));
				items.add(wrapper);
			}
		}

		//公众号消息
		List<InformationBean> followedInfos = infoDao.queryFollowedInformations(true, true);
		if (followedInfos != null && !followedInfos.isEmpty()) {
			for (int i = 0; i < followedInfos.size(); i++) {
				InformationItemWrapper wrapper = new InformationItemWrapper();
				wrapper.setItem(followedInfos.get(i));
				items.add(wrapper);
			}
		}
		return items;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts from onCreate to onDestroy, which is longer than the view's life.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.information_tab_layout, null);
		initViews();  // 初始化布局对象
        loadData();  // 初始化数据
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 订阅状态改变 广播
	 * @param event
     */
	public void onEventMainThread(InfoSelectEvent event) {
		reloadItems();
	}

	/**
	 * 获取我的关注列表 广播
	 * @param infoEvent
	 */
	public void onEventMainThread(InfoCategoryEvent infoEvent) {
		// Stops the refresh animation whenever one is running, even if the event brings no new
		// data.
		if (refreshing) {
			refreshing = false;
			refreshLayout.setRefreshing(false);
			refreshLayout.stopRefresh();
		}
		// The list is rebuilt only when the event marks a load or a refresh.
		if (infoEvent.loading || infoEvent.refreshing) {
			reloadItems();
		}
	}

	/**
	 * 服务实况 广播
     */
	public void onEventMainThread(ServiceInfoEvent serviceInfoEvent) {
		reloadItems();
	}

	@Override
	public void onLoose() {
		// The pull callbacks only change the hint text. onRefresh also starts the request.
		hintText.setText(this.getResources().getString(R.string.fresh_header_hint_ready));
	}

	@Override
	public void onNormal() {
		hintText.setText(this.getResources().getString(R.string.fresh_header_hint_normal));
	}

	@Override
	public void onRefresh() {
		// Marks that a refresh is running, so the next InfoCategoryEvent ends it.
		refreshing = true;
		hintText.setText(this.getResources().getString(R.string.fresh_header_hint_loading));
		MyAccountListRequest request = new MyAccountListRequest();
		request.execute();
	}
}
