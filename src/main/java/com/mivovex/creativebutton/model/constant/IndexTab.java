/*
 * Tab positions 0 to 4 of the index screen, consecutive from zero so each can work as an index.
 */
package com.mivovex.creativebutton.model.constant;

public class IndexTab {

	/** 一键式 */
	public static final int CLICK = 0;
	/** 我自己 */
	public static final int MY_SELF = 1;
	/** 通知 */
	public static final int NOTICE = 2;
	/** 发现 */
	public static final int FIND = 3;
        /** 圈子 */
	public static final int CIRCLE = 4;

}
