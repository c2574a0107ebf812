/*
 * Holds two separate numbering groups in one class: message purposes LOGIN to CHANGE_PHONE (1 to
 * 4) and lowercase idea codes. The idea codes reuse EntityType's numbers (ideaPin 1, ideaLock 2,
 * idea 3, suggestion 4), so both groups use the same values 1 to 4. Compare a value only against
 * the group it came from. The trailing strings are text keys.
 */
package com.mivovex.creativebutton.model.constant;

public class MessageFor {
	/** 登陆消息 */
	public static final int LOGIN = 1;
	/** 重置密码 */
	public static final int RESET_PASSWORD = 2;
	/** 绑定手机号码 */
	public static final int BIND_PHONE = 3;
	/** 更换手机号码 */
	public static final int CHANGE_PHONE = 4;

	/** 创意收藏 */
	public static final int ideaLock = 2;
	/** 创意PIN */
	public static final int ideaPin = 1;
	/** 作品 */
	public static final int idea = 3;
	/** 建议 */
	public static final int suggestion = 4;

	/**
	 * access_token, token_type and refresh_token match the field names of a standard OAuth 2.0
	 * token response.
	 */
	public static final String REFRESH_TOKEN_EXPIRES = "refresh_token_expires";
	public static final String ACCESS_TOKEN_EXPIRES = "access_token_expires";
	public static final String TOKEN_TYPE = "token_type";
	public static final String REFRESH_TOKEN = "refresh_token";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String PRODUCT_ITEM_TYPE = "product__item_type";
	public static final String PRODUCT_TYPE = "product_type";
}
