/*
 * Loads the details of one culture item, builds a DickOnlineListBean from the reply and posts it
 * in a DickOnlineListEvent2 on the global EventBus. packData sends the culture id and creates the
 * callback. The callback reads the data object and sorts its contentSequence entries into text,
 * image, audio and video lists, prefixing media paths with the image server base. It then copies
 * the scalar fields and splits the comma-separated praise names. hasMore ends true only when
 * status is 1 and parsing completes; onFailure, any other status and any exception leave it false.
 */
package com.ixvelor.sfim.common.http.culture;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.common.eventbus.DickOnlineListEvent2;
import com.ixvelor.sfim.common.http.request.BaseHttpRequest;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.dickonline.model.DickAudioBean;
import com.ixvelor.sfim.dickonline.model.DickOnlineListBean;
import com.ixvelor.sfim.dickonline.model.DickVideoBean;

import java.util.ArrayList;

/**
 * 查看文化详情
 *
 */
public class CultureViewRequest extends BaseHttpRequest {

    private int cultureId;

    public CultureViewRequest(int cultureId) {
        mUrl = CurrentOperatorHolder.current.getKmsBase()+"/KMS-MSERVER/culture/viewCulture";
        this.cultureId = cultureId;
    }

    @Override
    public void packData() {
        params.put("cultureId", cultureId);
        // mCallback is assigned only here.
        mCallback = new CultureViewCallback();
    }


    public class CultureViewCallback extends com.kymjs.rxvolley.client.HttpCallback {
        @Override
        public void onFailure(int errNo, String errMsg) {
            //发出更新失败事件
            DickOnlineListEvent2 event = new DickOnlineListEvent2();
            event.hasMore = false;
            de.greenrobot.event.EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccessInAsync(byte[] response) {
            String actionResult = new String(response);
            DickOnlineListEvent2 event = new DickOnlineListEvent2();
            try {

                JSONObject jo = JSON.parseObject(actionResult);
                int status = jo.getIntValue("status");
                if (status == 1) {
                    // Set before the data is parsed; the catch block resets it to false if
                    // anything below throws.
                    event.hasMore = true;
                    JSONObject joData = jo.getJSONObject("data");
                    DickOnlineListBean item = new DickOnlineListBean();
                    // An ordered list of typed entries; entries of an unknown type, or with empty
                    // text or src, are skipped.
                    JSONArray medias=joData.getJSONArray("contentSequence");
                    if(medias!=null&&!medias.isEmpty()){
                        for (int j = 0; j < medias.size(); j++) {
                            JSONObject joMedia = medias.getJSONObject(j);
                            String type=joMedia.getString("type");
                            // An entry without type, or a text, image, audio or video entry
                            // lacking its text or src, throws a NullPointerException here. The
                            // catch then posts the event with hasMore false and no item.
                            if(type.equals("text")&&joMedia.getString("text").length()>0){
                                // Each list is created only on its first matching entry, so it
                                // stays null, not empty, when the content has no entry of that
                                // kind.
                                if(item.textList==null){
                                    item.textList=new ArrayList<String>();
                                }
                                item.textList.add(joMedia.getString("text"));
                            }
                            else if(type.equals("image")&&joMedia.getString("src").length()>0){
                                if(item.imageList==null){
                                    item.imageList=new ArrayList<String>();
                                }
                                // Relative paths are made absolute: with image base B and src
                                // "a/b.jpg", the stored URL is B + "/KMS/a/b.jpg".
                                item.imageList.add(CurrentOperatorHolder.current.getKmsImgBase()+"/KMS/"+joMedia.getString("src"));
                            }
                            else if(type.equals("audio")&&joMedia.getString("src").length()>0){
                                if(item.audioList==null){
                                    item.audioList=new ArrayList<DickAudioBean>();
                                }
                                // Audio and video entries keep their extend value alongside the
                                // URL; this code does not interpret it.
                                item.audioList.add(new DickAudioBean(CurrentOperatorHolder.current.getKmsImgBase()+"/KMS/"+joMedia.getString("src"),joMedia.getString("extend")));
                            }
                            else if(type.equals("video")&&joMedia.getString("src").length()>0){
                                if(item.videoList==null){
                                    item.videoList=new ArrayList<DickVideoBean>();
                                }
                                item.videoList.add(new DickVideoBean(CurrentOperatorHolder.current.getKmsImgBase()+"/KMS/"+joMedia.getString("src"),joMedia.getString("extend")));
                            }
                        }
                    }
                    item.setId(joData.getIntValue("id"));
                    item.setTitle(joData.getString("title"));
                    item.setCreatorId(joData.getString("createrId"));
                    item.setCreaterName(joData.getString("createrName"));
                    // Prefixed with the same image base and "/KMS/" segment as the media URLs.
                    item.setCreaterHeadImage(CurrentOperatorHolder.current.getKmsImgBase() + "/KMS/" + joData.getString("createrHeadImage"));
                    item.setHasPraise(joData.getIntValue("hasPraise"));
                    item.setPraiseCount(joData.getIntValue("praiseCount"));
                    item.setReadCount(joData.getIntValue("readCount"));
                    item.setCommentCount(joData.getIntValue("commentCount"));
                    item.setCreateDate(joData.getLong("createDate"));
                    item.setLocation(joData.getString("location"));
                    // Stored as a decimal string, e.g. 1 becomes "1"; a missing value becomes "0".
                    item.setCommentFlag(String.valueOf(joData.getIntValue("commentFlag")));
                    // For example, "a,b," splits to two names, since split drops trailing empty
                    // strings; a missing or empty value leaves praisePersons untouched.
                    String persons= joData.getString("praisePersonNames");
                    if(persons!=null&&persons.length()>0){
                        String[] ps=persons.split(",");
                        if( item.praisePersons==null){
                            item.praisePersons=new ArrayList<String>();
                        }
                        for(int m=0;m<ps.length;m++){
                            item.praisePersons.add(ps[m]);
                        }
                    }
                    // event.list is set only here, so every other path posts the event without it.
                    event.list = item;
                } else {
                    event.hasMore = false;
                }
            } catch (Exception e) {
                evvirel.commons.util.Logger2.error(CultureViewRequest.class, "Exception", e);
                event.hasMore = false;
            }
            finally {
                // Posting in finally means subscribers get an event whether parsing succeeded or
                // threw.
                de.greenrobot.event.EventBus.getDefault().post(event);
            }
        }
    }

}
