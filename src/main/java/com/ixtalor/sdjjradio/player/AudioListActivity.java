/*
 * Shows one column's audio episodes in a pull-to-refresh list and hands the tapped episode back to
 * the caller as an activity result. The list is either flat or filtered by a month picked from a
 * horizontal strip. onCreate has initData read the intent extras into fields and wire the
 * listeners, and initLayout set the title. After a short delay it picks the monthly or the flat
 * load from curAudioBean's isMonth flag. setMounthList fetches the months and chains into
 * getListDatasByTime for the first month, and month taps and pull-down refresh call that method
 * again. A row tap packs the bean into an "AudioView" bundle, stores a visit record in
 * SharedPreferences and finishes.
 */
package com.ixtalor.sdjjradio.player;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.adapter.MounthAdapter;
import com.ixtalor.sdjjradio.adapter.PlayerListAdapter;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.netutils.SqliteBufferUtil;
import com.ixtalor.sdjjradio.player.service.LiveAudioPlayService;
import com.ixtalor.sdjjradio.pojos.AudioBean;
import com.ixtalor.sdjjradio.pojos.ColumnMonthBean;
import com.ixtalor.sdjjradio.pojos.MonthVideoGroup;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.Constants;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.views.NavigationHorizontalScrollView;
import com.ixtalor.sdjjradio.views.PullToRefreshListView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <strong>Title : AudioListActivity</strong>. <br>
 * <strong>Description :用于展示栏目列表，目前用来展示全部音频列表（包括直播电台列表）</strong> <br>
 */
