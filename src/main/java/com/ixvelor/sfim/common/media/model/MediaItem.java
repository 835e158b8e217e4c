package com.ixvelor.sfim.common.media.model;

/**
 * Description:可选择条目 接口
 */
public interface MediaItem {

    /**
     * 唯一标识
     *
     * @return 唯一标识
     */
    String getKey();

    /**
     * 最后修改时间
     *
     * @return 最后修改时间
     */
    long getTime();

    /**
     * 是否是同一个
     *
     * @param that Item
     * @return true or false
     */
    boolean isSameAs(MediaItem that);

}
