/*
 * Sends the full edited state of a repeating meeting, including its id, and reports the outcome as
 * a MeetingModifyEvent of type MODIFY on the default EventBus. packData builds the same body
 * layout as draft creation, but it always marks the meeting as cyclic and always sends cycleInfo.
 * The callback converts a Y result into success and otherwise forwards the server message.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingModifyEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.meeting.model.MeetingListBean;
import com.ixvelor.sfim.meeting.model.ParticipantsBean;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

/**
 * 修改循环会议
 * 
 */
public class UpdateCycleRequest extends BaseHttpRequest {

	private MeetingListBean meeting;
	
	public UpdateCycleRequest(MeetingListBean meeting) {
		this.meeting = meeting;
		mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meeting/app/updateCycle";
	}
	
	class UpdateCycleCallback extends HttpCallback {

		@Override
		public void onSuccessInAsync(byte[] t) {
			String json = new String(t);
			MeetingModifyEvent event = new MeetingModifyEvent();
			// The type is set before parsing, so even a failed event reaches subscribers tagged as
			// MODIFY.
			event.type = MeetingModifyEvent.ModifyType.MODIFY;
			try {
				JSONObject jsonObj = JSONObject.parseObject(json);
				if (null != jsonObj && TextUtils.equals(jsonObj.getString("result"), "Y")) {
					event.success = true;
				} else {
					event.success = false;
					if (null != jsonObj) {
						event.message = jsonObj.getString("msg");
					}
				}
			} catch (Exception e) {
				Logger2.error(UpdateCycleRequest.class, "Exception.", e);
				event.success = false;
			} finally {
				EventBus.getDefault().post(event);
			}
		}
		
		@Override
		public void onFailure(int errorNo, String strMsg) {
			// Transport failures carry no message, only success false and the MODIFY type.
			MeetingModifyEvent event = new MeetingModifyEvent();
			event.success = false;
			event.type = MeetingModifyEvent.ModifyType.MODIFY;
			EventBus.getDefault().post(event);
		}
		
	}
	
	@Override
	public void packData() {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("meetingName", meeting.getMeetingName());
		// meetingId names the cyclic meeting the server updates; the draft-creation body has no
		// such field.
		jsonObj.put("meetingId", meeting.getMeetingId());
		jsonObj.put("expectedStartTime", meeting.getExpectedStartTime());
		jsonObj.put("expectedEndTime", meeting.getExpectedEndTime());
		jsonObj.put("meetingType", meeting.getMeetingType());
		jsonObj.put("meetingMode", meeting.getMeetingAction());
		jsonObj.put("meetingRoom", meeting.getMeetingRoom());
		jsonObj.put("memo", meeting.getMemo());
		JSONArray userArray = new JSONArray();
		// Each joiner becomes a users entry, with an empty account sent as an empty workNumber and
		// givenSign Y for required attendees.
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
		jsonObj.put("users", userArray);
		// Work numbers are comma-joined in joiner order, keeping empty slots, so accounts A1,
		// empty and A3 give A1,,A3. No joiners give an empty string.
		String userWorkNumbers = "";
		if (!userArray.isEmpty()) {
			for (int i = 0; i < userArray.size(); i++) {
				JSONObject o = userArray.getJSONObject(i);
				userWorkNumbers += (i == 0 ? o.getString("workNumber") : ("," + o.getString("workNumber")));
			}
		}
		jsonObj.put("userWorkNumbers", userWorkNumbers);
		// cycleSign is always Y here, whatever meeting.isCycle returns.
		jsonObj.put("cycleSign", "Y");
		jsonObj.put("cycleInfo", meeting.getCycleInfo());
		jsonObj.put("meetingMethodSource", meeting.getMeetingMethodSource());
		jsonObj.put("remindTime", meeting.getRemindTime());
		jsonObj.put("recorderWorkNumber", meeting.getRecorderWorkNumber());
		// An empty room id is sent as the string 0.
		jsonObj.put("meetingRoomId", TextUtils.isEmpty(meeting.getMeetingRoomId()) ? "0" : meeting.getMeetingRoomId());
		params.putJsonParams(jsonObj.toJSONString());
		mMethod = 1;
		mContentType = 1;
		mCallback = new UpdateCycleCallback();
	}

}
