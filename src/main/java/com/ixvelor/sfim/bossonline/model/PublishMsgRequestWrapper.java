/*
 * Wraps a PublishMsgRequest under content, the same shape as MomentDetailWrapper.
 */
package com.ixvelor.sfim.bossonline.model;

import com.ixvelor.sfim.common.model.GsonObject;

public class PublishMsgRequestWrapper implements GsonObject {

    public PublishMsgRequest content;

}
