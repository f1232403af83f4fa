/*
 * Describes one activity, with names, images, time span, limits and an enable flag, mostly as
 * strings. The two image getters do not return the stored value as is: they make sure it begins
 * with a fixed host prefix and add the prefix when it is missing. The setters store raw input, so
 * a value read back can differ from the value set.
 */
package com.ixtalor.sdjjradio.pojos;

import java.io.Serializable;

public class HDListBean implements Serializable {
	/**
	 * Fixed stream version id; instances serialized under a different id will not deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String activeName;  			// 活动名称
	private String imgS;        			// 图片小
	private String imgL;        			// 图片大
	private String status;       			// 投票状态
	private String beginTime;    			// 开始时间
	private String endTime;      			// 结束时间
	private String pkActiveId;   			// 活动ID
	private String activeType;   			// 活动类型
	private String prize;        			// 奖品说明
	private String voteLimit;    			// 次数限制
	private String content;      			// 活动内容
	private String worksNum;     			// 作品个数
	/**
	 * Boxed and initialised to false, so getQiYong returns false until set; setQiYong(null) stores
	 * null, and unboxing that throws.
	 */
	private Boolean qiYong = false; 	 	// 启用状态

	public Boolean getQiYong() {
		return qiYong;
	}

	public void setQiYong(Boolean qiYong) {
		this.qiYong = qiYong;
	}

	public String getActiveName() {
		return activeName;
	}

	public void setActiveName(String activeName) {
		this.activeName = activeName;
	}

	public String getImgS() {
		// A value that already starts with the prefix comes back unchanged; otherwise the prefix
		// is prepended, so "a/b.jpg" becomes the prefix followed by "a/b.jpg". Null yields the
		// prefix followed by the text "null", because string concatenation renders null that way.
		return imgS != null && imgS.startsWith("http://s.media.example/") ? imgS
				: "http://s.media.example/" + imgS;
	}

	public void setImgS(String imgS) {
		this.imgS = imgS;
	}

	public String getImgL() {
		// Same rule as getImgS, applied to the large image.
		return imgL != null && imgL.startsWith("http://s.media.example/") ? imgL
				: "http://s.media.example/" + imgL;
	}

	public void setImgL(String imgL) {
		this.imgL = imgL;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getPkActiveId() {
		return pkActiveId;
	}

	public void setPkActiveId(String pkActiveId) {
		this.pkActiveId = pkActiveId;
	}

	public String getActiveType() {
		return activeType;
	}

	public void setActiveType(String activeType) {
		this.activeType = activeType;
	}

	public String getPrize() {
		return prize;
	}

	public void setPrize(String prize) {
		this.prize = prize;
	}

	public String getVoteLimit() {
		return voteLimit;
	}

	public void setVoteLimit(String voteLimit) {
		this.voteLimit = voteLimit;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getWorksNum() {
		return worksNum;
	}

	public void setWorksNum(String worksNum) {
		this.worksNum = worksNum;
	}
}
