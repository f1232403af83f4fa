/*
 * Lists presenters in a pull-to-refresh list and opens a presenter's detail screen on tap. initUI
 * wires the back button, the player button and the item click, then posts loadDatas. loadDatas
 * sets a StarsListAdapter and hands the request parameters, field names and cache table name to
 * SqliteBufferUtil, which fills the list. The loading dialog created in onCreate is closed in the
 * load callback before the result is checked.
 */
package com.ixtalor.sdjjradio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.baidu.mobstat.StatService;
import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.adapter.StarsListAdapter;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.netutils.SqliteBufferUtil;
import com.ixtalor.sdjjradio.pojos.HostListBean;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.views.LoadingDialog;
import com.ixtalor.sdjjradio.views.PlayerImageView;
import com.ixtalor.sdjjradio.views.PullToRefreshListView;
import com.ixtalor.sdjjradio.views.RequestErrorPopWindow;

import java.util.HashMap;
import java.util.Map;

/**
 * 主播列表
 */
public class StarsListActivity extends ListenerActivity {
	private static final String TAG = "StarsListActivity";
	
	private PullToRefreshListView pullListView;
	private Dialog loadingDialog;//加载中对话框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is added, so this
		// call comes before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stars_list);
		loadingDialog = LoadingDialog.createLoadingDialog(this);
		
		initUI();
		CommonUtils.addStaticCount(this, "4-tm-st-list");
	}
	
	private void initUI() {
		PrintLog.printInfor(TAG, "加载布局文件");
		findViewById(R.id.stars_list_title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the shared request-error popup, if one is open, before leaving the
				// screen.
				if(RequestErrorPopWindow.getInstancErrorPopWindow()!=null){
					RequestErrorPopWindow.dismissPopUpwindow();
				}
				StarsListActivity.this.finish();
			}
		});
		findViewById(R.id.stars_list_title_right).setOnClickListener(new View.OnClickListener() {
			 
			@Override 
			public void onClick(View v) {
				CommonDoBack.JumpToAudioPlayer(StarsListActivity.this);
			}
		});
		
		pullListView = (PullToRefreshListView) findViewById(R.id.stars_list_pullListView);
		pullListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PrintLog.printInfor(TAG, "点击跳转到详情页 ");
				// The clicked row's presenter ID and weiboAccount are the only data passed to
				// StarDetailsActivity.
				HostListBean item = (HostListBean) parent.getItemAtPosition(position);
				Intent intent = new Intent(StarsListActivity.this, StarDetailsActivity.class);
				intent.putExtra("hostId", item.getPresenterID());
				intent.putExtra("weiboAccount", item.getWeiboAccount());
				
				startActivity(intent);
			}
		});
		
		//加载明星主播数据
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs on the main thread about 10 ms after it is posted, so onCreate finishes
				// before loading begins.
				loadDatas();
			}
		}, 10);
	}
	
	/**
	 * 加载数据
	 */
	private void loadDatas() {
		PrintLog.printInfor(TAG, "加载明星主播数据");
		Map<String, Object> params = new HashMap<String, Object>();
		// Calls the server's Host list method for page 1 of the given channel name. Only this
		// first page is requested here.
		params.put("cls", "Host");
		params.put("method", "list");
		params.put("channelName", "sdjjpd98_sdjjpd96");
		params.put("page", 1);
		
		// The same attribute array is passed in two argument positions, next to the
		// "StarsAnchorListTable" cache table name.
		final String[] attrs = {"presenterID","presenterName","presenterImage",
								"weiboAccount","followersCount","columNameList","lastWeibo"};
		pullListView.getListView().setAdapter(new StarsListAdapter(this));
		
		SqliteBufferUtil<HostListBean> sqliteUtil = new SqliteBufferUtil<HostListBean>(this);
		sqliteUtil.loadNormalAndShowListView(pullListView, "暂时还没有内容", params, HostListBean.class, attrs, 
				"StarsAnchorListTable", attrs, null, null, new SqliteBufferUtil.ISqliteLoadedListener<HostListBean>() {
					@Override
					public void dataLoaded(ResultSetsUtils<HostListBean> result) {
						//加载完关闭对话框
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						// Only success is logged; any other result gets nothing beyond the dialog
						// dismissal above.
						if(result.getResult() == ResultSetsUtils.SUCCESS){//获取数据成功
							PrintLog.printInfor(TAG, "请求数据成功");
						}
					}
				});
	}
	
	
	@Override
	protected void onResume() {
		// Refreshes the title-bar player icon before the superclass resume, then reports the
		// resume to Baidu Mobile Stat.
		CommonDoBack.audioPlayImg((PlayerImageView) findViewById(R.id.stars_list_title_right), this);
		super.onResume();
		StatService.onResume(this);
	}
	
	
}
