package com.zalbezo.gp.ctool;

import java.util.Comparator;

/**
 * Orders contacts by their letter, A to Z, with "#" (and no letter) last.
 */
public class LetterComparator implements Comparator<SortedContact> {

    @Override
    public int compare(SortedContact a, SortedContact b) {
        String left = a.sortKey == null ? "#" : a.sortKey;
        String right = b.sortKey == null ? "#" : b.sortKey;
        if (left.equals("#") != right.equals("#")) {
            return left.equals("#") ? 1 : -1;
        }
        return left.compareTo(right);
    }
}
