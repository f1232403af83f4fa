/*
 * Shows the 拍客 activities in two swipeable tabs: current ones (status "publish") and past ones
 * (status "pass"). Each tab's list is filled through SqliteBufferUtil the first time that tab is
 * shown. The shared field tab decides which list loadDatas fills, so it must be set before
 * loadDatas runs. Tapping a row opens a detail activity chosen from the item's activeType.
 */
package com.ixtalor.sdjjradio.paike;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.adapter.CommonViewPageAdapter;
import com.ixtalor.sdjjradio.adapter.PaikeListAdapter;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.netutils.SqliteBufferUtil;
import com.ixtalor.sdjjradio.pojos.HDListBean;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.views.LoadingDialog;
import com.ixtalor.sdjjradio.views.PullToRefreshListView;
import com.ixtalor.sdjjradio.views.RequestErrorPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拍客列表页面
 */
public class PaikeListActivity extends Activity 
{
	private static final String TAG = "PaikeListActivity"; 
	/**
	 * Page size checked against each load result. A result smaller than this means the last page
	 * was reached. It matches the "step" value of "10" sent in the request map.
	 */
	public static final int FETCH_MORE_COUNT = 10;
	
	private ViewPager paikeViewPager; 
	private List<View> paikeListViews; // Tab页面列表
	private TextView bTextViewNew, bTextViewRec;
    /**
     * Current page index, 0 or 1, which also selects the list in loadDatas and changePaikeListTag.
     * The page listener sets it before it calls changePaikeListTag.
     */
    private int tab;
    private View v2;
    
    /**
     * Stays null until loadDatas first runs for tab 0. changePaikeListTag uses the null to decide
     * whether to load.
     */
    private PaikeListAdapter nowpaikeListAdapter;	// 最新拍客适配器
    /**
     * Stays null until the past tab is first loaded, with the same null test as the current-tab
     * adapter.
     */
    private PaikeListAdapter outdatepaikeListAdapter;	// 往期拍客适配器
    
    private PullToRefreshListView nowPullListView;
    private PullToRefreshListView outdatePullListView;
    
    /**
     * Created only when the activity is not finishing right away. Both load callbacks dismiss it,
     * after a null check.
     */
    private Dialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Android requires window features to be requested before content is set, so this must
		// come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paike_list);
		
