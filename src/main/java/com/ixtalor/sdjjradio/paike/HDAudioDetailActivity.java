/*
 * Shows one audio contest event: a header fetched from the server, plus works lists for newest,
 * hottest and, once the event has ended and has prizes, prize winners, each on a ViewPager page.
 * onCreate reads the intent bean, builds the views, then a posted runnable fetches the detail and
 * the first list page. The detail callback sets isOutTime and prizeShow, which decide the third
 * page and the join button. Playback broadcasts become handler messages that redraw the newest
 * list. The player service is held in a static field shared across screens and torn down on back
 * press.
 */
package com.ixtalor.sdjjradio.paike;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.adapter.CommonViewPageAdapter;
import com.ixtalor.sdjjradio.adapter.PaikeAudioListAdapter;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.netutils.SqliteBufferUtil;
import com.ixtalor.sdjjradio.player.service.LiveAudioPlayService;
import com.ixtalor.sdjjradio.pojos.HDListBean;
import com.ixtalor.sdjjradio.pojos.WorksBean;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;
import com.ixtalor.sdjjradio.utils.ToaskShow;
import com.ixtalor.sdjjradio.views.LoadingDialog;
import com.ixtalor.sdjjradio.views.PullToRefreshListView;
import com.ixtalor.sdjjradio.views.RequestErrorPopWindow;
import com.ixtalor.sdjjradio.views.UserScrollView.OnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Acts as its own click listener for the join button and as a ServiceConnection whose callbacks
 * fill or clear the static HDAudioService; the OnScrollListener callback is empty.
 */
public class HDAudioDetailActivity extends Activity implements OnClickListener, OnScrollListener, ServiceConnection {

	private final static String TAG = "HDAudioDetailActivity";

	private Dialog loadingDialog;
	/**
	 * Action names registered in onCreate; HDAudioReceiver maps PLAY to message 2, PAUSE to 4,
	 * RESUME to 5, and both STOP and COMPLETE to 3.
	 */
	public static final String HDAUDIO_ACTION_PLAY = "HDAUDIO_ACTION_PLAY";
	public static final String HDAUDIO_ACTION_PAUSE = "HDAUDIO_ACTION_PAUSE";
	public static final String HDAUDIO_ACTION_RESUME = "HDAUDIO_ACTION_RESUME";
	public static final String HDAUDIO_ACTION_STOP = "HDAUDIO_ACTION_STOP";
	public static final String HDAUDIO_ACTION_COMPLETE = "HDAUDIO_ACTION_COMPLETE";
	// 记录当前播放Item的位置
	private int nowPlayingPosition = -1;
	/**
	 * True when the detail's prize field equals "1"; together with isOutTime it decides whether
	 * the prize page and tab are added.
	 */
	private boolean prizeShow;
	/**
	 * Row view last tapped in any of the three lists; onActivityResult writes the returned comment
	 * count into its comment label.
	 */
	private View onSelectedView;
	/**
	 * Work whose comment list was opened last, set by jumpIntoCommentList so the returned count
	 * can be stored back into it.
	 */
	private WorksBean onSelectedWorks;

	private PullToRefreshListView newPullListView;

	private PullToRefreshListView hotPullListView;

	private PullToRefreshListView prizePullListView;

	private ViewPager hdVideoViewPager;
	/**
	 * Pages given to the pager adapter: v1 and v2 from the start, with v3 appended by
	 * completeHDDetail only for an ended event with prizes.
	 */
	private List<View> paikeListViews;
	private PaikeAudioListAdapter newpaikeListAdapter;
	private PaikeAudioListAdapter hotpaikeListAdapter;
	private PaikeAudioListAdapter prizepaikeListAdapter;
	private TextView paikeTitle;
	private ImageView paikeImageView;
	private TextView paikeTime;
	private TextView paikeWorksNum;
	private TextView paikeJoin;
	private TextView paikeIntroduction;
	private TextView theNewTextView;
	private TextView theHotTextView;
	private TextView thePrizeTextView;

