/*
 * Keeps a broadcast id, time and name as three strings, read and written through plain accessors
 * with no validation or defaults, so each starts as null.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 预约bean
 */

public class OrderBean {
	private String broadcastID;
	private String broadcastTime;
	private String broadcastName;

	public String getBroadcastID() {
		return broadcastID;
	}

	public void setBroadcastID(String broadcastID) {
		this.broadcastID = broadcastID;
	}

	public String getBroadcastName() {
		return broadcastName;
	}

	public void setBroadcastName(String broadcastName) {
		this.broadcastName = broadcastName;
	}

	public String getBroadcastTime() {
		return broadcastTime;
	}

	public void setBroadcastTime(String broadcastTime) {
		this.broadcastTime = broadcastTime;
	}

}
