/*
 * Asks the server to cancel a meeting draft by its id and reports the result as a
 * MeetingDeleteEvent on the default EventBus. packData runs the base packData first, then builds
 * the JSON body and installs the callback. The callback maps a result of Y to success and
 * otherwise forwards the server message.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingDeleteEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

/**
 * 取消草稿
 * 
 */
public class CancelDraftRequest extends BaseHttpRequest {
	
	private String meetingId;
	
	class CancelDraftCallback extends HttpCallback {

		@Override
		public void onFailure(int errorNo, String strMsg) {
			// The base HttpCallback handling runs first; the event then carries the transport
			// error text as its message.
			super.onFailure(errorNo, strMsg);
			MeetingDeleteEvent event = new MeetingDeleteEvent();
			event.success = false;
			event.message = strMsg;
			EventBus.getDefault().post(event);
		}
		
		@Override
		public void onSuccessInAsync(byte[] t) {
			String json = new String(t);
			MeetingDeleteEvent event = new MeetingDeleteEvent();
			try {
				JSONObject jsonObj = JSON.parseObject(json);
				// A null parse result counts as failure with no message, rather than reaching
				// getString on null.
				if (null != jsonObj && TextUtils.equals(jsonObj.getString("result"), "Y")) {
					event.success = true;
				} else {
					event.success = false;
					if (null != jsonObj) {
						event.message = jsonObj.getString("msg");
					}
				}
			} catch (Exception e) {
				Logger2.error(CancelDraftRequest.class, "Exception.", e);
				event.success = false;
			} finally {
				// Posting in finally means every reply, including one that fails to parse,
				// produces exactly one event.
				EventBus.getDefault().post(event);
			}
		}
		
	}
	
	public CancelDraftRequest(String meetingId) {
		this.meetingId = meetingId;
		mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meetingDraft/cancel/draft";
	}

	@Override
	public void packData() {
		super.packData();
		JSONObject json = new JSONObject();
		json.put("meetingId", meetingId);
		params.putJsonParams(json.toJSONString());
		mMethod = 1;
		mContentType = 1;
		mCallback = new CancelDraftCallback();
	}

}
