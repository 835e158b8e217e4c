/*
 * Shows a list of recommended subscription accounts loaded from the server and lets the user
 * follow or open each one. onCreateView registers with EventBus and fires SubscriptionListRequest.
 * The returned list reaches onEventMainThread(InfoArticleListEvent), which refills beans. A follow
 * tap from the adapter, or a click on a row, stores selectedPosition. The InfoSearchEvent and
 * InfoTagEvent handlers then apply their outcome to the bean at that index, write it to
 * MessageStore and rebroadcast it as InfoSelectEvent.
 */
package com.ixvelor.sfim.information.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.ActivityHolder;
import com.ixvelor.sfim.common.eventbus.information.InfoArticleListEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoSearchEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoSelectEvent;
import com.ixvelor.sfim.common.eventbus.information.InfoTagEvent;
import com.ixvelor.sfim.common.http.information.FollowRequest;
import com.ixvelor.sfim.common.http.information.SubscriptionListRequest;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.information.activity.SubscriptionDetailActivity;
import com.ixvelor.sfim.information.activity.SubscriptionInfoListActivity;
import com.ixvelor.sfim.information.adapter.FollowListAdapter;
import com.ixvelor.sfim.information.model.InformationBean;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class BestRecommendFragment extends Fragment implements FollowListAdapter.RecommendFollowListener {
	private View contentView;
	private ListView listView;
    /**
     * Index into beans of the row last clicked or followed. The event handlers read it to decide
     * which bean a result applies to, so it must still be a valid index when they run.
     */
    private int 	selectedPosition;
	private FollowListAdapter adapter;
	private List<InformationBean>beans;

	/** 初始化ListView */	
	private void initListView(){
		listView = (ListView) contentView.findViewById(R.id.lv_best_recommend);
	}
	
	/**
	 * Copies the followed flag onto every entry in beans that has the same info id, so repeated
	 * entries for one account show the same state. Returns with no change if bean is null or the
	 * list is null or empty.
	 */
	private void updateBean(InformationBean bean) {
		if (bean == null || beans == null || beans.isEmpty()) {
			return;
		}
		
		for (int i = 0; i < beans.size(); i++) {
			if (bean.getInfoId().equals(beans.get(i).getInfoId())) {
				beans.get(i).setFollowed(bean.isFollowed());
			}
		}
	}

	/** 初始化适配器 */
	private void initAdapter() {
		beans = new ArrayList<InformationBean>();
		// Passes this fragment as the adapter's RecommendFollowListener, so follow taps on a row
		// reach onRecommendFollow.
		adapter = new FollowListAdapter(getActivity(), beans, null, this);
		listView.setAdapter(adapter);
	}

	/** 触发订阅状态改变事件 */
	private static void postBeanChanged(InformationBean bean) {
		InfoSelectEvent event = new InfoSelectEvent();
		event.information = bean;
		// OfficeAccountFragment rebuilds its list whenever it receives this event.
		EventBus.getDefault().post(event);
	}
	/** 初始化ListView item点击响应 */
	private void initItemClick(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                // Recorded here so that an InfoTagEvent or InfoSearchEvent handled later acts on
                // this row.
                selectedPosition = position;
                InformationBean bean = beans.get(position);
				// A followed account opens its article list; an account not yet followed opens its
				// detail page.
				if (bean.isFollowed()) {
					SubscriptionInfoListActivity.start(getActivity(), bean, "3");
				} else {
					SubscriptionDetailActivity.start(getActivity(), bean.getInfoId(), "3");
				}
			}
		});
	}

	/** 请求服务端获取推荐订阅号列表 */
	private void loadRecommendations(){
		// The dialog stays up until the InfoArticleListEvent handler dismisses it.
		LoadingDialog.show(getActivity(), getString(R.string.loading));
		SubscriptionListRequest request = new SubscriptionListRequest();
		request.execute();
	}

	@Override
	public void onRecommendFollow(int position) {
        selectedPosition = position;
		InformationBean bean = beans.get(position);
		// An account that is already followed sends no request and shows no dialog.
		if (bean.isFollowed()) {
			return;
		}

		LoadingDialog.show(getActivity(), getString(R.string.loading));
		// The result is not read here. The state change happens in the event handlers, which rely
		// on the selectedPosition set above.
		FollowRequest request = new FollowRequest(bean.getInfoId());
		request.execute();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_best_recommend,null);
		// Registered here and unregistered in onDestroyView, so the two stay paired if the view is
		// recreated.
		EventBus.getDefault().register(this);
		initListView();
		initAdapter();
		initItemClick();
		loadRecommendations();
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/** 处理推荐订阅号列表的返回结果 */
	public void onEventMainThread(InfoArticleListEvent event){
		LoadingDialog.dismiss();
		// A failed response only dismisses the dialog and keeps the current rows. A successful
		// response with no articles hides the list.
		if(event.success){
			if(event.articles!=null && !event.articles.isEmpty()){
				listView.setVisibility(View.VISIBLE);
				// Replaces all current entries with the server's articles before refreshing the
				// adapter.
				beans.clear();
				beans.addAll(event.articles);
				adapter.notifyDataSetChanged();
			}else{
				listView.setVisibility(View.GONE);
			}
		}
	}

	public void onEventMainThread(InfoSearchEvent event) {
		// Acts only when the activity that ActivityHolder reports as current has the same class as
		// this fragment's host. Results that arrive while another screen is in front are ignored.
		if (ActivityHolder.getInstance().getActivity().getClass() != getActivity().getClass()) {
			return;
		}

		LoadingDialog.dismiss();
		InformationBean bean = beans.get(selectedPosition);
		if (event.success) {
			bean.setFollowed(true);
			updateBean(bean);
			adapter.notifyDataSetChanged();
			final MessageStore messageStore = MessageStore.getInstance(getActivity());
			// Stores the now-followed account locally before the change is broadcast.
			messageStore.saveInformation(bean);

			postBeanChanged(bean);
		} else {
			// On failure the bean keeps its previous state and only a toast is shown.
			ToastUtil.show(getActivity(), getString(R.string.concern_faild));
		}
	}

	public void onEventMainThread(InfoTagEvent event) {
		if (ActivityHolder.getInstance().getActivity().getClass() != getActivity().getClass()) {
			return;
		}
		
		LoadingDialog.dismiss();
		// A failure here is silent: the dialog is dismissed and nothing else changes.
		if (event.success) {
			// Marks the selected bean as not followed, updates its stored fields and broadcasts
			// it, mirroring the success path above.
			InformationBean bean = beans.get(selectedPosition);
			bean.setFollowed(false);
			updateBean(bean);
			adapter.notifyDataSetChanged();
			final MessageStore messageStore = MessageStore.getInstance(getActivity());
			messageStore.updateInformationFields(bean);

			postBeanChanged(bean);
		}
	}
}
