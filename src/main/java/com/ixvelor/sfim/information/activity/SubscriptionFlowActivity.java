/*
 * Plugs the subscription case into the shared information flow screen, with both type hooks
 * returning SUBSCRIPTION, sharing turned on and the extra action opening
 * SubscriptionManageActivity. start launches it with no extras.
 */
package com.ixvelor.sfim.information.activity;

import android.content.Context;
import android.content.Intent;

import com.ixvelor.sfim.information.adapter.InformationFlowAdapter;
import com.ixvelor.sfim.information.model.InformationBean;

public class SubscriptionFlowActivity extends InformationFlowBaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SubscriptionFlowActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onExtraAction() {
        SubscriptionManageActivity.start(SubscriptionFlowActivity.this);
    }

    @Override
    protected InformationFlowAdapter.FlowType getFlowType() {
        return InformationFlowAdapter.FlowType.SUBSCRIPTION;
    }

    @Override
    protected InformationBean.InformationType getInformationType() {
        return InformationBean.InformationType.SUBSCRIPTION;
    }

    @Override
    protected boolean supportsShare() {
        return true;
    }


}
