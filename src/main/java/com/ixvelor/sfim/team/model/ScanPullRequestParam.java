/*
 * Request parameters holding a group tid, a domain and a gtid, exposed both as public fields and
 * through plain getters and setters.
 */
package com.ixvelor.sfim.team.model;

import com.ixvelor.sfim.common.model.GsonObject;

public class ScanPullRequestParam implements GsonObject{
	// tid:群tid
	// gtid:群唯一标识
	public String tid;
	public String domain;
	public String gtid;

	public String getDomain() {
		return domain;
	}

	public String getGtid() {
		return gtid;
	}

	public String getTid() {
		return tid;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setGtid(String gtid) {
		this.gtid = gtid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}
}
