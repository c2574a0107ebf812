/*
 * Payment order states in order of progress: 0 created locally, 1 submitted to WeChat, then either
 * 2 succeeded or 3 failed.
 */
package com.mivovex.creativebutton.model.constant;

public class OrderStatus {
    /**
     * 订单创建成功，未提交到微信
     */
    public static final int INIT = 0;
    /**
     * 已经提交到微信
     */
    public static final int CREATED = 1;
    /**
     * 支付成功
     */
    public static final int PAY_SUCCEED = 2;
    /**
     * 支付失败
     */
    public static final int PAY_FAILED = 3;

}
