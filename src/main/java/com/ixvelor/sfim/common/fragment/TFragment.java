/*
 * Adds onCurrent and onLeave callbacks to the base fragment, driven by the user-visible hint.
 * After onActivityCreated, a task posted to mHandler calls onCurrent if the fragment is already
 * visible and then arms mIsAtOnCurrentCondition. From then on, setUserVisibleHint calls onCurrent
 * or onLeave only when the hint actually changes. onStop disarms the flag when the activity is
 * finishing or the fragment is detached.
 */
package com.ixvelor.sfim.common.fragment;

import android.os.Bundle;
import android.os.Handler;

import evvirel.commons.ui.fragment.GenericFragment;

/**
 * <p>
 * Title :TFragment
 * </p>
 * Description: 融合自定义UI库GenericFragment提供的方法，增加一些特定于T 项目生命周期的控制。
 */
public abstract class TFragment extends GenericFragment {

    /**
     * Handler，方便执行异步代码。
     */
    protected final Handler mHandler = new Handler();

    /**
     * 此变量为true只代表填片的某个状态在执行，不能代表就是处于当前状态。
     */
    private boolean mIsAtOnCurrentCondition = false;

    /**
     * 判断此fragment是否为当前显示的fragment。
     */
    public final boolean isCurrent() {
        return getUserVisibleHint();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Deferred through mHandler, so the check runs after onActivityCreated returns; until the
        // flag is set, hint changes fire no callbacks.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getUserVisibleHint()) {
                    onCurrent();
                }
                mIsAtOnCurrentCondition = true;
            }
        });
    }

    /**
     * 处理返回事件
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * 在fragment呈现到UI时触发
     */
    public void onCurrent() {
    }

    /**
     * 当fragment离开窗口时，且onCurrent()被触发过的情况才会执行onLeave()。
     */
    public void onLeave() {
    }

    /**
     * 处理上导航事件
     */
    public boolean onNavigateUpClicked() {
        return false;
    }

    /*
     * Revert onCurrent() , if fragment has run onCurrent() before
     */
    @Override
    public void onStop() {
        super.onStop();
        // A plain stop, such as going to the background, keeps the flag and fires no onLeave.
        if (getActivity().isFinishing() || isDetached()) {
            if (getUserVisibleHint()) {
                onLeave();
            }
            mIsAtOnCurrentCondition = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Compared before the super call, which changes the hint; setting true when already true
        // gives dirty false, so onCurrent does not repeat.
        boolean dirty = getUserVisibleHint() != isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (dirty && mIsAtOnCurrentCondition) {
            if (isVisibleToUser) {
                onCurrent();
            } else {
                onLeave();
            }
        }
    }
}
