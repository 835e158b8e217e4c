/*
 * Shows a notification line in the chat list. It uses the message content when present and
 * otherwise the "content" entry of the message's remote extension map. bind picks the text, and
 * setNotificationText decides visibility, renders emoji and makes links tappable.
 */
package com.ixvelor.sfim.session.viewholder;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.adapter.ItemHolder;
import com.ixvelor.sfim.session.emoji.EmojiHelper;
import com.ixvelor.sfim.session.model.MsgListItem;

import java.util.Map;

public class NotificationMessageHolder extends ItemHolder {

    protected TextView timeText;
    private TextView notificationText;

    /**
     * Null or empty text hides the view entirely; anything else is rendered through EmojiHelper
     * and shown.
     */
    private void setNotificationText( String text) {
        if (TextUtils.isEmpty(text)) {
            notificationText.setVisibility(View.GONE);
        } else {
            EmojiHelper.showEmoji(context, notificationText, text, 0);
            // LinkMovementMethod lets clickable spans in the rendered text respond to taps.
            notificationText.setMovementMethod(LinkMovementMethod.getInstance());
            notificationText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bind(Object object) {
        // Fixed fallback, kept when the content is empty and the extension map is null or empty.
        String text = "\u672a\u77e5\u901a\u77e5\u63d0\u9192";
        MsgListItem item = (MsgListItem) object;
        if (TextUtils.isEmpty(item.getMessage().getContent())){
            Map<String, Object> map = item.getMessage().getRemoteExtension();
            if(map!= null && !map.isEmpty()){
                // If the map has no "content" key this sets null, which setNotificationText then
                // hides.
                text = (String)map.get("content");
            }
        }else {
            text = item.getMessage().getContent();
        }
        setNotificationText(text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_notification_view_item;
    }

    @Override
    public void init() {
        timeText = (TextView) rootView.findViewById(R.id.textViewTime);
        notificationText = (TextView) rootView.findViewById(R.id.textViewNotification);
    }
}
