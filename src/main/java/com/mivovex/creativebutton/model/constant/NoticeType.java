/*
 * Notice category codes 1 to 4. None is 0, which URLName.getMyNoticesUrl treats as no type filter.
 */
package com.mivovex.creativebutton.model.constant;

public class NoticeType {
    /**系统通知*/
    public static final int SYSTEM = 1;
    /**评论通知*/
    public static final int COMMENT = 2;
    /**回复通知*/
    public static final int REPLY = 3;
    /**赞通知*/
    public static final int LIKE = 4;
}
