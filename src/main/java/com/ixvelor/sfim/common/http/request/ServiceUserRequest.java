/*
 * Syncs the user's service list: the request sends the account, and the callback stores carousel
 * data, three title strings and the filtered service list locally, then may post a ShareEvent. For
 * each blank or category "1" service with an extend1 object, it derives addstatus from the
 * server's default and recommendation flags and the user's choices in userdata. It also assigns
 * localsort and localnew, preferring values already stored by AppManager. Category "2" services
 * are marked default and collected into ServiceInformationBean entries synced to
 * ServiceInformationDao. notifyResult decides only whether the event is posted; the local writes
 * happen either way.
 */
package com.ixvelor.sfim.common.http.request;

import android.text.TextUtils;

import com.kymjs.rxvolley.client.HttpCallback;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.eventbus.ShareEvent;
import com.ixvelor.sfim.common.http.information.AppSignedRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.information.dialog.ServiceInformationDao;
import com.ixvelor.sfim.information.model.ServiceInformationBean;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.main.manager.CarouselStore;
import com.ixvelor.sfim.utils.PreferenceUtil;
import com.ixvelor.sfim.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

import evvirel.commons.util.Logger2;

/**
 * 应用模块初始化接口（同步应用信息，同步应用是否可编辑、是否已新增、是否是默认增加项）
 */
public class ServiceUserRequest extends AppSignedRequest {
    /**
     * When false, results are stored without any event reaching subscribers;
     * SubsystemOptInsertRequest creates it this way for its follow-up refresh.
     */
    private boolean notifyResult = false;

    /**
     * Unlike NotificationClassifyRequest, this class sets its callback in the constructor rather
     * than in packData.
     */
    public ServiceUserRequest(boolean notifyResult) {
        mUrl = CurrentOperatorHolder.current.getServiceBase() + "/fsserver/microservices/service/user/get";
        mCallback = new ServiceUserCallback();
        this.notifyResult = notifyResult;
    }

    @Override
    public void packData() {
        super.packData();

        params.put("account", AccountManager.getAccount());
    }

    public class ServiceUserCallback extends HttpCallback {

        @Override
        public void onFailure(int errorNo, String strMsg) {
            ShareEvent event = new ShareEvent();
            Logger2.error(ServiceUserRequest.class, "-----errorMsg: "+strMsg);
            // On failure, the server message travels in the title field with success false.
            event.title = strMsg;
            event.success=false;
            if (notifyResult) {
                EventBus.getDefault().post(event);
            }


        }

