/*
 * Holds one audio item's details as plain strings, filled and read through paired getters and
 * setters with no checks or conversion. Every value is a string, including flags such as end,
 * isMonth and isMounth, so callers compare text rather than booleans. The class is Serializable,
 * so an instance can be written out and read back whole.
 */
package com.ixtalor.sdjjradio.pojos;

import java.io.Serializable;

/**
 * 节目bean
 */

public class AudioBean implements Serializable{
	/**
	 * Fixed stream version id; changing it makes instances serialized under the old id fail to
	 * deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 5620099036318345659L;
	
	private String audioId;
	private String audioName;
	private String audioUrl;
	private String audioImg;
	private String playTime;
	private String isMonth;
	private String columnID;
	private String columnName;
	private String sonTypeImg;
	private String sonTypeString;
	/**
	 * Starts as the text "false" rather than null, so getEnd returns "false" until setEnd is
	 * called; setEnd accepts any string, null included.
	 */
	private String end="false";
	/**
	 * Kept apart from isMonth: setting one leaves the other untouched, so code must read the same
	 * field it writes.
	 */
	private String isMounth;
	private String sonType;
	private String SDUrl;
	private String audioType;
	
	
	public String getAudioType() {
		return audioType;
	}
	public void setAudioType(String audioType) {
		this.audioType = audioType;
	}
	public String getSDUrl() {
		return SDUrl;
	}
	/**
	 * The parameter differs from the field only in case, so the assignment reaches the field
	 * without this.
	 */
	public void setSDUrl(String sDUrl) {
		SDUrl = sDUrl;
	}
	public String getSonTypeImg() {
		return sonTypeImg;
	}
	public void setSonTypeImg(String sonTypeImg) {
		this.sonTypeImg = sonTypeImg;
	}
	public String getSonTypeString() {
		return sonTypeString;
	}
	public void setSonTypeString(String sonTypeString) {
		this.sonTypeString = sonTypeString;
	}
	public String getSonType() {
		return sonType;
	}
	public void setSonType(String sonType) {
		this.sonType = sonType;
	}
	public String getAudioId() {
		return audioId;
	}
	public void setAudioId(String audioId) {
		this.audioId = audioId;
	}
	public String getAudioName() {
		return audioName;
	}
	public void setAudioName(String audioName) {
		this.audioName = audioName;
	}
	public String getAudioUrl() {
		return audioUrl;
	}
	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}
	public String getAudioImg() {
		return audioImg;
	}
	public void setAudioImg(String audioImg) {
		this.audioImg = audioImg;
	}
	public String getPlayTime() {
		return playTime;
	}
	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}
	public String getIsMonth() {
		return isMonth;
	}
	public void setIsMonth(String isMonth) {
		this.isMonth = isMonth;
	}
	public String getColumnID() {
		return columnID;
	}
	public void setColumnID(String columnID) {
		this.columnID = columnID;
	}
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public String getIsMounth() {
		return isMounth;
	}
	public void setIsMounth(String isMounth) {
		this.isMounth = isMounth;
	}
	
	
}
