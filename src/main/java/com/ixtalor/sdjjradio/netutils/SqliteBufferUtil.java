/*
 * Fills a pull-to-refresh list with paged data from a local SQLite cache and, when the cache is
 * empty, stale or a later page is asked for, from the network through DataLoadAsyncTask.
 * loadNormalAndShowListView serves the first screen from the table when rows exist and triggers
 * the installed pull-down listener when the stored update time is older than mExpireSpan. Network
 * answers pass through loadDataFromNetOnDataLoadedSuccess, which picks append or replace from
 * requestParams, updates the adapter with updateListView and rewrites the table with updateSqlite.
 * The caller's requestParams map (page, beginNum, step, totalCount) and the page, step and
 * pageType fields are read and changed across these calls, so paging state lives partly in each.
 * loadData gives the same cache-or-network choice without a list view, handing results to a
 * listener.
 */
package com.ixtalor.sdjjradio.netutils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.WrapperListAdapter;

import com.ixtalor.sdjjradio.adapter.IPullToRefreshListAdapter;
import com.ixtalor.sdjjradio.pojos.AudioBean;
import com.ixtalor.sdjjradio.sqlite.CommonSQLiteOpenHelper;
import com.ixtalor.sdjjradio.sqlite.service.ISqliteBaseService;
import com.ixtalor.sdjjradio.sqlite.service.SqliteAbstractService;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.views.PullToRefreshListView;
import com.ixtalor.sdjjradio.views.UpAndDownRefreshListView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * sqlite数据库缓存
 * 加载normal方式下，使用beginNum参数分页
 * 加载pagination方式下，使用page参数分页
 */
public class SqliteBufferUtil<T> {
    private static final String TAG = SqliteBufferUtil.class.getSimpleName();
    private Context mContext;
    private ProgressDialog progressDialog;
    //页标，如果requestParams包含page的话，默认使用该参数
    private int page = 0;
    //条目上限，如果requestParams包含step的话，默认使用该参数
    //默认为10条
    private int step = 10;
    //过期时间跨度，默认设置为3个小时
    private int mExpireSpan = 3 * 60 * 60 * 1000;
    /**
     * Handed to every DataLoadAsyncTask this class builds; set through setPageType, and changed by
     * loadNormalAndShowListView when offline with no usable local rows.
     */
    private String pageType;
    private boolean isRequestSina;//是否请求新浪

