/*
 * Switches between two fragments stacked in one container by hiding one and showing the other.
 * onCreate adds or reuses the fragments, reads which tab to open, and then checks that tab's
 * button so the listener sets which fragment is visible.
 */
package com.ixvelor.sfim.information.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.information.fragment.OfficeAccountFragment;
import com.ixvelor.sfim.information.fragment.InformationTabFragment;

/**
 * Hosts the two information fragments, creating each one at most once per instance; the tabs switch
 * between them and the isToSubscription extra picks the one shown first.
 */
public class InformationMainActivity extends TActionBarActivity implements RadioGroup.OnCheckedChangeListener {

	private InformationTabFragment flowFragment;
	private OfficeAccountFragment subscriptionFragment;
	private boolean isToSubscription;

	public static void start(Context context, boolean isToSubscription) {
		Intent intent = new Intent(context, InformationMainActivity.class);
		intent.putExtra("isToSubscription", isToSubscription);
		context.startActivity(intent);
	}

	private void initExtras() {
		isToSubscription = getIntent().getBooleanExtra("isToSubscription", false);
	}

	/**
	 * Fragments are first looked up by their tags, so after recreation the ones restored by the
	 * FragmentManager are reused rather than added again. Only when one is missing are new ones
	 * created, and both are then added in a single transaction.
	 */
	private void initFragments() {
		if (subscriptionFragment == null) {
			subscriptionFragment = (OfficeAccountFragment) getFragmentManager().findFragmentByTag("subscription");
		}
		if (flowFragment == null) {
			flowFragment = (InformationTabFragment) getFragmentManager().findFragmentByTag("flow");
		}
		if (subscriptionFragment != null && flowFragment != null) {
			return;
		}
		if (subscriptionFragment == null) {
			subscriptionFragment = new OfficeAccountFragment();
        }
        if (flowFragment == null) {
            flowFragment = new InformationTabFragment();
        }
        getFragmentManager().beginTransaction().add(R.id.fl_information_center, subscriptionFragment, "subscription")
                .add(R.id.fl_information_center, flowFragment, "flow").commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_center);
        // initFragments runs before the listener is attached, so both fields are set by the time
        // onCheckedChanged uses them.
        initFragments();
        initExtras();
        RadioGroup tabGroup = (RadioGroup) findViewById(R.id.rg_information_center);
        tabGroup.setOnCheckedChangeListener(this);
        // check() is called after the listener is attached, so changing the checked button runs
        // onCheckedChanged for the starting tab.
        tabGroup.check(isToSubscription ? R.id.rb_subscription : R.id.rb_flow);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the checked tab's fragment and hides the other.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Any checked id other than rb_subscription shows the flow fragment.
        boolean toSubscription = i == R.id.rb_subscription;
        getFragmentManager().beginTransaction().hide(toSubscription ? flowFragment : subscriptionFragment)
                .show(toSubscription ? subscriptionFragment : flowFragment).commit();
    }
}
