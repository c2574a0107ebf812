/*
 * Purposes 1 to 5 for requesting an SMS passcode. These overlap MessageFor's 1 to 4, but LOGIN is
 * 5 here and 1 there.
 */
package com.mivovex.creativebutton.model.constant;

public class PasscodeFor {
    /**
     * 注册
     */
    public static final int REG = 1;
    /**
     * 重置密码
     */
    public static final int RESET_PASSWORD = 2;
    /**
     * 绑定手机号码
     */
    public static final int BIND_MOBILE = 3;
    /**
     * 更换手机号码
     */
    public static final int CHANGE_PHONE_NUMBER = 4;
    /**
     * 登录
     */
    public static final int LOGIN = 5;
}
