/*
 * Builds a contact-list screen by inflating its layout and looking up the search box, list, letter
 * background, floating letter and letter index, keeping only the loading view in a field. Each
 * time the view is created it then asks for READ_CONTACTS through requestPermissionsIfNeeded,
 * passing a PermissionRequest callback for the granted case.
 */
package com.ixvelor.sfim.contact.fragment;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.ui.liv.LetterIndexView;

import evvirel.commons.ui.LoadingView;
import evvirel.commons.ui.PermissionRequest;

/**
 * 从手机通讯录黄页来源的添加非企业好友界面
 */
public class AddExternalBuddyFromMobileContactFragment extends TFragment {
    private LoadingView loadingView;

    private void initViews(View view) {
        // The loading view is the only lookup stored in a field; the others are locals of this
        // method.
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);

        // 搜索输入框
        EditText searchEdit = (EditText) view.findViewById(R.id.search);
        // 通讯录数据
        ListView contactView = (ListView) view.findViewById(R.id.contacts);
        // 索引背景
        ImageView indexBg = (ImageView) view.findViewById(R.id.letter_bg);
        // 浮动字母布局
        TextView indexText = (TextView) view.findViewById(R.id.letter);
        // 索引表
        LetterIndexView indexTable = (LetterIndexView) view.findViewById(R.id.letter_index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_add_external_buddy_from_mobile_contact, container, false);
        initViews(view);

        // Runs on every onCreateView, so recreating the view repeats the permission check after
        // the views are bound.
        requestPermissionsIfNeeded(new String[]{
                Manifest.permission.READ_CONTACTS
        }, new PermissionRequest() {
            @Override
            public void onPermissionGranted() {

            }
        });
        return view;
    }
}
