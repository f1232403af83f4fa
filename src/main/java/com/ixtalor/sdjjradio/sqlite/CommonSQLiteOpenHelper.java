/*
 * Creates and opens a local SQLite database of cache tables, and runs queued database-writing
 * tasks one at a time on a background thread. When the database has no tables yet, onCreate builds
 * a fixed set of tables: one table of per-table update times plus one table for each kind of
 * content. onUpgrade runs the same creation steps again. addRunnableToupdateSqliteByThread appends
 * a task to a static list shared with a single worker thread. The worker is started on demand,
 * runs the tasks in arrival order, and clears itself once the list is empty, so the next call
 * starts a new worker.
 */
package com.ixtalor.sdjjradio.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作SQLite的Helper类
 */
public class CommonSQLiteOpenHelper extends SQLiteOpenHelper {

	/**表名常量*/
	public static final String TOP_ADS_TABLE = "TopAdsTable";
	/**
	 * These names are spliced unquoted into the CREATE TABLE statements below, so each must stay a
	 * valid SQLite identifier. A name that clashes with another constant would make onCreate fail
	 * on the second statement.
	 */
	public static final String UPDATE_TIME_TABLE_NAME = "UpdateTimeTable";
	public static final String ANNOUNCEMENT_TABLE = "AnnouncementListTable";
	public static final String MAIN_RECOMEND_HOSTS_TABLE = "MainHostsTable";
	public static final String MAIN_RECOMEND_TABLE_NAME = "MainRecomendTable";
	public static final String STARS_ANCHOR_LIST_TABLE = "StarsAnchorListTable";
	public static final String DONG_TAI_LIST_TABLE = "DongTaiListTable";
	public static final String MICROBLOG_LIST_TABLE = "MicroblogListTable";
	public static final String MICROBLOG_HOME_TABLE = "MicroblogHomeListTable";
	public static final String MONTH_TABLE_NAME = "monthTimeTable";
	public static final String ADUIO_LIST_TABLE_NAME = "audioListTable";
	public static final String PAIKE_LIST_TABLE_NAME = "PaikeListTable";
	public static final String PAIKEWORKS_LIST_TABLE_NAME = "PaikeWorksListTable";
	public static final String STAR_DETAILS_LIST_TABLE = "StarDetailsListTable";
	public static final String COLUMN_LIST_TABLE = "ColumnListTable";
	public static final String COLUMN_AUDIO_LIST_TABLE = "ColumnAudioListTable";
	public static final String PAIKEWORKS_UPLOAD_TABLE_NAME = "PaikeWorksUploadTable";
	public static final String CUSTOMER_COMMENT_TABLE = "CustomerCommentTable";//评论
	public static final String CUSTOMER_VOTE_TABLE = "CustomerVoteTable";//投票
	public static final String CUSTOMER_INFO_TABLE = "customerInfoTable";
	public static final String MAIN_ANNOUNCEMENT_NAME = "MainAnnouncementTable";//主界面公告
	public static final String WEI_SHE_QU_TABLE = "SheQuTable";//新媒体社区
	public static final String HEALTHY_TABLE = "HealthTable";//档案
	public static final String ITEM_TYPE = "itemType";

	/**
	 * deleteDatabase removes the file with this name, which is the same database the constructor
	 * opens only when callers pass DB_NAME as dbName.
	 */
	public static final String DB_NAME = "sdjjgb.db";//定义数据库名称

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file; raising it makes the
	 * next open call onUpgrade for an existing database.
	 */
	public static final int DB_VERSION = 1;//定义数据库版本号

	/**
	 * The null cursor factory makes queries return the platform's default cursor; the file name
	 * comes from the caller, not from DB_NAME.
	 */
	public CommonSQLiteOpenHelper(Context context, String dbName) {
		super(context, dbName, null, DB_VERSION);

	}

