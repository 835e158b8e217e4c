/*
 * Fetches one page of comments for a culture item and turns the JSON reply into
 * DickOnlineCommentBean objects, delivered in a DickOnlineCommentsEvent on the global EventBus.
 * The constructors set the URL and paging values. packData copies cultureId, startPage and
 * pageSize into params and creates the callback, which parses the response on the async thread.
 * Every outcome posts an event: onFailure and any non-1 status post one with hasMore false, and
 * the finally block posts even when parsing throws.
 */
package com.ixvelor.sfim.common.http.culture;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.common.eventbus.DickOnlineCommentsEvent;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.dickonline.model.DickOnlineCommentBean;

import java.util.ArrayList;

/**
 * 热点评论列表
 *
 */

public class CultureCommentListRequest extends BaseHttpRequest {


	private int startPage=0;

	/**
	 * Stays 10 when the two-argument constructor is used; the startPage default of 0 is
	 * overwritten by both constructors.
	 */
	private int pageSize=10;

	private int cultureId;


    public CultureCommentListRequest(int cultureId, int startPage) {
		mUrl = CurrentOperatorHolder.current.getKmsBase()+"/KMS-MSERVER/cultureComment/list";
        this.cultureId=cultureId;
        this.startPage=startPage;
	}

	
    public CultureCommentListRequest(int cultureId, int startPage, int pageSize) {
		mUrl = CurrentOperatorHolder.current.getKmsBase()+"/KMS-MSERVER/cultureComment/list";
        this.cultureId=cultureId;
        this.startPage=startPage;
        this.pageSize=pageSize;
	}


	@Override
	public void packData() {
		params.put("cultureId", cultureId);
		params.put("startPage", startPage);
		params.put("pageSize", pageSize);

		// Neither constructor assigns mCallback, so it exists only once packData has run.
		mCallback = new CultureCommentListCallback();
	}


	public class CultureCommentListCallback extends com.kymjs.rxvolley.client.HttpCallback {
		@Override
		public void onFailure(int errNo, String errMsg) {
			//发出更新失败事件
			DickOnlineCommentsEvent event = new DickOnlineCommentsEvent();
			event.hasMore = false;
			de.greenrobot.event.EventBus.getDefault().post(event);

		}

		@Override
		public void onSuccessInAsync(byte[] response) {
			DickOnlineCommentsEvent event = new DickOnlineCommentsEvent();
			try {
				JSONObject jo = JSON.parseObject(new String(response));
				int status = jo.getIntValue("status");
				if (status == 1) {
					// Any status of 1 sets hasMore true, however many comments came back; page is
					// taken from the server's totalSize field, not from startPage.
					event.hasMore = true;
					event.page = jo.getIntValue("totalSize");

					JSONArray jaComments = jo.getJSONArray("data");
					// An empty list is set first so a success event carries a non-null list even
					// when data is missing or empty; the filled list replaces it only when there
					// is at least one entry.
					event.comments = new ArrayList<>();
					if (jaComments != null && !jaComments.isEmpty()) {
						ArrayList<DickOnlineCommentBean> comments = new ArrayList<>();
						for (int i = 0; i < jaComments.size(); i++) {
							JSONObject joComment = jaComments.getJSONObject(i);
							DickOnlineCommentBean comment = new DickOnlineCommentBean();
							comment.setId(joComment.getIntValue("id"));
							comment.setCreateDate(joComment.getLongValue("createDate"));
							comment.setContent(joComment.getString("content"));
							// The JSON keys are spelled "creater..." while the bean setters use
							// "Creator", so each field is mapped by hand.
							comment.setCreatorHeadImage(joComment.getString("createrHeadImage"));
							comment.setCreatorId(joComment.getString("createrId"));
							comment.setCreatorName(joComment.getString("createrName"));
							comment.setReceiverId(joComment.getString("receiverId"));
							comment.setReceiverName(joComment.getString("receiverName"));
							comments.add(comment);
						}
						event.comments = comments;
					}
				} else {
					event.hasMore = false;
				}
			} catch (Exception e) {
				// Only logs; the finally block still posts whatever was set before the throw, and
				// a throw inside the loop leaves comments as the empty list, because the filled
				// list is assigned only after the loop ends.
				evvirel.commons.util.Logger2.error(CultureCommentListRequest.class, "Exception", e);
			}
			finally {
				//发出数据更新事件
				de.greenrobot.event.EventBus.getDefault().post(event);
			}
		}
	}
}
