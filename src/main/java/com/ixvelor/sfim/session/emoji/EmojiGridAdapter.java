/*
 * Supplies the cells of one page of the built-in emoji grid, starting at a given emoji index: up
 * to 27 emoji images followed by a delete cell. Images come from EmojiTable paths through
 * ImageLoader. Each cell's id is its absolute emoji index, which the panel's click handler uses to
 * look up the emoji text.
 */
package com.ixvelor.sfim.session.emoji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.ui.listview.ImageLoader;

public class EmojiGridAdapter extends BaseAdapter {
    private Context context;
    private int startIndex;

    public EmojiGridAdapter(Context context, int startIndex) {
        this.context = context;
        this.startIndex = startIndex;
    }

    @Override
    public int getCount() {
        // The +1 makes room for the delete cell. With 108 emojis and startIndex 81 this gives
        // min(28, 28) = 28 cells; with 100 emojis it gives 20 cells, 19 emojis plus the delete
        // cell.
        return Math.min(28, EmojiTable.getEmojiCount() - startIndex + 1);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return startIndex + position;
    }

    @Override
    @SuppressLint({"NoticeViewHolder", "InflateParams"})
    public View getView(int position, View convertView, ViewGroup parent) {
    	View view = LayoutInflater.from(context).inflate(R.layout.emoji_item, null);
        ImageView imageView = view.findViewById(R.id.imgEmoji);

        int totalCount = EmojiTable.getEmojiCount();
        if (position == 27 || position + startIndex == totalCount) {
            imageView.setBackgroundResource(R.drawable.emoji_del);
        }else if (position + startIndex < totalCount) {
            ImageLoader.load(imageView, EmojiTable.getEmojiPath(context, startIndex + position));

        }
        return view;
    }
}
