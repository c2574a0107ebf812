/*
 * Ad category codes 1 to 3, held as compile-time int constants.
 */
package com.mivovex.creativebutton.model.constant;

public class AdType {
    /** 常规 */
    public static final int REGULAR = 1;
    /** 作品设计 */
    public static final int PRODUCT_DESIGN = 2;
    /** 事件营销 */
    public static final int EVENT_MARKETING = 3;
}
