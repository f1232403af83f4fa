/*
 * Shows one program column's details. There is a two-page swipeable header: the image, hosts and
 * play time on the first page, and the description and weibo button on the second. Below it sits
 * an audio list that is either grouped by month or flat. onCreate inflates the layout, creates the
 * loading dialog and wires listeners in initUI, then posts loadColDetaisData. That request fills
 * the header, starts HeadThread to blur a strip of the program image into the header background
 * through mHandler, and then picks setMounthList or getNotMounthListDatas from the isMonth flag.
 * columnID, columnName, programImgurl and audioAdapter are set by those loads and read later by
 * the click listeners; whichever callback ends a load dismisses the dialog.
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
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.adapter.AudioListAdapter;
import com.ixtalor.sdjjradio.adapter.ColumnDetailsHostAdapter;
import com.ixtalor.sdjjradio.adapter.CommonPagerAdapter;
import com.ixtalor.sdjjradio.adapter.MounthAdapter;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.netutils.SqliteBufferUtil;
import com.ixtalor.sdjjradio.player.AudioPlayerActivity;
import com.ixtalor.sdjjradio.player.service.LiveAudioPlayService;
import com.ixtalor.sdjjradio.pojos.AudioBean;
import com.ixtalor.sdjjradio.pojos.ColumeIDBean;
import com.ixtalor.sdjjradio.pojos.ColumnMonthBean;
import com.ixtalor.sdjjradio.utils.AsyncImageLoader;
import com.ixtalor.sdjjradio.utils.BoxBlurBitmap;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.views.GrapeGridView;
import com.ixtalor.sdjjradio.views.LoadingDialog;
import com.ixtalor.sdjjradio.views.NavigationHorizontalScrollView;
import com.ixtalor.sdjjradio.views.PlayerImageView;
import com.ixtalor.sdjjradio.views.PullToRefreshListView;
import com.ixtalor.sdjjradio.views.RequestErrorPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 说明：节目详情页
 */

public class ColumnDetailsActivity extends ListenerActivity {

	/* 月份列表相关 */
	private String columnID; // 栏目的ID
	/**
	 * Set from the detail response's isMonth and copied into each tapped AudioBean as "1" or "0".
	 */
	private Boolean isPlayByMonth = false; // 判断是否是按照月份来展示
	private NavigationHorizontalScrollView mScrollView; // 月份导航栏
	private MounthAdapter mounthAdapter;
	private AudioListAdapter audioAdapter;
	/**
	 * Month result set from setMounthList; navigation positions index into it, and it stays null
	 * until a non-empty month list arrives.
	 */
	private List<ColumnMonthBean> monthList;
	private PullToRefreshListView pullListView; // 下拉刷新列表
	private TextView titleTextView;

	private ViewGroup root; // 根布局
	
	
	/*页签滚动区头部*/
	private ViewPager mPager;
	private View page_one;//第一页
	private View page_two;//第二页
	private ImageView leftDot;
	private ImageView rightDot;
	private ImageView colImageView;//节目图片
	private GrapeGridView hostGridView;
	private TextView desTextView;
	private TextView timeTextView;
	private ImageView weiboImgView; 
	/**
	 * Built in the detail callback from the returned imgURL; HeadThread downloads it and each
	 * tapped AudioBean carries it as its image.
	 */
	private String programImgurl;
	
	
	/**
	 * Pieces of host_url split on ".jpg"; a grid position indexes this array, and the text before
	 * the first "_" of a piece is the host id.
	 */
	private String[] url;
	private String columnName;
	
	private Dialog loadingDialog;
	/**
	 * Written by HeadThread off the main thread and read by MainHandler only after UPDATE_UI is
	 * sent, so the assignment comes before the message.
	 */
	private Drawable drawable; // 图片
	
