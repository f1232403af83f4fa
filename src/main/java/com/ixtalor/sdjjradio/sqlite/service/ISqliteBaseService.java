/*
 * Generic SQLite contract for caching beans of type T in tables. It covers counting, paged
 * searching, inserting, deleting, and recording an update time with a total count. Conditions are
 * passed as an array of column names with a matching array of values.
 */
package com.ixtalor.sdjjradio.sqlite.service;

import java.util.List;

/**
 * sqlite 公共操作接口，由 SqliteAbstractService 实现
 */
public interface ISqliteBaseService<T> {

	public int searchCount(String tableName, String[] conditionColumns, String[] conditionColumnValues);

	/**
	 * beginNum and step give the page's start and size.
	 */
	public int searchCountByPage(String tableName, String[] conditionColumns, String[] conditionColumnValues, int beginNum, int step);

	/**
	 * columns lists the table columns to write from each bean of pojoObj's class.
	 */
	public int insertList(String tableName, String[] columns, Class<T> pojoObj, List<T> pojoObjectLst);

	public List<T> searchList(String tableName, String[] columns, String[] conditionColumns, String[] conditionColumnValues, int beginIndex, int step, Class<T> pojoObj);

	/**
	 * Same as the shorter search, with ordering given by a column array and a matching array of
	 * order values.
	 */
	public List<T> searchList(String tableName, String[] columns, String[] conditionColumns, String[] conditionColumnValues, String[] orderByColumns, String[] orderByColumnValues, int beginIndex, int step, Class<T> pojoObj);

	public void deleteTableData(String tableName, String[] conditionColumns, String[] conditionColumnValues);

	/**
	 * Records updateTime and totalCount for the rows matching the conditions.
	 */
	public void updateTimeTable(String tableName, String[] conditionColumns, String[] conditionColumnValues, String updateTime, int totalCount);

	public String searchUpdateTimeByTableName(String tableName, String[] conditionColumns, String[] conditionColumnValues);
}
