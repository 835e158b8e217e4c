/*
 * Carries a category heading as an observable title for data binding.
 */
package com.ixvelor.sfim.main.entity;

import android.databinding.ObservableField;

import com.ixvelor.sfim.common.model.GsonObject;

public class TitleBean implements GsonObject {

    public ObservableField<String> title = new ObservableField<>();

}
