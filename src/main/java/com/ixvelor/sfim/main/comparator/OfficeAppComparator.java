/*
 * Compares service rows for sorting by their local position, falling back to the server position
 * on ties.
 */
package com.ixvelor.sfim.main.comparator;

import org.json.JSONObject;

import java.util.Comparator;

/**
 * Services in the user's order: extend1 "localsort" ascending, then the server "sort"; a missing
 * or non-numeric value sorts last.
 */
public class OfficeAppComparator implements Comparator<JSONObject> {

    @Override
    public int compare(JSONObject lhs, JSONObject rhs) {
        int result = Integer.compare(localSort(lhs), localSort(rhs));
        if (result != 0) {
            return result;
        }
        // For example, two rows both without localsort tie at MAX_VALUE and are then ordered by
        // sort, "2" before "10".
        return Integer.compare(number(lhs.optString("sort")), number(rhs.optString("sort")));
    }

    private static int localSort(JSONObject service) {
        JSONObject extend;
        try {
            // A missing extend1 reads as an empty text, which fails to parse, so the row sorts
            // last.
            extend = new JSONObject(service.optString("extend1"));
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
        return number(extend.optString("localsort"));
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
