/*
 * Describes a services reply with a host string, a list of service categories each holding data
 * items, and image data with a default image and a list of image entries. `ServiceItem` and
 * `DataItem` are inner (non-static) classes, so each keeps a hidden reference to its enclosing
 * object and needs one to be created by hand. `ImageData` and `ImgDataItem` are static nested
 * classes with no such link.
 */
package com.ixvelor.sfim.main.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.io.Serializable;
import java.util.List;

public class ServicesBean implements GsonObject, Serializable {
    public String host;
    public List<ServiceItem> services;
    public ImageData imgdata;

    public class ServiceItem implements GsonObject, Serializable {
        public String categorySub;
        public String categorySubName;
        public List<DataItem> data;

        public class DataItem implements GsonObject, Serializable {
            /**
             * Yes/no style fields such as `isDel`, `isNew` and `isEditable` are strings, and
             * `servOrder` and `localSort` are strings too. Sorting by them as text puts "10"
             * before "9" unless they are parsed first.
             */
            public String serviceType;
            public String isDel;
            public String isTj;
            public String isNew;
            public String servOrder;
            public String category;
            /**
             * Repeats the `categorySub` held by the enclosing `ServiceItem`; the two fields are
             * separate and are not kept in step.
             */
            public String categorySub;
            public String serviceLogoPath;
            public String id;
            public String code;
            public String name;
            public String micServiceId;
            /**
             * The only `int` field here, so it reads 0 when no value was assigned.
             */
            public int permission;
            public String localSort;
            public String isEditable;
            public String appRequestUrl;
            public String isNavigationBar;
            public String gesture;
            public String isMsgChannel;
            public String msgLogoPath;
        }
    }

    public static class ImageData implements GsonObject, Serializable {
        public String status;
        public String code;
        public String defaultImg;
        public List<ImgDataItem> dataList;

        public static class ImgDataItem implements GsonObject, Serializable {
            public String imgUrl;
            public String type;
            public String action;
            public String syskey;
            public String sysname;
        }
    }
}
