/*
 * Changes the recorder of a meeting to a given work number and reports the result as a
 * RecorderChangeEvent on the default EventBus. packData sends meetingId and recorderWorkNumber as
 * JSON and installs the callback. The callback sets success from the server's result flag.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.RecorderChangeEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class UpdateRecorderRequest extends BaseHttpRequest {

	private String meetingId;
	private String recorderWorkNumber;

	public UpdateRecorderRequest(String meetingId, String recorderNumber) {
		this.meetingId = meetingId;
		this.recorderWorkNumber = recorderNumber;
		mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meeting/update/recorder";
	}

	@Override
	public void packData() {
		super.packData();

		JSONObject draft = new JSONObject();
		draft.put("meetingId", meetingId);
		draft.put("recorderWorkNumber", recorderWorkNumber);

		params.putJsonParams(draft.toJSONString());

		mMethod = 1;
		mContentType = 1;
		mCallback = new UpdateRecorderCallback();
	}

	class UpdateRecorderCallback extends HttpCallback {

		@Override
		public void onFailure(int errorNo, String strMsg) {
			RecorderChangeEvent eve = new RecorderChangeEvent();
			// Only the message is set on this path; success stays at the event's default.
			eve.message = strMsg;

			EventBus.getDefault().post(eve);
		}

		@Override
		public void onSuccessInAsync(byte[] t) {
			RecorderChangeEvent eve = new RecorderChangeEvent();

			String str = new String(t);

			try {
				JSONObject jData = JSON.parseObject(str);
				if (TextUtils.equals(jData.getString("result"), "Y")) {
					eve.success = true;
					// recorderId echoes the number this request sent, not a value read from the
					// reply.
					eve.recorderId = recorderWorkNumber;
				} else {
					eve.success = false;
				}
			} catch (Exception e) {
				Logger2.error(UpdateRecorderRequest.class, "Exception.", e);
				eve.success = false;
			} finally {
				// One event per reply, whether the result was "Y", something else, or unparsable.
				EventBus.getDefault().post(eve);
			}
		}
	}
}
