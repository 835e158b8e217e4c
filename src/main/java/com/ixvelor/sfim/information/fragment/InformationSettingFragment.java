/*
 * Settings screen for the "news" information entry, with a pin-to-top switch and a do-not-disturb
 * switch kept in a key-to-Boolean map. onCreateView binds the views, then loads the do-not-disturb
 * value from encrypted preferences and the pin state, name and icon from cached information.
 * refreshSwitches then redraws both switch backgrounds from the map. Toggling do-not-disturb
 * updates the map and the server, and the value reverts on error. Toggling pin updates the map and
 * passes the new value to RecentContactsFragment. onStop writes do-not-disturb back to
 * preferences.
 */
package com.ixvelor.sfim.information.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.api.ApiRequests;
import com.ixvelor.sfim.common.api.DataLoadTasks;
import com.ixvelor.sfim.common.fragment.TFragment;
import com.ixvelor.sfim.common.http.model.BaseEntity;
import com.ixvelor.sfim.common.media.picker.loader.PickerImageLoader;
import com.ixvelor.sfim.common.model.NewInformation;
import com.ixvelor.sfim.common.util.string.StringUtil;
import com.ixvelor.sfim.common.util.sys.ToastUtil;
import com.ixvelor.sfim.information.model.UpdateInformationSettingParams;
import com.ixvelor.sfim.main.fragment.RecentContactsFragment;
import com.ixvelor.sfim.pattern.activity.PatternVerifyActivity;
import com.ixvelor.sfim.pattern.model.PatternResultCallback;
import com.ixvelor.sfim.pattern.model.ScreenLockMonitor;
import com.ixvelor.sfim.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import evvirel.commons.task.ResultCallback;
import evvirel.commons.util.Logger2;

public class InformationSettingFragment extends TFragment implements View.OnClickListener {
    // 资讯logo
    private ImageView iconView;
    // 资讯账号
    private TextView nameView;

    private ImageButton topButton;
    private RelativeLayout noDisturbingLayout;
    private ImageButton noDisturbingButton;
    private RelativeLayout openAppLayout;

    private ApiRequests informationService;

    private DataLoadTasks informationCache;

