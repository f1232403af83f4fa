/*
 * Shows three pull-to-refresh lists of announcements as tabs in a ViewPager: reporter action on
 * page 0, channel news on page 1 and system announcements on page 2. The field type holds the
 * current tab key. It comes from the intent extra and is changed by tab clicks and page changes,
 * and it is also sent as the query's type, used as the annoType filter and passed to the details
 * page. changeTabStyle styles the tabs from type and either loads that tab once through loadDatas
 * or only toggles list and no-content visibility. The loadDatas callback dismisses the loading
 * dialog, stamps fetched items, and switches pages only if the user is still on the tab the
 * request was made for.
 */
package com.ixtalor.sdjjradio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.adapter.ChannelDynamicsAdapter;
import com.ixtalor.sdjjradio.adapter.CommonViewPageAdapter;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.netutils.SqliteBufferUtil;
import com.ixtalor.sdjjradio.pojos.Announcement;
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
 * 频道动态
 */
public class ChannelDynamicsActivity extends ListenerActivity{
	private static final String TAG = "ChannelDynamicsActivity";
	/**当前的频道动态类型：频道动态 channelNews、系统公告 announcement、记者在行动 ReporterAction*/
	private String type;
	/**标题头*/
	private TextView titleView;
	/**频道按钮*/
	private TextView channelTextView;
	/**公告按钮*/
	private TextView announTextView;
	/**行动按钮*/
	private TextView actionTextView;
	/**视图翻页容器*/
	private ViewPager channelViewPager;
	/**频道动态pull视图*/
	private PullToRefreshListView newsPullListView;
	/**公告动态*/
	private PullToRefreshListView annPullListView;
	/**行动动态*/
	private PullToRefreshListView actionView;
	/**频道适配器*/
	private ChannelDynamicsAdapter channelAdapter;
	/**公告适配器*/
	private ChannelDynamicsAdapter annAdapter;
	/**行动适配器*/
	private ChannelDynamicsAdapter actionAdapter;
	/**无内容*/
	private ImageView noContent;
	/**dialog*/
	private Dialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android needs window features to be requested before content is added, so this has to
		// come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_dynamics);
		//初始化loading 
		loadingDialog = LoadingDialog.createLoadingDialog(this);
		
