/*
 * Shows a three-tab screen backed by a ViewPager, where each page holds a pull-to-refresh list: a
 * feed of posts, a list of official accounts and a list of community web links. The shared int
 * type records the selected tab and is set only by page changes; the tab labels just move the
 * pager. changeTabStyle restyles the labels for the current type. The first time a tab is shown,
 * it posts loadDatas, which builds that tab's request map, creates its adapter and hands both to
 * SqliteBufferUtil. Each load callback dismisses the loading dialog and reveals its list only if
 * its tab is still selected.
 */
package com.ixtalor.sdjjradio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.adapter.CommonViewPageAdapter;
import com.ixtalor.sdjjradio.adapter.DongTaiAdapter;
import com.ixtalor.sdjjradio.adapter.MicListAdapter;
import com.ixtalor.sdjjradio.adapter.SheAdapter;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.netutils.SqliteBufferUtil;
import com.ixtalor.sdjjradio.pojos.HostWeiboAccountBean;
import com.ixtalor.sdjjradio.pojos.OfficialWeiboBean;
import com.ixtalor.sdjjradio.pojos.WapMenu;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.views.LoadingDialog;
import com.ixtalor.sdjjradio.views.PlayerImageView;
import com.ixtalor.sdjjradio.views.PullToRefreshListView;
import com.ixtalor.sdjjradio.views.RequestErrorPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 经广聊吧界面
 *
 */
public class  LiaoBaActivity extends ListenerActivity{
	private static final String TAG = "LiaoBaActivity";
	
	private TextView donTextView; //动态
	private TextView micTextView; //微博
	private TextView sheTextView; //社区
	private PullToRefreshListView donPullListView; //动态
	private PullToRefreshListView micPullListView; //微博
	private PullToRefreshListView shePullListView; //社区
	private DongTaiAdapter donAdapter;  //动态列表适配器
	private MicListAdapter micAdapter;  //微博列表适配器
	private SheAdapter sheAdapter;  //社区列表适配器
	private Dialog loadingDialog; //加载动画

