/*
 * Serializable data holder for one medal record. It carries keys and display names for the system,
 * the medal and the level, plus a state, a message id, a level order and a getTime value. It has
 * only a no-argument constructor and plain getters and setters.
 */
package com.ixvelor.sfim.honor.model;

import java.io.Serializable;

/**
 * The warning is suppressed because no serialVersionUID is declared; the default computed one is
 * used, so changing the fields changes the serialized form.
 */
@SuppressWarnings("serial")
public class HonorMedalBean implements Serializable{

	private String levelKey;
	private String medalKey;
	/**
	 * The only primitive field, so it reads 0 until it is set, while every String field reads
	 * null.
	 */
	private long getTime;
	private String sysName;
	private String sysKey;
	private String medalName;
	private String levelName;
	private String state;
	private String msgId;
	/**
	 * Held as a String; compared as text, "10" sorts before "9".
	 */
	private String levelOrder;
	
	public HonorMedalBean() {
	}

	public long getGetTime() {
		return getTime;
	}

	public void setGetTime(long getTime) {
		this.getTime = getTime;
	}

	public String getLevelKey() {
		return levelKey;
	}

	public void setLevelKey(String levelKey) {
		this.levelKey = levelKey;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public String getLevelOrder() {
		return levelOrder;
	}

	public void setLevelOrder(String levelOrder) {
		this.levelOrder = levelOrder;
	}

	public String getMedalKey() {
		return medalKey;
	}

	public void setMedalKey(String medalKey) {
		this.medalKey = medalKey;
	}

	public String getMedalName() {
		return medalName;
	}

	public void setMedalName(String medalName) {
		this.medalName = medalName;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSysKey() {
		return sysKey;
	}

	public void setSysKey(String sysKey) {
		this.sysKey = sysKey;
	}

	public String getSysName() {
		return sysName;
	}

	public void setSysName(String sysName) {
		this.sysName = sysName;
	}
	
}
