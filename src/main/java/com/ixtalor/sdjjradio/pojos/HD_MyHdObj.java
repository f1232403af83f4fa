/*
 * Mutable record of a locally kept user upload. It carries two numeric ids, a kind code, activity
 * and work ids, a status, file paths and an in-memory thumbnail. Callers fill it through setters
 * and read most fields back; releaseTime and phonenumber can only be set.
 */
package com.ixtalor.sdjjradio.pojos;

import android.graphics.Bitmap;

/**
 * 本地保存的用户作品（上传记录）；kind：0 图片，1 视频，2 音频
 */
public class HD_MyHdObj {
	/**
	 * _id and idOfDatabase are separate longs that both start at 0 until a setter fills them.
	 */
	private long _id;
	private long idOfDatabase;
	/**
	 * Coded 0 for image, 1 for video and 2 for audio; the int default of 0 means a record whose
	 * kind was never set reads as an image.
	 */
	private int kind;
	private String activityId;
	private String description;
	private String releaseTime;
	private String filePath;
	private String phonenumber;
	private String uuid;
	private String workId;
	private String hdStatus;
	/**
	 * loacalPath is kept apart from filePath, and each has its own getter and setter.
	 */
	private String loacalPath;
	/**
	 * The thumbnail stays reachable for as long as this object is referenced.
	 */
	private Bitmap smallBitMap;

	public long get_id() {
		return _id;
	}

	public void set_id(long id) {
		this._id = id;
	}

	public long getIdOfDatabase() {
		return idOfDatabase;
	}

	public void setIdOfDatabase(long idOfDatabase) {
		this.idOfDatabase = idOfDatabase;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getWorkId() {
		return workId;
	}

	public void setWorkId(String workId) {
		this.workId = workId;
	}

	public String getHdStatus() {
		return hdStatus;
	}

	public void setHdStatus(String hdStatus) {
		this.hdStatus = hdStatus;
	}

	public String getLoacalPath() {
		return loacalPath;
	}

	public void setLoacalPath(String loacalPath) {
		this.loacalPath = loacalPath;
	}

	public Bitmap getSmallBitMap() {
		return smallBitMap;
	}

	public void setSmallBitMap(Bitmap smallBitMap) {
		this.smallBitMap = smallBitMap;
	}
}
