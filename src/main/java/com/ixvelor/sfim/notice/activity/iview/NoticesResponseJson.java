package com.ixvelor.sfim.notice.activity.iview;

import java.util.List;

public class NoticesResponseJson {

    private long serverTime;
    private int msgCode;
    private String msgString;

    private BodyEntity body;

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setMsgCode(int msgCode) {
        this.msgCode = msgCode;
    }

    public void setMsgString(String msgString) {
        this.msgString = msgString;
    }

    public void setBody(BodyEntity body) {
        this.body = body;
    }

    public long getServerTime() {
        return serverTime;
    }

    public int getMsgCode() {
        return msgCode;
    }

    public String getMsgString() {
        return msgString;
    }

    public BodyEntity getBody() {
        return body;
    }

    public static class BodyEntity {
        private int size;

        private List<NoticesEntity> notices;

        public void setSize(int size) {
            this.size = size;
        }

        public void setNotices(List<NoticesEntity> notices) {
            this.notices = notices;
        }

        public int getSize() {
            return size;
        }

        public List<NoticesEntity> getNotices() {
            return notices;
        }

        public static class NoticesEntity {
            private String author;
            private String content;
            private int flag;
            private int htext;
            private int noticeId;
            private long timeStamp;
            private String title;
            private String url;

            public void setAuthor(String author) {
                this.author = author;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setFlag(int flag) {
                this.flag = flag;
            }

            public void setHtext(int htext) {
                this.htext = htext;
            }

            public void setNoticeId(int noticeId) {
                this.noticeId = noticeId;
            }

            public void setTimeStamp(long timeStamp) {
                this.timeStamp = timeStamp;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getAuthor() {
                return author;
            }

            public String getContent() {
                return content;
            }

            public int getFlag() {
                return flag;
            }

            public int getHtext() {
                return htext;
            }

            public int getNoticeId() {
                return noticeId;
            }

            public long getTimeStamp() {
                return timeStamp;
            }

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
