/*
 * Shows four pages of program columns (classic, bdream, lisbar, perradio) in a ViewPager with
 * matching tab buttons, plus an ad carousel above them. Each page is a pull-to-refresh grid that
 * gets its own ColumnAdapter the first time its column type is loaded. The shared field type names
 * the current column. It is written by the tabs, the page swipes and the pull-to-refresh
 * callbacks, and loadListDatas reads it to build its request. Tab clicks, page selection and load
 * results call each other, so a swipe ends up as a simulated tab click, and a finished load can
 * move the pager again. Both the ad list and the column lists go through SqliteBufferUtil, which
 * hands a ResultSetsUtils result back to a success callback.
 */
package com.ixtalor.sdjjradio.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.adapter.ColumnAdapter;
import com.ixtalor.sdjjradio.adapter.CommonPagerAdapter;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.netutils.SqliteBufferUtil;
import com.ixtalor.sdjjradio.pojos.ColumnBean;
import com.ixtalor.sdjjradio.pojos.TopAdItem;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.views.AdsView;
import com.ixtalor.sdjjradio.views.LoadingDialog;
import com.ixtalor.sdjjradio.views.PlayerImageView;
import com.ixtalor.sdjjradio.views.RequestErrorPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>精彩点播页面</p>
 */
@SuppressLint("NewApi")
public class WonderfulDemandActivity extends ListenerActivity implements OnClickListener{
	
	/**
	 * Log tag passed to every PrintLog call in this class.
	 */
	private final static String TAG = "WonderfulDemandActivity";
	
	/**
	 * 加载进度条
	 */
	private Dialog loadingDialog;
	/**
	 * 明星点播-经典栏目按钮
	 */
	private TextView wonTab;	
	/**
	 * 明星点播-梦想栏目按钮
	 */
	private TextView dreTab;
	/**
	 * 明星点播-聆听栏目按钮
	 */
	private TextView lisTab;
	/**
	 * 明星点播-音频广播栏目按钮
	 */
	private TextView radTab;
	/**
	 * 明星点播-经典 gv
	 */
	private PullToRefreshGridView wonGridview;
	/**
	 * 明星点播-梦想 gv
	 */
	private PullToRefreshGridView dreamGridView; 
	/**
	 * 明星点播-聆听 gv
	 */
	private PullToRefreshGridView listenGridView;
	/**
	 * Grid for the perradio column, the fourth pager page; its column count comes from its layout,
	 * because it is not set in code.
	 */
	private PullToRefreshGridView radioGridView;
    /**
     * 右上角进入播放器的图标
     */
	private PlayerImageView playImageView;
	
	/**
	 * 明星点播-vp
	 */
	private ViewPager mPager;
	
	/**
	 * 明星点播-经典 栏目适配器
	 */
	private ColumnAdapter wonAdapter;
	/**
	 * 明星点播-梦想 栏目适配器
	 */
	private ColumnAdapter dreAdapter;
	/**
	 * 明星点播-聆听 栏目适配器
	 */
	private ColumnAdapter lisAdapter;
	/**
	 * 明星点播-播客 栏目适配器
	 */
	private ColumnAdapter radAdapter;
	/**
	 * 当前栏目的类型
	 */
	private String type;
	
	/**
	 * 广告展示
	 */
	private AdsView adsView;
	
	/**
	 * 无数据显示图片
	 */
	private ImageView noContentView;
	
	/**
	 * 是否上拉刷新
	 */
	private boolean wonRefresh,dreRefresh,lisRefresh,radRefresh;		//四个栏目分别是否上拉刷新
	
