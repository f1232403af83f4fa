/*
 * Shows a health-topic screen: a carousel of top ads above a list of recommended programs, both
 * loaded through SqliteBufferUtil with cache tables. onCreate builds the views, then 200 ms later
 * loads the ads and the list and scrolls to the top; pulling the scroll view down deletes the
 * list's table data and runs both loads again. The shared refresh flag marks a load started by a
 * pull and is cleared by each load callback, so the list load keeps its own copy. Load results
 * reach the scroll view as handler messages that end or fail the pull animation.
 */
package com.ixtalor.sdjjradio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.adapter.HealthAdapter;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.netutils.SqliteBufferUtil;
import com.ixtalor.sdjjradio.pojos.MainRecomendPojo;
import com.ixtalor.sdjjradio.pojos.TopAdItem;
import com.ixtalor.sdjjradio.sqlite.service.SqliteAbstractService;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.views.AdsView;
import com.ixtalor.sdjjradio.views.HealthyScrollView;
import com.ixtalor.sdjjradio.views.LoadingDialog;
import com.ixtalor.sdjjradio.views.PlayerImageView;
import com.ixtalor.sdjjradio.views.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class HealthActivity extends Activity {
	
	
	private static final String TAG = "HealthActivity";
	
	private PullToRefreshListView pullListView;
	private Dialog loadingDialog;
	private AdsView adsView;
	private LinearLayout adsArea;
	/**
	 * Server total from the last successful list load, compared with the adapter size to decide
	 * whether the footer shows.
	 */
	private int totalCount;
	/**
	 * Set by a pull and cleared by either load callback; both loads read it when they start.
	 */
	private boolean refresh=false;
	private HealthyScrollView mPullRefreshScrollView;

	private HealthAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.healty_layout);

		loadingDialog = LoadingDialog.createLoadingDialog(this);
		initUI();
		// The loads run 200 ms after onCreate on the main thread, after initUI has bound every
		// view they use.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadAdsDatas();
				loadDatas();
				mPullRefreshScrollView.smoothScrollTo(0, 0);
			}
			
		}, 200);
	}

	/**
	 * 加载列表数据
	 */
	private void loadDatas() {
		PrintLog.printInfor(TAG, "加载列表数据开始");
		// Copied before the async load starts, because the ads callback may clear refresh first.
		final boolean isRefresh = refresh;
		Map<String, Object> mainRecoMap = new HashMap<String, Object>();
		mainRecoMap.put("cls", "Home_recommendList");
		mainRecoMap.put("recommendType", "lhealth");
		// Always fetches the first page: 20 items starting at index 0.
		mainRecoMap.put("beginNum", 0);
		mainRecoMap.put("step", 20);
		mainRecoMap.put("totalCount", 0);
		
		SqliteBufferUtil<MainRecomendPojo> sqliteUtil=new SqliteBufferUtil<MainRecomendPojo>(this);
		String[] mainRecoAttrStrings = new String[]{"recommendType","programName","programId","programImg","content"};
		// A new adapter replaces the old one on every load, refreshes included, so each load
		// starts from an empty list.
		adapter =new HealthAdapter(this);
		pullListView.getListView().setAdapter(adapter);
		pullListView.setFocusable(false);
		// The same attribute array serves as both the field list and the HealthTable column list,
		// with no filter columns, unlike the ad load.
		sqliteUtil.loadNormalAndShowListView(pullListView, "暂无内容", mainRecoMap, MainRecomendPojo.class, mainRecoAttrStrings, "HealthTable", 
				mainRecoAttrStrings, null, null, 
				new SqliteBufferUtil.ISqliteLoadedListener<MainRecomendPojo>() {
			
					@Override
					public void dataLoaded(ResultSetsUtils<MainRecomendPojo> result) {
						PrintLog.printInfor(TAG, "加载数据完成 ，不显示加载进度条");
						pullListView.setHideHeader();
						if(null!=loadingDialog&&loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
						if(result.getResult()==ResultSetsUtils.SUCCESS){
							totalCount=result.getTotalCount();
							ViewGroup.LayoutParams lp = pullListView.getLayoutParams();
							Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"+adapter.getCount());
							// Height fits every row: 84 dp per row plus 40 dp, e.g. 20 rows give
							// 20 × 84 + 40 = 1720 dp, converted to pixels.
							lp.height=adapter.getCount()*CommonUtils.dip2px(HealthActivity.this, 84f)+CommonUtils.dip2px(HealthActivity.this, 40f);
							// The footer shows while fewer rows are loaded than the server total,
							// e.g. 20 of 35.
							if(adapter.getCount()<totalCount){
								pullListView.setShowFooter();
							}else{
								pullListView.setHideFooter();
							}
							pullListView.setLayoutParams(lp);
							refresh=false;
							handler.sendEmptyMessage(1);
						}else if (isRefresh) {
							handler.sendEmptyMessage(2);
						}else {
							handler.sendEmptyMessage(202);
						}
						refresh=false;
					}
		});
	}
	
	/**
	 * Message codes: 1 ends the refresh, 2 shows a network error, 3 shows no network; any other
	 * code is ignored.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mPullRefreshScrollView.onRefreshComplete();
				break;
			case 2:
				mPullRefreshScrollView.onRefreshNetError();
				break;
			case 3:
				mPullRefreshScrollView.onRefreshNoNet();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 *加载顶部广告图片
	 */
	private void loadAdsDatas() {
		PrintLog.printInfor(TAG, "加载数据开始");
		final Map<String, Object> map = new HashMap<String, Object>();

		map.put("cls", "Advertisement_list");
		// The same position value is given below as the filter value for the positions column of
		// TopAdsTable.
		map.put("position", "healthtopics-carouse");
		map.put("sort", "orders");
		map.put("dir", "asc");
		String[] attrStrings = new String[] { "advertisementId", "advName",
				"adveUrl", "targetUrl", "targetType" ,"showTypeLimit","positions" };
		final SqliteBufferUtil<TopAdItem> sqlite = new SqliteBufferUtil<TopAdItem>(
				this);
		sqlite
				.loadData(
						map,
						TopAdItem.class,
						attrStrings,
						"TopAdsTable",
						attrStrings, 
						new String[]{"positions"}, 
						new String[]{"healthtopics-carouse"}, 
						new DataLoadAsyncTask.OnDataLoadedSuccessListener<TopAdItem>() {

							@Override
							public void onDataLoadedSuccess(
									ResultSetsUtils<TopAdItem> result) {

								if (result.getResult() == ResultSetsUtils.SUCCESS) {
									// A successful load with no ads hides both the area and the
									// carousel.
									if (result.getResultSet().size() == 0) {
										adsArea.setVisibility(View.GONE);
										adsView.setVisibility(View.GONE);
										PrintLog.printError(TAG, "没有取到广告");
									} else {
										// adsView is looked up again here, although initUI already
										// bound the same id.
										adsView = (AdsView) findViewById(R.id.healthy_topads);
										adsArea.setVisibility(View.VISIBLE);
										adsView.setVisibility(View.VISIBLE);
										adsView.setAdsList(result.getResultSet());
									}
								} else {
									adsArea.setVisibility(View.GONE);
									adsView.setVisibility(View.GONE);
									PrintLog.printError(TAG, "获取广告数据异常");
								}
								// The list callback reads its own copy of the refresh flag, taken
								// when the load starts.
								refresh=false;
							}
						},refresh);
	}


	/**
	 * 初始化Button监听
	 */
	private void initUI() {
		PrintLog.printInfor(TAG, "加载布局文件");
		mPullRefreshScrollView= (HealthyScrollView) findViewById(R.id.healthy_scrollView);
		mPullRefreshScrollView.setonRefreshListener(new HealthyScrollView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh=true;
				// Without network nothing reloads, and refresh stays true until a later load
				// callback clears it.
				if(!CommonUtils.isNetOk(HealthActivity.this)){
					handler.sendEmptyMessage(3);
				}else{
					SqliteAbstractService service = new SqliteAbstractService<Object>(HealthActivity.this);
					// Only HealthTable data is deleted before the reload; TopAdsTable is left as
					// it is.
					service.deleteTableData("HealthTable", null,null);
					loadAdsDatas();
					loadDatas();
				}
			}
		});
		
		pullListView=(PullToRefreshListView) findViewById(R.id.healthy_listView);
		pullListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MainRecomendPojo item = (MainRecomendPojo)parent.getItemAtPosition(position);
				Intent intent=new Intent(HealthActivity.this,ColumnDetailsActivity.class);
				// The program id is passed as a string under "columnID".
				intent.putExtra("columnID", ""+item.getProgramId());
				startActivity(intent);
			}
		});
		adsView = (AdsView) findViewById(R.id.healthy_topads);
		adsArea = (LinearLayout) findViewById(R.id.healthy_top_adsArea);

		findViewById(R.id.healthy_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrintLog.printInfor(TAG, "返回上级页面");
			  	HealthActivity.this.finish();
			}
		});
		
		findViewById(R.id.healthy_top_playImg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrintLog.printInfor(TAG, "点击播放按钮");
				CommonDoBack.JumpToAudioPlayer(HealthActivity.this);
			}
		});

	}

	
	@Override
	protected void onResume() {
		// The play button image is updated on every resume, before the statistics service is told
		// that the page resumed.
		CommonDoBack.audioPlayImg((PlayerImageView) findViewById(R.id.healthy_top_playImg),this);
		super.onResume();
		StatService.onResume(this);
	}
	
}
