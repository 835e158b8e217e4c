/*
 * Implements the messaging SDK's RecentContact with values set locally instead of data from a real
 * session. The name serves as both contact id and sender account. Session type is always System
 * and status always success, and the message-derived fields return null. setMsgStatus and
 * setExtension discard their input, so those getters keep their fixed results.
 */
package com.ixvelor.sfim.widget;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.utils.PreferenceUtil;

import java.util.Map;

public class EcpRemindRecentContact implements RecentContact {
	private String name;
	private String imgUrl;
	private String content;
	private long time;
	private int unread;
	private long tag;
	
	
	/**
	 * imgUrl is not part of RecentContact and is only reachable through this getter and its
	 * setter.
	 */
	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	@Override
	public String getContactId() {
		// The name is the identity reported by both getContactId and getFromAccount.
		return name;
	}


	@Override
	public String getFromAccount() {
		return name;
	}


	@Override
	public String getFromNick() {
		return null;
	}


	@Override
	public SessionTypeEnum getSessionType() {
		return SessionTypeEnum.System;
	}


	@Override
	public String getContent() {
		return content;
	}


	@Override
	public long getTime() {
		return time;
	}


	@Override
	public MsgStatusEnum getMsgStatus() {//当前状态
		return MsgStatusEnum.success;
	}


	@Override
	public int getUnreadCount() {
		return unread;
	}


	@Override
	public MsgTypeEnum getMsgType() {
		return null;
	}

	
	@Override
	public long getTag() {
		return tag;
	}

	@Override
	public void setTag(long tag) {
		this.tag = tag;
		// Tags 0 and 1 are also saved as the string "0" or "1" under the "ecpremind" key in the
		// settings preference file. Any other value is kept only in the field, and the saved flag
		// stays as it was.
		if (tag == 0) {
			PreferenceUtil.putString(NimApplication.getInstance(),
					AppPreferences.getSettingFileName(), "ecpremind",
					"0");
		}else if (tag == 1) {
			PreferenceUtil.putString(NimApplication.getInstance(),
					AppPreferences.getSettingFileName(), "ecpremind",
					"1");
		}
	}


	@Override
	public void setMsgStatus(MsgStatusEnum status) {
		
	}


	@Override
	public String getRecentMessageId() {
		return null;
	}


	@Override
	public MsgAttachment getAttachment() {
		return null;
	}


	@Override
	public Map<String, Object> getExtension() {
		return null;
	}


	@Override
	public void setExtension(Map<String, Object> extension) {
		
	}
	
	


}
