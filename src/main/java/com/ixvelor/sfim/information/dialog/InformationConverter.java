/*
 * Converts between the server's string codes and the InformationBean enums for information type
 * and mark type, and turns menu lists into fastjson text and back. menusToJson and parseMenus are
 * counterparts over the same keys: top-level entries use "name", "type", "content" and "menuid",
 * and sub-menus use the "sub_" keys. The nested sub-menu array is stored as a JSON string under
 * "sub_menu", so parsing reads it with getString and parses it a second time. The methods keep no
 * state of their own; replaceServerHost reads the host pair from CurrentOperatorHolder.current on
 * every call.
 */
package com.ixvelor.sfim.information.dialog;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.common.serveraddress.CurrentOperatorHolder;
import com.ixvelor.sfim.information.model.InformationBean;
import com.ixvelor.sfim.information.model.InformationItemBean;
import com.ixvelor.sfim.information.model.InformationItemContentBean;
import com.ixvelor.sfim.information.model.InformationMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 转换器
 */
public class InformationConverter {

    /**
     * Maps codes "1" to "5" onto the five information types; null or any other code falls back to
     * SUBSCRIPTION, the same result as "3". TextUtils.equals takes null without throwing.
     */
    public static InformationBean.InformationType toInformationType(String type){

        InformationBean.InformationType defaultType = InformationBean.InformationType.SUBSCRIPTION;

        if(TextUtils.equals("1",type)){
            return InformationBean.InformationType.NEWSCENTER;
        }

        if(TextUtils.equals("2",type)){
            return InformationBean.InformationType.GROUPACCOUNT;
        }

        if(TextUtils.equals("3",type)){
            return InformationBean.InformationType.SUBSCRIPTION;
        }

        if(TextUtils.equals("4",type)){
            return InformationBean.InformationType.CHANNEL;
        }

        if(TextUtils.equals("5",type)){
            return InformationBean.InformationType.BOSSONLINE;
        }

        return defaultType;

    }


    /**
     * Inverse of toInformationType, so each of the five types survives a round trip; null or an
     * unmatched type yields "3".
     */
    public static String informationTypeToCode(final InformationBean.InformationType type){

        String defaultType = "3";

       if(type == InformationBean.InformationType.NEWSCENTER){

           return "1" ;
       }

       if(type == InformationBean.InformationType.GROUPACCOUNT){
           return "2";
       }

       if(type == InformationBean.InformationType.SUBSCRIPTION){

           return "3";
       }
        if(type == InformationBean.InformationType.CHANNEL){

           return "4";
       }

        if(type == InformationBean.InformationType.BOSSONLINE){
           return "5";
       }

        return defaultType;
    }


    /**
     * Codes skip "3": COMMON is "1", BAN is "2" and NEW is "4"; null or another type yields "1",
     * matching toMarkType's default.
     */
    public static String markTypeToCode(final InformationBean.MarkType type){

        String defaultType = "1";

        if(type == InformationBean.MarkType.COMMON){
            return "1";
        }

        if(type == InformationBean.MarkType.BAN){
            return "2";
        }

        if(type == InformationBean.MarkType.NEW){
            return "4";
        }

        return defaultType;

    }


    /**
     * Writes each sub-menu with "sub_"-prefixed keys and returns the array as text; the list must
     * be non-null, which menusToJson checks before calling.
     */
    private static String subMenusToJson(final ArrayList<InformationMenu> informationMenus) {
        int subSize = informationMenus.size();
        JSONArray array = new JSONArray();
        for (int i = 0; i < subSize; i++) {
            InformationMenu subTempMenu = informationMenus.get(i);
            JSONObject sunMenuJsonObject = new JSONObject();
            sunMenuJsonObject.put("sub_menu_name",subTempMenu.getName());
            sunMenuJsonObject.put("sub_menu_type",subTempMenu.getType());
            sunMenuJsonObject.put("sub_menu_content",subTempMenu.getContent());
            sunMenuJsonObject.put("sub_menuid",subTempMenu.getId());
            array.add(sunMenuJsonObject);
        }
        return array.toJSONString();
    }


    /**
     * A null list gives the empty string, while an empty list gives "[]". The sub-menu array goes
     * in as a string, not a nested array, which is the form parseSubMenus expects.
     */
    public static String menusToJson(final List<InformationMenu> informationMenus){
        if(informationMenus == null){
            return "";
        }
            int mainSize  = informationMenus.size();
            JSONArray mainArray = new JSONArray();
            for (int i = 0; i < mainSize; i++) {
                InformationMenu mainMenu = informationMenus.get(i);
                JSONObject mainJsonObject = new JSONObject();
                mainJsonObject.put("name",mainMenu.getName());
                mainJsonObject.put("type",mainMenu.getType());
                mainJsonObject.put("content",mainMenu.getContent());
                mainJsonObject.put("menuid",mainMenu.getId());
                if(mainMenu.getSubMenu()!= null){
                    mainJsonObject.put("sub_menu",subMenusToJson(mainMenu.getSubMenu()));
                }
                mainArray.add(mainJsonObject);
            }
            return mainArray.toJSONString();
    }