public class AudioListActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "AudioListActivity";

	private TextView audioListTitle;

	private ImageButton audioListButton;
	private Bitmap bgBitmap;
	private ListView lv;
	private PlayerListAdapter audioAdapter;
	private AudioBean curAudioBean;
	private PullToRefreshListView pullListView;// 下拉刷新组件对象
	private String titleName;
	private String columnID;
	private String type;

	private List<ColumnMonthBean> monthList;// 月份表
	private MounthAdapter mounthAdapter;
	private String playTime;
	private NavigationHorizontalScrollView mScrollView;
	private List<MonthVideoGroup> monthAudioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list_page);
		// The helper runs only when Constants.version is above GINGERBREAD_MR1, which is API level
		// 10.
		if(Constants.version > Build.VERSION_CODES.GINGERBREAD_MR1) {
		    CommonDoBack.solveHighSDKNetworkWork();
		}
		CommonUtils.addStaticCount(this, "4-tm-player-list");
		initData();
		initLayout();
		// Deferring the choice by 10 ms lets onCreate return first, after initData has set
		// curAudioBean and columnID. When curAudioBean is null because the type was not "audio",
		// the flat list is requested with a null columnID.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (curAudioBean != null && curAudioBean.getIsMonth().equals("1")) {
					setMounthList();
				} else {
					getNotMounthListDatas();// 获取不按照月份分组的列表
				}
			}
		}, 10);

	}



	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.exitbutton:
				quitVideoListPage();
				break;
			default:
				break;
		}
	}

	/**
	 * The extras bundle and its "type" string must be present, or this throws. Only type "audio"
	 * fills curAudioBean, columnID and bgBitmap, so any other type leaves all three null.
	 */
	private void initData() {
		titleName = this.getIntent().getExtras().getString("name");
		type = this.getIntent().getExtras().getString("type");
		if (type.equals("audio")) {
			curAudioBean = (AudioBean) getIntent().getSerializableExtra("com.ixtalor.AudioBean");
			columnID = curAudioBean.getColumnID();
			bgBitmap = (Bitmap) this.getIntent().getParcelableExtra("bitmap");
		} 
		// A bitmap passed by the caller becomes the page background, and without one the layout
		// keeps its own.
		if (bgBitmap != null) {
			Drawable bgDraw = new BitmapDrawable(bgBitmap);
			((RelativeLayout) findViewById(R.id.audio_list_layout)).setBackgroundDrawable(bgDraw);
		}
		
		mScrollView = (NavigationHorizontalScrollView) findViewById(R.id.colDetails_mScrollView);
		pullListView = (PullToRefreshListView) findViewById(R.id.colDetails_listView);
		// The flat list has no divider, while getListDatasByTime later gives the same list a 1 px
		// divider.
		pullListView.getListView().setDivider(null);
		
		pullListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Saves the position of the audio now playing, if the service exists.
				if (LiveAudioPlayService.jjpdAudioServie != null) {
					LiveAudioPlayService.jjpdAudioServie.savePlayLong();
				}
				// The clicked bean is the adapter's own object, so the setters below change the
				// list item itself.
				AudioBean videoBean = (AudioBean) adapterView.getItemAtPosition(position);
				// A row tap copies the column from curAudioBean only when the page was opened
				// with type "audio".
				if (curAudioBean != null) {
					videoBean.setColumnID(curAudioBean.getColumnID());
					videoBean.setColumnName(curAudioBean.getColumnName());
				}
					videoBean.setAudioType("audio");
				// The result bean is marked as monthly only when the opening bean was monthly, and
				// every other case gets "0".
				if (curAudioBean != null && curAudioBean.getIsMonth().equals("1")) {
					videoBean.setIsMonth("1");
				} else {
					videoBean.setIsMonth("0");
				}		
				
				String customerId = ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("customerID", customerId);
				bundle.putSerializable("audioBean", videoBean);
				intent.putExtra("AudioView", bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				// An empty or blank URL only shows a toast and keeps the page open with no result
				// set.
				if (videoBean.getAudioUrl() == null || videoBean.getAudioUrl().trim().length() <= 0) {
					Toast.makeText(AudioListActivity.this, "该视频暂时不能播放", Toast.LENGTH_SHORT).show();
				} else {
					// The result is set before the visit record is written, and finish() comes
					// last so the caller receives it.
					setResult(Activity.RESULT_OK, intent);
					
		        	  //更新视频为已访问
		            Calendar cal = Calendar.getInstance();
		            int year = cal.get(Calendar.YEAR);
		            // Calendar.MONTH counts from zero, so the +1 gives 1 to 12.
		            int month = (cal.get(Calendar.MONTH) + 1);
		            int date = cal.get(Calendar.DATE);
		            
		            SharedPreferences sP = getSharedPreferences("wltDynamic", MODE_PRIVATE);
		            SharedPreferences.Editor ed = sP.edit();
					// An empty customer id is replaced by "-1" both locally and in
					// ApplicationHelper before it goes into the record.
					if(customerId==null||"".equals(customerId)){
						customerId = "-1";
						ApplicationHelper.getApplicationHelper().setCustomerId("-1");
					}
		            // The key is "visit_" plus the audio id, so a second visit to the same audio
		            // overwrites the first record. The value joins name, column name, playTime,
		            // isMonth, customer id, column id and the current epoch millis with
		            // underscores. playTime is still null in flat mode, because only the month
		            // logic sets it.
		            ed.putString("visit_" + videoBean.getAudioId(), "audio_" + videoBean.getAudioName() +"_"+videoBean.getColumnName() +"_" + playTime + "_" + videoBean.getIsMonth() + "_" + customerId + "_"  + videoBean.getColumnID() + "_" +cal.getTime().getTime());
		            // commit() writes synchronously, so the record is stored before finish() runs.
		            ed.commit();
					
					finish();
				}
			}
		});
		// A strip tap needs mounthAdapter and monthList, which are set only after setMounthList
		// has loaded a non-empty month list. The tap moves the focus, stores the month in playTime
		// and reloads the list for that month.
		mScrollView.setOnItemClickListener(new NavigationHorizontalScrollView.OnItemClickListener() {
			@Override
			public void click(int position) {
				mounthAdapter.setForcused(position);
				playTime = monthList.get(position).getMonth();
				getListDatasByTime(playTime);
				mounthAdapter.notifyDataSetChanged();
			}
		});
	}

	private void initLayout() {
		audioListTitle = (TextView) findViewById(R.id.audio_title);
		audioListButton = (ImageButton) findViewById(R.id.exitbutton);

		if (null != titleName) {
			audioListTitle.setText(titleName);
		}
		audioListButton.setOnClickListener(this);
	}

	private void quitVideoListPage() {
		this.finish();
	}

	/**
	 * Hides the list and shows the empty-content placeholder, and the "liveAudio" type swaps in
	 * its own placeholder image.
	 */
	private void noVideoListContent() {
		if (null != lv) {
			lv.setVisibility(View.GONE);
		}
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.audio_nocontent_img);
		ImageView iv = (ImageView) findViewById(R.id.audio_list_nolist);
		if (this.type.equals("liveAudio")) {
			iv.setImageResource(R.drawable.player_nojmd);
		}
		rl.setVisibility(View.VISIBLE);
		iv.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 获取不按照月份分组的列表
	 */
	protected void getNotMounthListDatas() {
		PrintLog.printInfor(TAG, "不按月份分组的列表");
		// Requests page 1 of the column's audio list sorted by play_time.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Audio_getColumnAudioList42");
		map.put("columnID", columnID);
		map.put("page", 1);
		map.put("sort", "play_time");

		// The same names serve as the bean fields filled from the response and as the columns of
		// the local cache table.
		String[] attrs = { "audioId", "audioName", "audioUrl", "playTime", "isMonth" ,"columnID"};

		audioAdapter = new PlayerListAdapter(this);
		pullListView.getListView().setAdapter(audioAdapter);
		audioAdapter.setNowAudioBean(curAudioBean);
		SqliteBufferUtil<AudioBean> sqliteBufferUtil = new SqliteBufferUtil<AudioBean>(this);
		// Cached rows in ColumnAudioListTable are selected where columnID equals this column's id.
		sqliteBufferUtil.loadNormalAndShowListView(pullListView, "暂时还没有数据", map, AudioBean.class,attrs,
				"ColumnAudioListTable",attrs, new String[] { "columnID" }, new String[] { columnID },
				new SqliteBufferUtil.ISqliteLoadedListener<AudioBean>() {
			@Override
			public void dataLoaded(ResultSetsUtils<AudioBean> resultSetsUtils) {
				// Success is only logged here.
				if (resultSetsUtils.getResult() == ResultSetsUtils.SUCCESS) {
					PrintLog.printInfor(TAG, "根据月份获取列表成功");
				}
			}
		});
	}
	
	/**
	 * 根据栏目id获得月份列表
	 */
	protected void setMounthList() {
		// Month lookup needs only the column id.
		PrintLog.printInfor(TAG, "获取月份分组列表");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Audio_getMonthList42");
		map.put("columnID", columnID);

		DataLoadAsyncTask<ColumnMonthBean> task = new DataLoadAsyncTask<ColumnMonthBean>(
				this, map, ColumnMonthBean.class, null,
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<ColumnMonthBean>() {
					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<ColumnMonthBean> result) {
						// A successful but empty month list hides the strip, while a failed
						// request changes nothing, so the list stays unloaded.
						if (ResultSetsUtils.SUCCESS == result.getResult()) {
							if (result.getResultSet() != null && result.getResultSet().size() > 0) {
								mScrollView.setVisibility(View.VISIBLE);
								mounthAdapter = new MounthAdapter(AudioListActivity.this);
								monthList = result.getResultSet();
								mounthAdapter.setResultList(result.getResultSet());
								mScrollView.setAdapter(mounthAdapter);
								mounthAdapter.notifyDataSetChanged();
								// The first returned month is loaded by default, and it also
								// becomes playTime for any visit record written later.
								playTime = result.getResultSet().get(0).getMonth();
								getListDatasByTime(playTime);// 根据固定时间（一般是最近的一个月,在位列表的第一个）
							} else {
								mScrollView.setVisibility(View.GONE);
							}
							
						}
					}
				});
		task.execute();
	}
	
	/**
	 * 根据栏目id和月份时间获取数据列表
	 * 根据栏目id和月份时间获取数据列表【按照月份展示的数据】
	 * @param time
	 */
	@SuppressWarnings("unchecked")
	protected void getListDatasByTime(final String time) {
		PrintLog.printInfor(TAG, "根据时间获取数据列表");
		// Unlike the flat request, this one adds the month and sorts by "playTime".
		Map<String, Object> requestParameters = new HashMap<String, Object>();
		requestParameters.put("cls", "Audio_getVideoListByMonth42");
		requestParameters.put("columnID", columnID);
		requestParameters.put("sort", "playTime");
		requestParameters.put("page", 1);
		requestParameters.put("month", time);
		
		String [] attrs = new String[] {"audioId","audioName","audioUrl","playTime","isMonth","columnID"};

		// Each call builds a new adapter, so the rows of the previous month are replaced rather
		// than appended.
		audioAdapter = new PlayerListAdapter(this);
		audioAdapter.setNowAudioBean(curAudioBean);
		pullListView = (PullToRefreshListView) findViewById(R.id.colDetails_listView);
		pullListView.getListView().setAdapter(audioAdapter);
		pullListView.getListView().setDivider(getResources().getDrawable(R.color.audio_divide_line_color));
		pullListView.getListView().setDividerHeight(1);
		SqliteBufferUtil<AudioBean> bufferUtil = new SqliteBufferUtil<AudioBean>(this);
		// Cached rows are selected where columnID equals the column id and playTime equals the
		// requested month.
		bufferUtil.loadNormalAndShowListView(pullListView, "暂时还没有数据", requestParameters, AudioBean.class,attrs,
				 "ColumnAudioListTable",attrs, new String[] { "columnID","playTime" },new String[] { columnID, time },
				new SqliteBufferUtil.ISqliteLoadedListener<AudioBean>() {
			@Override
			public void dataLoaded(ResultSetsUtils<AudioBean> resultSetsUtils) {
				if (resultSetsUtils.getResult() == ResultSetsUtils.SUCCESS) {
					PrintLog.printInfor(TAG, "根据月份获取列表成功");
					// On success the load-more footer is hidden.
					pullListView.setHideFooter();
				}
			}
		});
		// The listener is registered again on each call, and its refresh reloads the month that
		// call captured in time.
		pullListView.setOnPullDownListener(new PullToRefreshListView.OnPullDownListener() {
			@Override  //下拉刷新
			public void onRefresh() {
				getListDatasByTime(time);
			}
			@Override //点击下一页
			public void onMore() {
			}
		});
	}


	/**
	 * <strong>Title : IsMonthChildClickListener</strong>. <br>
	 * <strong>Description : 内部类，处理按月份分组列表子项的点击</strong> <br>
	 */
	class IsMonthChildClickListener implements ExpandableListView.OnChildClickListener {
		/**
		 * Handles a child tap in a month-grouped list by always marking the bean as monthly and
		 * copying the column from curAudioBean when it exists. A valid URL returns the bean like a
		 * list tap but writes no visit record, while an empty URL only shows a toast. Returning
		 * false leaves the event unconsumed.
		 */
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			
			AudioBean videoBean = monthAudioGroup.get(groupPosition).getAudioBean(childPosition);
			videoBean.setIsMonth("1");// 设置判断是否是按月份分组列表的控制值
			if (curAudioBean != null) {
				videoBean.setColumnID(curAudioBean.getColumnID());
				videoBean.setColumnName(curAudioBean.getColumnName());
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("customerID", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
			bundle.putSerializable("audioBean", videoBean);
			intent.putExtra("AudioView", bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (videoBean.getAudioUrl() == null || videoBean.getAudioUrl().trim().length() <= 0) {
				Toast.makeText(AudioListActivity.this, "该视频暂时不能播放", Toast.LENGTH_SHORT).show();
			} else {
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			return false;
		}
	}
}
