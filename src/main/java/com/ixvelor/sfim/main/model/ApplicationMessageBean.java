/*
 * Holds one application message as plain public fields, with a `json` part built from nested types
 * for its header, name-value rows, three remark blocks, company info and jump parameters. The
 * nested types are inner (non-static) classes. Each instance therefore keeps a hidden reference to
 * the object that encloses it, and Java serialization writes that enclosing object along with it.
 */
package com.ixvelor.sfim.main.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.io.Serializable;
import java.util.List;

public class ApplicationMessageBean implements GsonObject, Serializable {
    public String msgId;
    /**
     * Boxed `Long`, so an absent time stays null rather than 0, and unboxing it into a `long`
     * throws `NullPointerException`.
     */
    public Long pubTime;
    public String msgkey;
    public String abstracts;
    public Content json;

    /**
     * An inner class, so creating a `Content` by hand needs an existing `ApplicationMessageBean`,
     * as in `bean.new Content()`.
     */
    public class Content implements GsonObject, Serializable{
        public String syskey;
        public String isDetail;
        public String pcUrl;
        public String jumpType;
        public String appUrl;
        public Top top;
        /**
         * Ordered name-value rows; the list may be null when no rows were set.
         */
        public List<Remark> content;
        public RemarkTop remarkTop;
        public RemarkCentre remarkCentre;
        public RemarkBottom remarkBottom;
        public CompanyMsg companyMsg;
        public JumpParams jumpParams;

        public class Top implements GsonObject, Serializable {
            public String title;
            public String noticeTime;
            public String bigPicture;
        }
        public class Remark implements GsonObject, Serializable {
            public String name;
            public String value;
            /**
             * Primitive `int`, so it reads 0 whenever no value was assigned.
             */
            public int limit;
        }
        public class RemarkTop implements GsonObject, Serializable {
            public String precedText;
        }
        public class RemarkCentre implements GsonObject, Serializable {
            public String bigFont;
            public String describe;
        }
        public class RemarkBottom implements GsonObject, Serializable {
            public String postText;
        }
        public class CompanyMsg implements GsonObject, Serializable {
            public String companyName;
            public String picUrl;
        }
        /**
         * Links to `App` only through the `app` field; `App` is declared as a sibling inside
         * `Content`, not inside this class.
         */
        public class JumpParams implements GsonObject, Serializable {
            public App app;
            public  String task;
            public  String meetingId;
        }
        public class App implements GsonObject, Serializable{
            public String loadUrl;
        }
    }
}
