package com.xiaomi.barrage.utils;

/**
 * The contract of the system settings search: the columns of a result row that
 * BarrageSettingsSearchProvider fills.
 */
public class SearchContract {

    public static final String[] SEARCH_RESULT_COLUMNS = {
            "title",
            "intentAction",
            "intentTargetPackage",
            "intentTargetClass",
            "summaryOn",
            "summaryOff",
            "keywords",
            "extras"
    };
}