	/**
	 * Selected tab, matching pager positions: 0 is the community list, 1 the feed, 2 the accounts.
	 * changeTabStyle and loadDatas both branch on it, and the load callbacks check it again when
	 * results arrive.
	 */
	private int type = 0; //当前页面标签类型
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liao_ba_list);
		
		// Starts on the community tab to match page 0, the page the ViewPager shows first. The
		// changeTabStyle call below then triggers that tab's first load, because sheAdapter is
		// still null.
		type = 0;
		// The dialog is created before changeTabStyle runs, since that call may show it at once.
		loadingDialog = LoadingDialog.createLoadingDialog(this);
		initUI(); //初始化控件
		//将默认标签style修改一下
		changeTabStyle();
		
		CommonUtils.addStaticCount(this, "4-tm-lb-list");
	}
	
	/**
	 * 初始化界面布局
	 */
	private void initUI(){
		PrintLog.printInfor(TAG, "经广聊吧 加载布局文件");
		//返回按钮
		findViewById(R.id.liao_ba_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Closes the popup held by RequestErrorPopWindow, if one exists, before this
				// screen finishes.
				if(RequestErrorPopWindow.getInstancErrorPopWindow()!= null){
					RequestErrorPopWindow.dismissPopUpwindow();
				}
				
				LiaoBaActivity.this.finish();
			}
		});
		//播放按钮
		findViewById(R.id.liao_ba_top_playImg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrintLog.printInfor(TAG, "跳转进入播放器");
				CommonDoBack.JumpToAudioPlayer(LiaoBaActivity.this);
			}
		});
		
		donTextView = (TextView) findViewById(R.id.liao_ba_dong_tai);
		micTextView = (TextView) findViewById(R.id.liao_ba_microblog);
		sheTextView = (TextView) findViewById(R.id.liao_ba_sheQu);
		final ViewPager mPager = (ViewPager) findViewById(R.id.liao_ba_viewPage);
		//初始化，viewPager
		LayoutInflater mInflater = getLayoutInflater();
		View page_one = mInflater.inflate(R.layout.common_pulllist_view_one, null);
		View page_two = mInflater.inflate(R.layout.common_pulllist_view_two, null);
		View page_three = mInflater.inflate(R.layout.common_pulllistview_three, null);
		//页面包含的pullToRefreshListView的引用
		donPullListView = (PullToRefreshListView) page_one.findViewById(R.id.common_pullListView_one);
		micPullListView = (PullToRefreshListView) page_two.findViewById(R.id.common_pullListView_two);
		shePullListView = (PullToRefreshListView) page_three.findViewById(R.id.common_pullListView_three);
		donPullListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					Intent intent = new Intent();
					// Rows in the feed list are cast to HostWeiboAccountBean, so the feed adapter
					// must supply that type. Only the weibo id is passed on to the details screen.
					intent.putExtra("weiboId", ((HostWeiboAccountBean)parent.getItemAtPosition(position)).getWeiboID());
					intent.setClass(LiaoBaActivity.this, MicroblogDetailsActivity.class);
					startActivity(intent);
			}
		});
		micPullListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				PrintLog.printInfor(TAG, "跳转进入微博主页");
				// The accounts list must hold OfficialWeiboBean rows; the account id goes to the
				// account home screen under the key used here.
				OfficialWeiboBean item = (OfficialWeiboBean)parent.getItemAtPosition(position);
				Intent intent = new Intent(LiaoBaActivity.this, MicroblogHomeActivity.class);
				intent.putExtra("offcialID", item.getOffcialID());
				startActivity(intent);
			}
		});
		shePullListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PrintLog.printInfor(TAG, "跳转进入微社区。。");
				// Community rows are WapMenu items, and their website URL is opened in the shared
				// web screen.
				WapMenu item = (WapMenu)parent.getItemAtPosition(position);
				Intent intent = new Intent(LiaoBaActivity.this, CommonWebActivity.class);
				intent.putExtra("url", item.getWebsitUrl());
				startActivity(intent);
			}
		});
		
		
		// This order fixes the pager positions: community at 0, feed at 1, accounts at 2.
		// onPageSelected, the label click handlers and the type values all depend on it, so
		// reordering the pages means updating all three.
		List<View> views = new ArrayList<View>();
		views.add(page_three);
		views.add(page_one);
		views.add(page_two);
		CommonViewPageAdapter mViewPageAdapter = new CommonViewPageAdapter(views);
		mPager.setAdapter(mViewPageAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				PrintLog.printInfor(TAG, "滑动viewPager切换页面");
				// A page change only sets type and calls changeTabStyle. That call restyles the
				// labels and either shows an already loaded list or starts its first load.
				switch (position) {
				case 0:
					type = 0;
					changeTabStyle();
					break;
				case 1:
					type = 1;
					changeTabStyle();
					break;
				case 2:
					type = 2;
					changeTabStyle();
					break;

				default:
					break;
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		
		/************* 标签栏点击事件 *****************/
		//动态
		donTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking a label only moves the pager. The resulting onPageSelected does the
				// actual tab switch, and the feed is page 1.
				mPager.setCurrentItem(1);
			}
		});
		
		//微博
		micTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(2);
			}
		});
		
		//社区
		sheTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The community list is page 0 in the page order above.
				mPager.setCurrentItem(0);

			}
		});
	}
	/**
	 * 获取数据
	 */
	private void loadDatas(){
		PrintLog.printInfor(TAG, "加载列表数据");
		/****** 动态列表 *********/
		Map<String, Object> map = new HashMap<String, Object>();
		if(1 == type){
			PrintLog.printInfor(TAG, "加载动态列表");
			map.put("cls", "ChannelWeibo");
			map.put("method", "list");
			// Only page 1 is requested. The adapter is created here, so donAdapter becomes
			// non-null and later visits to this tab just swap visibility instead of reloading.
			map.put("page", 1);
			map.put("channelName", "sdjjpd98_sdjjpd96");

			// The same array is passed both after the bean class and after the cache table name,
			// so one change here affects both arguments.
			String[] attrs={"weiboDataID","weiboID","belongName","createdTime","a","weiboText","offcialID","thumbnailPic","profileImageURL","originalPic","bmiddlePic","followersCount"};
			donAdapter = new DongTaiAdapter(this);
			donPullListView.getListView().setAdapter(donAdapter);
			SqliteBufferUtil<HostWeiboAccountBean> sqliteBufferUtil = new SqliteBufferUtil<HostWeiboAccountBean>(this);
			sqliteBufferUtil.loadNormalAndShowListView(donPullListView, "暂无内容", map, 
					HostWeiboAccountBean.class, attrs, "DongTaiListTable",  attrs,  null, 
					null, new SqliteBufferUtil.ISqliteLoadedListener<HostWeiboAccountBean>(){
				@Override
				public void dataLoaded(ResultSetsUtils<HostWeiboAccountBean> resultSetsUtils) {
					// The dialog is dismissed on any result, success or not, so a failed load does
					// not leave it on screen.
					if(loadingDialog != null && loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					// Only result 100 while this tab is still selected triggers the visibility swap.
					// Otherwise the dialog is still dismissed and visibility is left unchanged.
					if(resultSetsUtils.getResult() == ResultSetsUtils.SUCCESS && 1 == type){
						PrintLog.printInfor(TAG, "请求数据成功");
						donPullListView.setVisibility(View.VISIBLE);
						micPullListView.setVisibility(View.GONE);
						shePullListView.setVisibility(View.GONE);
					}
				}
			});
			
		/******* 微博列表 ***********/
		}else if(2 == type){
			// Request for the accounts tab: same channel, page 1, cached in its own table with
			// four fields.
			map.put("cls", "OfficialWeibo");
			map.put("method", "list");
			map.put("channelName", "sdjjpd98_sdjjpd96");
			map.put("page", 1);
			String[] attr = {"belongName","offcialID","followersCount","profileImageURL"};
			micAdapter = new MicListAdapter(this);
			micPullListView.getListView().setAdapter(micAdapter);
			
			SqliteBufferUtil<OfficialWeiboBean> sqliteBufferUtil = new SqliteBufferUtil<OfficialWeiboBean>(this);     
			sqliteBufferUtil.loadNormalAndShowListView(micPullListView, "暂无内容", map, 
					OfficialWeiboBean.class, attr, "MicroblogListTable",   attr, null, 
					null,new SqliteBufferUtil.ISqliteLoadedListener<OfficialWeiboBean>(){
				@Override
				public void dataLoaded(ResultSetsUtils<OfficialWeiboBean> resultSetsUtils) {
					if(loadingDialog != null && loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					// As with the feed, the list is revealed only on success while tab 2 is still
					// selected. A result that arrives after the user swipes away leaves the
					// visible list alone.
					if(resultSetsUtils.getResult() == ResultSetsUtils.SUCCESS && 2 == type){
						PrintLog.printInfor(TAG, "请求数据成功");
						micPullListView.setVisibility(View.VISIBLE);
						donPullListView.setVisibility(View.GONE);
						shePullListView.setVisibility(View.GONE);
					}
				}
			});
			
		/********* 社区列表*********/
		}else if(type == 0){
			// The community request pages by start offset and count, from 0 with 20 items, instead
			// of by page number.
			map.put("cls", "WapMenu_list");
			map.put("itemCode", "wap_menu_new");
			map.put("beginNum", 0);
			map.put("step",20);
			String[] attr = {"websitName","websitUrl","img"};
			sheAdapter = new SheAdapter(this);
			shePullListView.getListView().setAdapter(sheAdapter);
			
			SqliteBufferUtil<WapMenu> sqliteBufferUtil = new SqliteBufferUtil<WapMenu>(this);
			sqliteBufferUtil.loadNormalAndShowListView(shePullListView, "暂无内容", map, 
					 WapMenu.class, attr, "SheQuTable",   attr, null, 
					null, new SqliteBufferUtil.ISqliteLoadedListener<WapMenu>(){
						@Override
						public void dataLoaded(ResultSetsUtils<WapMenu> resultSetsUtils) {
							if(loadingDialog != null && loadingDialog.isShowing()){
								loadingDialog.dismiss();
							}
							// Same guard as the other tabs, here for type 0.
							if(resultSetsUtils.getResult() == ResultSetsUtils.SUCCESS && 0 == type){
								PrintLog.printInfor(TAG, "请求数据成功");
								shePullListView.setVisibility(View.VISIBLE);
								donPullListView.setVisibility(View.GONE);
								micPullListView.setVisibility(View.GONE);
							}
						}
			});
			
		}
	}

	/**
	 * 切换标签栏切换样式
	 */
	private void changeTabStyle(){
		PrintLog.printInfor(TAG, "切换标签，加载数据");
		// Every branch gives the selected label the selected background and color, and clears the
		// background of the other two.
		if(type == 1){ //动态
			donTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.channel_tab_selected));
			donTextView.setTextColor(getResources().getColor(R.color.channel_tab_selected));
			micTextView.setBackgroundDrawable(null);
			micTextView.setTextColor(getResources().getColor(R.color.channel_tab_not_select));
			sheTextView.setBackgroundDrawable(null);
			sheTextView.setTextColor(getResources().getColor(R.color.channel_tab_not_select));
			// A null adapter means this tab has never loaded, since only loadDatas assigns it. No
			// loading dialog is shown on this path. The load is posted 10 ms later rather than run
			// inline, and the method returns without touching list visibility; the load callback
			// handles that on success.
			if(donAdapter == null){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadDatas();
					}
				}, 10);
				return;
			}
			// Already loaded: show this tab's list and hide the other two.
			donPullListView.setVisibility(View.VISIBLE);
			micPullListView.setVisibility(View.GONE);
			shePullListView.setVisibility(View.GONE);
		}else if(type == 2){ //微博
			micTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.channel_tab_selected));
			micTextView.setTextColor(getResources().getColor(R.color.channel_tab_selected));
			donTextView.setBackgroundDrawable(null);
			donTextView.setTextColor(getResources().getColor(R.color.channel_tab_not_select));
			sheTextView.setBackgroundDrawable(null);
			sheTextView.setTextColor(getResources().getColor(R.color.channel_tab_not_select));
			// First visit to the accounts tab: show the loading dialog, which the load callback
			// dismisses, then post the load.
			if(micAdapter == null){
				if(loadingDialog != null){
					loadingDialog.show();
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadDatas();
					}
				}, 10);
				return;
			}
			micPullListView.setVisibility(View.VISIBLE);
			donPullListView.setVisibility(View.GONE);
			shePullListView.setVisibility(View.GONE);
		}else if(type == 0){ //社区
			sheTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.channel_tab_selected));
			sheTextView.setTextColor(getResources().getColor(R.color.channel_tab_selected));
			donTextView.setBackgroundDrawable(null);
			donTextView.setTextColor(getResources().getColor(R.color.channel_tab_not_select));
			micTextView.setBackgroundDrawable(null);
			micTextView.setTextColor(getResources().getColor(R.color.channel_tab_not_select));
			// First visit to the community tab, the path taken from onCreate. The dialog is shown
			// and the load is posted just like the accounts tab.
			if(sheAdapter == null){
				if(loadingDialog != null){
					loadingDialog.show();
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadDatas();
					}
				}, 10);
				return;
			}
			micPullListView.setVisibility(View.GONE);
			donPullListView.setVisibility(View.GONE);
			shePullListView.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	protected void onResume() {
		// Updates the player button's image on every resume, not only at creation, before the
		// superclass resume runs.
		CommonDoBack.audioPlayImg((PlayerImageView)findViewById(R.id.liao_ba_top_playImg),LiaoBaActivity.this);
		super.onResume();
		// Reports the page resume to the statistics service after the superclass handling.
		StatService.onResume(this);

	}
}
