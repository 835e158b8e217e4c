/*
 * Builds a favorite record for an article, a short news item or a picture, submits it with
 * AddFavorRequest, and reports outcomes. Each favorite method fills a FavoriteBean with the
 * current account, fixed source and favor type codes and a JSON params object, then shows a
 * loading dialog and starts the request. None of them closes that dialog. showFavoriteResult shows
 * a success dialog or a failure toast, and after the first confirmed success it also shows a
 * one-time tip on where to find favorites.
 */
package com.ixvelor.sfim.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.http.favorite.collect.AddFavorRequest;
import com.ixvelor.sfim.common.model.NewInformation;
import com.ixvelor.sfim.common.ui.dialog.LoadingDialog;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.information.dialog.DialogHelper;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;
import com.ixvelor.sfim.information.model.NewInformationBean;
import com.ixvelor.sfim.main.model.FavoriteBean;

public class FavoriteUtil {
	
	public static void favoriteArticle(final Context context, InformationItemContentBean article, InformationBean informationWrapper) {
		FavoriteBean favorBean = new FavoriteBean();
		favorBean.setFavorAccount(AccountManager.getAccount()); //收藏人的用户ID
		favorBean.setSourceType("2");
		favorBean.setFavorType("4");	//资讯收藏
		favorBean.setClientType("Android");	//客户端类型
		
		JSONObject params = new JSONObject();
		String articleId = article.getArticleid();
		// The content id falls back to the detail URL when the article has no id, while params
		// still records the possibly empty id under articleId.
		if(TextUtils.isEmpty(articleId)){
			favorBean.setContentId(article.getDetailurl());
		}else
		{
			favorBean.setContentId(articleId);
		}
		params.put("articleId", articleId);//文章ID
		params.put("articleUrl", article.getDetailurl());//文章链接
		params.put("articleThumb", article.getPicurl());//文章缩略图
		params.put("articleTitle", article.getTitle());//文章标题
		params.put("articleIntro", article.getIntro());//文章摘要
		params.put("sourceId", informationWrapper.getInfoId());//信息源ID
		params.put("canShare", article.getCanShared());//是否可以分享
		
		// Channel sources take their avatar from the news center entry in MessageStore instead of
		// the wrapper's own image.
		if(informationWrapper.getType() != null && informationWrapper.getType() == InformationBean.InformationType.CHANNEL) {
			params.put("sourceAvatar", MessageStore.getInstance(context).getNewsCenterInformation().getHeadImgUrl() );//信息源图标
			
		} else {
			params.put("sourceAvatar", informationWrapper.getHeadImgUrl() );//信息源图标
			
		}
		
		params.put("sourceName", informationWrapper.getName());//信息源名称
		
		favorBean.setFavorParams(params);
		
		// This method does not close the dialog it opens here.
		LoadingDialog.show(context, context.getString(R.string.loading), false);
		new AddFavorRequest(favorBean).execute();
	}

	public static void favoriteNewInformation(final Context context,
			NewInformationBean beanNew, NewInformation supplementFormeraList) {
		FavoriteBean favorBean = new FavoriteBean();
		favorBean.setFavorAccount(AccountManager.getAccount()); //收藏人的用户ID
		favorBean.setSourceType("3");
		favorBean.setFavorType("8");	//微咨讯收藏
		favorBean.setClientType("Android");	//客户端类型
		
		JSONObject params = new JSONObject();
		String articleId = beanNew.getId();
		if(TextUtils.isEmpty(articleId)){
			favorBean.setContentId(beanNew.getDetailUrl());
		}else
		{
			favorBean.setContentId(articleId);
		}
		params.put("articleId", articleId);//文章ID
		params.put("articleUrl", beanNew.getDetailUrl());//文章链接
		params.put("articleThumb", beanNew.getPicUrl());//文章缩略图
		params.put("articleTitle", beanNew.getTitle());//文章标题
		params.put("articleIntro", beanNew.getIntro());//文章摘要
		// Sharing is the inverse of the watermark flag: a watermarked item is sent as "N",
		// otherwise "Y".
		params.put("canShare", beanNew.isWaterMark() == true ? "N" : "Y");//是否可以分享
		
		// Source fields come from the NewInformation entry, and its type serves as the source id.
		params.put("sourceId", supplementFormeraList.type);//信息源ID
		params.put("sourceAvatar", supplementFormeraList.icon );//信息源图标
		params.put("sourceName", supplementFormeraList.title);//信息源名称
		
		favorBean.setFavorParams(params);
		
		LoadingDialog.show(context, context.getString(R.string.loading), false);
		new AddFavorRequest(favorBean).execute();
	}
	
	public static void favoritePicture(final Context context, String url){
		FavoriteBean favorBean = new FavoriteBean();
		favorBean.setFavorAccount(AccountManager.getAccount()); //收藏人的用户ID
		favorBean.setSourceType("2");
		favorBean.setFavorType("3");	//消息图片收藏
		favorBean.setClientType("Android");	//客户端类型
		
		JSONObject params = new JSONObject();
		// The picture URL is both the content id and the only content field; the account is
		// repeated inside params.
		favorBean.setContentId(url);
		params.put("pictureUrl", url);//图片地址
		params.put("favorAccount", AccountManager.getAccount());
		
		favorBean.setFavorParams(params);
		
		LoadingDialog.show(context, context.getString(R.string.loading), false);
		new AddFavorRequest(favorBean).execute();
	}

	public static void showFavoriteResult(final Context context, boolean isSuccess) {
		if(isSuccess)
		{
			DialogHelper.ConfirmListener listener = new DialogHelper.ConfirmListener() {
				
				@Override
				public void onConfirm(String str) {
					// FAVOR_FLAG is empty until the first confirmed success, when the tip is shown
					// and "1" is stored, so later successes using the same settings file skip it.
					String fileName = AppPreferences.getSettingFileName();
					String firstTag = PreferenceUtil.getString(context, fileName, "FAVOR_FLAG");
					if(TextUtils.isEmpty(firstTag))
					{
						DialogHelper.showCommonTipDialogQuick(context, 
								context.getString(R.string.how_view_favorite), 
								context.getString(R.string.way_view_favorite), null);
						PreferenceUtil.putString(context, fileName, "FAVOR_FLAG", "1");
					}
				}
			};
			// The tip check runs only when the success dialog's confirm callback fires, not when
			// the dialog opens.
			DialogHelper.showFinishedDialogWithConfirm(context, R.drawable.finished, context.getString(R.string.submit_collection_success), listener );
		}else
		{
			ToastUtil.show(context, context.getString(R.string.submit_collection_failed));
		}
	}
}
