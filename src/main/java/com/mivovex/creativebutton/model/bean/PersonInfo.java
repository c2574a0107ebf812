/*
 * Public-field holder for a user profile. The counts and the follow flag are Strings, so they must
 * be parsed before any arithmetic.
 */
package com.mivovex.creativebutton.model.bean;

public class PersonInfo {
	public int id;
	
	public String UserName;
	/** 签名 **/
	public String Signature;
	public String FollowerCount;// 被关注数
	public String FollowedCount;// 已关注数
	
	public String IdeaLockCount;// 锁屏数量
	public String IdeaFavCount;// 收藏数量
	
	public String FollowTime;
	public String IsEverFollowed;

	public String Avatar;
	public String AvatarX;
	
}
