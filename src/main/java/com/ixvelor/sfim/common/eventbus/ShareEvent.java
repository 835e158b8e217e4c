/*
 * Carries share data: title, content, link and image URL strings, plus success.
 */
package com.ixvelor.sfim.common.eventbus;

public class ShareEvent {

  public boolean success;
  public String title;
  public String content;
  public String url;
  public String imageUrl;
  
}
