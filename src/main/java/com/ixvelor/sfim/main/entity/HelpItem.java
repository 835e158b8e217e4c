/*
 * Holds an observable name and url, so bound views update whenever either field is set.
 */
package com.ixvelor.sfim.main.entity;

import android.databinding.ObservableField;

/**
 * One help question on the customer service page: its text and the page it opens.
 */
public class HelpItem {

    public ObservableField<String> name = new ObservableField<>();

    public ObservableField<String> url = new ObservableField<>();

}
