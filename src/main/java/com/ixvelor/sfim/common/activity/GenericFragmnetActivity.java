/*
 * Hosts any Fragment class in one generic screen. The static start methods put the fragment's
 * class name and an optional argument Bundle into an intent for this activity. onCreate reads them
 * back, instantiates the fragment and adds it to the wrapper container. Back and navigate-up
 * presses go first to the hosted fragment when it is a TFragment, which can consume them.
 */
package com.ixvelor.sfim.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.fragment.TFragment;

public class GenericFragmnetActivity extends TActionBarActivity {

    /**
     * Intent extra keys that startInternal writes and onCreate reads back.
     */
    private static final String KEY_CLAZZ_NAME = "KEY_CLAZZ_NAME";
    private static final String KEY_ARGS_NAME = "KEY_ARGS_NAME";

    public static void startFromContext(Context context, Class<? extends Fragment> clazz,
            Bundle bundle) {
        startInternal(context, clazz, bundle, null);
    }

    public static void startFromFragment(Fragment fragment, Class<? extends Fragment> clazz,
            Bundle bundle, int requestCode) {
        startInternal(fragment, clazz, bundle, requestCode);
    }

    /** Starts the page without waiting for a result. */
    public static void startFromActivity(Activity activity, Class<? extends Fragment> clazz,
            Bundle bundle) {
        startInternal(activity, clazz, bundle, null);
    }

    public static void startFromActivity(Activity activity, Class<? extends Fragment> clazz,
            Bundle bundle, int requestCode) {
        startInternal(activity, clazz, bundle, requestCode);
    }

    /**
     * A null requestCode means a plain start. The int overloads box their code, so they always ask
     * for a result. When the caller is a Fragment, its host activity becomes the context.
     */
    private static void startInternal(Object who, Class<? extends Fragment> clazz, Bundle bundle,
            Integer requestCode) {
        Context context;
        boolean isFragment = who instanceof Fragment;

        if(isFragment) {
            context = ((Fragment) who).getActivity();
        } else {
            context = (Context) who;
        }

        Intent intent = new Intent(context, GenericFragmnetActivity.class);
        intent.putExtra(KEY_CLAZZ_NAME, clazz.getName());
        if(bundle != null) {
            intent.putExtra(KEY_ARGS_NAME, bundle);
        }
        // A context that is not an Activity, such as the application context, can only start an
        // activity in a new task, so the flag is added for it.
        if(!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // For a result, starting through the Fragment sends the result to that fragment's
        // onActivityResult instead of the host activity's.
        if(null == requestCode) {
            context.startActivity(intent);
        } else if(isFragment) {
            ((Fragment) who).startActivityForResult(intent, requestCode);
        } else {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment f;
        FragmentManager fm = getSupportFragmentManager();
        f = fm.findFragmentById(R.id.wrapper);
        // If the fragment returns true, it has handled the press and the activity stays open;
        // otherwise the default back behaviour runs.
        if(f instanceof TFragment) {
            TFragment tf = (TFragment) f;
            if(tf.onBackPressed()) {
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onNavigateUpClicked() {
        Fragment f;
        FragmentManager fm = getSupportFragmentManager();
        f = fm.findFragmentById(R.id.wrapper);
        if(f instanceof TFragment) {
            TFragment tf = (TFragment) f;
            if(tf.onNavigateUpClicked()) {
                return;
            }
        }
        super.onNavigateUpClicked();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.genericfragment);

        if(savedInstanceState != null) {
            // Layout is restore by Fragmanet Manager, no need to handle
            // manually.
            return;
        }

        Intent intent = getIntent();
        String clazzName = intent.getStringExtra(KEY_CLAZZ_NAME);
        // The class name comes from the launching intent, and instantiate creates the fragment
        // reflectively, so the fragment class needs a public no-argument constructor.
        Fragment fragment = Fragment.instantiate(this, clazzName);

        Bundle args = intent.getBundleExtra(KEY_ARGS_NAME);
        if(args != null) {
            fragment.setArguments(args);
        }

        addFragment(R.id.wrapper, fragment);
    }

}
