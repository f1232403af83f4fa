/*
 * Carries one column's id, image address, name, update time and type as strings, set and read
 * through plain accessors with no validation.
 */
package com.ixtalor.sdjjradio.pojos;

/**
 * 栏目bean
 */
public class ColumnBean {
	private String columnID;
	private String imgURL;
	private String columnName;
	/**
	 * Stored as the text it was given; nothing here parses or orders it, so any date comparison is
	 * left to the caller.
	 */
	private String updateTime;
	private String type;

	public String getColumnID() {
		return columnID;
	}

	public void setColumnID(String columnID) {
		this.columnID = columnID;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