    /**
     * Removes recalled entries in place through the iterator, which allows removal while
     * iterating, then reports whether any entry is left. For example, three entries with one
     * recalled leaves two and returns true. A null or empty list returns false without changes;
     * the bean itself must be non-null.
     */
    public static boolean removeRecalled(InformationItemBean informationItemBean) {
        if(informationItemBean.getList()!=null&&informationItemBean.getList().size()>0){
            for (Iterator it = informationItemBean.getList().iterator(); it.hasNext();) {
                InformationItemContentBean informationItemContentBean = (InformationItemContentBean) it.next();
                if(informationItemContentBean.isRecall()){
                    it.remove();
                }
            }
            if(informationItemBean.getList().size()==0){
                return false;
            }else{
                return true;
            }
        }
        return false;
    }


    /**
     * Inverse of markTypeToCode; "3", null and unknown codes all become COMMON.
     */
    public static InformationBean.MarkType toMarkType(String markType){
        InformationBean.MarkType defaultMarkType = InformationBean.MarkType.COMMON;
        if(TextUtils.equals("1", markType)){
            return  InformationBean.MarkType.COMMON;
        }

        if(TextUtils.equals("2", markType)){
            return  InformationBean.MarkType.BAN;
        }

        if(TextUtils.equals("4", markType)){
            return  InformationBean.MarkType.NEW;
        }

        return defaultMarkType;
    }

    /**
     * String.replace swaps every literal occurrence of the current operator's CCMP host for its
     * IMSP host; null input yields "".
     */
    public static String replaceServerHost(String value){
        if(value == null) {
            return "";
        }

        return value.replace(CurrentOperatorHolder.current.getCcmpHost(),CurrentOperatorHolder.current.getImspHost());
    }

    /**
     * Null or empty text gives null rather than an empty list.
     */
    public static ArrayList<InformationMenu> parseMenus(String menuJsonStr){
        if(TextUtils.isEmpty(menuJsonStr))return null;

        //inner json 解析
        JSONArray menuJsonArray = JSONArray.parseArray(menuJsonStr);
        if(menuJsonArray == null)   return  null;

        ArrayList<InformationMenu> menuList = new ArrayList<InformationMenu>();

        int menuJsonArraySize = menuJsonArray.size();
        for(int i = 0;i < menuJsonArraySize ;i++){
            JSONObject menuItem = menuJsonArray.getJSONObject(i);
            String name = menuItem.getString("name");
            String menuid = menuItem.getString("menuid");
            String type = menuItem.getString("type");
            String content = menuItem.getString("content");
            InformationMenu menu;
            // Only entries whose type is exactly "menu" get sub-menus parsed; every other entry
            // gets null even if "sub_menu" is present.
            if(TextUtils.equals(type, "menu")){
                String subMenusJsonStr = menuItem.getString("sub_menu");
                menu = new InformationMenu(type,name,menuid,content,parseSubMenus(subMenusJsonStr));
            }else{
                menu = new InformationMenu(type,name,menuid,content,null);
            }
            menuList.add(menu);
        }

        return menuList;
    }

    /**
     * Returns null, not an empty list, when the parsed array is null or has no elements, so
     * callers must check for null.
     */
    private static ArrayList<InformationMenu> parseSubMenus(String subMenusJsonStr) {
        JSONArray subMenuJsonArray = JSONArray.parseArray(subMenusJsonStr);
        if(subMenuJsonArray == null || subMenuJsonArray.size() == 0){
            return null;
        }
        int subMenuJsonArraySize = subMenuJsonArray.size();
        ArrayList<InformationMenu> subMenus = new ArrayList<InformationMenu>();
        for(int i = 0;i < subMenuJsonArraySize; i++){
            JSONObject subMenuItem = subMenuJsonArray.getJSONObject(i);
            String name = subMenuItem.getString("sub_menu_name");
            String type = subMenuItem.getString("sub_menu_type");
            String menuid = subMenuItem.getString("sub_menuid");
            String content = subMenuItem.getString("sub_menu_content");
            InformationMenu informationSubItem = new  InformationMenu(type,name,menuid,content,null);
            subMenus.add(informationSubItem);
        }
        return subMenus;
    }


}