	/**
	 * SQLiteOpenHelper calls this only when the file has no schema version yet, and wraps it in a
	 * transaction, so if any statement throws, none of the tables are kept.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建 记录 每个表 的最后更新时间 的表
		StringBuilder SQL = new StringBuilder();
		// The composite key allows one row per pair of TableName and WitchLines: ("A","x") and
		// ("A","y") can both exist, but a second ("A","x") conflicts unless the insert replaces
		// rows. UpdateDateTime and totalCount must always be supplied.
		SQL.append(" CREATE TABLE ").append(UPDATE_TIME_TABLE_NAME)
				.append(" ( ").append(" TableName VARCHAR(100), ")
				.append(" WitchLines VARCHAR(300) DEFAULT '', ")
				.append(" UpdateDateTime TEXT NOT NULL, ")
				.append(" totalCount INTEGER NOT NULL, ")
				.append(" PRIMARY KEY(TableName,WitchLines) ").append(" ) ");
		// execSQL runs a single statement that returns no rows; each builder below holds exactly
		// one CREATE TABLE.
		db.execSQL(SQL.toString());

		/** 顶部滚动广告表 */
		StringBuilder SQL1 = new StringBuilder();
		// An INTEGER PRIMARY KEY is SQLite's rowid alias, so inserting an existing advertisementId
		// conflicts, while leaving it out assigns the next rowid. The three NOT NULL text columns
		// reject rows that lack them.
		SQL1.append(" CREATE TABLE ").append(TOP_ADS_TABLE).append(" ( ")
				.append(" advertisementId INTEGER PRIMARY KEY , ")
				.append(" advName VARCHAR(100) NOT NULL, ")
				.append(" adveUrl VARCHAR(200) NOT NULL, ")
				.append(" targetUrl VARCHAR(200) NOT NULL, ")
				.append(" targetType INTEGER, ")
				.append(" showTypeLimit INTEGER, ")
				.append(" positions VARCHAR(100) ").append(" ) ");
		db.execSQL(SQL1.toString());

		/** 公告列表数据表 */
		StringBuilder SQL2 = new StringBuilder();
		// With no key or unique column, inserting the same announcement twice stores two rows, so
		// a refresh must clear old rows first to avoid duplicates; the same holds for every table
		// below that lacks a primary key.
		SQL2.append("CREATE TABLE ").append(ANNOUNCEMENT_TABLE).append(" ( ")
				.append(" announcementId INTEGER, ")
				.append(" title VARCHAR(200), ")
				.append(" annoType VARCHAR(50), ")
				.append(" imgUrl VARCHAR(200), ")
				.append(" createTime VARCHAR(50) ")
				.append(" ) ");
		db.execSQL(SQL2.toString());

		/** 主界面明星主播  表 */
		StringBuilder SQL3 = new StringBuilder();
		// Uses the same columns as STARS_ANCHOR_LIST_TABLE, so rows can be copied between the two
		// without mapping.
		SQL3.append("CREATE TABLE ").append(MAIN_RECOMEND_HOSTS_TABLE).append(" ( ")
				.append(" presenterID INTEGER , ")
				.append(" presenterName VARCHAR(50),")
				.append(" presenterImage VARCHAR(50),")
				.append(" weiboAccount VARCHAR(50),")
				.append(" followersCount VARCHAR(10),")
				.append(" columNameList VARCHAR(10),")
				.append(" lastWeibo VARCHAR(50) ") //最新微博
				.append(" ) ");
		db.execSQL(SQL3.toString());

		/** 主界面推荐列表  表 */
		StringBuilder SQL4 = new StringBuilder();
		// programId is text while recommendID is an integer, so lookups by programId compare
		// strings.
		SQL4.append("CREATE TABLE ").append(MAIN_RECOMEND_TABLE_NAME).append(" ( ")
				.append(" recommendID INTEGER , ")
				.append(" programName VARCHAR(50),")
				.append(" programId VARCHAR(50), ")
				.append(" programImg VARCHAR(50), ")
				.append(" recommendType VARCHAR(50) ") //类型
				.append(" ) ");
		db.execSQL(SQL4.toString());

