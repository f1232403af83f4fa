/*
 * Shows one radio host's profile screen. Shortly after start-up it requests the host's detail
 * record and fills in the name, the follower count and up to three column icons. It then starts a
 * worker thread that crops and blurs the host photo into the header background, and loads the
 * host's Weibo post list through a cached list loader. The Weibo account comes from the intent or,
 * when the intent has none, from the detail record, and the list is loaded from only one of those
 * two places. A follow button follows or unfollows the host on Weibo with the signed-in customer's
 * access token, and sends users without a bound token to authorization and signed-out users to
 * login; the Followed flag, currentItem and the loading dialog are shared by the click handlers,
 * the detail callback and the main-thread handler.
 */
package com.ixtalor.sdjjradio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.adapter.StarDetailsListAdapter;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.netutils.SqliteBufferUtil;
import com.ixtalor.sdjjradio.netutils.SynDoHttpRequest;
import com.ixtalor.sdjjradio.pojos.ErrorCodeBean;
import com.ixtalor.sdjjradio.pojos.HostDetailBean;
import com.ixtalor.sdjjradio.pojos.HostWeiboAccountBean;
import com.ixtalor.sdjjradio.utils.AsyncImageLoader;
import com.ixtalor.sdjjradio.utils.BoxBlurBitmap;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.JsonUtil;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.views.CircleImageView;
import com.ixtalor.sdjjradio.views.LoadingDialog;
import com.ixtalor.sdjjradio.views.PlayerImageView;
import com.ixtalor.sdjjradio.views.PullToRefreshListView;
import com.ixtalor.sdjjradio.views.RequestErrorPopWindow;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 主播详情页面
 */