	/**
	 * Order matters here: the views must exist before the type is read and the load is posted,
	 * because loadListDatas sets adapters on the grids.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wonderful_demand_page);
		
		// The dialog is only dismissed in this class (in the list-load callback, and only if it is
		// showing); it is never shown here.
		loadingDialog = LoadingDialog.createLoadingDialog(this);
		
		CommonUtils.addStaticCount(this, "4-tm-bc-list");
		
		initUI();
		// An absent or empty extra falls back to "classic", so type always holds one of the column
		// strings before the first load.
		type = this.getIntent().getStringExtra("type");			//获取传入的栏目类型
		if(type == null || "".equals(type)){
			type = "classic";
		}
		// All four flags start false, so a load that was not started by a pull does not call
		// onRefreshComplete.
		wonRefresh = dreRefresh = lisRefresh = radRefresh = false;
		
		// Both loads run after a 10 ms post to the main thread's Handler rather than inside
		// onCreate itself. Their callbacks touch the views built by initUI.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadAdsDatas();
				loadListDatas();
			}
		}, 10);
	}

	/**
	 * 初始化UI布局
	 */
	private void initUI() {
		// Inflates the four grid pages, wires the tabs and grids, and registers the pager listener
		// that turns page swipes into tab clicks.
		PrintLog.printInfor(TAG, "初始化布局文件");
		//==================================标题==================================================
		ImageView backImageView = (ImageView) this.findViewById(R.id.wonDemand_title_back);		
		backImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				PrintLog.printInfor(TAG, "返回上级页面");
				// The error popup is a shared instance, so it is dismissed before finishing;
				// otherwise it could stay on screen after this page closes.
				if (RequestErrorPopWindow.getInstancErrorPopWindow() != null) {
					RequestErrorPopWindow.dismissPopUpwindow();
				}
				finish();
			}
		});
		playImageView = (PlayerImageView) this.findViewById(R.id.wonDemand_play);
		playImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				CommonDoBack.JumpToAudioPlayer(WonderfulDemandActivity.this);
				PrintLog.printInfor(TAG, "跳转进入播放器");
			}
		});
		
		//===============================广告==================================================
		adsView = (AdsView) this.findViewById(R.id.wonDemand_adsView);
		
		// The four tabs share this activity's onClick, which tells them apart by view id.
		wonTab = (TextView) this.findViewById(R.id.wonDemand_wonTab);
		dreTab = (TextView) this.findViewById(R.id.wonDemand_dreTab);
		lisTab = (TextView) this.findViewById(R.id.wonDemand_lisTab);
		radTab = (TextView) this.findViewById(R.id.wonDemand_radTab);

		wonTab.setOnClickListener(this);				//按钮前的点击事件
		dreTab.setOnClickListener(this);
		lisTab.setOnClickListener(this);
		radTab.setOnClickListener(this);
		
		mPager = (ViewPager) this.findViewById(R.id.wonDemand_viewPager);
		List<View> views = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();	
		//=======================================经典======================================================
		View won_view = mInflater.inflate(R.layout.common_hotlist_gridview, null);
		won_view.setBackgroundDrawable(null);
		wonGridview = (PullToRefreshGridView)won_view.findViewById(R.id.pullhotgirdview);
		// A pull on this grid first makes "classic" the current type and marks the refresh, so
		// loadListDatas reloads this page and completeRefresh can stop its indicator.
		wonGridview.setOnRefreshListener(new OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				type = "classic";
				wonRefresh = true;
				loadListDatas();
			}
		});
		wonGridview.setBanFooter(false);
		wonGridview.setPullToRefreshOverScrollEnabled(false);
		wonGridview.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		wonGridview.getRefreshableView().setSelector(R.color.tranclateColor);
		// Classic and bdream grids get three columns here, while the other two grids keep whatever
		// their layouts define.
		wonGridview.getRefreshableView().setNumColumns(3);
		
		//================================梦想===================================
		View dream_View = mInflater.inflate(R.layout.common_list_gridview, null);
		dream_View.setBackgroundDrawable(null);
		dreamGridView = (PullToRefreshGridView)dream_View.findViewById(R.id.pullgirdview);
		dreamGridView.setOnRefreshListener(new OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				type =  "bdream";
				dreRefresh = true;
				loadListDatas();
			}
		});
		dreamGridView.setBanFooter(false);
		dreamGridView.setPullToRefreshOverScrollEnabled(false);
		dreamGridView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		dreamGridView.getRefreshableView().setSelector(R.color.tranclateColor);
		dreamGridView.getRefreshableView().setNumColumns(3);
		//==============================聆听==========================================
		View listen_view = mInflater.inflate(R.layout.jjradio_listen_gridview, null);
		listenGridView = (PullToRefreshGridView)listen_view.findViewById(R.id.listen_gridView);
		listenGridView.setOnRefreshListener(new OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				type = "lisbar";
				lisRefresh = true;
				loadListDatas();
			}
		});
		listenGridView.setBanFooter(false);
		listenGridView.setPullToRefreshOverScrollEnabled(false);
		listenGridView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		listenGridView.getRefreshableView().setSelector(R.color.tranclateColor);
		
		//=========================================播客===========================================================
		View radio_view = mInflater.inflate(R.layout.jjradio_gridview, null);
		radioGridView = (PullToRefreshGridView) radio_view.findViewById(R.id.radio_gridView);
		radioGridView.setOnRefreshListener(new OnRefreshListener<GridView>(){
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				type = "perradio";
				radRefresh = true;
				loadListDatas();
			}
		});
		radioGridView.setBanFooter(false);
		radioGridView.setPullToRefreshOverScrollEnabled(false);
		radioGridView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		radioGridView.getRefreshableView().setSelector(R.color.tranclateColor);
		
		
		// The insertion order fixes the page indices: 0 classic, 1 bdream, 2 lisbar, 3 perradio.
		// onPageSelected, onClick and the load callback all rely on these indices.
		views.add(won_view);
		views.add(dream_View);
		views.add(listen_view);
		views.add(radio_view);
		
		mPager.setAdapter(new CommonPagerAdapter(views));
		mPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// A swipe is handled by clicking the matching tab, so highlighting and loading go
				// through one path. For example, swiping to page 2 calls lisTab.performClick(),
				// which sets type to "lisbar" and loads that list if lisAdapter is still null.
				switch (position) {
				case 0:
					wonTab.performClick();
					break;
				case 1:
					dreTab.performClick();
					break;
				case 2:
					lisTab.performClick();
					break;
				case 3:
					radTab.performClick();
					break;
				default:
					break;
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		noContentView = (ImageView) this.findViewById(R.id.wonDemand_noContent);		//不存在列表数据时图片提示
		
		//设置按钮跳转相关
		wonGridview.setOnItemClickListener(new OnItemClickListener() {					//经典
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position,long id) {
				// The item comes from the adapter that loadListDatas installed, so it is assumed
				// to be a ColumnBean.
				ColumnBean item = (ColumnBean) parent.getItemAtPosition(position);
				changeToDetailsPage(item);
			}
		});
		dreamGridView.setOnItemClickListener(new OnItemClickListener() {				//梦想
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position,long id) {
				ColumnBean item = (ColumnBean) parent.getItemAtPosition(position);
				changeToDetailsPage(item);
			}
		});
		listenGridView.setOnItemClickListener(new OnItemClickListener() {			//听吧
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position,long id) {
				ColumnBean item = (ColumnBean) parent.getItemAtPosition(position);
				changeToDetailsPage(item);
			}
		});
		radioGridView.setOnItemClickListener(new OnItemClickListener(){				//点播听听
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view,
					int position, long id) {
				ColumnBean columnBean = (ColumnBean) parent.getItemAtPosition(position);
				changeToDetailsPage(columnBean);
			}
			
		});
		
	}
	/** 
	 * 切换到栏目详情页
	 * @param item item对象
	 */
	private void changeToDetailsPage(ColumnBean item){
		PrintLog.printInfor(TAG, "跳转到 栏目详情页");
		Intent intent = new Intent(WonderfulDemandActivity.this, ColumnDetailsActivity.class);
		intent.putExtra("columnID", item.getColumnID());
		startActivity(intent);
	}

	/**
	 * 加载广告数据
	 */
	private void loadAdsDatas(){
		PrintLog.printInfor(TAG, "加载广告信息");
		// Request parameters ask for advertisements at the "column-carousel" position, sorted by
		// the orders field in ascending order.
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("cls", "Advertisement_list");		
		param.put("position", "column-carousel");	
		param.put("sort", "orders");				
		param.put("dir", "asc");				
	
		// The same names serve as the JSON fields to read and as the cache table's columns in the
		// loadData call below.
		String[] attrStrings = {"advertisementId","advName","adveUrl","targetUrl","targetType","showTypeLimit","positions"};	//json属性值
		
		SqliteBufferUtil<TopAdItem> sqlite = new SqliteBufferUtil<TopAdItem>(this);
		// The span is in milliseconds: 60 * 60 * 5 * 1000 = 18,000,000 ms, which is five hours.
		sqlite.setmExpireSpan(60 * 60 * 5 * 1000);		//缓存时间5小时
		
		// Cached rows in TopAdsTable are selected where positions equals "column-carousel",
		// matching the position sent in the request.
		sqlite.loadData(param, TopAdItem.class, attrStrings,
				"TopAdsTable",attrStrings,new String[]{"positions"},new String[]{"column-carousel"},
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<TopAdItem>() {
			@Override
			public void onDataLoadedSuccess(ResultSetsUtils<TopAdItem> result) {
				// Only a SUCCESS result changes the ad view. On any other result it keeps its
				// current visibility and list.
				if(result.getResult()==ResultSetsUtils.SUCCESS){
					if(result.getResultSet().size()==0){
						adsView.setVisibility(View.GONE);
						PrintLog.printError(TAG, "没有取到广告");
					}else{
						adsView.setVisibility(View.VISIBLE);
						adsView.setAdsList(result.getResultSet());
					}
				}
			}
		}, 
		false);
	}
	
	/** 
	 * 栏目列表数据加载
	 */
	private void loadListDatas() {
		PrintLog.printInfor(TAG, "加载节目列表数据");
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("cls", "Column");
		map.put("method", "list");
		map.put("channelName", "sdjjpd98_sdjjpd96");
		map.put("columnType", type);
		
		// The adapter for the current type is replaced before the request is sent, so the grid is
		// empty until data arrives. A pull-to-refresh therefore starts from a blank list, and a
		// non-null adapter is how onClick tells that a type has already been requested.
		if("classic".equals(type)){
			wonAdapter = new ColumnAdapter(this);
			wonGridview.setAdapter(wonAdapter);
		}else if("bdream".equals(type)){
			dreAdapter = new ColumnAdapter(this);
			dreamGridView.setAdapter(dreAdapter);
		}else if("lisbar".equals(type)){
			lisAdapter = new ColumnAdapter(this);
			listenGridView.setAdapter(lisAdapter);
		}else if("perradio".equals(type)){
			radAdapter = new ColumnAdapter(this);
			radioGridView.setAdapter(radAdapter);
		}
		
		String[] attr = {"columnID","columnName","imgURL","updateTime"};
		// The type is copied here because it can change before the callback runs, for example when
		// the user switches tabs while the request is in flight.
		final String loadType = type;
		
		SqliteBufferUtil<ColumnBean> sqlite = new SqliteBufferUtil<ColumnBean>(this);
		// Cached rows in ColumnListTable are filtered on their type column, using the type current
		// at request time.
		sqlite.loadData(map, ColumnBean.class,attr, "ColumnListTable",attr, 
				new String[]{"type"},new String[]{type},
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<ColumnBean>() {
					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<ColumnBean> result) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						// The pull indicator is stopped before the result is checked, so a failed
						// or empty load still ends the refresh for the page that started it.
						completeRefresh(loadType);
						if (result.getResult() == ResultSetsUtils.SUCCESS) {
							// A null or empty result set hides the pager for every tab and returns
							// before any adapter is touched.
							if (result.getResultSet() == null || result.getResultSet().size() == 0) {
								mPager.setVisibility(View.GONE);
								noContentView.setVisibility(View.VISIBLE);
								return;
							}else{
								mPager.setVisibility(View.VISIBLE);
								noContentView.setVisibility(View.GONE);
							}
							// The size is read once and used by the stamping loop at the end.
							int size = result.getResultSet().size();
							// The callback uses the type captured when the request was made. The
							// adapter it updates follows that type, and the pager moves only if
							// that type is still current.
							if("classic".equals(loadType)){											//根据当前栏目类型更新对应适配器
								wonAdapter.setDataList(result.getResultSet());
								wonAdapter.notifyDataSetChanged();
								if(wonRefresh){
									wonGridview.onRefreshComplete();
									wonRefresh = false;
								}
								// Example: the user starts on classic, pulls to refresh, then
								// switches to bdream before the reply arrives. The classic adapter
								// is still filled, but the pager stays on page 1 because type is
								// now "bdream".
								if(loadType.equals(type)){
									mPager.setCurrentItem(0);
								}
							}else if("bdream".equals(loadType)){
								dreAdapter.setDataList(result.getResultSet());
								dreAdapter.notifyDataSetChanged();
								if(dreRefresh){
									dreamGridView.onRefreshComplete();
									dreRefresh = false;
								}
								if(loadType.equals(type)){
									mPager.setCurrentItem(1);
								}
							}else if("lisbar".equals(loadType)){
								lisAdapter.setDataList(result.getResultSet());
								lisAdapter.notifyDataSetChanged();
								if(lisRefresh){
									listenGridView.onRefreshComplete();
									lisRefresh = false;
								}
								if(loadType.equals(type)){
									mPager.setCurrentItem(2);
								}
							}else if("perradio".equals(loadType)){
								radAdapter.setDataList(result.getResultSet());
								radAdapter.notifyDataSetChanged();
								if(radRefresh){
									radioGridView.onRefreshComplete();
									radRefresh = false;
								}
								if(loadType.equals(type)){
									mPager.setCurrentItem(3);
								}
							}
							// Each returned bean is stamped with the type it was requested for,
							// after the adapter is given the list. Note that the adapter holds these same
							// list objects.
							for (int i = 0; i < size; i++) {
								result.getResultSet().get(i).setType(loadType);
							}
						}
					}
				},
				false);
	}
	/**
	 * Stops the refresh indicator only for the grid that matches loadType, and only if that grid's
	 * pull flag is set. It then clears the flag so the indicator is not stopped twice.
	 */
	private void completeRefresh(String loadType) {
		if ("classic".equals(loadType) && wonRefresh) {
			wonGridview.onRefreshComplete();
			wonRefresh = false;
		} else if ("bdream".equals(loadType) && dreRefresh) {
			dreamGridView.onRefreshComplete();
			dreRefresh = false;
		} else if ("lisbar".equals(loadType) && lisRefresh) {
			listenGridView.onRefreshComplete();
			lisRefresh = false;
		} else if ("perradio".equals(loadType) && radRefresh) {
			radioGridView.onRefreshComplete();
			radRefresh = false;
		}
	}
	/**
	 * 按钮点击事件监听器
	 */
	@Override
	public void onClick(View v) {
		PrintLog.printInfor(TAG, "点击按钮切换 栏目标签");
		wonTab.setBackgroundDrawable(null);
		dreTab.setBackgroundDrawable(null);
		lisTab.setBackgroundDrawable(null);
		radTab.setBackgroundDrawable(null);
		switch (v.getId()) {
		case R.id.wonDemand_wonTab:																//经典
			wonTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.channel_tab_selected));
			type = "classic";
			// A null adapter means this type was never requested, so the data is loaded. The pager
			// moves to this page in the load callback, not here.
			if(wonAdapter==null){
				loadListDatas();
			}else{																				//如果存在指定栏目加载的列表数据
				// An adapter that exists but is empty, for example while its first request is
				// still pending, shows the no-content image instead of the pager. The method
				// returns before reaching the break.
				if(wonAdapter.getCount() == 0){
					noContentView.setVisibility(View.VISIBLE);
					mPager.setVisibility(View.GONE);
					return;
				}
				mPager.setVisibility(View.VISIBLE);
				noContentView.setVisibility(View.GONE);
				// Setting the current item again is harmless when it comes from a swipe, because
				// the pager is already on that page.
				mPager.setCurrentItem(0);
			}
			break;
		case R.id.wonDemand_dreTab:					//梦想
			dreTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.channel_tab_selected));
			type = "bdream";
			if(dreAdapter==null){
				loadListDatas();
			}else{																				//如果存在指定栏目加载的列表数据
				if(dreAdapter.getCount() == 0){
					noContentView.setVisibility(View.VISIBLE);
					mPager.setVisibility(View.GONE);
					return;
				}
				mPager.setVisibility(View.VISIBLE);
				noContentView.setVisibility(View.GONE);
				mPager.setCurrentItem(1);
			}
			break;
		case R.id.wonDemand_lisTab:					//聆听
			lisTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.channel_tab_selected));
			type = "lisbar";
			if(lisAdapter==null){
				loadListDatas();
			}else{
				if(lisAdapter.getCount() == 0){
					noContentView.setVisibility(View.VISIBLE);
					mPager.setVisibility(View.GONE);
					return;
				}
				mPager.setVisibility(View.VISIBLE);
				noContentView.setVisibility(View.GONE);
				mPager.setCurrentItem(2);
			}
			break;
		case R.id.wonDemand_radTab:					//广播
			radTab.setBackgroundDrawable(getResources().getDrawable(R.drawable.channel_tab_selected));
			type = "perradio";
			if(radAdapter==null){
				loadListDatas();
			}else{
				if(radAdapter.getCount() == 0){
					noContentView.setVisibility(View.VISIBLE);
					mPager.setVisibility(View.GONE);
					return;
				}
				mPager.setVisibility(View.VISIBLE);
				noContentView.setVisibility(View.GONE);
				mPager.setCurrentItem(3);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// The player icon is refreshed before the superclass resume runs, so it reflects the
		// playback state each time this page comes back to the front.
		CommonDoBack.audioPlayImg(playImageView, this);
		super.onResume();
		
		StatService.onResume(this);			//页面统计，开始记录页面
	}
}
