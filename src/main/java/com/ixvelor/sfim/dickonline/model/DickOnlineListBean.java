/*
 * A Serializable data holder for one list entry. Private scalar fields are reached through getters
 * and setters, and the media and comment lists are public fields with no accessors. The full
 * constructor fills only the scalar fields and contentSequence. The lists stay null, and the two
 * UI flags stay false, until they are assigned directly or through their setters.
 */
package com.ixvelor.sfim.dickonline.model;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;

public class DickOnlineListBean implements Serializable {

  private int id;

  private String title;

  private String creatorId;

  private String createrName;

  private String createrHeadImage;

  /**
   * Stored as an int rather than a boolean, so any meaning of its values is set by whoever fills
   * it.
   */
  private int hasPraise;

  private int readCount;

  private int commentCount;

  /**
   * Kept as a raw fastjson JSONArray; this class does not parse it into the typed lists below.
   */
  private JSONArray contentSequence;

  private long createDate;

  private String location;

  private String commentFlag;

  private int praiseCount;

  public enum likeTypeEnum {
    LIKE, UNLIKE
  }

  /**
   * The constructor does not set any of these public lists, so they start null and callers must
   * assign them before reading.
   */
  public ArrayList<String> praisePersons;

  public ArrayList<DickOnlineCommentBean> commentList;

  /**
   * 多个图片数据
   */
  public ArrayList<String> imageList;

  /**
   * 多个音频数据
   */
  public ArrayList<DickAudioBean> audioList;

  /**
   * 多个视频数据
   */

  public ArrayList<DickVideoBean> videoList;

  /**
   * 多个文本数据
   */
  public ArrayList<String> textList;

  /**
   * Leaves every field at its default: null objects, 0 numbers and false flags.
   */
  public DickOnlineListBean() {
  }

  /**
   * This flag and isOverSize are local state that the constructor never sets. They change only
   * through setCollaspe and setOverSize.
   */
  private boolean isCollaspe = false;

  private boolean isOverSize = false;

  /**
   * The parameter order differs from the field order. commentFlag comes first, and praiseCount
   * sits between hasPraise and readCount, so positional calls must follow this signature.
   */
  public DickOnlineListBean(String commentFlag, int id, String title, String creatorId, String createrName,
                            String createrHeadImage, int hasPraise, int praiseCount, int readCount, int commentCount,
                            JSONArray contentSequence, long createDate, String location) {
    this.commentFlag = commentFlag;
    this.id = id;
    this.title = title;
    this.creatorId = creatorId;
    this.createrName = createrName;
    this.createrHeadImage = createrHeadImage;
    this.hasPraise = hasPraise;
    this.praiseCount = praiseCount;
    this.readCount = readCount;
    this.commentCount = commentCount;
    this.contentSequence = contentSequence;
    this.createDate = createDate;
    this.location = location;
  }

  public int getCommentCount() {
    return commentCount;
  }

  public String getCommentFlag() {
    return commentFlag;
  }

  public JSONArray getContentSequence() {
    return contentSequence;
  }

  public long getCreateDate() {
    return createDate;
  }

  public String getCreaterHeadImage() {
    return createrHeadImage;
  }

  public String getCreaterName() {
    return createrName;
  }

  public String getCreatorId() {
    return creatorId;
  }

  public int getHasPraise() {
    return hasPraise;
  }

  public int getId() {
    return id;
  }

  public String getLocation() {
    return location;
  }

  public int getPraiseCount() {
    return praiseCount;
  }

  public int getReadCount() {
    return readCount;
  }

  public String getTitle() {
    return title;
  }

  public boolean isCollaspe() {
    return isCollaspe;
  }

  public boolean isOverSize() {
    return isOverSize;
  }

  public void setCollaspe(boolean collaspe) {
    isCollaspe = collaspe;
  }

  public void setCommentCount(int commentCount) {
    this.commentCount = commentCount;
  }

  public void setCommentFlag(String commentFlag) {
    this.commentFlag = commentFlag;
  }

  public void setContentSequence(JSONArray contentSequence) {
    this.contentSequence = contentSequence;
  }

  public void setCreateDate(long createDate) {
    this.createDate = createDate;
  }

  public void setCreaterHeadImage(String createrHeadImage) {
    this.createrHeadImage = createrHeadImage;
  }

  public void setCreaterName(String createrName) {
    this.createrName = createrName;
  }

  public void setCreatorId(String creatorId) {
    this.creatorId = creatorId;
  }

  public void setHasPraise(int hasPraise) {
    this.hasPraise = hasPraise;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public void setOverSize(boolean overSize) {
    isOverSize = overSize;
  }

  public void setPraiseCount(int praiseCount) {
    this.praiseCount = praiseCount;
  }

  public void setReadCount(int readCount) {
    this.readCount = readCount;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