		/** 明星主播列表  表 */
		StringBuilder SQL5 = new StringBuilder();
		// SQLite does not enforce VARCHAR lengths, so values longer than 10 or 50 characters, such
		// as columNameList, are stored whole.
		SQL5.append("CREATE TABLE ").append(STARS_ANCHOR_LIST_TABLE).append(" ( ")
				.append(" presenterID INTEGER , ")
				.append(" presenterName VARCHAR(50),")
				.append(" presenterImage VARCHAR(50),")
				.append(" weiboAccount VARCHAR(50),")
				.append(" followersCount VARCHAR(10),")
				.append(" columNameList VARCHAR(10),")
				.append(" lastWeibo VARCHAR(50) ") //最新微博
				.append(" ) ");
		db.execSQL(SQL5.toString());


		/** 微博动态 列表 微博的*/
		StringBuilder SQL6 = new StringBuilder();
		// Shares its column list with MICROBLOG_HOME_TABLE, so the same row-mapping code can read
		// either table.
		SQL6.append("CREATE TABLE ").append(DONG_TAI_LIST_TABLE).append(" ( ")
				.append(" weiboDataID INTEGER , ")
				.append(" weiboID INTEGER , ")
				.append(" offcialID INTEGER , ")
				.append(" belongName VARCHAR(50),")
				.append(" createdTime VARCHAR(50),")
				.append(" a VARCHAR(50),")
				.append(" weiboText VARCHAR(200),")
				.append(" thumbnailPic VARCHAR(200),")
				.append(" bmiddlePic VARCHAR(200),")
				.append(" originalPic VARCHAR(200),")
				.append(" profileImageURL VARCHAR(200),")
				.append(" followersCount VARCHAR(50) ")
				.append(" ) ");
		db.execSQL(SQL6.toString());

		/** 微博列表 微博 的*/
		StringBuilder SQL7 = new StringBuilder();
		// Holds only the account-level fields of the posts tables: id, name, avatar and follower
		// count.
		SQL7.append("CREATE TABLE ").append(MICROBLOG_LIST_TABLE).append(" ( ")
				.append(" offcialID INTEGER , ")
				.append(" belongName VARCHAR(50),")
				.append(" profileImageURL VARCHAR(200),")
				.append(" followersCount VARCHAR(50) ")
				.append(" ) ");
		db.execSQL(SQL7.toString());

		/** 微博动态 列表 主页微博的*/
		StringBuilder SQL8 = new StringBuilder();
		// Identical in columns to DONG_TAI_LIST_TABLE, but kept as a separate table so the home
		// feed can be cached and cleared on its own.
		SQL8.append("CREATE TABLE ").append(MICROBLOG_HOME_TABLE).append(" ( ")
				.append(" weiboDataID INTEGER , ")
				.append(" weiboID INTEGER , ")
				.append(" offcialID INTEGER , ")
				.append(" belongName VARCHAR(50),")
				.append(" createdTime VARCHAR(50),")
				.append(" a VARCHAR(50),")
				.append(" weiboText VARCHAR(200),")
				.append(" thumbnailPic VARCHAR(200),")
				.append(" bmiddlePic VARCHAR(200),")
				.append(" originalPic VARCHAR(200),")
				.append(" profileImageURL VARCHAR(200),")
				.append(" followersCount VARCHAR(50) ")
				.append(" ) ");
		db.execSQL(SQL8.toString());

		/** 时光机 月份表 */
		StringBuilder SQL9 = new StringBuilder();
		// Both month and count are stored as text, so sorting on count is string order: "10" sorts
		// before "9".
		SQL9.append("CREATE TABLE ").append(MONTH_TABLE_NAME).append(" ( ")
				.append(" month VARCHAR(50),")
				.append(" count VARCHAR(50) ")
				.append(" ) ");
		db.execSQL(SQL9.toString());

