/*
 * Generic holder that puts any request body under one content field.
 */
package com.ixvelor.sfim.common.model;

/**
 * 请求参数包装类
 */

public class RequestWrapper<T> implements GsonObject {

    public T content;
}
