/*
 * Uploads a new meeting draft built from a MeetingListBean and reports the server-assigned meeting
 * id through a CreateDraftEvent on the default EventBus. packData flattens the bean into a JSON
 * body made of scalar meeting fields, a users array built from the joiners, a comma-joined list of
 * their work numbers, and cycle details only when the meeting repeats. The callback posts exactly
 * one event per reply, whether the reply succeeded, was rejected or failed to parse.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.CreateDraftEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.meeting.model.MeetingListBean;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

/**
 * 创建草稿
 * 
 */
public class CreateDraftRequest extends BaseHttpRequest {
	
	private MeetingListBean meeting;
	
	class CreateDraftCallback extends HttpCallback {

		@Override
		public void onFailure(int errorNo, String strMsg) {
			// Transport failures post a bare failure event; the error text is not passed on.
			CreateDraftEvent event = new CreateDraftEvent();
			event.success = false;
			EventBus.getDefault().post(event);
		}

		@Override
		public void onSuccessInAsync(byte[] t) {
			CreateDraftEvent event = new CreateDraftEvent();
			String json = new String(t);
			try {
				JSONObject jsonObj = JSONObject.parseObject(json);
				if (null != jsonObj && TextUtils.equals(jsonObj.getString("result"), "Y")) {
					event.success = true;
					// If a Y result lacks a data object, calling getString on null throws, and the
					// catch turns the event into a failure.
					JSONObject dataObj = jsonObj.getJSONObject("data");
					event.meetingId = dataObj.getString("meetingId");
				} else {
					event.success = false;
				}
			} catch (Exception e) {
				Logger2.error(CreateDraftRequest.class, "Exception.", e);
				event.success = false;
			} finally {
				EventBus.getDefault().post(event);
			}
		}
		
	}
	
	public CreateDraftRequest(MeetingListBean meeting) {
		this.meeting = meeting;
		mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meetingDraft/app/create/draft";
	}

	@Override
	public void packData() {
		super.packData();
		JSONObject json = new JSONObject();
		json.put("meetingName", meeting.getMeetingName());
		json.put("expectedStartTime", meeting.getExpectedStartTime());
		json.put("expectedEndTime", meeting.getExpectedEndTime());
		json.put("meetingType", meeting.getMeetingType());
		json.put("meetingMode", meeting.getMeetingAction());
		json.put("meetingRoom", meeting.getMeetingRoom());
		json.put("memo", meeting.getMemo());
		JSONArray userArray = new JSONArray();
		// The joiner list must be non-null. Each joiner becomes one users entry, with givenSign Y
		// for required attendees and an empty workNumber when the account is empty.
		for (int i = 0; i < meeting.getJoiners().size(); i++) {
			ParticipantsBean user = meeting.getJoiners().get(i);
			JSONObject saveObj = new JSONObject();
			saveObj.put("userName", user.getName());
			saveObj.put("workNumber", !TextUtils.isEmpty(user.getAccount()) ? user.getAccount() : "");
			saveObj.put("userSign", user.getUserSign());
			saveObj.put("givenSign", user.isRequired() ? "Y" : "N");
			saveObj.put("userEmail", user.getEmail());
			userArray.add(saveObj);
		}
		json.put("users", userArray);
		// Work numbers are joined in joiner order, so accounts A1 and A2 give A1,A2. A joiner with
		// an empty account still adds an empty slot, as in A1,,A3, and no joiners give an empty
		// string.
		String userWorkNumbers = "";
		if (!userArray.isEmpty()) {
			for (int i = 0; i < userArray.size(); i++) {
				JSONObject o = userArray.getJSONObject(i);
				userWorkNumbers += (i == 0 ? o.getString("workNumber") : ("," + o.getString("workNumber")));
			}
		}
		json.put("userWorkNumbers", userWorkNumbers);
		json.put("cycleSign", meeting.isCycle() ? "Y" : "N");
		// cycleInfo is sent only for repeating meetings; cycleSign tells the server which case
		// applies.
		if (meeting.isCycle()) {
			json.put("cycleInfo", meeting.getCycleInfo());
		}
		json.put("meetingMethodSource", meeting.getMeetingMethodSource());
		json.put("remindTime", meeting.getRemindTime());
		json.put("recorderWorkNumber", meeting.getRecorderWorkNumber());
		// A missing room id is sent as the string 0.
		json.put("meetingRoomId", TextUtils.isEmpty(meeting.getMeetingRoomId()) ? "0" : meeting.getMeetingRoomId());
		params.putJsonParams(json.toJSONString());
		mMethod = 1;
		mContentType = 1;
		mCallback = new CreateDraftCallback();
	}

}