public class StarDetailsActivity extends ListenerActivity {
    private Dialog loadingDialog;// 数据加载提示框
    private TextView noWeiboView;// 暂无微博提示
    private PullToRefreshListView pullListView;// 微博列表
    private String weiboAcount;// 该主播微博号
    private final static String TAG = "StarDetailsActivity";
    private String programImgurl;// 节目图片地址
    private HostDetailBean currentItem;// 主播实体类
    private Boolean detailRequest = false;// 是否请求成功标志位
    private Drawable drawable;// 背景图片
    /**
     * Message code that HeadThread posts and MainHandler matches before applying the blurred
     * background.
     */
    private final int UPDATE_UI = 1;// 更新背景图消息
    /**
     * Created as a field initializer, so it binds to the looper of the thread that builds the
     * activity, the main thread, and HeadThread's message is handled where views may be changed.
     */
    private Handler mHandler = new MainHandler();// 模糊背景图处理完成后更新ui
    private Boolean headImageCrop = false;// 图片是否已剪裁，放高斯模糊
    private ImageView guanZhuView;// 关注按钮
    /**
     * Starts false, is set from the server's friendship check in initStarData, and is flipped only
     * after a follow or unfollow call succeeds; it decides which request the follow button sends.
     */
    private boolean Followed;// 是否已关注当前用户

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.star_details_page);
        loadingDialog = LoadingDialog.createLoadingDialog(this);
        initUI();
        // Read before the delayed load so the runnable can decide whether to load the list at
        // once; an absent or empty extra leaves that to the detail callback.
        weiboAcount = this.getIntent().getStringExtra("weiboAccount");
        Handler delayHandler = new Handler();
        // Posting with a 10 ms delay on a Handler made here lets onCreate return and the layout
        // draw before loading starts, while the runnable still runs on the UI thread.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initStarData();
                if (null != weiboAcount && !"".equals(weiboAcount)) {
                    loadWeiBoData();
                }
            }
        }, 10);

        // Records a visit to this screen under its statistics key.
        CommonUtils.addStaticCount(this, "4-tm-st-detail");
    }

    /**
     * @Title: loadWeiBoData
     * @Description: 加载微博列表
     */
    private void loadWeiBoData() {
        PrintLog.printInfor(TAG, "加载微博列表");
        // The map is the request the loader sends: cls and method name the server action, and page
        // 1 asks for the first page only.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cls", "PresenterWeibo");
        map.put("method", "list");
        map.put("weiboAccount", weiboAcount);
        map.put("page", 1);
        // Field names copied from each result into HostWeiboAccountBean; the same array is passed
        // again as the cache table's columns.
        final String[] attrs = {"weiboDataID", "weiboID", "belongName", "createdTime", "a", "weiboText", "offcialID", "thumbnailPic", "profileImageURL", "originalPic", "bmiddlePic", "followersCount"};
        // A new adapter is set before loading, so the loader fills an empty list.
        pullListView.getListView().setAdapter(new StarDetailsListAdapter(this));
        SqliteBufferUtil<HostWeiboAccountBean> sqlUtil = new SqliteBufferUtil<HostWeiboAccountBean>(this);
        // Besides the request, the loader is given the empty-list text, the bean class, a cache
        // table name and a filter of offcialID equal to this account.
        sqlUtil.loadNormalAndShowListView(pullListView, "暂无内容", map, HostWeiboAccountBean.class, attrs, "StarDetailsListTable", attrs, new String[]{"offcialID"}, new String[]{weiboAcount}, new SqliteBufferUtil.ISqliteLoadedListener<HostWeiboAccountBean>() {
            @Override
            public void dataLoaded(ResultSetsUtils<HostWeiboAccountBean> resultSetsUtils) {
                // The callback flags success, closes the dialog if one exists, and swaps the
                // no-Weibo notice for the list.
                detailRequest = true;
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                pullListView.setVisibility(View.VISIBLE);
                noWeiboView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * @Title: initUI
     * @Description: 初始化布局文件
     */
    private void initUI() {
        PrintLog.printInfor(TAG, "初始化布局文件");
        // 处理返回逻辑业务
        findViewById(R.id.starDetails_title_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PrintLog.printInfor(TAG, "返回上一层");
                // The error popup is a shared static instance; it is dismissed here if present so
                // it does not stay up after this screen finishes.
                if (RequestErrorPopWindow.getInstancErrorPopWindow() != null) {
                    RequestErrorPopWindow.dismissPopUpwindow();
                }
                finish();
            }
        });
        // 处理底部播放图标点击业务
        findViewById(R.id.starDetails_top_playImg).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the player is handed to CommonDoBack with this activity as the context.
                CommonDoBack.JumpToAudioPlayer(StarDetailsActivity.this);
                PrintLog.printInfor(TAG, "跳转至播放器 ");
            }
        });
        // 查看主播详细信息
        findViewById(R.id.starDetails_headPortrait).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PrintLog.printInfor(TAG, "点击观看主播详细信息");
                // Does nothing until the detail request has filled currentItem; the whole bean
                // travels as a serializable extra.
                if (currentItem != null) {
                    Intent intent = new Intent(StarDetailsActivity.this, StarImgDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("hostItem", currentItem);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // 暂无微博
        noWeiboView = (TextView) findViewById(R.id.starDetails_noWeibo);
        // 关注对方
        guanZhuView = (ImageView) findViewById(R.id.starDetails_guanZhu);

        // Signed-out users always see the plain follow image; signed-in users get their image from
        // the friendship check in initStarData.
        if (!CommonUtils.isLogin(StarDetailsActivity.this)){//未登录状态
            guanZhuView.setBackgroundResource(R.drawable.bt_xq_guanzhu);
        }

        guanZhuView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Three cases: signed in with a usable token toggles the follow state, signed in
                // without one goes to Weibo binding, signed out goes to login.
                if (CommonUtils.isLogin(StarDetailsActivity.this)) {// 当前用户是否登录
                    String token = ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken();
                    // A token counts as bound only if it is non-null, non-empty and not the
                    // literal text "null".
                    if (token != null && !"".equals(token) && !"null".equals(token)) {// 用户已绑定微博，可直接关注
                        PrintLog.printInfor(TAG, "用户已绑定微博，可直接关注");
                        // Followed only becomes true after currentItem has been set, so this
                        // branch always has a host to unfollow.
                        if (Followed) {// 关注状态 切换为未关注
                            PrintLog.printInfor(TAG, "当前已关注  点击  切换为未关注状态");
                            List<BasicNameValuePair> postData = new ArrayList<>();
                            postData.add(new BasicNameValuePair("access_token", ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken()));
                            postData.add(new BasicNameValuePair("uid", currentItem.getWeiboAccount()));
                            // error stays null when the post throws or the response cannot be
                            // parsed, and then nothing below changes the flag or the image.
                            ErrorCodeBean error = null;
                            try {
                                // The unfollow request carries the customer's token and the host's
                                // Weibo account as uid.
                                String result = SynDoHttpRequest.doPost("https://api.weibo.com/2/friendships/destroy.json", postData);
                                new ErrorCodeBean();
                                try {
                                    error = JsonUtil.getError(result);
                                } catch (Exception e) {
                                }
                            } catch (Exception e) {
                                Toast.makeText(StarDetailsActivity.this, "新浪服务错误", Toast.LENGTH_SHORT).show();
                            }
                            // Success means a parsed error bean with no error code; the flag and
                            // image switch to unfollowed and the change is passed on through
                            // attentionWeibo.
                            if (error != null && error.getError_code() == null) {// 取消关注成功
                                Followed = false;
                                guanZhuView.setBackgroundResource(R.drawable.bt_xq_guanzhu);
                                Toast.makeText(StarDetailsActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
                                CommonDoBack.attentionWeibo(StarDetailsActivity.this, currentItem.getWeiboAccount());
                            }
                        } else {// 未关注，切换为关注状态
                            PrintLog.printInfor(TAG, "当前未关注，切换为关注状态");
                            PrintLog.printInfor(TAG, "用户尚未绑定微博，绑定后方可关注");
                            // Before the detail request finishes there is no host account, so the
                            // click does nothing.
                            if (currentItem == null) {
                                return;
                            }
                            List<BasicNameValuePair> postData = new ArrayList<>();
                            postData.add(new BasicNameValuePair("access_token", ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken()));
                            postData.add(new BasicNameValuePair("uid", currentItem.getWeiboAccount()));
                            // Same handling as the unfollow path: a thrown post or a parse failure
                            // leaves error null.
                            ErrorCodeBean error = null;
                            try {
                                String result = SynDoHttpRequest.doPost("https://api.weibo.com/2/friendships/create.json", postData);
                                new ErrorCodeBean();
                                try {
                                    error = JsonUtil.getError(result);
                                } catch (Exception e) {
                                }
                            } catch (Exception e) {
                                Toast.makeText(StarDetailsActivity.this, "新浪服务错误", Toast.LENGTH_SHORT).show();
                            }
                            // A parsed bean without an error code means the follow took effect;
                            // the flag, image and attentionWeibo report follow the unfollow path.
                            if (error != null && error.getError_code() == null) {// 关注成功
                                Followed = true;
                                guanZhuView.setBackgroundResource(R.drawable.weibo_attentioned);
                                Toast.makeText(StarDetailsActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                                CommonDoBack.attentionWeibo(StarDetailsActivity.this, currentItem.getWeiboAccount());
                            } else if (error != null && (error.getError_code()).equals("20506")) {// 已经关注此用户
                                Followed = true;
                                guanZhuView.setBackgroundResource(R.drawable.weibo_attentioned);
                                Toast.makeText(StarDetailsActivity.this, "已经关注此用户", Toast.LENGTH_SHORT).show();
                            } else {
                                // Any other outcome ends here, including a failed post where error
                                // stays null, so a network failure shows both the service error
                                // toast and this one.
                                Toast.makeText(StarDetailsActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {// 尚未绑定微博，绑定后方可关注
                        Intent intent = new Intent();
                        PrintLog.printInfor(TAG, "尚未绑定微博，跳转到微博绑定页面");
                        // Builds an OAuth2 authorize URL asking for a token response and a mobile
                        // display, and hands it to BindSinaWeiBoActivity as the url extra.
                        WeiboParameters parameters = new WeiboParameters();
                        parameters.add("client_id", "YOUR_WEIBO_CLIENT_ID");
                        parameters.add("response_type", "token");
                        parameters.add("redirect_uri", "http://media.example/sdJingJiRadio/jsp/weixin/liveAudio.jsp");
                        parameters.add("display", "mobile");
                        String url = Weibo.URL_OAUTH2_ACCESS_AUTHORIZE + "?" + Utility.encodeUrl(parameters);
                        intent.setClass(StarDetailsActivity.this, BindSinaWeiBoActivity.class);
                        intent.putExtra("url", url);
                        // Started for a result with request code 1.
                        startActivityForResult(intent, 1);
                    }
                } else {//未登录 跳转登录页面
                    PrintLog.printInfor(TAG, "用户未登录  跳转到登录页面");
                    Intent intent = new Intent(StarDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        // 微博列表点击处理事件
        pullListView = (PullToRefreshListView) findViewById(R.id.starDetails_listView);
        // Each row's item is a HostWeiboAccountBean, and its weiboID is the only thing the detail
        // screen receives.
        pullListView.getListView().setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("weiboId", ((HostWeiboAccountBean) parent.getItemAtPosition(position)).getWeiboID());
                intent.setClass(StarDetailsActivity.this, MicroblogDetailsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * @Title: initStarData
     * @Description: 加载主播详细信息
     */
    private void initStarData() {
        PrintLog.printInfor(TAG, "初始化主播详情信息开始");
        // The hostId extra names the host whose detail record is requested.
        String presentID = this.getIntent().getStringExtra("hostId");
        PrintLog.printInfor(TAG, "主播id>>>>>>> " + presentID);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cls", "Host");
        map.put("method", "detail");
        map.put("presenterID", presentID);
        map.put("channelName", "sdjjpd98_sdjjpd96");
        // The task is executed at the end of this method, and its listener does all the page
        // filling.
        DataLoadAsyncTask<HostDetailBean> task = new DataLoadAsyncTask<HostDetailBean>(this, map, HostDetailBean.class, null, new DataLoadAsyncTask.OnDataLoadedSuccessListener<HostDetailBean>() {
            @Override
            public void onDataLoadedSuccess(ResultSetsUtils<HostDetailBean> result) {
                // Only a success code with at least one row fills the page; every other outcome
                // just closes the loading dialog if it is showing.
                if (result.getResult() == ResultSetsUtils.SUCCESS) {
                    if (result.getResultSet() != null && result.getResultSet().size() > 0) {
                        // Only the first row is used.
                        currentItem = result.getResultSet().get(0);
                        programImgurl = "http://media.example/" + currentItem.getPresenterImage();
                        ImageView headImg = (ImageView) findViewById(R.id.micHome_programImg);
                        ApplicationHelper.fb.display(headImg, programImgurl);
                        // programImgurl is assigned before the thread starts because HeadThread
                        // reads that field to load the photo.
                        new Thread(new HeadThread()).start();
                        ((TextView) findViewById(R.id.starDetails_starName)).setText(currentItem.getPresenterName());
                        String count = currentItem.getFollowersCount();
                        int fensi = 0;
                        // A missing or empty count is shown as 0.
                        if (count != null && !"".equals(count)) {
                            fensi = Integer.parseInt(count);
                        }
                        // Counts above 10000 are shown in units of ten thousand with one truncated
                        // decimal: 123456 becomes 123 after dividing by 1000, giving s = 12 and t
                        // = 3, so "12.3万"; exactly 10000 stays "10000".
                        if (fensi > 10000) {
                            fensi = fensi / 1000;
                            int t = fensi % 10;
                            int s = fensi / 10;
                            count = s + "." + t + "万";
                        } else {
                            count = fensi + "";
                        }
                        ((TextView) findViewById(R.id.starDetails_starFans)).setText("粉丝数：" + count);

                        String colum_url = currentItem.getColum_url();
                        PrintLog.printError(TAG, "主持栏目的URl:" + colum_url);
                        String columIdString = currentItem.getColum();
                        // Column icons need both the id string and a non-empty image string;
                        // otherwise the row stays empty.
                        if (columIdString != null && colum_url != null && !"".equals(colum_url)) {
                            // Ids are separated by underscores; the first piece is kept as is, and
                            // each later piece loses everything up to the last non-digit before
                            // its trailing digits, so "12_col34" becomes "12,34".
                            String columId[] = columIdString.split("_");
                            String ids = columId[0];
                            for (int i = 1; i < columId.length; i++) {
                                // 主播所负责的栏目的ID集合，以逗号分隔
                                columId[i] = columId[i].replaceAll(".*[^\\d](?=(\\d+))", "");
                                ids = ids + "," + columId[i];
                            }
                            LinearLayout lin = (LinearLayout) findViewById(R.id.starDetals_columnsName);
                            // split takes a regex, so the dot is escaped. The ".jpg"
                            // suffix is added back to each piece when the URL is built.
                            String[] imgUrls = colum_url.split("\\.jpg");
                            // At most three icons are added, taken from the first three image
                            // pieces.
                            int length = imgUrls.length;
                            if(length>3){
                                length=3;
                            }
                            for (int i = 0; i < length; i++) {
                                CircleImageView imgView = new CircleImageView(StarDetailsActivity.this);
                                // The i-th image is paired with the i-th id, so both lists must
                                // come in the same order; each listener keeps the id from its own
                                // iteration.
                                String id = ids.split(",")[i];
                                int width = CommonUtils.dip2px(StarDetailsActivity.this, 32);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
                                // The icon size is converted from dp, but these margins are raw
                                // pixels.
                                lp.setMargins(10, 20, 0, 20);
                                imgView.setLayoutParams(lp);
                                ApplicationHelper.fb.display(imgView, "http://media.example/" + imgUrls[i] + ".jpg");
                                imgView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(StarDetailsActivity.this, ColumnDetailsActivity.class);
                                        intent.putExtra("columnID", id);
                                        startActivity(intent);
                                    }
                                });
                                lin.addView(imgView);
                            }
                        }
                        // The detail record supplies the account only when the intent gave none,
                        // which keeps the list from loading twice; with neither, the empty notice
                        // replaces the list and the dialog is closed.
                        if (weiboAcount == null || "".equals(weiboAcount)) {
                            weiboAcount = currentItem.getWeiboAccount();
                            if (weiboAcount == null || "".equals(weiboAcount)) {
                                noWeiboView.setVisibility(View.VISIBLE);
                                pullListView.setVisibility(View.GONE);
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            } else {
                                loadWeiBoData();
                            }
                        }
                        String token = ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken();
                        // Friendship state is fetched only for a signed-in user with a bound
                        // token, using the customer's uid as source and the host's Weibo account
                        // as target; anyone else sees the plain follow image.
                        if (CommonUtils.isLogin(StarDetailsActivity.this)&&token != null && !"".equals(token) && !"null".equals(token)) {//用户已经绑定微博
                                String followUrl = "https://api.weibo.com/2/friendships/show.json?access_token="+token+"&&source_id="+ApplicationHelper.getApplicationHelper().getCustomer().getUid()+"&&target_id="+currentItem.getWeiboAccount();
                                try {
                                    // If the request or the parsing throws, Followed and the
                                    // button image keep their current values.
                                    String results = SynDoHttpRequest.doGet(followUrl);
                                    Followed = JsonUtil.getFollowedBy(results);
                                    if(Followed){
                                        guanZhuView.setBackgroundResource(R.drawable.weibo_attentioned);
                                    }else{
                                        guanZhuView.setBackgroundResource(R.drawable.bt_xq_guanzhu);
                                    }
                                } catch (Exception e) {
                                }
                        }else{
                            guanZhuView.setBackgroundResource(R.drawable.bt_xq_guanzhu);
                        }
                    } else {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                } else {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * @param bitmap 原图
     * @return 按屏幕宽度缩放后截取的中间部分
     * @Title: ImageCrop
     * @Description: 图片剪裁
     */
    public Bitmap ImageCrop(Bitmap bitmap) {
        // Scales the image to screen width keeping its aspect ratio, then cuts a strip 40 dp high
        // from the vertical middle: a 400x300 image on a 1080 px screen scales to 1080x810, and if
        // 40 dp is 120 px the strip starts at y = (810 - 120) / 2 = 345.
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        // Integer arithmetic: width times h is computed first, then divided by w, so the result is
        // truncated.
        int height = width * h / w;
        int imageViewheight = CommonUtils.dip2px(this, 40);
        int retX = 0;
        // The scaled height must be at least the strip height for the crop to stay inside the
        // scaled bitmap.
        int retY = (height - imageViewheight) / 2;
        Bitmap mBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return Bitmap.createBitmap(mBitmap, retX, retY, width, imageViewheight, null, false);
    }

    @Override
    protected void onResume() {
        // The play icon is refreshed through CommonDoBack each time the screen comes back to the
        // front.
        PlayerImageView playImg = (PlayerImageView) findViewById(R.id.starDetails_top_playImg);
        CommonDoBack.audioPlayImg(playImg, this);
        super.onResume();
        // Reports the resume to the statistics service.
        StatService.onResume(this);
    }

    /**
     * Runs on a worker thread: loads the photo at programImgurl through AsyncImageLoader, crops it
     * with ImageCrop, blurs it and posts UPDATE_UI; a null bitmap ends the run with no message, so
     * the header keeps its default background and the dialog is not closed here.
     */
    class HeadThread implements Runnable {
        public void run() {
            Bitmap bitmap = AsyncImageLoader.loadImageBmapFromSdOrUrl(StarDetailsActivity.this, programImgurl);
            if (bitmap != null) {
                bitmap = BoxBlurBitmap.BoxBlurFilter(ImageCrop(bitmap));
                // drawable is written before the message is sent, so the handler reads the
                // finished image.
                drawable = new BitmapDrawable(bitmap);
                mHandler.sendEmptyMessage(UPDATE_UI);
            }
        }

    }

    /**
     * Handles messages on the main thread; UPDATE_UI sets the blurred header, shows the overlay
     * view, marks the crop as done and closes the loading dialog.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_UI:
                    Log.i("TTSDeamon", "UPDATE_UI");
                    findViewById(R.id.starDetails_topPart).setBackgroundDrawable(drawable);
                    findViewById(R.id.starDetails_zhezhao).setVisibility(View.VISIBLE);
                    headImageCrop = true;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    }

}
