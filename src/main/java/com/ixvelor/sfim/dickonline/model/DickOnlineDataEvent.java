/*
 * Bundles a list of DickOnlineListBean items with a SUCCESS or FAILED status and two integers,
 * currentPage and totalSize. It is a plain Serializable holder, filled either through the full
 * constructor or through the setters after the no-argument one.
 */
package com.ixvelor.sfim.dickonline.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DickOnlineDataEvent implements Serializable {
  /**
   * The only two outcomes this holder can carry.
   */
  public enum Status{
    SUCCESS,
    FAILED
  }
  private ArrayList<DickOnlineListBean> data;
  private Status status;
  private int currentPage;
  private int totalSize;

  /**
   * Leaves data and status null and both integers at 0 until the setters are called.
   */
  public DickOnlineDataEvent() {

  }

  public DickOnlineDataEvent(ArrayList<DickOnlineListBean> data, Status status, int currentPage, int totalSize) {
    this.data = data;
    this.status = status;
    this.currentPage = currentPage;
    this.totalSize = totalSize;
  }

  public int getCurrentPage() {
    return currentPage;
  }

  public ArrayList<DickOnlineListBean> getData() {
    return data;
  }

  public Status getStatus() {
    return status;
  }

  public int getTotalSize() {
    return totalSize;
  }

  public void setCurrentPage(int currentPage) {
    this.currentPage = currentPage;
  }

  public void setData(ArrayList<DickOnlineListBean> data) {
    this.data = data;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public void setTotalSize(int totalSize) {
    this.totalSize = totalSize;
  }
}
