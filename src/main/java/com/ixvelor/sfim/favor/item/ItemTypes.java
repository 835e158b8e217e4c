/*
 * Integer item type codes; each subtype is its group code times 65536 plus an offset.
 */
package com.ixvelor.sfim.favor.item;

public interface ItemTypes {
    //无效的数据类型
    int INVALID = -1;

    //功能item
    int FUNC_SEARCH = 1;

    //分组item
    int LABEL = 2;

    //Item
    int FAVOR_DATA = 3;


    interface LabelTypes {
        /**
         * 2 * 65536 = 131072, so FOOTER is 131074; dividing a subtype by 65536 gives back its
         * group.
         */
        int BASE = LABEL * 65536;
        int FOOTER = BASE + 2;
    }

    interface FavorTypes {
        int BASE = FAVOR_DATA * 65536;
        int TEXT = BASE + 1;
        int PICTURE = BASE + 2;
        int AUDIO = BASE + 3;
        int ARTICLE = BASE + 4;
        int SUBSCRIPTION = BASE + 5;
        int MEETING_SUMMARY = BASE + 6;
        int CHAT_LOG = BASE + 7;

    }
}
