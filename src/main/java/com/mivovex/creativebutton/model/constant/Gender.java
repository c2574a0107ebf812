/*
 * Gender codes 0, 1 and 2, matching the values UserInfo stores in its Gender field.
 */
package com.mivovex.creativebutton.model.constant;

public class Gender {
	/** 0 */
	public static final int FEMALE = 0;
	/** 1 */
	public static final int MALE = 1;
	/** 2 */
	public static final int UNKNOWN = 2;
}
