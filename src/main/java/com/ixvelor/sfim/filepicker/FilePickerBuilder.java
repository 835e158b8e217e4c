/*
 * Fluent builder that collects file picker options and a host, then launches FilePickerActivity
 * for a result. Its setters store a value and return the builder for chaining. start builds an
 * intent for the first available host and packs the options into a ParamEntity under the "param"
 * extra. It then calls startActivityForResult on that same host, so the result comes back there
 * tagged with requestCode.
 */
package com.ixvelor.sfim.filepicker;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ixvelor.sfim.filepicker.activity.FilePickerActivity;
import com.ixvelor.sfim.filepicker.model.ParamEntity;

import evvirel.commons.util.Logger2;

public class FilePickerBuilder {

    private String title;
    private String backgroundColor;
    private String titleColor;
    private int maxNum;
    /**文件类型过滤*/
    private String[] fileTypes;
    /**
     * Defaults to true, as does chooseMode.
     */
    private boolean multipleMode = true;
    private String confirmBtnText;
    private String noSelectedFileTips;
    private boolean chooseMode = true;
    private String startPath;
    private long singleMaxFileSize;
    private long totalMaxFileSize;

    /**
     * Passed unchanged to startActivityForResult; the host matches it against the request code it
     * receives in onActivityResult.
     */
    private int requestCode;
    private Activity activity;
    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    /**
     * Host priority is activity, then fragment, then supportFragment. start uses the same order,
     * so the intent's context and the launching host are the same object.
     */
    private Intent createIntent() {
        Intent intent = null;
        if (activity != null) {
            intent = new Intent(activity, FilePickerActivity.class);
        } else if (fragment != null) {
            intent = new Intent(fragment.getActivity(), FilePickerActivity.class);
        } else {
            intent = new Intent(supportFragment.getActivity(), FilePickerActivity.class);
        }
        return intent;
    }

    @NonNull
    private Bundle createParams() {
        ParamEntity paramEntity = new ParamEntity();
        paramEntity.setTitle(title);
        paramEntity.setTitleColor(titleColor);
        paramEntity.setBackgroundColor(backgroundColor);
        paramEntity.setMultipleMode(multipleMode);
        paramEntity.setConfirmBtnText(confirmBtnText);
        paramEntity.setFileTypes(fileTypes);
        paramEntity.setNoSelectedFileTips(noSelectedFileTips);
        paramEntity.setMaxNum(maxNum);
        paramEntity.setChooseMode(chooseMode);
        paramEntity.setStartPath(startPath);
        paramEntity.setSingleMaxFileSize(singleMaxFileSize);
        paramEntity.setTotalMaxFileSize(totalMaxFileSize);

        Bundle bundle = new Bundle();
        // ParamEntity is stored as a Serializable under the key "param", and the picker must read
        // it back with that same key.
        bundle.putSerializable("param", paramEntity);
        return bundle;
    }

    public FilePickerBuilder withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public FilePickerBuilder withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public FilePickerBuilder setMultipleMode(boolean isMultiple) {
        this.multipleMode = isMultiple;
        return this;
    }

    public void start() {
        if (activity == null && fragment == null && supportFragment == null) {
            Logger2.error(FilePickerBuilder.class, "You must pass Activity or Fragment by withActivity or withFragment or withSupportFragment method");
        }
        Intent intent = createIntent();
        Bundle bundle = createParams();
        // putExtras copies the bundle's entries into the intent, so the "param" extra travels with
        // it to the picker.
        intent.putExtras(bundle);
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            supportFragment.startActivityForResult(intent, requestCode);
        }
    }

}
