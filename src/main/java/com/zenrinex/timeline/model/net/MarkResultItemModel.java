/*
 * Response models for marked messages grouped by day. Message content and its attachment arrive as
 * JSON strings nested inside the JSON, so each level is parsed on demand with JsonParser and a
 * TypeToken.
 */
package com.zenrinex.timeline.model.net;

import com.google.gson.reflect.TypeToken;
import com.zenrinex.timeline.util.JsonParser;

import java.util.List;

public class MarkResultItemModel {

    public List<MsgByDayItemBean> data;

    public static class Lable {

        public String labelname;
        public String labelid;

    }

    /**
     * One message of a day's result, with its labels, raw content JSON, sender account, count and
     * creation time.
     */
    public class MsgByDayItemBean {
        public List<Lable> label;
        public String content;
        public String client_msg_id;
        public String account;
        public Long count;
        public Long createtime;


        /**
         * Parses content again on every call; unlike TimelineMessage.getContent, nothing is
         * cached.
         */
        public Content getContentWithObj() {

            return JsonParser.fromJson(content,new TypeToken<Content>(){});
        }

    }

    //内容体
    public class Content{

        public int msg_type;
        public String from_id;
        public String time;
        /**
         * Attachment held as a JSON string; getMsgAttach parses it into MsgAttach.
         */
        public String msg_attach;

        /**
         * Reparses msg_attach on each call, so a caller that needs it repeatedly should keep the
         * result.
         */
        public MsgAttach getMsgAttach(){

            return JsonParser.fromJson(msg_attach,new TypeToken<MsgAttach>(){});

        }

        /**
         * Prints all four fields, with msg_attach as its raw JSON text.
         */
        @Override
        public String toString() {
            return "Content{" +
                    "from_id='" + from_id + '\'' +
                    ", time='" + time + '\'' +
                    ", msg_attach='" + msg_attach + '\'' +
                    ", msg_type=" + msg_type +
                    '}';
        }
    }

    /**
     * Attachment payload. Which fields are filled depends on the message kind, and for custom
     * messages type picks the row view in TimelineAdapter.
     */
    public class MsgAttach{

        public Integer type;
        public CustomContent content;
        public String name;
        public String lat;
        public String md5;
        public String text;
        public String lng;
        public long   dur;
        public String ext;
        public long  size;
        public String title;
        public String url;
        public int height;
        public int width;

        public class CustomContent{

            public String content;
            public String catalog;
            public String subId;
            public Integer id;
            public String url;
            public String title;
            public String type;
            public String data;
            public String companyId;
            public String deptId;
            public String deptName;
            public String account;
            public String name;
            public String post;
            public String canShare;
            public String mobile;
            public String describe;
            public String imageUrl;
            public String chartlet;
            public String gender;
            public String articleId;
            public String imgUrl;
            public String contentTitle;
            public String contentUrl;
            public Integer width;
            public Integer height;

        }
    }


}
