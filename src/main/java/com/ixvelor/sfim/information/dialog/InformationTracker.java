/*
 * Reports user actions in the information and subscription screens to the analytics service. Each
 * method checks its inputs, builds a string map of parameters and sends one named event through
 * Analytics.getInstance().sendEvent; methods with at most one value use Analytics.onEvent or
 * onEventParam instead. The guards return silently, so a null bean, or an empty src where that is
 * checked, means no event is sent. Several methods pick src from the bean's InformationType, and a
 * type outside the three handled ones leaves src as an empty string that is still sent. The class
 * holds no state.
 */
package com.ixvelor.sfim.information.dialog;

import android.text.TextUtils;

import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.information.model.InfoAttachBean;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;

import java.util.HashMap;
import java.util.Map;

public class InformationTracker {

    // 文章浏览统计，src按订阅号类型区分
    public static void trackArticleView(InformationBean infoBean, InformationItemContentBean contentBean) {
        // A null type drops the event instead of sending it with an empty src.
        if(infoBean == null || infoBean.getType() == null) return;
        if (contentBean == null) return;
        Map<String, String> params = new HashMap<String, String>();
        String src = "";
        // SUBSCRIPTION, GROUPACCOUNT and CHANNEL each map to their own click src; any other type
        // sends src "".
        if (infoBean.getType() == InformationBean.InformationType.SUBSCRIPTION) {
            src = "dyh_article_click";
        } else if (infoBean.getType() == InformationBean.InformationType.GROUPACCOUNT) {
            src = "zzh_article_click";
        } else if (infoBean.getType() == InformationBean.InformationType.CHANNEL) {
            src = "xwzx_article_click";
        }

        params.put("src", src);
        // type carries the account's name and typeid its id, while trgt and status identify the
        // article by its id and title.
        params.put("type", infoBean.getName());
        params.put("typeid", infoBean.getInfoId());
        params.put("trgt", contentBean.getArticleid());
        params.put("status", contentBean.getTitle());

        Analytics.getInstance().sendEvent("article_view", params);
    }

    // 文章点击统计，src按订阅号类型区分
    public static void trackArticleClt(InformationBean infoBean, InformationItemContentBean contentBean, String way) {
        if(infoBean == null || infoBean.getType() == null) return;
        if (contentBean == null) return;
        Map<String, String> params = new HashMap<String, String>();
        String src = "";
        // Same type-to-src pattern as trackArticleView, but with "_clt" values and the event
        // "article_clt_view"; this event carries no article title.
        if (infoBean.getType() == InformationBean.InformationType.SUBSCRIPTION) {
            src = "dyh_article_clt";
        } else if (infoBean.getType() == InformationBean.InformationType.GROUPACCOUNT) {
            src = "zxzx_article_clt";
        } else if (infoBean.getType() == InformationBean.InformationType.CHANNEL) {
            src = "dyhzl_article_clt";
        }

        // way is put without a check, so a null way goes into the map as a null value.
        params.put("way", way);
        params.put("src", src);
        params.put("typeid", infoBean.getInfoId());
        params.put("trgt", contentBean.getArticleid());
        params.put("type", infoBean.getName());

        Analytics.getInstance().sendEvent("article_clt_view", params);
    }

    // 点击关注时触发
    public static void trackProFollow(InformationBean infoBean) {
        // trackProFollow and trackProUnfollow send the same two parameters and differ only in the
        // event name.
        if (infoBean == null) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", infoBean.getName());
        params.put("typeid", infoBean.getInfoId());

        Analytics.getInstance().sendEvent("dyh_pro_follow", params);
    }

    // 点击取消关注时触发
    public static void trackProUnfollow(InformationBean infoBean) {
        if (infoBean == null) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", infoBean.getName());
        params.put("typeid", infoBean.getInfoId());

        Analytics.getInstance().sendEvent("dyh_pro_unfollow", params);
    }

    // 点击我的订阅号图片时触发（我/推荐）
    public static void trackDataView(InformationBean infoBean, String src) {
        if (infoBean == null) return;
        // An empty src means no event; the caller passes src to name the entry point.
        if (TextUtils.isEmpty(src)) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("src", src);
        params.put("type", infoBean.getName());
        params.put("typeid", infoBean.getInfoId());

        Analytics.getInstance().sendEvent("dyh_data_view", params);
    }

    // 添加订阅号页面曝光（搜索/推荐）
    public static void trackView(InformationBean infoBean, String src) {
        // Same guard and parameters as trackDataView, sent under the event "dyh_view".
        if (infoBean == null) return;
        if (TextUtils.isEmpty(src)) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("src", src);
        params.put("type", infoBean.getName());
        params.put("typeid", infoBean.getInfoId());

        Analytics.getInstance().sendEvent("dyh_view", params);
    }