		  //被带到前台时直接结束
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
		{
			// Ends at once without building the UI, so views, adapters and the dialog stay unset.
			finish();
		}else{
			loadingDialog = LoadingDialog.createLoadingDialog(PaikeListActivity.this);
			initUI();
			CommonUtils.addStaticCount(PaikeListActivity.this, "4-tm-pk-list");
		}
	}
	
	private void initUI() 
	{
		PrintLog.printInfor(TAG,"加载布局文件");
		findViewById(R.id.stars_list_title_back).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		paikeViewPager     		     = (ViewPager) findViewById(R.id.paike_viewPager);
		View v1;
		paikeListViews               = new ArrayList<View>();
		LayoutInflater mInflater     = getLayoutInflater();
		// Inflation order gives page index 0 to the current list and 1 to the past list, matching
		// the values of tab.
		v1 				             = mInflater.inflate(R.layout.common_list_new, null);
		v2 				             = mInflater.inflate(R.layout.common_list_rec, null);

		paikeListViews.add(v1);
		paikeListViews.add(v2);

		nowPullListView     		 = (PullToRefreshListView) v1.findViewById(R.id.paike_list_pullListView);
		outdatePullListView          = (PullToRefreshListView) v2.findViewById(R.id.paike_outdatelist_pullListView);
		
		paikeViewPager.setAdapter(new CommonViewPageAdapter(paikeListViews));
		paikeViewPager.setCurrentItem(0);
		// Set by hand because the page listener is attached only on the next line, so selecting
		// page 0 here cannot update tab.
		tab = 0;
		paikeViewPager.setOnPageChangeListener(new HuoDongOnPageChangeListener());
		
		bTextViewNew                = (TextView) findViewById(R.id.huodong_nowTabText);
		bTextViewRec                = (TextView) findViewById(R.id.huodong_overTabText);
		
		bTextViewNew.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				paikeViewPager.setCurrentItem(0);
			}
		});
		
		bTextViewRec.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				paikeViewPager.setCurrentItem(1);
			}
		});
		
		nowPullListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Subtracts one because the list view counts one row ahead of the adapter's items.
				// The empty check, which treats a count of 1 as no content, relies on the same
				// offset.
				final HDListBean bean = (HDListBean) nowpaikeListAdapter.getItem(position - 1);
				changePage(bean);
			}
		});
		
		outdatePullListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				final HDListBean bean = (HDListBean) outdatepaikeListAdapter.getItem(position - 1);
				changePage(bean);
			}
		});
		// Posts the first load to the main thread's queue after a 10 ms delay, so it runs after
		// initUI returns and with tab already 0.
		new Handler().postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				loadDatas();
			}
		}, 10);
	}
	
	// 获取sqlite数据
	@SuppressWarnings("unchecked")
	private void loadDatas()
	{
		PrintLog.printInfor(TAG, "加载拍客列表数据");
		// Request parameters for the first page: start at 0, fetch 10 items, page 1. The "status"
		// key is added below for each tab.
		Map<String, Object> map = new HashMap<String, Object>();
		//拍客
		map.put("cls",       "Activity_list02");
		map.put("beginNum",  "0");
		map.put("step",      "10");
		map.put("page",       1);
		map.put("totalCount", "0");
		map.put("is_plus_pv", "true");
		
		// The same attribute-name array is passed twice to loadNormalAndShowListView.
		String[] attrStrings = new String[]{"activeName", "imgS", "imgL", "status", "beginTime", "endTime", "pkActiveId", "activeType"};
		//取出最新拍客列表
		if(tab == 0)
		{
			// A new adapter is made on every call, so loading again drops the earlier rows. Its
			// being non-null also marks this tab as loaded.
			nowpaikeListAdapter = new PaikeListAdapter(PaikeListActivity.this);
			map.put("status", "publish");
			nowPullListView.getListView().setAdapter(nowpaikeListAdapter);
	    	//读取本地列表数据库
	        final SqliteBufferUtil<HDListBean> sqliteBufferUtil=new SqliteBufferUtil<HDListBean>(PaikeListActivity.this);
	        // Both tabs use the table "PaikeListTable" and are told apart only by the filter
	        // column "status", here "publish".
	        sqliteBufferUtil.loadNormalAndShowListView(nowPullListView, "暂时还没有内容", map,HDListBean.class, 
	       		 attrStrings, "PaikeListTable",attrStrings, 
	       		 new String[]{"status"}, new String[]{"publish"}, 
	       		 new SqliteBufferUtil.ISqliteLoadedListener<HDListBean>() 
	       		 {
					 @Override
					 public void dataLoaded(ResultSetsUtils<HDListBean> resultSetsUtils) 
					 {
						PrintLog.printError(TAG, "得到最新列表大小： " + resultSetsUtils.getResultSet().size());	
						if(loadingDialog!=null){
							loadingDialog.dismiss();
						}
						nowpaikeListAdapter.notifyDataSetChanged();
						nowPullListView.setVisibility(View.VISIBLE);
						// For example, 7 results are fewer than 10, so the footer is hidden and no
						// further load is offered. Exactly 10 keeps the footer shown.
						if(resultSetsUtils.getResultSet().size() < FETCH_MORE_COUNT)
						{
							//所有数据都加载完了，不再需要显示更多了
							nowPullListView.setHideFooter();
							nowPullListView.notifyDidMore();
						}else{
							nowPullListView.setShowFooter();
						}
						PrintLog.printError(TAG, "count: " + nowPullListView.getListView().getCount() + ":" + resultSetsUtils.getResultSet().size());
						// A count of 1 means no data rows. paike_list_empty is one view shared by
						// both tabs, so it is set again on every load.
						if(nowPullListView.getListView().getCount() == 1)
						{
							findViewById(R.id.paike_list_empty).setVisibility(View.VISIBLE);
						}else{
							findViewById(R.id.paike_list_empty).setVisibility(View.GONE);
						}
					}
				});
		}else if(tab == 1)
		{
			//取出往期拍客列表
			map.put("status", "pass");
			outdatepaikeListAdapter = new PaikeListAdapter(PaikeListActivity.this);
			outdatePullListView.getListView().setAdapter(outdatepaikeListAdapter);
			final SqliteBufferUtil<HDListBean> sqliteBufferUtil=new SqliteBufferUtil<HDListBean>(PaikeListActivity.this);
			// Same flow as the current tab, but the request and the cache filter both use "pass".
			sqliteBufferUtil.loadNormalAndShowListView(outdatePullListView, "暂时还没有内容", map,HDListBean.class, 
		    	 attrStrings, "PaikeListTable",attrStrings, 
		    	 new String[]{"status"}, new String[]{"pass"}, 
		    	 new SqliteBufferUtil.ISqliteLoadedListener<HDListBean>() 
		    	 {
					 @Override
					 public void dataLoaded(ResultSetsUtils<HDListBean> resultSetsUtils) 
					 {
						if(loadingDialog!=null){
							loadingDialog.dismiss();
						}
				    	outdatepaikeListAdapter.notifyDataSetChanged();
				    	outdatePullListView.setVisibility(View.VISIBLE);
						// Same last-page test as the current list: fewer than FETCH_MORE_COUNT
						// results hide the footer.
						if(resultSetsUtils.getResultSet().size() < FETCH_MORE_COUNT)
						{
							//所有数据都加载完了，不再需要显示更多了
							outdatePullListView.setHideFooter();
							outdatePullListView.notifyDidMore();
						}else{
							outdatePullListView.setShowFooter();
						}
						PrintLog.printError(TAG, "count: " + outdatePullListView.getListView().getCount() + ":" + resultSetsUtils.getResultSet().size());
						if(outdatePullListView.getListView().getCount() == 1)
						{
							findViewById(R.id.paike_list_empty).setVisibility(View.VISIBLE);
						}else{
							findViewById(R.id.paike_list_empty).setVisibility(View.GONE);
						}
					}
				});
		}
	}
	
	/**
	 * 切换拍客Tab页 
	 * */
	public void changePaikeListTag()
	{
		// Restyles the two tab labels for the selected page. A tab whose adapter is still null is
		// loaded after a 200 ms delay. Otherwise only the shared empty view is recomputed, because
		// the other tab may have changed it.
		if (tab == 0)
		{
			nowPullListView.setVisibility(View.VISIBLE);
			bTextViewNew.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_left_half_selectedbg));
            bTextViewRec.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_right_half_noselectbg));
            bTextViewNew.setTextColor(getResources().getColor(R.color.tab_selected));
            bTextViewRec.setTextColor(getResources().getColor(R.color.tab_noSelect));
			if(nowpaikeListAdapter == null)
			{
				//尚未加载过，加载数据
				new Handler().postDelayed(new Runnable() 
				{
					@Override
					public void run() 
					{
						loadDatas();
					}
				}, 200);
			}else{
				//显示无内容
				if(nowPullListView.getListView().getCount() == 1)
				{
					findViewById(R.id.paike_list_empty).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.paike_list_empty).setVisibility(View.GONE);
				}
			}
        }else { 
        	
        	outdatePullListView.setVisibility(View.VISIBLE);
		    bTextViewNew.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_left_half_noselectbg));
            bTextViewRec.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_right_half_selectedbg));
            bTextViewRec.setTextColor(getResources().getColor(R.color.tab_selected));
            bTextViewNew.setTextColor(getResources().getColor(R.color.tab_noSelect));
            // No adapter yet means the past tab was never loaded. loadDatas reads tab, already 1
            // at this point, and fills the past list.
            if(outdatepaikeListAdapter == null)
            {
        	    new Handler().postDelayed(new Runnable() 
				{
					@Override
					public void run() 
					{
						loadDatas();
					}
				}, 200);
            }else{
        		  //显示无内容
				if(outdatePullListView.getListView().getCount() == 1)
        		{
        			findViewById(R.id.paike_list_empty).setVisibility(View.VISIBLE);
        		}else{
        			findViewById(R.id.paike_list_empty).setVisibility(View.GONE);
        		}
            }
        }
	}
	
	/**点击拍客列表跳转详情页面*/
	private void changePage(HDListBean bean)
	{
		//判断错误信息popupwindow是否展示，如果展示需要dismiss
		if(RequestErrorPopWindow.getInstancErrorPopWindow() != null){
			// Closes any open request-error popup before leaving the list.
			RequestErrorPopWindow.dismissPopUpwindow();
		}
		Intent intent = new Intent();
		intent.putExtra("state",      bean.getStatus());
		intent.putExtra("activityID", bean.getPkActiveId());
		intent.putExtra("prize",      bean.getPrize());
		intent.putExtra("hd_class",   bean.getActiveType());
		
		// Passes the whole bean as an extra besides the separate fields, so HDListBean must be
		// serializable or parcelable for this putExtra.
		intent.putExtra("hdBean", bean);
		
		// activeType is checked for "video", then "pic", then "audio", and the first substring
		// match wins. Both "video" and "pic" open HDVideoDetailActivity.
		if(bean.getActiveType().contains("video")){
			intent.setClass(PaikeListActivity.this, HDVideoDetailActivity.class);
		} else if(bean.getActiveType().contains("pic")){
			intent.setClass(PaikeListActivity.this, HDVideoDetailActivity.class);
		} else if(bean.getActiveType().contains("audio")){
			intent.setClass(PaikeListActivity.this, HDAudioDetailActivity.class);
		}
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	//活动Tab页面的改变事件
	class HuoDongOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int arg0) {
			// Only pages 0 and 1 are handled, and any other index is ignored. Each case sets tab
			// before changePaikeListTag, which reads it.
			switch (arg0) {
			case 0:
				tab = 0;
				changePaikeListTag();
				break;
			case 1:
				tab = 1;
				changePaikeListTag();
				break;
			}
		}
	}

}
