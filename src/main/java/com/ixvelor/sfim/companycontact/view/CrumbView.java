/*
 * Shows a horizontally scrolling breadcrumb trail that mirrors a FragmentManager back stack, one
 * inflated crumb per entry, from bottom to top. One of the setFragmentManager overloads must be
 * called first: it stores the manager, registers a back-stack listener and builds the initial
 * crumbs, and each later stack change re-runs updateCrumbs. updateCrumbs keeps crumbs that still
 * match, rebuilds from the first mismatch, trims extras, styles the last crumb as active and
 * scrolls to the right end. Tapping a crumb pops the stack back to its entry, which fires the
 * listener and refreshes the trail.
 */
package com.ixvelor.sfim.companycontact.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;

public class CrumbView extends HorizontalScrollView {
    
    /**
     * Set only by setFragmentManager; updateCrumbs dereferences it, so it must not run before one
     * of those calls.
     */
    private FragmentManager fragmentManager;

    /**
     * Text color of the last crumb, read from index 1 of the styled attributes, with a color
     * resource as the default.
     */
    private int activeTextColor;
    /**
     * Text color of every other crumb, read from index 0 of the styled attributes.
     */
    private int inactiveTextColor;

    /**
     * Sole child of the scroll view; its children are the crumbs in back-stack order, each tagged
     * with the BackStackEntry it was built for.
     */
    private LinearLayout crumbContainer;
    
    private Resources resources;
    
    public CrumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = context.getResources();
        
        // The indices 0 and 1 below follow the attribute order in the CrumbViewAttrs styleable;
        // recycling in finally returns the array even if a lookup throws.
        TypedArray typedArray = resources.obtainAttributes(attrs, R.styleable.CrumbViewAttrs);
        try {
            activeTextColor = typedArray.getColor(1, resources.getColor(R.color.color_2C2C2C));
            inactiveTextColor = typedArray.getColor(0, resources.getColor(R.color.color_39AA91));
        } finally {
            typedArray.recycle();
        }
        
        initContainer(context);
    }
    
    
    private void initContainer(Context context) {
        crumbContainer = new LinearLayout(context);
        crumbContainer.setOrientation(LinearLayout.HORIZONTAL);   
        crumbContainer.setPadding(resources.getDimensionPixelOffset(R.dimen.margin_mid_x), 0, resources.getDimensionPixelOffset(R.dimen.margin_mid_x), 0);
        crumbContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(crumbContainer);
    }
    
    /**
     * 根据是否为激活状态设置item布局样式
     */
    public void styleCrumbItem(View crumbItem, boolean isActivate) {
        // The item must contain both crumb_name and crumb_icon or the calls below hit null; as
        // updateCrumbs calls it, only the last crumb is active, so every earlier crumb shows its
        // icon.
        TextView textView = (TextView) crumbItem.findViewById(R.id.crumb_name);
        ImageView imageView = (ImageView) crumbItem.findViewById(R.id.crumb_icon);

        if(isActivate){
            textView.setTextColor(activeTextColor);
            imageView.setVisibility(GONE);
        } else {
            textView.setTextColor(inactiveTextColor);
            imageView.setVisibility(VISIBLE);
        }
    }


    private void updateCrumbs() {
        int newCrumbCount = fragmentManager.getBackStackEntryCount();
        int oldCrumbCount = crumbContainer.getChildCount();

        // 更新并保持已存在item数据和fragment栈保持一致
        for(int i = 0; i < newCrumbCount; i++){

            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(i);

            // 判断布局是否一样
            if(i < oldCrumbCount){
                // Compares by reference: a crumb matches only if it was built for this very entry
                // object.
                if(crumbContainer.getChildAt(i).getTag() != backStackEntry){

                    // 如果不一样将栈中对应索引之后元素条目删除
                    for(int k = i; k < oldCrumbCount; k++){
                        // Removing at index i repeatedly shifts the next crumb down, so
                        // oldCrumbCount - i calls clear everything from i on; e.g. crumbs [A,B,C]
                        // with stack [A,D] drop B and C at i=1, then D is appended.
                        crumbContainer.removeViewAt(i);
                    }
                    // Marks every later index as missing so the branch below appends the remaining
                    // entries.
                    oldCrumbCount = i;
                }
            }

            // 如果栈中数据比布局数据多(始终在栈顶添加数据), 后面条目直接在栈顶添加即可
            if(i >= oldCrumbCount){
                View crumbItem = LayoutInflater.from(getContext()).inflate(R.layout.crumb_item_layout, null);

                ((TextView)crumbItem.findViewById(R.id.crumb_name)).setText(backStackEntry.getBreadCrumbTitle());

                // The tag ties the crumb to its entry for the match check above and for the click
                // handler.
                crumbItem.setTag(backStackEntry);
                crumbItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pop removes every entry above the tagged one (flag 0 keeps the entry
                        // itself), which fires onBackStackChanged and trims the trail; a view
                        // without an entry tag falls back to the bottom entry, and an empty stack
                        // makes the tap do nothing.
                        Object tag = v.getTag();
                        FragmentManager.BackStackEntry entry = null;
                        if(tag instanceof FragmentManager.BackStackEntry){
                            entry = (FragmentManager.BackStackEntry)tag;
                        } else {
                            if(fragmentManager.getBackStackEntryCount() <= 0){
                                return;
                            }

                            entry = fragmentManager.getBackStackEntryAt(0);
                        }

                        //退回到指定fragment
                        fragmentManager.popBackStack(entry.getId(), 0);
                    }
                });

                crumbContainer.addView(crumbItem);
            }
        }

        // 如果旧的数据比新的数据多, 则在从后往前删除多余的条目
        oldCrumbCount  = crumbContainer.getChildCount();
        // After the loop the container holds at least newCrumbCount crumbs; extras from a deeper
        // earlier stack are removed from the end, e.g. 3 crumbs for 1 entry removes index 2, then
        // index 1.
        if(oldCrumbCount > newCrumbCount) {

            for(; oldCrumbCount > newCrumbCount; oldCrumbCount--){
                crumbContainer.removeViewAt(oldCrumbCount - 1);
            }
        }
        
        // oldCrumbCount now equals the child count, so only index count-1 gets the active style;
        // with 3 crumbs, 0 and 1 are inactive and 2 is active, and an empty stack styles nothing.
        for (int i = 0; i < oldCrumbCount; i++) {
            styleCrumbItem(crumbContainer.getChildAt(i), i >= oldCrumbCount - 1);
        }

        // 将滚动框架移到到最右
        post(new Runnable() {
            // Posted so the scroll runs after the new crumbs are laid out, when the content width
            // includes them.
            @Override
            public void run() {
                fullScroll(View.FOCUS_RIGHT);
            }
        });
    }
    
    /**
     * 将{@link CrumbView}关联到context中,从而使其能够监听back stack的变化
     */
    public void setFragmentManager(Fragment context) {
        // Uses the fragment's child manager, so the trail follows stack changes nested inside that
        // fragment; the updateCrumbs call at the end builds crumbs for entries already on the
        // stack.
        fragmentManager = context.getChildFragmentManager();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                updateCrumbs();
            }
        });
        updateCrumbs();
    }
    
    /**
     * 将{@link CrumbView}关联到context中,从而使其能够监听back stack的变化
     */
    public void setFragmentManager(AppCompatActivity context) {
        // Follows the activity-level support manager; otherwise works like the Fragment overload.
        fragmentManager = context.getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                updateCrumbs();
            }
        });
        updateCrumbs();
    }


}