    /**
     * Holds only the keys "isTop" and "isNoDisturbing". refreshSwitches reads both of them.
     */
    private Map<String, Boolean> settings = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScreenLockMonitor.startMonitoring(getActivity());
        informationService = new ApiRequests(this);
        informationCache = new DataLoadTasks(this);
        View contentView = inflater.inflate(R.layout.fragment_application_setting_layout, null);
        initViews(contentView);
        // initViews must run first because the cache callback in loadSettings writes to nameView
        // and iconView.
        settings = loadSettings();
        return contentView;
    }

    @Override
    public void onDestroy(){
        ScreenLockMonitor.unregisterReceiver(getActivity());
        super.onDestroy();
    }

    @Override
    public void onStart(){
        super.onStart();

        if(ScreenLockMonitor.shouldVerify()){
            PatternVerifyActivity.startVerifyForReset(getActivity(), new PatternResultCallback() {
                @Override public void onPatternResult(String pattern, boolean isMatched) {

                }

                @Override public void onCancel() {
                    ToastUtil.show(getActivity(), "取消或手势密码验证错误");
                    // Setting locked makes InformationListFragment.onStart close its screen
                    // instead of prompting again.
                    ScreenLockMonitor.locked = true;
                    getActivity().finish();
                }
            });
        }
    }

    private void refreshSwitches(){
        // Each switch image is drawn from the map value, never from the button's own state.
        if(settings.get("isTop")){
            topButton.setBackgroundResource(R.drawable.ios_switch_on);
        }else {
            topButton.setBackgroundResource(R.drawable.ios_switch_off);
        }
        if(settings.get("isNoDisturbing")){
            noDisturbingButton.setBackgroundResource(R.drawable.ios_switch_on);
        } else {
            noDisturbingButton.setBackgroundResource(R.drawable.ios_switch_off);
        }
    }

    private void initViews(View contentView){
        TActionBarActivity activity = (TActionBarActivity) getActivity();
        activity.setTitle(getString(R.string.set_application));
        iconView = (ImageView) contentView.findViewById(com.zenrinex.avchat.R.id.iv_icon);
        nameView = (TextView) contentView.findViewById(R.id.tv_name);
        // 置顶开关
        topButton = (ImageButton) contentView.findViewById(R.id.ib_top);
        topButton.setOnClickListener(this);
        // 免打扰
        noDisturbingLayout = (RelativeLayout) contentView.findViewById(R.id.layout_no_disturbing);
        // The do-not-disturb and open-application rows both start hidden, and nothing in this
        // class shows them again.
        noDisturbingLayout.setVisibility(View.GONE);
        noDisturbingButton = (ImageButton) contentView.findViewById(R.id.ib_no_disturbing);
        noDisturbingButton.setOnClickListener(this);
        // 打开应用
        openAppLayout = (RelativeLayout) contentView.findViewById(R.id.layout_open_application);
        openAppLayout.setVisibility(View.GONE);
        openAppLayout.setOnClickListener(this);
    }

    private void updateSetting(final String key, final boolean value){
       // The map changes before the request, and the server receives "1" or "0". On failure the
       // opposite value is restored. The switches are redrawn only when the request returns.
       putSetting(key, value);
       UpdateInformationSettingParams params = new UpdateInformationSettingParams();
       params.setConfigKey(key);
       params.setConfigValue(value ? "1" : "0");
       informationService.updateInformationSetting(params, new ResultCallback<BaseEntity>() {
           @Override
           public void onSuccess(BaseEntity result) {
               refreshSwitches();
           }

           @Override
           public void onError(Throwable error) {
               putSetting(key, !value);
               refreshSwitches();
           }
       });
    }

    /**
     * 1、读取缓存条品置顶设置 （ 本地）
     */
    private Map<String, Boolean> loadSettings(){
        // Do-not-disturb defaults to "1" (on) when nothing is stored, and any stored value other
        // than "1" reads as off.
        Map<String, Boolean> settings = new HashMap<>();
        // 免打扰
        settings.put("isNoDisturbing",
                "1".equals(PreferenceUtil.getDecryptedString(getActivity(), "information_setting_name", "isNoDisturbing", "1")));
        // isTop is set only once this callback runs, and onClick ignores pin taps while that entry
        // is missing.
        informationCache.loadInformation(false, "news", new ResultCallback<NewInformation>() {
            @Override
            public void onSuccess(NewInformation result) {
                if(result == null){
                    putSetting("isTop", false);
                } else {
                    putSetting("isTop", result.topping);
                    // An empty title falls back to the localized company information string.
                    nameView.setText(StringUtil.isEmpty(result.title) ? getString(R.string.company_information) : result.title);
                    if(StringUtil.isNotEmpty(result.icon)){
                        PickerImageLoader.loadFavoriteBackground(result.icon, iconView);
                    }
                }
                refreshSwitches();
            }

            @Override
            public void onError(Throwable error) {
                // On a cache error the pin switch shows off and the failure is only logged.
                putSetting("isTop", false);
                refreshSwitches();
                Logger2.error(getClass(), "Read setting cache failed.", error);
            }
        });
        return settings;
    }

    private void putSetting(String key, boolean value){
        settings.put(key, value);
    }

    @Override
    public void onStop(){
        super.onStop();
        // Only do-not-disturb is stored locally. It is written as "1" or "0", the format
        // loadSettings reads.
        PreferenceUtil.putString(getActivity(), "information_setting_name", "isNoDisturbing", settings.get("isNoDisturbing") ? "1" : "0");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.ib_no_disturbing){
            // Do-not-disturb goes through updateSetting, which makes a server round trip and
            // reverts on failure.
            updateSetting("isNoDisturbing", !settings.get("isNoDisturbing"));
        }else if (id == R.id.ib_top) {
            if (settings.get("isTop") == null) {
                return;
            }
            // The pin toggle takes effect locally at once and is passed to RecentContactsFragment
            // with the new value. It has no revert path.
            putSetting("isTop", !settings.get("isTop"));
            RecentContactsFragment.setInformationTopping(this, "news", settings.get("isTop"));
            refreshSwitches();
        }
    }
}
