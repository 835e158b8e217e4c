/*
 * Wraps a TimelineMessage as a list row and maps the message's concrete subclass to the numeric
 * view type that the holder factory uses.
 */
package com.zenrinex.timeline.model;

import com.zenrinex.timeline.ui.holder.ItemData;

public class MessageEntry extends ItemData {

    TimelineMessage message;

    public boolean checked = false;

    /**
     * Codes are text 0, attachment 1, image 2, video 3, voice 4, file 6 and custom 100; a null
     * message or any other subclass, such as LinkMessage, gives -1.
     */
    @Override
    public int getItemType() {
        if (message == null) {
            return -1;
        }

        if (message instanceof TextMessage) {

            return 0;
        }
        if (message instanceof AttachMessage) {

            return 1;
        }

        if (message instanceof ImageMessage) {

            return 2;
        }
        if (message instanceof CustomMessage) {

            return 100;
        }

        if (message instanceof VoiceMessage) {

            return 4;
        }

        if (message instanceof VideoMessage) {

            return 3;
        }

        if (message instanceof FileMessage) {

            return 6;
        }

        return -1;
    }

    public void setMessage(TimelineMessage message) {
        this.message = message;
    }

    @Override
    public TimelineMessage getTimelineModel() {
        return message;
    }
}
