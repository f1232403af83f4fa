/*
 * Serializable holder for one Weibo post. Only the original picture and the profile image address
 * can be changed after loading.
 */
package com.ixtalor.sdjjradio.pojos;

import java.io.Serializable;

/**
 * 微博动态bean；a 是微博来源
 */
public class HostWeiboAccountBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String weiboDataID;
	private String weiboID;
	private String offcialID;
	private String belongName;
	private String createdTime;
	/**
	 * Source of the post, exposed as getA.
	 */
	private String a;
	private String weiboText;
	private String thumbnailPic;
	/**
	 * bmiddlePic, weiboDataID and offcialID have no getter in this class.
	 */
	private String bmiddlePic;
	private String originalPic;
	private String profileImageURL;
	private String followersCount;

	public String getWeiboID() {
		return weiboID;
	}

	public String getBelongName() {
		return belongName;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public String getA() {
		return a;
	}

	public String getWeiboText() {
		return weiboText;
	}

	public String getThumbnailPic() {
		return thumbnailPic;
	}

	public String getOriginalPic() {
		return originalPic;
	}

	public String getProfileImageURL() {
		return profileImageURL;
	}

	public String getFollowersCount() {
		return followersCount;
	}

	public void setOriginalPic(String originalPic) {
		this.originalPic = originalPic;
	}

	public void setProfileImageURL(String profileImageURL) {
		this.profileImageURL = profileImageURL;
	}
}
