/*
 * Sends a meeting id and cancel reason as a JSON body to the cycle-cancel endpoint and reports the
 * outcome by posting a CancelCycleEvent on the default EventBus. The constructor fixes the URL
 * from the current operator's base address, packData builds the body and installs the callback,
 * and the callback turns the server reply into the event.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.CancelCycleEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

/**
 * 取消循环
 * 
 */
public class CancelCycleRequest extends BaseHttpRequest {

	private String meetingId, cancelReason;

	public CancelCycleRequest(String meetingId, String cancelReason) {
		this.meetingId = meetingId;
		this.cancelReason = cancelReason;
		mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meeting/cancelCycle";
	}
	
	class CancelCycleCallback extends HttpCallback {

		@Override
		public void onSuccessInAsync(byte[] t) {
			CancelCycleEvent event = new CancelCycleEvent();
			event.meetingId = meetingId;
			// Only a result of Y counts as success; any other value passes the server's msg on to
			// subscribers.
			String json = new String(t);
			try {
				JSONObject jsonObj = JSON.parseObject(json);
				if (TextUtils.equals(jsonObj.getString("result"), "Y")) {
					event.success = true;
				} else {
					event.success = false;
					event.message = jsonObj.getString("msg");
				}
			} catch (Exception e) {
				Logger2.error(CancelCycleRequest.class, "Exception.", e);
				event.success = false;
			} finally {
				// Posting in finally gives subscribers one event per response, even when parsing
				// throws.
				EventBus.getDefault().post(event);
			}
		}
		
		@Override
		public void onFailure(int errorNo, String strMsg) {
			// Transport failures post an event with only success false; neither meetingId nor a
			// message is filled in.
			CancelCycleEvent event = new CancelCycleEvent();
			event.success = false;
			EventBus.getDefault().post(event);
		}
		
	}
	
	@Override
	public void packData() {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("meetingId", meetingId);
		// A null or empty reason is sent as an empty string rather than left out.
		if (TextUtils.isEmpty(cancelReason)) {
			cancelReason = "";
		}
		jsonObj.put("cancelReason", cancelReason);
		params.putJsonParams(jsonObj.toJSONString());
		mMethod = 1;
		mContentType = 1;
		mCallback = new CancelCycleCallback();
	}

}
