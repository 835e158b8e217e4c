/*
 * Fetches the history of a meeting, with an optional repeat summary, and delivers it as a
 * MeetingHistoryEvent on the default EventBus. The meeting id travels in the query string, so
 * packData installs only the callback and packs no body. On a Y result the callback copies the
 * cycle summary and converts each meetingHistoryList entry into a MeetingListBean. Any parse error
 * or rejection still posts one event marked as failed.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingHistoryEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.convert.FileListParser;
import com.ixvelor.sfim.meeting.model.MeetingListBean;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议历史记录
 * 
 */
public class MeetingHistoryRequest extends BaseHttpRequest {
	
	private String meetingId;
	
	class MeetingHistoryCallback extends HttpCallback {

		@Override
		public void onFailure(int errorNo, String strMsg) {
			MeetingHistoryEvent event = new MeetingHistoryEvent();
			event.success = false;
			event.message = strMsg;
			EventBus.getDefault().post(event);
		}

		@Override
		public void onSuccessInAsync(byte[] t) {
			MeetingHistoryEvent event = new MeetingHistoryEvent();
			String json = new String(t);
			try {
				JSONObject jsonObj = JSONObject.parseObject(json);
				if (null != jsonObj && TextUtils.equals("Y", jsonObj.getString("result"))) {
					event.success = true;
					// If a Y result has no data object, the following getString throws, and the
					// catch reports failure.
					JSONObject dataObj = jsonObj.getJSONObject("data");
					event.meetingName = dataObj.getString("meetingName");
					if (dataObj.containsKey("cycleInfo")) {
						JSONObject cycleInfoObj = dataObj.getJSONObject("cycleInfo");
						event.cycleType = cycleInfoObj.getString("cycleType");//循环周期
						// getLong returns a Long, so String.valueOf picks its Object overload and
						// yields the text null when cycleLength is absent, rather than throwing.
						event.cycleLength = String.valueOf(cycleInfoObj.getLong("cycleLength"));//循环长度
						event.managerNames = cycleInfoObj.getString("managerNames");//轮值
					}
					if (dataObj.containsKey("meetingHistoryList")) {
						JSONArray dataArray = dataObj.getJSONArray("meetingHistoryList");
						// When the list is missing or empty, event.meetings is never assigned, so
						// subscribers must allow for it being unset.
						if (!dataArray.isEmpty()) {
							List<MeetingListBean> meetingHistories = new ArrayList<MeetingListBean>();
							for (int i = 0; i < dataArray.size(); i++) {
								MeetingListBean meeting = new MeetingListBean();
								JSONObject obj = dataArray.getJSONObject(i);
								meeting.setMeetingId(obj.getString("meetingId"));
								meeting.setExpectedEndTime(obj.getLong("expectedEndTime"));
								meeting.setExpectedStartTime(obj.getLong("expectedStartTime"));
								meeting.setMeetingRoom(obj.getString("meetingRoom"));
								meeting.setMemo(obj.getString("memo"));
								meeting.setRecordSign(TextUtils.equals("Y", obj.getString("recordSign")));
								meeting.setFileSign(TextUtils.equals("Y", obj.getString("fileSign")));
								// Attached files are parsed only when fileSign is Y; otherwise no
								// file list is set on the bean.
								if (meeting.isFileSign()) {
									JSONArray decendArray = obj.getJSONArray("meetingFileDto");
									meeting.setFileList(FileListParser.parseMaterials(decendArray));
								}
								// giveUserNamesY is stored through setJoinSign and giveUserNamesN
								// through setMeetingType, so readers of these beans find the two
								// name lists in those fields.
								meeting.setJoinSign(obj.getString("giveUserNamesY"));
								meeting.setMeetingType(obj.getString("giveUserNamesN"));
								meeting.setCreatorWorkNumber(obj.getString("creatorWorkNumber"));
								meeting.setRecorderWorkNumber(obj.getString("recorderWorkNumber"));
								meetingHistories.add(meeting);
							}
							event.meetings = meetingHistories;
						}
					}
				} else {
					event.success = false;
					if (null != jsonObj) {
						event.message = jsonObj.getString("msg");
					}
				}
			} catch (Exception e) {
				Logger2.error(MeetingHistoryRequest.class, "Exception.", e);
				event.success = false;
			} finally {
				EventBus.getDefault().post(event);
			}
		}
		
	}
	
	public MeetingHistoryRequest(String meetingId) {
		this.meetingId = meetingId;
		mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meeting/meetingHistory?meetingId=" + this.meetingId;
	}
	
	@Override
	public void packData() {
		// Unlike the body-carrying requests, no params are packed here; the request relies on the
		// query string alone.
		mMethod = 0;
		mContentType = 1;
		mCallback = new MeetingHistoryCallback();
	}

}
