package com.ixvelor.sfim.notice.activity.iview;

import java.util.List;

public class MsgColumnResponseJson {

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

        private List<ColumnsEntity> columns;

        public void setColumns(List<ColumnsEntity> columns) {
            this.columns = columns;
        }

        public List<ColumnsEntity> getColumns() {
            return columns;
        }

        public static class ColumnsEntity {
            private String code;
            private String name;
            private String entityClass;

            public void setCode(String code) {
                this.code = code;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setEntityClass(String entityClass) {
                this.entityClass = entityClass;
            }

            public String getCode() {
                return code;
            }

            public String getName() {
                return name;
            }

            public String getEntityClass() {
                return entityClass;
            }
        }
    }
}
