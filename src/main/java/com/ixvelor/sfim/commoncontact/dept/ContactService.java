/*
 * Loads one department's members and sub-departments from the server and reports the outcome to a
 * BuddyCallback. fetchDeptMembers sends the request. On success, saveDeptMembers removes the local
 * colleagues with that deptId and the departments whose parent is that deptId, then answers the
 * callback. On failure, reportError turns the throwable into a code and a message. One eagerly
 * created instance is shared through getInstance.
 */
package com.ixvelor.sfim.commoncontact.dept;

import android.app.Activity;

import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.commoncontact.contactlist.ContactManager;
import com.ixvelor.sfim.companycontact.bean.ContactBean;
import com.ixvelor.sfim.companycontact.bean.DepartmentBean;
import com.ixvelor.sfim.companycontact.bean.DeptContactBean;
import com.ixvelor.sfim.contact.callback.BuddyCallback;
import com.ixvelor.sfim.buddy.db.BuddyDao;

import java.util.Date;
import java.util.List;
import java.util.Map;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.util.CodeException;

public class ContactService {

    private Map<Long, Long> deptIdCache = null;
    private static ContactService instance = new ContactService();

    private ContactService() {
    }

    public static ContactService getInstance() {
        return instance;
    }

    /**
     * Does nothing while deptIdCache is null.
     */
    public void removeCached(long deptId) {
        if (deptIdCache != null) {
            deptIdCache.remove(deptId);
        }
    }

    /**
     * 获取部门联系人
     *
     * @param activity 来源Activity
     * @param deptId   组织代码
     * @param expired  过期时间
     * @param callback 回调
     */
    public void fetchDeptMembers(Activity activity, final long deptId, Date expired, final BuddyCallback<Boolean> callback) {
        final ApiRequests apiRequests = new ApiRequests(activity);
        apiRequests.getDeptContact(deptId, new ResultCallback<BaseEntity<DeptContactBean>>() {
            @Override
            public void onSuccess(BaseEntity<DeptContactBean> data) {
                saveDeptMembers(data, deptId, callback);
            }

            @Override
            public void onError(Throwable t) {
                reportError(t, callback);
            }
        });
    }

    private void saveDeptMembers(BaseEntity<DeptContactBean> data, long deptId, BuddyCallback<Boolean> callback) {
        final List<ContactBean> members = data.obj.deptMembersVoList;//部门成员列表
        final List<DepartmentBean> depat = data.obj.addrBookDeptList;//部门列表

        ContactManager contactDao = ContactManager.getInstance();
        // Local rows for the department are deleted before the response lists are inspected, so
        // they are removed even when the server returns empty lists.
        BuddyDao.getInstance().deleteByDeptId(deptId);
        contactDao.deleteByParentId(String.valueOf(deptId));

        if (members != null && !members.isEmpty()) {

        }
        if (depat != null && !depat.isEmpty()) {

        }

        // True only when both lists are null or empty. For example, no members and two departments
        // gives false.
        final boolean updated = (members == null || members.isEmpty()) &&
                (depat == null || depat.isEmpty());
        callback.onSuccess(Boolean.valueOf(updated));
    }


    private void reportError(Throwable t, BuddyCallback<Boolean> callback) {
        final String c;
        final String msg;
        // A CodeException supplies its own code. Any other throwable is reported with code "0" and
        // its localized message, which may be null.
        if (t instanceof CodeException) {
            CodeException ce = (CodeException) t;
            c = ce.getCode();
            msg = ce.getLocalizedMessage();
        } else {
            c = "0";
            msg = t.getLocalizedMessage();
        }
        callback.onFailure(c, msg);
    }
}
