/*
 * Describes one top advertisement with a numeric id, type and limit plus string names, addresses
 * and positions. It can be built empty and filled by setters, or filled at once by the full
 * constructor.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 顶部广告bean
 */
public class TopAdItem {
	private int advertisementId;
	private String advName;
	private String adveUrl;
	private String targetUrl;
	private int targetType;
	private int showTypeLimit;
	private String positions;
	
	/**
	 * Leaves the int fields at 0 and the strings null.
	 */
	public TopAdItem(){}
	
	public TopAdItem(int advertisementId, String advName, String adveUrl,
			String imgurl, int targetType, int showTypeLimit,String positions) {
		this.advertisementId = advertisementId;
		this.advName = advName;
		this.adveUrl = adveUrl;
		// The imgurl argument is stored as targetUrl, while adveUrl comes from its own argument,
		// so callers must pass them in that order.
		this.targetUrl = imgurl;
		this.targetType = targetType;
		this.showTypeLimit = showTypeLimit;
		this.positions = positions;	
	}
	
	
	public int getAdvertisementId() {
		return advertisementId;
	}
	public void setAdvertisementId(int advertisementId) {
		this.advertisementId = advertisementId;
	}
	public String getAdvName() {
		return advName;
	}
	public void setAdvName(String advName) {
		this.advName = advName;
	}
	public String getAdveUrl() {
		return adveUrl;
	}
	public void setAdveUrl(String adveUrl) {
		this.adveUrl = adveUrl;
	}
	public String getTargetUrl() {
		return targetUrl;
	}
	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
	public int getTargetType() {
		return targetType;
	}
	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}
	public int getShowTypeLimit() {
		return showTypeLimit;
	}
	public void setShowTypeLimit(int showTypeLimit) {
		this.showTypeLimit = showTypeLimit;
	}
	public String getPositions() {
		return positions;
	}
	public void setPositions(String positions) {
		this.positions = positions;
	}
}
