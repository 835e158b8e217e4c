/*
 * Response envelope with a string result flag, a message and a Serializable payload of type T.
 */
package com.ixvelor.sfim.common.http.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.io.Serializable;

/**
 * <pre>
 *      功能：数据格式基类，
 * </pre>
 */
public class BaseEntityForOld<T extends Serializable> implements GsonObject, Serializable {
    public static final String RESULT_SUCCESS = "Y";
    public static final String RESULT_FAILURE = "N";

    public String result;  // “Y”是业务返回成功，其他是失败  e.g.Y
    public String msg;
    public T data;

    /**
     * Comparing from the constant side means a null result returns false instead of throwing.
     */
    public boolean isSuccessed() {
        return RESULT_SUCCESS.equals(result);
    }
}