	private static final String TAG = "ColumnDetailsActivity";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = (ViewGroup) getLayoutInflater().inflate(
				R.layout.column_details_page, null);
		setContentView(root);
		CommonUtils.addStaticCount(this, "4-tm-bc-detail");
		loadingDialog = LoadingDialog.createLoadingDialog(this);
		initUI();
    	// The Handler is created on the main thread, so the load runs on the main thread after
    	// onCreate returns, about 10 ms later, once the views from initUI exist.
    	new Handler().postDelayed(new Runnable(){
    		@Override
    		public void run() {
    			loadColDetaisData();
    		}
    	},10);
	}

	private void initUI() {
		PrintLog.printInfor(TAG,"初始化布局文件");
		// 返回按钮
		findViewById(R.id.colDetails_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes the shared error popup before finishing, but only when its
						// singleton exists.
						if (RequestErrorPopWindow.getInstancErrorPopWindow() != null) {
							RequestErrorPopWindow.dismissPopUpwindow();
						}
						ColumnDetailsActivity.this.finish();
					}
				});

		// 跳转到播放器页面
		findViewById(R.id.colDetails_play).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PrintLog.printInfor(TAG,"跳转进入播放器");
						CommonDoBack.JumpToAudioPlayer(ColumnDetailsActivity.this);

					}
				});
		titleTextView = (TextView) findViewById(R.id.colDetails_titleText);

		/*月份导航条*/
		mScrollView = (NavigationHorizontalScrollView) findViewById(R.id.colDetails_mScrollView);
		mScrollView
				.setOnItemClickListener(new NavigationHorizontalScrollView.OnItemClickListener() {
					@Override
					public void click(int position) {
						// Highlights the tapped month and loads its list, then notifies so the new
						// highlight is drawn; this only works after setMounthList has filled
						// mounthAdapter and monthList.
						mounthAdapter.setForcused(position);
						getListDatasByTime(monthList.get(position).getMonth());
						mounthAdapter.notifyDataSetChanged();
					}
				});

		// 初始化播放列表
		// 列表的音频播放
		pullListView = (PullToRefreshListView) findViewById(R.id.colDetails_listView);
		pullListView.getListView().setDivider(null);
		pullListView.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Lets the running player service store its playback position before
						// another audio is opened.
						if (LiveAudioPlayService.jjpdAudioServie != null) {
							LiveAudioPlayService.jjpdAudioServie.savePlayLong();
						}
						// The list position is shifted down by one, so tapping position 3 reads
						// adapter item 2; audioAdapter is whichever adapter the last list load
						// installed.
						AudioBean audioBean = audioAdapter
								.getItem(position - 1);
						audioBean.setColumnName(columnName);
						audioBean.setColumnID(columnID);
						// The player receives the grouping mode as a string flag rather than the
						// Boolean.
						if (isPlayByMonth) {
							audioBean.setIsMonth("1");
						} else {
							audioBean.setIsMonth("0");
						}
						Intent intent = new Intent();
						intent.setClass(ColumnDetailsActivity.this,
								AudioPlayerActivity.class);
						audioBean.setSonTypeImg(programImgurl);
						intent.putExtra("audio", audioBean);
						startActivity(intent);
					}
				});
		
		/*-------------------------------------头部----------------------------------------------*/
		leftDot = (ImageView) findViewById(R.id.colDetails_leftDot);
		rightDot = (ImageView) findViewById(R.id.colDetails_rightDot);
		mPager=(ViewPager) findViewById(R.id.colDetails_topViewPager);
		/*获得填充器， 用来获得两个View*/
		LayoutInflater mInflater = getLayoutInflater();
		/*需要滚两页面， 先填充第一个页面*/
		page_one = mInflater.inflate(R.layout.column_details_top_page, null);
		colImageView = (ImageView) page_one.findViewById(R.id.colDetails_colImg);
		hostGridView = (GrapeGridView) page_one.findViewById(R.id.colDetails_hostImgs);
		timeTextView = (TextView) page_one.findViewById(R.id.colDetails_timeText);
		
		/*------ 第二页面*/
		page_two = mInflater.inflate(R.layout.column_details_top_page_two, null);
		desTextView = (TextView) page_two.findViewById(R.id.colDetails_descriptionView);
		weiboImgView = (ImageView) page_two.findViewById(R.id.colDetails_weibo);
		
		
		/*填充所有的页面， 为Viewpager做准备*/
	    List<View> views = new ArrayList<View>();
	    views.add(page_one);
	    views.add(page_two);
	    // The pager holds exactly page_one and page_two, in that order, so positions 0 and 1 map
	    // to the two dots.
	    mPager.setAdapter(new CommonPagerAdapter(views));
	    mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
	    	/*滚动时调用*/
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			
			/*滚动完毕时调用*/
			@Override
			public void onPageSelected(int position) {
				// Swaps the current and normal dot images; there are only two pages, so no other
				// position occurs.
				switch (position) {		
				case 0:
					leftDot.setImageResource(R.drawable.scrollpagecurhelp);
					rightDot.setImageResource(R.drawable.scrollpagenormalhelp);
					break;
				case 1:
					rightDot.setImageResource(R.drawable.scrollpagecurhelp);
					leftDot.setImageResource(R.drawable.scrollpagenormalhelp);
					break;
				}
			}
			
			/*滚动状态改变时调用*/
			@Override
			public void onPageScrollStateChanged(int state) { }
	    	
	    });
	}
	
	/**
	 * 头部分数据
	 */
	private void loadColDetaisData() {
		PrintLog.printInfor(TAG,"加载节目信息");
		// columnID is read here, not in onCreate, so the list loaders and click handlers see null
		// until this runs.
		columnID = getIntent().getStringExtra("columnID");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Column");
		map.put("method", "detail");
		map.put("columnID", columnID);
		Class<ColumeIDBean> beanClass = ColumeIDBean.class;
		// Field names requested from the response and mapped onto ColumeIDBean.
		String[] attr = { "columnID", "columnName", "playTime", "weiboAccount",
				"imgURL", "isMonth", "description", "host", "host_url" };
		
		/*加载数据并解析*/
		final DataLoadAsyncTask<ColumeIDBean> task = new DataLoadAsyncTask<ColumeIDBean>(
				this, map, beanClass, attr,
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<ColumeIDBean>() {
					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<ColumeIDBean> result) {
						// Any other code only dismisses the loading
						// dialog. A success with an empty result set leaves the header and list
						// unfilled.
						if (ResultSetsUtils.SUCCESS == result.getResult()) {
							if (result.getResultSet() != null
									&& result.getResultSet().size() > 0) {
								final ColumeIDBean item = result
										.getResultSet().get(0);
								// Only the first bean of the result set is used.
								programImgurl = "http://static.example/"+item.getImgURL();
								ApplicationHelper.fb.display(colImageView, programImgurl);//加载图片
								// HeadThread reads programImgurl, so it must start after the
								// assignment on the line above.
								new Thread(new HeadThread()).start();//模糊化
								
								
								
								columnName = item.getColumnName();
								titleTextView.setText(item
										.getColumnName());
								
								/**
								 * 主持人加载
								 */
								timeTextView.setText(item.getPlayTime());
								desTextView.setText(item.getDescription());
								
								String urlString = item.getHost_url();
								if(urlString!=null&&urlString.length()>0){
									// The dot is escaped because split takes a regex; for example,
									// "12_a.jpg34_b.jpg" gives ["12_a", "34_b"], and tapping the
									// second host sends hostId "34".
									url = urlString.split("\\.jpg");
									hostGridView.setAdapter(new ColumnDetailsHostAdapter(ColumnDetailsActivity.this,url));
								}
								// The click listener is set even when host_url is empty and no
								// adapter was attached.
								hostGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										Intent intent = new Intent(ColumnDetailsActivity.this, StarDetailsActivity.class);
										intent.putExtra("hostId", url[position].split("_")[0]);
										startActivity(intent);
									}
                                 });
								
								/**
								 * 微博
								 */
								weiboImgView.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										// The account is read at click time from the captured
										// bean; null or empty shows a toast instead of opening the
										// weibo page.
										final String offcialID = item.getWeiboAccount();
										if (offcialID != null && !"".equals(offcialID)) {
											Intent intent = new Intent(ColumnDetailsActivity.this, MicroblogHomeActivity.class);
											intent.putExtra("offcialID", item.getWeiboAccount());
											startActivity(intent);
										}else {
											Toast.makeText(ColumnDetailsActivity.this, "暂无微博", Toast.LENGTH_SHORT).show();
										}
										
									}
								});
								
								/**
								 * 判断是按照月份组织还是列表组织
								 */
								PrintLog.printError(TAG, "看节目是否是按月分组的   isMounth :" + item.getIsMonth());
								// Only the exact string "1" selects month grouping; null or any
								// other value gives the flat list.
								if ("1".equals(item.getIsMonth())) {
									setMounthList();
									isPlayByMonth = true;
								} else {
									isPlayByMonth = false;
									getNotMounthListDatas();
								}
							}
						} else {
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						}
					}
				});
		task.execute();

	}
	

	/**
	 * 得到不是按月份分组的列表
	 */
	protected void getNotMounthListDatas() {
		PrintLog.printInfor(TAG,"不按月份分组的列表");
		Map<String, Object> map = new HashMap<String, Object>();
		// Requests page 1 only, sorted by play_time, for the whole column.
		map.put("cls", "Audio_getColumnAudioList42");
		map.put("columnID", columnID);
		map.put("page", 1);
		map.put("sort", "play_time");
		final String[] attrs = { "audioId", "audioName", "audioUrl", "playTime",
				"isMonth", "columnID" };
		// Each load installs a fresh adapter, replacing the one the item click listener reads.
		audioAdapter = new AudioListAdapter(this);
		pullListView.getListView().setAdapter(audioAdapter);
		SqliteBufferUtil<AudioBean> sqliteBufferUtil = new SqliteBufferUtil<AudioBean>(
				this);
		// The empty-list text, the cache table name and the key column "columnID" paired with the
		// current columnID are passed to SqliteBufferUtil, which fills pullListView.
		sqliteBufferUtil.loadNormalAndShowListView(pullListView, "暂时还没有数据",
				map, AudioBean.class, attrs, "ColumnAudioListTable", attrs,
				new String[] { "columnID" }, new String[] { columnID },
				new SqliteBufferUtil.ISqliteLoadedListener<AudioBean>() {
					@Override
					public void dataLoaded(
							ResultSetsUtils<AudioBean> resultSetsUtils) {
						// The dialog is dismissed whatever the result; success only logs.
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						if (resultSetsUtils.getResult() == ResultSetsUtils.SUCCESS) {
							PrintLog.printInfor(TAG,"根据月份获取列表成功");
						}
					}
				});
	}

	
	/**
	 * 设置月份列表
	 */
	protected void setMounthList() {
		PrintLog.printInfor(TAG,"获取月份分组列表");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Audio_getMonthList42");
		map.put("columnID", columnID);
		DataLoadAsyncTask<ColumnMonthBean> task = new DataLoadAsyncTask<ColumnMonthBean>(
				this, map, ColumnMonthBean.class, null,
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<ColumnMonthBean>() {
					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<ColumnMonthBean> result) {
						if (ResultSetsUtils.SUCCESS == result.getResult()) {
							if (result.getResultSet() != null
									&& result.getResultSet().size() > 0) {
								// The month bar and its divider become visible only when at least
								// one month is returned.
								mScrollView.setVisibility(View.VISIBLE);
								findViewById(R.id.colDetails_fenge)
										.setVisibility(View.VISIBLE);
								mounthAdapter = new MounthAdapter(
										ColumnDetailsActivity.this);
								mounthAdapter.setFromPage("columnDetail");
								monthList = result.getResultSet();
								mounthAdapter.setResultList(result
										.getResultSet());
								mScrollView.setAdapter(mounthAdapter);
								mounthAdapter.notifyDataSetChanged();
								/*默认选中第一个并加载月份数据*/
								getListDatasByTime(result.getResultSet().get(0)
										.getMonth());
							} else {
								// With no months, nothing is listed and only the dialog is closed.
								mScrollView.setVisibility(View.GONE);
								findViewById(R.id.colDetails_fenge)
										.setVisibility(View.GONE);
								if (loadingDialog != null
										&& loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
							}
						} else {
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						}
					}
				});
		task.execute();
	}

	/**
	 * 根据月份得到数据列表
	 * 
	 * @param time
	 *            时间
	 */
	protected void getListDatasByTime(String time) {
		PrintLog.printInfor(TAG,"根据时间获取数据列表");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Audio_getVideoListByMonth42");
		map.put("columnID", columnID);
		// The sort key here is "playTime" and the requested month is sent as "month".
		map.put("sort", "playTime");
		map.put("page", 1);
		map.put("month", time);
		final String[] attrs = { "audioId", "audioName", "audioUrl", "playTime",
				"isMonth", "columnID" };
		audioAdapter = new AudioListAdapter(this);
		pullListView.getListView().setAdapter(audioAdapter);
		SqliteBufferUtil<AudioBean> sqliteBufferUtil = new SqliteBufferUtil<AudioBean>(
				this);
		sqliteBufferUtil.loadNormalAndShowListView(pullListView, "暂时还没有数据",
				map, AudioBean.class, attrs, "ColumnAudioListTable", attrs,
				new String[] { "columnID", "playTime" }, new String[] {
						columnID, time }, new SqliteBufferUtil.ISqliteLoadedListener<AudioBean>() {
					@Override
					public void dataLoaded(
							ResultSetsUtils<AudioBean> resultSetsUtils) {
						// After each month load the pull listener is replaced with empty callbacks
						// and the header and footer are hidden, so month lists offer no refresh or
						// load-more.
						pullListView
								.setOnPullDownListener(new PullToRefreshListView.OnPullDownListener() {
									@Override
									public void onRefresh() {
									}

									@Override
									public void onMore() {
									}
								});
						pullListView.setHideHeader();
						pullListView.setHideFooter();
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						if (resultSetsUtils.getResult() == ResultSetsUtils.SUCCESS) {
							PrintLog.printInfor(TAG,"根据月份获取列表成功");
						}
					}
				});

	}
  
    /**
     * 按屏幕宽度等比缩放图片，并截取中间一条作为头部背景
     */
	public Bitmap ImageCrop(Bitmap bitmap) {
		// Scales the image to screen width, keeping its aspect ratio, and returns a 40dp-high
		// strip from the vertical middle. For example, a 1080 px screen with a 540x300 image gives
		// height 1080*300/540 = 600; at density 3 the strip is 120 px, so retY = (600-120)/2 =
		// 240. The scaled height must be at least the strip height, or retY goes negative.
		int w = bitmap.getWidth(); // 原图宽
		int h = bitmap.getHeight(); // 原图高

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;//width 屏幕宽
		// The multiplication comes before the division so integer division does not truncate the
		// ratio to zero.
		int height = width * h / w; //height 只是适配原始图片的宽与高比例，
		                          //  为了截取浮层对应背景区域
		
		int imageViewheight = CommonUtils.dip2px(this, 40);
		int retY = (height - imageViewheight) / 2;

		Bitmap mBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);  //按比例放大缩小
		return Bitmap.createBitmap(mBitmap, 0, retY, width,
				imageViewheight, null, false); //按区域截取
	}

	@Override
	protected void onResume() {
		// Refreshes the player button each time the activity returns to the foreground.
		CommonDoBack.audioPlayImg((PlayerImageView) findViewById(R.id.colDetails_play),
				ColumnDetailsActivity.this);
		// Redraws list rows after returning from the player, only when both the service and an
		// adapter exist.
		if (LiveAudioPlayService.jjpdAudioServie != null && audioAdapter != null) {
			audioAdapter.notifyDataSetChanged();
		}
		super.onResume();
		StatService.onResume(this);
	}
	

	/**
	 * Runs on a plain Thread: downloads programImgurl, crops it with ImageCrop, blurs it with
	 * BoxBlurBitmap and passes the result to the main thread through mHandler.
	 */
	class HeadThread implements Runnable {

		@Override
		public void run() {
			Bitmap bitmap = AsyncImageLoader.loadImageBmapFromSdOrUrl(ColumnDetailsActivity.this, programImgurl);
			if (bitmap != null) {
				Bitmap bgBitmap = BoxBlurBitmap.BoxBlurFilter(ImageCrop(bitmap));
				drawable = new BitmapDrawable(bgBitmap);
				// The view background is changed in MainHandler, because views may only be touched
				// on the main thread.
				mHandler.sendEmptyMessage(UPDATE_UI);
			}else {
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
			}
		}
		
	}
	
	private final int UPDATE_UI = 1;
	
	/**
	 * Created during construction on the main thread, so it delivers UPDATE_UI on the main looper.
	 */
	private Handler mHandler = new MainHandler();
	
	private class MainHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_UI:
				Log.i("TTSDeamon", "UPDATE_UI");
				// Uses the drawable HeadThread stored just before sending UPDATE_UI.
				findViewById(R.id.column_details_topPart).setBackgroundDrawable(drawable);
				// A successful blur is one of the paths that closes the loading dialog.
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				break;
			}
		}
	}
}
