/*
 * Holds string constants shared across the app. Most of them have a value equal to the constant's
 * own name. MY_FILE_DATA has a differently spelled value, and ID_INTER_AMOB_1 holds an
 * interstitial ad unit identifier.
 */
package com.briberex.compass;

public class CompassConfig {
    public static final String MY_FILE_DATA = "RATE_AREA_DISTANCE";

    public static final String LAST_TIME_INSIDE = "LAST_TIME_INSIDE";
    public static final String LAST_TIME_INSIDE2 = "LAST_TIME_INSIDE2";
    public static final String TIME_INTO_APP = "TIME_INTO_APP";             // Thời gian bắt đầu vào app
    public static final String TIME_SHOW_BETTWEN_IN_APP =  "TIME_SHOW_BETTWEN_IN_APP";
    public static final String TIME_SHOW_BETTWEN_IN_APP2 =  "TIME_SHOW_BETTWEN_IN_APP2";
    public static final String PACKAGE_NAME_RAPLACE =  "PACKAGE_NAME_RAPLACE";
    public static final String AD_PRIORITY = "AD_PRIORITY";
    public static final String ID_INTER_AMOB_1 = "ca-app-pub-0000000000000000/0000000000";
    public static final String IS_ON_IN_STORE = "IS_ON_IN_STORE";
    public static final String RATED_IN_STORE = "RATED_IN_STORE";
}
