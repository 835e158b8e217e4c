package com.ixvelor.sfim.location.model;

/**
 * 定位接口回调
 */
public interface LocationListener2 {
    /**
     * 位置信息
     */
    void onLocation(final NimLocation2 nimLocation);
}
