/*
 * Builds a POST search request for a keyword in one of three scopes ("global", "schedule", "info")
 * and turns the JSON reply into an event on the default EventBus. The constructor picks the URL by
 * scope, and packData puts keyword, scope, the signed-in work number and the current company id
 * into the JSON body. ResultCallback switches on the same scope: global replies fill a
 * SearchResult from two nested module objects, while schedule and info replies fill
 * ScheduleSearchResult or InfoSearchResult with totalHits and one list. For each known scope, a
 * success or a failure callback posts one result with success set, so subscribers learn the
 * outcome even when parsing fails.
 */
package com.ixvelor.sfim.common.http.search;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.ServerUrls;
import com.ixvelor.sfim.common.util.sys.TimeUtils;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;
import com.ixvelor.sfim.search.model.InfoItem;
import com.ixvelor.sfim.search.model.ScheduleItem;

import java.util.ArrayList;
import java.util.List;

public class SearchRequest extends BaseHttpRequest {
	private String keyword;
	/**
	 * Scope string, also read by ResultCallback to choose the parser and the result class to post.
	 */
	private String type;
	
	public SearchRequest(String keyword, String type) {
		this.keyword = keyword;
		this.type = type;
		
		 // A switch on a null String throws NullPointerException, and an unknown scope leaves mUrl
		 // unchanged.
		 switch (type) {
			case "global":
				mUrl = ServerUrls.getGlobalSearchUrl();
				break;
			case "schedule":
				mUrl = ServerUrls.getScheduleSearchUrl();
				break;
			case "info":
				mUrl = ServerUrls.getInfoSearchUrl();
				break;
			default:
				break;
		}
		 
		// An inner class, so the callback reads this request's type field when the reply arrives.
		mCallback = new ResultCallback();
	}
	
	@Override 
	public void packData() {
		super.packData();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("keyword", this.keyword);
		jsonObject.put("type", this.type);
		jsonObject.put("user_worknumber", AccountManager.getAccount());
		// getCurrentUser() is dereferenced directly, so a signed-in user is a precondition of
		// packData.
		jsonObject.put("company_id", AccountManager.getCurrentUser().currentCompanyId);
		params.putJsonParams(jsonObject.toJSONString());
		// Sends the JSON string just set on params as the body of a POST.
		mContentType = 1;
		mMethod = 1;
	}
	
	class ResultCallback extends com.kymjs.rxvolley.client.HttpCallback {
		@Override
		public void onSuccessInAsync(byte[] bytes) {
			// An unknown scope matches no branch, and nothing is posted.
			if (TextUtils.equals(type, "global")) {
				handleGlobalResponse(bytes);
			} else if (TextUtils.equals(type, "schedule")) {
				handleScheduleResponse(bytes);
			} else if (TextUtils.equals(type, "info")) {
				handleInfoResponse(bytes);
			} 
			
		}
		
		/**
		 * An empty body or any exception gives success=false, and the finally block posts the
		 * result in every case.
		 */
		private void handleScheduleResponse(byte[] bytes) {
			ScheduleSearchResult result = new ScheduleSearchResult();
			try {
				String response = new String(bytes);
				if (TextUtils.isEmpty(response)) {
					result.success = false;
				} else {
					JSONObject jsonObj = JSONObject.parseObject(response);
					// getIntValue gives 0 when totalHits is absent, so a count of 0 with
					// success=true can also mean the key was missing.
					result.totalCount = jsonObj.getIntValue("totalHits");
					// For a schedule search the schedules array sits at the top level of the
					// reply, not inside schedule_module.
					result.data = parseSchedules(jsonObj);
					result.success = true;
				}
			} catch (Exception e) {
				evvirel.commons.util.Logger2.error(SearchRequest.class, "Exception.", e);
				result.success = false;
			} finally {
				de.greenrobot.event.EventBus.getDefault().post(result);
			} 
		}
		
