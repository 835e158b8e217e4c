package com.ixvelor.sfim.notice.activity.iview;

import com.ixvelor.sfim.greendao.bean.Notices;

import java.util.List;

public interface IViewNoticeList {
    void showUpdateNotice();

    void updateNotices(List<Notices> dataList);
}
