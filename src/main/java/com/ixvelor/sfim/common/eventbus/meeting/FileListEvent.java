/*
 * Carries a list of MaterialBean files with a success flag and message; files stays null until
 * set.
 */
package com.ixvelor.sfim.common.eventbus.meeting;

import com.ixvelor.sfim.meeting.model.MaterialBean;

import java.util.List;

/**
 * 获取会议材料列表
 */
public class FileListEvent {
    public boolean success;
    public List<MaterialBean> files;
    public String message;
}
