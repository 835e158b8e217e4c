/*
 * Lets an Activity subclass run either as a normal activity or as a guest whose views, resources,
 * intent and navigation belong to another activity held in delegate. Each override checks whether
 * delegate still points to this object: if so it calls the Activity implementation, otherwise it
 * forwards the call to the delegate. Lifecycle callbacks are not forwarded; when delegating they
 * skip the super call entirely, so only subclass code runs. The field is read on every call, so
 * whatever it holds at that moment decides the path.
 */
package evvirel.commons.dynamicapk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class ClientActivity extends Activity {
    // Activity that calls are forwarded to; while it is this activity, the normal Activity behaviour applies
    protected Activity delegate=this;

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        if(delegate==this)
            super.addContentView(view,params);
        else
            delegate.addContentView(view,params);
    }

    @Override
    public View findViewById(int id) {
        // Lookups search the delegate's window when delegating, the same window the setContentView
        // overrides fill, so views set by a subclass are found there.
        return delegate==this?super.findViewById(id):this.delegate.findViewById(id);
    }

    @Override
    public void finish() {
        if(delegate==this)
            super.finish();
        else
            delegate.finish();
    }

    @Override
    public Context getApplicationContext() {
        return delegate==this?super.getApplicationContext():this.delegate.getApplicationContext();
    }

    @Override
    public AssetManager getAssets() {
        // Assets and resources come from the delegate when delegating, so resource ids resolve
        // against the delegate's Resources, not this instance's.
        return delegate==this?super.getAssets():this.delegate.getAssets();
    }

    @Override
    public Intent getIntent() {
        return delegate==this?super.getIntent():this.delegate.getIntent();
    }

    @Override
    public String getPackageName() {
        return delegate==this?super.getPackageName():this.delegate.getPackageName();
    }

    @Override
    public Resources getResources() {
        return delegate==this?super.getResources():this.delegate.getResources();
    }

    @Override
    public Object getSystemService(String name) {
        return delegate==this?super.getSystemService(name):this.delegate.getSystemService(name);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When delegating, the result is dropped rather than forwarded; the base handler runs only
        // in the normal case.
        if(delegate==this)
            super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // While delegating, super.onCreate is not called; the same skip is repeated in onStart,
        // onResume, onPause, onStop, onRestart and onDestroy below.
        if(delegate==this)
            super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true while delegating reports the menu as shown without the base
        // implementation touching it.
        if(delegate==this)
            return super.onCreateOptionsMenu(menu);
        else
            return true;
    }

    @Override
    protected void onDestroy() {
        if(delegate==this)
            super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false while delegating reports the item as not handled here.
        if(delegate==this)
            return super.onOptionsItemSelected(item);
        else
            return false;
    }

    @Override
    protected void onPause() {
        if(delegate==this)
            super.onPause();
    }

    @Override
    protected void onRestart() {
        if(delegate==this)
            super.onRestart();
    }

    @Override
    protected void onResume() {
        if(delegate==this)
            super.onResume();
    }

    @Override
    protected void onStart() {
        if(delegate==this)
            super.onStart();
    }

    @Override
    protected void onStop() {
        if(delegate==this)
            super.onStop();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Content goes to the delegate's window when delegating; all three setContentView variants
        // and addContentView follow this rule.
        if(delegate==this)
            super.setContentView(layoutResID);
        else
            delegate.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        if(delegate==this)
            super.setContentView(view);
        else
            delegate.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if(delegate==this)
            super.setContentView(view,params);
        else
            delegate.setContentView(view,params);
    }

    @Override
    public void startActivity(Intent intent) {
        if(delegate==this)
            super.startActivity(intent);
        else
            delegate.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The request code passes through unchanged; since the call runs on the delegate, its
        // reply goes to the delegate's own onActivityResult.
        if(delegate==this)
            super.startActivityForResult(intent,requestCode);
        else
            delegate.startActivityForResult(intent,requestCode);
    }

}
