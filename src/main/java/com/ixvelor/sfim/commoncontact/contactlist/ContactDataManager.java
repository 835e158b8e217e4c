/*
 * Fills a caller-owned KeyedItem list for contact selection, appending all colleagues first and
 * then every department from ContactManager, without clearing the list. containsDept checks
 * whether a department has anything under it.
 */
package com.ixvelor.sfim.commoncontact.contactlist;

import com.ixvelor.sfim.buddy.db.BuddyDao;
import com.ixvelor.sfim.commoncontact.model.DeptBean;
import com.ixvelor.sfim.commoncontact.model.KeyedItem;
import com.ixvelor.sfim.commoncontact.util.ContactSelectionUtil;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;

import java.util.List;

public class ContactDataManager {


    private BuddyDao buddyCache = BuddyDao.getInstance();
    private ContactManager deptDao = ContactManager.getInstance();

    public void fillContactsWithFilter(List<KeyedItem> mItems, String filter) {
        List<Buddy> buddies = BuddyManager.getInstance().listColleagues(true);
        List<DeptBean> departs = deptDao.loadAllDepts();
        for (Buddy cb : buddies) {
            // Only colleagues are matched against the filter; the departments below are appended
            // unfiltered.
            ContactSelectionUtil.addFilteredBuddyItem(cb, mItems, true, filter);
        }
        for (DeptBean deptBean : departs) {
            ContactSelectionUtil.addDeptItem(deptBean, mItems);
        }
    }

    public void fillContacts(List<KeyedItem> mItems, boolean loadGroups) {
        List<Buddy> buddies = BuddyManager.getInstance().listColleagues(true);
        List<DeptBean> departs = deptDao.loadAllDepts();
        for (Buddy cb : buddies) {
            ContactSelectionUtil.addBuddyItem(cb, mItems, loadGroups);
        }
        for (DeptBean deptBean : departs) {
            ContactSelectionUtil.addDeptItem(deptBean, mItems);
        }
    }

    /**
     * Returns true when a department has a direct colleague or a child department. For deptId 7, a
     * colleague with deptId 7 or a department with parent 7 gives true, and empty tables give
     * false. Colleagues here come from BuddyDao rather than BuddyManager.
     */
    public boolean containsDept(long deptId) {
        List<Buddy> buddies = buddyCache.getColleagues();
        List<DeptBean> depts = deptDao.loadAllDepts();
        for (Buddy cnt : buddies) {
            if (cnt.deptId == deptId) {
                return true;
            }
        }
        for (DeptBean dept : depts) {
            if (dept.getPid() == deptId) {
                return true;
            }
        }
        return false;
    }
}
