/*
 * Reading-mode codes 1 to 4 grouped by age range, plus READ_MODEL, a string key whose value is
 * "read_mode".
 */
package com.mivovex.creativebutton.model.constant;

public class IdeaReadType {

    /**适合18岁以下使用*/
    public static final int READ18 = 1;
    /**适合18岁-36岁使用*/
    public static final int READ36 = 2;
    /**适合0-18岁使用*/
    public static final int READ0_18 = 3;
    /**适合18岁-36岁使用*/
    public static final int READ18_36 = 4;

    public static final String READ_MODEL = "read_mode";

}
