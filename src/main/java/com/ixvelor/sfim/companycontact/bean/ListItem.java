package com.ixvelor.sfim.companycontact.bean;

/***
 * List列表统一Bean，用于区分部门、联系人和分割线
 */
public interface ListItem {
}
