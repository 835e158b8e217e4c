package com.ixvelor.sfim.companycontact.bean;

/**
 * List中的分割线
 */
public class DividerItem implements ListItem {
}