		initUI();//初始化控件
		type = getIntent().getStringExtra("type");
		// A missing or empty extra falls back to channel news. Any value other than channelNews or
		// announcement is handled as the reporter action tab by changeTabStyle and loadDatas.
		if(type == null || "".equals(type)){
			type = "channelNews";
		}
		//延迟改变选项卡的样式
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Posted to the main thread's handler, so the first tab styling and data load run
				// only after onCreate has returned and the layout is set up.
				changeTabStyle();
			}
		}, 10);
		
		CommonUtils.addStaticCount(this, "4-tm-pd-list");//频道动态列表
	}
	
	/**
	 * 初始化控件
	 */
	private void initUI(){
		PrintLog.printInfor(TAG, "初始化控件");
		titleView = (TextView) findViewById(R.id.channel_title_view);//显示小标题
		channelTextView = (TextView) findViewById(R.id.channel_dynamics_channelView);
		announTextView = (TextView) findViewById(R.id.channel_dynamics_annView);
		actionTextView = (TextView) findViewById(R.id.channel_dynamics_actions);
		findViewById(R.id.channel_dynamics_title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PrintLog.printInfor(TAG, "点击返回按钮，返回上一层");
				// Dismisses the shared request-error popup first, if one exists, so it does not
				// outlive this screen.
				if(RequestErrorPopWindow.getInstancErrorPopWindow() != null)
					RequestErrorPopWindow.dismissPopUpwindow();
				ChannelDynamicsActivity.this.finish();
				
			}
		});
		findViewById(R.id.channel_dynamics_top_playImg).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到播放器界面
				CommonDoBack.JumpToAudioPlayer(ChannelDynamicsActivity.this);
				PrintLog.printInfor(TAG, "跳转进入播放器页面");
			}
		});
		channelViewPager = (ViewPager) findViewById(R.id.channel_dynamics_viewPage);
		LayoutInflater inflater = getLayoutInflater();
		View channelPage = inflater.inflate(R.layout.common_pulllist_view_one, null);
		View annPage = inflater.inflate(R.layout.common_pulllist_view_two, null);
		// The announcement and action pages inflate the same layout, so both lists share one id.
		// Each one is looked up inside its own page view, which keeps them distinct.
		View actionPage = inflater.inflate(R.layout.common_pulllist_view_two, null);
		//初始化控件
		newsPullListView = (PullToRefreshListView) channelPage.findViewById(R.id.common_pullListView_one);
		annPullListView = (PullToRefreshListView) annPage.findViewById(R.id.common_pullListView_two);
		actionView = (PullToRefreshListView) actionPage.findViewById(R.id.common_pullListView_two);
		List<View> listViews = new ArrayList<View>();
		// The order of this list fixes the page indexes: 0 is reporter action, 1 is channel news
		// and 2 is announcements. The tab clicks, onPageSelected and all three loadDatas callbacks
		// use these indexes.
		listViews.add(actionPage);
		listViews.add(channelPage);
		listViews.add(annPage);
		channelViewPager.setAdapter(new CommonViewPageAdapter(listViews));
		channelViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				// A page change sets the title; the reporter action tab also sets it when its page is
				// already shown. Tab clicks reach here through setCurrentItem.
				// Selecting the page already shown fires no event, so the other tabs leave the title
				// and tab style as they are.
				switch (index) {
				case 1:
					type = "channelNews";
					titleView.setText("频道动态");
					changeTabStyle();
					break;
				case 2:
					type = "announcement";
					titleView.setText("系统公告");
					changeTabStyle();
					break;
				case 0:
					type = "ReporterAction";
					titleView.setText("记者在行动");
					changeTabStyle();
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int args0) {
				
			}
		});
		channelTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting type here as well as in onPageSelected matters when no page event fires,
				// because changePage reads the field.
				type = "channelNews";
				channelViewPager.setCurrentItem(1);
			}
		});
		announTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type = "announcement";
				channelViewPager.setCurrentItem(2);
			}
		});
		actionTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type = "ReporterAction";
				if(channelViewPager.getCurrentItem()==0){
					titleView.setText("记者在行动");
					changeTabStyle();
				}
				channelViewPager.setCurrentItem(0);
			}
		});
		// All three lists send taps to changePage. It takes the type from the field rather than
		// from the list that was tapped, so the type sent is whatever tab is current.
		newsPullListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				PrintLog.printInfor(TAG, "跳转入新闻动态详情页");
				//parent.getItemAtPosition(id) 这个id不是position
				Announcement item = (Announcement) parent.getItemAtPosition(position);
				changePage(item);
			}
			
		});
		annPullListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				PrintLog.printInfor(TAG, "跳转入新闻动态详情页");
				//parent.getItemAtPosition(id) 这个id不是position
				Announcement item = (Announcement) parent.getItemAtPosition(position);
				changePage(item);
			}
			
		});
		
		//设置行动动态的监听事件
		actionView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				PrintLog.printInfor(TAG, "跳转到记者在行动详情页");
				//parent.getItemAtPosition(id) 这个id不是position
				Announcement item = (Announcement) parent.getItemAtPosition(position);
				changePage(item);
			}
			
		});
		
		noContent = (ImageView) findViewById(R.id.channel_dynamic_noContent);
	}
	
	private void changePage(Announcement item){
		Intent intent = new Intent();
		// Concatenating with an empty string turns the id into the string extra the details page
		// receives.
		intent.putExtra("newsId", item.getAnnouncementId() + "");
		intent.putExtra("type", type);
		intent.setClass(ChannelDynamicsActivity.this,AnnouncementDetailsActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 切换选项卡类型
	 */
	@SuppressWarnings("deprecation")
	private void changeTabStyle(){
		// The tab whose key matches type is highlighted and the other two are cleared. A null
		// adapter for that tab means it was never loaded, so loadDatas runs; otherwise only
		// visibility changes. Only the announcement and action branches show the loading dialog
		// before their first load.
		PrintLog.printInfor(TAG, "切换选项卡样式");
		// The pager is made visible on every call, whichever tab is chosen.
		channelViewPager.setVisibility(View.VISIBLE);
		if("channelNews".equals(type)){
			//点击频道动态进行的一些操作
			channelTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.channel_tab_selected));
			channelTextView.setTextColor(getResources().getColor(R.color.channel_tab_selected));
			announTextView.setBackgroundDrawable(null);
			announTextView.setTextColor(getResources().getColor(R.color.channel_tab_not_select));
			actionTextView.setBackgroundDrawable(null);
			actionTextView.setTextColor(getResources().getColor(R.color.channel_tab_not_select));
			//显示新闻控件, 隐藏公告控件
			if(channelAdapter==null){
				// loadDatas assigns channelAdapter before its request starts, so a later visit to
				// this tab does not load again.
				loadDatas();
			}else{
				// An adapter with rows shows the news list and hides the no-content image. A count
				// of zero hides both lists and shows the image instead.
				if(channelAdapter.getCount()>0){
					newsPullListView.setVisibility(View.VISIBLE);
					annPullListView.setVisibility(View.GONE);
					noContent.setVisibility(View.GONE);
				}else{
					newsPullListView.setVisibility(View.GONE);
					annPullListView.setVisibility(View.GONE);
					noContent.setVisibility(View.VISIBLE);
				}
			
			}
			
		}else if("announcement".equals(type)){
			announTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.channel_tab_selected));
			announTextView.setTextColor(getResources().getColor(R.color.channel_tab_selected));
			channelTextView.setBackgroundDrawable(null);
			channelTextView.setTextColor(getResources().getColor(R.color.channel_tab_not_select));
			actionTextView.setBackgroundDrawable(null);
			actionTextView.setTextColor(getResources().getColor(R.color.channel_tab_not_select));
			//显示公告控件, 隐藏频道动态控件
			if(annAdapter==null){
				if(loadingDialog!=null)
					loadingDialog.show();
				// The dialog is dismissed in the loadDatas callback once the request answers.
				loadDatas();
			}else{
				if(annAdapter.getCount()>0){
					newsPullListView.setVisibility(View.GONE);
					annPullListView.setVisibility(View.VISIBLE);
					noContent.setVisibility(View.GONE);
				}else{
					newsPullListView.setVisibility(View.GONE);
					annPullListView.setVisibility(View.GONE);
					noContent.setVisibility(View.VISIBLE);
				}
			}
		}else{
			//点击记者行动进入后的一些操作
			actionTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.channel_tab_selected));
			actionTextView.setTextColor(getResources().getColor(R.color.channel_tab_selected));
			channelTextView.setBackgroundDrawable(null);
			channelTextView.setTextColor(getResources().getColor(R.color.channel_tab_not_select));
			announTextView.setBackgroundDrawable(null);
			announTextView.setTextColor(getResources().getColor(R.color.channel_tab_not_select));
			if(actionAdapter==null){
				if(loadingDialog!=null)
					loadingDialog.show();
				// Same first-visit rule as the other tabs. actionAdapter is set by loadDatas
				// before the request starts.
				loadDatas();
			}else{
				// This branch, unlike the other two, also sets the action list's own visibility.
				if(actionAdapter.getCount()>0){
					newsPullListView.setVisibility(View.GONE);
					annPullListView.setVisibility(View.GONE);
					actionView.setVisibility(View.VISIBLE);
					noContent.setVisibility(View.GONE);
				}else{
					newsPullListView.setVisibility(View.GONE);
					annPullListView.setVisibility(View.GONE);
					actionView.setVisibility(View.GONE);
					noContent.setVisibility(View.VISIBLE);
				}
			}
			
		}
	}
	
	/**
	 * 加载列表数据
	 */
	private void loadDatas(){
		// The query map names the service class and sets totalCount 0, beginNum 0, step 20 and a
		// descending sort on beginTime. The type is added only when it is not null.
		PrintLog.printInfor(TAG, "加载列表数据");
		//查询条件
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Announcement_queryNewAnnouncementList");
		map.put("totalCount", 0);
		map.put("beginNum", 0);
		map.put("step", 20);
		map.put("sort", "beginTime");
		map.put("dir", "desc");
		if(type!=null)
			map.put("type", type);
		// The tab is captured at request time because type may change before the callback runs.
		// Example: the user opens announcements, then swipes to channel news before the answer
		// arrives. loadType "announcement" then differs from type "channelNews", so the callback
		// does not pull the pager back to page 2.
		final String loadType = type;
		
		//实体类映射关系
		String[] attrStrings = new String[]{"announcementId","title","createTime","imgUrl"};
		//字段集合
		String[] cols = new String[]{"announcementId","title","createTime","annoType","imgUrl"};
		// attrStrings maps result fields onto Announcement. cols are the table's columns, which
		// add annoType, and the last two arrays select rows whose annoType equals type.
		SqliteBufferUtil<Announcement> sqliteBufferUtil = new SqliteBufferUtil<Announcement>(this);
		if("channelNews".equals(type)){
			// A new adapter replaces any earlier one for this tab. From here on changeTabStyle
			// sees it as non-null and only toggles visibility, even while this request is still
			// pending or if it fails.
			channelAdapter = new ChannelDynamicsAdapter(this);
			newsPullListView.getListView().setAdapter(channelAdapter);
			sqliteBufferUtil.loadNormalAndShowListView(newsPullListView, "暂无相关内容", map, Announcement.class, 
					attrStrings, "AnnouncementListTable", cols,new String[]{"annoType"},new String[]{type}, new SqliteBufferUtil.ISqliteLoadedListener<Announcement>() {

						@Override
						public void dataLoaded(ResultSetsUtils<Announcement> resultSetsUtils) {
							//取消dialog
							if(loadingDialog!=null&&loadingDialog.isShowing()){
								loadingDialog.dismiss();
							}
							//加标记
							if(resultSetsUtils.getResult()==ResultSetsUtils.SUCCESS){
								// Only a result equal to SUCCESS gets its items stamped with the
								// tab the request was made for.
								setMark(resultSetsUtils.getResultSet(), loadType);
							}
							// An empty list shows the no-content image. A null result set falls
							// through to showing the list if its tab is still the current one.
							if(resultSetsUtils.getResultSet()!=null&&resultSetsUtils.getResultSet().size()==0){
								showNoContent();
							}else if(loadType.equals(type)){
								channelViewPager.setVisibility(View.VISIBLE);
								// If the pager is on another page, this fires onPageSelected,
								// which sets the title and calls changeTabStyle. That call finds
								// channelAdapter already set and only adjusts visibility.
								channelViewPager.setCurrentItem(1);
								newsPullListView.setVisibility(View.VISIBLE);
								annPullListView.setVisibility(View.GONE);
								noContent.setVisibility(View.GONE);
								actionView.setVisibility(View.GONE);
							}
						}
					});
			
		}else if("announcement".equals(type)){
			// Same pattern as the channel branch, but for the announcement list on page 2.
			annAdapter = new ChannelDynamicsAdapter(this);
			annPullListView.getListView().setAdapter(annAdapter);
			sqliteBufferUtil.loadNormalAndShowListView(annPullListView, "暂无相关内容", map, Announcement.class, 
					attrStrings, "AnnouncementListTable", cols,new String[]{"annoType"},new String[]{type},new SqliteBufferUtil.ISqliteLoadedListener<Announcement>() {

						@Override
						public void dataLoaded(ResultSetsUtils<Announcement> resultSetsUtils) {
							//取消dialog
							if(loadingDialog!=null&&loadingDialog.isShowing()){
								loadingDialog.dismiss();
							}
							//加标记
							if(resultSetsUtils.getResult()==ResultSetsUtils.SUCCESS){
								setMark(resultSetsUtils.getResultSet(), loadType);
							}
							if(resultSetsUtils.getResultSet()!=null&&resultSetsUtils.getResultSet().size()==0){
								showNoContent();
							}else if(loadType.equals(type)){
								channelViewPager.setVisibility(View.VISIBLE);
								annPullListView.setVisibility(View.VISIBLE);
								// As in the channel callback, moving the pager to page 2 goes
								// through onPageSelected to update the title and tab style.
								channelViewPager.setCurrentItem(2);
								noContent.setVisibility(View.GONE);
								newsPullListView.setVisibility(View.GONE);
								actionView.setVisibility(View.GONE);
							}
						}
					});
			
		}else{
			// Every other type, including ReporterAction, is loaded into the action list on page
			// 0.
			actionAdapter = new ChannelDynamicsAdapter(this);
			actionView.getListView().setAdapter(actionAdapter);
			sqliteBufferUtil.loadNormalAndShowListView(actionView,"暂无相关内容", map, Announcement.class, 
					attrStrings, "AnnouncementListTable", cols,new String[]{"annoType"},new String[]{type}, new SqliteBufferUtil.ISqliteLoadedListener<Announcement>() {

						@Override
						public void dataLoaded(ResultSetsUtils<Announcement> resultSetsUtils) {
							//取消dialog
							if(loadingDialog!=null&&loadingDialog.isShowing()){
								loadingDialog.dismiss();
							}
							//加标记
							if(resultSetsUtils.getResult()==ResultSetsUtils.SUCCESS){
								setMark(resultSetsUtils.getResultSet(), loadType);
							}
							if(resultSetsUtils.getResultSet()!=null&&resultSetsUtils.getResultSet().size()==0){
								showNoContent();
							}else if(loadType.equals(type)){
								channelViewPager.setVisibility(View.VISIBLE);
								annPullListView.setVisibility(View.GONE);
								// Page 0 is the reporter action page, matching the order in which
								// the pages were added to the pager.
								channelViewPager.setCurrentItem(0);
								noContent.setVisibility(View.GONE);
								newsPullListView.setVisibility(View.GONE);
								actionView.setVisibility(View.VISIBLE);
							}
						}
					});
		
		}
	}
	
	/**
	 * 设置标记
	 * @param list
	 */
	private void setMark(List<Announcement> list, String mark){
		// A null or empty list is left alone. Each item gets the type its request was made for.
		if(list!=null&&list.size()>0){
			int len = list.size();
			for(int i=0; i<len; i++){
				list.get(i).setAnnoType(mark);
			}
		}
	}
	
	/**
	 * 显示无内容
	 */
	private void showNoContent(){
		// Only the image is shown here; the lists' visibility is left as it is. A later
		// changeTabStyle call on a tab whose adapter count is zero also hides the lists.
		PrintLog.printInfor(TAG, "暂无推荐内容");
		noContent.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, including a return from the details page or the player, so the top
		// play image is refreshed each time through CommonDoBack.
		CommonDoBack.audioPlayImg((PlayerImageView) findViewById(R.id.channel_dynamics_top_playImg), this);
		super.onResume();
		StatService.onResume(this);// 百度统计
	}
}
