/*
 * Shows the contacts tab: four fixed function entries (new friend applies, groups, department,
 * external contacts), followed by buddies grouped under letter sections, with a letter index bar,
 * pull-to-refresh and a search entry. onCreateView creates the two request helpers and then
 * initialize binds the views, builds the adapter, loads it and asks for add-buddy apply records.
 * On resume and on pull-to-refresh, the server buddy list is fetched and passed to
 * DataLoadTasks.updateBuddies, after which the adapter reloads. EventBus events and named refresh
 * keys trigger reloads or badge changes. The new-apply badge depends on hasAddBuddyApply and
 * newApplyItem.newCount.
 */
package com.ixvelor.sfim.tabcontact;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.activity.GenericFragmnetActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.api.DataLoadTasks;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.eventbus.misc.StubEvent;
import com.ixvelor.sfim.common.eventbus.meeting.BuddyChangedEvent;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.ui.dialog.ActionDialog;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.ui.listview.ListViewUtil;
import com.ixvelor.sfim.common.ui.liv.IndexController;
import com.ixvelor.sfim.common.ui.liv.LetterIndexView;
import com.ixvelor.sfim.companycontact.activity.CompanyContactActivity;
import com.ixvelor.sfim.contact.core.adapter.BaseContactItem;
import com.ixvelor.sfim.contact.core.adapter.ContactListAdapter;
import com.ixvelor.sfim.contact.core.item.ContactItem;
import com.ixvelor.sfim.contact.core.item.ContactItem2;
import com.ixvelor.sfim.contact.core.viewholder.ContactAdapterBase;
import com.ixvelor.sfim.contact.core.viewholder.ContactItemView;
import com.ixvelor.sfim.contact.fragment.AddBuddyApplyRecordFragment;
import com.ixvelor.sfim.contact.fragment.ExternalBuddyListFragment;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.AddBuddyApplyRecordBean;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.Contact;
import com.ixvelor.sfim.contact.query.BuddyQuery;
import com.ixvelor.sfim.main.fragment.MainTabFragment;
import com.ixvelor.sfim.main.fragment.TeamActivity;
import com.ixvelor.sfim.main.list.ContactBuddyHolder;
import com.ixvelor.sfim.search.activity.GeneralSearchActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import evvirel.commons.task.LifecycleTask;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.LoadingView;
import evvirel.commons.ui.StateRestorable;
import evvirel.commons.ui.refreshable.RefreshHeaderListener;
import evvirel.commons.ui.refreshable.RefreshableLayout;
import evvirel.commons.ui.refreshable.RefreshableViews;
import evvirel.commons.util.Logger2;

//通讯录
public class MyContactFragment extends MainTabFragment {

