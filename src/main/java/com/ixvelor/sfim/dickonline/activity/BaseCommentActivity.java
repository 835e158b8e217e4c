/*
 * Base activity for comment screens. On creation it adds a publish text button to the action bar,
 * and each click on it goes to the overridable onPublish. It also holds an anonymous flag, true by
 * default, which subclasses switch and read when sending.
 */
package com.ixvelor.sfim.dickonline.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.common.util.sys.ActionBarRightViews;

public class BaseCommentActivity extends TActionBarActivity {

    /* 发表按钮 */
    private TextView publishButton;
    /* 匿名发表 */
    protected boolean anonymous = true;

    //初始化发表按钮
    private void initPublishButton(){
        setTitle("");
        publishButton = ActionBarRightViews.addRightTextView(this, getString(R.string.dickonline_publish));
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPublish();
            }
        });
    }

    /* 设定发表按钮可否点击 */
    protected void setPublishEnabled(boolean enabled){
        // Works only after onCreate, because publishButton is created in initPublishButton.
        publishButton.setEnabled(enabled);
    }

    /* 不能匿名发表 */
    protected void disableAnonymous() {
        anonymous = false;
    }

    /* 可以匿名发表 */
    protected void enableAnonymous(){
        anonymous = true;
    }


    /**
     * Does nothing here; subclasses override it to send the comment.
     */
    protected void onPublish() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPublishButton();
    }

}
