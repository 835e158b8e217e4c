/*
 * Request body that wraps any parameter object under a content field.
 */
package com.zenrinex.timeline.model.net;

public class RequestWrapper<C> {

    public C content;
}