    // 服务号曝光
    public static void trackFwhView() {
        // No parameters; onEvent sends only the event name.
        Analytics.onEvent("fwh_view");
    }

    // 添加订阅号入口（移动工作流/企业公告/信息中心）
    public static void trackAddSearch(String type) {
        if (TextUtils.isEmpty(type)) return;
        // onEventParam sends a single key/value pair, here under the key type.
        Analytics.onEventParam("dyh_add_search", "type", type);
    }

    // 《移动工作流》/《企业公告》/《信息中心》的”订阅号“按钮被点击时触发
    public static void trackAddView() {
        Analytics.onEvent("dyh_add_view");
    }

    // 我的订阅订阅号消息列表tab曝光
    public static void trackDygTabView() {
        Analytics.onEvent("dyhtab_view");
    }

    // 转发消息给好友或电脑（我/最近/推荐）
    public static void trackShare(InformationBean infoBean, String src) {
        if (infoBean == null) return;
        // An empty src drops the share event, as in the other src-taking methods.
        if (TextUtils.isEmpty(src)) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("src", src);
        params.put("typeid", infoBean.getInfoId());
        params.put("type", infoBean.getName());

        Analytics.getInstance().sendEvent("dyh_share", params);
    }

    // 打开订阅号历史消息（我/推荐/搜索）
    public static void trackHistoryTap(InformationBean infoBean) {
        if (infoBean == null) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", infoBean.getName());
        params.put("typeid", infoBean.getInfoId());
        // src comes from the bean rather than from a parameter: "ly_user_follow" when isFollowed
        // is true, otherwise "ly_user_unfollow".
        params.put("src", infoBean.isFollowed()?"ly_user_follow" : "ly_user_unfollow");

        Analytics.getInstance().sendEvent("dyh_his_tap", params);
    }

    // PC端发送图片
    public static void trackSendPic(String type) {
        if (TextUtils.isEmpty(type)) return;
        // The argument is sent under the key src, although the parameter is named type.
        Analytics.onEventParam("article_send_pic", "src", type);
    }

    // 点击消息item时触发
    public static void trackItemClick(InformationItemBean infoItemBean, String src) {
        if (infoItemBean == null) return;
        if (TextUtils.isEmpty(src)) return;
        Map<String, String> params = new HashMap<String, String>();
        // Only the item's name is sent, with no id or article.
        params.put("type", infoItemBean.getInfoName());
        params.put("src", src);

        Analytics.getInstance().sendEvent("artl_click", params);
    }

    // 消息item内的每个标题/摘要/图片被点击时触发
    public static void trackItemArticleClick(InformationItemBean infoItemBean, InformationItemContentBean contentBean, String src) {
        if (infoItemBean == null) return;
        Map<String, String> params = new HashMap<String, String>();
        // Unlike trackItemClick, src is not checked here, so an empty src still produces an event.
        params.put("src", src);
        params.put("typeid", infoItemBean.getInforId());
        params.put("trgt", contentBean.getArticleid());
        params.put("type", infoItemBean.getInfoName());

        Analytics.getInstance().sendEvent("article_click_way", params);
    }

    // 点击分享时触发
    public static void trackAttachClick(InfoAttachBean infoAttachBean, String src) {
        if (infoAttachBean == null) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("src", src);
        // Uses the same event name, article_click_way, as trackItemArticleClick, but fills typeid,
        // trgt and type from the attachment, with the attachment title under type.
        params.put("typeid", infoAttachBean.getSubId());
        params.put("trgt", infoAttachBean.getArticleId());
        params.put("type", infoAttachBean.getTitle());

        Analytics.getInstance().sendEvent("article_click_way", params);
    }

    /**
     * 打开”订阅号信息中心“该tab时触发
     */
    public static void trackXwzxView(String src) {
        if (TextUtils.isEmpty(src)) return;
        // Sent only when src is non-empty.
        Analytics.onEventParam("xwzx_view", "src", src);
    }

    /**
     * 新闻中心历史消息点击
     */
    public static void trackXwzxHstTap() {
        Analytics.onEvent("xwzx_hst_tap");
    }

    /**
     * 打开新闻订阅号专栏的历史消息时触发
     */
    public static void trackChannelView(InformationBean infoBean) {
        // Needs only the bean's name and id, so no type check is done.
        if (infoBean == null) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", infoBean.getName());
        params.put("typeid", infoBean.getInfoId());

        Analytics.getInstance().sendEvent("xwzx_channel_view", params);
    }

