/*
 * Wraps a timeline item view for subclasses that fill it from an ItemData. attach stores the
 * context, routes clicks on the ll_content layout, when one is present, to onContentClick, runs
 * initContent and then marks the holder ready. bindData is left to subclasses, and isReady reports
 * whether attach has run.
 */
package com.zenrinex.timeline.ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.zenrinex.timeline.R;
import com.zenrinex.timeline.ui.adapter.TimelineAdapter;
import com.zenrinex.timeline.ui.listener.MarkTagsListener;

/**
 * Base class of holder.
 *
 */
public abstract class BaseItemHolder<T extends ItemData> {
    protected View itemView;
    protected Context context;
    //是否初始化
    protected boolean ready = false;
    protected MarkTagsListener listener;

    public BaseItemHolder(View itemView) {
        this.itemView = itemView;
    }

    public abstract void initContent();

    /**
     * initContent runs after the context is stored, so subclasses can use the context there; ready
     * is set only after initContent returns.
     */
    public void attach(Context context) {
        this.context = context;

        LinearLayout layout = (LinearLayout) this.itemView.findViewById(R.id.ll_content);
        if (layout != null) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseItemHolder.this.onContentClick();
                }
            });
        }
        initContent();
        ready = true;
    }

    public abstract void bindData(TimelineAdapter adapter, int dataSize, int pos, T itemData, boolean isSubItem);

    public void setListener(MarkTagsListener listener) {
        this.listener = listener;
    }

    public abstract void onContentClick();

    public boolean isReady() {
        return ready;
    }

    public View getItemView() {
        return itemView;
    }
}
