/*
 * Groups a customer id, an activity id and a works id as three strings, with plain accessors and
 * no check that they refer to anything.
 */
package com.ixtalor.sdjjradio.pojos;

public class HDVoteTableBean {
	private String customerId;
	private String activityId;
	private String worksId;
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getActivityId() {
		return activityId;
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	public String getWorksId() {
		return worksId;
	}
	public void setWorksId(String worksId) {
		this.worksId = worksId;
	}
	
}
