/*
 * Shows a microblog account's home page: shortly after creation it loads the account's post list
 * through SqliteBufferUtil, then fills the header with the first post's name, avatar and follower
 * count and asks the Weibo friendships API whether the user already follows it. HeadThread
 * downloads the avatar on a background thread, scales and crops it to the header height, blurs it
 * and posts UPDATE_UI to mHandler, which sets the header background on the main thread. On the
 * success path the loading dialog closes only when both the list data and the blurred header are
 * ready, so each side checks the other's flag. The follow button posts a create or destroy request
 * chosen by the followed field, or sends the user to Weibo binding or to login.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.adapter.MicHomeDongTaiAdapter;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.netutils.SqliteBufferUtil;
import com.ixtalor.sdjjradio.netutils.SynDoHttpRequest;
import com.ixtalor.sdjjradio.pojos.ErrorCodeBean;
import com.ixtalor.sdjjradio.pojos.HostWeiboAccountBean;
import com.ixtalor.sdjjradio.utils.AsyncImageLoader;
import com.ixtalor.sdjjradio.utils.BoxBlurBitmap;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.JsonUtil;
import com.ixtalor.sdjjradio.utils.PrintLog;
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
 * @see 微博主页
 */
public class MicroblogHomeActivity extends ListenerActivity {

