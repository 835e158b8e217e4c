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
 * Hosts the two information fragments, creating each one at most once per instance.
 */
public class InformationMainActivity extends TActionBarActivity implements RadioGroup.OnCheckedChangeListener {

	private InformationTabFragment flowFragment;
	private OfficeAccountFragment subscriptionFragment;

	public static void start(Context context, boolean isToSubscription) {
		Intent intent = new Intent(context, InformationMainActivity.class);
		// This extra is written by start but is not read in this class.
		intent.putExtra("isToSubscription", isToSubscription);
		context.startActivity(intent);
	}

	private void initExtras() {
	}

	private void initFragments() {
		if (subscriptionFragment == null) {
			subscriptionFragment = new OfficeAccountFragment();
        }
        if (flowFragment == null) {
            flowFragment = new InformationTabFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_center);
        initFragments();
        initExtras();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Tab changes are ignored in this class.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
    }
}
