/*
 * Generic base for SQLite access services on the database file sdjjgb.db. The public methods
 * create a new CommonSQLiteOpenHelper, build SQL text or ContentValues from a table name plus
 * parallel arrays of column names and values, run the statement, then close the connection they
 * opened. Rows map to and from objects of T by reflection: a column pairs with the declared field
 * of the same name, read by getValueFromObject on insert and written by setValueToObject on
 * search. Each public method holds the instance's monitor for its whole body, so calls on one
 * instance run one at a time. UpdateTimeTable keeps one record per table name and concatenated
 * condition values; updateTimeTable writes it, and the two searchUpdateTime methods read it.
 */
package com.ixtalor.sdjjradio.sqlite.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixtalor.sdjjradio.sqlite.CommonSQLiteOpenHelper;
import com.ixtalor.sdjjradio.utils.PrintLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有sqlite的service类的基类，公共操作放到这里面
 */
public class SqliteAbstractService<T> implements ISqliteBaseService<T> {

    /**
     * 打印日志
     */
    public String TAG = this.getClass().getSimpleName();
    /**
     * 上下文
     */
    protected Context context;

    /**
     * The context is only stored here, and each CommonSQLiteOpenHelper that the methods create
     * receives it. No database is opened until a method runs.
     */
    public SqliteAbstractService(Context context) {
        this.context = context;
    }

    /**
     * Counts the rows of tableName whose listed columns equal the given values. It selects every
     * matching row and reads the cursor's row count. Example: columns {a,b} with values {x,y}
     * build SELECT * FROM t WHERE 1=1 AND a= 'x' AND b= 'y'. With conditionColumns null the query
     * counts the whole table.
     */
    @Override
    public int searchCount(String tableName, String[] conditionColumns,
                           String[] conditionColumnValues) {
        try {
            synchronized (this) {

                // count starts at 0, so both an argument mismatch and a failed query report 0 to
                // the caller.
                int count = 0;
                // A value array that is null, or longer or shorter than the column array, returns
                // 0 before any SQL is built. Values passed with a null column array are ignored.
                if (conditionColumns != null) {
                    if (conditionColumnValues == null
                            || (conditionColumns.length != conditionColumnValues.length)) {
                        PrintLog.printDebug(TAG, "字段个数和参数个数不匹配!");
                        return count;
                    }
                }
                StringBuilder SQL = new StringBuilder();
                SQL.append(" SELECT * FROM ");
                SQL.append(tableName);
                // The always-true 1=1 lets every condition be appended with the same leading AND,
                // whether there are zero conditions or many.
                SQL.append(" WHERE 1=1 ");
                if (conditionColumns != null && conditionColumnValues != null) {
                    for (int j = 0; j < conditionColumns.length; j++) {
                        SQL.append(" AND ");
                        SQL.append(conditionColumns[j]);
                        SQL.append("=");
                        SQL.append(" '");
                        // Each value goes in as a quoted SQL string literal with its single quotes
                        // doubled by escapeSqlValue. Column and table names are inserted unquoted,
                        // exactly as given.
                        SQL.append(escapeSqlValue(conditionColumnValues[j]));
                        SQL.append("' ");
                    }
                }
                try {
                    // A new helper and connection are made per call. The connection is closed only
                    // when the query completes without throwing.
                    CommonSQLiteOpenHelper util = new CommonSQLiteOpenHelper(
                            context,
                            "sdjjgb.db");
                    SQLiteDatabase db = util.getReadableDatabase();
                    Cursor c = db.rawQuery(SQL.toString(), null);
                    if (c != null) {
                        count = c.getCount();
                        c.close();
                    }
                    db.close();
                } catch (Exception ex) {
                    PrintLog.printDebug(TAG, "执行SQL：" + SQL + "报错。");
                }
                return count;
            }
        } catch (Exception ex1) {
            // Reached only by exceptions thrown outside the inner try; the result is 0, as on
            // every other failure path.
            ex1.printStackTrace();
            try {
                return 0;
            } catch (Exception ex3) {
                ex3.printStackTrace();
                return 0;
            }

        }
    }

