package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.a.d;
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
	
	class CancelCycleCallback extends d {

		@Override
		public void a(byte[] t) {
			CancelCycleEvent event = new CancelCycleEvent();
			event.meetingId = meetingId;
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
				EventBus.a().c(event);
			}
		}
		
		@Override
		public void a(int errorNo, String strMsg) {
			CancelCycleEvent event = new CancelCycleEvent();
			event.success = false;
			EventBus.a().c(event);
		}
		
	}
	
	@Override
	public void packData() {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("meetingId", meetingId);
		if (TextUtils.isEmpty(cancelReason)) {
			cancelReason = "";
		}
		jsonObj.put("cancelReason", cancelReason);
		params.a(jsonObj.toJSONString());
		mMethod = 1;
		mContentType = 1;
		mCallback = new CancelCycleCallback();
	}

}