	/**
	 * One instance serves as both click and long-click listener and acts by item type. Type -1
	 * rows do nothing, type 0 rows open their function page and type 1 rows open the buddy detail.
	 */
	private final class ItemClickHandler implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ContactItem item = contactAdapter.getItem(position);
			if (item == null) {
				return;
			}
			int type = item.getItemType();
			// Type -1 is the view type bound to ContactItemView in initAdapter. Tapping those rows
			// has no effect.
			if (type == -1) {
				return;
			}
			if (type == 0) {
                FunctionItem.openFunction(getActivity(), item);
			} else if (type == 1) {

				// Type 1 items are registered with ContactBuddyHolder and are assumed to be
				// ContactItem2 wrapping a Buddy; any other Contact subtype here would throw
				// ClassCastException at the Buddy cast below.
				ContactItem2 dataItem = (ContactItem2) item;
				Contact contact = dataItem.getContact();
				if (contact == null) {
					return;
				}
				// The attention flag only adds an analytics event. The detail page opens either
				// way.
				if (((Buddy) contact).attention) {
					Analytics.onEventParam("vip_select_tap", "src", "contact_list");
				}
				MyContactDetail.start(getActivity(), contact.getContactId());
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			ContactItem item = contactAdapter.getItem(position);
			if (item == null) {
				return false;
			}
			// Only buddy rows get the delete dialog. Any non-null item still returns true, which
			// consumes the long press so no item click follows it.
			if (item.getItemType() == 1) {

				ContactItem2 dataItem = (ContactItem2) item;
				Contact contact = dataItem.getContact();
				// The buddy handed to markAsColleague is the one cached in BuddyManager under the
				// row's contact id, not the row's own Contact object.
				final Buddy buddy = BuddyManager.getInstance().getBuddy(contact.getContactId());
				ActionDialog dialog = new ActionDialog(getActivity());
				dialog.addItem(getString(R.string.del_friend), new ActionDialog.ActionCallback() {
					@Override
					public void onClick() {
						markAsColleague(buddy);
					}
				});
				dialog.show();
			}
			return true;
		}

	}

	private ListView contactList;
	private ContactListAdapter contactAdapter;
	private LoadingView loadingView;
	private RefreshableLayout refreshableLayout;
    private LinearLayout searchLayout;

	private ApiRequests contactApi;

	private View rootView;
	/**
	 * Built by setupLetterIndex from the adapter. initialize calls show() on it right afterwards.
	 */
	private IndexController letterIndexController;
	private Context hostActivity;
	/**
	 * The two call handles are kept so that a new request can cancel the previous one of the same
	 * kind.
	 */
	private LifecycleTask.Handle addBuddyNewCountCall;
	private LifecycleTask.Handle addBuddyApplyRecordsCall;
	private DataLoadTasks addBuddyApi;
	/**
	 * Set to true once loadAddBuddyApplyRecords gets a non-empty list and to false on an empty or
	 * null one. The clear-flag and external-delete refresh handlers return early while it is
	 * false.
	 */
	private boolean hasAddBuddyApply;
	/**
	 * The four function entries are kept as fields so getExtraItems returns the same instances on
	 * every load, and newCount set on newApplyItem survives adapter reloads.
	 */
	private FunctionItem newApplyItem = new FunctionItem(FunctionItem.TYPE_NEW_APPLY);
    private FunctionItem groupItem = new FunctionItem(FunctionItem.TYPE_GROUP);
    private FunctionItem departmentItem = new FunctionItem(FunctionItem.TYPE_DEPARTMENT);
    private FunctionItem externalItem = new FunctionItem(FunctionItem.TYPE_EXTERNAL_BUDDY);

	/**
	 * 初始化
	 */
	private void initialize() {
		// bindViews must run first because it creates the adapter and finds refreshableLayout and
		// contactList, which setupRefresh and setupLetterIndex both use.
		bindViews();
		setupRefresh();
		setupLetterIndex(rootView);
		letterIndexController.show();
		// This loads the adapter through its own query. The server fetch of buddies happens in
		// onResume and on pull-to-refresh.
		refreshList(true);
		loadAddBuddyApplyRecords();
		// Content is shown at once, without waiting for the asynchronous apply-record request.
		loadingView.showContent();
	}

	/**
	 * 字母索引栏
	 */
	private void setupLetterIndex(final View rootView) {
		LetterIndexView livIndex = (LetterIndexView) rootView.findViewById(R.id.livIndex);
		livIndex.setNormalColor(getResources().getColor(R.color.contacts_letters_color));

		ImageView imgBackLetter = (ImageView) rootView.findViewById(R.id.imgBackLetter);
		TextView lblLetterHit = (TextView) rootView.findViewById(R.id.lblLetterHit);

		// The adapter builds the controller, linking the letter bar, the hit label and the back
		// image to positions in contactList.
		letterIndexController = contactAdapter.createIndexController(contactList, livIndex, lblLetterHit, imgBackLetter);
	}

	/**
	 * 将联系人移到同事里
	 * 
	 * @param buddy
	 */
	private void markAsColleague(final Buddy buddy) {
		// Both callbacks dismiss this dialog, so it never outlives the request.
		LoadingDialog.show(getContext(), getString(R.string.data_loading), false);
		// The friend is deleted on the server by friendId. On success the local buddy is not
		// removed: its type is switched to COLLEAGUE and saved, then the list reloads.
		contactApi.deleteBuddy(buddy.friendId.longValue(), new ResultCallback<BaseEntity<Boolean>>() {

			@Override
			public void onError(Throwable error) {
				LoadingDialog.dismiss();
				CommonHelper.showError(getContext(), error);
			}

			@Override
			public void onSuccess(BaseEntity<Boolean> result) {
				LoadingDialog.dismiss();
				// The new type is saved to BuddyManager before refreshList(true) reloads the
				// adapter.
				buddy.friendType = Buddy.BuddyTypeEnum.COLLEAGUE.toString();
				// 刷新缓存
				BuddyManager.getInstance().saveBuddy(buddy);
				refreshList(true);
			}
		});
	}

	/**
	 * Fetches the full buddy list from the server and passes sync unchanged to updateBuddies.
	 * Every path, whether network error, empty list, update success or update failure, ends with
	 * setRefresh(false), so the pull-to-refresh indicator is cleared.
	 */
	private void loadContacts(final boolean sync) {

		contactApi.getBuddyList(new ResultCallback<BaseEntity<List<Buddy>>>() {

			@Override
			public void onError(Throwable error) {
				refreshableLayout.setRefresh(false);
			}

			@Override
			public void onSuccess(BaseEntity<List<Buddy>> result) {
				List<Buddy> buddies = result.obj;
				// A null or empty server list leaves the local data as it is and only stops the
				// refresh indicator.
				if (buddies != null && !buddies.isEmpty()) {
					addBuddyApi.updateBuddies(false, buddies, sync, new ResultCallback<Object>() {
						@Override
						public void onSuccess(Object result) {
							refreshList(true);
							if (contactAdapter != null) {
								contactAdapter.notifyDataSetChanged();
							}
							refreshableLayout.setRefresh(false);
						}

						@Override
						public void onError(Throwable error) {
							CommonHelper.showError(getContext(), error);
							refreshableLayout.setRefresh(false);
						}
					});
				} else {
					refreshableLayout.setRefresh(false);
				}

			}
		});

	}

	private void bindViews() {
		// The adapter is created before the ListView is found so that setAdapter below receives a
		// non-null adapter.
		initAdapter();
		loadingView = (LoadingView) rootView.findViewById(R.id.loading_view);
		refreshableLayout = (RefreshableLayout) rootView.findViewById(R.id.refreshable_content);
		// The header view is cast to RefreshHeaderListener, styled, and registered as the layout's
		// header handler.
		RefreshHeaderListener headerHandler = (RefreshHeaderListener) rootView.findViewById(R.id.refreshable_header);
		CommonHelper.styleRefreshHeader(headerHandler);
		refreshableLayout.setHeaderHandler(headerHandler);

		contactList = (ListView) rootView.findViewById(R.id.lvContacts);
		contactList.setAdapter(contactAdapter);
		ItemClickHandler handler = new ItemClickHandler();
		contactList.setOnItemClickListener(handler);
		contactList.setOnItemLongClickListener(handler);

		//放大镜即搜索入口
		searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_contact_search_layout);
		searchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 开启搜索
				GeneralSearchActivity.launch(getActivity());

				Analytics.onEventParam("search_tap", "src", "contact");
			}
		});
	}

	/**
	 * 刷新列表数据
	 */
	private void refreshList(boolean notify) {
		// EventBus is registered in onCreate, before onCreateView builds the adapter, so an event
		// can arrive while the adapter is still null. In that case it is built here on demand.
		if (contactAdapter == null) {
			initAdapter();
		}
		contactAdapter.load(notify);
	}

	/**
	 * 初始化适配器
	 */
    private void initAdapter() {
        BuddyQuery buddyQuery = new BuddyQuery(new int[] { 6 });
        // getExtraItems returns the same four field instances on every load, in fixed order: new
        // applies, groups, department, external contacts. Badge counts set on newApplyItem
        // therefore carry over across reloads.
        contactAdapter = new ContactListAdapter(getActivity(), new SectionHeaderItem(), buddyQuery) {

            @Override
            protected void onPreLoad() {
                Logger2.debug(MyContactFragment.class, "onPreLoad");
            }

            @Override
            protected void onPostLoad(boolean hasData, String source, boolean async) {
                Logger2.debug(MyContactFragment.class, "onPostLoad");
            }

            @Override
            protected List<ContactItem> getExtraItems() {
                List<ContactItem> fakeItems = new ArrayList<ContactItem>();

                fakeItems.add(newApplyItem);
                fakeItems.add(groupItem);
                fakeItems.add(departmentItem);
                fakeItems.add(externalItem);

                return fakeItems;
            }
        };
        // These view-type keys must match getItemType values. FunctionItem returns 0 and the click
        // handler treats 1 as ContactItem2 buddy rows.
        contactAdapter.addViewHolder(-1, ContactItemView.class);
        contactAdapter.addViewHolder(0, FunctionViewHolder.class);
        contactAdapter.addViewHolder(1, ContactBuddyHolder.class);
    }

	/**
	 * 设置下拉刷新
	 */
	private void setupRefresh() {
		// Pull-to-refresh calls loadContacts(false). Each of its outcomes turns the refresh state
		// off again.
		refreshableLayout.setRefreshHandler(new RefreshableViews() {

			@Override
			protected void onRefresh(RefreshableLayout refreshableLayout) {
				loadContacts(false);
			}
		});
	}

	private void loadAddBuddyApplyRecords() {
		// A previous call still in flight is cancelled, so two requests never overlap.
		if (addBuddyApplyRecordsCall != null && !addBuddyApplyRecordsCall.isCancelled()) {
			addBuddyApplyRecordsCall.cancel();
		}

		// A non-empty list sets the flag and chains the unread-count request. An empty or null
		// list clears the flag and leaves newCount at its previous value. Errors are only logged,
		// and the flag keeps its old value.
		addBuddyApplyRecordsCall = addBuddyApi.loadBuddyApplies(false, new ResultCallback<List<AddBuddyApplyRecordBean>>() {
			@Override
			public void onSuccess(List<AddBuddyApplyRecordBean> result) {
				if (result == null || result.isEmpty()) {
					hasAddBuddyApply = false;
				} else {
					hasAddBuddyApply = true;
					loadAddBuddyNewCount();
				}
			}

			@Override
			public void onError(Throwable error) {
				Logger2.error(MyContactFragment.class, "query add buddy apply record list faile.", error);
			}
		});
	}

	private void loadAddBuddyNewCount() {
		if (addBuddyNewCountCall != null && !addBuddyNewCountCall.isCancelled()) {
			addBuddyNewCountCall.cancel();
		}

		// A null count leaves newCount unchanged, but the adapter is still notified.
		addBuddyNewCountCall = addBuddyApi.loadBuddyApplyCount(false, new ResultCallback<Integer>() {
			@Override
			public void onSuccess(Integer result) {
				if (result != null) {
					newApplyItem.newCount = result.intValue();
				}
				contactAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(Throwable error) {
				Logger2.error(MyContactFragment.class, "query add buddy apply new count.", error);
			}
		});
	}

	@Override
	protected void bindRefreshTypes(Map<String, StateRestorable> refreshbleMap) {
		super.bindRefreshTypes(refreshbleMap);
		refreshbleMap.put("BUDDY_INFO_UPDATE", new StateRestorable() {
			@Override
			public void restoreState(Bundle savedInstanceState) {
				if (contactAdapter != null) {
					contactAdapter.notifyDataSetChanged();
				}
			}
		});

		refreshbleMap.put("clear_all_add_buddy_new_flag", new StateRestorable() {
			@Override
			public void restoreState(Bundle savedInstanceState) {
				// With no known apply records there is no badge to clear. Otherwise the count is
				// set to 0 and the rows are redrawn.
				if (!hasAddBuddyApply) {
					return;
				}
				newApplyItem.newCount = 0;
				contactAdapter.notifyDataSetChanged();
			}
		});

		refreshbleMap.put("external_buddy_delete", new StateRestorable() {
			@Override
			public void restoreState(Bundle savedInstanceState) {
				// Reloads the records only when some were known before. An empty reply then sets
				// hasAddBuddyApply back to false.
				if (!hasAddBuddyApply) {
					return;
				}
				loadAddBuddyApplyRecords();
			}
		});

		refreshbleMap.put("receive_add_buddy_apply", new StateRestorable() {
			@Override
			public void restoreState(Bundle savedInstanceState) {
				// Always reloads, so a new apply can turn hasAddBuddyApply from false to true and
				// fetch the badge count.
				loadAddBuddyApplyRecords();
			}
		});
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy. Both onEventMainThread handlers reload
		// the list on the main thread.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.contacts, container, false);
		// Both helpers must exist before initialize: bindViews and refreshList use the adapter,
		// and loadAddBuddyApplyRecords uses addBuddyApi.
		contactApi = new ApiRequests(this);
		addBuddyApi = new DataLoadTasks(this);

		initialize();
		hostActivity = getActivity();
		return rootView;
	}

	@Override
	public void onCurrent() {
		super.onCurrent();
		Analytics.onEvent("ctcts_list_view");
	}

	@Override
	public void onCurrentTabActionBarDoubleTap() {
		super.onCurrentTabActionBarDoubleTap();
		// A double tap on the tab's action bar scrolls the list back to its first row.
		ListViewUtil.scrollToPosition(contactList, 0, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(StubEvent event) {
		refreshList(true);
	}

	public void onEventMainThread(BuddyChangedEvent event) {
		 refreshList(true);
	}


    @Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, but only when AccountManager returns a non-empty account.
		if (!TextUtils.isEmpty(AccountManager.getAccount())) {
			loadContacts(false);
		}
	}

	/**
	 * 通讯录顶部功能入口的视图
	 */
	public static final class FunctionViewHolder extends ContactAdapterBase<FunctionItem> {
		private ImageView iconView;
		private TextView nameView;
		private TextView countView;

		@Override
		public View inflateView(LayoutInflater inflater) {
			View rootView = inflater.inflate(R.layout.item_contact_function, null);

			iconView = (ImageView) rootView.findViewById(R.id.iv_fun_img);
			nameView = (TextView) rootView.findViewById(R.id.tv_fun_name);
			countView = (TextView) rootView.findViewById(R.id.new_count);

			return rootView;
		}

		@Override
		public void bindView(ContactListAdapter adapter, int position, FunctionItem item) {
			if (item.functionType == FunctionItem.TYPE_NEW_APPLY) {
				nameView.setText(context.getString(R.string.my_contact_fragment_func_item_new_apply));
				iconView.setImageResource(R.drawable.icon_new_apply_group);
				if (item.newCount > 0) {
					// Counts above 99 are capped: 5 shows "5", 99 shows "99", and 150 shows "99+".
					countView.setText(item.newCount > 99 ? "99+" : "" + item.newCount);
					countView.setVisibility(View.VISIBLE);
				} else {
					countView.setVisibility(View.GONE);
				}
			} else if (item.functionType == FunctionItem.TYPE_GROUP) {
				nameView.setText(context.getString(R.string.main_tab_group));
				iconView.setImageResource(R.drawable.icon_contact_group);
				countView.setVisibility(View.GONE);
			} else if (item.functionType == FunctionItem.TYPE_DEPARTMENT) {
				nameView.setText(context.getString(R.string.deptcontact));
				iconView.setImageResource(R.drawable.icon_contact_department);
				countView.setVisibility(View.GONE);
			} else if (item.functionType == FunctionItem.TYPE_EXTERNAL_BUDDY) {
				nameView.setText(context.getString(R.string.contact_external_contacts));
				iconView.setImageResource(R.drawable.external_member);
				countView.setVisibility(View.GONE);
			} else {
				return;
			}
		}
	}

    /**
     * Section setup passed to the adapter: a "?" group is added first, then the letter groups.
     */
    private static final class SectionHeaderItem extends BaseContactItem {

        public SectionHeaderItem() {
            addGroup("?", -1, "");
            addLetterGroups(0);
        }

    }
	
	/**
	 * A function entry with item type 0 and a null section key. functionType selects the page to
	 * open, and newCount drives the badge.
	 */
	public static final class FunctionItem extends ContactItem {
		public static final int TYPE_NEW_APPLY = 0;
		public static final int TYPE_GROUP = 1;
		public static final int TYPE_DEPARTMENT = 2;
		public static final int TYPE_EXTERNAL_BUDDY = 3;

		private int functionType;
		private int newCount;

		public FunctionItem(int functionType) {
			this.functionType = functionType;
		}

		@Override
		public int getItemType() {
			return 0;
		}

		@Override
		public String getSectionKey() {
			return null;
		}

		/**
		 * TYPE_GROUP opens TeamActivity. TYPE_DEPARTMENT opens CompanyContactActivity and logs an
		 * event. TYPE_EXTERNAL_BUDDY and TYPE_NEW_APPLY open their fragment in
		 * GenericFragmnetActivity. Any other type, or an item that is not a FunctionItem, does
		 * nothing.
		 */
		static void openFunction(Context context, ContactItem contactItem) {
			if (contactItem instanceof FunctionItem) {
				FunctionItem functionItem = (FunctionItem) contactItem;

				if (functionItem.functionType == TYPE_GROUP) {
				    TeamActivity.start(context);
				} else if (functionItem.functionType == TYPE_DEPARTMENT) {
					CompanyContactActivity.start(context);
					Analytics.onEvent("dept_ctcts_tap");
				} else {

					Class pageClass = null;

					if (functionItem.functionType == TYPE_EXTERNAL_BUDDY) {

						pageClass = ExternalBuddyListFragment.class;
					} else if (functionItem.functionType == TYPE_NEW_APPLY) {

						pageClass = AddBuddyApplyRecordFragment.class;
					} else {

						return;
					}

					GenericFragmnetActivity.startFromContext(context, pageClass, null);
				}
			}

		}

	}
}
