/*
 * Feeds a RecyclerView of favorite items, picking a layout and a holder class for each row by the
 * item's integer type. getItemViewType reads that type from the item. onCreateViewHolder inflates
 * the matching layout and builds the holder reflectively from a static map of types to classes.
 * onBindViewHolder initializes each holder once, then hands it the adapter, the position and the
 * item, so holders can use the adapter's highlighting helpers. The list passed to the constructor
 * is kept by reference, not copied.
 */
package com.ixvelor.sfim.favor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.favor.item.AbsFavorItem;
import com.ixvelor.sfim.favor.item.ItemTypes;
import com.ixvelor.sfim.favor.viewholder.AbsFavorViewHolder;
import com.ixvelor.sfim.favor.viewholder.FavorArticleViewHolder;
import com.ixvelor.sfim.favor.viewholder.FavorAudioViewHolder;
import com.ixvelor.sfim.favor.viewholder.FavorChatLogViewHolder;
import com.ixvelor.sfim.favor.viewholder.FavorLabelViewHolder;
import com.ixvelor.sfim.favor.viewholder.FavorPictureViewHolder;
import com.ixvelor.sfim.favor.viewholder.FavorSubscribeCardViewHolder;
import com.ixvelor.sfim.favor.viewholder.FavorSummaryViewHolder;
import com.ixvelor.sfim.favor.viewholder.FavorTextViewHolder;
import com.ixvelor.sfim.favor.viewholder.FavorUnkownViewHolder;
import com.ixvelor.sfim.session.emoji.EmojiHelper;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FavorDataAdapter extends RecyclerView.Adapter {

    /**
     * The map is static, so every adapter instance shares it, and a registration made through
     * addViewHolder affects all of them. Each class must have a public constructor that takes a
     * single View, because getViewHolderByType looks one up by reflection.
     */
    private static Map<Integer, Class<? extends AbsFavorViewHolder<? extends AbsFavorItem>>> mViewHolderMap = new HashMap<>();

    static {
        mViewHolderMap.put(ItemTypes.INVALID, FavorUnkownViewHolder.class);
        mViewHolderMap.put(ItemTypes.LabelTypes.FOOTER, FavorLabelViewHolder.class);
        mViewHolderMap.put(ItemTypes.FavorTypes.TEXT, FavorTextViewHolder.class);
        mViewHolderMap.put(ItemTypes.FavorTypes.PICTURE, FavorPictureViewHolder.class);
        mViewHolderMap.put(ItemTypes.FavorTypes.AUDIO, FavorAudioViewHolder.class);
        mViewHolderMap.put(ItemTypes.FavorTypes.ARTICLE, FavorArticleViewHolder.class);
        mViewHolderMap.put(ItemTypes.FavorTypes.SUBSCRIPTION, FavorSubscribeCardViewHolder.class);
        mViewHolderMap.put(ItemTypes.FavorTypes.MEETING_SUMMARY, FavorSummaryViewHolder.class);
        mViewHolderMap.put(ItemTypes.FavorTypes.CHAT_LOG, FavorChatLogViewHolder.class);

    }

    private List<AbsFavorItem> mList;
    private Context mContext;

    /**
     * The field is public, so any code holding the adapter, including a holder given it in
     * refreshItem, can reach the click callbacks.
     */
    public FavorDataListener mListener;

    public FavorDataAdapter(Context context, List<AbsFavorItem> list, FavorDataListener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
    }

    /**
     * Read by both highlighting methods. It can be set through setmHighLightKeyWord or directly,
     * since the field is public.
     */
    public String mHighLightKeyWord;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getViewHolderByType(parent, viewType);
    }

    private RecyclerView.ViewHolder getViewHolderByType(ViewGroup parent, int viewType) {
        View convertView = getConvertViewByType(parent, viewType);
        try {
            Class<? extends AbsFavorViewHolder<? extends AbsFavorItem>> vhClass = mViewHolderMap.get(viewType);
            // getConstructor finds only public constructors. A holder class whose only constructor
            // is non-public or has other parameters throws here, and the exception is logged
            // below.
            Constructor<? extends AbsFavorViewHolder<? extends AbsFavorItem>> constructor = vhClass.getConstructor(View.class);
            constructor.setAccessible(true);
            // Every failure is caught and gives a null holder. That includes a view type with no
            // map entry, where the null class throws NullPointerException.
            return constructor.newInstance(convertView);
        } catch (Exception e) {
            LogUtil.error("getViewHolderByType", Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Adds or replaces an entry in the shared static map. The layout switch in
     * getConvertViewByType lists fixed types only, so a holder for any other type is built with
     * the null view that the switch returns.
     */
    public void addViewHolder(int type, Class<? extends AbsFavorViewHolder<? extends AbsFavorItem>> vhClass) {
        mViewHolderMap.put(type, vhClass);
    }

    /**
     * Each listed type inflates one layout without attaching it to the parent, since RecyclerView
     * attaches rows itself. Any other type matches no case and returns null.
     */
    private View getConvertViewByType(ViewGroup parent, int viewType) {
        View convertView = null;
        switch (viewType) {
            case ItemTypes.FavorTypes.TEXT:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.favor_tex_item, parent, false);
                break;
            case ItemTypes.FavorTypes.PICTURE:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.favor_picture_item, parent, false);
                break;
            case ItemTypes.FavorTypes.AUDIO:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.favor_audio_item, parent, false);
                break;
            case ItemTypes.FavorTypes.ARTICLE:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.favor_article_item, parent, false);
                break;
            case ItemTypes.FavorTypes.SUBSCRIPTION:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.favor_subscribe_card_item, parent, false);
                break;
            case ItemTypes.FavorTypes.MEETING_SUMMARY:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.favor_summary_share_item, parent, false);
                break;
           case ItemTypes.FavorTypes.CHAT_LOG:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.favor_chatlog_item, parent, false);
                break;
            case ItemTypes.INVALID:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.favor_unkown_item, parent, false);
                break;
            case ItemTypes.LabelTypes.FOOTER:
                convertView = LayoutInflater.from(mContext).inflate(R.layout.favorite_load_finish, parent, false);
                break;
        }
        return convertView;
    }

    public List<AbsFavorItem> getData() {
        return mList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AbsFavorItem item = mList.get(position);
        AbsFavorViewHolder vh = (AbsFavorViewHolder) holder;
        // Holders are reused across positions. So init runs only on the first bind of each holder,
        // while refreshItem runs on every bind with the current position and item.
        if (!vh.isInit()) {
            vh.init(mContext);
        }
        vh.refreshItem(this, position, item);
    }

    @Override
    public int getItemViewType(int position) {
        AbsFavorItem item = mList.get(position);
        // The value returned here is both the key into mViewHolderMap and the case chosen in
        // getConvertViewByType, so an item type needs an entry in both to get a working row.
        return item.getItemType();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setmHighLightKeyWord(String mHighLightKeyWord) {
        this.mHighLightKeyWord = mHighLightKeyWord;
    }

    /**
     * Each occurrence of the keyword gets a red foreground span. For keyword "ab" and content
     * "xabyab", spans cover offsets 1 to 3 and 4 to 6. A null content becomes an empty string, and
     * an empty or null keyword returns the text with no spans.
     */
    public SpannableString highLightText(String content) {
        if (content == null) {
            content = "";
        }
        SpannableString spannableStr = new SpannableString(content);
        if (!TextUtils.isEmpty(mHighLightKeyWord)) {
            // the keyword is matched literally, not as a regular expression
            Pattern pattern = Pattern.compile(Pattern.quote(mHighLightKeyWord));
            Matcher matcher = pattern.matcher(content);

            while (matcher.find()) {
                spannableStr.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.red_FF5157)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStr;
    }

    public SpannableString hightLightTextAndFace(String content) {
        if (content == null) {
            content = "";
        }
        // The emoji text is built first, and the keyword spans are then set on it at offsets found
        // by searching the raw content string.
        SpannableString spannableStr = EmojiHelper.buildEmojiTextScaled(NimApplication.getInstance(), content, 0.35F, 0);

        if (!TextUtils.isEmpty(mHighLightKeyWord)) {
            // the keyword is matched literally, not as a regular expression
            Pattern pattern = Pattern.compile(Pattern.quote(mHighLightKeyWord));
            Matcher matcher = pattern.matcher(content);

            while (matcher.find()) {
                spannableStr.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.red_FF5157)), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStr;
    }

    /**
     * Click callbacks for favorite rows. Each one receives the row position and the view that was
     * touched.
     */
    public interface FavorDataListener {

        void onFavorClick(int postition, View view);

        void onFavorLongClick(int position, View v);
    }
}