		/** 时光机 音频列表 */
		StringBuilder SQL10 = new StringBuilder();
		// columnID and isMonth are text here but columnID is an integer in COLUMN_LIST_TABLE, so
		// joining the two compares values of different affinity.
		SQL10.append("CREATE TABLE ").append(ADUIO_LIST_TABLE_NAME).append(" ( ")
				.append(" audioId INTEGER , ")
				.append(" audioName VARCHAR(50),")
				.append(" audioUrl VARCHAR(50),")
				.append(" audioImg VARCHAR(50),")
				.append(" playTime VARCHAR(10),")
				.append(" isMonth VARCHAR(10),")
				.append(" columnID VARCHAR(10),")
				.append(" columnName VARCHAR(10),")
				.append(" sonTypeString VARCHAR(10),")
				.append(" sonType VARCHAR(50) ") //类型
				.append(" ) ");
		db.execSQL(SQL10.toString());

		/** 拍客 列表 */
		StringBuilder SQL11 = new StringBuilder();
		// pkActiveId is a plain integer column, not a key, so it allows repeated or missing ids.
		SQL11.append("CREATE TABLE ").append(PAIKE_LIST_TABLE_NAME).append(" ( ")
				.append(" activeName VARCHAR(50), ")
				.append(" imgS VARCHAR(200), ")
				.append(" imgL VARCHAR(200), ")
				.append(" status VARCHAR(10), ")
				.append(" beginTime VARCHAR(20), ")
				.append(" endTime VARCHAR(20), ")
				.append(" pkActiveId INTEGER, ")
				.append(" activeType VARCHAR(10)")
				.append(" ) ");
		db.execSQL(SQL11.toString());

		/** 拍客作品 列表 */
		StringBuilder SQL12 = new StringBuilder();
		// activityId is an integer here but text in the upload and vote tables, which matters when
		// comparing across them.
		SQL12.append("CREATE TABLE ").append(PAIKEWORKS_LIST_TABLE_NAME).append(" ( ")
				.append(" worksId INTEGER, ")
				.append(" worksName VARCHAR(100), ")
				.append(" img VARCHAR(200), ")
				.append(" runTime VARCHAR(20), ")
				.append(" createTime VARCHAR(20), ")
				.append(" supportNum VARCHAR(20), ")
				.append(" type VARCHAR(20), ")
				.append(" activityId INTEGER, ")
				.append(" playCount VARCHAR(10)")
				.append(" ) ");
		db.execSQL(SQL12.toString());

		/** 明星详情 列表 微博的*/
		StringBuilder SQL13 = new StringBuilder();
		// Adds a mark column to the column set of the posts tables; otherwise it matches them, so
		// shared readers must allow for the extra column.
		SQL13.append("CREATE TABLE ").append(STAR_DETAILS_LIST_TABLE).append(" ( ")
				.append(" weiboDataID INTEGER , ")
				.append(" weiboID INTEGER , ")
				.append(" offcialID INTEGER , ")
				.append(" belongName VARCHAR(50),")
				.append(" createdTime VARCHAR(50),")
				.append(" a VARCHAR(50),")
				.append(" weiboText VARCHAR(200),")
				.append(" thumbnailPic VARCHAR(200),")
				.append(" bmiddlePic VARCHAR(200),")
				.append(" originalPic VARCHAR(200),")
				.append(" mark VARCHAR(50),")
				.append(" profileImageURL VARCHAR(200),")
				.append(" followersCount VARCHAR(50) ")
				.append(" ) ");
		db.execSQL(SQL13.toString());

		/** 主界面栏目列表  表 */
		StringBuilder SQL14 = new StringBuilder();
		// updateTime is free text, not a date type, so any comparison on it is string comparison.
		SQL14.append("CREATE TABLE ").append(COLUMN_LIST_TABLE).append(" ( ")
				.append(" columnID INTEGER , ")
				.append(" columnName VARCHAR(50),")
				.append(" imgURL VARCHAR(200),")
				.append(" type VARCHAR(50),")
				.append(" updateTime VARCHAR(50) ")
				.append(" ) ");
		db.execSQL(SQL14.toString());

