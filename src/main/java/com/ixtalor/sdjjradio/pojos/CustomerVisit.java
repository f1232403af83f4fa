/*
 * Collects the fields of one visit record: the app, the program or channel visited, counts and
 * timing. Values pass through plain getters and setters with no checks, defaults or derived
 * fields. Numeric ids and counters are Integer, so each starts as null, and unboxing an unset one
 * into an int throws NullPointerException. Times are mostly strings, while endTime is a
 * java.util.Date. Unlike several neighbouring beans, it is not Serializable.
 */
package com.ixtalor.sdjjradio.pojos;

import java.util.Date;

public class CustomerVisit {

private String visitName;
private Integer sortId;
private Integer appId;
private String appName;
/**
 * downloadTime and playTime are strings too, so they are neither parsed nor checked here.
 */
private String downloadTime;
private String appType;
private String platformVersion;
private String playTime;
/**
 * Has no default and stays null until setIsMounth is called.
 */
private String isMounth;
private String programImage;
private Integer programRecordsId;
private Integer channelId;
private Integer tvColumnId;
private String programName;
private String visitType;
/**
 * visitValue, pageView and viewTimes are stored as given; nothing here adds to them or rejects
 * negative values, so any counting happens in the caller.
 */
private Integer visitValue;
private Integer pageView;
private Integer viewTimes;
/**
 * createTime and viewLength are free text, in whatever format the setter received.
 */
private String createTime;
private String viewLength;
/**
 * The only Date field; getEndTime returns the stored object itself, so a change a caller makes to
 * it shows up in this record.
 */
private Date endTime;

public String getVisitName() {
	return visitName;
}
public void setVisitName(String visitName) {
	this.visitName = visitName;
}
public Integer getSortId() {
	return sortId;
}
public void setSortId(Integer sortId) {
	this.sortId = sortId;
}
public Integer getAppId() {
	return appId;
}
public void setAppId(Integer appId) {
	this.appId = appId;
}
public String getAppName() {
	return appName;
}
public void setAppName(String appName) {
	this.appName = appName;
}
public String getDownloadTime() {
	return downloadTime;
}
public void setDownloadTime(String downloadTime) {
	this.downloadTime = downloadTime;
}
public String getAppType() {
	return appType;
}
public void setAppType(String appType) {
	this.appType = appType;
}
public Integer getProgramRecordsId() {
	return programRecordsId;
}
public void setProgramRecordsId(Integer programRecordsId) {
	this.programRecordsId = programRecordsId;
}
public Integer getChannelId() {
	return channelId;
}
public void setChannelId(Integer channelId) {
	this.channelId = channelId;
}
public Integer getTvColumnId() {
	return tvColumnId;
}
public void setTvColumnId(Integer tvColumnId) {
	this.tvColumnId = tvColumnId;
}
public String getVisitType() {
	return visitType;
}
public void setVisitType(String visitType) {
	this.visitType = visitType;
}
public Integer getVisitValue() {
	return visitValue;
}
public void setVisitValue(Integer visitValue) {
	this.visitValue = visitValue;
}
public Integer getPageView() {
	return pageView;
}
public void setPageView(Integer pageView) {
	this.pageView = pageView;
}
public Integer getViewTimes() {
	return viewTimes;
}
public void setViewTimes(Integer viewTimes) {
	this.viewTimes = viewTimes;
}
public String getCreateTime() {
	return createTime;
}
public void setCreateTime(String createTime) {
	this.createTime = createTime;
}
public Date getEndTime() {
	return endTime;
}
public void setEndTime(Date endTime) {
	this.endTime = endTime;
}

public String getProgramName() {
	return programName;
}
public void setProgramName(String programName) {
	this.programName = programName;
}
public String getPlatformVersion() {
	return platformVersion;
}
public void setPlatformVersion(String platformVersion) {
	this.platformVersion = platformVersion;
}
public String getViewLength() {
	return viewLength;
}
public void setViewLength(String viewLength) {
	this.viewLength = viewLength;
}
public String getProgramImage() {
	return programImage;
}
public void setProgramImage(String programImage) {
	this.programImage = programImage;
}
public String getIsMounth() {
	return isMounth;
}
public void setIsMounth(String isMounth) {
	this.isMounth = isMounth;
}
public String getPlayTime() {
	return playTime;
}
public void setPlayTime(String playTime) {
	this.playTime = playTime;
}

}
