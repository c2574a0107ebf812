/*
 * Order kinds 1 and 2, the type values URLName.getAddOrderApiUrl documents.
 */
package com.mivovex.creativebutton.model.constant;

public class OrderType {
    /** 点子套餐 */
    public static final int PACKAGE = 1;
    /** 包天会员 */
    public static final int SINGLE_VIP = 2;
}
