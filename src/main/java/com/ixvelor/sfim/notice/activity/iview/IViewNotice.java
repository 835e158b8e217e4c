package com.ixvelor.sfim.notice.activity.iview;

import com.ixvelor.sfim.greendao.bean.MsgColumn;

import java.util.List;

public interface IViewNotice {
    void updateMsgColums(List<MsgColumn> result);
}
