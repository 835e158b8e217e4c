/*
 * Downloads schedule data changed since a given time, rebuilds the local per-day schedule cache
 * from it, and then posts a ScheduleCacheEvent on the default EventBus. The callback buckets
 * meetings by their st time, events by sd, and tasks by every day they span, each into a map from
 * yyyy-MM-dd to a serialized JSON array. mergeDailyData then emits one JSON object per day between
 * the server's startTime and endTime, and that map wholly replaces the ScheduleCacheDao contents.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.cache.ScheduleCacheDao;
import com.ixvelor.sfim.common.eventbus.meeting.ScheduleCacheEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.meeting.model.TimeUtils;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * 日程缓存请求
 * 
 */
public class ScheduleCacheRequest extends BaseHttpRequest {

	/**
	 * Held so the callback can open the ScheduleCacheDao once the response arrives.
	 */
	private Context context;
	public ScheduleCacheRequest(Context context, long lastUpdateTime) {
		this.context = context;
		mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/schedule/getCache?lastUpdateTime=" + lastUpdateTime;
	}
	
	class ScheduleCacheCallback extends HttpCallback {

		@Override
		public void onSuccessInAsync(byte[] t) {
			String json = new String(t);
			ScheduleCacheEvent event = new ScheduleCacheEvent();
			try {
				JSONObject jsonObj = JSON.parseObject(json);
				if (null != jsonObj && TextUtils.equals("Y", jsonObj.getString("result"))) {
					event.success = true;
					JSONObject dataObj = jsonObj.getJSONObject("data");
					// A Y result with no data counts as success but leaves the existing cache
					// untouched.
					if (null != dataObj) {
						JSONArray meetingDatas = dataObj.getJSONArray("meetingDatas");
						JSONArray eventDatas = dataObj.getJSONArray("eventDatas");
						JSONArray taskDatas = dataObj.getJSONArray("taskDatas");
						
						Map<String, String> meetingMap = groupByDateField(meetingDatas, "st");
						Map<String, String> eventMap = groupByDateField(eventDatas, "sd");
						Map<String, String> taskMap = groupByDay(taskDatas);
						// startTime and endTime are read as Long and unboxed, so a missing bound
						// throws before clearAll runs; the catch then reports failure and the
						// cache stays unchanged.
						Map<String, String> dailyScheduleMap = mergeDailyData(meetingMap, eventMap, taskMap, dataObj.getLong("startTime"), dataObj.getLong("endTime"));
						ScheduleCacheDao dao = ScheduleCacheDao.getInstance(context);
						// Clearing before saving makes the new map the whole cache, so days
						// outside the server's range disappear.
						dao.clearAll();
						dao.saveAll(dailyScheduleMap);
					}
				} else {
					event.success = false;
				}
			} catch (Exception e) {
				Logger2.error(ScheduleCacheRequest.class, "Exception.", e);
				event.success = false;
			} finally {
				EventBus.getDefault().post(event);
			}
		} 
	}
	
