/*
 * Settings screen for one notification type, with two switches: pin to top and do not disturb.
 * onCreateView first finds the views, then looks up the NewInformation for the "type" argument
 * through NewInformationDao, then shows its icon, title and switch states. Each click flips one
 * flag on that shared information object and passes the new value to RecentContactsFragment. Both
 * switch images are then redrawn from the object.
 */
package com.ixvelor.sfim.notification.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.db.NewInformationDao;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.model.NewInformation;
import com.ixvelor.sfim.main.fragment.RecentContactsFragment;

public class ApplicationSettingFragment extends TFragment implements View.OnClickListener{

    private ImageView icon;

    private TextView title;

    private ImageButton topButton;

    private ImageButton dndButton;

    /**
     * Shared by binding, toggling and redrawing; it stays null unless the bundle contains "type".
     */
    private NewInformation information;

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("type")) {
            information = NewInformationDao.findByType(bundle.getString("type"));
        }
    }

    private void initViews(View root) {
        TActionBarActivity activity = (TActionBarActivity) getActivity();
        activity.setTitle(getString(R.string.set_application));
        icon = (ImageView) root.findViewById(com.zenrinex.avchat.R.id.iv_icon);
        title = (TextView) root.findViewById(R.id.tv_name);

        topButton = (ImageButton) root.findViewById(R.id.ib_top);
        topButton.setOnClickListener(this);
        dndButton = (ImageButton) root.findViewById(R.id.ib_no_disturbing);
        dndButton.setOnClickListener(this);
    }

    private void bindData() {
        PickerImageLoader.loadInformationIcon(information.icon, icon);
        title.setText(information.title);
        updateSwitches();
    }

    /**
     * Each switch shows the on or off drawable according to the current flag.
     */
    private void updateSwitches() {
        if (information.topping) {
            topButton.setBackgroundResource(R.drawable.ios_switch_on);
        } else {
            topButton.setBackgroundResource(R.drawable.ios_switch_off);
        }
        if (information.DND) {
            dndButton.setBackgroundResource(R.drawable.ios_switch_on);
        } else {
            dndButton.setBackgroundResource(R.drawable.ios_switch_off);
        }
    }

    /**
     * Flips the flag locally first, then passes the new value along with the type.
     */
    private void toggleTopping() {
        information.topping = !information.topping;
        RecentContactsFragment.setInformationTopping(this, information.type, information.topping);
    }

    /**
     * Same pattern as toggleTopping, for the DND flag.
     */
    private void toggleDnd() {
        information.DND = !information.DND;
        RecentContactsFragment.setInformationDnd(this, information.type, information.DND);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_no_disturbing:
                toggleDnd();
                break;
            case R.id.ib_top:
                toggleTopping();
                break;
            default:
                break;
        }
        // Runs after every click, including unknown ids, so the switch images always match
        // information.
        updateSwitches();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_application_setting_layout, null);
        initViews(root);
        // Runs after initViews; bindData needs both the views and information.
        readArguments();
        bindData();
        return root;
    }



}
