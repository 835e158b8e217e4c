/*
 * Adapts a MomentAudioBean to the MediaItem interface the player takes: the bean's duration gives
 * the time, and its local save path gives the key.
 */
package com.ixvelor.sfim.moment.model;

import com.ixvelor.sfim.common.media.model.MediaItem;
import com.ixvelor.sfim.moment.model.bean.MomentAudioBean;

public class MomentAudioSource implements MediaItem{

    private MomentAudioBean bean;

    public MomentAudioSource(MomentAudioBean bean){
        this.bean = bean;
    }

    @Override
    public long getTime() {
        return bean.getDuration();
    }

    @Override
    public boolean isSameAs(MediaItem item) {
        return false;
    }

    @Override
    public String getKey() {
        return bean.getSavePath();
    }
}
