/*
 * Serializable holder of four string fields for one team search result, with plain getters and
 * setters.
 */
package com.ixvelor.sfim.tabcontact.bean;

import java.io.Serializable;

public class SearchTeamBean implements Serializable{
	
	private String tname;
	private String owner;
	private String tid;
	private String icon;

	
	
	public String getIcon() {
		return icon;
	}

	public String getOwner() {
		return owner;
	}

	public String getTid() {
		return tid;
	}

	public String getTname() {
		return tname;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}
	
	
	/**
	 * The icon is left out, so two beans that differ only in icon print the same text.
	 */
	public String toString() {
		return "tname:"+tname+" owner:"+owner+" tid:"+tid;
	}

}
