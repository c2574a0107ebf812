package com.mivovex.creativebutton.model.constant;

/**
 * URLName's idea detail and upload builders accept only IdEA_PIN and IdEA_LOCK.
 */
public class EntityType {

	/** IdEA Pin */
	public static final int IdEA_PIN = 1;
	/** IdEA 收藏 */
	public static final int IdEA_LOCK = 2;
	/** IdEA 作品 */
	public static final int IdEA = 3;
	/** 建议 */
	public static final int SUGGESTION = 4;
	/** 文章 */
	public static final int ARTICLE = 5;
}
