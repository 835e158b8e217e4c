package com.ixvelor.sfim.mark.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixvelor.fslinker.R;
import com.zenrinex.timeline.bridge.ViewFactory;
import com.zenrinex.timeline.ui.holder.BaseItemHolder;

/**
 * Builds the marked-message holders of the timeline by child view type: the message types of
 * MessageEntry (0 text, 1 location, 2 image, 3 video, 4 voice, 6 file) and, for custom messages,
 * the attachment type (101 card, 102 sticker, 103 information, 108 expression, 113 merged
 * record, 119 receipt text); anything else gets the default holder.
 */
public class MarkViewFactory extends ViewFactory {

    private final Context context;

    public MarkViewFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public BaseItemHolder createView(int type) {
        switch (type) {
            case 0:
                return new SelectableTextMessageHolder(inflate(R.layout.mark_item_text));
            case 1:
                return new LocationMessageHolder(inflate(R.layout.mark_item_location));
            case 2:
                return new ImageMessageHolder(inflate(R.layout.mark_item_image));
            case 3:
                return new VideoMessageHolder(inflate(R.layout.mark_item_video));
            case 4:
                return new MarkAudioViewHolder(inflate(R.layout.mark_item_audio));
            case 6:
                return new FileMessageHolder(inflate(R.layout.mark_item_file));
            case 101:
                return new MarkCardViewHolder(inflate(R.layout.mark_item_card));
            case 102:
                return new StickerMessageHolder(inflate(R.layout.mark_item_sticker));
            case 103:
                return new InformationMessageHolder(inflate(R.layout.mark_item_information));
            case 108:
                return new MarkExpressionViewHolder(inflate(R.layout.mark_item_expression));
            case 113:
                return new MergedMessageHolder(inflate(R.layout.mark_item_merged));
            case 119:
                return new TextMessageHolder(inflate(R.layout.mark_item_receipt_text));
            default:
                return new DefaultMessageHolder(inflate(R.layout.mark_item_default));
        }
    }

    private View inflate(int layout) {
        return LayoutInflater.from(context).inflate(layout, null);
    }
}
