/*
 * Customer service screen driven by a data-bound view model. A change to the view model's expanded
 * property fetches the buddy list and opens a robot chat with the first entry. A change to checked
 * asks for the phone permission and then calls the hotline. A lifecycle observer dismisses the
 * view model's popup when the activity is destroyed.
 */
package com.ixvelor.sfim.main.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.Observable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.ixvelor.fslinker.R;
import com.ixvelor.fslinker.binding.ServicesActivityBinding;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.main.fragment.MyFragment;
import com.ixvelor.sfim.main.viewmodel.CustomerServiceViewModel;
import com.ixvelor.sfim.session.activity.RobotActivity;
import com.ixvelor.sfim.utils.PreferenceUtil;

import java.util.List;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.ui.PermissionRequest;
import evvirel.commons.util.Logger2;

public class CustomerServicesActivity extends TActionBarActivity {

    private CustomerServiceViewModel viewModel;
    private ServicesActivityBinding binding;

    /**
     * Runs on each change of expanded. A null response, a null list or an empty list ends
     * silently, and an error is only logged.
     */
    private void loadRobotInfo() {
        new ApiRequests(this).getBuddies(new ResultCallback<BaseEntity<List<Buddy>>>() {
            @Override
            public void onSuccess(BaseEntity<List<Buddy>> result) {
                if (result == null || result.obj == null) {
                    return; //服务器上无客服可调用
                }

                if (result.obj.size() == 0) {
                    return;
                }

                // 机器人客服
                // kept in memory, so that the chat's title finds the robot's name
                BuddyManager.getInstance().cacheBuddy(result.obj.get(0));
                // Only the first buddy in the list is used, both for the chat and for the icon
                // saved below under the robot_info and robot_head_icon keys.
                RobotActivity.start(CustomerServicesActivity.this, result.obj.get(0).accid);

                //保存头像信息
                PreferenceUtil.putString(CustomerServicesActivity.this, "robot_info", "robot_head_icon", result.obj.get(0).friendIcon);
            }

            @Override
            public void onError(Throwable t) {
                Logger2.error(MyFragment.class, "get robot info faile.", t);
            }
        });
    }

    private void requestCallPermission() {
        // ACTION_CALL places the call directly instead of opening the dialer, which is why
        // CALL_PHONE is requested first; the call is made only in onPermissionGranted.
        requestPermissionsIfNeeded(new String[]{Manifest.permission.CALL_PHONE}, new PermissionRequest() {
            @Override
            @SuppressLint("MissingPermission")
            public void onPermissionGranted() {
                Intent intent = new Intent(Intent.ACTION_CALL);
                // The number is read from the view model's hotline field when permission is
                // granted, not when the callback was set up.
                intent.setData(Uri.parse("tel:" + viewModel.hotline));
                startActivity(intent);
            }

            @Override
            public void showSettingsDialog(Context context, String permission, List<String> settings) {
                // Keeps the base behaviour and adds a toast asking the user to turn on the phone
                // permission.
                super.showSettingsDialog(context, permission, settings);
                Toast.makeText(context, R.string.turn_permission_phone, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_activity_customer_service));
        binding = DataBindingUtil.setContentView(this, R.layout.activity_services);
        viewModel = new CustomerServiceViewModel();
        // The callback reads neither the sender nor the new value, so any change notification, in
        // either direction, starts a fetch.
        viewModel.expanded.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                loadRobotInfo();
            }
        });

        getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                // Closes the popup on destroy so it is not left attached to a destroyed activity.
                if (event.equals(Lifecycle.Event.ON_DESTROY)) {
                    viewModel.dismissPopup();
                }
            }
        });

        // As with expanded, every change of checked triggers a permission request and, if granted,
        // a call.
        viewModel.checked.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                requestCallPermission();
            }
        });

        binding.setViewModel(viewModel);
    }
}
