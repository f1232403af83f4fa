/*
 * Holds one item of the announcement, channel news or reporter lists; annoType is the only field
 * this class lets callers set.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 公告、频道新闻、记者行动列表bean；annoType 是缓存表区分三个标签页的列
 */
public class Announcement {
	private String announcementId;
	private String title;
	private String createTime;
	private String imgUrl;
	private String annoType;

	public String getAnnouncementId() {
		return announcementId;
	}

	public String getTitle() {
		return title;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setAnnoType(String annoType) {
		this.annoType = annoType;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