		/** 主界面栏目音频列表  表 */
		StringBuilder SQL15 = new StringBuilder();
		// Unlike ADUIO_LIST_TABLE_NAME it lacks image and type columns, so the two audio tables
		// cannot share one insert statement.
		SQL15.append("CREATE TABLE ").append(COLUMN_AUDIO_LIST_TABLE).append(" ( ")
				.append(" audioId INTEGER , ")
				.append(" audioName VARCHAR(50),")
				.append(" audioUrl VARCHAR(200),")
				.append(" playTime VARCHAR(50),")
				.append(" isMonth VARCHAR(10),")
				.append(" columnID VARCHAR(50) ")
				.append(" ) ");
		db.execSQL(SQL15.toString());

		/** 拍客作品 上传列表 */
		StringBuilder SQL16 = new StringBuilder();
		// The _id INTEGER PRIMARY KEY column gets a new rowid on each insert that omits it, and
		// its name matches the column Android's CursorAdapter expects.
		SQL16.append("CREATE TABLE ").append(PAIKEWORKS_UPLOAD_TABLE_NAME).append(" ( ")
				.append(" _id INTEGER PRIMARY KEY, ")
				.append(" description VARCHAR(100), ")
				.append(" releaseTime VARCHAR(200), ")
				.append(" activityId VARCHAR(20), ")
				.append(" activityName VARCHAR(200), ")
				.append(" activityImg VARCHAR(200), ")
				.append(" activityBeginTime VARCHAR(200), ")
				.append(" activityEndTime VARCHAR(200), ")
				.append(" workId VARCHAR(20), ")
				.append(" uuid VARCHAR(20), ")
				.append(" filePath VARCHAR(20), ")
				.append(" phonenumber INTEGER, ")
				.append(" hdStatus VARCHAR(10),")
				.append(" classType INTEGER")
				.append(" ) ");
		db.execSQL(SQL16.toString());

		/** 评论 */
		StringBuilder SQL17 = new StringBuilder();
		// The local key customerCommitTableId is assigned by SQLite, while customerCommitId is an
		// ordinary column, so one comment id may appear in more than one row.
		SQL17.append("CREATE TABLE ").append(CUSTOMER_COMMENT_TABLE).append(" ( ")
				.append(" customerCommitTableId INTEGER PRIMARY KEY , ")
				.append(" customerCommitId INTEGER, ")
				.append(" customerName VARCHAR(50), ")
				.append(" gradeName VARCHAR(50), ")
				.append(" createTime VARCHAR(30), ")
				.append(" sex Integer, ")
				.append(" content VARCHAR(200) ,")
				.append(" customerId VARCHAR(50), ")
				.append(" programType VARCHAR(20),")
				.append(" programId VARCHAR(50), ")
				.append(" type VARCHAR(50) ")
				.append(" ) ");
		db.execSQL(SQL17.toString());

		/** 投票 */
		StringBuilder SQL18 = new StringBuilder();
		// Each insert without customervoteTableId gets a fresh rowid, so nothing in the schema
		// stops two rows with the same customerId, activityId and worksId.
		SQL18.append("CREATE TABLE ").append(CUSTOMER_VOTE_TABLE).append(" ( ")
				.append(" customervoteTableId INTEGER PRIMARY KEY , ")
				.append(" customerId VARCHAR(50), ")
				.append(" activityId VARCHAR(50), ")
				.append(" worksId VARCHAR(50) ")
				.append(" ) ");
		db.execSQL(SQL18.toString());

