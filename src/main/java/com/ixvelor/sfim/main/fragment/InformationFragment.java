/*
 * Hosts two child fragments, an official-account list and a subscription list, in the
 * information_main_content container, and switches between them using two tab TextViews owned by
 * MainActivity. onCreateView starts an AsyncTaskRunner callback that picks up those tabs, wires
 * their clicks, creates the children once and replaces the container with whichever child
 * showSubscription selects. showSubscription is shared state: ShowEvent sets it, an official-tab
 * click clears it, and the initial setup and onCurrent read it. EventBus registration lasts from
 * onCreate to onDestroy.
 */
package com.ixvelor.sfim.main.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.eventbus.show.ShowEvent;
import com.ixvelor.sfim.information.dialog.InformationTracker;
import com.ixvelor.sfim.information.fragment.InformationTabFragment;
import com.ixvelor.sfim.information.fragment.OfficeAccountFragment;
import com.ixvelor.sfim.main.activity.MainActivity;
import com.ixvelor.sfim.analytics.Analytics;

import de.greenrobot.event.EventBus;

import evvirel.commons.ui.async.AsyncCallback;
import evvirel.commons.ui.async.AsyncProgress;
import evvirel.commons.ui.async.AsyncTaskRunner;
import evvirel.commons.util.Logger2;

public class InformationFragment extends MainTabFragment {
    private OfficeAccountFragment officialAccountFragment;
    private InformationTabFragment subscriptionFragment;
    private TextView officialAccountTab;
    private TextView subscriptionTab;
    private TextPaint officialAccountPaint;
    private TextPaint subscriptionPaint;
    /**
     * True asks for the subscription child on the next setup or onCurrent; it is written by
     * ShowEvent and cleared by an official-tab click.
     */
    public boolean showSubscription = false;

    /**
     * Used only by the initial setup; the click listener repeats the same steps inline.
     */
    private void selectOfficialAccountTab() {
        officialAccountTab.setSelected(true);
        subscriptionTab.setSelected(false);
        highlightOfficialAccountTab();
    }

