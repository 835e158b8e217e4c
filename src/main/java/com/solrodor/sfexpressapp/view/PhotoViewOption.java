/*
 * Serializable set of public boolean flags for the photo viewer, all false by default, plus a
 * string constant OPTION holding "option".
 */
package com.solrodor.sfexpressapp.view;

import java.io.Serializable;

public class PhotoViewOption implements Serializable {

    public final static String OPTION = "option";

    // 是否有水印
    public boolean waterMask = false;

    // 是否能收藏
    public boolean canCollect = false;
    
    // 是否能保存到本地
 	public  boolean canSavePicture = false;
 	
 	//是否可以转发给好友
 	 public boolean sendToFriend = false;
 	 
 	//识别二维码
 	 public boolean canParseQRCode = false;
    
}
