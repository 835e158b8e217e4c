/*
 * Hosts two tabs that swap a followed-subscriptions fragment and a recommendations fragment in one
 * container by hiding one and showing the other, plus an action-bar search button. Fragments are
 * first looked up by their class-name tag, so instances the fragment manager already holds are
 * reused instead of being created again. onCreate calls initViews before initTabs, because the
 * listener goes on tabGroup, and calls initFragments last to show the first tab.
 */
package com.ixvelor.sfim.information.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;
import com.ixvelor.sfim.information.fragment.BestRecommendFragment;
import com.ixvelor.sfim.information.fragment.SubscriptionConcernFragment;

public class SubscriptionManageActivity extends TActionBarActivity{

    private RadioGroup tabGroup;

    private SubscriptionConcernFragment concernFragment;
    private BestRecommendFragment bestRecommendFragment;

    /**
     * Reuses fragments found under the class-name tag that switchFragment gives them on add, and
     * creates new ones only when none are found.
     */
    private void initFragments() {
        concernFragment = (SubscriptionConcernFragment) getFragmentManager().findFragmentByTag(SubscriptionConcernFragment.class.getName());
        bestRecommendFragment = (BestRecommendFragment) getFragmentManager().findFragmentByTag(BestRecommendFragment.class.getName());
        if (concernFragment == null) {
            concernFragment = new SubscriptionConcernFragment();
        }
        if (bestRecommendFragment == null) {
            bestRecommendFragment = new BestRecommendFragment();
        }
        // Shows concernFragment first, adding it on first use, and hides bestRecommendFragment if it
        // is added.
        switchFragment(bestRecommendFragment, concernFragment);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SubscriptionManageActivity.class);
        context.startActivity(intent);
    }

    /**
     * Adds a search icon to the action bar that opens the search screen.
     */
    private void initSearch() {
        ImageView rightView = ActionBarRightViews.addRightImageView(this, R.drawable.icon_search_selector);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubscriptionSearchActivity.start(SubscriptionManageActivity.this);
            }
        });
    }

    /**
     * Each tab passes the outgoing fragment first; ids other than the two tabs do nothing.
     */
    private void initTabs() {
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_concerned:
                        // Hides the first argument and shows the second, so this tab shows
                        // concernFragment.
                        switchFragment(bestRecommendFragment, concernFragment);
                        break;
                    case R.id.rb_best_recommend:
                        switchFragment(concernFragment, bestRecommendFragment);
                        break;
                }
            }
        });
    }

    private void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.rg_subscription_manage);
        initSearch();
    }

    /**
     * Hides `from` and shows `to`. `to` is added on first use, and `from` is hidden only if it was
     * ever added. Both fragments must be non-null.
     */
    public void switchFragment(Fragment from,Fragment to) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (!to.isAdded()) {
            // This class-name tag is what initFragments looks up.
            transaction.add(R.id.fl_subscription_manage, to, to.getClass().getName());
            if (from.isAdded()) {
                transaction.hide(from);
            }
            transaction.commit();
        } else {
            // The target was already added, so the switch is only a hide and a show, with no
            // re-adding.
            transaction.hide(from).show(to).commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_manage);

        initViews();
        initTabs();
        initFragments();
    }
}
