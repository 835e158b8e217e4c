/*
 * Runs local data reads and writes as cancellable tasks. Each task method wraps one piece of work
 * in a BackgroundWork, hands it to executeTask with the caller's emitter and async flag, and
 * registers the producer through execute with a ResultCallback that receives compute's return
 * value. The work touches buddy-apply records, the buddy list, information and service-information
 * records, setting preferences, office-app lists, and image files and caches, and the two
 * buddy-apply writes send a refresh broadcast when they succeed. Instances come from getInstance,
 * which makes one shared instance, or from the Activity and Fragment constructors, which pass
 * their host to TaskExecutor. Several methods change the list or map the caller passes in rather
 * than working on a copy.
 */
package com.ixvelor.sfim.common.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.db.NewInformationDao;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.media.picker.model.MediaItem;
import com.ixvelor.sfim.common.media.picker.util.ImageCompressor;
import com.ixvelor.sfim.common.model.NewInformation;
import com.ixvelor.sfim.common.util.file.FileExistenceChecker;
import com.ixvelor.sfim.common.util.file.FileUtil;
import com.ixvelor.sfim.common.util.image.BitmapCache;
import com.ixvelor.sfim.common.util.storage.StorageType;
import com.ixvelor.sfim.common.util.storage.StorageUtils;
import com.ixvelor.sfim.common.util.string.FileNameHelper;
import com.ixvelor.sfim.company.model.CompanyMemberInfo;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.AddBuddyApplyRecordBean;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.db.AddBuddyApplyRecordDao;
import com.ixvelor.sfim.buddy.db.BuddyDao;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.information.dialog.ServiceInformationDao;
import com.ixvelor.sfim.information.model.DefaultAvatarWrapper;
import com.ixvelor.sfim.information.model.GroupInformationBean;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemWrapper;
import com.ixvelor.sfim.information.model.ServiceInformationBean;
import com.ixvelor.sfim.information.model.ServiceInformationRecentContact;
import com.ixvelor.sfim.information.model.SubscriptionBean;
import com.ixvelor.sfim.main.comparator.InnerInfoComparator;
import com.ixvelor.sfim.main.comparator.NewInformationComparator;
import com.ixvelor.sfim.main.comparator.OfficeAppComparator;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.main.manager.CarouselStore;
import com.ixvelor.sfim.main.model.NewInformationRecentContact;
import com.ixvelor.sfim.main.model.ServiceCarouselBean;
import com.ixvelor.sfim.meeting.model.DailyPendingRecentContact;
import com.ixvelor.sfim.utils.PreferenceUtil;
import com.sf.gather.SfGather;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import evvirel.commons.task.LifecycleTask;
import evvirel.commons.task.LifecycleTask.Cancellable;
import evvirel.commons.task.LifecycleTask.Handle;
import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.GenericActivity;
import evvirel.commons.util.Logger2;

/**
 * Every task method has the same shape: an anonymous LifecycleTask.Producer whose start returns
 * the Cancellable from executeTask, and a BackgroundWork whose compute result is the task's value.
 * The async flag is not read here, only passed on to executeTask.
 */
public class DataLoadTasks extends TaskExecutor {
	/**
	 * Used only by trackEvent when it logs a swallowed exception.
	 */
	private static final String TAG = "b";

	/**
	 * Stays null until the first getInstance call and is never reset afterwards.
	 */
	private static DataLoadTasks instance;



	/**
	 * Only getInstance calls this, so the shared instance is built without an Activity or
	 * Fragment.
	 */
	private DataLoadTasks(){}

	/**
	 * Gives the Activity to TaskExecutor, and each call makes a new instance, unlike getInstance.
	 */
	public DataLoadTasks(Activity activity) {
		super(activity);
	}

	/**
	 * Gives the Fragment to TaskExecutor, and each call makes a new instance.
	 */
	public DataLoadTasks(Fragment fragment) {
		super(fragment);
	}