    /**
     * Applies the same filter as searchCount and adds LIMIT beginNum,step, where SQLite reads the
     * first number as the offset and the second as the row count. It therefore returns how many
     * rows fall inside that page. Example: 25 matching rows, beginNum 20 and step 10 give 5.
     */
    @Override
    public int searchCountByPage(String tableName, String[] conditionColumns,
                                 String[] conditionColumnValues, int beginNum, int step) {
        try {
            synchronized (this) {

                int count = 0;
                if (conditionColumns != null) {
                    if (conditionColumnValues == null
                            || (conditionColumns.length != conditionColumnValues.length)) {
                        PrintLog.printDebug(TAG, "字段个数和参数个数不匹配!");
                        return count;
                    }
                }
                // The SQL is built exactly as in searchCount, and the limit clause is appended
                // after the last condition.
                StringBuilder SQL = new StringBuilder();
                SQL.append(" SELECT * FROM ");
                SQL.append(tableName);
                SQL.append(" WHERE 1=1 ");
                if (conditionColumns != null && conditionColumnValues != null) {
                    for (int j = 0; j < conditionColumns.length; j++) {
                        SQL.append(" AND ");
                        SQL.append(conditionColumns[j]);
                        SQL.append("=");
                        SQL.append(" '");
                        SQL.append(escapeSqlValue(conditionColumnValues[j]));
                        SQL.append("' ");
                    }
                }
                // 加入分页语句
                SQL.append(" limit " + beginNum + "," + step);
                // Opening, querying and closing follow searchCount; any failure in this block
                // leaves count at 0 and logs the SQL text.
                try {
                    CommonSQLiteOpenHelper util = new CommonSQLiteOpenHelper(
                            context,
                            "sdjjgb.db");
                    SQLiteDatabase db = util.getReadableDatabase();
                    Cursor c = db.rawQuery(SQL.toString(), null);
                    if (c != null) {
                        count = c.getCount();
                        c.close();
                    }
                    db.close();
                } catch (Exception ex) {
                    PrintLog.printDebug(TAG, "执行SQL：" + SQL + "报错。");
                }
                return count;

            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
            try {
                return 0;
            } catch (Exception ex3) {
                ex3.printStackTrace();
                return 0;
            }

        }
    }

    /**
     * 插入数据
     *
     * @param tableName     表名
     * @param columns       列名数组
     * @param pojoObj       此表对应的java对象
     * @param pojoObjectLst 要插入的数据集合
     * @return 成功插入的条数
     */
    @Override
    public int insertList(String tableName, String[] columns, Class<T> pojoObj,
                          List<T> pojoObjectLst) {
        // Checks run in this order: a non-empty table name, a non-null list, every given column
        // present in the table, and then a non-null pojoObj. A failure logs or prints and yields
        // 0. The pojoObj check runs only on the path where columns is given.
        try {
            synchronized (this) {

                int count = 0;
                // The helper is shared by the column-check connection and the later write
                // connection.
                CommonSQLiteOpenHelper util = new CommonSQLiteOpenHelper(
                        context,
                        "sdjjgb.db");
                // A null or empty table name skips all work and falls to the else branch, which
                // logs the problem and returns 0.
                if (tableName != null && !"".equals(tableName)) {
                    if (pojoObjectLst == null) {
                        try {
                            throw new Exception("参数不合法:要插入的数据list为null!");
                        } catch (Exception ex) {
                            PrintLog.printDebug(TAG, "插入数据异常" + ex.getMessage());
                            return 0;
                        }
                    }
                    // Column names are checked against the table only when columns is supplied.
                    // With columns null, each reflected field is checked during the insert loop
                    // instead.
                    if (columns != null) {// 判断字段是否合法
                        SQLiteDatabase tempDb = null;
                        try {
                            // A separate connection is opened just for the column checks. It is
                            // closed again before the write connection is taken.
                            tempDb = util.getReadableDatabase();
                        } catch (Exception ex) {
                            PrintLog.printDebug(TAG,
                                    "插入数据异常" + ex.getMessage());
                            return 0;
                        }
                        if (tempDb == null) {
                            return 0;
                        }
                        // isFieldExistInTable trims each name before comparing, so a name padded
                        // with spaces still passes this check.
                        for (int i = 0; i < columns.length; i++) {
                            if (!isFieldExistInTable(tempDb, tableName,
                                    columns[i].trim())) {
                                try {
                                    throw new Exception("参数不合法:列"
                                            + columns[i] + "不存于表" + tableName
                                            + "中!");
                                } catch (Exception ex) {
                                    PrintLog.printDebug(TAG, "插入数据异常" + ex.getMessage());
                                    tempDb.close();
                                    return 0;
                                }
                            }
                        }
                        // Only the columns path reaches this pojoObj null check. With columns
                        // null, a null pojoObj fails at the class comparison that follows.
                        if (pojoObj == null) {
                            try {
                                throw new Exception("参数不合法:必须要指定要插入数据的pojo类型!");
                            } catch (Exception ex) {
                                PrintLog.printDebug(TAG, "插入数据异常" + ex.getMessage());
                                tempDb.close();
                                return 0;
                            }
                        }

                        // The check connection is closed here, so the write connection opened
                        // below is the only one open while rows are inserted.
                        if (tempDb != null) {
                            try {
                                tempDb.close();
                            } catch (Exception ex) {
                                PrintLog.printDebug(TAG,
                                        "关闭数据库异常" + ex.getMessage() + ","
                                                + ex.toString());
                            }
                        }
                        tempDb.close();

                    }
                    // 判断列表中项的类型是否== pojo类型
                    if (pojoObjectLst.get(0).getClass() == pojoObj) {
                        // Reached only when the first element's runtime class equals pojoObj
                        // exactly, so a subclass instance does not match. An empty list makes
                        // get(0) throw, and the outer catch turns that into 0.
                        SQLiteDatabase db = null;
                        try {
                            // If the database cannot be opened for writing, the method returns 0
                            // without inserting anything.
                            db = util.getWritableDatabase();
                        } catch (Exception ex) {
                            return 0;
                        }
                        if (db != null) {
                            for (T obj : pojoObjectLst) {
                                PrintLog.printInfor(TAG, "第" + (count + 1)
                                        + "行构建插入数据开始.................");

                                // Each object gets a fresh ContentValues. It is filled either from
                                // the named columns or from every declared field that exists as a
                                // table column.
                                ContentValues cv = new ContentValues();
                                if (columns != null) {// 用户自行设置列
                                    for (int i = 0; i < columns.length; i++) {// 将字段对应的值赋值
                                        // getValueFromObject reads the declared field whose name
                                        // is the column name. A missing field and a null field
                                        // both give null, and that column is then left out of the
                                        // row.
                                        Object obj2 = getValueFromObject(
                                                obj, columns[i]);
                                        if (obj2 == null) {
                                            PrintLog.printDebug(
                                                    TAG,
                                                    "没有从pojo对象里取得列名："
                                                            + columns[i]
                                                            + "对应的字段值,带设为null!");
                                        } else {
                                            // Only Integer, String, Float, Double, Boolean and
                                            // Long values are put. A value of any other type, such
                                            // as a Short or a Date, is dropped without a log line.
                                            // Primitive fields arrive boxed, so an int field
                                            // matches the Integer branch.
                                            if (obj2 instanceof Integer) {
                                                cv.put(columns[i],
                                                        (Integer) obj2);
                                            } else if (obj2 instanceof String) {
                                                cv.put(columns[i],
                                                        (String) obj2);
                                            } else if (obj2 instanceof Float) {
                                                cv.put(columns[i],
                                                        (Float) obj2);
                                            } else if (obj2 instanceof Double) {
                                                cv.put(columns[i],
                                                        (Double) obj2);
                                            } else if (obj2 instanceof Boolean) {
                                                cv.put(columns[i],
                                                        (Boolean) obj2);
                                            } else if (obj2 instanceof Long) {
                                                cv.put(columns[i],
                                                        (Long) obj2);
                                            }
                                        }
                                    }
                                } else {// 自动反射字段值
                                    // getDeclaredFields returns only the fields declared on the
                                    // object's own class, not inherited ones, and it includes
                                    // static fields. A field is kept only when a table column of
                                    // the same name exists.
                                    Field fields[] = obj.getClass()
                                            .getDeclaredFields();
                                    for (int i = 0; i < fields.length; i++) {
                                        String fieldName = fields[i]
                                                .getName();
                                        // This schema query runs once per field for every object,
                                        // on the same write connection that performs the inserts.
                                        if (!isFieldExistInTable(db,
                                                tableName, fieldName)) {
                                            PrintLog.printDebug(
                                                    TAG,
                                                    pojoObj.getName()
                                                            + "对象中的"
                                                            + fieldName
                                                            + "字段在数据表"
                                                            + tableName
                                                            + "中不存在，不插入数据表");
                                            continue;
                                        }
                                        Object obj2 = getValueFromObject(
                                                obj, fieldName);
                                        if (obj2 == null) {
                                            PrintLog.printDebug(TAG,
                                                    "没有从pojo对象里取得："
                                                            + fields[i]
                                                            .getName()
                                                            + "对应的字段值,代替设为null放到数据表!");
                                        } else {
                                            // These branches use the same type dispatch as the
                                            // explicit-column path above, keyed by the field name
                                            // instead.
                                            if (obj2 instanceof Integer) {
                                                cv.put(fieldName,
                                                        (Integer) obj2);
                                            } else if (obj2 instanceof String) {
                                                cv.put(fieldName,
                                                        (String) obj2);
                                            } else if (obj2 instanceof Float) {
                                                cv.put(fieldName,
                                                        (Float) obj2);
                                            } else if (obj2 instanceof Double) {
                                                cv.put(fieldName,
                                                        (Double) obj2);
                                            } else if (obj2 instanceof Boolean) {
                                                cv.put(fieldName,
                                                        (Boolean) obj2);
                                            } else if (obj2 instanceof Long) {
                                                cv.put(fieldName,
                                                        (Long) obj2);
                                            }
                                        }
                                    }

                                }
                                // An object that yields no storable value is skipped. It is not
                                // counted, and no insert is attempted for it.
                                if (cv.size() == 0) {// 若没有数据做插入，则继续进行下一条数据操作
                                    continue;
                                }
                                // insert returns -1 when SQLite rejects the row. Here the result
                                // only chooses which log line is written.
                                if (db.insert(tableName, null, cv) != -1) {
                                    PrintLog.printInfor(TAG, "第" + (count)
                                            + "行数据插入成功");
                                } else {
                                    PrintLog.printInfor(TAG, "第" + (count)
                                            + "行数据插入失败");
                                }
                                // count rises for every object that reached insert, whichever log
                                // line was written. The log numbering uses count before this
                                // increment, so the first row is logged as row 0.
                                count++;
                            }
                            if (db != null) {
                                db.close();
                            }
                            // The write connection is closed before returning, after the last
                            // object has been processed.
                            return count;
                        }
                    } else {
                        // A class mismatch only prints the stack trace. Control then reaches the
                        // final return with count still 0.
                        try {
                            throw new Exception("类型不匹配:List中的项不是"
                                    + pojoObj.getName() + "类型的");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    try {
                        throw new Exception("表名不合法");
                    } catch (Exception ex) {
                        PrintLog.printDebug(TAG, "插入数据异常" + ex.getMessage());
                    }
                }

                // Reached after a class mismatch, an invalid table name or a null write database.
                // On each of these paths count is still 0.
                return count;

            }
        } catch (Exception ex2) {
            // Exceptions not caught inside, such as get(0) on an empty list, end here with 0.
            PrintLog.printDebug(TAG, "插入数据失败" + ex2.getMessage());
            return 0;
        }

    }

    /**
     * 判断数据表中字段名称是否存在
     */
    private boolean isFieldExistInTable(SQLiteDatabase db, String tablename,
                                        String fieldName) {
        // Reads the table's column names with a query whose WHERE 1<>1 matches no rows, so the
        // cursor carries only the column metadata. Names are compared with equals, which is
        // case-sensitive, against the trimmed fieldName. Example: a table with column Title gives
        // false for title.
        boolean result = false;
        if (db != null && tablename != null && fieldName != null) {
            try {
                // The caller owns db. This method closes only its cursor and leaves the connection
                // open for the caller's next check or insert.
                Cursor c = db.rawQuery("Select * from " + tablename
                        + " WHERE 1<>1 ", null);
                for (int i = 0; i < c.getColumnCount(); i++) {
                    String fieldStr = c.getColumnName(i);
                    if (fieldStr.equals(fieldName.trim())) {
                        result = true;
                        break;
                    }
                }
                c.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(TAG, String.valueOf(ex.getMessage()));
            }
        }
        return result;
    }

    /**
     * 得到数据表中所有列
     */
    private String[] getAllColumnNames(CommonSQLiteOpenHelper util,
                                       String tablename) {
        // Returns null when util is null, an empty array when the query fails, and otherwise every
        // column name in table order. It uses the same no-row query as isFieldExistInTable.
        String result[] = null;
        if (util != null) {
            try {
                SQLiteDatabase db = util.getReadableDatabase();
                Cursor c = db.rawQuery("Select * from " + tablename
                        + " WHERE 1<>1 ", null);
                result = new String[c.getColumnCount()];
                for (int i = 0; i < c.getColumnCount(); i++) {
                    String fieldStr = c.getColumnName(i);
                    result[i] = fieldStr;
                }
                c.close();
                // Unlike isFieldExistInTable, this method opens its own connection and closes it
                // itself.
                db.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                result = new String[0];
            }
        }
        return result;
    }

    /**
     * 通过反射从对象中获取字段值
     */
    private Object getValueFromObject(Object obj, String fieldName) {
        // Looks the field up by trimmed name on the object's own class only, so fields inherited
        // from a superclass are not found. A missing field prints the exception and returns null,
        // the same result as a field whose value is null.
        Class<? extends Object> cl = obj.getClass();
        Object value = null;
        try {
            Field field = cl.getDeclaredField(fieldName.trim());
            // setAccessible lets private fields be read. It is switched back after the read, but
            // an exception thrown by get skips that reset.
            field.setAccessible(true);
            value = field.get(obj);
            field.setAccessible(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 通过反射给对象的字段赋值
     */
    private boolean setValueToObject(Object obj, String fieldName,
                                     String fieldValue) {
        // Converts a column's text to the field's declared type and sets it. The result is true
        // when the field exists and the text parses. A null value is only logged and returns
        // false, leaving the field at the value given by the no-argument constructor.
        boolean result = false;
        if (obj != null && fieldName != null) {
            if (fieldValue == null) {
                PrintLog.printDebug(TAG, "没有为对象" + obj.getClass().getName()
                        + "的" + fieldName + "字段赋值,因为要赋的值为null");
            } else {
                Field f;
                try {
                    // Unlike getValueFromObject, the field name is not trimmed here, so it must
                    // match the declared name exactly.
                    f = obj.getClass().getDeclaredField(fieldName);
                    f.setAccessible(true);
                    // Types are matched by their class names, which covers both boxed and
                    // primitive forms. Example: "42" into an int field goes through
                    // Integer.parseInt, and the boxed Integer is unboxed by Field.set.
                    String type = f.getType().getName();
                    if ("java.lang.String".equals(type)) {
                        // String fields receive the trimmed text, so leading and trailing spaces
                        // stored in the column are lost.
                        f.set(obj, fieldValue.trim());
                    } else if ("java.lang.Integer".equals(type)
                            || "int".equals(type)) {
                        // Text with a decimal part, such as "3.0", makes Integer.parseInt throw
                        // NumberFormatException. That is caught below and the method returns
                        // false.
                        f.set(obj, Integer.parseInt(fieldValue));
                    } else if ("java.lang.Float".equals(type)
                            || "float".equals(type)) {
                        f.set(obj, Float.parseFloat(fieldValue));
                    } else if ("java.lang.Double".equals(type)
                            || "double".equals(type)) {
                        f.set(obj, Double.parseDouble(fieldValue));
                    } else if ("java.lang.Boolean".equals(type)
                            || "boolean".equals(type)) {
                        // "true" in any letter case and the stored integer text "1" give true.
                        // Every other text gives false.
                        f.set(obj, Boolean.parseBoolean(fieldValue)
                                || "1".equals(fieldValue.trim()));
                    } else if ("java.lang.Long".equals(type)
                            || "long".equals(type)) {
                        f.set(obj, Long.parseLong(fieldValue));
                    }
                    // A field of any type not listed above is left unset, yet result still becomes
                    // true.
                    result = true;
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 查询数据表，返回T类型的数据列表
     *
     * @param tableName             要查询的数据表名称
     * @param columns               要查询的数据表列，null表示全部
     * @param conditionColumns      组成过虑条件的列
     * @param conditionColumnValues 组成过虑条件列的对应值
     * @param pojoObj               对应的pojo类类型
     * @param beginIndex           数据开始位置
     * @param step                  查多共取数据条数
      * @return 返回T类型的数据列表
     */
    @Override
    public List<T> searchList(String tableName, String[] columns,
                              String[] conditionColumns, String[] conditionColumnValues,
                              int beginIndex, int step, Class<T> pojoObj) {
        // Returns up to step rows starting at row beginIndex, each as a new T filled from the
        // row's text values by setValueToObject. It returns null for an unknown column name, a
        // condition count mismatch or a failure to instantiate T. Other exceptions yield an empty
        // list.
        try {
            synchronized (this) {

                // The list is filled row by row and returned after the cursor and connection are
                // closed.
                List<T> list = new ArrayList<T>();
                CommonSQLiteOpenHelper util = new CommonSQLiteOpenHelper(
                        context,
                        "sdjjgb.db");
                if (columns != null) {// 判断字段是否合法
                    // A short-lived connection is used only for the column-name checks and is
                    // closed before the query connection opens.
                    SQLiteDatabase tempDb = util.getReadableDatabase();
                    for (int i = 0; i < columns.length; i++) {
                        if (!isFieldExistInTable(tempDb, tableName,
                                columns[i].trim())) {
                            try {
                                throw new Exception("参数不合法:列" + columns[i]
                                        + "不存于表" + tableName + "中!");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                tempDb.close();
                                return null;
                            }
                        }
                    }
                    if (tempDb != null) {
                        tempDb.close();
                    }
                }
                // The condition arrays must be the same length. A null value array with non-null
                // columns also counts as a mismatch and returns null.
                if (conditionColumns != null) {
                    if (conditionColumnValues == null
                            || (conditionColumns.length != conditionColumnValues.length)) {
                        try {
                            throw new Exception("条件列名和条件列值参数个数不匹配!");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return null;
                        }
                    }
                }
                PrintLog.printInfor(TAG, "查询表" + tableName + "数据开始...");
                // Only the AND clauses are built here. db.query places them after " 1=1 " inside
                // its WHERE argument.
                StringBuilder SQL = new StringBuilder();
                if (conditionColumns != null) {
                    for (int j = 0; j < conditionColumns.length; j++) {
                        SQL.append(" AND ");
                        SQL.append(conditionColumns[j]);
                        SQL.append("=");
                        SQL.append(" '");
                        SQL.append(escapeSqlValue(conditionColumnValues[j]));
                        SQL.append("' ");
                    }
                }
                SQLiteDatabase db = util.getReadableDatabase();
                // The limit argument "beginIndex,step" becomes SQLite's LIMIT offset,count.
                // Example: beginIndex 40 and step 20 return rows 41 to 60 in SQLite's natural
                // order, since no ORDER BY is given.
                Cursor c = db.query(tableName, columns, " 1=1 "
                                + SQL.toString(), null, null, null, null, beginIndex
                                + "," + step
                );
                int tempCount = 0;
                PrintLog.printInfor(TAG, "共查询出:" + c.getCount() + "条数据");
                while (c.moveToNext()) {
                    try {
                        // newInstance needs an accessible no-argument constructor on T. Without
                        // one, the catches below close the cursor and the connection and return
                        // null, discarding the rows already mapped.
                        T obj = pojoObj.newInstance();
                        if (columns != null) {
                            for (int i = 0; i < columns.length; i++) {

                                // getString returns text for any stored type, for example an
                                // integer 5 comes back as "5". setValueToObject then parses it
                                // back into the field's type. A column missing from the cursor
                                // gives index -1, which makes getString throw, and the outer catch
                                // yields an empty list.
                                String ret = c.getString(c
                                        .getColumnIndex(columns[i]));
                                if (ret == null) {
                                    PrintLog.printDebug(TAG, "没有将列      "
                                            + columns[i] + "      赋值到pojo对象,因为数据库中该列的值为null!");
                                } else if (!setValueToObject(obj, columns[i], ret)) {
                                    PrintLog.printDebug(TAG, "将列"
                                            + columns[i]
                                            + "赋值到pojo对象失败,该pojo对象中不存在字段:"
                                            + columns[i]);
                                }
                            }
                        } else {
                            // With columns null, the query returns every column, so the names are
                            // read from the open cursor.
                            String descColumns[] = c.getColumnNames();
                            // A table column with no field of the same name on T, such as a key
                            // column the class does not declare, is logged and skipped, and the
                            // row is still added.
                            for (int i = 0; i < descColumns.length; i++) {
                                String ret = c.getString(c
                                        .getColumnIndex(descColumns[i]));
                                if (ret == null) {
                                    PrintLog.printDebug(TAG, "没有将列      "
                                            + descColumns[i]
                                            + "      赋值到pojo对象,因为数据库中该列的值为null!");
                                } else if (!setValueToObject(obj, descColumns[i],
                                        ret)) {
                                    PrintLog.printDebug(TAG, "将列      "
                                            + descColumns[i]
                                            + "     赋值到pojo对象失败,该pojo对象中不存在字段:"
                                            + descColumns[i]);
                                }
                            }
                        }
                        // The object is added even when some or all of its columns could not be
                        // set.
                        list.add(obj);
                        PrintLog.printInfor(TAG, "第" + (++tempCount)
                                + "行数据赋值到pojo对象" + pojoObj.getName() + "完毕");
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        c.close();
                        db.close();
                        return null;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        c.close();
                        db.close();
                        return null;
                    }
                }
                // Both the cursor and the connection are closed on the normal path, before the
                // list is returned.
                if (c != null) {
                    c.close();
                }
                db.close();
                return list;
            }
        } catch (Exception ex1) {
            // Exceptions not caught inside, such as an unknown table in the query, end here and
            // yield an empty list rather than null. Callers therefore see three outcomes: a filled
            // list, an empty list, or null.
            ex1.printStackTrace();
            try {
                return new ArrayList<T>();
            } catch (Exception ex2) {
                ex2.printStackTrace();
                return new ArrayList<T>();
            }
        }
    }

    /**
     * 查询数据表，返回T类型的数据列表
     *
     * @param pojoObj               对应的pojo类类型
     * @param tableName             要查询的数据表名称
     * @param columns               要查询的数据表列，null表示全部
     * @param conditionColumns      组成过虑条件的列
     * @param conditionColumnValues 组成过虑条件列的对应值
     * @param orderByColumns        组成排序条件的列
     * @param orderByColumnValues  组成排序的列对应的值
     * @param beginIndex           数据开始位置
     * @param step                  查多共取数据条数
      * @return 返回T类型的数据列表
     */
    @Override
    public List<T> searchList(String tableName, String[] columns,
                              String[] conditionColumns, String[] conditionColumnValues,
                              String[] orderByColumns, String[] orderByColumnValues,
                              int beginIndex, int step, Class<T> pojoObj) {
        // Validation and return values follow the overload without ordering. In addition, it
        // returns null when the two ordering arrays differ in length. That check runs only when
        // orderByColumnValues is non-null.
        try {
            synchronized (this) {

                // The same flow as the overload without ordering, with the extra ordering arrays
                // checked before the query is built.
                List<T> list = new ArrayList<T>();

                CommonSQLiteOpenHelper util = new CommonSQLiteOpenHelper(
                        context,
                        "sdjjgb.db");

                if (columns != null) {// 判断字段是否合法
                    SQLiteDatabase tempDb = util.getReadableDatabase();
                    for (int i = 0; i < columns.length; i++) {
                        if (!isFieldExistInTable(tempDb, tableName,
                                columns[i].trim())) {
                            try {
                                throw new Exception("参数不合法:列" + columns[i]
                                        + "不存于表" + tableName + "中!");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                tempDb.close();
                                return null;
                            }
                        }
                    }
                    if (tempDb != null) {
                        tempDb.close();
                    }
                }

                if (conditionColumns != null) {
                    if (conditionColumnValues == null
                            || (conditionColumns.length != conditionColumnValues.length)) {
                        try {
                            throw new Exception("条件列名和条件列值参数个数不匹配!");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return null;
                        }
                    }
                }

                // With orderByColumns null while orderByColumnValues is not, reading
                // orderByColumns.length throws NullPointerException. The outer catch turns that
                // into an empty list.
                if (orderByColumnValues != null) {
                    if (orderByColumns.length != orderByColumnValues.length) {
                        try {
                            throw new Exception("排序列名和排序列值参数个数不匹配!");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return null;
                        }
                    }
                }

                PrintLog.printInfor(TAG, "查询表" + tableName + "数据开始...");
                StringBuilder SQL = new StringBuilder();
                // The condition clauses follow the same format and escaping as the overload
                // without ordering.
                if (conditionColumns != null) {
                    for (int j = 0; j < conditionColumns.length; j++) {
                        SQL.append(" AND ");
                        SQL.append(conditionColumns[j]);
                        SQL.append("=");
                        SQL.append(" '");
                        SQL.append(escapeSqlValue(conditionColumnValues[j]));
                        SQL.append("' ");
                    }
                }

                // For each ordering column this writes "name direction,", taking the direction
                // text from orderByColumnValues. Example: {time,title} with {DESC,ASC} gives "time
                // DESC,title ASC,". With the value array null, only the names are written, and
                // each sorts ascending, SQLite's default.
                StringBuilder order = new StringBuilder();
                if (orderByColumns != null && orderByColumns.length != 0) {
                    for (int j = 0; j < orderByColumns.length; j++) {
                        order.append(orderByColumns[j]);
                        order.append(orderByColumnValues == null ? "" : " " + orderByColumnValues[j]);
                        order.append(",");
                    }

                }
                // The trailing comma is removed by dropping the last character, so "time
                // DESC,title ASC," becomes "time DESC,title ASC". An empty builder passes null,
                // which means no ORDER BY, and the limit works as in the other overload.
                SQLiteDatabase db = util.getReadableDatabase();
                // 没有排序列时不加排序条件
                Cursor c = db.query(tableName, columns, " 1=1 "
                                + SQL.toString(), null, null, null, order.length() == 0 ? null : order.toString()
                                .trim().substring(0, order.length() - 1), beginIndex
                                + "," + step
                );
                // tempCount is incremented in the start log before the row is mapped, and the
                // completion log repeats the same number.
                int tempCount = 0;
                PrintLog.printInfor(TAG, "共查询出:" + c.getCount() + "条数据");
                while (c.moveToNext()) {
                    PrintLog.printInfor(TAG, "开始将第" + (++tempCount)
                            + "行数据赋值到pojo对象" + pojoObj.getName() + "中去.......");
                    try {
                        // Instantiation and mapping follow the other overload; this one also logs
                        // each column that was set successfully.
                        T obj = pojoObj.newInstance();
                        if (columns != null) {
                            for (int i = 0; i < columns.length; i++) {
                                String ret = c.getString(c
                                        .getColumnIndex(columns[i]));

                                if (ret == null) {
                                    PrintLog.printDebug(TAG, "没有将列      "
                                            + columns[i] + "      赋值到pojo对象,因为数据库中该列的值为null!");
                                } else {
                                    // Success is logged with the column value itself, so every
                                    // mapped value appears in the info log.
                                    if (setValueToObject(obj, columns[i], ret)) {
                                        PrintLog.printInfor(TAG, "成功将列      "
                                                + columns[i] + "=" + ret
                                                + "     设置到pojo对象中");
                                    } else {
                                        PrintLog.printDebug(TAG, "将列"
                                                + columns[i]
                                                + "赋值到pojo对象失败,该pojo对象中不存在字段:"
                                                + columns[i]);
                                    }
                                }
                            }
                        } else {
                            // With columns null, the query returns every column, and the names are
                            // read from the open cursor.
                            String descColumns[] = c.getColumnNames();
                            for (int i = 0; i < descColumns.length; i++) {
                                String ret = c.getString(c
                                        .getColumnIndex(descColumns[i]));

                                if (ret == null) {
                                    PrintLog.printDebug(TAG, "没有将列      "
                                            + descColumns[i]
                                            + "      赋值到pojo对象,因为数据库中该列的值为null!");
                                } else {
                                    if (setValueToObject(obj, descColumns[i],
                                            ret)) {
                                        PrintLog.printInfor(TAG,
                                                "成功将列       " + descColumns[i]
                                                        + "=" + ret
                                                        + "      设置到pojo对象中");
                                    } else {
                                        PrintLog.printDebug(TAG, "将列      "
                                                + descColumns[i]
                                                + "     赋值到pojo对象失败,该pojo对象中不存在字段:"
                                                + descColumns[i]);
                                    }
                                }
                            }
                        }
                        // As in the other overload, the object is added even when none of its
                        // columns could be set.
                        list.add(obj);
                        PrintLog.printInfor(TAG, "第" + (tempCount) + "行数据赋值到pojo对象"
                                + pojoObj.getName() + "完毕");
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        c.close();
                        db.close();
                        return null;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        c.close();
                        db.close();
                        return null;
                    }
                }
                // The cursor and the connection are closed before the list is returned; the error
                // paths above close them themselves.
                if (c != null) {
                    c.close();
                }
                db.close();
                return list;
            }
        } catch (Exception ex1) {
            // Exceptions not caught inside end here and yield an empty list, in the same way as
            // the overload without ordering.
            ex1.printStackTrace();
            try {
                return new ArrayList<T>();
            } catch (Exception ex3) {
                ex3.printStackTrace();
                return new ArrayList<T>();
            }
        }
    }

    /**
     * 删除数据表
     *
     * @param tableName             表名
     * @param conditionColumns      组成过虑条件的列
     * @param conditionColumnValues 组成过虑条件的列对应的值
     */
    @Override
    public void deleteTableData(String tableName, String[] conditionColumns,
                                String[] conditionColumnValues) {
        // Deletes the rows of tableName that match every condition pair, or all rows when
        // conditionColumns is null. Lengths are not compared first. A shorter value array throws
        // ArrayIndexOutOfBoundsException in the loop, a null one throws NullPointerException, and
        // both are printed before any delete runs. Extra values are ignored.
        try {
            synchronized (this) {

                CommonSQLiteOpenHelper helper = new CommonSQLiteOpenHelper(
                        context, "sdjjgb.db");
                SQLiteDatabase db = null;

                try {
                    // If the database cannot be opened for writing, the method returns silently
                    // and nothing is deleted.
                    db = helper.getWritableDatabase();

                } catch (Exception ex) {
                    return;
                }
                if (db != null) {
                    StringBuilder SQL = new StringBuilder();
                    SQL.append(" DELETE FROM ");
                    SQL.append(tableName);
                    // With no conditions appended, WHERE 1=1 matches and deletes every row of the
                    // table.
                    SQL.append(" WHERE 1=1 ");
                    if (conditionColumns != null) {
                        for (int j = 0; j < conditionColumns.length; j++) {
                            SQL.append(" AND ");
                            SQL.append(conditionColumns[j]);
                            SQL.append("=");
                            SQL.append(" '");

                            // Values are quoted and escaped in the same way as in the count
                            // queries, and column names are written unquoted.
                            SQL.append(escapeSqlValue(conditionColumnValues[j]));

                            SQL.append("' ");
                        }
                    }
                    // getWhere serves only to pick the log message. It returns "" when conditions
                    // are absent, and also when every value is an empty string.
                    if (!getWhere(conditionColumns, conditionColumnValues)
                            .equals("")) {
                        PrintLog.printInfor(TAG, "删除" + tableName
                                + "表中过滤条件为" + SQL.toString() + "的行");
                    } else {
                        PrintLog.printInfor(TAG, "删除" + tableName
                                + "表中所有的数据!");
                    }
                    // The DELETE runs as a single statement. The number of rows removed is not
                    // reported.
                    db.execSQL(SQL.toString());
                    // 一定要关闭
                    db.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 更新时间表
     *
     * @param tableName             表名
     * @param conditionColumns      组成过虑条件的列
     * @param conditionColumnValues 组成过虑条件的列对应的值
     * @param updateTime            时间标志
     * @param totalCount            总条数
     */
    @SuppressWarnings("deprecation")
    @Override
    public void updateTimeTable(String tableName, String[] conditionColumns,
                                String[] conditionColumnValues, String updateTime, int totalCount) {
        // Inserts or updates the UpdateTimeTable record keyed by TableName and WitchLines, where
        // WitchLines is getWhere's concatenation of the condition values. Example: table news with
        // values {"12","3"} keys the record ("news","123"). The values {"1","23"} give the same
        // key and so share that record.
        try {
            synchronized (this) {

                // A count mismatch, including a null value array, only prints a stack trace.
                // Nothing is written.
                if (conditionColumns != null
                        && (conditionColumnValues == null
                        || (conditionColumns.length != conditionColumnValues.length))) {
                    try {
                        throw new Exception("字段个数和参数个数不匹配!");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    CommonSQLiteOpenHelper util = new CommonSQLiteOpenHelper(
                            context, "sdjjgb.db");
                    SQLiteDatabase db = util.getWritableDatabase();
                    String sql = "SELECT UpdateDateTime FROM UpdateTimeTable WHERE TableName='"
                            + escapeSqlValue(tableName) + "' ";
                    // With conditionColumns null, this lookup matches the record whose WitchLines
                    // is "". The insert and update below both use "" for WitchLines.
                    if (conditionColumns != null) {
                        sql = sql
                                + " AND WitchLines='"
                                + escapeSqlValue(getWhere(conditionColumns,
                                conditionColumnValues)) + "' ";
                    } else {
                        sql = sql + " AND WitchLines='' ";
                    }
                    Cursor c = null;
                    try {
                        // The connection opened above is closed and reopened before the lookup. If
                        // the lookup throws or the database is not open, c stays null and the
                        // insert branch is taken.
                        db.close();
                        db = util.getWritableDatabase();
                        if (db.isOpen()) {
                            c = db.rawQuery(sql, null); // 查询更新时间表对应的表的最后更新时间
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // A null cursor or zero matching rows inserts a new record. totalCount is
                    // written as a quoted literal, which SQLite stores according to the column's
                    // type affinity.
                    if (c == null || c.getCount() == 0) { // 之前没有存过，就插入
                        db.execSQL(" INSERT INTO UpdateTimeTable (TableName,WitchLines,UpdateDateTime,totalCount)  VALUES('"
                                + escapeSqlValue(tableName)
                                + "','"
                                + escapeSqlValue(getWhere(conditionColumns,
                                conditionColumnValues))
                                + "','"
                                + escapeSqlValue(updateTime) + "','" + totalCount + "' ) ");
                        if (!getWhere(conditionColumns,
                                conditionColumnValues).equals("")) {
                            PrintLog.printInfor(TAG, "插入更新时间，表名"
                                    + tableName
                                    + "，过虑条件"
                                    + getWhere(conditionColumns,
                                    conditionColumnValues) + ",更新时间"
                                    + updateTime + "，总条数：" + totalCount);
                        } else {
                            PrintLog.printInfor(TAG, "插入更新时间，表名"
                                    + tableName + "，过虑条件:" + "空,更新时间"
                                    + updateTime + "，总条数：" + totalCount);
                        }
                    } else {
                        // The update path rewrites UpdateDateTime and totalCount. WitchLines is
                        // put with the same value it is matched on, so the key does not change.
                        ContentValues cv = new ContentValues();
                        cv.put("UpdateDateTime", updateTime);
                        cv.put("WitchLines",
                                getWhere(conditionColumns,
                                        conditionColumnValues));
                        cv.put("totalCount", totalCount);

                        // Bound arguments match TableName and WitchLines exactly. With
                        // conditionColumns null, getWhere gives "", which is the same key the
                        // lookup above used.
                        db.update(
                                "UpdateTimeTable",
                                cv,
                                "TableName=? AND WitchLines =? ",
                                new String[]{
                                        tableName,
                                        getWhere(conditionColumns,
                                                conditionColumnValues)});
                        if (!getWhere(conditionColumns,
                                conditionColumnValues).equals("")) {
                            PrintLog.printInfor(TAG, "修改更新时间，表名"
                                    + tableName
                                    + "，过虑条件"
                                    + getWhere(conditionColumns,
                                    conditionColumnValues) + ",更新时间"
                                    + updateTime + "，总条数：" + totalCount);
                        } else {
                            PrintLog.printInfor(TAG, "修改更新时间，表名"
                                    + tableName + "，过虑条件:" + "空,更新时间"
                                    + updateTime + "，总条数：" + totalCount);
                        }
                    }
                    // The cursor is closed only after the insert or update, so the lookup result
                    // stays available until then.
                    if (c != null) {
                        c.close();
                    }
                    if (db != null) {
                        db.close();
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 根据表名，获取更新时间，总条数
     *
     * @param tableName             表名称
     * @param conditionColumns      过虑条件列名
     * @param conditionColumnValues 过虑条件列的值
     * @return 更新时间和总条数
     */
    @SuppressWarnings("deprecation")
    public Object[] searchUpdateTimeAndTotalCountByTableName(String tableName,
                                                             String[] conditionColumns, String[] conditionColumnValues) {
        // Returns {UpdateDateTime, totalCount} for the record keyed as in updateTimeTable. It
        // starts from the default timestamp and 0, so a missing record, an empty stored time or a
        // length mismatch still gives a usable pair. Any exception returns null, for example a
        // null value array with non-null columns, or a NULL stored time reaching equals.
        try {
            Object[] result;
            synchronized (this) {

                String updateTime = "1900-01-10 00:00:00";
                // result[1] holds a boxed Integer, so callers cast element 1 to Integer and
                // element 0 to String.
                result = new Object[]{updateTime, 0};
                if (conditionColumns != null
                        && conditionColumns.length != conditionColumnValues.length) {
                    try {
                        throw new Exception("字段个数和参数个数不匹配!");
                    } catch (Exception ex) {
                        return result;
                    }
                }
                CommonSQLiteOpenHelper util = new CommonSQLiteOpenHelper(
                        context, "sdjjgb.db");
                SQLiteDatabase db = util.getReadableDatabase();
                String sql = "SELECT UpdateDateTime,totalCount FROM UpdateTimeTable WHERE TableName='"
                        + escapeSqlValue(tableName) + "' ";
                // The WitchLines key is built exactly as updateTimeTable builds it, so a lookup
                // finds only records written with the same concatenated values.
                if (conditionColumns != null) {
                    sql = sql + " AND WitchLines='"
                            + escapeSqlValue(getWhere(conditionColumns, conditionColumnValues))
                            + "'";
                } else {
                    sql = sql + " AND WitchLines=''";
                }
                PrintLog.printInfor(TAG, "查询更新时间:查询语句为:" + sql);
                Cursor c = db.rawQuery(sql, null); // 查询更新时间表对应的表的最后更新时间
                // Only the first matching record is read.
                if (c != null && c.getCount() != 0) {
                    c.moveToFirst();
                    String temp = c.getString(c
                            .getColumnIndex("UpdateDateTime"));

                    // An empty stored time keeps the default timestamp, while totalCount is still
                    // taken from the record.
                    if (!temp.equals("")) {
                        result[0] = temp;
                    }

                    result[1] = c
                            .getInt(c.getColumnIndex("totalCount"));

                }
                if (c != null) {
                    c.close();
                }
                db.close();
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                return null;
            } catch (Exception ex3) {
                ex3.printStackTrace();
                return null;
            }

        }
    }

    /**
     * 根据表名，获取更新时间
     */
    @SuppressWarnings("deprecation")
    @Override
    public String searchUpdateTimeByTableName(String tableName,
                                              String[] conditionColumns, String[] conditionColumnValues) {
        // Runs the same lookup as searchUpdateTimeAndTotalCountByTableName but returns only the
        // time. Every failure, including a length mismatch or a NULL stored time, falls back to
        // the default timestamp rather than null.
        String updateTime = "1900-01-10 00:00:00";
        try {
            synchronized (this) {
                if (conditionColumns != null
                        && conditionColumns.length != conditionColumnValues.length) {
                    try {
                        throw new Exception("字段个数和参数个数不匹配!");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    CommonSQLiteOpenHelper util = new CommonSQLiteOpenHelper(
                            context, "sdjjgb.db");
                    SQLiteDatabase db = util.getReadableDatabase();
                    String sql = "SELECT UpdateDateTime FROM UpdateTimeTable WHERE TableName='"
                            + escapeSqlValue(tableName) + "' ";
                    // The key matches updateTimeTable's: the concatenated values when conditions
                    // are given, otherwise the empty WitchLines.
                    if (conditionColumns != null) {
                        sql = sql + " AND WitchLines='"
                                + escapeSqlValue(getWhere(conditionColumns, conditionColumnValues))
                                + "'";
                    } else {
                        sql = sql + " AND WitchLines=''";
                    }
                    PrintLog.printInfor(TAG, "查询更新时间:查询语句为:" + sql);
                    Cursor c = db.rawQuery(sql, null); // 查询更新时间表对应的表的最后更新时间
                    // Only the first matching record is read, and an empty stored time keeps the
                    // default.
                    if (c != null && c.getCount() != 0) {
                        c.moveToFirst();
                        String temp = c.getString(c
                                .getColumnIndex("UpdateDateTime"));
                        if (!temp.equals("")) {
                            updateTime = temp;
                        }
                    }
                    if (c != null) {
                        c.close();
                    }
                    db.close();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            updateTime = "1900-01-10 00:00:00";
        }

        return updateTime;
    }

    /**
     * 获取对应表的过虑条件列的值字符串
     *
     * @param conditionColumns      过虑条件列
     * @param conditionColumnValues 过虑条件列对应的值
     * @return 过虑字符串
     */
    private String getWhere(String[] conditionColumns,
                            String[] conditionColumnValues) {
        // Builds the WitchLines key by joining the values in order with no separator: {"a","b"}
        // gives "ab". A null element is appended as the text "null". It returns "" when
        // conditionColumns is null or the lengths differ, and a null value array with non-null
        // columns throws NullPointerException.
        String result = "";
        if (conditionColumns != null) {
            if (conditionColumns.length == conditionColumnValues.length) {
                StringBuilder sb = new StringBuilder();

                for (int i = 0; i < conditionColumnValues.length; i++) {
                    sb.append(conditionColumnValues[i]);
                }
                PrintLog.printInfor(TAG, "生成的用来查询指定条件行数据更新时间的字段值：" + sb.toString());
                return sb.toString();
            }
        }
        return result;
    }

    /**
     * 转义单引号，使值可以安全地放在SQL字符串常量中
     */
    private String escapeSqlValue(String value) {
        // Each ' becomes '', following SQL string-literal rules: it's becomes it''s inside the
        // quotes. String.valueOf turns a null argument into the text "null", so the SQL receives
        // the literal 'null', not NULL.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 根据传入的表名，列名，条件个数，依次更新行数据
     *
     * @param tableName    表名
     * @param columns      要修改的列
     * @param columnValues 要修改的列对应的值，与columns一一对应
     * @param whichLines   过滤条件的列
     * @param linesValues  过滤条件的列对应的值，与whichLines一一对应
     */
    public void updateDatas(String tableName, String[] columns,
                            String[] columnValues, String[] whichLines, String[] linesValues) {
        // Runs one UPDATE with ? placeholders. The SET values are bound first and the WHERE values
        // after them, in the same order that modifyColumnsString and selectCondition emit
        // placeholders. Example: columns {title}, values {x}, whichLines {id} and linesValues {7}
        // build "update t set title = ?  where  id = ? " bound to [x, 7].
        try {
            synchronized (this) {
                CommonSQLiteOpenHelper util = new CommonSQLiteOpenHelper(
                        context, "sdjjgb.db");
                // tempDb is the connection on which the UPDATE runs; it is closed right after
                // execSQL.
                SQLiteDatabase tempDb = util.getReadableDatabase();
                if (columns != null && !"".equals(columns)) {

                    // A mismatch is only printed, and execution continues. modifyColumnsString
                    // then returns an empty SET list, execSQL fails on the statement, and the
                    // outer catch logs the error.
                    if (columnValues == null || "".equals(columnValues)
                            || (columnValues.length != columns.length)) {
                        try {
                            throw new Exception("字段个数和参数个数不匹配!");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // whichLines must be non-null and non-empty. Otherwise selectCondition yields ""
                // or throws, and the statement fails, ending in the outer catch's log.
                if (whichLines != null && !"".equals(whichLines)) {

                    if (linesValues == null || "".equals(linesValues)
                            || (linesValues.length != whichLines.length)) {
                        try {
                            throw new Exception("字段个数和参数个数不匹配!");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                if (tempDb.isOpen()) {
                    String sql = "update " + tableName + " set "
                            + modifyColumnsString(columns, columnValues) + " where "
                            + selectCondition(whichLines, linesValues);
                    // Arguments are collected only when their arrays have matching lengths, which
                    // keeps the count aligned with the placeholders that were emitted.
                    List<Object> bindArgs = new ArrayList<Object>();
                    if (columns != null && columnValues != null
                            && columns.length == columnValues.length) {
                        for (int i = 0; i < columnValues.length; i++) {
                            bindArgs.add(columnValues[i]);
                        }
                    }
                    if (whichLines != null && linesValues != null
                            && whichLines.length == linesValues.length) {
                        for (int i = 0; i < linesValues.length; i++) {
                            bindArgs.add(linesValues[i]);
                        }
                    }
                    // Every value is bound as a String, so SQLite applies each column's type
                    // affinity when storing it.
                    tempDb.execSQL(sql, bindArgs.toArray());

                    tempDb.close();
                }
            }

        } catch (Exception e) {
            PrintLog.printDebug(TAG, "修改数据异常 " + e.getMessage());
        }
    }

    /**
     * 转化列名和值为  列名=?格式，值以参数形式绑定
     *
     * @param columns  列名
     * @param columnValues 列值
     * @return 转化为   新闻内容=?,标题=? 的格式
     */
    private String modifyColumnsString(String[] columns, String[] columnValues) {
        // Writes "col = ? ," for each column and then drops the final character, the trailing
        // comma: {a,b} gives "a = ? ,b = ? ". It returns "" when columns is null or the lengths
        // differ. An empty columns array makes deleteCharAt(-1) throw
        // StringIndexOutOfBoundsException.
        String setClause = "";
        if (columns != null) {
            if (columns.length == columnValues.length) {

                StringBuilder sb = new StringBuilder();

                for (int i = 0; i < columnValues.length; i++) {
                    sb.append(columns[i] + " = ? ,");
                }
                sb = sb.deleteCharAt(sb.length() - 1);
                PrintLog.printInfor(TAG, "要修改的列：" + sb.toString());
                return sb.toString();
            }
        }
        return setClause;

    }

    /**
     * 查询条件
     *
     * @param whichLines  哪几列
     * @param linesValues 哪几列 对应的值
     */
    private String selectCondition(String[] whichLines, String[] linesValues) {
        // Writes " col = ? and" for each column and then deletes the last three characters, the
        // final "and": {a,b} gives " a = ? and b = ? ". It returns "" for null whichLines or
        // unequal lengths. An empty array makes delete(-3, 0) throw
        // StringIndexOutOfBoundsException.
        String whereClause = "";
        if (whichLines != null) {
            if (whichLines.length == linesValues.length) {

                StringBuilder sb = new StringBuilder();

                for (int i = 0; i < whichLines.length; i++) {
                    sb.append(" " + whichLines[i] + " = ?"
                            + " and");
                }
                sb = sb.delete(sb.length() - 3, sb.length());
                PrintLog.printInfor(TAG, " 查询条件  ：" + sb.toString());
                return sb.toString();
            }
        }
        return whereClause;
    }

}
