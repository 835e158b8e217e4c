/*
 * Shows a page with a single button for a user who belongs to no company, and tapping the button
 * opens the company-creation screen.
 */
package com.ixvelor.sfim.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.company.activity.CreateCompanyActivity;

/**
 * 没有加入企业时显示该页面
 */
public class NoCompanyFragment extends MainTabFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view is inflated without attaching it to the container because the fragment manager
        // attaches the returned view itself.
        View view = inflater.inflate(R.layout.nocompany, container, false);

        Button create_company = (Button) view.findViewById(R.id.create_company);

        // 点击创建新企业
        create_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateCompanyActivity.start(getActivity(), false, null);
            }
        });



        return view;
    }


}