	/**
	 * Synchronized, so two threads that make the first call at the same time still end up with one
	 * instance, and every later call returns that object.
	 */
	public static synchronized DataLoadTasks getInstance() {
		if(instance == null) {
			instance = new DataLoadTasks();
		}

		return instance;
	}

	/**
	 * Sorts the list in place by the pinyin field using String.compareTo, which orders by UTF-16
	 * code units, so upper case comes before lower case: "Li" sorts before "li" because 'L' is 76
	 * and 'l' is 108. A null pinyin on either side throws NullPointerException.
	 */
	private void sortByPinyin(List<CompanyMemberInfo> contacts) {
		Collections.sort(contacts, new Comparator<CompanyMemberInfo>() {
			Collator collator = Collator.getInstance();

			@Override
			public int compare(CompanyMemberInfo c1, CompanyMemberInfo c2) {
				String py1 = c1.pinyin;
				String py2 = c2.pinyin;
				return py1.compareTo(py2);
			}
		});
	}

	/**
	 * Saves a buddy-apply record keyed by userId: it inserts when the user has no latest record
	 * and otherwise updates by user id. A positive result from either DAO call sends the
	 * BUDDY_INFO_UPDATE refresh broadcast with buddy_id, and a result of 0 sends nothing. The
	 * callback receives the raw DAO result.
	 */
	public Handle saveBuddy(final boolean async, final AddBuddyApplyRecordBean buddy, ResultCallback<Long> callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<Long>() {
					@Override
					public Long compute() throws Exception {
						return doWork();
					}

					private Long doWork() {
						long result = 0;
						AddBuddyApplyRecordBean lastBdApplyRecord = AddBuddyApplyRecordDao
								.getInstance().getLatestByUserId(buddy.userId);

						if (lastBdApplyRecord == null) {
							result = AddBuddyApplyRecordDao.getInstance()
									.insert(buddy);
						} else {
							result = AddBuddyApplyRecordDao.getInstance()
									.updateByUserId(buddy);
						}

						// 向消息界面发送
						if (result > 0) {
							Bundle bundle = new Bundle();
							bundle.putLong("buddy_id", buddy.userId);

							GenericActivity.sendRefreshBroadcast(
									NimApplication.getInstance(),
									"BUDDY_INFO_UPDATE", bundle);
						}

						return result;
					}
				}, emitter, async);
			}
		}, callback);
	}

	/**
	 * Builds the recent-contact list from up to three local sources, always in this order: pending
	 * new information, then service information, then the daily pending entry. A null type loads
	 * all three, and a class loads only its own source. Any other RecentContact subclass gets an
	 * empty list. For example, DailyPendingRecentContact.class yields zero or one element.
	 */
	public Handle loadRecentContacts(final boolean async, final Class<? extends RecentContact> type, ResultCallback<List<RecentContact>> callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<List<RecentContact>>() {
					@Override
					public List<RecentContact> compute() throws Exception {
						return doWork();
					}

					private List<RecentContact> doWork() throws Exception {
						List<RecentContact> contacts = new LinkedList<RecentContact>();
						Context ctx = NimApplication.getInstance();

						if(type == null || type == NewInformationRecentContact.class) {
							// 最新信息
							List<NewInformation> infos = NewInformationDao.findPendingLocal();
							for(NewInformation i : infos) {
								contacts.add(new NewInformationRecentContact(i));
							}
						}

						if (type == null || type == ServiceInformationRecentContact.class) {
							// 服务消息
							List<ServiceInformationBean> serviceInfos = ServiceInformationDao.getInstance(ctx).findAll();
							if (serviceInfos != null && !serviceInfos.isEmpty()) {
								for (int i = 0; i < serviceInfos.size(); i++) {
									ServiceInformationBean bean = serviceInfos.get(i);
									// A service record is listed only if it is not deleted and has
									// a non-empty message id. loadServiceInformation applies the
									// same test.
									if (!bean.isDelete() && !TextUtils.isEmpty(bean.getMessageId())) {
										contacts.add(ServiceInformationRecentContact.createFrom(ctx, bean));
									}
								}
							}
						}

						if (type == null || type == DailyPendingRecentContact.class) {
							// 每日待办
							String content = AppPreferences.getTaskDailyContent(null);
							String receiveTime = AppPreferences.getTaskDailyReceiveTime(null);
							// Both stored values must be non-empty, or no daily entry is added.
							if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(receiveTime)) {
								DailyPendingRecentContact dailyContact = new DailyPendingRecentContact();
								dailyContact.setContent(content);
								dailyContact.setFormName(ctx.getString(R.string.daily_pending));
								// A receive time that is not a decimal number makes Long.parseLong
								// throw NumberFormatException. doWork does not catch it, so the
								// whole load fails instead of just skipping this entry.
								dailyContact.setReceiveTime(Long.parseLong(receiveTime));

								String isTaskDailyTop = PreferenceUtil.getString(ctx, AppPreferences.getSettingFileName(), "task_daily_top");
								// Only the exact string "1" pins the entry. It then gets tag 1L,
								// and otherwise the tag is left unset.
								boolean istop = TextUtils.equals("1", isTaskDailyTop);
								if (istop) {
									dailyContact.setTag(1L);
								}
								contacts.add(dailyContact);
							}
						}

						return contacts;
					}
				}, emitter, async);
			}
		}, callback);
	}

	/**
	 * Calls deleteByDomainAndAccid with key first and domain second, and delivers the int it
	 * returns. The call deletes records as well as returning a number.
	 */
	public Handle loadCountByKeys(final boolean async, final String key, final String domain, ResultCallback<Integer> callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<Integer>() {
					@Override
					public Integer compute() throws Exception {
						return doWork();
					}

					private Integer doWork() {
						int cnt = AddBuddyApplyRecordDao.getInstance().deleteByDomainAndAccid(key, domain);

						return cnt;
					}
				}, emitter, async);
			}
		}, callback);
	}

	/**
	 * Sends one analytics event only when action and account are non-empty and params is non-null,
	 * and does nothing otherwise. The account is written into the caller's own params map under
	 * "account", which replaces any existing entry there. No callback is registered. Every
	 * exception is logged and swallowed, so the task always ends with null.
	 */
	public Handle trackEvent(final boolean async, final String action, final Map<String, String> params, final String account) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<Void>() {
					@Override
					public Void compute() throws Exception {
						return doWork();
					}

					private Void doWork() throws Exception {
						try {
							if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(account) && params != null) {
								params.put("account", account);
								SfGather.sharedInstance().trackEvent(action, null, params);
								return null;
							}
						} catch (Exception e) {
							Log.e(TAG, Log.getStackTraceString(e));
						}

						return null;
					}
				}, emitter, async);
			}
		}, null);
	}

	/**
	 * Looks up the service-information record for this syskey and converts it. The result is null
	 * when there is no record, when it is marked deleted, or when its message id is empty.
	 */
	public Handle loadServiceInformation(boolean async, final String key, ResultCallback<ServiceInformationRecentContact> callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<ServiceInformationRecentContact>() {
					@Override
					public ServiceInformationRecentContact compute() throws Exception {
						return doWork();
					}

					private ServiceInformationRecentContact doWork() throws Exception {
						ServiceInformationRecentContact contact = null;
						Context ctx = NimApplication.getInstance();

						// 服务消息
						ServiceInformationBean bean = ServiceInformationDao.getInstance(ctx).findBySyskey(key);
						if(bean != null && !bean.isDelete() && !TextUtils.isEmpty(bean.getMessageId())) {
							contact = ServiceInformationRecentContact.createFrom(ctx, bean);
						}

						return contact;
					}
				}, emitter, async);
			}
		}, callback);
	}

	/**
	 * Merges the device's phone-book and SIM contacts into the caller's members list, then sorts
	 * that list by pinyin. The value delivered is the same members object, changed in place.
	 * Duplicates are judged by CompanyMemberInfo.equals, which both removeAll and contains use.
	 */
	public Handle loadCompanyMembers(final boolean async, final List<CompanyMemberInfo> members, ResultCallback<List<CompanyMemberInfo>> callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {

				return executeTask(new BackgroundWork() {
					@Override
					public Object compute() throws Exception {
						// 本地通讯录 电话卡
						List<CompanyMemberInfo> phoneContactList = CommonHelper.getPhoneContacts();
						List<CompanyMemberInfo> simContactList = CommonHelper.getSimContacts();
						// 本地通讯录去掉与电话卡相同的
						phoneContactList.removeAll(simContactList);
						// 进行拼接,电话卡置于本地通讯录之后
						List<CompanyMemberInfo> localContactList = phoneContactList;
						// Example: phone [A, B] and SIM [B, C] become [A] after removeAll and [A,
						// B, C] after addAll, so SIM entries come last and B appears once.
						// localContactList is the same object as the list from getPhoneContacts,
						// so that list is changed too.
						localContactList.addAll(simContactList);
						// 去掉与公司通讯录相同的
						for (CompanyMemberInfo contact : localContactList) {
							// contains scans the whole list each time, so the cost is about
							// members times local contacts. With members [A], the example above
							// adds B and C to make [A, B, C].
							if (!members.contains(contact)) {
								members.add(contact);
							}
						}
						// The sort runs after the merge, so device contacts end up mixed in with
						// company members in pinyin order instead of staying at the end.
						sortByPinyin(members);

						return members;
					}
				}, emitter, async);
			}
		}, callback);
	}

	/**
	 * Adds the buddies through BuddyManager. With isClear set, it first empties the buddy table
	 * and invalidates the manager's cache, so the add starts from an empty store. The callback
	 * gets an empty string, not data.
	 */
	public Handle updateBuddies(final boolean async, final List<Buddy> buddies, final boolean isClear, ResultCallback<Object> callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(final LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<Object>() {
					@Override
					public Object compute() throws Exception {
						if (isClear) {
							BuddyDao.getInstance().clear();
							BuddyManager.getInstance().invalidate();
						}

						// 更新
						BuddyManager.getInstance().addBuddies(buddies);

						return "";
					}
				}, emitter, async);
			}
		}, callback);
	}

	/**
	 * Writes each entry through AppManager.putSetting in the map's iteration order. A null or
	 * empty map writes nothing. If putSetting throws partway through, the entries already written
	 * stay written and the exception leaves compute.
	 */
	public Handle saveSettings(final boolean async, final Map<String, String> settings, ResultCallback<Object> callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<Object>() {
					@Override
					public Object compute() throws Exception {
						// 保存设置
						if (settings != null && !settings.isEmpty()) {
							for (Map.Entry<String, String> entry : settings.entrySet()) {
								AppManager.getInstance().putSetting(entry.getKey(), entry.getValue());
							}
						}

						return "";
					}
				}, emitter, async);
			}
		}, callback);
	}

	/**
	 * Builds two information groups: key "ods" holds the first group and key "innerinfo" the
	 * second, and each is sorted by its own comparator. Both keys are always present. The "ods"
	 * list can be empty, but "innerinfo" always holds at least the subscription entry.
	 */
	public Handle loadInformationGroups(boolean async, ResultCallback<Map<String, List<InformationItemWrapper>>> callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<Map<String, List<InformationItemWrapper>>>() {
					@Override
					public Map<String, List<InformationItemWrapper>> compute() throws Exception {
						return doWork();
					}

					private Map<String, List<InformationItemWrapper>> doWork() throws Exception {
						// 加载服务信息
						List<JSONObject> officeAppList = AppManager.getInstance().getAllOfficeApps();
						Map<String, List<InformationItemWrapper>> groups = new HashMap<>();
						List<InformationItemWrapper> dectorInfos = new ArrayList<>();
						List<InformationItemWrapper> innerInfos = new ArrayList<>();
						if (officeAppList != null && !officeAppList.isEmpty()) {
							// Office apps are walked from last to first, so each group starts out
							// in reverse order. Collections.sort is stable, so items the
							// comparator ranks equal keep that reversed order. Example: syskeys
							// [ods, hr, dickonline] give a first group of [dickonline, ods] and a
							// second group of [hr].
							for (int i = officeAppList.size() - 1; i >= 0; i--) {
								JSONObject obj = officeAppList.get(i);
								String key = null;
								try {
									// If there is no "syskey" entry, getString throws. The error
									// is logged, key stays null, and the app is skipped below.
									key = obj.getString("syskey");
								} catch (JSONException e) {
									Logger2.error(DataLoadTasks.class, "officeAppList getString exception", e);
								}
								if (TextUtils.isEmpty(key)) {
									continue;
								}
								ServiceInformationBean bean = ServiceInformationDao.getInstance(NimApplication.getInstance()).findBySyskey(key);
								// An app with no stored service-information record is left out of
								// both groups.
								if (bean != null) {
									InformationItemWrapper wrapper = new InformationItemWrapper();
									wrapper.setItem(bean);
									// Only the syskeys "ods" and "dickonline" go into the first
									// group, and every other key goes into the second.
									if (TextUtils.equals(key, "ods") || TextUtils.equals(key, "dickonline")) {
										dectorInfos.add(wrapper);
									} else {
										innerInfos.add(wrapper);
									}
								}
							}
						}

						// 资讯中心
						List<InformationBean> newsCenterInfos = MessageStore.getInstance(NimApplication.getInstance()).getInformationsByType(InformationBean.InformationType.NEWSCENTER);
						if (newsCenterInfos != null && !newsCenterInfos.isEmpty()) {
							InformationItemWrapper wrapper = new InformationItemWrapper();
							// Only the first element returned for each information type is used,
							// so each type adds at most one entry. The boss-online entry below is
							// wrapped in DefaultAvatarWrapper rather than the plain wrapper.
							wrapper.setItem(newsCenterInfos.get(0));
							dectorInfos.add(wrapper);
						}

						List<InformationBean> infos = MessageStore.getInstance(NimApplication.getInstance()).getInformationsByType(InformationBean.InformationType.BOSSONLINE);
						if (infos != null && !infos.isEmpty()) {
							DefaultAvatarWrapper defaultAvatarWrapper = new DefaultAvatarWrapper();
							defaultAvatarWrapper.setItem(infos.get(0));
							dectorInfos.add(defaultAvatarWrapper);
						}

						//加载群信息
						InformationBean informationBean = MessageStore.getInstance(NimApplication.getInstance()).getLatestGroupInformation();
						if (informationBean != null) {
							// The group entry is marked all-unread only when the stored flag is
							// exactly "1". The empty default reads as false.
							String str = AppPreferences.getGroupInformationAllUnread("");
							boolean allUnread = TextUtils.equals("1", str);
							GroupInformationBean groupInfo = new GroupInformationBean();
							groupInfo.setBean(informationBean);
							groupInfo.setUnreadStatus(allUnread);
							InformationItemWrapper wrapper = new InformationItemWrapper();
							wrapper.setItem(groupInfo);
							innerInfos.add(wrapper);
						}

						// 订阅信息
						InformationBean latestSubscription = MessageStore.getInstance(NimApplication.getInstance()).getLatestSubscription();
						String str = AppPreferences.getSubscriptionUnread("");
						boolean subscriptionUnread = TextUtils.equals("1", str);
						SubscriptionBean subscriptionBean = new SubscriptionBean();
						subscriptionBean.setBean(latestSubscription);
						subscriptionBean.setUnreadStatus(subscriptionUnread);
						InformationItemWrapper wrapper = new InformationItemWrapper();
						wrapper.setItem(subscriptionBean);
						innerInfos.add(wrapper);

						// 排序
						Collections.sort(dectorInfos, new NewInformationComparator());
						Collections.sort(innerInfos, new InnerInfoComparator());

						groups.put("ods", dectorInfos);
						groups.put("innerinfo", innerInfos);

						return groups;
					}
				}, emitter, async);
			}
		}, callback);
	}

	/**
	 * Copies the picked image into app storage, registers the copy with BitmapCache, and delivers
	 * the new File. The value of item.getName() is used as the source path. The result is null
	 * when that name is empty or when copyToCache returns null.
	 */
	public Handle saveSelectedPhoto(final boolean async, final boolean needRename, final MediaItem item, ResultCallback<File> callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<File>() {
					@Override
					public File compute() throws Exception {
						return doWork();
					}

					private File doWork() {
						final String filePath = item.getName();
						if (TextUtils.isEmpty(filePath)) {
							return null;
						}

						NimApplication app = NimApplication.getInstance();

						File destImage = null;
						if(needRename) {
							String nameWithoutExtension = FileNameHelper.getBaseName(filePath);
							String extension = FileUtil.getExtension(filePath);
							// The new name is getBaseName's result and getExtension's result
							// joined by a dot. An empty extension leaves a name ending in a bare
							// dot.
							String fileName = nameWithoutExtension + "." + extension;
							String newFilePath = StorageUtils.getWritePath(app, fileName, StorageType.TYPE_IMAGE);

							FileExistenceChecker.copyFile(filePath, newFilePath);

							destImage = new File(newFilePath);
							BitmapCache.addToCache(app, destImage);
						} else {
							// Without renaming, copyToCache chooses the destination. A null
							// destination ends the task with a null result before anything is
							// cached.
							destImage = BitmapCache.copyToCache(new File(filePath), FileUtil.getExtension(filePath));
							if (destImage == null) {
								return null;
							}

							BitmapCache.addToCache(app, destImage);
						}

						return destImage;
					}
				}, emitter, async);
			}
		}, callback);
	}

	/**
	 * Calls NewInformationDao.setTopping with the flag for this syskey. The callback receives
	 * null.
	 */
	public Handle markInformationRead(final boolean async, final boolean flag, final String syskey, ResultCallback callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<Object>() {
					@Override
					public Object compute() throws Exception {
						return doWork();
					}

					private Object doWork() {
						NewInformationDao.setTopping(flag, syskey);

						return null;
					}
				}, emitter, async);
			}
		}, callback);
	}

	/**
	 * Performs the same insert-or-update by userId as saveBuddy and applies the same
	 * positive-result rule. The only difference is that it broadcasts "receive_add_buddy_apply"
	 * instead of BUDDY_INFO_UPDATE.
	 */
	public Handle receiveBuddyApply(final boolean async, final AddBuddyApplyRecordBean apply, ResultCallback<Long> callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<Long>() {
					@Override
					public Long compute() throws Exception {
						return doWork();
					}

					private Long doWork() {
						long result = 0;
						AddBuddyApplyRecordBean lastBdApplyRecord = AddBuddyApplyRecordDao
								.getInstance().getLatestByUserId(apply.userId);

						if (lastBdApplyRecord == null) {
							result = AddBuddyApplyRecordDao.getInstance()
									.insert(apply);
						} else {
							result = AddBuddyApplyRecordDao.getInstance()
									.updateByUserId(apply);
						}

						// 向消息界面发送
						if (result > 0) {
							Bundle bundle = new Bundle();
							bundle.putLong("buddy_id", apply.userId);

							GenericActivity.sendRefreshBroadcast(
									NimApplication.getInstance(),
									"receive_add_buddy_apply", bundle);
						}

						return result;
					}
				}, emitter, async);
			}
		}, callback);
	}

	/**
	 * Waits for the picked file, compresses it, copies the compressed file into image storage,
	 * registers the copy with BitmapCache, and delivers the copy. An exception from the wait or
	 * the compression leaves compute before anything is copied.
	 */
	public Handle copyPickedFile(final boolean async, final String path, ResultCallback<File> callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<File>() {
					@Override
					public File compute() throws Exception {
						return doWork();
					}

					private File doWork() throws Exception {
						// The picked file may still be being written, so it is read only once closed.
						FileExistenceChecker.waitClosed(path);

						File file = ImageCompressor.compress(new File(path));

						// The stored name comes from the file ImageCompressor returned, not from
						// path.
						String filePath = file.getAbsolutePath();
						String nameWithoutExtension = FileNameHelper.getBaseName(filePath);
						String extension = FileUtil.getExtension(filePath);
						String fileName = nameWithoutExtension + "." + extension;
						String newFilePath = StorageUtils.getWritePath(NimApplication.getInstance(), fileName, StorageType.TYPE_IMAGE);

						FileExistenceChecker.copyFile(filePath, newFilePath);

						File newFile = new File(newFilePath);
						BitmapCache.addToCache(NimApplication.getInstance(), newFile);

						return newFile;
					}
				}, emitter, async);
			}
		}, callback);
	}

	/**
	 * Passes the whole list and the changed flag to NewInformationDao.saveAll in one call. The
	 * callback receives null.
	 */
	public Handle saveInformations(final boolean async, final List<NewInformation> infos, final boolean changed, ResultCallback callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<Object>() {
					@Override
					public Object compute() throws Exception {
						// 保存资讯列表
						NewInformationDao.saveAll(infos, changed);
						return null;
					}
				}, emitter, async);
			}
		}, callback);
	}

	/**
	 * Delivers whatever CarouselStore.getCarousels returns, unchanged.
	 */
	public Handle loadCarousel(boolean async, ResultCallback<List<ServiceCarouselBean>> callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<List<ServiceCarouselBean>>() {
					@Override
					public List<ServiceCarouselBean> compute() throws Exception {
						return doWork();
					}

					private List<ServiceCarouselBean> doWork() throws Exception {
						return CarouselStore.getCarousels();
					}
				}, emitter, async);
			}
		}, callback);
	}

	/**
	 * Calls NewInformationDao.setDnd with the flag for this syskey. The callback receives null.
	 */
	public Handle updateInformationFlag(final boolean async, final boolean flag, final String syskey, ResultCallback callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<Object>() {
					@Override
					public Object compute() throws Exception {
						return doWork();
					}

					private Object doWork() {
						NewInformationDao.setDnd(flag, syskey);

						return null;
					}
				}, emitter, async);
			}
		}, callback);
	}

	/**
	 * Delivers whatever NewInformationDao.findByType returns for the type, unchanged.
	 */
	public Handle loadInformation(boolean async, final String type, ResultCallback<NewInformation> callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<NewInformation>() {
					@Override
					public NewInformation compute() throws Exception {
						return doWork();
					}

					private NewInformation doWork() {
						NewInformation info = NewInformationDao.findByType(type);

						return info;
					}
				}, emitter, async);
			}
		}, callback);
	}

	/**
	 * Sorts the list from getOfficeApps in place with OfficeAppComparator, so the list AppManager
	 * handed back is reordered. A null or empty list is delivered as it is. loadInformationGroups
	 * reads getAllOfficeApps instead.
	 */
	public Handle loadOfficeApps(boolean async, ResultCallback<List<JSONObject>> callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<List<JSONObject>>() {
					@Override
					public List<JSONObject> compute() throws Exception {
						return doWork();
					}

					private List<JSONObject> doWork() throws Exception {
						List<JSONObject> apps = AppManager.getInstance().getOfficeApps();
						if (apps != null && !apps.isEmpty()) {
							Collections.sort(apps, new OfficeAppComparator());
						}

						return apps;
					}
				}, emitter, async);
			}
		}, callback);
	}

	/**
	 * Calls NewInformationDao.clearUpdateNum for this syskey. The callback receives null.
	 */
	public Handle removeInformation(final boolean async, final String syskey, ResultCallback callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<Object>() {
					@Override
					public Object compute() throws Exception {
						return doWork();
					}

					private Object doWork() {
						NewInformationDao.clearUpdateNum(syskey);

						return null;
					}
				}, emitter, async);
			}
		}, callback);
	}

	/**
	 * Works like loadOfficeApps but on getSubscribedApps, with the same comparator and the same
	 * in-place sort.
	 */
	public Handle loadSubscribedApps(boolean async, ResultCallback<List<JSONObject>> callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<List<JSONObject>>() {
					@Override
					public List<JSONObject> compute() throws Exception {
						return doWork();
					}

					private List<JSONObject> doWork() throws Exception {
						List<JSONObject> apps = AppManager.getInstance().getSubscribedApps();
						if (apps != null && !apps.isEmpty()) {
							Collections.sort(apps, new OfficeAppComparator());
						}

						return apps;
					}
				}, emitter, async);
			}
		}, callback);
	}

	/**
	 * Calls NewInformationDao.clearLocalState for this syskey. The callback receives null.
	 */
	public Handle clearInformation(final boolean async, final String syskey, ResultCallback callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<Object>() {
					@Override
					public Object compute() throws Exception {
						return doWork();
					}

					private Object doWork() {
						NewInformationDao.clearLocalState(syskey);

						return null;
					}
				}, emitter, async);
			}
		}, callback);
	}

	/**
	 * Reads showTitle1 and showTitle2 from the preference file named by
	 * AppPreferences.getSettingFileName and delivers them under those same keys.
	 */
	public Handle loadTitles(boolean async, ResultCallback<Map<String, String>> callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<Map<String, String>>() {
					@Override
					public Map<String, String> compute() throws Exception {
						return doWork();
					}

					private Map<String, String> doWork() throws Exception {
						String showTitle1 = PreferenceUtil.getString(NimApplication.getInstance(), AppPreferences.getSettingFileName(), "showTitle1");
						String showTitle2 = PreferenceUtil.getString(NimApplication.getInstance(), AppPreferences.getSettingFileName(), "showTitle2");

						// Both keys are always present, and a value may be whatever getString
						// returns for a missing entry.
						Map<String, String> titles = new HashMap<>();
						titles.put("showTitle1", showTitle1);
						titles.put("showTitle2", showTitle2);

						return titles;
					}
				}, emitter, async);
			}
		}, callback);
	}

	/**
	 * Calls PickerImageLoader.clearCache. The callback receives null.
	 */
	public Handle clearPickerCache(boolean async, ResultCallback<Object> callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<Object>() {
					@Override
					public Object compute() throws Exception {
						return doWork();
					}

					private Object doWork() throws Exception {
						PickerImageLoader.clearCache();
						return null;
					}
				}, emitter, async);
			}
		}, callback);
	}

	/**
	 * Delivers whatever AddBuddyApplyRecordDao.listAll returns, unchanged.
	 */
	public Handle loadBuddyApplies(boolean async, ResultCallback<List<AddBuddyApplyRecordBean>> callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<List<AddBuddyApplyRecordBean>>() {
					@Override
					public List<AddBuddyApplyRecordBean> compute() throws Exception {
						return doWork();
					}

					private List<AddBuddyApplyRecordBean> doWork() {
						List<AddBuddyApplyRecordBean> applies = AddBuddyApplyRecordDao.getInstance().listAll();

						return applies;
					}
				}, emitter, async);
			}
		}, callback);
	}

	/**
	 * Delivers the count from getUnreadCount and makes no writes.
	 */
	public Handle loadBuddyApplyCount(boolean async, ResultCallback<Integer> callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<Integer>() {
					@Override
					public Integer compute() throws Exception {
						return doWork();
					}

					private Integer doWork() {
						int cnt = AddBuddyApplyRecordDao.getInstance().getUnreadCount();

						return cnt;
					}
				}, emitter, async);
			}
		}, callback);
	}

	/**
	 * Calls AddBuddyApplyRecordDao.markAllAsRead and delivers the int it returns, so this task
	 * writes as well as counts. loadBuddyApplyCount gets its count from getUnreadCount instead.
	 */
	public Handle loadUnreadCount(boolean async, ResultCallback<Integer> callback) {
		return execute(new LifecycleTask.Producer() {
			@Override
			protected Cancellable start(LifecycleTask.Emitter emitter) {
				return executeTask(new BackgroundWork<Integer>() {
					@Override
					public Integer compute() throws Exception {
						return doWork();
					}

					private Integer doWork() {
						int cnt = AddBuddyApplyRecordDao.getInstance().markAllAsRead();

						return cnt;
					}
				}, emitter, async);
			}
		}, callback);
	}
}