    /**
     * 点击新闻订阅号专栏消息item内的分享按钮时触发
     */
    public static void trackZxzxShare(InformationBean infoBean, InformationItemContentBean contentBean, String way) {
        if(infoBean == null || infoBean.getType() == null) return;
        if (contentBean == null) return;
        Map<String, String> params = new HashMap<String, String>();
        String src = "";
        // The share src depends on the type in the same way as the view and click events, and is
        // sent under the event zxzx_share_view.
        if (infoBean.getType() == InformationBean.InformationType.SUBSCRIPTION) {
            src = "dyh_article_share";
        } else if (infoBean.getType() == InformationBean.InformationType.GROUPACCOUNT) {
            src = "zzh_article_share";
        } else if (infoBean.getType() == InformationBean.InformationType.CHANNEL) {
            src = "xwzx_article_share";
        }

        params.put("way", way);
        params.put("src", src);
        params.put("typeid", infoBean.getInfoId());
        params.put("type", infoBean.getName());
        params.put("trgt", contentBean.getArticleid());

        Analytics.getInstance().sendEvent("zxzx_share_view", params);
    }

    /**
     * 我的订阅号公众号“公众号中心” 曝光
     * @param infoBean
     */
    public static void trackZzhView(InformationBean infoBean, String src) {
        if (infoBean == null) return;
        if (TextUtils.isEmpty(src)) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("src", "zxzxtab_zzh");
        params.put("type", infoBean.getName());
        params.put("typeid", infoBean.getInfoId());

        Analytics.getInstance().sendEvent("zzh_view", params);
    }

    /**
     * 我的订阅号公众号“公众号中心” 历史消息曝光
     * @param infoBean
     */
    public static void trackZzhHstTap(InformationBean infoBean) {
        // Sends the same two fields as trackChannelView under its own event name.
        if (infoBean == null) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", infoBean.getName());
        params.put("typeid", infoBean.getInfoId());

        Analytics.getInstance().sendEvent("zzh_hst_tap", params);
    }

    /**
     * 我的订阅号公众号“公众号中心” 图片点击
     * @param infoBean
     */
    public static void trackZzhDataView(InformationBean infoBean, String src) {
        // Same guard and fields as trackDataView, sent as zzh_data_view.
        if (infoBean == null) return;
        if (TextUtils.isEmpty(src)) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("src", src);
        params.put("type", infoBean.getName());
        params.put("typeid", infoBean.getInfoId());

        Analytics.getInstance().sendEvent("zzh_data_view", params);
    }

    /**
     * 我的订阅号“掌讯中心”tab点击
     */
    public static void trackZxzxView(String src) {
        if (TextUtils.isEmpty(src)) return;
        Analytics.onEventParam("zxzx_view", "src", src);
    }

    /**
     * 我看订阅号：删掉了该号
     */
    public static void trackDelYl(InformationBean infoBean) {
        if (infoBean == null) return;
        Map<String, String> params = new HashMap<String, String>();
        String src = "";
        // The type is not null-checked here; a null type matches none of the branches, so src
        // stays "" and the event is still sent.
        if (infoBean.getType() == InformationBean.InformationType.SUBSCRIPTION) {
            src = "dyh_del_yl";
        } else if (infoBean.getType() == InformationBean.InformationType.GROUPACCOUNT) {
            src = "zzh_del_yl";
        } else if (infoBean.getType() == InformationBean.InformationType.CHANNEL) {
            src = "xwzx_del_yl";
        }
        params.put("src", src);
        params.put("type", infoBean.getName());
        params.put("typeid", infoBean.getInfoId());

        Analytics.getInstance().sendEvent("del_yl_article", params);
    }

    /**
     * 点击二维码时触发
     * @param src
     */
    public static void trackEwmShare(String src) {
        if (TextUtils.isEmpty(src)) return;
        Analytics.onEventParam("article_sb_ewm", "src", src);
    }

    /**
     * 新闻消息列表图片点击
     * @param infoBean
     * @param contentBean
     * @param src
     */
    public static void trackPicClt(InformationBean infoBean, InformationItemContentBean contentBean, String src) {
        // Sends even when both beans are null. src is always put, while type and status are added
        // only when their bean exists; for example, a null infoBean with a content bean sends only
        // src and status.
        Map<String, String> params = new HashMap<String, String>();
        params.put("src", src);
        if (infoBean != null) {
            params.put("type", infoBean.getName());
        }
        if (contentBean != null) {
            params.put("status", contentBean.getTitle());
        }
        Analytics.getInstance().sendEvent("article_pic_clt", params);
    }

    /**
     * 新闻消息列表图片点击保存
     * @param infoBean
     * @param contentBean
     * @param src
     */
    public static void trackPicSave(InformationBean infoBean, InformationItemContentBean contentBean, String src) {
        // Same parameters as trackPicClt, sent under the event article_pic_save.
        Map<String, String> params = new HashMap<String, String>();
        params.put("src", src);
        if (infoBean != null) {
            params.put("type", infoBean.getName());
        }
        if (contentBean != null) {
            params.put("status", contentBean.getTitle());
        }
        Analytics.getInstance().sendEvent("article_pic_save", params);
    }
}