	private String hdVideoID;
	private HDListBean hdVideoDetail;
	/**
	 * Selected page index (0 newest, 1 hot, 2 prize), set by onPageSelected; loadListData and
	 * changePaikeListTag branch on it, and any other value sends no request.
	 */
	private int tab;
	private String hdVideoType;

	private PaikeIntroducePopWindow paikeIntroPopWindow;
	// 标识活动是否已结束
	private boolean isOutTime;
	/**
	 * Page index used to compute beginNum in loadListData; the hot and prize tabs reset it to 0
	 * before their first load.
	 */
	private int pageNum = 0;
	/**
	 * Page size of every list request, and the threshold for the footer: a page shorter than this
	 * hides the load-more footer.
	 */
	public static final int FETCH_MORE_COUNT = 3;
	/**
	 * Checked by changePaikeListTag; while false, selecting that tab posts a fresh load from page
	 * 0.
	 */
	private Boolean hasLoadedHotList = false;
	private Boolean hasLoadedPrizeList = false;
	/**
	 * Static handle to the activity, assigned in onCreate.
	 */
	public static HDAudioDetailActivity hdAudioInstance;

	private boolean isplaying = false;
	private Timer mTimer = new Timer();
	private HDAudioReceiver mReceiver;
	private View v3;
	/**
	 * Static player service shared with other screens: filled by onServiceConnected, and cleared
	 * after calling onDestroy by the title back button, the back key and onServiceDisconnected, so
	 * every reader checks it for null first.
	 */
	public static HDAudioMediaPlayerService HDAudioService;

	HDAudioMediaPlayerService.MyBinder binder;

	public int getNowPlayingPosition() {
		return nowPlayingPosition;
	}

	public void setNowPlayingPosition(int nowPlayingPosition) {
		this.nowPlayingPosition = nowPlayingPosition;
	}

	/**
	 * Created on the main thread, so messages from HDAudioReceiver are handled there; every code
	 * redraws only the newest-list adapter, while the hot and prize adapters are left as they are.
	 */
	Handler AudioPlayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				newpaikeListAdapter.notifyDataSetChanged();
				break;
			// 播放
			case 2:
				isplaying = true;
				// Reads the static service, which a back press on another detail screen may have
				// cleared; the list is refreshed only when the service reports it is playing.
				if (HDAudioService != null && HDAudioService.isPlaying()) {
					newpaikeListAdapter.notifyDataSetChanged();
				}
				break;
			// 停止
			case 3:
				// Reached for both STOP and COMPLETE broadcasts.
				isplaying = false;
				newpaikeListAdapter.notifyDataSetChanged();
				break;
			case 4:
				newpaikeListAdapter.notifyDataSetChanged();
				break;
			case 5:
				newpaikeListAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is added, so this
		// precedes setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paike_audiodetail);
		CommonUtils.addStaticCount(this, "4-tm-pka-detail");
		loadingDialog = LoadingDialog.createLoadingDialog(HDAudioDetailActivity.this);
		// When the hdBean extra is present it seeds hdVideoID and hdVideoType, which both requests
		// send; the detail callback later replaces the bean with server data.
		if (null != getIntent().getExtras().get("hdBean")) {
			hdVideoDetail = (HDListBean) getIntent().getExtras().get("hdBean");
			hdVideoID = hdVideoDetail.getPkActiveId();
			hdVideoType = hdVideoDetail.getActiveType();
		}
		initUI();

