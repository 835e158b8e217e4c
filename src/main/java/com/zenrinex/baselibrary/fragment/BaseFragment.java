/*
 * Abstract fragment base that adds nothing beyond GenericFragment.
 */
package com.zenrinex.baselibrary.fragment;

import evvirel.commons.ui.fragment.GenericFragment;

public abstract class BaseFragment extends GenericFragment {

}
