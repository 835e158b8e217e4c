/*
 * Pairs one DickOnlineListBean with a DELETE or MODIFY Type so a receiver can tell what happened
 * to that entry. Both values are public fields and also have getters and setters.
 */
package com.ixvelor.sfim.dickonline.model;

import java.io.Serializable;

public class DickOnlineListEvent implements Serializable {
  public Type type;

  public DickOnlineListBean bean;

  public String DELETE = "delete";

  public String MODIFY = "modify";

  public enum Type {
    DELETE, MODIFY
  }

  /**
   * Stores the bean reference as given; nothing is copied.
   */
  public DickOnlineListEvent(DickOnlineListBean bean, Type type) {
    this.bean = bean;
    this.type = type;
  }

  public DickOnlineListBean getBean() {
    return bean;
  }

  public Type getType() {
    return type;
  }

  public void setBean(DickOnlineListBean bean) {
    this.bean = bean;
  }

  public void setType(Type type) {
    this.type = type;
  }
}