    /**
     * Moves the notice drawable under this tab and bolds it through the paint taken from the
     * TextView, clears both on the other tab, then reports the view to InformationTracker; the tab
     * fields must already be set by the async setup.
     */
    public void highlightOfficialAccountTab() {
        Drawable draw = getResources().getDrawable(R.drawable.information_notice);
        officialAccountTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, draw);
        officialAccountPaint.setFakeBoldText(true);
        subscriptionTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        subscriptionPaint.setFakeBoldText(false);
        InformationTracker.trackFwhView();
    }

    /**
     * The first time a child is shown it is added beside the current one, which is hidden. Later
     * switches only hide and show, so each child keeps its state. Example: setup replaces the
     * container with the official child; the first subscription click adds the subscription child
     * and hides the official one; later clicks just toggle visibility.
     */
    public void switchFragment(Fragment fromFragment, Fragment toFragment) {
        FragmentManager fm = getActivity().getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (!toFragment.isAdded()) {
            transaction.add(R.id.information_main_content, toFragment);
            if (fromFragment.isAdded()) {
                transaction.hide(fromFragment);
            }
            transaction.commit();
        } else {
            transaction.hide(fromFragment).show(toFragment).commit();
        }
    }

    /**
     * Same steps as highlightOfficialAccountTab with the two tabs swapped, and it reports the
     * subscription tab view instead.
     */
    public void highlightSubscriptionTab() {
        Drawable draw = getResources().getDrawable(R.drawable.information_notice);
        subscriptionTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, draw);
        subscriptionPaint.setFakeBoldText(true);
        officialAccountTab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        officialAccountPaint.setFakeBoldText(false);
        InformationTracker.trackDygTabView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than in onCreateView, so a ShowEvent can update showSubscription
        // while no view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the view from the base class; the tabs themselves come from MainActivity.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The tabs, listeners and the initial child transaction are all set up inside this
        // callback; until it runs, the tab fields and paints are null, onCurrent does nothing and
        // the highlight methods would throw.
        AsyncTaskRunner.launch(this, new AsyncCallback<String>() {

            @Override
            public Object doInBackground(AsyncProgress<String> progress) {
                // The cast means this fragment only works inside MainActivity, which owns both tab
                // views.
                officialAccountTab = ((MainActivity) getActivity()).organizationAccountView;
                subscriptionTab = ((MainActivity) getActivity()).subscriptionAccountView;
                officialAccountPaint = officialAccountTab.getPaint();
                subscriptionPaint = subscriptionTab.getPaint();
                officialAccountTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing the flag stops onCurrent from switching back to subscriptions
                        // on the next visit.
                        showSubscription = false;
                        switchFragment(subscriptionFragment, officialAccountFragment);
                        Analytics.onEvent(getActivity(), "public-number-list", "");
                        officialAccountTab.setSelected(true);
                        subscriptionTab.setSelected(false);
                        highlightOfficialAccountTab();
                        ((MainActivity) getActivity()).hideActionBarItems();
                    }
                });
                subscriptionTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Leaves showSubscription unchanged; onCurrent relies on the tab's
                        // selected state for the action mode.
                        switchFragment(officialAccountFragment, subscriptionFragment);
                        Analytics.onEvent(getActivity(), "subscription-number-list", "");
                        officialAccountTab.setSelected(false);
                        subscriptionTab.setSelected(true);
                        highlightSubscriptionTab();
                        ((MainActivity) getActivity()).setActionMode(2);
                    }
                });
                // Children are created only once, so a repeated onCreateView reuses the same
                // instances.
                if (officialAccountFragment == null) {
                    officialAccountFragment = new OfficeAccountFragment();
                }
                if (subscriptionFragment == null) {
                    subscriptionFragment = new InformationTabFragment();
                }
                if (showSubscription) {
                    officialAccountTab.setSelected(false);
                    subscriptionTab.setSelected(true);
                    highlightSubscriptionTab();
                    FragmentManager fm = getActivity().getFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    // replace removes whatever child was left in the container, so only the chosen
                    // one is attached; the other is added on the first switch.
                    transaction.replace(R.id.information_main_content, subscriptionFragment);
                    transaction.commit();
                } else {
                    selectOfficialAccountTab();
                    FragmentManager fm = getActivity().getFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.replace(R.id.information_main_content, officialAccountFragment);
                    transaction.commit();
                }
                progress.publishProgress("");
                return "";
            }

            @Override
            public void onSuccess(String result) {
                Logger2.debug(InformationFragment.class, "onCreateView completed.");
            }

            @Override
            public void onError(Throwable error) {
                // Failures are only logged; if the tabs were never assigned, onCurrent's null
                // check makes it return early.
                Logger2.error(InformationFragment.class, "onCreateView faile.", error);
            }
        });
        return v;
    }

    @Override
    public void onCurrent() {
        super.onCurrent();
        if (officialAccountTab == null || subscriptionTab == null) {
            return;
        }
        // Only acts while the official tab is still selected, so a second call does not switch
        // again.
        if (showSubscription && officialAccountTab.isSelected()) {
            switchFragment(officialAccountFragment, subscriptionFragment);
            highlightSubscriptionTab();
            subscriptionTab.setSelected(true);
            officialAccountTab.setSelected(false);
        }
        // Action mode 2 goes with the subscription tab; the official tab hides the action bar
        // items.
        if (subscriptionTab.isSelected()) {
            ((MainActivity) getActivity()).setActionMode(2);
        } else {
            ((MainActivity) getActivity()).hideActionBarItems();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only stores the flag; nothing is shown until onCurrent or the next setup reads it.
     */
    public void onEventMainThread(ShowEvent event) {
        showSubscription = event.success;
    }

}
