/*
 * Runs one server request off the calling thread and delivers the result on the handler's thread,
 * in the style of AsyncTask. execute calls onPreExecute, which checks connectivity and parameters
 * and may set shouldCancel. Otherwise doBackGroundTask runs on ThreadPoolUtils, calls
 * CommonService.sendPost and posts the result to handler, which calls onPostExecute. That passes
 * the result to the listener and to handRes, which shows prompts or clears stored login data by
 * result code. Tasks ending in a network error or some failures wait in the static
 * errorDataLoadList until the retry popup is refreshed.
 */
package com.ixtalor.sdjjradio.netutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;
import com.ixtalor.sdjjradio.utils.ToaskShow;
import com.ixtalor.sdjjradio.views.LoadingDialog;
import com.ixtalor.sdjjradio.views.RequestErrorPopWindow;

import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DataLoadAsyncTask<T> {
    /**
     * Message codes for handler: the finished result, and a separate timeout notice that only
     * shows a toast.
     */
    private final static int WHAT_TASK_FINISHED = 1;
    private final static  int CONNECTION_TIME_OUT = 2;
    private String TAG = getClass().getSimpleName();

    private Map<String, Object> requestParams;                                //请求参数
    private Class<T> pojoObj;                                                //实体类类型对象
    private String[] attrStrings;                                            //实体类的子节点集合数据
    private OnDataLoadedSuccessListener<T> dataLoadedSuccessListener;        //服务器数据返回回调接口
    private Context context;
    /**
     * Chooses which prompt handRes shows on failure; stays null when the five-argument constructor
     * is used.
     */
    private String pageType;

    public DataLoadAsyncTask(Context context, Map<String, Object> requestParams, Class<T> pojoObj, String[] attrStrings, OnDataLoadedSuccessListener<T> dataLoadedSuccessListener) {
        this.context = context;
        this.requestParams = requestParams;
        this.pojoObj = pojoObj;
        this.attrStrings = attrStrings;
        this.dataLoadedSuccessListener = dataLoadedSuccessListener;
    }
    /**
     * @param requestParams               请求参数对象
     * @param pojoObj                     返回数据需要填充的具体实体类的类型
     * @param attrStrings                 实体类的子节点集合数据
     * @param pageType                    页面类型，决定请求失败时的提示方式
     * @param dataLoadedSuccessListener 用于处理服务器返回结果回调接口集合
     */
    public DataLoadAsyncTask(Context context, Map<String, Object> requestParams, Class<T> pojoObj, String[] attrStrings, String pageType, OnDataLoadedSuccessListener<T> dataLoadedSuccessListener) {
        this.context = context;
        this.requestParams = requestParams;
        this.pojoObj = pojoObj;
        this.attrStrings = attrStrings;
        this.pageType = pageType;
        this.dataLoadedSuccessListener = dataLoadedSuccessListener;
    }

    //设置页面类型，决定请求失败时的提示方式
    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    /**
     * 判断是否通网络，以及请求参数是否不为空。然后开始启动线程
     * onPreExecute():		准备请求数据之前调用
     * doInBackground():	线程使用方法,请求数据时调用
     * onPostExecute():		获取数据之后调用，可以在这个方法中更新UI
     */
    public void execute() {
        onPreExecute();//判断是否通网络，以及请求参数是否不为空
        // onPreExecute runs synchronously on the caller's thread, so a task with no network or no
        // parameters stops here and never reaches the pool.
        if (!shouldCancel)
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    doBackGroundTask();
                }
            });
        else
            return;
    }

    protected void onPreExecute() {

        // With no active network, handRes shows the error prompt and the listener is then called
        // at once on the calling thread with a NET_ERROR result.
        if (!isNetOk()) {
            ResultSetsUtils<T> err=new ResultSetsUtils<T>();
            err.setResult(ResultSetsUtils.NET_ERROR);
            handRes(err);
            if (dataLoadedSuccessListener != null)
            dataLoadedSuccessListener.onDataLoadedSuccess(err);
            cancel(true);
            return;
        } else if (requestParams == null) {
            try {
                throw new Exception("执行任务前必须设置合法的后台请求参数对象!");
            } catch (Exception e) {
                cancel(true);
                PrintLog.printError(TAG, "onPreExecute():" + e.getMessage());
            }
        }
    }

    /**
     * Also called directly by retryFailedTasks, which skips onPreExecute. The result always goes
     * through handler, so onPostExecute runs on the handler's thread.
     */
    private void doBackGroundTask()
    {
        ResultSetsUtils<T> res =doInBackground();
        handler.obtainMessage(WHAT_TASK_FINISHED, res).sendToTarget();
    }
    /**
     * 请求数据线程方法.接收参数传递过来的参数列表，并且可以传回给onPostExecute（）方法更新UI
     */
    protected ResultSetsUtils<T> doInBackground()
    {
        // Created before the call so that, when sendPost throws, the catch blocks still have an
        // object to mark with NET_ERROR or FAILURE.
        ResultSetsUtils<T> resultUtils = new ResultSetsUtils<T>();
        try {
            CommonService<T> httpService = new CommonService<T>();
            resultUtils = httpService.sendPost(requestParams, pojoObj,attrStrings);
        } catch (SocketTimeoutException e) {
            resultUtils.setResult(ResultSetsUtils.NET_ERROR);
            handler.obtainMessage(CONNECTION_TIME_OUT).sendToTarget();
            PrintLog.printError(TAG, "网络异常>>>>>>>>>>>>>>>>>>>>>>>" + e.getMessage());
        } catch (Exception e) {
            resultUtils.setResult(ResultSetsUtils.FAILURE);
            PrintLog.printError(TAG, "数据请求失败" + e.getMessage());
        }
        PrintLog.printError(TAG, "result:" + resultUtils.getResult());
        return resultUtils;
    }

    /**
     * execute reads this once, right after onPreExecute, so setting it later does not stop work
     * already queued.
     */
    private boolean shouldCancel=false;
    private void cancel(boolean shouldCancel)
    {
        this.shouldCancel=shouldCancel;
    }

    protected void onPostExecute(ResultSetsUtils<T> execResult) {
        // Connectivity is checked again on delivery: if the network dropped meanwhile, whatever
        // the server returned is overwritten with NET_ERROR.
        if (!isNetOk()) {
            execResult.setResult(ResultSetsUtils.NET_ERROR);
            handRes(execResult);
            if (dataLoadedSuccessListener != null)
                dataLoadedSuccessListener.onDataLoadedSuccess(execResult);
            cancel(true);
            return;
        } else {
            // On this path the listener runs before handRes, while on the no-network path handRes
            // runs first.
            if (dataLoadedSuccessListener != null)
                dataLoadedSuccessListener.onDataLoadedSuccess(execResult);
            handRes(execResult);
        }
    }

    public interface OnDataLoadedSuccessListener<T> {
        public void onDataLoadedSuccess(ResultSetsUtils<T> executorResult);
    }

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the task. That thread must have one, and onPostExecute and the timeout toast run
     * on it.
     */
    @SuppressWarnings("deprecation")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_TASK_FINISHED:
                    onPostExecute((ResultSetsUtils)msg.obj);
                    break;
                case CONNECTION_TIME_OUT:
                    ToaskShow.showToast(context, context.getResources().getString(R.string.net_connect_out_time), Toast.LENGTH_LONG);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Maps the result code to side effects: prompts by pageType for FAILURE, cleared stored login
     * data for REPEAT_LOGIN and SESSION_OUT, a toast for VERSION_LOW and the retry popup for
     * NET_ERROR. SUCCESS does nothing here, and a null context logs and returns before any of
     * these.
     */
    private void handRes(ResultSetsUtils<T> executorResult) {
        int result=executorResult.getResult();

        if (context == null) {
            PrintLog.printError(TAG, "context为null。服务器返回结果：" + result);
            return;
        }
        // 服务器返回成功
        else if (ResultSetsUtils.SUCCESS == result) {
        }
        // 请求失败
        else if (ResultSetsUtils.FAILURE == result) {
            PrintLog.printError(TAG, result + "," + executorResult.getMessage());

            // FAILURE with a null or empty pageType only logs. Known form pages get a toast, and
            // any other pageType except LivePromos is queued for retry as in the NET_ERROR branch.
            if (pageType != null && !"".equals(pageType)) {
                // 用户登录失败
                if ("UserLoginFragment".equals(pageType)) {
                    ToaskShow.showToast(context, "登录失败，请重试", Toast.LENGTH_SHORT);
                }
                // 重置密码失败
                else if ("ResetPassWordFragment".equals(pageType)) {
                    ToaskShow.showToast(context, "提交失败，请重试", Toast.LENGTH_SHORT);
                }
                // 注册页面的获取验证码失败
                else if ("regist_getCode".equals(pageType)) {
                    ToaskShow.showToast(context, "获取验证码失败，请重试", Toast.LENGTH_SHORT);
                }
                // 注册页面的注册失败
                else if ("regist_submit".equals(pageType)) {
                    ToaskShow.showToast(context, "注册失败，请重试", Toast.LENGTH_SHORT);
                }
                // 用户修改密码
                else if ("UpdatePassFragment".equals(pageType)) {
                    ToaskShow.showToast(context, "修改密码失败，请重试", Toast.LENGTH_SHORT);
                }
                // 评论监听
                else if ("CommentListener".equals(pageType)) {
                    ToaskShow.showToast(context, "评论失败，请重试", Toast.LENGTH_SHORT);
                }
                // 首页的主题推广过滤
                else if (pageType != null && !"LivePromos".equals(pageType)) {
                    errorDataLoadList.add(this);
                    // recommend and player tasks are queued but open no popup. They are retried
                    // when another task's popup is refreshed, since retryFailedTasks drains the
                    // whole shared queue.
                    if (!"recommend".equals(pageType) && !"player".equals(pageType)) {
                        if (LoadingDialog.getLoadingDialog() != null) {
                            LoadingDialog.removeLoadingDialog();
                        }
                        // An existing popup is reused: its refresh listener is replaced with this
                        // task's, its error bar is swapped for the error image and flag is set to
                        // 1 before it is shown for this pageType.
                        RequestErrorPopWindow temPopWindow = RequestErrorPopWindow.getInstancErrorPopWindow();
                        if (temPopWindow == null) {
                            RequestErrorPopWindow mPopWindow = new RequestErrorPopWindow(context, new RequestErrorPopWindow.RefreshListener() {
                                @Override
                                public void refresh() {
                                    retryFailedTasks();
                                }
                            });
                            mPopWindow.show(pageType);
                        } else {
                            temPopWindow.callBackListener = new RequestErrorPopWindow.RefreshListener() {
                                @Override
                                public void refresh() {
                                    retryFailedTasks();
                                }
                            };
                            if (temPopWindow.netErrorBar.getVisibility() == View.VISIBLE) {
                                temPopWindow.netErrorBar.setVisibility(View.GONE);
                                temPopWindow.netErrorImg.setVisibility(View.VISIBLE);
                            }
                            temPopWindow.flag = 1;

                            temPopWindow.show(pageType);
                        }
                    }
                }
            }
        }
        // 用户登录信息过期
        else if (ResultSetsUtils.REPEAT_LOGIN == result) {
            PrintLog.printError(TAG, result + "," + executorResult.getMessage());
            ToaskShow.showToast(context, "您的账号正被他人使用，您被迫下线", Toast.LENGTH_SHORT);
            // Removes the stored password and customer id keys and resets the helper's customer id
            // to "-1".
            SharedPreUtils.removePre(context, "jjradio_password");
            SharedPreUtils.removePre(context, "jjradio_customerID");
            ApplicationHelper.getApplicationHelper().setCustomerId("-1");
        }
        // 虚拟用户信息过期
        else if (ResultSetsUtils.SESSION_OUT == result) {
            PrintLog.printError(TAG, result + "," + executorResult.getMessage());
            // Clears the stored platform record and virtual id keys and resets the helper's
            // customer id; unlike REPEAT_LOGIN, this branch shows no toast.
            SharedPreUtils.removePre(context, "platformRecordId");

            SharedPreUtils.removePre(context, "virtualId");
            ApplicationHelper.getApplicationHelper().setCustomerId("-1");
        }
        // 版本过低
        else if (ResultSetsUtils.VERSION_LOW == result) {
            PrintLog.printError(TAG, result + "," + executorResult.getMessage());
            ToaskShow.showToast(context, "您的版本过低，请更新后使用", Toast.LENGTH_SHORT);
        }
        // 网络异常
        else if (ResultSetsUtils.NET_ERROR == result&&!"common_pageview".equals(pageType)) {
            errorDataLoadList.add(this);
            if (!"recommend".equals(pageType) && !"player".equals(pageType)) {
                if (LoadingDialog.getLoadingDialog() != null) {
                    LoadingDialog.removeLoadingDialog();
                }
                RequestErrorPopWindow temPopWindow = RequestErrorPopWindow.getInstancErrorPopWindow();
                if (temPopWindow == null) {
                    RequestErrorPopWindow mPopWindow = new RequestErrorPopWindow(context, new RequestErrorPopWindow.RefreshListener() {
                        @Override
                        public void refresh() {
                            retryFailedTasks();
                        }
                    });

                    mPopWindow.show(pageType);
                } else {
                    temPopWindow.callBackListener = new RequestErrorPopWindow.RefreshListener() {
                        @Override
                        public void refresh() {
                            retryFailedTasks();
                        }
                    };
                    if (temPopWindow.netErrorBar.getVisibility() == View.VISIBLE) {
                        temPopWindow.netErrorBar.setVisibility(View.GONE);
                        temPopWindow.netErrorImg.setVisibility(View.VISIBLE);
                    }
                    temPopWindow.flag = 1;

                    temPopWindow.show(pageType);
                }
            }
        }

    }

    /**
     * 判断网络情况
     */
    private boolean isNetOk() {
        // A null context counts as connected. Only the presence of an active network is checked,
        // not whether the server can be reached.
        boolean isNetOk = true;
        if (context != null) {
            ConnectivityManager ConnectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = ConnectionManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                isNetOk = false;
            }
        }
        return isNetOk;
    }

    /**
     * Shared by every task; handRes adds to it on the handler's thread and retryFailedTasks drains
     * it. A task that fails again on retry is added back by handRes.
     */
    public static ConcurrentLinkedQueue<DataLoadAsyncTask> errorDataLoadList = new ConcurrentLinkedQueue<DataLoadAsyncTask>();

    private void retryFailedTasks() {

        try {
            // The queue's iterator allows removal during the loop. Each retried task calls
            // doBackGroundTask directly, so it skips the network check in onPreExecute, but its
            // result still goes through its own handler.
            for (final DataLoadAsyncTask<T> temp : errorDataLoadList) {
                errorDataLoadList.remove(temp);
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        temp.doBackGroundTask();
                    }
                });
            }
        } catch (Exception e) {
            // If anything throws, the queue is replaced with an empty one, so tasks not yet
            // retried are dropped.
            errorDataLoadList = new ConcurrentLinkedQueue<DataLoadAsyncTask>();
        }
    }
}
