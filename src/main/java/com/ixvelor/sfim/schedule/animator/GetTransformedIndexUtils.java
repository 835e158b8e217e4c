package com.ixvelor.sfim.schedule.animator;

import android.view.ViewGroup;

public class GetTransformedIndexUtils {

    /**
     * Maps the tag of child childIndex to a position flag 0, 1 or 2, and any other tag value to 3. The tag
     * must be a non-null Integer or the unboxing in the switch throws.
     */
    public static int getScheduleTransformedIndex(ViewGroup viewGroup, int childIndex) {
        int userPositionFlag;
        // the child's tag holds the item type flag
        switch ((Integer) viewGroup.getChildAt(childIndex).getTag()) {
            case 65537:
                userPositionFlag = 0;
                break;
            case 65539:
                userPositionFlag = 1;
                break;
            case 65538:
                userPositionFlag = 2;
                break;
            default:
                userPositionFlag = 3;
                break;
        }
        return userPositionFlag;
    }

    /**
     * Swaps each pair of neighbours, giving 1,0,3,2,5,4. The first index stays at 0, and with an
     * odd child count the last index stays put. Example with childCount 5: 0→0, 1→2, 2→1, 3→4,
     * 4→3.
     */
    public static int getTransformedIndex1325476(int childCount, int index) {
        int newIndex = index;
        int count = index + 1;
        if (count % 2 != 0) {
            if (index != 0) {
                newIndex = index - 1;
            }
        } else if (index != childCount - 1) {
            newIndex = count;
        }
        return newIndex;
    }

    /**
     * Even indexes fill the first half and odd indexes follow them. Example with childCount 6:
     * 0→0, 2→1, 4→2, 1→3, 3→4, 5→5.
     */
    public static int getTransformedIndex135246(int childCount, int index) {
        int newIndex = index;
        if (index % 2 == 0) {
            newIndex = index / 2;
        } else {
            int count;
            // Example with childCount 5: count is 2, so index 1 maps to 3 and index 3 maps to 4,
            // after the even slots 0..2.
            if (childCount % 2 == 0) {
                count = childCount / 2 - 1;
            } else {
                count = childCount / 2;
            }
            newIndex = count + (index + 1) / 2;
        }
        return newIndex;
    }
}
