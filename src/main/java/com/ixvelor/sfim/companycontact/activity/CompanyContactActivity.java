/*
 * Each department level is a fragment pushed onto the back stack with a breadcrumb title, and
 * CrumbView is handed the activity to follow those entries. The company page itself goes on the
 * back stack, so it is entry 1, and onBackPressed closes the screen at that count instead of
 * popping to an empty container.
 */
package com.ixvelor.sfim.companycontact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.companycontact.fragment.EachDepartmentFragment;
import com.ixvelor.sfim.companycontact.view.CrumbView;

/**
 * 部门通讯录：the company's departments, one level per page, with a breadcrumb of the opened
 * departments above them. The root page is the company (department id 0).
 */
public class CompanyContactActivity extends TActionBarActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, CompanyContactActivity.class);
        // A non-activity context, such as the application, can only start an activity in a new
        // task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_company_contact);
        CrumbView crumbView = (CrumbView) findViewById(R.id.crumb_view);
        crumbView.setFragmentManager(this);
        // After recreation the fragment manager restores the pages and the back stack, so the root
        // page is added only on first creation.
        if (savedInstanceState == null) {
            String companyName = AccountManager.getCurrentUser().companyName;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The company name is the title of the first breadcrumb entry.
            transaction.setBreadCrumbTitle(companyName);
            transaction.replace(R.id.frag_container, EachDepartmentFragment.newInstance(0, companyName));
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Back walks up one department; from the company page it closes the screen.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // For example, company, then A, then B gives a count of 3. Back pops to A (2), then to the
        // company (1), then finishes.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            finish();
        }
    }
}