		/** 新媒体社区 */
		StringBuilder SQL19 = new StringBuilder();
		// There is no key, so rows are told apart only by their values.
		SQL19.append("CREATE TABLE ").append(WEI_SHE_QU_TABLE).append(" ( ")
				.append(" websitName VARCHAR(50) , ")
				.append(" img VARCHAR(200), ")
				.append(" websitUrl VARCHAR(50) ")
				.append(" ) ");
		db.execSQL(SQL19.toString());

		/** 健康档案表 */
		StringBuilder SQL20 = new StringBuilder();
		// Same layout as the recommendation table plus a content column, with programId stored as
		// text.
		SQL20.append("CREATE TABLE ").append(HEALTHY_TABLE).append(" ( ")
				.append(" programId VARCHAR(50) , ")
				.append(" programName VARCHAR(200), ")
				.append(" programImg VARCHAR(200), ")
				.append(" content VARCHAR(200), ")
				.append(" recommendType VARCHAR(50) ")
				.append(" ) ");
		db.execSQL(SQL20.toString());
	}

	/**
	 * Reached only when the stored version is lower than DB_VERSION, so with version 1 it runs
	 * only after that constant is raised.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);  //数据库升级，更新
	}

	// 删除数据库
	public static boolean deleteDatabase(Context mContext) {
		// Context.deleteDatabase returns true only if the file existed and was removed.
		return mContext.deleteDatabase(DB_NAME);
	}
	// 维护一个Runnable线程队列，以便于在需要写入数据库时进行排队使用
	private static Thread updateSqliteThread = null;
	/**
	 * Serves both as the FIFO task queue and as the lock that guards it and updateSqliteThread;
	 * the task at index 0 stays in the list while it runs.
	 */
	private static List<Runnable> runnablesList = new ArrayList<Runnable>();
	private static final String TAG = "updateSqliteThread";

	/**
	 * 在线程接口的实现类中可以直接对数据库进行更新操作，由该方法维护一个线程队列，在多个并发更新的方法调用时，实现排队执行
	 *
	 * @param runnable
	 *            一个线程接口的实现实例
	 */
	public static void addRunnableToupdateSqliteByThread(Runnable runnable) {
		Log.i(TAG, "添加Runnable");
		// Adding the task and checking the worker under one lock pairs with the worker's
		// empty-check-and-clear: if the worker has just set the field to null and exited, this
		// call sees null and starts a new worker, so no queued task is left without a worker.
		synchronized (runnablesList) {
		runnablesList.add(runnable);
		if (updateSqliteThread == null) {
			updateSqliteThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "updateSqliteThread 开始执行");
					// Each pass takes one task; the loop ends only by the return inside the locked
					// empty check.
					while (true) {
						Runnable head;
						synchronized (runnablesList) {
							if (runnablesList.size() == 0) {
								Log.i(TAG, "runnablesList执行完毕，销毁updateSqliteThread");
								updateSqliteThread = null;
								return;
							}
							// The head is read but not removed, so it stays at index 0 until it
							// finishes, and tasks added meanwhile queue behind it.
							head = runnablesList.get(0);
						}
						Log.i(TAG, "开始执行runnable");
						try {
							// Runs outside the lock, so callers adding tasks are not blocked while
							// a slow database write runs.
							head.run();
						} catch (RuntimeException e) {
							// Only RuntimeException is caught: a failing task is logged and still
							// removed below, and the worker goes on to the next task.
							Log.e(TAG, "runnable执行异常", e);
						}
						Log.i(TAG, "runnable执行完毕，从list移除");
						synchronized (runnablesList) {
							// Removing after the run keeps the order first-in, first-out: if A is
							// running and B and C are added, A is removed, then B runs, then C.
							runnablesList.remove(0);
						}
					}
				}
			});
			// Started while still holding the lock, so the worker's first empty check waits until
			// this call has released it and then sees the task just added.
			updateSqliteThread.start();
		} else {
			// The running worker will reach the new task in its loop, so nothing more is needed
			// here.
			Log.i(TAG, "updateSqliteThread已经启动。");
		}
		}

	}
}
