package com.ixvelor.sfim.notice.activity.iview;

public class ColumnMsgJson {

    private DataEntity data;
    private long serverTime;
    private int subtype;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public DataEntity getData() {
        return data;
    }

    public long getServerTime() {
        return serverTime;
    }

    public int getSubtype() {
        return subtype;
    }

    public static class DataEntity {

        private String code;
        private String content;
        private long timeStamp;
        private String title;
        private String url;

        public void setCode(String code) {
            this.code = code;
        }

        public void setContent(String content) {
            this.content = content;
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

        public String getCode() {
            return code;
        }

        public String getContent() {
            return content;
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