        @Override
        public void onSuccessInAsync(byte[] t) {
            ShareEvent event = new ShareEvent();
            try {
                String result = new String(t);

                JSONObject resultjson=new JSONObject(result);
                // success is set before any parsing, so only an exception turns it back to false.
                // A reply with no usable fields still counts as success.
                event.success=true;
                JSONObject imgData=resultjson.optJSONObject("imgdata");
                if(imgData!=null){
                    JSONArray array=imgData.optJSONArray("dataList");
                    // A missing or empty dataList is saved as the empty string, while an empty
                    // defaultImg leaves the stored default image untouched.
                    String dataList="";
                    if(array!=null&&array.length()>0){
                        dataList=array.toString();
                    }
                    CarouselStore.saveDataList(dataList);

                    String defaultImg= imgData.optString("defaultImg");
                    if(!TextUtils.isEmpty(defaultImg)){
                        CarouselStore.saveDefaultImage(defaultImg);
                    }
                }
                String showTitle1= resultjson.optString("showTitle1");
                String showTitle2=resultjson.optString("showTitle2");
                String navTitle= resultjson.optString("navTitle");
                // The ShareEvent fields act as carriers here: content holds showTitle1, url holds
                // showTitle2 and imageUrl holds navTitle.
                event.content=showTitle1;
                event.url=showTitle2;
                event.imageUrl=navTitle;

                // Titles are stored even when absent, because optString yields an empty string for
                // missing keys.
                PreferenceUtil.putString(NimApplication.getInstance(), AppPreferences.getSettingFileName(), "showTitle1", showTitle1);
                PreferenceUtil.putString(NimApplication.getInstance(), AppPreferences.getSettingFileName(), "showTitle2", showTitle2);
                PreferenceUtil.putString(NimApplication.getInstance(), AppPreferences.getSettingFileName(), "navTitle", navTitle);

                String host=resultjson.optString("host");
                JSONArray dataArray=resultjson.optJSONArray("data");
                // Later counts, such as the localsort fallback to dataArray.length(), use this
                // filtered array, not the raw one.
                dataArray= ServiceUtils.filterByLimitVersion(dataArray);
                JSONArray userOptArray=resultjson.optJSONArray("userdata");
                List<String> ables=new ArrayList<String>();
                List<String> unables=new ArrayList<String>();
               // Each syskey goes to ables when its state is "1", and to unables for any other
               // state, including a missing one.
               if (userOptArray!=null&&userOptArray.length()>0){
                   for(int i=0;i<userOptArray.length();i++){
                       JSONObject userOpt=userOptArray.optJSONObject(i);
                       String state=userOpt.optString("state");
                       if(TextUtils.equals("1",state)){
                           ables.add(userOpt.optString("syskey"));
                       }else {
                           unables.add(userOpt.optString("syskey"));
                       }
                   }
               }

                if(dataArray!=null&&dataArray.length()>0){
                    {
                        AppManager appManager=AppManager.getInstance();

                        List<ServiceInformationBean> list=new ArrayList<ServiceInformationBean>();
                        for(int i=0;i<dataArray.length();i++){
                            JSONObject data=dataArray.optJSONObject(i);
                            String sysKey=data.optString("syskey");
                            String category1=data.optString("category1");
                            JSONObject exten=data.optJSONObject("extend1");
                            if(exten==null){
                                continue;
                            }
                            // Blank or "1" categories get the add and sort logic, "2" becomes a
                            // default information entry, and any other category only gets
                            // iseditable set below.
                            if(TextUtils.isEmpty(category1)||category1.equals("1")){
                                boolean isSerUChecked=unables.contains(sysKey);
                                boolean isChecked=ables.contains(sysKey);
                                boolean isDefault=false;
                                boolean isTj=false;

                                if(exten.has("isdefault")){
                                    isDefault=TextUtils.equals("1",exten.optString("isdefault"));
                                }
                                if(exten.has("istj")){
                                    isTj=TextUtils.equals("1",exten.optString("istj"));
                                }
                                String addstatus=null;
                                boolean needAdd=false;
                                // addstatus is "1" for server defaults. It is "2" when the service
                                // is recommended and not disabled by the user, or when the user
                                // enabled it. Otherwise it is "0". For example, istj=1 with the
                                // key only in unables gives "0"; the same key also in ables gives
                                // "2".
                                if(isDefault){
                                    addstatus="1";
                                    exten.put("addstatus",addstatus);
                                    needAdd=true;
                                }else{
                                    if ((isTj && !isSerUChecked) || isChecked) {
                                        addstatus = "2";
                                        exten.put("addstatus", addstatus);
                                        needAdd = true;
                                    } else {
                                        addstatus = "0";
                                        exten.put("addstatus", addstatus);
                                    }
                                }

                                // For a service already stored, localsort comes from the stored
                                // extend1, then servorder, then the filtered list length. localnew
                                // takes the stored value, falls back to isnew only when that
                                // stored value is present but empty, and stays "0" when the stored
                                // extend1 has no localnew key.
                                boolean isAddedd=appManager.hasService(sysKey);
                                    if(isAddedd){
                                        // keep the locally stored sort order and "new" flag
                                        JSONObject fromDb=appManager.getServiceList(sysKey).get(0);
                                        // An empty or missing stored extend1 makes this
                                        // constructor throw, which sends the whole response to the
                                        // catch block.
                                        JSONObject fromDbExt=new JSONObject(fromDb.optString("extend1"));
                                        String localsort="";
                                        String localnew="0";
                                        if(fromDbExt.has("localsort")){
                                            localsort=fromDbExt.optString("localsort");
                                        }
                                        if(TextUtils.isEmpty(localsort)){
                                            if(exten.has("servorder")){
                                                localsort=exten.optString("servorder");
                                            }
                                        }
                                        if(TextUtils.isEmpty(localsort)){
                                            localsort=String.valueOf(dataArray.length());
                                        }
                                        if(fromDbExt.has("localnew")){
                                            localnew=fromDbExt.optString("localnew");
                                        }
                                        if(TextUtils.isEmpty(localnew)){
                                            localnew=exten.optString("isnew");
                                        }
                                        exten.put("localnew",localnew);
                                        exten.put("localsort",localsort);
                                    }else {
                                        // A new service that will be added goes after the ones
                                        // already added: with 4 added services, localsort becomes
                                        // "5". With none added, or when the service is not being
                                        // added, servorder is used and then the list length.
                                        String localsort="";
                                        String localnew="0";
                                        if(needAdd){
                                            int count=appManager.getAddedServices().size();
                                            if(count>0){
                                                localsort=String.valueOf(count+1);
                                            }
                                        }
                                        if(TextUtils.isEmpty(localsort)){
                                            if(exten.has("servorder")){
                                                localsort=exten.optString("servorder");
                                            }
                                        }
                                        if(TextUtils.isEmpty(localsort)){
                                            localsort=String.valueOf(dataArray.length());
                                        }
                                        // A new service's localnew follows the server's isnew only
                                        // when the key is present, otherwise it stays "0".
                                        if(exten.has("isnew")){
                                            localnew=exten.optString("isnew");
                                        }
                                        exten.put("localnew",localnew);
                                        exten.put("localsort",localsort);
                                    }

                            }else if(TextUtils.equals("2",category1)){
                                exten.put("isdefault", "1");
                                String name=data.optString("sysname");
                                // host and smallpicfile are concatenated with no separator
                                // inserted.
                                String logo=host+data.optString("smallpicfile");
                                ServiceInformationBean bean=new ServiceInformationBean();
                                bean.setSyskey(sysKey);
                                bean.setSysName(name);
                                bean.setServiceLogoUrl(logo);
                                list.add(bean);
                            }

                            // Every entry that has extend1, whatever its category, is marked not
                            // editable, and its modified extend1 is written back into the data
                            // object before saving.
                            exten.put("iseditable", "0");
                            data.put("extend1", exten);

                        }

                        // saveAll gets the whole filtered array with host, including entries
                        // skipped for lacking extend1. syncList runs even when no category "2"
                        // entry was found.
                        appManager.saveAll(dataArray,host);
                        ServiceInformationDao.getInstance(NimApplication.getInstance()).syncList(list);
                    }
                }



            } catch (Exception e) {
                Logger2.error(ServiceUserRequest.class, "Exception", e);
                event.success=false;

            }finally {
                // Posting in finally reports both success and caught exceptions, but only when
                // notifyResult is true.
                if(notifyResult){
                    EventBus.getDefault().post(event);
                }
            }


        }
    }

}
