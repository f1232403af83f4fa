/*
 * Read-only presenter details; the class is Serializable with serialVersionUID fixed at 1, so it
 * can travel in Intent extras.
 */
package com.ixtalor.sdjjradio.pojos;

import java.io.Serializable;

/**
 * 主持人详情bean；image 是以".jpg"连接的多张图片
 */
public class HostDetailBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String presenterImage;
	private String presenterName;
	private String followersCount;
	private String colum;
	private String colum_url;
	private String weiboAccount;
	/**
	 * Several image addresses joined by ".jpg" are held in this one string, so getImage returns
	 * them together.
	 */
	private String image;
	private String introduction;

	public String getPresenterImage() {
		return presenterImage;
	}

	public String getPresenterName() {
		return presenterName;
	}

	public String getFollowersCount() {
		return followersCount;
	}

	public String getColum() {
		return colum;
	}

	public String getColum_url() {
		return colum_url;
	}

	public String getWeiboAccount() {
		return weiboAccount;
	}

	public String getImage() {
		return image;
	}

	public String getIntroduction() {
		return introduction;
	}
}
