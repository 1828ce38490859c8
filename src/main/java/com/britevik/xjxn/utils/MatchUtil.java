package com.britevik.xjxn.utils;

public class MatchUtil {

    /**
     * A QQ number: 5 to 11 digits, not starting with 0.
     */
    public static boolean isQQ(String s) {
        return s.matches("[1-9][0-9]{4,10}");
    }
}