    /**
     * The context serves the DAO, network checks and async tasks; the dialog can be dismissed with
     * back but not by touching outside it.
     */
    public SqliteBufferUtil(Context mContext) {
        this.mContext = mContext;
        progressDialog = new ProgressDialog(this.mContext);
        progressDialog.setMessage("正在加载，请稍后");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 加载数据并且填充ListView
     * @param noConentTip 没有数据的时候提示的信息
     * @param requestParams 请求参数
     * @param tableName sqliete表名
     * @param columns  sqliete表字段名
     * @param conditionColumns  sqliete表where条件的字段名
     * @param conditionColumnValues sqliete表where条件的字段值
     */
    public void loadNormalAndShowListViewDetails(
            final PullToRefreshListView pullToRefreshListView,
            final String noConentTip,
            final Map<String, Object> requestParams,
            final Class<T> pojoObj,
            final String[] attrStrings,
            final String tableName, final String[] columns,
            final String[] conditionColumns,
            final String[] conditionColumnValues,
            final String pageType,
            final ISqliteLoadedListener<T> loadedListener) {
        // Set before delegating so that any network task started by this load carries the page
        // type.
        setPageType(pageType);
        loadNormalAndShowListView(pullToRefreshListView, noConentTip,
                requestParams, pojoObj, attrStrings, tableName, columns,
                conditionColumns, conditionColumnValues, loadedListener);
    }

    /**
     * Paging comes from requestParams: page mode turns page into an offset of ten rows per page,
     * offset mode reads beginNum and an optional step. The cache is read only for the first
     * screen; any later page, or an empty cache, goes to the network.
     */
    public synchronized void loadNormalAndShowListView(
            final PullToRefreshListView pullToRefreshListView,
            final String noConentTip,
            final Map<String, Object> requestParams,
            final Class<T> pojoObj,
            final String[] attrStrings,
            final String tableName, final String[] columns,
            final String[] conditionColumns,
            final String[] conditionColumnValues,
            final ISqliteLoadedListener<T> loadedListener) {
        boolean checkParamsResult = loadNormalParamsCheck(
                pullToRefreshListView, requestParams, pojoObj, tableName);
        if (!checkParamsResult) {
            return;
        }
        try {
            // One DAO per call, captured by the pull-down listener and by the network callback
            // below, so later refreshes reuse it.
            final SqliteAbstractService<T> dao = new SqliteAbstractService<T>(this.mContext);
            int beginNum = 0;
            //如果包含page参数则设置step步进为10，默认为10
            if (requestParams.get("page") != null) {
                page = Integer.parseInt(requestParams.get("page").toString());
                // Example: page 3 gives beginNum (3 - 1) * 10 = 20.
                beginNum = (page - 1) * 10;
                // Page mode forces step to 10 whatever step says; the field is also what
                // dealHideFooter compares each batch against.
                step = 10;
            } else {
                // Without page, beginNum must be present: a missing key makes toString throw, and
                // the outer catch only logs it.
                beginNum = Integer.parseInt(requestParams.get("beginNum")
                        .toString());
                if (requestParams.get("step") != null) {
                    step = Integer.parseInt(requestParams.get("step")
                            .toString());
                }
            }
            // The footer stays hidden until dealHideFooter decides from the size of the loaded
            // batch.
            pullToRefreshListView.setHideFooter();

            PullToRefreshListView.OnPullDownListener pullDownListener = null;
            // The listener is installed only on first-screen loads; onMore re-enters this method
            // with beginNum above 0, so the listener set here stays in place.
            if (beginNum == 0) {
                pullDownListener = getPullDownListener(pullToRefreshListView,
                        noConentTip, requestParams, pojoObj, attrStrings,
                        tableName, columns, conditionColumns,
                        conditionColumnValues, loadedListener, dao);
                pullToRefreshListView.setOnPullDownListener(pullDownListener);
            }
            // 首先查询当前表有多少数据
            int sqliteQueryCount = dao.searchCountByPage(tableName.trim(),
                    conditionColumns, conditionColumnValues, beginNum, step);
            // 如果当前表中还没有数据的话,就去网络请求数据
            if (sqliteQueryCount != 0 && beginNum == 0) {
                // Reached only when the window has cached rows and beginNum is 0; a later page
                // with cached rows still goes to the else branch.
                PrintLog.printError(TAG, "从本地sqlite读取数据");
                List<T> list = dao.searchList(tableName, columns,
                        conditionColumns, conditionColumnValues, beginNum, step, pojoObj);
                ResultSetsUtils<T> result = new ResultSetsUtils<T>();
                result.setResultSet(list);
                result.setResult(ResultSetsUtils.SUCCESS);
                //获取数据更新时间和当前表中已有的数据数量总数
                Object[] cursorObjects = dao.searchUpdateTimeAndTotalCountByTableName(tableName, conditionColumns, conditionColumnValues);
                //被sqlite存取的ToTalCount取出备用
                result.setTotalCount((Integer) cursorObjects[1]);
                PrintLog.printDebug(TAG, "获取sqlite存取的totalCount的值为：" + result.getTotalCount());
                // Kept in requestParams so a later empty network answer can restore this total in
                // loadDataFromNetOnDataLoadedSuccess.
                requestParams.put("totalCount", result.getTotalCount());
                // beginNum is 0 on this path, so the adapter's list is replaced, not appended to.
                updateListView(pullToRefreshListView, noConentTip, result,
                        beginNum > 0);
                // cursorObjects[0] is the stored update time; when it is stale the cached rows
                // stay on screen while the refresh below fetches new ones.
                if (isExpire(cursorObjects[0].toString())) {
                    PrintLog.printDebug(TAG, "发现SQLite数据过期,从网络加载数据");
                    //如果数据已经过期，则执行下拉刷新动作，更新数据
                    pullToRefreshListView.showListViewRefreshing();
                    // The listener exists because beginNum is 0 here and it was set above;
                    // onRefresh resets paging and loads from the network.
                    pullToRefreshListView.getOnPullDownListener().onRefresh();
                } else {
                    PrintLog.printDebug(TAG, "发现SQLite数据过期,从网络加载数据");
                }
                // Called with the cached result even when a refresh was started, so the listener
                // can be called a second time once the network answer arrives.
                if (loadedListener != null) {
                    loadedListener.dataLoaded(result);
                }
                //显示更新时间
                ((UpAndDownRefreshListView)pullToRefreshListView.getListView()).onRefreshCompleteToUpdateRefreshDate(getDate(cursorObjects[0].toString()));
            } else {
                //没有网络且本地有数据时退出，否则继续从网络加载
                if (!CommonUtils.isNetOk(mContext)) {
                    pullToRefreshListView.RefreshNoNet();
                    // In this branch cached rows imply beginNum is above 0, so this return ends a
                    // load-more while offline without starting a request.
                    if (sqliteQueryCount != 0) {
                        return;
                    }
                    // This writes the pageType field that loadDataFromNet passes to the task.
                    // "noDatas" is set only if nothing was set before, and "errorNet" overrides it
                    // for an empty first screen.
                    if (pageType == null) {
                        pageType = "noDatas";
                    }
                    if (sqliteQueryCount == 0 && beginNum == 0) {
                        pageType = "errorNet";
                    }
                }
                // Runs for an empty cache or a later page, even offline, so the task receives the
                // pageType set just above.
                loadDataFromNet(requestParams, pojoObj, attrStrings,
                        new DataLoadAsyncTask.OnDataLoadedSuccessListener<T>() {
                            @Override
                            public void onDataLoadedSuccess(ResultSetsUtils<T> result) {
                                loadDataFromNetOnDataLoadedSuccess(pullToRefreshListView, noConentTip, dao, requestParams, pojoObj, tableName, columns, conditionColumns, conditionColumnValues, loadedListener, result);
                            }
                        });
            }
        } catch (Exception e) {
            // Parse errors and missing keys in requestParams end here; the list is left as it was.
            PrintLog.printError(TAG, "数据加载失败" + e.getMessage());
            e.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private Date getDate(String UpdateDateTime) {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date getDate = new Date();
        try {
            getDate = sdf.parse(UpdateDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return getDate;
    }

    /**
     * Checks run in order and only the first failure is logged; the caller returns silently on
     * false.
     */
    private boolean loadNormalParamsCheck(
            final PullToRefreshListView pullToRefreshListView,
            final Map<String, Object> requestParams, final Class<?> pojoObj,
            final String tableName) {
        boolean result = false;
        if (pullToRefreshListView == null) {
            PrintLog.printError(TAG, "参数不合法!");
        } else if (requestParams == null) {
            PrintLog.printError(TAG, "requestParams为空");
        } else if (pojoObj == null) {
            PrintLog.printError(TAG, "pojoObj为空");
        } else if (tableName == null || "".equals(tableName)) {
            PrintLog.printError(TAG, "tableName为空");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Same checks as loadNormalParamsCheck without the list view.
     */
    private boolean loadDataParamsCheck(final Map<String, Object> requestParams,
                                        final Class<?> pojoObj, final String tableName) {
        boolean result = false;
        if (requestParams == null) {
            PrintLog.printError(TAG, "requestParams为空");
        } else if (pojoObj == null) {
            PrintLog.printError(TAG, "pojoObj为空");
        } else if (tableName == null || "".equals(tableName)) {
            PrintLog.printError(TAG, "tableName为空");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 加载数据
     *
     * @param refresh 是否需要更新刷新
     */
    public void loadData(
            final Map<String, Object> requestParams,
            final Class<T> pojoObj,
            final String[] attrStrings,
            final String tableName,
            final String[] columns,
            final String[] conditionColumns,
            final String[] conditionColumnValues,
            final DataLoadAsyncTask.OnDataLoadedSuccessListener<T> dataLoadListener,
            boolean refresh) {
        // The network is used when a refresh is asked for while online, or when no matching rows
        // are cached; an offline refresh with cached rows falls through to the cache.
        boolean checkParamsResult = loadDataParamsCheck(requestParams, pojoObj,
                tableName);
        if (!checkParamsResult) {
            return;
        }
        final ISqliteBaseService<T> dao = new SqliteAbstractService<T>(this.mContext);
        int sqliteCount = dao.searchCount(tableName.trim(), conditionColumns, conditionColumnValues);
        // 如果需要刷新且有网络，或者当前表中还没有数据
        if ((refresh && CommonUtils.isNetOk(mContext)) || sqliteCount == 0) {
            PrintLog.printDebug(TAG, "SQLite没有数据，执行从网络加载数据操作");
            loadDataFromNet(requestParams, pojoObj, attrStrings,
                    new DataLoadAsyncTask.OnDataLoadedSuccessListener<T>() {
                        @Override
                        public void onDataLoadedSuccess(ResultSetsUtils<T> result) {
                            if (dataLoadListener != null) {
                                dataLoadListener.onDataLoadedSuccess(result);
                            }
                            // The listener gets the answer before the cache is written; isAppend
                            // false makes updateSqlite replace the matching rows and stamp a new
                            // update time.
                            updateSqlite(result, pojoObj, dao, tableName, columns, conditionColumns, conditionColumnValues, false);
                        }
                    });
        } else {
            PrintLog.printDebug(TAG, "SQLite有数据，先加载...");
            int beginNum = 0;
            // step is the row count of the whole table without conditions, so one query returns
            // every matching row; e.g. 40 rows in the table, 15 matching, gives step 40 and 15
            // results.
            int step = dao.searchCount(tableName, null, null);
            // 将本地数据加载出来
            List<T> list = dao.searchList(tableName, columns,
                    conditionColumns, conditionColumnValues, beginNum, step, pojoObj);
            ResultSetsUtils<T> result = new ResultSetsUtils<T>();
            result.setResultSet(list);
            result.setResult(ResultSetsUtils.SUCCESS);
            if (dataLoadListener != null) {
                dataLoadListener.onDataLoadedSuccess(result);
            }

            // The expiry check uses the same condition columns as the query, and a stale cache
            // makes the listener fire a second time with network data.
            if (isExpire(dao, tableName.trim(), conditionColumns, conditionColumnValues)) {
                PrintLog.printDebug(TAG, "发现SQLite数据过期,从网络加载数据");
                loadDataFromNet(requestParams, pojoObj, attrStrings,
                        new DataLoadAsyncTask.OnDataLoadedSuccessListener<T>() {
                            @Override
                            public void onDataLoadedSuccess(ResultSetsUtils<T> result) {
                                if (dataLoadListener != null) {
                                    dataLoadListener.onDataLoadedSuccess(result);
                                }
                                updateSqlite(result, pojoObj, dao, tableName, columns, conditionColumns, conditionColumnValues, false);
                            }
                        });
            }
        }
    }

    /**
     * 获取下拉数据的监听器
     */
    private PullToRefreshListView.OnPullDownListener getPullDownListener(
            final PullToRefreshListView pullToRefreshListView,
            final String noConentTip, final Map<String, Object> requestParams,
            final Class<T> pojoObj, final String[] attrStrings,
            final String tableName, final String[] columns,
            final String[] conditionColumns,
            final String[] conditionColumnValues,
            final ISqliteLoadedListener<T> loadedListener,
            final SqliteAbstractService<T> dao) {
        // The listener reads and writes the same requestParams map and page field as the load that
        // created it.
        PullToRefreshListView.OnPullDownListener pullDownListener = new PullToRefreshListView.OnPullDownListener() {
            public void onRefresh() {
                // 下拉刷新
                PrintLog.printDebug(TAG, "下拉刷新，执行从网络加载数据操作");
                // In page mode the request goes out as page 1 and the field follows it, so the
                // answer replaces the list and the next load-more asks for page 2.
                if (requestParams.get("page") != null) {
                    requestParams.put("page", 1);
                    page = 1;
                }
                // beginNum 0 makes the callback treat the answer as a replacement; totalCount 0
                // stops an empty answer from inheriting the earlier total.
                requestParams.put("beginNum", 0);
                requestParams.put("totalCount", 0);
                // Offline, no request is sent, but the paging values above are already reset.
                if (!CommonUtils.isNetOk(mContext)) {
                    pullToRefreshListView.RefreshNoNet();
                } else {
                    loadDataFromNet(requestParams, pojoObj, attrStrings,
                            new DataLoadAsyncTask.OnDataLoadedSuccessListener<T>() {
                                @Override
                                public void onDataLoadedSuccess(ResultSetsUtils<T> result) {
                                    loadDataFromNetOnDataLoadedSuccess(pullToRefreshListView, noConentTip, dao, requestParams, pojoObj, tableName, columns, conditionColumns, conditionColumnValues, loadedListener, result);
                                }
                            });
                }
            }

            // Offline shows the footer's no-network state; a stale cache starts a full refresh
            // instead of appending fresh rows to stale ones.
            public void onMore() {
                // 底部加载更多
                if (!CommonUtils.isNetOk(mContext)) {
                    pullToRefreshListView.MoreNoNet();
                } else if (isExpire(dao, tableName.trim(), conditionColumns, conditionColumnValues)) {
                    PrintLog.printDebug(TAG, "加载更多发现SQLite数据过期,调用下拉刷新");
                    pullToRefreshListView.showListViewRefreshing();
                    onRefresh();
                } else {
                    // Page mode applies only once page is non-zero; example: page 2 becomes 3,
                    // which loadNormalAndShowListView turns into beginNum 20.
                    if (requestParams.get("page") != null && page != 0) {
                        page = page + 1;
                        // 把记录的页数+1并且放入requestParams中
                        requestParams.put("page", page);
                    } else {
                        // Offset mode advances beginNum by step, the field value unless
                        // requestParams has step; e.g. beginNum 10 with step 10 becomes 20.
                        int beginNum = 0;
                        int step = SqliteBufferUtil.this.step;

                        if (requestParams.get("beginNum") != null) {
                            beginNum = Integer.parseInt(requestParams.get("beginNum")
                                    .toString());
                        }
                        beginNum = Integer
                                .parseInt(requestParams.get("beginNum").toString());
                        if (requestParams.get("step") != null) {
                            step = Integer.parseInt(requestParams.get("step")
                                    .toString());
                        }
                        requestParams.put("beginNum", beginNum + step);
                    }

                    // beginNum is now above 0, so this call skips the cache read and the listener
                    // setup and goes to the network branch.
                    loadNormalAndShowListView(pullToRefreshListView, noConentTip,
                            requestParams, pojoObj, attrStrings, tableName,
                            columns, conditionColumns, conditionColumnValues,
                            loadedListener);
                }
            }
        };
        return pullDownListener;
    }

    /**
     * 当从网络加载了数据回调后需要做的操作
     */
    private void loadDataFromNetOnDataLoadedSuccess(final PullToRefreshListView pullToRefreshListView, final String noConentTip, final ISqliteBaseService<T> dao,
                                                    final Map<String, Object> requestParams, final Class<T> pojoObj,
                                                    final String tableName, final String[] columns,
                                                    final String[] conditionColumns, final String[] conditionColumnValues,
                                                    final ISqliteLoadedListener<T> loadedListener,
                                                    ResultSetsUtils<T> result) {
        // Append is chosen when page is above 1 in page mode, or beginNum is above 0 in offset
        // mode; after onRefresh both mean replace.
        boolean isAppend = false;
        if (requestParams.get("page") != null && page != 0) {
            // The cast needs page to be stored as an Integer, which holds for the values onRefresh
            // and onMore put.
            page = (Integer) requestParams.get("page");
            if (page > 1) {
                isAppend = true;
            }
        } else {
            int beginNum = Integer.parseInt(requestParams.get("beginNum")
                    .toString());
            if (beginNum > 0) {
                isAppend = true;
            }
        }
        // A failed answer touches neither adapter nor cache and only sets the footer error for
        // appends or the header error for refreshes.
        if (result.getResult() == ResultSetsUtils.SUCCESS) {
            if (result.getTotalCount() > 0) {
                // An AudioBean answer whose first item has no audio id is treated as no data: the
                // earlier total is restored and the method returns before the list, the cache or
                // the listener are touched.
                if (result.getResultSet().get(0).getClass().equals(AudioBean.class)) {
                    if (((AudioBean) result.getResultSet().get(0)).getAudioId() == null) {
                        if (requestParams.get("totalCount") != null) {
                            result.setTotalCount(Integer.parseInt(requestParams.get("totalCount")
                                    .toString()));
                        }
                        return;

                    } else {
                        // Remembered so a later empty page can report this total.
                        requestParams.put("totalCount", result.getTotalCount());
                    }
                } else {
                    requestParams.put("totalCount", result.getTotalCount());
                }
            } else {//本次的结果为空，把上次的总条目设置到当前的结果中
                if (requestParams.get("totalCount") != null) {
                    result.setTotalCount(Integer.parseInt(requestParams.get("totalCount")
                            .toString()));
                }
            }
            // The list is updated before the cache, and the cache write for a non-empty answer
            // runs later on another thread.
            updateListView(pullToRefreshListView, noConentTip, result, isAppend);
            updateSqlite(result, pojoObj, dao,
                    tableName, columns, conditionColumns,
                    conditionColumnValues, isAppend);
        } else {
            if (isAppend) {
                pullToRefreshListView.MoreNetError();
            } else {
                pullToRefreshListView.RefreshNetError();
            }
        }
        // The listener also receives failed results, so it must check getResult.
        if (loadedListener != null) {
            loadedListener.dataLoaded(result);
        }
    }

    /**
     * 更新PullToRefreshListView
     *
     * @param noConentTip 如果没有内容的时候显示的提示文字
     * @param isAppend      是否是追加数据
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void updateListView(final PullToRefreshListView pullToRefreshListView,
                                String noConentTip, ResultSetsUtils result,
                                final boolean isAppend) {
        PrintLog.printDebug(TAG, "更新PullToRefreshListView!");
        pullToRefreshListView.getListView().setDivider(null);
        IPullToRefreshListAdapter<?> listBaseAdapter = getListBaseAdapter(pullToRefreshListView);
        // Child 0 may be an ImageView placeholder for empty content, removed here whenever a tip
        // text is given.
        View view = pullToRefreshListView.getChildAt(0);
        // With no tip, the empty check is skipped and even an empty result goes through the
        // adapter update below.
        if (noConentTip == null || "".equals(noConentTip)) {
        } else {
            if (view instanceof ImageView) {
                PrintLog.printError(TAG, "移除没有内容的textview。。。。");
                view.setVisibility(View.GONE);
                pullToRefreshListView.removeViewAt(0);
            }
            // Only when both the adapter and this result are empty: header and footer are hidden
            // and the adapter is left unchanged.
            if (listBaseAdapter.getCount() == 0
                    && result.getResultSet().size() == 0) {
                PrintLog.printDebug(TAG, "没有内容....");
                pullToRefreshListView.setHideHeader();
                pullToRefreshListView.setHideFooter();
                if (!isAppend) {
                    // After 500 ms the inner list ends its refresh animation; appends never
                    // trigger this.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((UpAndDownRefreshListView) pullToRefreshListView.getListView()).onRefreshComplete();
                        }
                    }, 500);
                }
                return;
            }
        }

        pullToRefreshListView.setShowHeader();
        if (isAppend) {
            listBaseAdapter.addAllResultList(result.getResultSet());
        } else {
            listBaseAdapter.setResultList(result.getResultSet());
        }
        // The size of this batch, not the adapter total, decides whether more can be fetched.
        final int tempCount = result.getResultSet().size();
        listBaseAdapter.notifyDataSetChanged();
        dealHideFooter(pullToRefreshListView, tempCount);

        if (!isAppend) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((UpAndDownRefreshListView) pullToRefreshListView.getListView()).onRefreshComplete();
                }
            }, 500);
        }
        // Past 20 rows, the selection moves to the row just above the first new one; e.g. 30 rows
        // after appending 10 selects row 19, while a replace gives count - size - 1 = -1 and is
        // skipped.
        if (listBaseAdapter.getCount() > 20) {
            if ((listBaseAdapter.getCount()- result.getResultSet().size() - 1) > 0) {
                try{
                    pullToRefreshListView
                            .getListView().setSelection(listBaseAdapter.getCount()
                            - result.getResultSet().size() - 1);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * 从网络加载数据
     */
    private void loadDataFromNet(Map<String, Object> requestParams,
                                 Class<T> pojoObj, String[] attrStrings, DataLoadAsyncTask.OnDataLoadedSuccessListener<T> netLoadedListener) {
        DataLoadAsyncTask<T> task = null;
        // Either constructor is followed by setPageType with the same field, so the task always
        // gets the current pageType, null included.
        if (getPageType() != null && !"".equals(getPageType())) {
            task = new DataLoadAsyncTask<T>(mContext,
                    requestParams, pojoObj, attrStrings, getPageType(),netLoadedListener);
        } else {
            task = new DataLoadAsyncTask<T>(mContext,
                    requestParams, pojoObj, attrStrings,netLoadedListener);
        }
        task.setPageType(pageType);
        // The task runs asynchronously; netLoadedListener is called later with its result.
        task.execute();
    }

    /**
     * 获取适配器
     */
    @SuppressWarnings({"unchecked", "rawtypes", "unused"})
    private IPullToRefreshListAdapter<?> getListBaseAdapter(PullToRefreshListView pullToRefreshListView) {
        // The list view's adapter is taken as a header/footer wrapper, and the wrapped adapter
        // must implement IPullToRefreshListAdapter.
        WrapperListAdapter wrapperListAdapter = (WrapperListAdapter) pullToRefreshListView
                .getListView().getAdapter();
        IPullToRefreshListAdapter<?> listBaseAdapter = null;
        if (wrapperListAdapter == null) {
            listBaseAdapter = (IPullToRefreshListAdapter<?>) pullToRefreshListView
                    .getListView().getAdapter();
        } else {
            listBaseAdapter = (IPullToRefreshListAdapter<?>) wrapperListAdapter
                    .getWrappedAdapter();
        }
        return listBaseAdapter;
    }

    /**
     * 更新sqlite中的数据
     *
     * @param isAppend 是否追加数据
     */
    public void updateSqlite(final ResultSetsUtils<T> result, final Class<T> pojoObj,
                             final ISqliteBaseService<T> mDao, final String tableName,
                             final String[] columns, final String[] conditionColumns,
                             final String[] conditionColumnValues,
                             final boolean isAppend) {
        final List<T> list = result.getResultSet();
        // An empty online answer to a full load clears the cached rows and stamps the update time
        // at once, so an empty list counts as fresh data until it expires.
        if (list.size() == 0 && !isAppend && CommonUtils.isNetOk(mContext)) {
            mDao.deleteTableData(tableName, conditionColumns,
                    conditionColumnValues);
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            String curDateTime = sdf.format(new Date());
            mDao.updateTimeTable(tableName, conditionColumns,
                    conditionColumnValues, curDateTime,
                    result.getTotalCount());
        } else {
            // Other cases run later as a Runnable handed to CommonSQLiteOpenHelper, so they finish
            // after this method returns.
            CommonSQLiteOpenHelper.addRunnableToupdateSqliteByThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isAppend) {
                            PrintLog.printDebug(TAG, "SQLite追加新数据,不修改更新时间");
                            // Appended pages add rows but leave the update time alone, so loading
                            // more never extends how long the cache counts as fresh.
                            mDao.insertList(tableName, columns, pojoObj, list);
                        } else {
                            PrintLog.printDebug(TAG, "SQLite删除原数据，插入取得的新数据");
                            // Deleting first keeps rows from an earlier answer from staying beside
                            // the new ones; the time is stamped last, so an exception in either
                            // step skips the stamp.
                            mDao.deleteTableData(tableName,
                                    conditionColumns, conditionColumnValues);
                            mDao.insertList(tableName, columns, pojoObj, list);
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");
                            String curDateTime = sdf.format(new Date());
                            mDao.updateTimeTable(tableName, conditionColumns,
                                    conditionColumnValues, curDateTime,
                                    result.getTotalCount());
                        }
                    } catch (Exception e) {
                        PrintLog.printError(TAG, "SQLite更新数据失败" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 根据本次返回的条目数决定是否隐藏底部并关闭自动加载更多
     *
     * @param totalCount 本次返回的条目数
     * @return 条目数小于step时为true
     */
    public boolean dealHideFooter(final PullToRefreshListView pullToRefreshListView, int totalCount) {
        // notifyDidMore runs first to end any pending load-more, and the casts need the list's
        // adapter to wrap a BaseAdapter.
        boolean result = false;

        pullToRefreshListView.notifyDidMore();
        WrapperListAdapter wrap = (WrapperListAdapter) pullToRefreshListView
                .getListView().getAdapter();
        BaseAdapter adp = (BaseAdapter) wrap.getWrappedAdapter();
        int adpCount = adp.getCount();

        // With step 10, a batch of 7 turns auto-fetch off, hides the footer and returns true; a
        // batch of 10 keeps auto-fetch on with the adapter count.
        if (totalCount < step) {
            pullToRefreshListView.enableAutoFetchMore(false, totalCount);
            pullToRefreshListView.setHideFooter();
            result = true;
        } else {
            pullToRefreshListView.enableAutoFetchMore(true, adpCount);
            pullToRefreshListView.setShowFooter();
        }
        return result;
    }

    /**
     * 是否过期
     */
    @SuppressLint("SimpleDateFormat")
    public boolean isExpire(ISqliteBaseService<T> dao, String tableName, String[] columns, String[] columnValues) {
        // An unparseable stored time counts as expired; e.g. with the default three-hour span, a
        // time four hours old is expired and the logged remainder is -3600 seconds.
        String updateTime = dao.searchUpdateTimeByTableName(tableName.trim(),
                columns, columnValues);
        PrintLog.printDebug(TAG, "查询到的Sqlite表中上次的时间为："
                + updateTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        boolean expired;
        try {
            Date dbDate = sdf.parse(updateTime);
            long now = System.currentTimeMillis();
            if (now - dbDate.getTime() > mExpireSpan) {
                PrintLog.printDebug(TAG, "数据过期：" + (mExpireSpan - (now - dbDate.getTime())) / 1000);
                expired = true;
            } else {
                PrintLog.printDebug(TAG, "数据未过期:"
                        + (mExpireSpan - (now - dbDate.getTime())) / 1000);
                expired = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            expired = true;
        }
        return expired;
    }
    
    /**
     * 是否过期
     * @param updateTime  上次更新时间
     * @return true：已过期；false：未过期
     */
    @SuppressLint("SimpleDateFormat")
    public boolean isExpire(String updateTime) {
        // The same check on a given time string; expired starts true, so a parse failure also
        // counts as expired.
        boolean expired = true;
        PrintLog.printDebug(TAG, "查询到的Sqlite表中上次的时间为：" + updateTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dbDate = sdf.parse(updateTime);
            long now = System.currentTimeMillis();
            if (now - dbDate.getTime() > mExpireSpan) {
                PrintLog.printDebug(TAG, "数据过期：" + (mExpireSpan - (now - dbDate.getTime())) / 1000);
            } else {
                PrintLog.printDebug(TAG, "数据未过期:" + (mExpireSpan - (now - dbDate.getTime())) / 1000);
                expired = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return expired;
    }
    public int getmExpireSpan() {
        return mExpireSpan;
    }

    /**
     * @param mExpireSpan 数据过期时间跨度，单位为毫秒
     */
    public void setmExpireSpan(int mExpireSpan) {
        // An int in milliseconds caps the span at about 24.8 days.
        this.mExpireSpan = mExpireSpan;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        // Read when each task is built; loadNormalAndShowListView may overwrite it when offline.
        this.pageType = pageType;
    }

    /**
     * 根据省下获取城市名
     */
    public List<T> getCitiesByProvince(String tableName, String[] columns,
                                       String[] conditionColumns, String[] conditionColumnValues,
                                       int beginIndex, int step, Class<T> pojoObj) {
        // A plain paged query on the table; on an exception the empty list created here is
        // returned.
        List<T> list = new ArrayList<T>();
        try {
            SqliteAbstractService<T> dao = new SqliteAbstractService<T>(
                    this.mContext);
            list = dao.searchList(tableName, columns, conditionColumns,
                    conditionColumnValues, beginIndex, step, pojoObj);
        } catch (Exception e) {
            PrintLog.printError(TAG, "查询城市列表失败 ");
            e.printStackTrace();
        }
        return list;
    }

    /**
     * dataLoaded receives both cached and network results, failed ones included.
     */
    public interface ISqliteLoadedListener<T> {
        /**
         * 数据加载完毕的回调函数
         */
        public void dataLoaded(ResultSetsUtils<T> result);
    }

    public boolean isRequestSina() {
        return isRequestSina;
    }

    public void setRequestSina(boolean isRequestSina) {
        this.isRequestSina = isRequestSina;
    }
}
