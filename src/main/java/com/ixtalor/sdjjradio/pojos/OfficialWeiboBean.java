/*
 * Holds one official account entry: id, picture addresses, owner name, follower count, creation
 * time and latest post text, each a string behind a plain getter and setter.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 描　　述：官方微博bean
 */
public class OfficialWeiboBean {
	private String offcialID;
	/**
	 * thumbnailPic, bmiddlePic and profileImageURL are kept exactly as set; unlike the image
	 * getters in HDListBean, these add no prefix on read.
	 */
	private String thumbnailPic;
	private String bmiddlePic; 
	private String profileImageURL;
	private String belongName;
	/**
	 * followersCount and createdTime are text as received; nothing here parses a number or a date
	 * from them.
	 */
	private String followersCount;
	private String createdTime;
	private String lastWeibo;
	
	public String getBelongName() {
		return belongName;
	}

	public void setBelongName(String belongName) {
		this.belongName = belongName;
	}

	public String getOffcialID() {
		return offcialID;
	}

	public void setOffcialID(String offcialID) {
		this.offcialID = offcialID;
	}

	public String getThumbnailPic() {
		return thumbnailPic;
	}

	public void setThumbnailPic(String thumbnailPic) {
		this.thumbnailPic = thumbnailPic;
	}

	public String getBmiddlePic() {
		return bmiddlePic;
	}

	public void setBmiddlePic(String bmiddlePic) {
		this.bmiddlePic = bmiddlePic;
	}

	public String getFollowersCount() {
		return followersCount;
	}

	public void setFollowersCount(String followersCount) {
		this.followersCount = followersCount;
	}

	public String getLastWeibo() {
		return lastWeibo;
	}

	public void setLastWeibo(String lastWeibo) {
		this.lastWeibo = lastWeibo;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getProfileImageURL() {
		return profileImageURL;
	}

	public void setProfileImageURL(String profileImageURL) {
		this.profileImageURL = profileImageURL;
	}
}
