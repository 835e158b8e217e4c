/*
 * Read-only view of favorite metadata, held by FavorDataItem. Every shown bean gets its
 * implementation from FavorBaseBean's getters.
 */
package com.ixvelor.sfim.favor.bean;

public interface FavorStrategy {

    String getFavorId();

    String getFavorType();

    String getContentId();

    long getFavorDate();

    String getSourceType();

    String getClientType();

    String getHeadName();

    String getHeadAvatarUrl();

}
