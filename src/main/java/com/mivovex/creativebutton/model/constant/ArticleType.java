/*
 * Article list categories 0 to 3; the getArticlesApiUrl documentation in URLName points here for
 * arcType.
 */
package com.mivovex.creativebutton.model.constant;

public class ArticleType {

	/** 默认首页 */
	public static final int NORMAL = 0;
	/** 轮播文章 */
	public static final int SLIDE = 1;
	/** 知名人物 */
	public static final int FAMOUS = 2;
	/** 攻略 */
	public static final int GUIDE = 3;

}
