/*
 * A list dialog whose rows are added as text, colour and callback entries; tapping a row runs its
 * callback and then dismisses the dialog. Title text, title visibility, title button and list
 * contents are kept in fields, so setters work both before onCreate, when the views are still
 * null, and after it, and onCreate reapplies them. show() refuses to open while itemCount is zero.
 * setAdapter swaps in a caller adapter whose listener receives the tapped position instead of a
 * per-row callback.
 */
package com.ixvelor.sfim.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.adapter.HolderAdapter;
import com.ixvelor.sfim.common.adapter.HolderProvider;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.common.util.sys.ScreenUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 列表式Dialog，可设置标题，添加带有动作的Item，点击Item后执行对应动作并关闭
 */
public class ActionDialog extends AlertDialog {
    private ImageButton titleButton;
    private TextView titleText;
    private View titleView;
    private ListView listView;

    /**
     * Gate for show() and for binding the list in onCreate; addItemWithColor keeps it equal to the
     * entry count, and the two-argument constructor sets it directly.
     */
    private int itemCount = 0;

    private BaseAdapter adapter;

    private String title;
    private boolean hasTitle = false;
    private boolean titleButtonVisible = false;
    private AdapterView.OnItemClickListener itemClickListener;
    private OnClickListener clickListener;
    private View.OnClickListener titleButtonListener = null;
    /**
     * Parallel to itemActions: entry i holds row i's text and colour resource id, and action i is
     * run when row i is tapped.
     */
    private List<Pair<String, Integer>> itemEntries = new LinkedList<>();
    private List<ActionCallback> itemActions = new LinkedList<>();
    /**
     * A colour resource id rather than a colour value; DialogListItemHolder resolves it with
     * getColor when binding the row.
     */
    private int itemColor = R.color.grey;
    private Context context;

    public ActionDialog(Context context) {
        super(context, R.style.dialog_default_style);
        this.context = context;
        initAdapter();
    }

    /**
     * Skips initAdapter, so no built-in adapter or row listener exists; setAdapter has to supply
     * them before show() calls refreshList. The given count is what lets show() proceed when rows
     * come from that adapter.
     */
    public ActionDialog(Context context, int itemCount) {
        super(context, R.style.dialog_default_style);
        this.context = context;
        this.itemCount = itemCount;
    }

    private void initAdapter() {
        // One row type that is always enabled, with each row bound by DialogListItemHolder to a
        // text and colour Pair from itemEntries.
        adapter = new HolderAdapter(context, itemEntries, new HolderProvider() {
            @Override
            public int getItemViewType(int position, Object item) {
                return 0;
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }

            @Override
            public boolean isItemEnabled(int viewType) {
                return true;
            }

            @Override
            public ItemHolder createHolder(int type, Object item) {
                return new DialogListItemHolder();
            }
        });

        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes itemActions directly, which holds because entries and
                // actions are always appended together; the callback runs before the dialog
                // closes.
                itemActions.get(position).onClick();
                dismiss();
            }
        };
    }

    /**
     * Before onCreate the list view is null, so only the data-change notice happens; afterwards
     * the adapter and the current row listener are attached again.
     */
    private void refreshList() {
        adapter.notifyDataSetChanged();
        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * Resets the count to zero, so show() does nothing until new items are added; the visible list
     * is not refreshed here.
     */
    public void clearItems() {
        itemEntries.clear();
        itemActions.clear();
        itemCount = 0;
    }

    public void addItemRes(int textResId, ActionCallback callback) {
        addItem(context.getString(textResId), callback);
    }

    public void setTitleButtonListener(View.OnClickListener listener) {
        titleButtonListener = listener;
        if(listener != null && titleButton != null) {
            titleButton.setOnClickListener(listener);
        }
    }

    /**
     * Replaces both the adapter and the row behaviour: the dialog is dismissed first, then the
     * listener gets this dialog and the tapped position. itemCount is left unchanged by this call.
     */
    public void setAdapter(BaseAdapter adapter, OnClickListener listener) {
        this.adapter = adapter;
        this.clickListener = listener;
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                clickListener.onClick(ActionDialog.this, position);
            }
        };
    }

    public void setTitleText(String titleText) {
        title = titleText;
        // A null or empty string hides the title view; otherwise the text is stored and written to
        // the view if it already exists.
        hasTitle = !TextUtils.isEmpty(titleText);
        setTitleVisible(hasTitle);

        if(hasTitle && (this.titleText != null)) {
            this.titleText.setText(titleText);
        }
    }

    public void addItemWithColor(String text, int color, ActionCallback callback) {
        itemEntries.add(new Pair<>(text, color));
        itemActions.add(callback);
        itemCount = itemEntries.size();
    }

    public void addItem(String text, ActionCallback callback) {
        addItemWithColor(text, itemColor, callback);
    }

    public void setTitleVisible(boolean visible) {
        hasTitle = visible;
        if(titleView != null) {
            titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    public void setTitleButtonVisible(boolean visible) {
        titleButtonVisible = visible;
        if(titleButton != null) {
            titleButton.setVisibility(titleButtonVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Inflates the list layout, fixes the dialog width, and then replays the stored title, button
     * and list state onto the new views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.easy_alert_dialog_with_listview);

        LinearLayout layout = (LinearLayout) findViewById(R.id.easy_alert_dialog_layout);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.width = ScreenUtil.getScaledMinSize();
        layout.setLayoutParams(params);

        this.titleView = findViewById(R.id.easy_dialog_title_view);
        if (this.titleView != null) {
            setTitleVisible(hasTitle);
        }

        this.titleText = (TextView) findViewById(R.id.easy_dialog_title_text_view);
        if (this.titleText != null) {
            // Recomputes hasTitle from the stored text, so a title switched on with
            // setTitleVisible(true) but with a null title ends up hidden again here.
            setTitleText(title);
        }

        this.titleButton = (ImageButton) findViewById(R.id.easy_dialog_title_button);
        if(this.titleButton != null) {
            setTitleButtonVisible(titleButtonVisible);
            // A null stored listener is skipped, leaving the title button without a click handler.
            setTitleButtonListener(titleButtonListener);
        }

        listView = (ListView) findViewById(R.id.easy_dialog_list_view);
        // With no items the list view is left without an adapter.
        if(itemCount > 0) {
            refreshList();
        }
    }

    /**
     * Uses this dialog's own title view instead of the built-in AlertDialog title, with the same
     * empty-text rule as setTitleText.
     */
    @Override
    public void setTitle(int textResId) {
        title = context.getString(textResId);
        hasTitle = !TextUtils.isEmpty(title);

        setTitleVisible(hasTitle);
        if(hasTitle && (titleText != null)) {
            titleText.setText(title);
        }
    }

    @Override
    public void show() {
        // With zero items the call returns and no window appears.
        if(itemCount <= 0) {
            return;
        }

        // On the first call listView is still null, because onCreate runs inside super.show() and
        // binds the list itself; on later calls this rebinds rows added since.
        refreshList();
        super.show();
    }


    /**
     * Run on the row's tap, before the dialog is dismissed.
     */
    public interface ActionCallback {
        public void onClick();
    }
}