	/**
	 * 按天分割任务
	 */
	private Map<String, String> groupByDay(JSONArray datas) {
		// A task with no bd goes under the day of ed, a task whose bd and ed fall on the same day
		// goes under that day, and a longer task is copied into every day it touches. Each map
		// value is a JSON array string that is reparsed, appended to and reserialized on every
		// add. Returns null for a null or empty array.
		if (null != datas && !datas.isEmpty()) {
			int dataSize = datas.size();
			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < dataSize; i++) {
				JSONObject json = datas.getJSONObject(i);
				String bd = json.getString("bd");
				String ed = json.getString("ed");
				if (TextUtils.isEmpty(bd)) {
					String date = TimeUtils.format(Long.parseLong(ed), "yyyy-MM-dd");
					JSONArray arrays;
					if (map.containsKey(date)) {
						arrays = JSONArray.parseArray(map.get(date));
					} else {
						arrays = new JSONArray();
					}
					arrays.add(json);
					map.put(date, arrays.toJSONString());
				} else {
					//判断是不是同一天
					String date_1 = TimeUtils.format(Long.parseLong(bd), "yyyy-MM-dd");
					String date_2 = TimeUtils.format(Long.parseLong(ed), "yyyy-MM-dd");
					if (TextUtils.equals(date_1, date_2)) {
						JSONArray arrays;
						if (map.containsKey(date_1)) {
							arrays = JSONArray.parseArray(map.get(date_1));
						} else {
							arrays = new JSONArray();
						}
						arrays.add(json);
						map.put(date_1, arrays.toJSONString());
					} else {
						// 按照天数分隔任务
						long start = Long.parseLong(bd);
						long end = Long.parseLong(ed);
						// The second condition catches the last day when ed's time of day is
						// earlier than bd's. With bd at 10:00 on day 1 and ed at 09:00 on day 3,
						// the loop visits day 1, day 2, then day 3 at 10:00, which is past ed but
						// still day 3, and stops on day 4.
						while (start <= end || TextUtils.equals(TimeUtils.format(start, "yyyy-MM-dd"), date_2)) {
							String date = TimeUtils.format(start, "yyyy-MM-dd");
							JSONArray arrays;
							if (map.containsKey(date)) {
								arrays = JSONArray.parseArray(map.get(date));
							} else {
								arrays = new JSONArray();
							}
							arrays.add(json);
							map.put(date, arrays.toJSONString());
							start += 86400000;
						}
					}
				}
			}
			return map;
		}
		return null;
	}
	
	/**
	 * 按照某一个日期字段分天
	 */
	private static Map<String, String> groupByDateField(JSONArray datas, String field) {
		if (null != datas && !datas.isEmpty()) {
			int dataSize = datas.size();
			Map<String, String> saveMap = new HashMap<String, String>();
			for (int i = 0; i < dataSize; i++) {
				JSONObject json =datas.getJSONObject(i);
				// The field must hold a millisecond count as a string; a missing or non-numeric
				// value throws and fails the whole response.
				Long time = Long.parseLong(json.getString(field));
				String date = TimeUtils.format(time, "yyyy-MM-dd");
				JSONArray arrays;
				if (saveMap.containsKey(date)) {
					arrays = JSONArray.parseArray(saveMap.get(date));
				} else {
					arrays = new JSONArray();
				}
				arrays.add(json);
				saveMap.put(date, arrays.toJSONString());
			}
			return saveMap;
		}
		return null;
	}
	
	/**
	 * 合并数据
	 */
	private static Map<String, String> mergeDailyData(Map<String, String> meetingMap, Map<String, String> eventMap, Map<String, String> taskMap, long startTime, long endTime) {
		Map<String, String> scheduleMap = new HashMap<String, String>();
		while (true) {
			// The range is inclusive: equal start and end give one day, and a start after the end
			// gives an empty map.
			if (startTime - endTime > 0 ) {
				break;
			}
			String date = TimeUtils.format(startTime, "yyyy-MM-dd");
			JSONObject dailyObject = new JSONObject();
			if (null != meetingMap && meetingMap.containsKey(date)) {
				dailyObject.put("meetingDatas", meetingMap.get(date));
			}
			if (null != eventMap && eventMap.containsKey(date)) {
				dailyObject.put("eventDatas", eventMap.get(date));
			}
			if (null != taskMap && taskMap.containsKey(date)) {
				dailyObject.put("taskDatas", taskMap.get(date));
			}
			// Every day in the range gets an entry, and a day with no data is stored as an empty
			// JSON object.
			scheduleMap.put(date, dailyObject.toJSONString());
			startTime += 24 * 60 * 60 * 1000L;
		}
		return scheduleMap;
	}
	
	@Override
	public void packData() {
		super.packData();
		mMethod = 0;
		mCallback = new ScheduleCacheCallback();
	}

}
