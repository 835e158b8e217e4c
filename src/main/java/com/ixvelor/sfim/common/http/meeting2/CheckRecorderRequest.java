/*
 * Queries the recorder details of one meeting and delivers them as a CheckRecorderEvent. The event
 * goes to the default EventBus and, when one was given, to a StringIntTask callback. The
 * requestCode from the first constructor is copied into the event's type so subscribers can tell
 * callers apart; the listener constructor sets it to 0. packData sends the meeting id as JSON and
 * installs the callback, which fills the event from the server's data object.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.eventbus.meeting.CheckRecorderEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.task.StringIntTask.Callback;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

/**
 * 查询当前会议的记录人详细信息
 */
public class CheckRecorderRequest extends BaseHttpRequest {

	/** 当前的会议Id */
	private String meetingId;

	/**
	 * Echoed back as eve.type in every event this request produces, on failure and success alike.
	 */
	private int requestCode;
	
	/**
	 * Stays null when built with the requestCode constructor, and then only the EventBus post
	 * happens.
	 */
	private Callback listener = null;

	public CheckRecorderRequest(String meetingId, int requestCode) {
		this.meetingId = meetingId;
		this.requestCode = requestCode;
		mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/scheduleMeetingRecoder/check/recoder";
	}
	
	public CheckRecorderRequest(String meetingId, Callback listener) {
		this.meetingId = meetingId;
		this.requestCode = 0;
		this.listener = listener;
		mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/scheduleMeetingRecoder/check/recoder";
	}
	
	@Override
	public void packData() {
		
		// This local shadows the inherited params field, which is why the next use goes through
		// this.params.
		JSONObject params = new JSONObject();
		params.put("meetingId", meetingId);
		
		this.params.putJsonParams(params.toJSONString());
		
		mMethod = 1;
		mContentType = 1;
		mCallback = new CheckRecorderCallback();
	}
	
	class CheckRecorderCallback extends HttpCallback{

		@Override
		public void onFailure(int errorNo, String strMsg) {
			CheckRecorderEvent eve = new CheckRecorderEvent();
			eve.type = requestCode;
			eve.success = false;
			eve.message = strMsg;
			
			EventBus.getDefault().post(eve);
			
			// The listener receives the same event object that was just posted, after the post.
			if (listener != null) {
				listener.onResult(eve);
			}
		}

		@Override
		public void onSuccessInAsync(byte[] t) {
			String data = new String(t);
			
			CheckRecorderEvent eve = new CheckRecorderEvent();
			eve.type = requestCode;
			eve.meetingId = meetingId;
			try {
				JSONObject jData = JSONObject.parseObject(data);
				if (TextUtils.equals("Y", jData.getString("result"))) {
			    	/** 请求成功 */
					eve.success = true;

					// If data is missing, jsonObject is null and the next getString throws, ending
					// in the catch with success false.
					JSONObject jsonObject = jData.getJSONObject("data");
					
					/** 是否有记录信息 */ 
					if (TextUtils.equals("Y", jsonObject.getString("recordInfoFlag"))) {
						// If recordInfo is absent, recorder is null and reading isnewFlag throws.
						// The catch then sets success false, but hasRecordInfo, recorderAccount
						// and isRecorder keep the values already set.
						eve.hasRecordInfo = true;

						/** 记录信息对象 */
						JSONObject recorder = jsonObject.getJSONObject("recordInfo");
						/** 记录人UserAccount */
						eve.recorderAccount = jsonObject.getString("recorderUserAccount");
						// The account is read from data itself, not from recordInfo. For example,
						// "u1" with AccountManager.getAccount() returning "u1" gives isRecorder
						// true.
						eve.isRecorder = TextUtils.equals(eve.recorderAccount, AccountManager.getAccount());
						/** 记录人最新状态 */
						eve.isNewFlag = TextUtils.equals("Y", recorder.getString("isnewFlag"));
					} else {
						eve.hasRecordInfo = false;
					}
				} else {
					/** 请求失败 */
					eve.success = false;
				}
			} catch (Exception e) {
				Logger2.error(CheckRecorderRequest.class, "Exception.", e);
				// This also overrides an earlier success = true when parsing fails part way
				// through.
				eve.success = false;
			} finally {
				// Both deliveries sit in finally, so the EventBus and the listener each get one
				// event per reply.
				EventBus.getDefault().post(eve);
				
				if (listener != null) {
					listener.onResult(eve);
				}
			}
		}
		
	}
}
