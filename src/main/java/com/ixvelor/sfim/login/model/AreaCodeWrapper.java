/*
 * One page of area-code results: paging counters plus that page's AreaCodeInfo records.
 */
package com.ixvelor.sfim.login.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.util.List;

public class AreaCodeWrapper implements GsonObject {

	public long total;
	public long size;
	public long current;
	public long pages;
	public List<AreaCodeInfo> records;


}
