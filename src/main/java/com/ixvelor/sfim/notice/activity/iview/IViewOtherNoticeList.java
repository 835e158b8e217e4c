package com.ixvelor.sfim.notice.activity.iview;

import com.ixvelor.sfim.greendao.bean.OtherNotices;

import java.util.List;

public interface IViewOtherNoticeList {
    void updateOtherNotices(List<OtherNotices> dataList);
}
