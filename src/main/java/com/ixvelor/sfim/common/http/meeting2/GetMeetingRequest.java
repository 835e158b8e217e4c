/*
 * Fetches one meeting by id and rebuilds it as a MeetingListBean, delivered in a
 * MeetingDetailEvent2 on the default EventBus. The constructor puts the id in the URL query, so
 * packData adds no body and only sets method, content type and callback. The callback copies the
 * scalar fields directly and turns "Y" flags into booleans. It parses files, online info, cycle
 * details and manager lists only when their flag or value is present.
 */
package com.ixvelor.sfim.common.http.meeting2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.common.eventbus.meeting.MeetingDetailEvent2;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.convert.FileListParser;
import com.ixvelor.sfim.meeting.model.MeetingListBean;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import evvirel.commons.util.Logger2;

public class GetMeetingRequest extends BaseHttpRequest {

	public GetMeetingRequest(String meetingId) {
		mUrl = CurrentOperatorHolder.current.getNewBamsBase() + "/meetingDraft/getMeetingById?meetingId=" + meetingId;
	}

	@Override
	public void packData() {
		super.packData();
		
		// This request uses 0 where the sibling requests that send a JSON body use 1; here the
		// meeting id already travels in the URL.
		mMethod = 0;
		mContentType = 1;
		mCallback = new GetMeetingCallback();
	}
	
	class GetMeetingCallback extends HttpCallback {
		@Override
		public void onFailure(int errorNo, String strMsg) {
			// The base callback runs first on both paths, before the event is built.
			super.onFailure(errorNo, strMsg);
			
			MeetingDetailEvent2 eve = new MeetingDetailEvent2();
			eve.success = false;
			EventBus.getDefault().post(eve);
		}
		
		@Override
		public void onSuccessInAsync(byte[] t) {
			super.onSuccessInAsync(t);

			String str = new String(t);

			MeetingDetailEvent2 eve = new MeetingDetailEvent2();

			try {
				JSONObject data = JSONObject.parseObject(str);
				// eve.meeting is set only on this branch; on any failure subscribers get an event
				// with success false and no meeting.
				if (TextUtils.equals(data.getString("result"), "Y")) {
					eve.success = true;
					
					MeetingListBean m = new MeetingListBean();
					JSONObject md = data.getJSONObject("data");
					m.setMeetingId(md.getString("meetingId"));
					m.setMeetingName(md.getString("meetingName"));
					m.setExpectedEndTime(md.getLong("expectedEndTime"));
					m.setExpectedStartTime(md.getLong("expectedStartTime"));
					m.setMeetingType(md.getString("meetingType"));
					m.setMeetingRoom(md.getString("meetingRoom"));
					m.setMeetingRoomId(md.getString("meetingRoomId"));
					m.setMemo(md.getString("memo"));
					m.setRecorderWorkNumber(md.getString("recorderWorkNumber"));
					m.setCreatorWorkNumber(md.getString("creatorWorkNumber"));
					
					if (TextUtils.equals("Y", md.getString("recordSign"))) {
						m.setRecordSign(true);
					} else {
						m.setRecordSign(false);
					}
					
					// The file list is parsed only when fileSign is "Y"; otherwise the bean's list
					// is left untouched.
					if (TextUtils.equals("Y", md.getString("fileSign"))) {
						m.setFileSign(true);
						m.setFileList(FileListParser.parseMaterials(md.getJSONArray("meetingFileDto")));
					} else {
						m.setFileSign(false);
					}

					m.setMeetingAction(md.getString("meetingMode"));
					
					// The value is read as a string first, so a missing or empty meetingOnline
					// skips the getJSONObject call.
					String onlineInfo = md.getString("meetingOnline");
					if (!TextUtils.isEmpty(onlineInfo)) {
						m.setMeetingOnline(md.getJSONObject("meetingOnline"));
					}
					
					boolean cycleSign = TextUtils.equals("Y", md.getString("cycleSign"));
					m.setCycle(cycleSign);
					
					// When cycleSign is "Y", cycleInfo must be present; if it is not, cycleInfo is
					// null and the next getString throws into the catch.
					if (cycleSign) {
						JSONObject cycleInfo = md.getJSONObject("cycleInfo");
						m.setCycleInfo(cycleInfo);
						m.setCycleId(cycleInfo.getString("cycleId"));
						m.setCycleValue(cycleInfo.getString("cycleType"));
						m.setCycleDuration(cycleInfo.getString("cycleLength"));
						
						// 获取管理员的信息
						String managerNumbers = cycleInfo.getString("managerWorkernumbers");
						if (!TextUtils.isEmpty(managerNumbers)) {
							// For example, "w1,w2" gives [w1, w2]. "," splits to an empty array
							// because String.split drops trailing empty strings, and the length
							// check then skips it.
							String[] arr = managerNumbers.split(",");
							if (arr.length > 0) {
								List<String> managerList = new ArrayList<>();
								for (int i = 0; i < arr.length; ++i) {
									managerList.add(arr[i]);
								}
								m.setCycleManager(managerList);
							}
						}
					}
					
					// Participants come from the users array and are parsed whatever the flags
					// above say.
					m.setJoiners(FileListParser.parseParticipants(md.getJSONArray("users")));
					eve.meeting = m;
				} else {
					eve.success = false;
				}
			} catch (Exception e) {
				Logger2.error(GetMeetingRequest.class, "Exception.", e);
				eve.success = false;
			}finally{
				// One event per reply, posted after any exception has been logged.
				EventBus.getDefault().post(eve);
			}
			
		}
	}

}