		// Starts both loads from a 10 ms delayed runnable, so they run after onCreate has
		// returned; the list callbacks read hdVideoDetail, which is the intent bean unless the
		// detail result has arrived first.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadActivityDetailData();
				loadListData();
			}
		}, 10);
		this.hdAudioInstance = this;
		// Pauses the live radio service so it does not play over this screen's audio.
		if (LiveAudioPlayService.jjpdAudioServie != null) {
			LiveAudioPlayService.jjpdAudioServie.playServicePause();
		}

		// 动态注册广播接收者
		mReceiver = new HDAudioReceiver();
		// 新建意图过滤器
		IntentFilter dynamic_filter = new IntentFilter();
		// All five actions go to one receiver; it is unregistered in onDestroy, and each
		// registration needs that matching unregister.
		dynamic_filter.addAction(HDAUDIO_ACTION_PLAY);
		dynamic_filter.addAction(HDAUDIO_ACTION_PAUSE);
		dynamic_filter.addAction(HDAUDIO_ACTION_RESUME);
		dynamic_filter.addAction(HDAUDIO_ACTION_STOP);
		dynamic_filter.addAction(HDAUDIO_ACTION_COMPLETE);
		// 注册广播
		registerReceiver(mReceiver, dynamic_filter);
	}

	/**
	 * Builds the header views, a pager holding two list pages while the third is kept back, tab
	 * labels that move the pager, and one adapter per list; row clicks only record the tapped
	 * view.
	 */
	private void initUI() {
		// 标题栏返回按钮事件处理
		this.findViewById(R.id.stars_list_title_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stops the shared player before finishing so audio ends with this screen,
						// and nulls the static field so other code sees no service.
						if (HDAudioService != null) {
							HDAudioService.onDestroy();
							HDAudioService = null;
						}
						HDAudioDetailActivity.this.finish();
						if (RequestErrorPopWindow.getInstancErrorPopWindow() != null) {
							RequestErrorPopWindow.dismissPopUpwindow();
						}
					}
				});

		paikeTitle = (TextView) findViewById(R.id.paike_title);
		paikeImageView = (ImageView) findViewById(R.id.hd_show_bitmap);
		paikeTime = (TextView) findViewById(R.id.time);
		paikeWorksNum = (TextView) findViewById(R.id.works);
		paikeJoin = (TextView) findViewById(R.id.join);
		paikeIntroduction = (TextView) findViewById(R.id.hd_introduction);

		hdVideoViewPager = (ViewPager) findViewById(R.id.paike_viewPager);
		// 作品显示作品列表
		paikeListViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		View v1 = mInflater.inflate(R.layout.common_list_new, null);
		View v2 = mInflater.inflate(R.layout.common_list_new, null);
		// Inflated with the others, but added to the pager only later by completeHDDetail.
		v3 = mInflater.inflate(R.layout.common_list_new, null);
		paikeListViews.add(v1);
		paikeListViews.add(v2);

		newPullListView = (PullToRefreshListView) v1
				.findViewById(R.id.paike_list_pullListView);
		hotPullListView = (PullToRefreshListView) v2
				.findViewById(R.id.paike_list_pullListView);
		prizePullListView = (PullToRefreshListView) v3
				.findViewById(R.id.paike_list_pullListView);

		// The first adapter holds two pages; completeHDDetail may replace it with a three-page
		// one.
		hdVideoViewPager
				.setAdapter(new CommonViewPageAdapter(paikeListViews));
		hdVideoViewPager.setCurrentItem(0);
		hdVideoViewPager.setOnPageChangeListener(new WorksOnPageChangeListener());

		theNewTextView = (TextView) findViewById(R.id.thenew);
		theHotTextView = (TextView) findViewById(R.id.thehot);
		thePrizeTextView = (TextView) findViewById(R.id.thewinner);

		theNewTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hdVideoViewPager.setCurrentItem(0);
			}
		});

		theHotTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hdVideoViewPager.setCurrentItem(1);
			}
		});

		thePrizeTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves the pager to page 2, which exists only after completeHDDetail has added
				// v3.
				hdVideoViewPager.setCurrentItem(2);
			}
		});
		// Routed to this activity's onClick, which handles only R.id.join.
		paikeJoin.setOnClickListener(this);

		newpaikeListAdapter = new PaikeAudioListAdapter(this);
		newPullListView.getListView().setAdapter(newpaikeListAdapter);
		newPullListView.getListView().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Records only the row view; the tapped work itself is captured by
				// jumpIntoCommentList.
				onSelectedView = arg1;
			}
		});

		hotpaikeListAdapter = new PaikeAudioListAdapter(this);
		hotPullListView.getListView().setAdapter(hotpaikeListAdapter);
		hotPullListView.getListView().setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
						onSelectedView= arg1;
					}
				});

		prizepaikeListAdapter = new PaikeAudioListAdapter(this);
		prizePullListView.getListView().setAdapter(prizepaikeListAdapter);
		prizePullListView.getListView().setOnItemClickListener(
				new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
						onSelectedView= arg1;
					}
				});
	}

	/**
	 * 接收广播的类
	 * 
	 */
	class HDAudioReceiver extends BroadcastReceiver {
		/**
		 * Forwards each known action to AudioPlayHandler as a message instead of touching views
		 * here; an action outside the five does nothing.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(HDAUDIO_ACTION_PAUSE)) {
				Message msg = AudioPlayHandler.obtainMessage(4);
				msg.sendToTarget();
			} else if (action.equals(HDAUDIO_ACTION_RESUME)) {
				Message msg = AudioPlayHandler.obtainMessage(5);
				msg.sendToTarget();
			} else if (action.equals(HDAUDIO_ACTION_STOP)) {
				Message msg = AudioPlayHandler.obtainMessage(3);
				msg.sendToTarget();
			} else if (action.equals(HDAUDIO_ACTION_PLAY)) {
				Message msg = AudioPlayHandler.obtainMessage(2);
				msg.sendToTarget();
			} else if (action.equals(HDAUDIO_ACTION_COMPLETE)) {
				Message msg = AudioPlayHandler.obtainMessage(3);
				msg.sendToTarget();
			}
		}
	}

	/**
	 * 完成视频详情信息加载
	 */
	protected void completeHDDetail() {
		// Called only from the detail callback, after isOutTime and prizeShow are set, so the tab
		// layout and join-button choices below reflect server data.
		paikeTitle.setText(hdVideoDetail.getActiveName());
		paikeTime.setText(hdVideoDetail.getBeginTime() + "-"+ hdVideoDetail.getEndTime());
		paikeWorksNum.setText("作品数: " + hdVideoDetail.getWorksNum());
		
		paikeIntroduction.setText(hdVideoDetail.getContent());
		// The intro text and the "more" link both open the popup with the full content; storing it
		// in paikeIntroPopWindow lets the back key close it.
		paikeIntroduction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.addStaticCount(HDAudioDetailActivity.this,"4-tm-pka-info");
				paikeIntroPopWindow = new PaikeIntroducePopWindow(HDAudioDetailActivity.this, hdVideoDetail.getContent());
				paikeIntroPopWindow.show();
			}
		});
		findViewById(R.id.paike_moreintro).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						paikeIntroPopWindow = new PaikeIntroducePopWindow(HDAudioDetailActivity.this, hdVideoDetail.getContent());
						paikeIntroPopWindow.show();
					}
				});
		ApplicationHelper.fb.display(paikeImageView,hdVideoDetail.getImgS());
		// For an ended event with prizes, restyles hot as a middle segment, shows the right tab,
		// and rebuilds the pager adapter so it holds three pages.
		if (isOutTime && prizeShow) {
			theHotTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_mid_noselectbg));
			thePrizeTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_right_half_noselectbg));
			findViewById(R.id.HHDetails_rightTab).setVisibility(View.VISIBLE);
			paikeListViews.add(v3);
			hdVideoViewPager.setAdapter(new CommonViewPageAdapter(paikeListViews));
		}
		TextView overtv = (TextView) findViewById(R.id.overtv);
		// An ended event hides the join button and shows the "over" label in its place.
		if (isOutTime) {
			paikeJoin.setVisibility(View.GONE);
			overtv.setVisibility(View.VISIBLE);
		} else {
			paikeJoin.setVisibility(View.VISIBLE);
			overtv.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载视频活动详情数据
	 */
	protected void loadActivityDetailData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Activity_detail");
		map.put("pkActiveId", hdVideoID);

		// Field names copied from each result row into HDListBean.
		String[] attrStrings = { "activeName", "imgS", "imgL", "status","beginTime", "endTime", "pkActiveId", "activeType","content", "worksNum", "voteLimit", "prize" };

		DataLoadAsyncTask<HDListBean> task = new DataLoadAsyncTask<HDListBean>(
				this,
				map,
				HDListBean.class,
				attrStrings,
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<HDListBean>() {
					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<HDListBean> result) {
						// Only a successful response with at least one row updates state;
						// otherwise the flags stay false and the header keeps its unfilled text.
						if (result.getResult() == ResultSetsUtils.SUCCESS && result.getResultSet() != null && result.getResultSet().size() > 0) {
							hdVideoDetail = result.getResultSet().get(0);
							// A status of "pass" marks the event as over.
							if ("pass".equals(hdVideoDetail.getStatus())) {
								isOutTime = true;
							} else {
								isOutTime = false;
							}
							if ("1".equals(hdVideoDetail.getPrize())) {
								prizeShow = true;
							} else {
								prizeShow = false;
							}
							// Later list loads use this type as the cache filter value.
							hdVideoType = hdVideoDetail.getActiveType();

							completeHDDetail();
						}
					}
				});
		task.execute();
	}

	/**
	 * 加载拍客作品列表数据
	 */
	protected void loadListData() {
		// Builds a Works_list request for the current tab and page, then hands it to
		// SqliteBufferUtil bound to that tab's list view; each branch's callback configures its
		// adapter, shows its list, and sets the footer and empty view.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Works_list");
		if (tab == 0) {
			map.put("type", "latest");
		} else if (tab == 1) {
			map.put("type", "hot");
		} else if (tab == 2) {
			map.put("type", "prize");
		}
		// Pages are fixed at three rows: pageNum 0 asks for rows from 0, pageNum 2 asks from 6.
		map.put("beginNum", pageNum * FETCH_MORE_COUNT);
		map.put("step", FETCH_MORE_COUNT);
		map.put("pkActiveId", hdVideoID);
		String[] attrStrings = { "worksId", "worksName", "img", "runTime","createTime", "supportNum", "playCount", "type","worksUrl", "workWidth", "workHeight", "commitNum" };

		if (tab == 0) {
			SqliteBufferUtil<WorksBean> sqliteBufferUtil;
			sqliteBufferUtil = new SqliteBufferUtil(this);
			// Results are cached in PaikeWorksListTable, filtered on the type column equal to
			// hdVideoType.
			sqliteBufferUtil.loadNormalAndShowListView(newPullListView, "暂时还没有内容",
					map, WorksBean.class, attrStrings, "PaikeWorksListTable",
					attrStrings, new String[] { "type" },
					new String[] { hdVideoType },
					new SqliteBufferUtil.ISqliteLoadedListener<WorksBean>() {
						@Override
						public void dataLoaded(
								ResultSetsUtils<WorksBean> resultSetsUtils) {
							PrintLog.printError(TAG, "得到最新列表大小： "
									+ resultSetsUtils.getResultSet().size());
							// The adapter receives the activity id, vote limit and name from
							// hdVideoDetail, so the detail must be set before this callback runs.
							newpaikeListAdapter.setActivityId(hdVideoDetail.getPkActiveId());
							newpaikeListAdapter.setLimitNum(hdVideoDetail.getVoteLimit());
							newpaikeListAdapter.setActivityName(hdVideoDetail.getActiveName());
							if(loadingDialog!=null){
								loadingDialog.dismiss();
							}
							newpaikeListAdapter.notifyDataSetChanged();
							newPullListView.setVisibility(View.VISIBLE);
							hotPullListView.setVisibility(View.GONE);
							prizePullListView.setVisibility(View.GONE);
							// A short page ends paging: 2 rows returned (under 3) hide the footer
							// and call notifyDidMore, while 3 rows keep the footer shown because
							// more may exist.
							if (resultSetsUtils.getResultSet().size() < FETCH_MORE_COUNT) {
								newPullListView.setHideFooter();
								newPullListView.notifyDidMore();
							} else {
								newPullListView.setShowFooter();
							}
							
							// The empty view is one shared view found by id on the activity, so
							// whichever tab loaded last decides whether it shows.
							if (newpaikeListAdapter.getCount() == 0) {
								HDAudioDetailActivity.this.findViewById(R.id.paike_list_empty)
										.setVisibility(View.VISIBLE);
							} else {
								HDAudioDetailActivity.this.findViewById(R.id.paike_list_empty)
										.setVisibility(View.GONE);
							}
						}
					});
		} else if (tab == 1) {
			SqliteBufferUtil<WorksBean> sqliteBufferUtil;
			sqliteBufferUtil = new SqliteBufferUtil(this);
			sqliteBufferUtil.loadNormalAndShowListView(hotPullListView, "暂时还没有内容",
					map, WorksBean.class, attrStrings, "PaikeWorksListTable",
					attrStrings, new String[] { "type" },
					new String[] { hdVideoType },
					new SqliteBufferUtil.ISqliteLoadedListener<WorksBean>() {
						@Override
						public void dataLoaded(
								ResultSetsUtils<WorksBean> resultSetsUtils) {
							PrintLog.printError(TAG, "得到最热列表大小： "
									+ resultSetsUtils.getResultSet().size());
							// Unlike the newest branch, the dialog is dismissed before the adapter
							// is configured.
							if(loadingDialog!=null){
								loadingDialog.dismiss();
							}
							hotpaikeListAdapter.setActivityId(hdVideoDetail.getPkActiveId());
							hotpaikeListAdapter.setLimitNum(hdVideoDetail.getVoteLimit());
							hotpaikeListAdapter.setActivityName(hdVideoDetail.getActiveName());
							hotpaikeListAdapter.notifyDataSetChanged();
							hotPullListView.setVisibility(View.VISIBLE);
							newPullListView.setVisibility(View.GONE);
							prizePullListView.setVisibility(View.GONE);
							if (resultSetsUtils.getResultSet().size() < FETCH_MORE_COUNT) {
								hotPullListView.setHideFooter(); 
								hotPullListView.notifyDidMore();
							} else {
								hotPullListView.setShowFooter();
							}
							
							if (hotpaikeListAdapter.getCount() == 0) {
								HDAudioDetailActivity.this.findViewById(R.id.paike_list_empty).setVisibility(
												View.VISIBLE);
							} else {
								HDAudioDetailActivity.this.findViewById(R.id.paike_list_empty).setVisibility(
												View.GONE);
							}
						}
					});

		} else if (tab == 2) {
			// The prize branch does not dismiss the loading dialog.
			SqliteBufferUtil<WorksBean> sqliteBufferUtil;
			sqliteBufferUtil = new SqliteBufferUtil(this);
			sqliteBufferUtil.loadNormalAndShowListView(prizePullListView,
					"暂时还没有内容", map, WorksBean.class, attrStrings,
					"PaikeWorksListTable", attrStrings,
					new String[] { "type" },
					new String[] { hdVideoType },
					new SqliteBufferUtil.ISqliteLoadedListener<WorksBean>() {
						@Override
						public void dataLoaded(
								ResultSetsUtils<WorksBean> resultSetsUtils) {
							PrintLog.printError(TAG, "得获奖列表大小： "
									+ resultSetsUtils.getResultSet().size());
							prizepaikeListAdapter.setActivityId(hdVideoDetail.getPkActiveId());
							prizepaikeListAdapter.setLimitNum(hdVideoDetail.getVoteLimit());
							prizepaikeListAdapter.setActivityName(hdVideoDetail.getActiveName());
							prizepaikeListAdapter.notifyDataSetChanged();
							prizePullListView.setVisibility(View.VISIBLE);
							newPullListView.setVisibility(View.GONE);
							hotPullListView.setVisibility(View.GONE);
							if (resultSetsUtils.getResultSet().size() < FETCH_MORE_COUNT) {
								prizePullListView.setHideFooter();
								prizePullListView.notifyDidMore();
							} else {
								prizePullListView.setShowFooter();
							}		
							if (prizepaikeListAdapter.getCount() == 0) {
								HDAudioDetailActivity.this.findViewById(
										R.id.paike_list_empty).setVisibility(
										View.VISIBLE);
							} else {
								HDAudioDetailActivity.this.findViewById(
										R.id.paike_list_empty).setVisibility(
										View.GONE);
							}
						}
					});
			
		}
	}

	/**
	 * 切换拍客作品列表
	 */
	public void changePaikeListTag() {
		// Syncs list visibility and the segmented tab styling to tab; with two tabs hot uses the
		// right-half shape, with three it uses the middle shape.
		if (this.tab == 0) {
			newPullListView.setVisibility(View.VISIBLE);
			hotPullListView.setVisibility(View.GONE);
			prizePullListView.setVisibility(View.GONE);
			theNewTextView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rounded_left_half_selectedbg));
			if (isOutTime && prizeShow) {
				theHotTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_mid_noselectbg));
				thePrizeTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_right_half_noselectbg));
			} else {
				theHotTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_right_half_noselectbg));
			}
			theNewTextView.setTextColor(getResources().getColor(R.color.tab_selected));
			theHotTextView.setTextColor(getResources().getColor(R.color.tab_noSelect));
			thePrizeTextView.setTextColor(getResources().getColor(R.color.tab_noSelect));
		} else if (this.tab == 1) {
			hotPullListView.setVisibility(View.VISIBLE);
			newPullListView.setVisibility(View.GONE);
			prizePullListView.setVisibility(View.GONE);
			theNewTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_left_half_noselectbg));
			if (isOutTime && prizeShow) {
				theHotTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_mid_selectedbg));
				thePrizeTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_right_half_noselectbg));
			} else {
				theHotTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_right_half_selectedbg));
			}	
			theHotTextView.setTextColor(getResources().getColor(R.color.tab_selected));
			theNewTextView.setTextColor(getResources().getColor(R.color.tab_noSelect));
			thePrizeTextView.setTextColor(getResources().getColor(R.color.tab_noSelect));
			// Selecting hot posts a page-0 load after 200 ms while hasLoadedHotList is false.
			if(!hasLoadedHotList){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						pageNum=0;
						loadListData();
					}
				}, 200);				
			}
		} else if (this.tab == 2) {
			prizePullListView.setVisibility(View.VISIBLE);
			newPullListView.setVisibility(View.GONE);
			hotPullListView.setVisibility(View.GONE);
			theNewTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_left_half_noselectbg));
			theHotTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_mid_noselectbg));
			thePrizeTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_right_half_selectedbg));
			thePrizeTextView.setTextColor(getResources().getColor(R.color.tab_selected));
			theNewTextView.setTextColor(getResources().getColor(R.color.tab_noSelect));
			theHotTextView.setTextColor(getResources().getColor(R.color.tab_noSelect));
			// Same first-visit load as the hot tab, gated by hasLoadedPrizeList.
			if(!hasLoadedPrizeList){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						pageNum=0;
						loadListData();
					}
				}, 200);				
			}
		}
	}


	/**
	 * 拍客评论处理 跳转到评论列表
	 * 
	 * @param worksBean
	 *            作品信息
	 */
	public void jumpIntoCommentList(WorksBean worksBean) {
		// Opens the comment screen with request code 12 and remembers the work so onActivityResult
		// can update its count.
		Intent intent = new Intent();
		intent.setClass(this, CommentWorksActivity.class);
		intent.putExtra("worksBean", worksBean);
		onSelectedWorks = worksBean;
		startActivityForResult(intent, 12);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, and request code 0 from the recorder falls to
		// the default branch.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 评论列表返回，更新评论数
			case 12:
				WorksBean worksBean = (WorksBean) data.getExtras().get(
						"worksBean");
				// onSelectedView is the last row body tapped; the comment button doesn't tap the
				// body, so the count also goes into the work commented on and the lists redraw.
				if (worksBean != null && onSelectedView != null) {
					((TextView) onSelectedView.findViewById(R.id.paike_audio_pinglunCount))
							.setText("评论(" + worksBean.getCommentNum() + ")");
				}
				if (worksBean != null && onSelectedWorks != null) {
					onSelectedWorks.setCommentNum(worksBean.getCommentNum());
					newpaikeListAdapter.notifyDataSetChanged();
					hotpaikeListAdapter.notifyDataSetChanged();
					prizepaikeListAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The fromRelease preference, when true, offers a prompt leading to MyHDDetailActivity.
		boolean isFromRelese = SharedPreUtils.getPreBooleanInfo(HDAudioDetailActivity.this, "fromRelease");
		if (isFromRelese) {
			CommonUtils.getBuilder(this).setTitle("友情提示：")
					.setMessage(R.string.paike_prompt)
					.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									PrintLog.printInfor(TAG,"跳转进入  我的拍客页面");
									Intent intent = new Intent();
									// Passes the id, status, name and end time separately as well
									// as the whole bean.
									intent.putExtra("activityId",hdVideoDetail
											.getPkActiveId());
									intent.putExtra("state",
											hdVideoDetail.getStatus());
									intent.putExtra("activityName",
											hdVideoDetail.getActiveName());
									intent.putExtra("activityEndTime",
											hdVideoDetail.getEndTime());
									intent.putExtra("hdBean",
											hdVideoDetail);
									intent.setClass(
											HDAudioDetailActivity.this,
											MyHDDetailActivity.class);
									startActivity(intent);	
									dialog.dismiss();
								}
							})
					.setNegativeButton("算了",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			// Cleared right after the dialog is shown, so the prompt appears once each time the
			// flag is set.
			SharedPreUtils.setBooleanToPre(HDAudioDetailActivity.this,"fromRelease", false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Cancels the timer and unregisters the receiver from onCreate; the static player service
		// is not touched here.
		mTimer.cancel();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only the join button is handled.
		switch (v.getId()) {
		case R.id.join:
			Intent intent = new Intent();
			// The network check runs first, so nothing is paused or opened when offline.
			if (!CommonUtils.isNetOk(this)) {
				ToaskShow.showToast(this, "网络连接失败，请重试", Toast.LENGTH_SHORT);
				return;
			}
			// 进入录音前暂停正在播放的音频
			if (HDAudioService != null && HDAudioService.isPlaying()) {
				HDAudioService.pause();
			}
			// Continues only when CommonUtils.isLoginPage returns true; an ended event then shows
			// the event_stop toast instead of opening the recorder.
			if (CommonUtils.isLoginPage(this)) {
				try {
					if (isOutTime) {
						Toast.makeText(
								this,
								getResources()
										.getString(R.string.event_stop), Toast.LENGTH_SHORT)
								.show();
						return;
					}
				} catch (Exception e) {
				}
				isplaying = false;
				
				intent.putExtra("ActiveId", this.hdVideoID);
				intent.setClass(this, HDVoiceRecordActivity.class);
				intent.putExtra("hdDetail", hdVideoDetail);

				// Request code 0 has no case in onActivityResult, so the recorder's result is not
				// used.
				startActivityForResult(intent, 0);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (paikeIntroPopWindow != null&& paikeIntroPopWindow.getPopUpWindow() != null) {
				paikeIntroPopWindow.close();
			} else {
				if (HDAudioService != null) {
					HDAudioService.onDestroy();
					HDAudioService = null;
				}
				this.finish();
			}
			// Dismisses any request-error popup on every back press, whether or not the screen
			// finishes.
			if (RequestErrorPopWindow.getInstancErrorPopWindow() != null) {
				RequestErrorPopWindow.dismissPopUpwindow();
			}
			break;
		}
		return false;
	}

	/**
	 * Only onPageSelected does work: it copies the page index into tab and re-runs
	 * changePaikeListTag.
	 */
	class WorksOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				tab = 0;
				changePaikeListTag();
				break;
			case 1:
				tab = 1;
				changePaikeListTag();
				break;
			case 2:
				tab = 2;
				changePaikeListTag();
				break;
			}
		}
	}

	@Override
	public void onScroll(int scrollY) {
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Casts the binder to HDAudioMediaPlayerService.MyBinder and publishes its service in the
		// static field.
		HDAudioService = ((HDAudioMediaPlayerService.MyBinder) service).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Calls onDestroy on the service and nulls the static field, the same steps used by both
		// back paths.
		if (HDAudioService!= null) {
			HDAudioService.onDestroy();
			HDAudioService= null;
		}
	}
}
