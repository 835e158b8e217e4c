package com.ixvelor.sfim.contact.fragment;

import com.ixvelor.sfim.common.fragment.TFragment;

/**
 * 从通讯录界面添加非企业好友
 */
public class AddExternalBuddyFromMobileContact extends TFragment {
}
