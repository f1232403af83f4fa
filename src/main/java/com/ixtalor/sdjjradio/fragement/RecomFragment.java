/*
 * Builds and refreshes the home recommendation screen: a splash overlay, a top ad carousel, four
 * entry tiles, a now-playing live strip and five horizontally scrolling recommendation rows, all
 * inside a cached root view. The first onCreateView inflates the view, wires it and starts three
 * loads (ads, live schedule, recommendation list), while a timer hides the splash after two
 * seconds and opens a loading dialog if the list has not arrived yet. Ads and the recommendation
 * list go through SqliteBufferUtil with the shared pageType and refresh fields; the live schedule
 * goes straight through DataLoadAsyncTask. Pull-to-refresh repeats the same three loads, and the
 * list callback reports the outcome back to the pull view through the handler. The back key opens
 * an exit dialog; exiting stops the audio service, clears the static instance fields and finishes
 * the activity.
 */
package com.ixtalor.sdjjradio.fragement;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.BaseActivity;
import com.ixtalor.sdjjradio.activity.ChannelDynamicsActivity;
import com.ixtalor.sdjjradio.activity.HealthActivity;
import com.ixtalor.sdjjradio.activity.LiaoBaActivity;
import com.ixtalor.sdjjradio.activity.StarsListActivity;
import com.ixtalor.sdjjradio.activity.WonderfulDemandActivity;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.netutils.SqliteBufferUtil;
import com.ixtalor.sdjjradio.netutils.UpdateService;
import com.ixtalor.sdjjradio.paike.PaikeListActivity;
import com.ixtalor.sdjjradio.player.LiveAudioPlayerActivity;
import com.ixtalor.sdjjradio.player.service.LiveAudioPlayService;
import com.ixtalor.sdjjradio.pojos.AudioBean;
import com.ixtalor.sdjjradio.pojos.HostListBean;
import com.ixtalor.sdjjradio.pojos.InstallRecords;
import com.ixtalor.sdjjradio.pojos.LiveVideo;
import com.ixtalor.sdjjradio.pojos.LiveVideoData;
import com.ixtalor.sdjjradio.pojos.MainRecomendPojo;
import com.ixtalor.sdjjradio.pojos.TopAdItem;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;
import com.ixtalor.sdjjradio.utils.ToaskShow;
import com.ixtalor.sdjjradio.views.AdsView;
import com.ixtalor.sdjjradio.views.LoadingDialog;
import com.ixtalor.sdjjradio.views.PullToRefreshScrollView;
import com.ixtalor.sdjjradio.views.RecommendVideoItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RecomFragment extends BaseFragment {
	/**
	 * The five lists from here to the classic-column list are rebuilt by each successful setValues
	 * callback, and each holds at most three items of one recommendType.
	 */
	List<MainRecomendPojo> mainBdreamRecoList;//点播
	List<MainRecomendPojo> mainLisbarRecoList;//贴吧
	List<MainRecomendPojo> mainPerradioRecoList;//广播
	List<MainRecomendPojo> mainStarRecoList;//主播
	List<MainRecomendPojo> mainClassicColumnRecoList;//经典栏目
	List<HostListBean> mainHostsRecoList;//明星主播
	List<LiveVideo> mainLiveTvRecoList;//电视
	/**
	 * Passed to both cache loaders through setPageType; it is set to recommend on first creation,
	 * and to noDatas when the network is down at view reuse or in JudgeNet.
	 */
	private String pageType;
	/**
	 * Inflated once and kept, so later onCreateView calls return the same tree with its loaded
	 * content instead of inflating again.
	 */
	private ViewGroup root ;
	/**
	 * Static, set in onAttach and used as the context by every listener and callback here, so it
	 * refers to the last activity a RecomFragment was attached to.
	 */
	private static BaseActivity mActivity;
	/**
	 * Set on each onCreateView and cleared in exitApplication; getInStance hands it out, so
	 * callers may receive null.
	 */
	public static RecomFragment inStance; 
 	private AdsView adsView;
	private ImageView noAdsView;
	/**
	 * True until the recommendation list callback runs. The splash handler reads it to decide
	 * whether to open loadingDialog, so a list that loads within the two-second splash never shows
	 * the dialog.
	 */
	private boolean isShowLoading;
	private RelativeLayout channelLayout;
	private ImageView jianKang,paike,liaoBa,dongTai;
	private TextView playingtv;
	private TextView nextplaytv;
	PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Created once in onCreateView and reused by every setValues call, while loadAds builds a
	 * fresh helper on each call.
	 */
	private SqliteBufferUtil sqliteUtil;
	/**
	 * Opened by the splash handler and dismissed by the recommendation list callback; if the
	 * callback runs first, the flag above keeps the dialog from opening at all.
	 */
	private Dialog loadingDialog ;
	
	@Override
	public void onAttach(Activity activity) {
		// Cast to BaseActivity because setShowHeader, showLoadingDialog and the window calls below
		// need it; attaching to any other activity type throws ClassCastException.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// root is null only on the first call, so the full setup, data loads and splash timer run
		// once per fragment instance.
		if(root==null){
			root = (ViewGroup) inflater.inflate(R.layout.recommend, container, false);
			isShowLoading = true;//初始化 首先设置显示
			sqliteUtil = new SqliteBufferUtil(mActivity);
			pageType = "recommend";
    		// initRecoUI has to run before initData because the load callbacks use views it looks
    		// up, such as noAdsView, playingtv and mPullRefreshScrollView.
    		initRecoUI();
    		CommonUtils.addStaticCount(mActivity, "4-tm-main");//埋点记录	
    		//2秒后隐藏启动画面
    		final Timer splashTimer = new Timer();
    	    // The task runs on the Timer's own thread, so it only posts message 0 to
    	    // splashHandler, which does the view work on the thread that created it; cancelling
    	    // the timer afterwards ends the timer thread.
    	    TimerTask splashTask = new TimerTask() {
				@Override
				public void run() {
					splashHandler.sendEmptyMessage(0);
					splashTimer.cancel();
				}				
			};
			// The data loads start before the splash timer is scheduled, so the requests run while
			// the splash is still showing.
			initData();
			splashTimer.schedule(splashTask, 2000);
		}else{ 
			ViewGroup parent = (ViewGroup) root.getParent();
			// A view can have only one parent, so the cached root is detached from its old
			// container, if it still has one, before being returned again. Only root is removed.
			if(parent!=null){
				parent.removeView(root);
			}
			// On reuse the page type only moves to noDatas when offline; it is not set back to
			// recommend here, which JudgeNet does.
			if (!CommonUtils.isNetOk(mActivity)) {
				pageType = "noDatas";
			}
		}
		inStance = this;
		return root;
	}
	/**
	 * Handles message 0 from the splash timer: it leaves full screen, hides the splash frame,
	 * opens the loading dialog if data is still pending, then runs the version check when
	 * BaseActivity holds install records.
	 */
	Handler splashHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				//取消全屏
				mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				((FrameLayout)mActivity.findViewById(R.id.recomment_splash)).setVisibility(View.GONE);
				if(isShowLoading){
					loadingDialog = LoadingDialog.createLoadingDialog(mActivity); 
				}
				if(BaseActivity.installRecords!=null){
 					//版本检测
					versionCheck(BaseActivity.installRecords);
				}
			}
		};
	};
	/**版本检测
	 * @param installRecords 服务器返回的版本信息*/
	private void versionCheck(InstallRecords installRecords) {
		// A null or empty server version leaves nothing to compare, so no prompt is shown.
		if(installRecords.getVerCode()!=null&&installRecords.getVerCode().length()>0){//有新版本
			String serviceVersionName = installRecords.getVerCode();
			PackageManager packageManager = mActivity.getPackageManager();
			String packageVersionName = "1.0";
			try {
				PackageInfo packInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
				packageVersionName = packInfo.versionName;
			} catch (Exception e) {
				PrintLog.printError(TAG, "版本升级 异常 NameNotFoundException:"+e.getMessage());
			}
			// Versions are compared segment by segment as numbers, e.g. "1.2" vs "1.3"
			// gives a negative result and shows the prompt. If the package lookup fails, the local
			// version stays "1.0".
			if(CommonUtils.compareVersion(packageVersionName, serviceVersionName)<0){//检测到新版本
				// Set by the dialog's 不再提示 button; while it stays true, later checks skip the
				// prompt even when a newer version exists.
				Boolean notWarn = SharedPreUtils.getPreBooleanInfo(mActivity, "nonWarn");
				if(!notWarn){//未设置不再提示
					//判断SDCARD
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						showUpgradDialog(installRecords.getAppDescription(),installRecords.getAppUrl() );
					}else{
						ToaskShow.showToast(mActivity, getResources().getString(R.string.no_sdcard), Toast.LENGTH_SHORT);
					}
				}
			}
		}
	}
	
	
    /**
     * Shows a non-cancelable three-button dialog: the negative button stores nonWarn, the neutral
     * one only closes, and the positive one starts UpdateService with the apk URL in the apkUrl
     * extra and shows a toast.
     */
    private void showUpgradDialog(String apkUpgradDescription,
			final String apkUrl) {
		CommonUtils.getBuilder(mActivity)
			.setTitle("系统更新") 
			.setCancelable(false)
			.setMessage(apkUpgradDescription)   
			.setNegativeButton("不再提示",new DialogInterface.OnClickListener() {
			            	@Override
			                public void onClick(DialogInterface dialog, int whichButton) {
			            		SharedPreUtils.setBooleanToPre(mActivity, "nonWarn", true);
			            	}
			            }) 
			.setNeutralButton("下次再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				 Intent intent = new Intent();
                             Bundle bundle=new Bundle();
                             bundle.putString("apkUrl", apkUrl);
                             intent.putExtras(bundle);
                             intent.setClass(mActivity, UpdateService.class);
                             mActivity.startService(intent);
                             ToaskShow.showToast(mActivity, getResources().getString(R.string.loading_start_tip), Toast.LENGTH_SHORT);
				}
			})
			.show();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Each time the fragment resumes it asks the activity to show its header again.
		mActivity.setShowHeader(true);
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Wires every view in root once: the pull-to-refresh listener, the four sized entry tiles, the
	 * live strip and the section titles that open list activities.
	 */
	private void initRecoUI(){ 
		mPullRefreshScrollView = (PullToRefreshScrollView) root.findViewById(R.id.recommend_scrollView);
		mPullRefreshScrollView.setonRefreshListener(new PullToRefreshScrollView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Set before the loads so both cached loaders receive true and the list callback
				// picks the refresh-specific handler message; that callback clears it again.
				refresh=true;
				// When offline no load runs, and message 3 puts the pull view in its no-network
				// state.
				if(!CommonUtils.isNetOk(mActivity)){
					handler.sendEmptyMessage(3);
				}else{  
					// The same three loads as first creation, but here setValues runs at once
					// rather than after a delay.
					loadAds();
					getLiveList();
					setValues();
				}
			}
		});
		
		adsView = (AdsView) root.findViewById(R.id.recommend_topads);
		channelLayout = (RelativeLayout) root.findViewById(R.id.recommend_channel);
		// Tiles scale from a 640-wide design in which 4 tiles and 5 margins fill the width. For a
		// 1080 px screen, margin = 1080*20/640 = 33 and width = (1080-165)/4 = 228, so the row
		// height below is 2*33+228 = 294.
		int margin = ApplicationHelper.getApplicationHelper().getScreenWidth()*20/640;
		int width = (ApplicationHelper.getApplicationHelper().getScreenWidth()-margin*5)/4;
		PrintLog.printError(TAG, "screenWidth:"+ApplicationHelper.getApplicationHelper().getScreenWidth()+"width:"+width +"marginDp: "+margin);
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) channelLayout.getLayoutParams();
		lp1.height = margin*2+width;
		
		dongTai = new ImageView(mActivity);
		dongTai.setImageResource(R.drawable.index_dongtai);
		// Each tile is a width-by-width square; ids 1001 to 1004 let each tile sit RIGHT_OF the
		// previous one, starting from the left edge.
		RelativeLayout.LayoutParams dongTaiLayouts = new RelativeLayout.LayoutParams(width,width);
		dongTaiLayouts.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		dongTaiLayouts.topMargin=margin;
		dongTaiLayouts.leftMargin=margin;
		dongTai.setId(1001);
		dongTai.setLayoutParams(dongTaiLayouts);
		dongTai.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, ChannelDynamicsActivity.class);
				startActivity(intent);
			}
		});
		
		liaoBa = new ImageView(mActivity);
		liaoBa.setImageResource(R.drawable.index_liaoba);
		RelativeLayout.LayoutParams liaoBaLayouts = new RelativeLayout.LayoutParams(width,width);
		liaoBaLayouts.topMargin=margin;
		liaoBaLayouts.leftMargin=margin;
		liaoBaLayouts.addRule(RelativeLayout.RIGHT_OF,1001);
		liaoBa.setId(1002);
		liaoBa.setLayoutParams(liaoBaLayouts);
		liaoBa.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, LiaoBaActivity.class);
				startActivity(intent);
			}
		});
		
		jianKang = new ImageView(mActivity);
		jianKang.setImageResource(R.drawable.index_jiangkang);
		RelativeLayout.LayoutParams jianKangLayouts = new RelativeLayout.LayoutParams(width,width);
		jianKangLayouts.addRule(RelativeLayout.RIGHT_OF,1002);
		jianKangLayouts.topMargin=margin;
		jianKangLayouts.leftMargin=margin;
		jianKang.setId(1003);
		jianKang.setLayoutParams(jianKangLayouts);
		jianKang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, HealthActivity.class);
				startActivity(intent);
			}
		});
	
		paike = new ImageView(mActivity);
		paike.setImageResource(R.drawable.index_paike);
		RelativeLayout.LayoutParams paikeLayouts = new RelativeLayout.LayoutParams(width,width);
		paikeLayouts.addRule(RelativeLayout.RIGHT_OF,1003);
		paikeLayouts.topMargin=margin;
		paikeLayouts.leftMargin=margin;
		paike.setId(1004);
		paike.setLayoutParams(paikeLayouts);
		paike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mActivity, PaikeListActivity.class);
				startActivity(intent);
			}
		});
		// The row height computed above is applied before the four tiles are added in
		// left-to-right order.
		channelLayout.setLayoutParams(lp1);
		channelLayout.addView(dongTai);
		channelLayout.addView(liaoBa);
		channelLayout.addView(jianKang);
		channelLayout.addView(paike);
		
		//noAdsView
		noAdsView = (ImageView) root.findViewById(R.id.recommend_topads_noads);
		
		playingtv = (TextView) root.findViewById(R.id.main_home_live_video_nowplay);
		nextplaytv = (TextView) root.findViewById(R.id.main_home_live_video_nextplay);
		
		// The live strip height follows the same 640 scale: for 1080 px it is 1080*118/640 = 199,
		// and the enter image keeps a 254:117 shape, 199*254/117 = 432 px wide.
		int zhiboWidth = ApplicationHelper.getApplicationHelper().getScreenWidth();
		RelativeLayout recommendZhiboLayouts = (RelativeLayout) root.findViewById(R.id.recommend_zhibo);
		RelativeLayout.LayoutParams recommendZhiboLayoutsParams = (android.widget.RelativeLayout.LayoutParams) recommendZhiboLayouts.getLayoutParams();
		recommendZhiboLayoutsParams.height = zhiboWidth*118/640;
		recommendZhiboLayouts.setLayoutParams(recommendZhiboLayoutsParams);
		
		ImageView indexEnter = (ImageView) root.findViewById(R.id.index_enter);
		RelativeLayout.LayoutParams indexEnterParams = (android.widget.RelativeLayout.LayoutParams) indexEnter.getLayoutParams();
		indexEnterParams.height = zhiboWidth*118/640;
		indexEnterParams.width = indexEnterParams.height*254/117;
		indexEnter.setLayoutParams(indexEnterParams);
		
		// When offline, opening the live player is refused with a toast.
		root.findViewById(R.id.recommend_zhibo).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!CommonUtils.isNetOk(mActivity)){
					ToaskShow.showToast(mActivity, "网络连接失败", 3000);
				}else{
					Intent intent = new Intent(mActivity, LiveAudioPlayerActivity.class);
					mActivity.startActivity(intent);
				}
			}
		});
		
		root.findViewById(R.id.index_columMore).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,WonderfulDemandActivity.class);
				startActivity(intent);
				
			}
		});
		root.findViewById(R.id.recommend_host).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PrintLog.printInfor(TAG, "跳转进入明星主播列表");
				Intent intent = new Intent(mActivity, StarsListActivity.class);
				startActivity(intent);
			}
		});
		root.findViewById(R.id.liveVideoTextView).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(mActivity,WonderfulDemandActivity.class);
				startActivity(intent);
			}
		});

		// These three section titles open the same list activity with a type extra matching the
		// recommendType values split in setValues; index_columMore and liveVideoTextView open it
		// without one.
		root.findViewById(R.id.recommend_videoTitle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,WonderfulDemandActivity.class);
				intent.putExtra("type", "bdream");
				startActivity(intent);
			}
		});
		
		root.findViewById(R.id.recommend_netVideoTitle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,WonderfulDemandActivity.class);
				intent.putExtra("type", "lisbar");
				startActivity(intent);
			}
		});
		
		root.findViewById(R.id.recommend_microblogTitle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,WonderfulDemandActivity.class);
				intent.putExtra("type", "perradio");
				startActivity(intent);
			}
		});
	}

	
	/**
	 * Starts the ad and live-schedule loads at once and posts setValues 10 ms later on the looper
	 * of the calling thread, so the list load begins after the current message, here onCreateView,
	 * has finished.
	 */
	private void initData(){
		
		loadAds();
		getLiveList();
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setValues();
			}
		}, 10);
	}
		
	/**
	 * 加载广告
	 */
	private void loadAds(){
		// Request parameters select the top-position ads sorted by orders ascending.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("cls", "Advertisement_list");
		param.put("position", "ad_main_tp");
		param.put("sort", "orders");
		param.put("dir", "asc");
		
		String[] attrStrings={"advertisementId","advName","adveUrl","targetUrl","targetType","showTypeLimit","positions"};
		SqliteBufferUtil sqlite = new SqliteBufferUtil(mActivity);
		sqlite.setPageType(pageType);
		// 1000*60*60*5 = 18,000,000, which is five hours if the span is in milliseconds; the list
		// load in setValues uses two hours.
		sqlite.setmExpireSpan(1000*60*60*5);
		// attrStrings serves both as the bean fields and as the table columns, the trailing pair
		// gives the column positions with the value index-carousel, and refresh is read at the
		// moment of the call.
		sqlite.loadData(param, TopAdItem.class, attrStrings, "TopAdsTable", attrStrings, new String[]{"positions"}, new String[] { "index-carousel" },
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<TopAdItem>() {
					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<TopAdItem> result) {
						if (result.getResult() == ResultSetsUtils.SUCCESS) {
							// An empty successful result swaps the carousel for the placeholder
							// image; a failed result leaves both views as they were.
							if (result.getResultSet().size() == 0) {
								noAdsView.setVisibility(View.VISIBLE);
								adsView.setVisibility(View.GONE);
								PrintLog.printError(TAG, "没有取到广告");
							}else {
								noAdsView.setVisibility(View.GONE);
								adsView = (AdsView) root.findViewById(R.id.recommend_topads);
								adsView.setVisibility(View.VISIBLE);
								adsView.setAdsList(result.getResultSet());
							}
						}
					}
		},refresh);		
		
	}
	
	
	//存放当前正在播放的节目
	private List<LiveVideoData> liveVideoList = new ArrayList<LiveVideoData>();
	/**
	 * 直播节目列表
	 */
	public void getLiveList() {
		// Nothing is requested when offline, so the two labels keep their last text.
		if(CommonUtils.isNetOk(getActivity())){
			liveVideoList=new ArrayList<LiveVideoData>();
			Map<String, Object> map =new HashMap<String, Object>();
			map.put("cls", "Broadcast_nowList02");
			
			// The schedule is requested for the channel the audio service is playing, falling back
			// to sdjjpd98 when the service or its channel is null.
			if(LiveAudioPlayService.jjpdAudioServie!=null){
				if(LiveAudioPlayService.jjpdAudioServie.getNowPlayChannel()!=null){
					map.put("channelName", LiveAudioPlayService.jjpdAudioServie.getNowPlayChannel());
				}else{
					map.put("channelName", "sdjjpd98");
				}
			}else{
				map.put("channelName", "sdjjpd98");
			}
			
			
			String[] attrString={"BroadcastID","playTime","BroadcastName","isNowPlay","orderStatus"}; 
			
			DataLoadAsyncTask<LiveVideoData> task = new DataLoadAsyncTask<LiveVideoData>(mActivity,map,LiveVideoData.class,attrString,
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<LiveVideoData>() {

						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<LiveVideoData> result) {
							// Only a successful, non-empty result changes anything; a null name in
							// the first row clears both labels instead of scanning the schedule.
							if (result.getResult() == ResultSetsUtils.SUCCESS) {
								if (result.getResultSet()!=null&&result.getResultSet().size()>0) {
									liveVideoList = result.getResultSet();
									if(liveVideoList.get(0).getBroadcastName()!=null){
										checkNowPlay_index();
									}else{
										playingtv.setText("");
										nextplaytv.setText("");
									}
								}
							}
						}
					});
			task.execute();
		}
	}
	
	/**
	 * 查找当前正在播放的节目
	 */
	private void checkNowPlay_index() {
		// HH:mm is zero-padded and 24-hour, so plain string comparison follows time order when
		// playTime uses the same form, e.g. "09:30" sorts before "10:00".
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
 
		for(int i=0;i<liveVideoList.size();i++){
			//当前时间介于本节目与下一节目的开始时间之间
			if(i<liveVideoList.size()-1)	{
				// Both bounds are inclusive, so at an exact start time two rows can match. With
				// starts 09:00, 10:00, 11:00 at 10:00, both i=0 and i=1 match, and the later write
				// wins. The last program is picked from its start onward, with an empty next label;
				// if nothing matches the text views keep their old values.
				if(str.compareTo(liveVideoList.get(i).getPlayTime())>=0&&str.compareTo(liveVideoList.get(i+1).getPlayTime())<=0){
					playingtv.setText(liveVideoList.get(i).getBroadcastName());
					nextplaytv.setText(liveVideoList.get(i+1).getBroadcastName());
				}
			}else if(str.compareTo(liveVideoList.get(i).getPlayTime())>=0){
				playingtv.setText(liveVideoList.get(i).getBroadcastName());
				nextplaytv.setText("");
			}
		} 
		
	}
	
	/**
	 * 设置主界面各模块的值
	 */
	public void setValues() {
		PrintLog.printInfor(TAG, "首次加载") ;
		// Loads the recommendation list through the shared cache helper, splits it into at most
		// three items per type and rebuilds each section from those lists.
		Map<String, Object> mainRecoMap =new HashMap<String, Object>();
		mainRecoMap.put("cls", "Home_recommendList");
		String[] mainRecoAttrStrings={"recommendType","programName","programId","programImg"}; 
		String[] mainRecoColumns={"recommendType","programName","programId","programImg"}; 
		sqliteUtil.setmExpireSpan(1000*60*60*2);
		sqliteUtil.setPageType(pageType);
        sqliteUtil.loadData(mainRecoMap, MainRecomendPojo.class, mainRecoAttrStrings, "MainRecomendTable", mainRecoColumns, null,null, new DataLoadAsyncTask.OnDataLoadedSuccessListener<MainRecomendPojo>() {

					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<MainRecomendPojo> result) {
						// Runs for success and failure alike: from here the splash handler no
						// longer opens the dialog, and one that is already open is closed.
						isShowLoading = false;//加载数据完成 ，不显示加载进度条
						 PrintLog.printInfor(TAG, "加载数据完成 ，不显示加载进度条") ;
						 if (loadingDialog != null&&loadingDialog .isShowing()) {  
							 loadingDialog .dismiss();
				         } 
						 if(result.getResult()==ResultSetsUtils.SUCCESS){
							 if(result.getResultSet()!=null&&result.getResultSet().size()>0){
								 List<MainRecomendPojo>  tempForMainRecList = result.getResultSet();
								 // Every item is tagged with this fragment's TAG before it reaches
								 // the row views.
								 for(int i=0;i<tempForMainRecList.size();i++){
									 tempForMainRecList.get(i).setMark(TAG);
								 }
								 mainClassicColumnRecoList = new ArrayList<MainRecomendPojo>();//经典栏目
								 mainBdreamRecoList = new ArrayList<MainRecomendPojo>();//点播
								 mainLisbarRecoList = new ArrayList<MainRecomendPojo>();//贴吧
								 mainPerradioRecoList = new ArrayList<MainRecomendPojo>();//广播
								 mainStarRecoList = new ArrayList<MainRecomendPojo>();//主播
								 //拆分服务器返回的总json 各个分类 栏目 点播 贴吧 广播 主播
								 for(MainRecomendPojo tempForMainRec : tempForMainRecList){
									 if(tempForMainRec.getRecommendType().equals("classic")){
										 if(mainClassicColumnRecoList!=null && mainClassicColumnRecoList.size()<3)
										  mainClassicColumnRecoList.add(tempForMainRec);
									 }else if(tempForMainRec.getRecommendType().equals("bdream")){
										 if(mainBdreamRecoList!=null &&  mainBdreamRecoList.size()<3)
										 mainBdreamRecoList.add(tempForMainRec);
									 }else if(tempForMainRec.getRecommendType().equals("lisbar")){
										 if(mainLisbarRecoList.size()<3)
										 mainLisbarRecoList.add(tempForMainRec);
									 }else if(tempForMainRec.getRecommendType().equals("perradio")){
										 if(mainPerradioRecoList.size()<3)
										 mainPerradioRecoList.add(tempForMainRec);
									 }else if(tempForMainRec.getRecommendType().equals("host")){
										 if(mainStarRecoList.size()<3)
										 mainStarRecoList.add(tempForMainRec);
									 }
								 }
								//start work UI
								doClassicCoulumnWork();//经典栏目模块工作
								doPerradioRecoWork();//第一视听模块工作
								doLisbarWork();//网络电视模块工作
								doBdDreamWork();//视频点播模块工作
								doHostsUIWork();//明星主播模块工作 
							 }else{
								 PrintLog.printError(TAG, "推荐页中 没有分类");
							 }
							 // A successful load ends the pull state with message 1 even when the
							 // list held nothing.
							 mActivity.showLoadingDialog(false);
							 handler.sendEmptyMessage(1);//刷新UI 完成
						 }else{
							 mActivity.showLoadingDialog(false);
							 // Failure sends message 2 after a pull refresh, which the handler
							 // turns into a network-error state; 202 on an ordinary load reaches
							 // the handler's default case.
							 if(refresh){
									handler.sendEmptyMessage(2);//加载服务器错误 
								}else{
									handler.sendEmptyMessage(202);//加载服务器错误
								}
						 }
						 // Cleared last so the next ordinary load is not treated as a refresh.
						 refresh=false;
					}
				},refresh);
	}
	
	/**
	 * 明星主播模块工作
	 */
	private void doHostsUIWork() {
		// With 3 items, the cap set in setValues, the host row is built in a table.
		// With one or two items they are added directly as the single child.
		if(mainStarRecoList.size()>0){
			root.findViewById(R.id.mHostsScrollView).setVisibility(View.VISIBLE);
			root.findViewById(R.id.mScrollView_below).setVisibility(View.VISIBLE);
			List<MainRecomendPojo> listTotal = mainStarRecoList;
			//每行数据列表
			List<MainRecomendPojo> listOne;
			if(listTotal.size()>=3){//第一行
				listOne =listTotal.subList(0, 3);
				RecommendVideoItem<MainRecomendPojo> liveVideoOneItem;
				liveVideoOneItem =  new RecommendVideoItem<MainRecomendPojo>(mActivity, listOne,"host");
				((HorizontalScrollView)root.findViewById(R.id.mHostsScrollView)).removeAllViews();
				final TableLayout table = new TableLayout(mActivity.getBaseContext());
				final TableRow trOne = new TableRow(mActivity.getBaseContext());
				trOne.addView(liveVideoOneItem); 
				table.addView(trOne);
				((ViewGroup)root.findViewById(R.id.mHostsScrollView)).addView(table);
			}else{
				RecommendVideoItem<MainRecomendPojo> videoItem  =  
						new RecommendVideoItem<MainRecomendPojo>(mActivity,mainStarRecoList,"host");
				((HorizontalScrollView)root.findViewById(R.id.mHostsScrollView)).removeAllViews();
				((HorizontalScrollView)root.findViewById(R.id.mHostsScrollView)).addView(videoItem);
			}
			root.findViewById(R.id.recommend_liveVideoTitle).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}else{
			// Hides the row and the recommend_liveVideoTitle header; mScrollView_below keeps
			// whatever visibility it had.
			root.findViewById(R.id.mHostsScrollView).setVisibility(View.GONE);
			root.findViewById(R.id.recommend_liveVideoTitle).setVisibility(View.GONE);
			PrintLog.printError(TAG,"推荐页中 没有电视直播数据  隐藏该分类");
		}
	}
 
	/**
	 * 经典栏目推广工作
	 */
	private void doClassicCoulumnWork() {
		// Same layout rule as the host row with the column item style; at most three items arrive,
		// so size >= 3 means exactly three, placed in one table row.
		if(mainClassicColumnRecoList.size()>0){
			root.findViewById(R.id.mColumnScrollView).setVisibility(View.VISIBLE);
			root.findViewById(R.id.mScrollView_below).setVisibility(View.VISIBLE);
			List<MainRecomendPojo> listTotal = mainClassicColumnRecoList;
			//每行数据列表
			List<MainRecomendPojo> listOne;
			if(listTotal.size()>=3){//第一行
				listOne =listTotal.subList(0, 3);
				RecommendVideoItem<MainRecomendPojo> liveVideoOneItem;
				liveVideoOneItem =  new RecommendVideoItem<MainRecomendPojo>(mActivity, listOne,"column");
				((HorizontalScrollView)root.findViewById(R.id.mColumnScrollView)).removeAllViews();
				final TableLayout table = new TableLayout(mActivity.getBaseContext());
				final TableRow trOne = new TableRow(mActivity.getBaseContext());
				trOne.addView(liveVideoOneItem); 
				table.addView(trOne);
				((ViewGroup)root.findViewById(R.id.mColumnScrollView)).addView(table);
			}else{
				RecommendVideoItem<MainRecomendPojo> videoItem  =  
						new RecommendVideoItem<MainRecomendPojo>(mActivity,mainClassicColumnRecoList,"column");
				((HorizontalScrollView)root.findViewById(R.id.mColumnScrollView)).removeAllViews();
				((HorizontalScrollView)root.findViewById(R.id.mColumnScrollView)).addView(videoItem);
			}
		}else{
			// The empty case hides this row and the same recommend_liveVideoTitle header that the
			// host row hides.
			root.findViewById(R.id.mColumnScrollView).setVisibility(View.GONE);
			root.findViewById(R.id.recommend_liveVideoTitle).setVisibility(View.GONE);
			PrintLog.printError(TAG,"推荐页中 没有电视直播数据  隐藏该分类");
		}
	} 
	/**
	 * 点播模块工作
	 */
	private void doBdDreamWork () { 
		// Builds the on-demand row in videoScrollView with the column item style; its title and
		// divider become visible only when there is data.
		if(mainBdreamRecoList.size()>0){
			root.findViewById(R.id.videoScrollView).setVisibility(View.VISIBLE);
			root.findViewById(R.id.recommend_videoTitle).setVisibility(View.VISIBLE);
			root.findViewById(R.id.videoScrollView_below).setVisibility(View.VISIBLE);
			List<MainRecomendPojo> listTotal = mainBdreamRecoList;
			//每行数据列表
			List<MainRecomendPojo> listOne;
			if(listTotal.size()>=3){//第一行
				listOne =listTotal.subList(0, 3);
				RecommendVideoItem<MainRecomendPojo> liveVideoOneItem;
				liveVideoOneItem =  new RecommendVideoItem<MainRecomendPojo>(mActivity, listOne,"column");
				((HorizontalScrollView)root.findViewById(R.id.videoScrollView)).removeAllViews();
				final TableLayout table = new TableLayout(mActivity.getBaseContext());
				final TableRow trOne = new TableRow(mActivity.getBaseContext());
				trOne.addView(liveVideoOneItem); 
				table.addView(trOne);
				((ViewGroup)root.findViewById(R.id.videoScrollView)).addView(table);
			}else{
				RecommendVideoItem<MainRecomendPojo> videoItem  =  
						new RecommendVideoItem<MainRecomendPojo>(mActivity,mainBdreamRecoList,"column");
				((HorizontalScrollView)root.findViewById(R.id.videoScrollView)).removeAllViews();
				((HorizontalScrollView)root.findViewById(R.id.videoScrollView)).addView(videoItem);
			}
		}else{
			// Only the scroll view and title are hidden here; videoScrollView_below keeps whatever
			// visibility it had.
			PrintLog.printError(TAG,"推荐页中 没有电视点播数据  隐藏该分类");
			root.findViewById(R.id.videoScrollView).setVisibility(View.GONE);
			root.findViewById(R.id.recommend_videoTitle).setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 贴吧模块工作
	 */
	private void doLisbarWork() {
		// Fills netVideoScrollView from the lisbar items, whose title opens the list activity with
		// type lisbar.
		if(mainLisbarRecoList.size()>0){
			root.findViewById(R.id.netVideoScrollView).setVisibility(View.VISIBLE);
			root.findViewById(R.id.recommend_netVideoTitle).setVisibility(View.VISIBLE);
			root.findViewById(R.id.netVideoScrollView_below).setVisibility(View.VISIBLE);
			
			List<MainRecomendPojo> listTotal = mainLisbarRecoList;
			//每行数据列表
			List<MainRecomendPojo> listOne;
			if(listTotal.size()>=3){//第一行
				listOne =listTotal.subList(0, 3);
				RecommendVideoItem<MainRecomendPojo> liveVideoOneItem;
				liveVideoOneItem =  new RecommendVideoItem<MainRecomendPojo>(mActivity, listOne,"column");
				((HorizontalScrollView)root.findViewById(R.id.netVideoScrollView)).removeAllViews();
				final TableLayout table = new TableLayout(mActivity.getBaseContext());
				final TableRow trOne = new TableRow(mActivity.getBaseContext());
				trOne.addView(liveVideoOneItem); 
				table.addView(trOne);
				((ViewGroup)root.findViewById(R.id.netVideoScrollView)).addView(table);
			}else{
				RecommendVideoItem<MainRecomendPojo> videoItem  =  
						new RecommendVideoItem<MainRecomendPojo>(mActivity,mainLisbarRecoList,"column");
				((HorizontalScrollView)root.findViewById(R.id.netVideoScrollView)).removeAllViews();
				((HorizontalScrollView)root.findViewById(R.id.netVideoScrollView)).addView(videoItem);
			}
			
		}else{
			PrintLog.printError(TAG,"推荐页中 没有网络视频数据  隐藏该分类");
			root.findViewById(R.id.netVideoScrollView).setVisibility(View.GONE);
			root.findViewById(R.id.recommend_netVideoTitle).setVisibility(View.GONE);
		} 
		
		
	}

	/**
	 * 广播模块工作
	 */
	private void doPerradioRecoWork() {
		// Fills microblogScrollView from the perradio items; unlike the other sections, its empty
		// case also hides the divider below.
		if(mainPerradioRecoList.size()>0){
			root.findViewById(R.id.recommend_microblogTitle).setVisibility(View.VISIBLE);
			root.findViewById(R.id.microblogScrollView).setVisibility(View.VISIBLE);
			root.findViewById(R.id.microblogScrollView_below).setVisibility(View.VISIBLE);
			
			List<MainRecomendPojo> listTotal = mainPerradioRecoList;
			//每行数据列表
			List<MainRecomendPojo> listOne;
			if(listTotal.size()>=3){//第一行
				listOne =listTotal.subList(0, 3);
				RecommendVideoItem<MainRecomendPojo> liveVideoOneItem;
				liveVideoOneItem =  new RecommendVideoItem<MainRecomendPojo>(mActivity, listOne,"column");
				((HorizontalScrollView)root.findViewById(R.id.microblogScrollView)).removeAllViews();
				final TableLayout table = new TableLayout(mActivity.getBaseContext());
				final TableRow trOne = new TableRow(mActivity.getBaseContext());
				trOne.addView(liveVideoOneItem); 
				table.addView(trOne);
				((ViewGroup)root.findViewById(R.id.microblogScrollView)).addView(table);
			}else{
				RecommendVideoItem<MainRecomendPojo> videoItem  =  
						new RecommendVideoItem<MainRecomendPojo>(mActivity, mainPerradioRecoList,"column");
				((HorizontalScrollView)root.findViewById(R.id.microblogScrollView)).removeAllViews();
				((HorizontalScrollView)root.findViewById(R.id.microblogScrollView)).addView(videoItem);
			}
		}else{
			PrintLog.printError(TAG,"推荐页中 没有第一视听数据 ,隐藏该列表 隐藏该分类");
			root.findViewById(R.id.recommend_microblogTitle).setVisibility(View.GONE);
			root.findViewById(R.id.microblogScrollView).setVisibility(View.GONE);
			root.findViewById(R.id.microblogScrollView_below).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Only the liveVideo type does anything: each element is cast to LiveVideo and marked
	 * recommend, so any other element type there throws ClassCastException. Null or empty lists
	 * return at once, right after the log line.
	 */
	public void setMark(List<?> list,String type){
		 PrintLog.printInfor(TAG, "推荐页设置区分字段");
		if(list==null || list.size()<=0) return;
		for(Object object : list){
			if("liveVideo".equals(type)) ((LiveVideo)object).setMark("recommend");
		}
	}
	
	
	/**
	 * 获得fragment 的静态实例 作异步刷新UI
	 */
	public static RecomFragment getInStance(){
		return inStance;
	}
	
	/**
	 * 判断是否有网
	 */
	public void JudgeNet(){
		 // Keeps pageType in step with connectivity before the next cached load: noDatas when
		 // offline, recommend otherwise.
		 if (!CommonUtils.isNetOk(mActivity)) {
				pageType = "noDatas";
		}else{
			pageType = "recommend";
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the exit dialog; every key, back included, makes this method return false.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			 Dialog dialog  = CommonUtils.getBuilder(mActivity)
				.setTitle("退出")   
				.setMessage("您确定退出吗？")
				.setPositiveButton("退出",new DialogInterface.OnClickListener() {  
	            	@Override
	                public void onClick(DialogInterface dialog, int which) {
	            			exitApplication();
	            	}
	            } )              
	            .setNegativeButton("取消",new DialogInterface.OnClickListener() {  
	            	@Override
	                public void onClick(DialogInterface dialog, int whichButton) {  
	            		dialog.dismiss();
	                }
	            }) 
	            .setNeutralButton("后台", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						moveToBackground();
					}
	            	
	            })		
	            .create();             
	            dialog.show();                                                   
			break;               
		default:                                         
			break;             
		}                 
		return false;
	}
	 
	private void exitApplication() {
		// Before the service stops, its current audio is saved through SharedPreUtils when there
		// is one.
		if(LiveAudioPlayService.jjpdAudioServie!=null){
			AudioBean audioBean = LiveAudioPlayService.jjpdAudioServie.getNowPlayAudio();
			if(audioBean!=null){
				SharedPreUtils.saveObject(mActivity, audioBean);
			}
			LiveAudioPlayService.jjpdAudioServie.stopSelf();
		}
		//取消常驻通知栏
		 NotificationManager notificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
   		 // Removes the notification posted with id 1.
   		 notificationManager.cancel(1);
   		  
   		// ECLAIR_MR1 is API level 7. On newer systems the home screen is brought up, both static
   		// instances are cleared and the activity finishes, while older ones use restartPackage
   		// instead.
   		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ECLAIR_MR1){
   			Intent intent = new Intent(Intent.ACTION_MAIN);
   			intent.addCategory(Intent.CATEGORY_HOME);
   			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   			startActivity(intent);//退回到桌面
   			inStance=null;
   			BaseActivity.BaseActivityInstanse = null;
   			mActivity.finish();
   		} else {
   			final ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
   			am.restartPackage(mActivity.getPackageName());
   		}
		
	}
	
	private void moveToBackground(){
		ToaskShow.showToast(mActivity, "已转到后台运行", Toast.LENGTH_SHORT);
		// Shows the home screen without finishing anything, so the activity and the audio service
		// keep running.
		Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);  
		mHomeIntent.addCategory(Intent.CATEGORY_HOME);
		mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);   
		startActivity(mHomeIntent);
	}
	@Override
	public void onDestroy() {
		// Destroying the fragment runs the full exit path, which stops the audio service, clears
		// the statics and finishes the activity.
		super.onDestroy();
		exitApplication();
	}
	
	/**
	 * Maps load outcomes to pull view states: 1 done, 2 network error, 3 no network; other codes
	 * such as 202 do nothing.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {  
	        case 1:  
	        	mPullRefreshScrollView.onRefreshComplete();
	            break;   
	          //刷新 网络问题 
	        case 2:  
	        	mPullRefreshScrollView.onRefreshNetError();
	            break;   
	          //刷新 无网络
	        case 3:  
	        	mPullRefreshScrollView.onRefreshNoNet();
	        	break;    
	        default:
	        	break;
	        }
	        super.handleMessage(message);   
		}
	};
	/**
	 * True only between a pull-to-refresh and the end of the next recommendation list callback.
	 */
	private boolean refresh=false;
	public void upToTop() {
		// Scrolls the pull view back to its top edge.
		mPullRefreshScrollView.scrollTo(0, 0);
	}
}
