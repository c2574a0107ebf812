/*
 * Mutable holder for one idea entry with its counts, dates, image lists, related users, idea,
 * product and comments. Two id fields and two type fields overlap: getID and getType return
 * EntityID or EntityType when it is positive and otherwise fall back to ID or Type. setID and
 * setEntityID each write both id fields, so the last one called decides what getID returns.
 * getIdeaContent likewise prefers the content of the attached idea over the separately set
 * IdeaContent.
 */
package com.mivovex.creativebutton.model.bean;

import java.util.ArrayList;

public class BreifIdeaInfo {
	private int Type;
	private boolean IsCurrentUserLiked;
	private int LikeCount;
	private int CommentCount;
	private int ShareCount;
	private String DateString;
	private String InsDateString;
	private ArrayList<String> ImageList;
	private ArrayList<String> ImageListX;

	private UserInfo PinUser;
	private UserInfo LockUser;
	private UserInfo FavUser;
	private ProductIdeaInfo Idea;
	private ProductInfo Product;
	private ArrayList<CommentInfo> Comments;
	/**
	 * The -1 defaults keep EntityID and EntityType non-positive, so getID and getType fall back to
	 * ID and Type until a positive value is set.
	 */
	private int ID = -1;
	private int EntityID = -1;
	private int EntityType = -1;
	private String IdeaContent;
	private String Remark;
	private int LockID;

	public BreifIdeaInfo() {
		super();
	}

	/**
	 * ID is an Integer that is unboxed when assigned, so passing null throws NullPointerException.
	 * EntityID and EntityType stay -1, and LockUser, FavUser, LockID and IdeaContent keep their
	 * defaults.
	 */
	public BreifIdeaInfo(int type, boolean isCurrentUserLiked, int likeCount,
			int commentCount, int shareCount, String dateString,
			String insDateString, ArrayList<String> imageList,
			ArrayList<String> imageListX, UserInfo pinUser,
			ProductIdeaInfo idea, ProductInfo product,
			ArrayList<CommentInfo> comments, Integer ID, String Remark) {
		super();
		Type = type;
		IsCurrentUserLiked = isCurrentUserLiked;
		LikeCount = likeCount;
		CommentCount = commentCount;
		ShareCount = shareCount;
		DateString = dateString;
		InsDateString = insDateString;
		ImageList = imageList;
		ImageListX = imageListX;
		PinUser = pinUser;
		Idea = idea;
		Product = product;
		Comments = comments;
		this.ID = ID;
		this.Remark = Remark;
	}

	public int getType() {
		// EntityType of -1 or 0 returns Type; EntityType 3 returns 3 even if Type is 1, so setType
		// has no visible effect while EntityType is positive.
		return EntityType > 0 ? EntityType : Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public boolean isCurrentUserLiked() {
		return IsCurrentUserLiked;
	}

	public void setCurrentUserLiked(boolean isCurrentUserLiked) {
		IsCurrentUserLiked = isCurrentUserLiked;
	}

	public int getLikeCount() {
		return LikeCount;
	}

	public void setLikeCount(int likeCount) {
		LikeCount = likeCount;
	}

	public int getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(int commentCount) {
		CommentCount = commentCount;
	}

	public int getShareCount() {
		return ShareCount;
	}

	public void setShareCount(int shareCount) {
		ShareCount = shareCount;
	}

	public String getDateString() {
		return DateString;
	}

	public void setDateString(String dateString) {
		DateString = dateString;
	}

	public String getInsDateString() {
		return InsDateString;
	}

	public void setInsDateString(String insDateString) {
		InsDateString = insDateString;
	}

	public ArrayList<String> getImageList() {
		return ImageList;
	}

	public void setImageList(ArrayList<String> imageList) {
		ImageList = imageList;
	}

	public ArrayList<String> getImageListX() {
		return ImageListX;
	}

	public void setImageListX(ArrayList<String> imageListX) {
		ImageListX = imageListX;
	}

	public UserInfo getPinUser() {
		return PinUser;
	}

	public void setPinUser(UserInfo pinUser) {
		PinUser = pinUser;
	}

	public ProductIdeaInfo getIdea() {
		return Idea;
	}

	public void setIdea(ProductIdeaInfo idea) {
		Idea = idea;
	}

	public ProductInfo getProduct() {
		return Product;
	}

	public void setProduct(ProductInfo product) {
		Product = product;
	}

	public ArrayList<CommentInfo> getComments() {
		return Comments;
	}

	public void setComments(ArrayList<CommentInfo> comments) {
		Comments = comments;
	}

	public int getID() {
		// With EntityID 12 and ID 5 this returns 12; with EntityID -1 it returns ID.
		return EntityID > 0 ? EntityID : ID;
	}

	public void setID(int iD) {
		// Writing EntityID too keeps getID from returning a stale positive EntityID; setID(-1)
		// makes getID return -1.
		ID = iD;
		EntityID = ID;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public UserInfo getLockUser() {
		return LockUser;
	}

	public void setLockUser(UserInfo lockUser) {
		LockUser = lockUser;
	}

	public int getLockID() {
		return LockID;
	}

	public void setLockID(int lockID) {
		LockID = lockID;
	}

	public UserInfo getFavUser() {
		return FavUser;
	}

	public void setFavUser(UserInfo favUser) {
		FavUser = favUser;
	}

	public int getEntityID() {
		// Returns the raw field, which can still be -1 when getID returns a value taken from ID.
		return EntityID;
	}

	public void setEntityID(int ID) {
		// Mirrors setID, so both fields always hold the value from whichever of the two setters
		// ran last.
		EntityID = ID;
		this.ID = EntityID;
	}

	public String getIdeaContent() {
		// A non-null Idea always wins, so anything stored through setIdeaContent is only visible
		// while Idea is null.
		return Idea != null ? Idea.getContent() : IdeaContent;
	}

	public void setIdeaContent(String ideaContent) {
		IdeaContent = ideaContent;
	}

	public int getEntityType() {
		return EntityType;
	}

	public void setEntityType(int entityType) {
		EntityType = entityType;
	}

}
