/*
 * Home-screen widget provider that shows a list of pending tasks and opens the app when a row is
 * tapped. onUpdate and three broadcast actions (unlock, the refresh action and a message-result
 * action) all lead to refreshWidget. refreshWidget rebuilds the layout, binds the list to
 * EcpWidgetSetService and asks the host to reload its data. A row tap comes back here as the
 * list-item broadcast, and onReceive starts WelcomeActivity with the row's ECP_WIDGET extra.
 */
package com.ixvelor.sfim.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.main.activity.WelcomeActivity;

@SuppressLint("NewApi") 
public class EcpAppWidget extends AppWidgetProvider {
	public static final String tag=EcpAppWidget.class.getSimpleName();

	
	@Override  
    public void onDeleted(Context context, int[] appWidgetIds) {  
        
        super.onDeleted(context, appWidgetIds);  
    }  
	
	@Override  
    public void onDisabled(Context context) {  
        // 当最后一个该Widget删除是调用该方法，注意是最后一个  
        super.onDisabled(context);  
    }  
	
	@Override  
    public void onEnabled(Context context) {  
        // 当该Widget第一次添加是调用该方法  
        super.onEnabled(context);  
    }  
	
	
	
	/**
	 * 处理widget事件
	 */
	  @Override  
	    public void onReceive(Context context, Intent intent) {  
	        // The base class is called first so that the standard widget broadcasts still reach
	        // onUpdate, onDeleted, onEnabled and onDisabled.
	        super.onReceive(context, intent);  
	        // This is the action of the list-item template set in refreshWidget; the tapped row's
	        // fill-in intent supplies the ECP_WIDGET extra, a JSON string holding taskid and
	        // serviceType.
	        if (intent.getAction().equals("com.ixvelor.fslinker.action.APPWIDGET_UPDATE")) {
				try {
					Intent i = new Intent();
					i.setClass(context, WelcomeActivity.class);
					// NEW_TASK is needed because the activity is started from a non-activity
					// context; SINGLE_TOP reuses WelcomeActivity if it is already on top.
					i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("com.ixvelor.sfim.ECP_WIDGET",
							intent.getStringExtra("com.ixvelor.sfim.ECP_WIDGET"));
					context.getApplicationContext().startActivity(i);
				} catch (Exception e) {
					LogUtil.error(tag,Log.getStackTraceString(e));
				}
	        } else if (intent.getAction().equals("android.intent.action.USER_PRESENT")
					|| TextUtils.equals(intent.getAction(), "com.ixvelor.sfim.widget_update")
					|| TextUtils.equals(intent.getAction(), "mop_intent_message_result")) {
	        	// Unlock, the refresh button and the message-result broadcast all rebuild the
	        	// widget and reload its list.
	        	refreshWidget(context);
			}
	        
	        }  

	@Override  
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {  
		Log.e("test", "onUpdate");
		for (int i = 0; i<appWidgetIds.length; i++)
		{
			Log.e("appWidgetIds", String.valueOf(appWidgetIds[i]));
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// The passed ids are only logged; refreshWidget updates every instance through the
		// provider's ComponentName.
		refreshWidget(context);
    }
	
	private void refreshWidget(Context context) {
		try {
			
			RemoteViews rv = new RemoteViews(context.getPackageName(),
					R.layout.appwidgetlayout);
			Intent svcIntent = new Intent();
			svcIntent.setClass(context, EcpWidgetSetService.class);
			// Rows for this list come from EcpWidgetSetService's factory.
			rv.setRemoteAdapter(R.id.listview, svcIntent);

			// 设置 listview 列表项点击模板
			Intent listitemClickIntent = new Intent();
			listitemClickIntent.setAction("com.ixvelor.fslinker.action.APPWIDGET_UPDATE");
			// Rows do not get their own PendingIntent; each one adds extras to this template
			// through its fill-in intent. FLAG_UPDATE_CURRENT replaces the extras of an existing
			// matching PendingIntent.
			rv.setPendingIntentTemplate(R.id.listview,
					PendingIntent.getBroadcast(context, 1, listitemClickIntent,
							PendingIntent.FLAG_UPDATE_CURRENT));

			// 设置刷新按钮 不含参数
			Intent btnClickIntent = new Intent();
			// The same action the web plugin's refreshWidget sends; onReceive rebuilds the widget on it.
			btnClickIntent.setAction("com.ixvelor.sfim.widget_update");
			// The explicit component makes the refresh broadcast reach this provider's onReceive.
			btnClickIntent.setClass(context, EcpAppWidget.class);
			rv.setOnClickPendingIntent(R.id.widget_refresh,
					PendingIntent.getBroadcast(context, 2, btnClickIntent,
							PendingIntent.FLAG_UPDATE_CURRENT));

			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			// 更新所有小部件
			appWidgetManager.updateAppWidget(new ComponentName(context,
					EcpAppWidget.class), rv);
			// 通知列表数据已变化
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
					EcpAppWidget.class));
			// Only the first instance id is notified, which makes the host call the factory's
			// onDataSetChanged to refetch tasks; with no placed widgets nothing is notified.
			if (appWidgetIds.length > 0) {
				appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds[0],
						R.id.listview);
			}
		} catch (Exception e) {
			LogUtil.error(tag,Log.getStackTraceString(e));
		}
	}
}