		/**
		 * Same flow as the schedule handler, but it reads the top-level info array into an
		 * InfoSearchResult.
		 */
		private void handleInfoResponse(byte[] bytes) {
			InfoSearchResult result = new InfoSearchResult();
			try {
				String response = new String(bytes);
				if (TextUtils.isEmpty(response)) {
					result.success = false;
				} else {
					JSONObject jsonObj = JSONObject.parseObject(response);
					result.totalCount = jsonObj.getIntValue("totalHits");
					result.data = parseInfos(jsonObj);
					result.success = true;
				}
			} catch (Exception e) {
				evvirel.commons.util.Logger2.error(SearchRequest.class, "Exceptin.", e);
				result.success = false;
			} finally {
				de.greenrobot.event.EventBus.getDefault().post(result);
			}
		}
		
		private void handleGlobalResponse(byte[] bytes) {
			SearchResult result = new SearchResult();
			try {
				String response = new String(bytes);
				if (TextUtils.isEmpty(response)) {
					result.success = false;
				} else {
					JSONObject jsonObj = JSONObject.parseObject(response);
					// success is set only after fillSearchResult returns, so a malformed module
					// value lands in the catch block and is reported as a failure.
					fillSearchResult(jsonObj, result);
					result.success = true;
				}
			} catch (Exception e) {
				evvirel.commons.util.Logger2.error(SearchRequest.class, "Exception.", e);
				result.success = false;
			} finally {
				de.greenrobot.event.EventBus.getDefault().post(result);
			}
		}
		
		/**
		 * Each module is read as a string and parsed again as its own object; the list parsers
		 * return null for a null module object.
		 */
		private void fillSearchResult(JSONObject jsonObj, SearchResult result) {
			if (null == jsonObj)  return;
			
			JSONObject scheduleModuleJsonObj = JSONObject.parseObject(jsonObj.getString("schedule_module"));
			JSONObject infoModuleJsonObj = JSONObject.parseObject(jsonObj.getString("info_module"));

			result.schedules = parseSchedules(scheduleModuleJsonObj);
			
			result.infos = parseInfos(infoModuleJsonObj);
		}
		
		/**
		 * Returns null rather than an empty list when the object or its schedules array is missing
		 * or the array is empty. Entries that yield null are skipped: an array of 3 with one JSON
		 * null entry gives a list of 2.
		 */
		private List<ScheduleItem> parseSchedules(JSONObject jsonObj) {
			if (null == jsonObj) return null;
			
			String arrayStr = jsonObj.getString("schedules");
			JSONArray scheduleArray = JSONArray.parseArray(arrayStr);
			if (null != scheduleArray) {
				if (scheduleArray.isEmpty()) return null;
				
				List<ScheduleItem> models = new ArrayList<ScheduleItem>();
				ScheduleItem model;
				
				int count = scheduleArray.size();
				
				for (int index = 0; index < count; ++index) {
					model = parseSchedule(scheduleArray.getJSONObject(index));
					if (null != model)
						models.add(model);
				}
				
				return models;
			}
			
			return null;
		}
		
		private ScheduleItem parseSchedule(JSONObject jsonObj) {
			if (null == jsonObj) return null;
			String id = jsonObj.getString("id");
			// This local shadows the request's scope field inside this method only.
			String type = jsonObj.getString("type");
			String title = jsonObj.getString("msg_title");
			// 服务端时间以秒为单位
			String time = TextUtils.isEmpty(jsonObj.getString("begin_dt")) ? "" : TimeUtils.formatTime(jsonObj.getLongValue("begin_dt") * 1000);
			String abstractContent = jsonObj.getString("abstract_content");
			ScheduleItem scheduleItem = new ScheduleItem(id, type, time, title, abstractContent);
			return scheduleItem;
		}
		
