/*
 * Holds one user's profile: identity and contact fields, city, gender, avatar, membership flags
 * with their date ranges, social counts, follow state and a messaging token. Nearly every field
 * has a plain getter and setter that store or return the value unchanged, with no checks. Two
 * methods derive values instead. isShowVipIcon combines the two membership flags, and
 * getDisplayName prefers the mark name over the user name. Implementing Serializable lets a whole
 * instance be written out with standard Java serialization.
 */
package com.mivovex.creativebutton.model.bean;

import java.io.Serializable;
import java.util.Date;

public class UserInfo implements Serializable{

	private int ID;
	private String Mobile;
	private String OpenID;
	private String UserName;
	private String MarkName;
	/**
	 * CityID and cityName are separate fields that nothing here keeps in step, and the
	 * many-argument constructor fills only CityID.
	 */
	private int CityID;
        private String cityName;
	// '0'代表女，'1'代表男，'2'未知
	private int Gender;
	private String Email;
	private String Avatar;// 用户头像
	private String AvatarX;// 用户头像
	private String Signature;// 签名
	/**
	 * The two membership flags are independent of the date fields below. Setting a date never
	 * changes a flag, and isShowVipIcon reads only the flags.
	 */
	private boolean IsVip;// 是否会员
        private boolean IsSingleVip;
	private Date VipStart;
	private Date VipEnd;
        private Date SingleVipStart;
	private Date SingleVipEnd;
	private String Organization;//工作组织
	private int TodayRemainCount;//今日剩余次数
	
	private int FollowedCount;// 关注的人的数量
        private int FollowerCount;// 关注我的人的数量
        private int IdeaLockCount;// 创意收藏的数量
        private int IdeaFavCount;
	private boolean IsFollowed;
	private boolean IsEverFollowed;

	/**
	 * Kept as text exactly as supplied, unlike the membership dates, which are Date objects.
	 */
	private String FollowTime;

	private String RongCloudToken;//融云的token

	/**
	 * Leaves every field at its Java default: numbers 0, flags false, strings and dates null.
	 */
	public UserInfo() {
		super();
	}

	/**
	 * Sets sixteen fields, with followTime first. OpenID, MarkName, cityName, Organization,
	 * TodayRemainCount, RongCloudToken and all membership flags and dates keep their defaults
	 * until a setter runs. Neighbouring parameters share types (four int counts in a row), so
	 * swapped arguments compile without complaint.
	 */
	public UserInfo(String followTime, int ID, String mobile, String userName,
					int cityID, int gender, String email, String avatar,
					String avatarX, String signature, int followedCount,
					int followerCount, int ideaLockCount, int ideaFavCount,
					boolean isFollowed, boolean isEverFollowed) {
		super();
		FollowTime = followTime;
		this.ID = ID;
		Mobile = mobile;
		UserName = userName;
		CityID = cityID;
		Gender = gender;
		Email = email;
		Avatar = avatar;
		AvatarX = avatarX;
		Signature = signature;
		FollowedCount = followedCount;
		FollowerCount = followerCount;
		IdeaLockCount = ideaLockCount;
		IdeaFavCount = ideaFavCount;
		IsFollowed = isFollowed;
		IsEverFollowed = isEverFollowed;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public int getCityID() {
		return CityID;
	}

	public void setCityID(int cityID) {
		CityID = cityID;
	}

	public int getGender() {
		return Gender;
	}

	public void setGender(int gender) {
		Gender = gender;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getAvatar() {
		return Avatar;
	}

	public void setAvatar(String avatar) {
		Avatar = avatar;
	}

	public String getAvatarX() {
		return AvatarX;
	}

	public void setAvatarX(String avatarX) {
		AvatarX = avatarX;
	}

	public String getSignature() {
		return Signature;
	}

	public void setSignature(String signature) {
		Signature = signature;
	}

	public int getFollowedCount() {
		return FollowedCount;
	}

	public void setFollowedCount(int followedCount) {
		FollowedCount = followedCount;
	}

	public int getFollowerCount() {
		return FollowerCount;
	}

	public void setFollowerCount(int followerCount) {
		FollowerCount = followerCount;
	}

	public int getIdeaLockCount() {
		return IdeaLockCount;
	}

	public void setIdeaLockCount(int ideaLockCount) {
		IdeaLockCount = ideaLockCount;
	}

	public int getIdeaFavCount() {
		return IdeaFavCount;
	}

	public void setIdeaFavCount(int ideaFavCount) {
		IdeaFavCount = ideaFavCount;
	}

	public boolean isFollowed() {
		return IsFollowed;
	}

	public void setFollowed(boolean isFollowed) {
		IsFollowed = isFollowed;
	}

	public boolean isEverFollowed() {
		return IsEverFollowed;
	}

	public void setEverFollowed(boolean isEverFollowed) {
		IsEverFollowed = isEverFollowed;
	}

	public String getFollowTime() {
		return FollowTime;
	}

	public void setFollowTime(String followTime) {
		FollowTime = followTime;
	}

        /**
         * True when either flag is set. IsVip false with IsSingleVip true gives true, and both
         * false gives false. No start or end date is compared with the current time.
         */
        public boolean isShowVipIcon(){
                return (IsVip||IsSingleVip)?true:false;
        }

	public boolean isVip() {
		return IsVip;
	}

	public void setIsVip(boolean isVip) {
		IsVip = isVip;
	}

	public String getOpenID() {
		return OpenID;
	}

	public void setOpenID(String openid) {
		OpenID = openid;
	}

        public String getCityName() {
                return cityName;
        }

        public void setCityName(String cityName) {
                this.cityName = cityName;
        }

	public Date getVipStart() {
		return VipStart;
	}

	public void setVipStart(Date vipStart) {
		VipStart = vipStart;
	}

	public Date getVipEnd() {
		return VipEnd;
	}

	public void setVipEnd(Date vipEnd) {
		VipEnd = vipEnd;
	}

	public String getOrganization() {
		return Organization;
	}

	public void setOrganization(String organization) {
		Organization = organization;
	}

	public int getTodayRemainCount() {
		return TodayRemainCount;
	}

	public void setTodayRemainCount(int todayRemainCount) {
		TodayRemainCount = todayRemainCount;
	}

	public String getRongCloudToken() {
		return RongCloudToken;
	}

	public void setRongCloudToken(String rongCloudToken) {
		RongCloudToken = rongCloudToken;
	}

	public String getMarkName() {
		return MarkName;
	}

	public void setMarkName(String markName) {
		MarkName = markName;
	}

    /**
     * Returns MarkName only when it is non-null and has at least one character, otherwise
     * UserName, which may itself be null. For example, MarkName "" with UserName "u1" gives "u1".
     */
    public String getDisplayName() {
        return MarkName != null && MarkName.length() > 0 ? MarkName : UserName;
    }


    public boolean isSingleVip() {
        return IsSingleVip;
    }

    public void setSingleVip(boolean singleVip) {
        IsSingleVip = singleVip;
    }

    public Date getSingleVipStart() {
        return SingleVipStart;
    }

    public void setSingleVipStart(Date singleVipStart) {
        SingleVipStart = singleVipStart;
    }

    public Date getSingleVipEnd() {
        return SingleVipEnd;
    }

    public void setSingleVipEnd(Date singleVipEnd) {
        SingleVipEnd = singleVipEnd;
    }

    
     
}
