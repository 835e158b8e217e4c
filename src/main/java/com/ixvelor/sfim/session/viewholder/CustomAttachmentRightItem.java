/*
 * Shows a sent custom-attachment message through the sent text holder's layout, replacing its text
 * with the attachment's type and content joined in one line.
 */
package com.ixvelor.sfim.session.viewholder;

import com.ixvelor.sfim.session.model.extension.DefaultCustomAttachment;

public class CustomAttachmentRightItem extends TextMessageRightHolder {
    @Override
    protected void bind(Object item) {
        super.bind(item);
        DefaultCustomAttachment attachment = (DefaultCustomAttachment) this.item.getMessage().getAttachment();
        String content = "type: " + attachment.getType() + ", data: " + attachment.getContent();
        contentTextView.setText(content);
    }
}
