/*
 * Maps the integer indexes 0 to 3 to the fragment classes to show for them. The table is filled
 * once in a static block, and the getter hands out that same mutable map.
 */
package com.solrodor.sfexpressapp.view;

import com.ixvelor.sfim.information.fragment.CoverWaterMarkFragment;
import com.ixvelor.sfim.information.fragment.InformationImageFragment;
import com.ixvelor.sfim.information.fragment.OverAllImageFragment;
import com.solrodor.sfexpressapp.BamsImageDetail;

import java.util.HashMap;
import java.util.Map;

/**
 * 将index对应到对应的fragment
 */
public class FragmentRegistry {
    /**
     * Keys 0 to 3 each map to a PhotoViewBaseFragment subtype, so looking up any other index
     * returns null.
     */
    private static Map<Integer, Class<? extends PhotoViewBaseFragment>> fragmentTypes = new HashMap<>();

    static {
        fragmentTypes.put(0, BamsImageDetail.class);
        fragmentTypes.put(1, InformationImageFragment.class);
        fragmentTypes.put(2, OverAllImageFragment.class);
        fragmentTypes.put(3, CoverWaterMarkFragment.class);
    }

    public static Map<Integer, Class<? extends PhotoViewBaseFragment>> getFragmentTypes() {
        return fragmentTypes;
    }
}
