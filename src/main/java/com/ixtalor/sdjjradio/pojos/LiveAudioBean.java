/*
 * Carries one live schedule entry, made up of an id, a time, a program name and two status values,
 * all stored as strings through plain accessors.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 直播列表bean
 */
public class LiveAudioBean {
	private String broadcastProgramRealationId;
	private String liveTime;
	private String programName;
	/**
	 * isNowPlay and orderStatus have no default and stay null until set; they hold plain text, and
	 * no fixed set of values is enforced here.
	 */
	private String isNowPlay;
	private String orderStatus;
	public String getBroadcastProgramRealationId() {
		return broadcastProgramRealationId;
	}
	public void setBroadcastProgramRealationId(String broadcastProgramRealationId) {
		this.broadcastProgramRealationId = broadcastProgramRealationId;
	}
	public String getLiveTime() {
		return liveTime;
	}
	public void setLiveTime(String liveTime) {
		this.liveTime = liveTime;
	}
	public String getProgramName() {
		return programName;
	}
	public void setProgramName(String programName) {
		this.programName = programName;
	}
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
}
