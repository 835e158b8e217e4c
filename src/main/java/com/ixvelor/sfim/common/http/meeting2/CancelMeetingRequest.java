/*
 * Asks the server to cancel a meeting, with an optional reason, and reports the result as a
 * CancelCycleEvent on the default EventBus. packData builds the JSON body and installs the
 * callback. On a server reply the event carries this request's meeting id. When the result is not
 * "Y" it also carries the server's msg text.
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

public class CancelMeetingRequest extends BaseHttpRequest {

	private String meetingId;
	private String cancelReason;
	
	public CancelMeetingRequest(String meetingId, String cancelReason) {
		this.meetingId = meetingId;
		this.cancelReason = cancelReason;
		mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meeting/cancel";
	}

	@Override
	public void packData() {
		JSONObject obj = new JSONObject();
		obj.put("meetingId", meetingId);
		// A null or empty reason is sent as "", so the cancelReason key is still written; fastjson
		// leaves out null values when serialising. The field itself is overwritten.
		if (TextUtils.isEmpty(cancelReason)) {
			cancelReason = "";
		}
		obj.put("cancelReason", cancelReason);

		params.putJsonParams(obj.toJSONString());

		mMethod = 1;
		mContentType = 1;
		mCallback = new CancelMeetingCallback();
	}

	class CancelMeetingCallback extends HttpCallback {
		
		@Override
		public void onFailure(int errorNo, String strMsg) {
			CancelCycleEvent eve = new CancelCycleEvent();
			// meetingId and message stay unset on this path; only a server reply fills meetingId.
			eve.success = false;
			
			EventBus.getDefault().post(eve);
		}
		
		@Override
		public void onSuccessInAsync(byte[] t) {
			CancelCycleEvent eve = new CancelCycleEvent();
			eve.meetingId = meetingId;

			String str = new String(t);

			try {
				JSONObject obj = JSON.parseObject(str);
				if (TextUtils.equals(obj.getString("result"), "Y")) {
					eve.success = true;
				} else {
					eve.success = false;
					// 取到返回的错误信息
					eve.message = obj.getString("msg");
				}
			} catch (Exception e) {
		      	Logger2.error(CancelMeetingRequest.class, "Exception.", e);
				eve.success = false;
			} finally {
				// Runs after a success, an error result and a parse exception alike, so each reply
				// posts exactly one event.
				EventBus.getDefault().post(eve);
			}		
		}
	}
}