	private static final String TAG="MicroblogHomeActivity";
	private Dialog loadingDialog;
	/**
	 * Readiness flags: detailRequest is set when the list data arrives, headImageCrop when the
	 * blurred header is applied; whichever finishes second dismisses the loading dialog.
	 */
	private Boolean detailRequest = false,headImageCrop = false;
	private PullToRefreshListView pullListView;
	private MicHomeDongTaiAdapter adapter;
	private String officalId,followURL;
	private boolean followed;
    private ImageView followImg;
    /**
     * Written by HeadThread and read by mHandler, which only happens after the UPDATE_UI message
     * is sent, so the drawable is set before it is read.
     */
    private Drawable drawable;
	private final int UPDATE_UI = 1;
	private String programImgurl;


	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * main looper and may touch views that HeadThread cannot.
	 */
	private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATE_UI:
                Log.i("TTSDeamon", "UPDATE_UI");
                findViewById(R.id.micHome_topPart).setBackgroundDrawable(drawable);
                // Marks the header as done so that a later dataLoaded call knows it may close the
                // dialog itself.
                headImageCrop = true;
                if(loadingDialog!=null&&loadingDialog.isShowing()&&detailRequest){
                    loadingDialog.dismiss();
                }
                break;
            }
        };
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.microblog_home);
		loadingDialog = LoadingDialog.createLoadingDialog(this);
		initUI();
		//加载数据
		Handler handler = new Handler();
		// Posting the load defers it until onCreate has returned and the layout is set.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				CommonUtils.addStaticCount(MicroblogHomeActivity.this, "4-tm-lm-mb");
				loadDatas();
			}
		}, 10);
		
	}

    /**
     * 加载布局文件，初始化控件
     */
	private void initUI() {
		PrintLog.printInfor(TAG, "加载布局文件");
		
		findViewById(R.id.micHome_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the shared error popup before leaving so it does not stay on screen after
				// this activity finishes.
				if(RequestErrorPopWindow.getInstancErrorPopWindow()!=null){
					RequestErrorPopWindow.dismissPopUpwindow();
				}
				finish();
			}
		});
		
		findViewById(R.id.micHome_top_playImg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonDoBack.JumpToAudioPlayer(MicroblogHomeActivity.this);
				PrintLog.printInfor(TAG, "跳转进入播放器");
			}
		});
		
		pullListView = (PullToRefreshListView) findViewById(R.id.micHome_listView);
		
		pullListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            Intent intent=new Intent();  
	            //抛过去一个weiboID
	            intent.putExtra("weiboId",((HostWeiboAccountBean)parent.getItemAtPosition(position)).getWeiboID());
	            intent.setClass(MicroblogHomeActivity.this,MicroblogDetailsActivity.class);
	            startActivity(intent);  
			}
		});
		
		followImg = (ImageView) findViewById(R.id.micHome_guanZhu);
		
		followImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				String token = ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken();
				if(CommonUtils.isLogin(MicroblogHomeActivity.this)){
					// A usable token must be non-empty and must not be the literal text "null";
					// any other value leads to the binding branch below.
					if(token!=null&&!"".equals(token)&&!"null".equals(token)){
						if(followed){
							List<BasicNameValuePair> postData=new ArrayList<BasicNameValuePair>();
							  postData.add(new BasicNameValuePair("access_token",ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken()));
							  postData.add(new BasicNameValuePair("uid",officalId));
							  String result = null;
							  ErrorCodeBean error = null;
							  try {
								// The request runs synchronously inside the click; any exception
								// shows a service error toast and leaves followed and the icon
								// unchanged.
								result = SynDoHttpRequest.doPost("https://api.weibo.com/2/friendships/destroy.json", postData);
								new ErrorCodeBean();
							} catch (Exception e) {
								Toast.makeText(MicroblogHomeActivity.this, "新浪服务错误", Toast.LENGTH_SHORT).show();
								return;
							}
							  try {
								// If parsing fails, error stays null and the click ends silently
								// with no toast.
								error = JsonUtil.getError(result);
							} catch (Exception e) {}
							  if(error==null){
								  return;
							  }
							  
							  // A missing error code is treated as success: followed flips, the
							  // icon switches back to "follow" and attentionWeibo reports the
							  // change.
							  if(error.getError_code()==null){
								  followed = false;
								  followImg.setImageResource(R.drawable.bt_xq_guanzhu);
								  Toast.makeText(MicroblogHomeActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
								  CommonDoBack.attentionWeibo(MicroblogHomeActivity.this, officalId);
							  }
							  
						}
						else{
							List<BasicNameValuePair> postData=new ArrayList<BasicNameValuePair>();
							  postData.add(new BasicNameValuePair("access_token",ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken()));
							  postData.add(new BasicNameValuePair("uid",officalId));
							  String result = null;
							  ErrorCodeBean error = null;
							  try {
								  result = SynDoHttpRequest.doPost("https://api.weibo.com/2/friendships/create.json", postData);
								  new ErrorCodeBean();
							} catch (Exception e) {
								Toast.makeText(MicroblogHomeActivity.this, "新浪服务错误", Toast.LENGTH_SHORT).show();
								return;
							}
							  
							  try {
								error = JsonUtil.getError(result);
							} catch (Exception e) {}
							  if(error==null){
								  return;
							  }
							  if(error.getError_code()==null){
								  followed = true;
								  followImg.setImageResource(R.drawable.weibo_attentioned);
								  Toast.makeText(MicroblogHomeActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
								  CommonDoBack.attentionWeibo(MicroblogHomeActivity.this, officalId);
							  }
							  else{
								  // The code treats this error code as "already following" and
								  // syncs followed and the icon to the followed state instead of
								  // reporting a failure.
								  if(error.getError_code().equals("20506")){
									  followed = true;
									  followImg.setImageResource(R.drawable.weibo_attentioned);
									  Toast.makeText(MicroblogHomeActivity.this, "已经关注此用户", Toast.LENGTH_SHORT).show();
								  }
								  else{
									Toast.makeText(MicroblogHomeActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
								  }
							  }
						}
					}
					else{
						PrintLog.printInfor(TAG, "跳转进入绑定微博页面");
						// Builds an OAuth2 authorize URL asking for a token response and opens
						// BindSinaWeiBoActivity with request code 1 to let the user bind an
						// account.
						WeiboParameters parameters = new WeiboParameters();
					      parameters.add( "client_id", "YOUR_WEIBO_CLIENT_ID" );
					      parameters.add( "response_type", "token" );
					      parameters.add( "redirect_uri", "http://share.example/sdJingJiRadio/jsp/weixin/liveAudio.jsp" );
					      parameters.add( "display", "mobile" );

					      String url = Weibo.URL_OAUTH2_ACCESS_AUTHORIZE + "?"
					                  + Utility.encodeUrl( parameters );
						intent.setClass(MicroblogHomeActivity.this, BindSinaWeiBoActivity.class);
						intent.putExtra("url", url);
						startActivityForResult(intent, 1);
					} 
				}
				else{
					PrintLog.printInfor(TAG, "未登录用户  不可关注  跳转登录页面");
					Toast.makeText(MicroblogHomeActivity.this, "登录后方可关注", Toast.LENGTH_SHORT).show();
					Intent i = new Intent(MicroblogHomeActivity.this,LoginActivity.class);
					startActivity(i);
				}
			}
		});
	}
	
	/**
	 * 加载数据
	 */
	private void loadDatas() {
		PrintLog.printInfor(TAG, "加载微博主页数据开始");
		// The extra key is spelled "offcialID"; a sender using any other spelling leaves officalId
		// null.
		officalId = getIntent().getStringExtra("offcialID");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "PresenterWeibo");
		map.put("method", "list");
		map.put("weiboAccount", officalId);
		map.put("page", 1);
		
		// The same attrs array is passed twice to the loader, together with the cache table name
		// and an offcialID/officalId pair that ties the cached rows to this account.
		String[] attrs = new String[] { "weiboDataID", "weiboID", "belongName","createdTime","a","weiboText","offcialID","thumbnailPic","profileImageURL","originalPic","bmiddlePic","followersCount"};
		adapter = new MicHomeDongTaiAdapter(this);
		pullListView.getListView().setAdapter(adapter);
		pullListView.getListView().setDivider(null);
		
		SqliteBufferUtil<HostWeiboAccountBean> sqliteBufferUtil = new SqliteBufferUtil<HostWeiboAccountBean>(this);
		sqliteBufferUtil.loadNormalAndShowListView(pullListView, "暂无内容", map, HostWeiboAccountBean.class, attrs, "MicroblogHomeListTable", attrs, new String[]{"offcialID"}, new String[]{officalId},new SqliteBufferUtil.ISqliteLoadedListener<HostWeiboAccountBean>() {
			
			@Override
			public void dataLoaded(ResultSetsUtils<HostWeiboAccountBean> resultSetsUtils) {
				if(resultSetsUtils.getResult()==ResultSetsUtils.SUCCESS){
					PrintLog.printInfor(TAG, "请求数据成功");
					if(resultSetsUtils.getResultSet()!=null&&resultSetsUtils.getResultSet().size()>0){
						// The header comes from the first post only, since every post in the list
						// belongs to the same account.
						final HostWeiboAccountBean item = resultSetsUtils.getResultSet().get(0);
						programImgurl = item.getProfileImageURL();
						ImageView imgView = (ImageView) findViewById(R.id.micHome_programImg);
						ApplicationHelper.fb.display(imgView, programImgurl);
						// The avatar is blurred on its own thread; detailRequest is set right
						// after, and the dialog closes here only if the header was already
						// finished.
						new Thread(new HeadThread()).start();
						detailRequest = true;
						if(loadingDialog!=null&&loadingDialog.isShowing()&&headImageCrop){
							loadingDialog.dismiss();
						}
						((TextView)findViewById(R.id.micHome_programName)).setText(item.getBelongName());
						// Follower counts above 10000 become one decimal place of 万 by truncating,
						// e.g. 123456 → 123 → t=3, s=12 → "12.3万"; counts up to 10000 keep the
						// original string, and a non-numeric count makes parseInt throw.
						int fen = 0;
						String fansCount = item.getFollowersCount();
						if(fansCount!=null&&!"".equals(fansCount)){
							fen = Integer.parseInt(fansCount);
						}
						if(fen>10000){
							fen = fen/1000;
							int t = fen%10;
							int s = fen/10;
							fansCount =s+"."+t+"万";
						}
						((TextView)findViewById(R.id.micHome_fansCount)).setText("粉丝："+fansCount);
						
						String token = ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken();
						if(CommonUtils.isLogin(MicroblogHomeActivity.this)){
							if(token!=null&&!"".equals(token)&&!"null".equals(token)){
								// The follow state is fetched synchronously with the customer's
								// uid as source_id; on an exception the icon keeps its layout
								// default and the dialog closes only if the header is done.
								followURL = "https://api.weibo.com/2/friendships/show.json?access_token="+ ApplicationHelper.getApplicationHelper().getCustomer().getAccessToken()
										+"&&source_id="+ApplicationHelper.getApplicationHelper().getCustomer().getUid()+"&&target_id="+officalId;
								try {
									String results = SynDoHttpRequest.doGet(followURL);
									followed = JsonUtil.getFollowedBy(results);
									if(followed){
										followImg.setImageResource(R.drawable.weibo_attentioned);
									}
									else{
										followImg.setImageResource(R.drawable.bt_xq_guanzhu);
									}
								} catch (Exception e) {
									e.printStackTrace();
									if(loadingDialog!=null&&loadingDialog.isShowing()&&headImageCrop){
										loadingDialog.dismiss();
									}
								}
							}
						}
					}else{
						// With no posts, HeadThread is never started, so the dialog is closed here
						// without waiting for the header flag.
						if(loadingDialog!=null&&loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
					}
				}else{
					// A failed load closes the dialog only if the header is done, and the header
					// thread is only started on success.
					if(loadingDialog!=null&&loadingDialog.isShowing()&&headImageCrop){
						loadingDialog.dismiss();
					}
				}
			}
		});
	}
	
	/**
	 * If the avatar cannot be loaded, no message is sent, so headImageCrop stays false and the
	 * success path never closes the dialog.
	 */
	class HeadThread implements Runnable {
		@Override
		public void run() {
			Bitmap bitmap = null;
			bitmap = AsyncImageLoader.loadImageBmapFromSdOrUrl(MicroblogHomeActivity.this, programImgurl);
			if(bitmap!=null){
				Bitmap bgBitmap = BoxBlurBitmap.BoxBlurFilter(ImageCrop(bitmap));
		        drawable = new BitmapDrawable(bgBitmap);
		        mHandler.sendEmptyMessage(UPDATE_UI);
			}
		}
		
	}
	
	/**
	 * Scales the bitmap to screen width while keeping its aspect ratio, then cuts a vertically
	 * centred band 225dp high; e.g. 100×100 at 1080px wide gives 1080×1080, and a 675px band
	 * starts at y=202. The scaled height must be at least the band height for createBitmap to
	 * accept the region.
	 */
	public Bitmap ImageCrop(Bitmap bitmap)
	{
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width =  metric.widthPixels;
		int height = width*h/w;
		int imageViewheight = CommonUtils.dip2px(this, 225);
		
		int retX = 0;
		int retY = (height-imageViewheight)/2;
		
		Bitmap mBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		mBitmap = Bitmap.createBitmap(mBitmap, retX, retY, width, imageViewheight, null, false);
		return mBitmap;
	}
	
	@Override
	protected void onResume() {
		// Refreshes the player button each time the screen returns, since playback may have
		// changed while it was hidden.
		CommonDoBack.audioPlayImg((PlayerImageView)findViewById(R.id.micHome_top_playImg),this);
		super.onResume();
		StatService.onResume(this);
	}
	
}