		/**
		 * Same contract as parseSchedules: null for a missing object, a missing array or an empty
		 * array, and null entries are skipped.
		 */
		private List<InfoItem> parseInfos(JSONObject jsonObj) {
			if (null == jsonObj) return null;
			
			String arrayStr = jsonObj.getString("info");
			JSONArray infoArray = JSONArray.parseArray(arrayStr);
			if (null != infoArray) {
				if (infoArray.isEmpty()) return null;
				
				List<InfoItem> models = new ArrayList<InfoItem>();
				InfoItem model;
				
				int count = infoArray.size();
				
				for (int index = 0; index < count; ++index) {
					model = parseInfo(infoArray.getJSONObject(index));
					if (null != model)
						models.add(model);
				}
				
				return models;
			}
			
			return null;
		}
		
		/**
		 * Text fields are mapped to empty strings instead of null, except that title and
		 * abstract_content are not in parseSchedule. info_content holds a nested JSON string that
		 * supplies both the article content and its publishing service.
		 */
		private InfoItem parseInfo(JSONObject jsonObj) {
			if (null == jsonObj) return null;
			
			String id = jsonObj.getString("id");
			id = TextUtils.isEmpty(id) ? "" : id;
			String author = jsonObj.getString("author");
			author = TextUtils.isEmpty(author) ? "" : author;
			String title = jsonObj.getString("pictext_title");
			title = TextUtils.isEmpty(title) ? "" : title;
			String time = TextUtils.isEmpty(jsonObj.getString("publish_tm")) ? "" : TimeUtils.formatTime(jsonObj.getLongValue("publish_tm") * 1000);
			String abstractContent = jsonObj.getString("abstract_content");
			abstractContent = TextUtils.isEmpty(abstractContent) ? "" : abstractContent;
			String infoContent = jsonObj.getString("info_content");
			infoContent = TextUtils.isEmpty(infoContent) ? "" : infoContent;
			JSONObject jsObj = JSONObject.parseObject(infoContent);
			// Both beans come from the same nested object; if it did not parse, both are null.
			InformationItemContentBean contentBean = parseContent(jsObj);
			InformationBean infoBean = parseService(jsObj);
			return new InfoItem(id, time, title, abstractContent, author, contentBean, infoBean);
		}

		/**
		 * Posts an empty failed result of the class that listeners expect for this scope;
		 * errorCode and message are not passed on.
		 */
		@Override
		public void onFailure(int errorCode, String message) {
			if (TextUtils.equals(type, "global")) {
				SearchResult result = new SearchResult();
				result.success = false;
				de.greenrobot.event.EventBus.getDefault().post(result);	
			} else if (TextUtils.equals(type, "schedule")) {
				ScheduleSearchResult result = new ScheduleSearchResult();
				result.success = false;
				de.greenrobot.event.EventBus.getDefault().post(result);
			} else if (TextUtils.equals(type, "info")) {
				InfoSearchResult result = new InfoSearchResult();
				result.success = false;
				de.greenrobot.event.EventBus.getDefault().post(result);
			}
			
		}
		
		/**
		 * Marks the bean as SERVICE and takes its id and name from the public_id and public_name
		 * keys.
		 */
		private InformationBean parseService(JSONObject jsonObj) {
			if (null == jsonObj)  return null;
			InformationBean bean = new InformationBean();
			bean.setType(InformationBean.InformationType.SERVICE);
			bean.setInfoId(jsonObj.getString("public_id"));
			bean.setName(jsonObj.getString("public_name"));
			return bean;
		}
		
		/**
		 * Maps info_content keys onto the content bean; can_share is stored as its raw string.
		 */
		private InformationItemContentBean parseContent(JSONObject jsonObj) {
			if (null == jsonObj)  return null;
			
			InformationItemContentBean bean = new InformationItemContentBean();
			bean.setTitle(jsonObj.getString("pictext_title"));
			bean.setDetailurl(jsonObj.getString("pictext_url"));
			bean.setPicurl(jsonObj.getString("cover_pic_url"));
			bean.setIntro(jsonObj.getString("tem_abstract"));
			bean.setArticleid(jsonObj.getString("id"));
			bean.setCanShared(jsonObj.getString("can_share"));
			return bean;
		}
	}
}
