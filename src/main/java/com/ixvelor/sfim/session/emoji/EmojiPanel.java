/*
 * Builds the paged grid of one input tab in a chat's expression picker. Type 0 shows built-in
 * emojis, 27 per page in seven columns plus a delete cell; type 1 shows custom expressions, eight
 * per page, the first entry an add item; type 2 shows the stickers of one category, eight per
 * page. The panel shares pageCount with its three adapters and the page indicators. pageCount
 * stays 0 until show() or refresh() runs refreshAdapter, and until then each adapter reports one
 * page. Clicks turn page and cell into an absolute index and pass the chosen item with a type
 * string to the EmojiSendListener.
 */
package com.ixvelor.sfim.session.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.expression.database.ExpressionDao;
import com.ixvelor.sfim.expression.model.ExpressionBean;
import com.ixvelor.sfim.session.emoji.attachment.EmojiAttachment;
import com.ixvelor.sfim.session.emoji.sticker.Sticker;
import com.ixvelor.sfim.session.emoji.sticker.StickerCategory;
import com.ixvelor.sfim.session.emoji.sticker.StickerGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji面板
 */
public class  EmojiPanel {

    
    /**
     * One adapter per page type; the constructor and show() install only the one that matches
     * pageType.
     */
    private EmojiPagerAdapter emojiAdapter = new EmojiPagerAdapter();
    private CustomPagerAdapter customAdapter=new CustomPagerAdapter();
    protected StickerPagerAdapter stickerAdapter=new StickerPagerAdapter();

    private Context appContext;
    
    private EmojiSendListener listener;

    private LinearLayout indicatorLayout;

    /**
     * Set only by refreshAdapter from the item count of the current type; it drives both the
     * adapters' page counts and the indicator dots.
     */
    private int pageCount;

    private ViewPager viewPager;
    /**
     * 0 is emoji, 1 custom expressions, 2 stickers; any other value installs no adapter and leaves
     * pageCount at 0.
     */
    private int pageType;

    //用于自定义表情的list备份
    private List<ExpressionBean> customExpressions=new ArrayList<ExpressionBean>();
    //贴图表情分类
    private StickerCategory stickerCategory;
    
    public EmojiPanel(Context context, EmojiSendListener listener, ViewPager viewPager, LinearLayout indicatorLayout, int type) {
        this(context, listener, viewPager, indicatorLayout, type, null);
    }
    
    /**
     * The category name is used only for type 2; a null or empty name leaves stickerCategory null,
     * so sticker pages stay empty and pageCount is 0.
     */
    public EmojiPanel(Context context, EmojiSendListener listener, ViewPager viewPager, LinearLayout indicatorLayout, int type, String category) {
        appContext = context.getApplicationContext();
        this.listener = listener;
        this.indicatorLayout = indicatorLayout;
        this.viewPager = viewPager;
        this.pageType = type;

        // Keeps the indicator dots in step with the visible page; show() registers an equal
        // listener again because the pager is shared by the panels of all tabs.
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                onPageChanged(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });


        switch (pageType) {
            case 0:
                viewPager.setAdapter(emojiAdapter);

                break;
            case 1:
                // Must run before the adapter is set, so the list already holds the add entry and
                // the saved expressions.
                loadCustomExpressions();
                viewPager.setAdapter(customAdapter);
                break;
            case 2:
                if(!TextUtils.isEmpty(category))
                    stickerCategory=new StickerCategory(category,category,true,0);
                viewPager.setAdapter(stickerAdapter);
            default:
                break;
        }
        // Keeps one page on each side of the current one built, so neighbours are ready when
        // swiping.
        this.viewPager.setOffscreenPageLimit(1);

    }

    private void onPageChanged(int currentIndex) {
        updateIndicators(currentIndex, pageCount);
    }

    /**
     * Reuses the existing child ImageViews, hides surplus ones and adds new ones when there are
     * more pages than dots. Example: with five dots and pageCount 3, dots 0 to 2 are shown and
     * dots 3 and 4 go GONE; with two dots and pageCount 4, two new dots are added. Only the dot at
     * index is marked selected.
     */
    private void updateIndicators(int index, int pageCount) {
        int currentCount = indicatorLayout.getChildCount();
        int maxCount = Math.max(currentCount, pageCount);

        for (int i = 0; i < maxCount; i++) {


            ImageView indicator = null;
            if (pageCount <= currentCount) {
                if (i < pageCount) {
                    indicator = (ImageView) indicatorLayout.getChildAt(i);
                } else {
                    indicatorLayout.getChildAt(i).setVisibility(View.GONE);
                    continue;
                }
            } else {
                if (i < currentCount) {
                    indicator = (ImageView) indicatorLayout.getChildAt(i);
                } else {
                    indicator = new ImageView(appContext);
                    indicator.setBackgroundResource(R.drawable.emoji_image_view_selector);
                    indicatorLayout.addView(indicator);
                }
            }
            // Each dot's id is its page index.
            indicator.setId(i);
            indicator.setSelected(i == index);
            indicator.setVisibility(View.VISIBLE);
        }
    }


    private class StickerPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            // Reports at least one page, so the pager is never empty before refreshAdapter has
            // computed pageCount.
            return pageCount == 0 ? 1 : pageCount;
        }

        @Override
        public void destroyItem(ViewGroup container, int arg1, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so new counts and contents show up.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container,  int position) {
            GridView gridView = new GridView(appContext);
            gridView.setPadding(10, 0, 10, 0);
            gridView.setOnItemClickListener(stickerItemClickListener);
            // Eight stickers per page (4 columns); page p starts at 8 * p. Without a category the
            // page stays empty.
            if (stickerCategory != null) {
                gridView.setAdapter(new StickerGridAdapter(appContext,stickerCategory,8*position));
            }
            gridView.setNumColumns(4);
            gridView.setHorizontalSpacing(5);
            gridView.setGravity(Gravity.CENTER);
            gridView.setSelector(R.drawable.bg_emoji_selector);
            container.addView(gridView);
            return gridView;
        }
    }

    //自定义表情
    private class CustomPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return pageCount == 0 ? 1 : pageCount;
        }

        @Override
        public void destroyItem(ViewGroup container, int arg1, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {

            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container,  int position) {
            GridView gridView = new GridView(appContext);
            gridView.setPadding(10, 0, 10, 0);
            gridView.setOnItemClickListener(customItemClickListener);

            // Page p shows entries 8p up to 8p+8, cut at the list's end: with eleven entries page
            // 0 shows 0 to 7 and page 1 shows 8 to 10. subList returns a view backed by
            // customExpressions.
            int end=(position+1)*8;
            if(end>customExpressions.size())
                end=customExpressions.size();
            List<ExpressionBean> expressionBeans = customExpressions.subList(position*8, end);
            CustomExpressionAdapter adapter=new CustomExpressionAdapter(appContext,expressionBeans);
            gridView.setAdapter(adapter);

            gridView.setNumColumns(4);
            gridView.setHorizontalSpacing(5);
            gridView.setGravity(Gravity.CENTER);
            gridView.setSelector(R.drawable.bg_emoji_selector);
            container.addView(gridView);
            return gridView;
        }
    }

    private class EmojiPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return pageCount == 0 ? 1 : pageCount;
        }

        @Override
        public void destroyItem(ViewGroup container, int arg1, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {

            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container,  int position) {
            GridView gridView = new GridView(appContext);
            gridView.setOnItemClickListener(emojiItemClickListener);
            // Page p starts at emoji 27p; EmojiGridAdapter fills the 28th cell with the delete
            // button, and seven columns give four rows of seven.
            gridView.setAdapter(new EmojiGridAdapter(appContext, 27 * position));
            gridView.setNumColumns(7);
            gridView.setHorizontalSpacing(5);
            gridView.setVerticalSpacing(5);
            gridView.setGravity(Gravity.CENTER);
            gridView.setSelector(R.drawable.bg_emoji_selector);
            container.addView(gridView);
            return gridView;
        }
    }

    /**
     * Maps a tapped cell to an emoji. The delete cell sends an EmojiAttachment with "/DEL"; other
     * cells look up the text by the cell id, which EmojiGridAdapter sets to startIndex + position,
     * and an empty text sends nothing.
     */
    public AdapterView.OnItemClickListener emojiItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> gridView, View view, int position, long id) {
            // Absolute emoji index: page 2, cell 5 gives 2 * 27 + 5 = 59.
            final int curIndex = viewPager.getCurrentItem() * 27 + position;
            if (listener != null) {
                int totalCount = EmojiTable.getEmojiCount();
                // Matches the delete-cell rule of EmojiGridAdapter: the last cell of a full page,
                // or the cell right after the last emoji on the final page.
                if (position == 27 || curIndex >= totalCount) {
                    CustomAttachment2 attachment = new EmojiAttachment("/DEL");
                    listener.onItemSelected("emoji", attachment);
                } else {
                    String emotion = EmojiTable.getEmojiText((int) id);
                    if (!TextUtils.isEmpty(emotion)) {
                        CustomAttachment2 attachment = new EmojiAttachment(emotion);
                        listener.onItemSelected("emoji", attachment);
                    }
                }
            }
        }
    };

    //自定义表情的点击响应
    private AdapterView.OnItemClickListener customItemClickListener=new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Turns the in-page position into a list index: page 1, cell 2 gives 10. Index 0 is
            // the add entry, which is passed to the listener like any saved expression.
            position+=viewPager.getCurrentItem()*8;
            ExpressionBean expressionBean = customExpressions.get(position);
            if(listener != null) {
                listener.onItemSelected("customExpression",expressionBean);
            }
        }
    };

    private AdapterView.OnItemClickListener stickerItemClickListener=new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int currentIndex = viewPager.getCurrentItem();
            StickerCategory category=stickerCategory;
            // Same eight-per-page mapping as the start index of the sticker grid.
            position+=currentIndex*8;
            // Taps past the end of the category's sticker list are logged and do not reach the
            // listener.
            if (position >= category.getStickers().size()) {
                LogUtil.warn("sticker", "index " + position + " larger than size " + category.getStickers().size());
                return;
            }
            if (listener != null) {
                Sticker sticker = category.getStickers().get(position);
                listener.onItemSelected("sticker", sticker);
            }
        }
    };

    /**
     * Puts an entry flagged as the add icon first, then every expression from the database, so
     * cell 0 of page 0 is always the add item. It is called only from the constructor, so the list
     * is filled once.
     */
    private void loadCustomExpressions(){
        ExpressionBean addExp=new ExpressionBean();
        addExp.setAddicon(true);
        customExpressions.add(addExp);
        customExpressions.addAll(ExpressionDao.getInstance(appContext).queryAll());
    }
    
    /**
     * Recomputes pageCount with ceiling division for the current type, tells that adapter to
     * rebuild its pages and returns to page 0. Examples: 100 emojis give ceil(100 / 27) = 4 pages;
     * the add entry plus ten saved expressions give ceil(11 / 8) = 2; a null sticker category
     * gives 0, which the adapter shows as one empty page.
     */
    private void refreshAdapter() {
        switch (pageType) {
            case 0:
                pageCount = (int) Math.ceil(EmojiTable.getEmojiCount() / 27f);
                emojiAdapter.notifyDataSetChanged();
                break;
            case 1:
                pageCount=(int) Math.ceil(customExpressions.size()/8f);
                customAdapter.notifyDataSetChanged();
                break;
            case 2:
                pageCount=stickerCategory == null ? 0 : (int) Math.ceil(stickerCategory.getCount()/8f);
                stickerAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }

        resetPage();
    }

    private void resetPage() {
        // Indicators are set directly, so they show page 0 even when the pager is already on page
        // 0; the jump itself is made without animation.
        onPageChanged(0);
        viewPager.setCurrentItem(0,false);
    }

    /**
     * Puts this panel's pages into the pager, which the panels of all tabs share, and shows its
     * first page.
     */
    public void show() {
        switch (pageType) {
            case 0:
                viewPager.setAdapter(emojiAdapter);
                break;
            case 1:
                viewPager.setAdapter(customAdapter);
                break;
            case 2:
                viewPager.setAdapter(stickerAdapter);
                break;
            default:
                break;
        }
        // Re-registers the page listener for this panel, since the pager is shared across tabs.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                onPageChanged(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Computes pageCount, which the constructor leaves at 0, and shows the first page.
        refresh();
    }

    /**
     * 重新计算页数,刷新界面并回到第一页
     */
    public void refresh(){
        // The custom-expression list is not reloaded here; only the pages of the list loaded in
        // the constructor are recounted.
        refreshAdapter();
    }

}
