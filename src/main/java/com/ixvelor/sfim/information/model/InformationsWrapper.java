/*
 * Gson-mapped page of InformationBean results: a total count plus the list in data.
 */
package com.ixvelor.sfim.information.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.util.List;

public class InformationsWrapper implements GsonObject {

    public int total;

    public List<InformationBean> data;
}
