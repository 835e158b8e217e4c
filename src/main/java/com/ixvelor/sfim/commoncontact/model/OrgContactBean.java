/*
 * Holds one member of the organization contact list: numeric id and parent id, name, a code, and
 * contact details such as avatar, phones, email, job title and signature. Id, parent id, name and
 * code carry runtime marker annotations. As a KeyedItem it is keyed by its code rather than its
 * id. Equality and hashing cover id, parent id and twelve string fields but leave out sign.
 */
package com.ixvelor.sfim.commoncontact.model;

import com.google.common.primitives.Longs;
import com.ixvelor.sfim.commoncontact.annotation.CodeField;
import com.ixvelor.sfim.commoncontact.annotation.IdField;
import com.ixvelor.sfim.commoncontact.annotation.NameField;
import com.ixvelor.sfim.commoncontact.annotation.ParentIdField;

/**
 * 组织通讯录成员列表信息
 */
public class OrgContactBean implements KeyedItem {

    //id
    @IdField
    private long id;

    //父级id
    @ParentIdField
    private long pid;

    @NameField
    private String name;
    @CodeField
    private String code;
    private String headImg; 		//头像
    private String mobile;
    private String nickName;
    private String office;			//办公电话
    private String phone;			//手机号码
    private String title;			//岗位
    private String email;
    private String department;		//部门
    private String position;		//头衔
    private String remark;
    private String sign;

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public OrgContactBean(){
    }

    /**
     * Stores orgCode as code; department, phone, email, position, remark and nickName stay null.
     * Sign is kept but plays no part in equals or hashCode.
     */
    public OrgContactBean(long id, long pid, String headImg, String name, String orgCode, String mobile, String title, String office, String sign) {
        this.id = id;
        this.pid = pid;
        this.name = name;
        this.headImg = headImg;
        this.mobile = mobile;
        this.code = orgCode;
        this.title = title;
        this.office = office;
        this.sign = sign;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o){
            return true;
        }
        if (!(o instanceof OrgContactBean)){
            return false;
        }
        // Ids are compared first. Each optional string is then compared null-safely: two nulls
        // match, and a null against a value does not.
        OrgContactBean other = (OrgContactBean) o;
        if (id != other.id) return false;
        if (pid != other.pid) return false;
        if (department != null) {
            if (!department.equals(other.department)) return false;
        }else if(other.department != null){
            return  false;
        }
        if (code != null) {
            if (!code.equals(other.code)) return false;
        }else if(other.code!= null){
            return  false;
        }
        if (office != null) {
            if (!office.equals(other.office)) return false;
        }else if(other.office != null){
            return  false;
        }
        if (phone != null) {
            if (!phone.equals(other.phone)) return false;
        }else if(other.phone != null){
            return  false;
        }
        if (email != null) {
            if (!email.equals(other.email)) return false;
        }else if(other.email != null){
            return  false;
        }
        if (headImg != null) {
            if (!headImg.equals(other.headImg)) return false;
        }else if(other.headImg != null){
            return  false;
        }
        if (remark != null) {
            if (!remark.equals(other.remark)) return false;
        }else if(other.remark != null){
            return  false;
        }
        if (!name.equals(other.name)) return false;
        if (mobile != null) {
            if (!mobile.equals(other.mobile)) return false;
        }else if(other.mobile != null){
            return  false;
        }
        if (position != null) {
            if (!position.equals(other.position)) return false;
        }else if(other.position != null){
            return  false;
        }
        if (title != null) {
            if (!title.equals(other.title)) return false;
        }else if(other.title != null){
            return  false;
        }
        if (nickName != null) {
            if (!nickName.equals(other.nickName)) return false;
        }else if(other.nickName != null){
            return  false;
        }

        return true;
    }

    @Override
    public String getKey() {
        // Keyed by code, not id: beans with different ids but the same code share a key, and a
        // bean without a code returns a null key.
        return code;
    }

    @Override
    public String getType() {
        // Type label that sets these items apart from departments, which report Dept.
        return "OrgContact";
    }

    @Override
    public int hashCode(){
        // Folds id, pid and the same twelve strings that equals compares into a long with
        // multiplier 31, so beans that are equal hash alike. Longs.hashCode then combines the
        // long's two halves into an int. Field order here differs from equals, which does not
        // matter for consistency.
        long result = id;
        result = 31 * result + pid;
        result = 31 * result + name.hashCode();
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + (headImg != null ? headImg.hashCode() : 0);
        result = 31 * result + (mobile != null ? mobile.hashCode() : 0);
        result = 31 * result + (nickName != null ? nickName.hashCode() : 0);
        result = 31 * result + (office != null ? office.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (department != null ? department.hashCode() : 0);
        result = 31 * result + (position != null ? position.hashCode() : 0);
        result = 31 * result + (remark != null ? remark.hashCode() : 0);
        return Longs.hashCode(result);
    }

    @Override
    public String toString() {
        // Shows only name, avatar, id and parent id.
        return "OrgContactBean: name=" + name + "," + "headImg=" + headImg + "," + "id=" + id + " ," + "pid" +
                pid;
    }

}
