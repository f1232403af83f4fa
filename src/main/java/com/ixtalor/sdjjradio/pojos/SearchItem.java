/*
 * Holds one search result's audio name, audio id and sonTypeString as strings behind plain
 * accessors, without checks or defaults.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 搜索结果实体
 */
public class SearchItem {
	private String audioName;
	private String audioId;
	private String sonTypeString;
	
	public String getAudioName() {
		return audioName;
	}
	public void setAudioName(String audioName) {
		this.audioName = audioName;
	}
	public String getSonTypeString() {
		return sonTypeString;
	}
	public void setSonTypeString(String sonTypeString) {
		this.sonTypeString = sonTypeString;
	}
	public String getAudioId() {
		return audioId;
	}
	public void setAudioId(String audioId) {
		this.audioId = audioId;
	}
}
