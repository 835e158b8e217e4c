/*
 * Feeds the widget's task list: the host binds to this service through the remote adapter set in
 * EcpAppWidget and gets a WidgetListFactory from it. On each data refresh the factory posts the
 * account to two ECP endpoints, the normal base and the co base. It appends both taskList arrays
 * into one list in that order and shows the summed totalCount in the widget header through partial
 * updates. getViewAt turns each stored JSON task into a row whose fill-in carries taskid and
 * serviceType back to EcpAppWidget. The tasks list is the shared state, filled by
 * onDataSetChanged, read by getCount and getViewAt, and cleared by onDestroy.
 */
package com.ixvelor.sfim.widget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.analytics.RequestMonitor;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.net.ConnectionManagerFactory;
import com.ixvelor.sfim.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import evvirel.commons.util.Logger2;

@SuppressLint("NewApi")
public class EcpWidgetSetService extends RemoteViewsService {
	private static final String logTag = EcpWidgetSetService.class.getSimpleName();

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// Each bind gets a new factory built on the application context.
		return new WidgetListFactory(getApplicationContext(), intent);
	}

	class WidgetListFactory implements RemoteViewsFactory {
		private final Context context;
		/**
		 * Raw task objects in fetch order, normal ECP entries first and co ECP after. getViewAt
		 * reads taskId, serviceType, subject, createTime and description from each one.
		 */
		private final List<JSONObject> tasks;

		public WidgetListFactory(Context context, Intent intent) {
			this.context = context;
			this.tasks = new ArrayList<JSONObject>();

			if (Looper.myLooper() == null) { // 确保当前线程已准备 Looper
				Looper.prepare();
			}
		}

		@Override
		public int getCount() {
			return tasks.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public RemoteViews getLoadingView() {
			// Returning null lets the host show its default loading view.
			return null;
		}

		@Override
		public RemoteViews getViewAt(int position) {
			JSONObject taskobjtojump=new JSONObject();
			Intent intent = new Intent();
			// Negative or past-the-end positions give null instead of a row.
			if(position>=0){
				RemoteViews rv = null;
				try {
					if(position >= tasks.size()){
						return null;
					}
					JSONObject taskobj = tasks.get(position);
					rv = new RemoteViews(context.getPackageName(),
							R.layout.widget_list_item);
					intent.setAction("com.ixvelor.sfim.action.APPWIDGET_UPDATE");
					intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					if(taskobj==null){
						return null;
					}
					// getString throws JSONException when a key is missing; the catch then returns
					// the view with whatever was set so far, and no fill-in intent is attached.
					taskobjtojump.put("taskid", taskobj.getString("taskId"));
					taskobjtojump.put("serviceType", taskobj.getString("serviceType"));
					// The host merges this fill-in into the template broadcast from EcpAppWidget,
					// whose onReceive passes the string on to WelcomeActivity.
					intent.putExtra("com.ixvelor.sfim.ECP_WIDGET", taskobjtojump.toString());
					rv.setTextViewText(R.id.widget_list_item_tv, taskobj.getString("subject"));
					rv.setTextViewText(R.id.widget_list_item_time, taskobj.getString("createTime"));
					
					// description holds a numeric code as a string. For example, "21" gives 转办 in
					// the complaint colour, "36" gives 重启任务 in that same colour with the restart
					// icon, and any unlisted number falls to the default 待办 style. A non-numeric
					// value throws NumberFormatException, which the catch below handles.
					switch (Integer.valueOf(taskobj.getString("description"))) {
					case -1:
						rv.setTextViewText(R.id.widget_list_item_desc,"待办");
						rv.setTextColor(R.id.widget_list_item_desc, getResources().getColor(R.color.pending));
						rv.setImageViewResource(R.id.widget_list_item_descicon, R.drawable.pending);
						break;
					case 15:
						rv.setTextViewText(R.id.widget_list_item_desc,"沟通");
						rv.setTextColor(R.id.widget_list_item_desc, getResources().getColor(R.color.communication));
						rv.setImageViewResource(R.id.widget_list_item_descicon, R.drawable.communication);
						break;
					case 21:
						rv.setTextViewText(R.id.widget_list_item_desc,"转办");
						rv.setTextColor(R.id.widget_list_item_desc, getResources().getColor(R.color.complaint));
						rv.setImageViewResource(R.id.widget_list_item_descicon, R.drawable.complaint);
						break;
					case 26:
						rv.setTextViewText(R.id.widget_list_item_desc,"代理");
						rv.setTextColor(R.id.widget_list_item_desc, getResources().getColor(R.color.proxy));
						rv.setImageViewResource(R.id.widget_list_item_descicon, R.drawable.proxy);
						break;
					case 36:
						rv.setTextViewText(R.id.widget_list_item_desc,"重启任务");
						rv.setTextColor(R.id.widget_list_item_desc, getResources().getColor(R.color.complaint));
						rv.setImageViewResource(R.id.widget_list_item_descicon, R.drawable.restart);
						break;
					default:
						rv.setTextViewText(R.id.widget_list_item_desc,"待办");
						rv.setTextColor(R.id.widget_list_item_desc, getResources().getColor(R.color.pending));
						rv.setImageViewResource(R.id.widget_list_item_descicon, R.drawable.pending);
						break;
					}
					
					
					
						
					rv.setOnClickFillInIntent(R.id.widget_list_item_layout, intent);
					return rv;
				} catch (Exception e) {
					Logger2.error(EcpWidgetSetService.class,"exception.", e);
					return rv;
				}
			}
			return null;
		}

		@Override
		public int getViewTypeCount() {
			// All rows use the single widget_list_item layout.
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public void onCreate() {

		}

		@Override
		public void onDataSetChanged() {
			// The account stays empty if anything before the lookup throws, and then both requests
			// are skipped.
			String account="";
			
			RemoteViews refresh = null;
			AppWidgetManager appWidgetManager = null;
			try {
				// The list is cleared first, so a failed fetch leaves an empty list rather than
				// the previous rows.
				tasks.clear();
				// 设置刷新按钮 不含参数
				refresh = new RemoteViews(context.getPackageName(),
						R.layout.appwidgetlayout);
				
				appWidgetManager=AppWidgetManager.getInstance(context);
				// Shows the spinner while both requests run; a partial update keeps the adapter and
				// click templates already set on the widget.
				refresh.setViewVisibility(R.id.widget_loading, View.VISIBLE);
				refresh.setViewVisibility(R.id.nav_count, View.INVISIBLE);
				// 更新所有小部件
				appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(
						new ComponentName(context, EcpAppWidget.class)), refresh);
				account=AccountManager.getAccount();
			} catch (Exception e) {
				Logger2.error(EcpWidgetSetService.class,"update app widget exception.", e);
			}

			// With no account no request is made and the list stays empty.
			if (!TextUtils.isEmpty(account)){
				//发起请求，获取taskList
				Analytics.onEventParam("ecp_widget_request", "status", "ecp_request_start");
				// Both endpoints share the same path and differ only in their base.
				String url=CurrentOperatorHolder.current.getNormalEcpBase() 
						+ "/ecp/mobile/bpmffy/task/getPendingContent.ht";
				String coUrl=CurrentOperatorHolder.current.getCoEcpBase() 
						+ "/ecp/mobile/bpmffy/task/getPendingContent.ht";
				
				try {
					HttpParams params = new BasicHttpParams();
					params.setBooleanParameter("http.protocol.allow-circular-redirects", true);//允许循环重定向
					ClientConnectionManager httpManage = ConnectionManagerFactory.createConnectionManager(params);
					DefaultHttpClient httpClient = new DefaultHttpClient(httpManage, params);
					HttpPost request = new HttpPost(url);
					HttpPost coRequest = new HttpPost(coUrl);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// Both requests send the same form body, the account alone.
					nameValuePairs.add(new BasicNameValuePair("account", account));
                    //获取正式ecp待办
                    request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    request.addHeader("Content-Type", "application/x-www-form-urlencoded");
                    
                    //获取商业ecp待办
                    coRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    coRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
                    
                    //设置请求超时时间
                    httpClient.getParams().setParameter
                    (CoreConnectionPNames.CONNECTION_TIMEOUT,10000);
                    
                    // The two requests run one after the other on one client, and this call blocks
                    // until both responses are read.
                    HttpResponse response = httpClient.execute(request);
                    int statusCode = response.getStatusLine().getStatusCode();
                    String  result = LocaleUtils.readResponseBody( response);
		            RequestMonitor.report(url, statusCode, "");
                    
                    HttpResponse coResponse = httpClient.execute(coRequest);
                    int coStatusCode = coResponse.getStatusLine().getStatusCode();
                    String  coResult = LocaleUtils.readResponseBody( coResponse);
		            RequestMonitor.report(coUrl, coStatusCode, "");
					
					int totalCount=0;
					// Each source is handled on its own: a non-200 status only reports that
					// source's failure and skips its tasks. Example: normal returns 200 with
					// totalCount "3" and 2 tasks, co returns 500, so the header shows 3 and the
					// list holds 2 rows.
					if(statusCode==200){
						JSONObject taskObjs =  (JSONObject) new JSONTokener(result).nextValue();
						JSONObject data=taskObjs.getJSONObject("data");
						JSONArray taskList=data.getJSONArray("taskList");
						int length = taskList.length();
						for(int i=0;i<length;i++){
							tasks.add(taskList.getJSONObject(i));
						}
						// totalCount is a string in data, parsed as an int, and is summed
						// separately from the number of tasks listed.
						totalCount += Integer.valueOf(data.getString("totalCount"));
						Analytics.onEventParam("ecp_widget_request", "status", "normal_ecp_success");
					}else{
						Map<String, String> by = new HashMap<String, String>();
						by.put("status", "normal_ecp_failed");
						by.put("trgt", String.valueOf(statusCode));
						Analytics.getInstance().sendEvent("ecp_widget_request", by);
						LogUtil.warn(logTag, "请求非商业ECP失败，code="+statusCode+"result="+result);
					}
					
					if(coStatusCode==200){
						JSONObject taskObjs =  (JSONObject) new JSONTokener(coResult).nextValue();
						JSONObject data=taskObjs.getJSONObject("data");
						JSONArray taskList=data.getJSONArray("taskList");
						totalCount += Integer.valueOf(data.getString("totalCount"));
						int length = taskList.length();
						for(int i=0;i<length;i++){
							tasks.add(taskList.getJSONObject(i));
						}
						Analytics.onEventParam("ecp_widget_request", "status", "co_ecp_success");
					}else{
						Map<String, String> by = new HashMap<String, String>();
						by.put("status", "co_ecp_failed");
						by.put("trgt", String.valueOf(coStatusCode));
						Analytics.getInstance().sendEvent("ecp_widget_request", by);
						LogUtil.warn(logTag, "请求商业ECP失败，code="+coStatusCode+"result="+coResult);
					}
					// The count is shown even when one of the two sources failed.
					refresh.setTextViewText(R.id.nav_count, String.valueOf(totalCount));
					refresh.setViewVisibility(R.id.widget_loading, View.INVISIBLE);
					refresh.setViewVisibility(R.id.nav_count, View.VISIBLE);
					// 更新所有小部件
					appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context,
							EcpAppWidget.class)), refresh);
					
					// When both failed, the count of 0 just shown is hidden again by a second
					// partial update, leaving neither spinner nor count visible.
					if(statusCode!=200 && coStatusCode!=200){
						refresh.setViewVisibility(R.id.widget_loading, View.INVISIBLE);
						refresh.setViewVisibility(R.id.nav_count, View.INVISIBLE);
						// 更新所有小部件
						appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context,
								EcpAppWidget.class)), refresh);
					}
					
				} catch (Exception e) {
					// Any thrown error hides both spinner and count; this includes a JSON parse
					// failure after the normal source's tasks were added, and tasks already
					// appended stay in the list.
					refresh.setViewVisibility(R.id.widget_loading, View.INVISIBLE);
					refresh.setViewVisibility(R.id.nav_count, View.INVISIBLE);
					// 更新所有小部件
					appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context,
							EcpAppWidget.class)), refresh);
					
					Map<String, String> by = new HashMap<String, String>();
					by.put("status", "ecp_request_exception");
					by.put("trgt", e.getMessage());
					Analytics.getInstance().sendEvent("ecp_widget_request", by);
					LogUtil.warn(logTag, "请求ECP异常，error="+LogUtil.getStackTrace(e));
			      	// The failure is reported under the normal ECP url with status 0, whichever
			      	// request threw.
			      	RequestMonitor.report(url, 0, e.getMessage());
				}
			}
		}

		@Override
		public void onDestroy() {
			// Drops the stored rows when the host releases the factory.
			tasks.clear();
		}

	}

	@Override  
    public void onStart(Intent intent,  int startId) {  
        super.onCreate();  
    }  
	
}
