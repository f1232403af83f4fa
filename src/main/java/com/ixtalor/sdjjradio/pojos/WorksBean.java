/*
 * Serializable holder for one activity work, with serialVersionUID fixed at 1. Counts and sizes
 * are kept as strings. Type, works type, status, support count and the activity and work ids can
 * be changed after loading.
 */
package com.ixtalor.sdjjradio.pojos;

import java.io.Serializable;

/**
 * 活动作品bean；评论数是服务器的 commitNum 节点
 */
public class WorksBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String worksId;
	private String worksName;
	private String img;
	private String runTime;
	private String createTime;
	private String supportNum;
	private String playCount;
	private String type;
	private String worksUrl;
	/**
	 * workWidth, workHeight and checkTime have no accessor in this class.
	 */
	private String workWidth;
	private String workHeight;
	/**
	 * Named after the server's commitNum node, but exposed through getCommentNum and
	 * setCommentNum.
	 */
	private String commitNum;
	private String worksType;
	private String status;
	private String checkTime;
	private String activityId;

	public String getWorksId() {
		return worksId;
	}

	public void setWorksId(String worksId) {
		this.worksId = worksId;
	}

	public String getWorksName() {
		return worksName;
	}

	public String getImg() {
		return img;
	}

	public String getRunTime() {
		return runTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getSupportNum() {
		return supportNum;
	}

	public void setSupportNum(String supportNum) {
		this.supportNum = supportNum;
	}

	public String getPlayCount() {
		return playCount;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getWorksUrl() {
		return worksUrl;
	}

	public String getWorksType() {
		return worksType;
	}

	public void setWorksType(String worksType) {
		this.worksType = worksType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getCommentNum() {
		return commitNum;
	}

	public void setCommentNum(String commentNum) {
		this.commitNum = commentNum;
	}
}
