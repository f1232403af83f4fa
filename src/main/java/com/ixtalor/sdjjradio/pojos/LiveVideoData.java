/*
 * Holds one live schedule entry with an id, play time, name, two status strings and a stream
 * address, all set and read through plain accessors.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 直播列表bean
 */
public class LiveVideoData {
	/**
	 * The capitalised field names differ from the setter parameters only in case, so the setters
	 * assign them without this.
	 */
	private String BroadcastID;
	private String playTime;
	private String BroadcastName;
	private String isNowPlay;
	private String orderStatus;
	public String getIsNowPlay() {
		return isNowPlay;
	}
	public void setIsNowPlay(String isNowPlay) {
		this.isNowPlay = isNowPlay;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public String getBroadcastID() {
		return BroadcastID;
	}
	public void setBroadcastID(String broadcastID) {
		BroadcastID = broadcastID;
	}
	public String getPlayTime() {
		return playTime;
	}
	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}
	public String getBroadcastName() {
		return BroadcastName;
	}
	public void setBroadcastName(String broadcastName) {
		BroadcastName = broadcastName;
	}
	public String getLiveUrl() {
		return liveUrl;
	}
	public void setLiveUrl(String liveUrl) {
		this.liveUrl = liveUrl;
	}
	/**
	 * Declared after the accessors; field order has no effect on access, and the field starts as
	 * null like the others.
	 */
	private String liveUrl;

}
