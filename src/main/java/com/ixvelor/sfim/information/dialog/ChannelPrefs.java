/*
 * Stores subscription-channel state as strings in preferences, in separate preference files for
 * the current account. One file holds the channel count and each channel's category and position,
 * one holds update flags, one holds account validity and one holds the last pushed channel. Every
 * call reads AccountManager.getAccount() at that moment, so values written under one account are
 * not seen after switching accounts.
 */
package com.ixvelor.sfim.information.dialog;

import android.text.TextUtils;

import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.information.model.InformationBean.BelongType;
import com.ixvelor.sfim.utils.PreferenceUtil;

public class ChannelPrefs {
	
	/**设置我添加的订阅号数量*/
	public static void setMyChannelNum(int num){
		// The count is saved as text and parsed back by getMyChannelNum; a missing value reads as
		// 0.
		PreferenceUtil.putString(NimApplication.getInstance(), AccountManager.getAccount()+"-mychannel", "mychannelnum", String.valueOf(num));
	}
	
	/**获得我添加的订阅号数量*/
	public static int getMyChannelNum(){
		String num = PreferenceUtil.getString(NimApplication.getInstance(), AccountManager.getAccount()+"-mychannel", "mychannelnum");
		if(!TextUtils.isEmpty(num)){
			return Integer.parseInt(num);
		}
		return 0;
	}
	
	/**设置我添加的订阅号所属类别及序号*/
	public static void setMyChannel(String channelId,int index,BelongType belongType){
		// Encodes the entry as category_index. For example, MYADD with index 3 stores "myadd_3",
		// while a null or unlisted belongType stores "_3".
		String belong = "";
		if(belongType==BelongType.MAINPUSH){
			belong="mainpush";
		}else if(belongType==BelongType.MYADD){
			belong="myadd";
		}else if(belongType==BelongType.MORE){
			belong="more";
		}
		PreferenceUtil.putString(NimApplication.getInstance(), AccountManager.getAccount()+"-mychannel", channelId, belong+"_"+index);
	}
	
	/**设置资讯中心订阅号是否有更新*/
	public static void setNewChannel(String channelId,String isNew){
		PreferenceUtil.putString(NimApplication.getInstance(), AccountManager.getAccount()+"-newchannel", channelId, isNew);
	}
	
	/**订阅号-账号是否有效*/
	public static void setValidAccount(String channelId,boolean valid){
		PreferenceUtil.putString(NimApplication.getInstance(), AccountManager.getAccount()+"-validaccount", channelId, valid?"Y":"N");
	}
	
	/**获得我添加的订阅号所属类别及序号*/
	public static String getMyChannel(String channelId){
		return PreferenceUtil.getString(NimApplication.getInstance(), AccountManager.getAccount()+"-mychannel", channelId);
	}
	
	/**获得我添加的订阅号所属类别*/
	public static BelongType getBelongType(String channelId){
		String myinfos = getMyChannel(channelId);
		if(!TextUtils.isEmpty(myinfos)){
			// Only the text before the first underscore is compared. For "_3" that text is empty,
			// so the result is null, the same as when nothing is stored.
			String belong = myinfos.split("_")[0];
			if("mainpush".equals(belong)){
				return BelongType.MAINPUSH;
			}else if("myadd".equals(belong)){
				return BelongType.MYADD;
			}else if("more".equals(belong)){
				return BelongType.MORE;
			}
		}
		return null;
	}
	
	/**获得我添加的订阅号序号*/
	public static int getMyChannelIndex(String channelId){
		String myinfos = getMyChannel(channelId);
		if(!TextUtils.isEmpty(myinfos)){
			// The text after the first underscore is parsed, so "myadd_3" gives 3; -1 means this
			// channel has no entry.
			return Integer.parseInt(myinfos.split("_")[1]);
		}
		return -1;
	}
	
	/**资讯中心订阅号是否有更新*/
	public static boolean isNewChannel(String channelId){
		String str = PreferenceUtil.getString(NimApplication.getInstance(), AccountManager.getAccount()+"-newchannel", channelId);
		 // Only the exact value "1" counts as new; a missing key or any other string gives false.
		 if("1".equals(str)){
			 return true;
		 }
		return false;
	}
	
	/**订阅号-账号是否无效*/
	public static boolean isAccountInvalid(String channelId){
		String str = PreferenceUtil.getString(NimApplication.getInstance(), AccountManager.getAccount()+"-validaccount", channelId);
		 // A channel with no stored flag counts as valid, because only the "N" written by
		 // setValidAccount(false) returns true.
		 if("N".equals(str)){
			 return true;
		 }
		return false;
	}
	
	/**清除资讯中心订阅号的更新标记*/
	public static void clearNewChannel(){
		// Clears the whole update-flag file for the current account, so every channel loses its
		// new mark at once.
		PreferenceUtil.clearPreferences(NimApplication.getInstance(), AccountManager.getAccount()+"-newchannel");
	}
	
	/**设置推送消息最近的一个订阅号*/
	public static void setLastPushChannel(String channelId){
		// Kept in its own preference file, so clearNewChannel does not remove it.
		PreferenceUtil.putString(NimApplication.getInstance(), AccountManager.getAccount()+"_lastpushchannel", "lastpushchannel", channelId);
	}
	
	/**获取推送消息最近的一个订阅号*/
	public static String getLastPushChannel(){
		return PreferenceUtil.getString(NimApplication.getInstance(), AccountManager.getAccount()+"_lastpushchannel", "lastpushchannel");
	}
}
