/*
 * A title bar that inflates its own layout, exposes the title text, and turns taps on its back
 * area into a system back key press. Every constructor runs init, which stores the context as an
 * Activity, inflates the children and then wires the click listener. The listener needs the
 * inflated back view, so inflation must come first.
 */
package com.ixvelor.sfim.common.ui.actionbar;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;

public class ServiceTitleBar extends RelativeLayout{
    private Activity activity;
    private LinearLayout backButton;
    private TextView titleView;
    public ServiceTitleBar(Context context) {
        super(context);
        init(context);
    }

    public ServiceTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ServiceTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void inflateViews() {
        // Attaching to this view makes the returned view this bar itself, so the lookups below
        // search its newly added children.
        View view = LayoutInflater.from(activity).inflate(R.layout.service_title_bar_layout,this,true);
        backButton = (LinearLayout)view.findViewById(R.id.service_back);
        titleView = (TextView) view.findViewById(R.id.service_title);
    }

    private void init(Context context) {
        // The context must be an Activity; any other context makes this cast throw during
        // construction.
        activity = (Activity) context;
        inflateViews();
        bindBackClick();
    }

    private void bindBackClick() {
           backButton.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                   // 在子线程中模拟按下返回键
                   new Thread(new Runnable() {
                       @Override
                       public void run() {
                           Instrumentation instr = new Instrumentation();
                           instr.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                       }
                   }).start();
               }
           });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
