/*
 * Shows today's broadcast schedule for one channel and lets the user reserve or cancel a reminder
 * for upcoming programs. onCreate reads the channel code and name from the launching intent and
 * builds the views, then shortly afterwards starts an asynchronous load of today's list. The
 * success callback either shows the empty placeholder or runs checkNowPlay and attaches the
 * adapter. checkNowPlay rewrites each bean's isNowPlay and orderStatus from the clock and the
 * "CustomerOrderInfo" preferences, and drops finished items from the front. The adapter renders
 * those two fields, and its button writes or removes the same preference key (channel code plus
 * relation id) that checkNowPlay reads, so reservations survive across visits.
 */
package com.ixtalor.sdjjradio.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.pojos.LiveAudioBean;
import com.ixtalor.sdjjradio.receiver.MessageService;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.ixtalor.sdjjradio.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播预约列表
 */
public class LiveAudioListActivity extends Activity implements View.OnClickListener {
	private String Tag = "LiveAudioListActivity";
	// 头部标题
	private TextView liveAudioListTitle;
	// 无直播列表
	private RelativeLayout noLiveList;
	// 预约列表
	private ListView liveListView;
	// 直播列表
	List<LiveAudioBean> liveAudioList = new ArrayList<LiveAudioBean>();

	// 当前播放频道
	private String nowPlayChannel;
	// 当前播放频道名称
	private String nowPlayChannelName;
	
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initLayout, because its findViewById calls resolve against
		// this content view.
		setContentView(R.layout.live_audio_list_page);
		CommonUtils.addStaticCount( this, "4-tm-lc-list");
		// initData must run before initLayout, since the title is filled from nowPlayChannelName.
		initData();
		initLayout();
		// The load is posted to the main thread's queue 10 ms later, so it starts after onCreate
		// returns.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				getLiveList();
			}
		}, 10);
	}

	private void initData() {
		// Requires the starting intent to carry extras; getExtras() returning null would throw
		// here.
		nowPlayChannel = getIntent().getExtras().getString("channel");
		nowPlayChannelName = getIntent().getExtras().getString("channelName");
	}

	/**
	 * 初始化界面
	 */
	@SuppressLint("NewApi")
	private void initLayout() {
		liveAudioListTitle = (TextView) findViewById(R.id.liveaudio_title);
		noLiveList = (RelativeLayout) findViewById(R.id.liveaudio_nocontent_img);
		liveListView = (ListView) findViewById(R.id.liveaudio_list);
		// The header shows the readable channel name, while requests and preference keys use the
		// channel code in nowPlayChannel.
		liveAudioListTitle.setText(nowPlayChannelName);
		findViewById(R.id.exitbutton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * 获取列表信息
	 */
	private void getLiveList() {
		// 当前日期
		Date date = new Date();
		// Only the calendar day is sent, so the server returns the schedule for today in the
		// device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String liveDate = formatter.format(date);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Broadcast_fullList42"); // json类型
		// The channel code, not its display name, is sent under the key "channelName".
		map.put("channelName", nowPlayChannel); // 频道eng
		map.put("BroadcastDate", liveDate); // 传递当前日期
		// Field names the loader maps from the response onto each LiveAudioBean.
		String[] attrString = new String[] { "broadcastProgramRealationId",
				"liveTime", "programName", "isNowPlay", "orderStatus" };
		DataLoadAsyncTask<LiveAudioBean> task = new DataLoadAsyncTask<LiveAudioBean>(
				this, 
				map, 
				LiveAudioBean.class, 
				attrString,
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<LiveAudioBean>() {
					public void onDataLoadedSuccess(ResultSetsUtils<LiveAudioBean> result) {
						// When the result is not SUCCESS nothing is changed, so neither the list
						// nor the empty placeholder is switched.
						if (result.getResult() == ResultSetsUtils.SUCCESS) {
							// An empty or null result set shows the "no live" placeholder instead
							// of the list.
							if (result.getResultSet() != null  && result.getResultSet().size() > 0) {
								liveAudioList = result.getResultSet();
								// 当获取到直播列表，设置adapter
								if (liveAudioList != null) {
									LiveAudioBean liveAudioBean = liveAudioList
											.get(0);
									// A first item with no program name is treated as an empty
									// schedule, and the other items are ignored.
									if (liveAudioBean.getProgramName() == null) {
										noLiveList();
										return;
									}
								}
								// Statuses must be computed before the adapter exists, because
								// getView reads isNowPlay and orderStatus and calls equals on
								// them.
								checkNowPlay();
								LiveAudioAdapter adapter = new LiveAudioAdapter(
										LiveAudioListActivity.this);
								liveListView.setAdapter(adapter);
							} else {
								noLiveList();
							}
						}
					}
				});
		// Runs off the main thread; the listener above handles the result afterwards.
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 * 无直播时，显示logo及提示
	 * */
	private void noLiveList() {
		// Swaps the list for the placeholder. Both views stay as the layout sets them until this
		// or an adapter is applied.
		noLiveList.setVisibility(View.VISIBLE);
		liveListView.setVisibility(View.GONE);
	}

	/**
	 * 检查当前播放情况：当前正在播放，即将播放，已播放，未播放，及预约情况
	 * 播出时间、节目名、播出状态（直播、即将、什么都没有）
	 * */
	private void checkNowPlay() {

		Calendar cal = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		cal.setTime(curDate);
		// orderStr is the time 15 minutes from now. A program can only be reserved if it starts
		// strictly after that point. For example, at 09:50 orderStr is "10:05", so a 10:00 item
		// gets "cannot" and a 10:30 item gets "can".
		cal.add(Calendar.MINUTE, 15); // 判断提前15分钟时间点的情况
		String curTime = formatter.format(curDate);
		String orderStr = formatter.format(cal.getTime());

		// 检查对应节目是否被预约，需要获取预约信息。获取该预约对应哪个频道下的哪个节目，开始时间是什么
		SharedPreferences sharedPreferences = getSharedPreferences(
		"CustomerOrderInfo", Activity.MODE_PRIVATE); 
		
		// Every item gets isNowPlay and orderStatus set here. This lets the removal loop and the
		// adapter call equals on them without null checks.
		for (int i = 0; i < liveAudioList.size(); i++) {
			// 判断预约状态
			String order = sharedPreferences.getString(nowPlayChannel + liveAudioList.get(i).getBroadcastProgramRealationId(),
							"");

			// 判断正在播放:从列表首开始，先判断正在播放节目：当前时间肯定是第一个节目开始时间之后;即当前时间大于第i个节目开始时间，小于第i+1个节目开始时间
			if (i < liveAudioList.size() - 1) {
				// Times are compared as "HH:mm" strings. This matches time order only while
				// liveTime uses the same zero-padded format. An item counts as playing from its
				// own start minute until the next item's start minute. The last item is handled
				// in the branch below.
				if (curTime.compareTo(liveAudioList.get(i).getLiveTime()) >= 0
						&& curTime.compareTo(liveAudioList.get(i + 1)
								.getLiveTime()) < 0) {
					liveAudioList.get(i).setIsNowPlay("true");
					liveAudioList.get(i).setOrderStatus("cannot");
				} else {
					// A reservation exists when the preference stored under channel code plus
					// relation id is non-empty. The adapter writes and removes that same key.
					liveAudioList.get(i).setIsNowPlay("false");
					// 判断预约状态
					// 判断未开始的节目只能开始时间提前15分钟，即预约时间，如当前时间大于预约时间则只显示开始时间。orderStr是预约时间。
					if (orderStr.compareTo(liveAudioList.get(i).getLiveTime()) < 0) {
						if (order.length() > 0) {
							liveAudioList.get(i).setOrderStatus("order");
						} else {
							liveAudioList.get(i).setOrderStatus("can");
						}
					} else {
						liveAudioList.get(i).setOrderStatus("cannot");
					}
				}
			} else {
				// The last item has no following start time, so it counts as playing from its
				// start time until the end of the day.
				liveAudioList.get(i).setIsNowPlay("false");
				if (liveAudioList.get(i).getLiveTime() != null) {
					if (curTime.compareTo(liveAudioList.get(i).getLiveTime()) >= 0) {
						liveAudioList.get(i).setIsNowPlay("true");
					}
					// 判断预约状态
					// 判断未开始的节目只能开始时间提前15分钟，即预约时间，如当前时间大于预约时间则只显示开始时间。orderStr是预约时间。
					if (orderStr.compareTo(liveAudioList.get(i).getLiveTime()) < 0) {
						if (order.length() > 0) {
							liveAudioList.get(i).setOrderStatus("order");
						} else {
							liveAudioList.get(i).setOrderStatus("can");
						}
					} else {
						liveAudioList.get(i).setOrderStatus("cannot");
					}
					// Near midnight orderStr wraps to the next day; a playing item is never reservable.
					if ("true".equals(liveAudioList.get(i).getIsNowPlay())) {
						liveAudioList.get(i).setOrderStatus("cannot");
					}
				} else {
					// Without a start time the last item can neither be playing nor reserved.
					liveAudioList.get(i).setOrderStatus("cannot");
				}
			}
		}
		// Example: items 08:00, 09:00, 10:00, 11:00 at 09:50. Item 09:00 is playing. The removal
		// loop drops 08:00 and stops at 09:00. The new index 1 (10:00) is not after orderStr
		// "10:05", so it becomes "next".
		if (liveAudioList != null && liveAudioList.size() > 0) {
			// 移除已播完的节目
			while (!liveAudioList.isEmpty()
					&& liveAudioList.get(0).getLiveTime() != null
					&& curTime.compareTo(liveAudioList.get(0).getLiveTime()) > 0
					&& !liveAudioList.get(0).getIsNowPlay().equals("true")) {
				// Only leading items are removed: the loop stops at the first item that is
				// playing, has no time, or has not yet started.
				liveAudioList.remove(0);
			}
			// Only the second remaining item is re-marked. It shows "next" when it starts within
			// 15 minutes, otherwise it keeps any existing reservation or becomes reservable.
			if (liveAudioList.size() > 1) {
				if (liveAudioList.get(1).getLiveTime() != null
						&& orderStr.compareTo(liveAudioList.get(1)
								.getLiveTime()) < 0) {
					liveAudioList.get(1).setIsNowPlay("false");
					if (!liveAudioList.get(1).getOrderStatus().equals("order")) {
						liveAudioList.get(1).setOrderStatus("can");
					}
				} else {
					liveAudioList.get(1).setIsNowPlay("next");
					liveAudioList.get(1).setOrderStatus("cannot");
				}
			}
		}
	}

	/* 内部类，返回列表的adapter，主要用于渲染直播列表做显示用的 */
	private class LiveAudioAdapter extends BaseAdapter {
		/**
		 * Created once from the activity context and reused to inflate rows.
		 */
		private LayoutInflater mInflater;

		private LiveAudioAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the activity's list directly, so the count reflects the list after
			// checkNowPlay removed finished items.
			return liveAudioList.size();
		}

		/*
		 * 获取当前项的数据，一般从集合中根据序号取出相应数据
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return liveAudioList.get(position);
		}

		/*
		 * 获取当前项的id，一般为当前序号
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/* 为ListView提供视图控件的构造。position表示用于获取的数据的当前序号。
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a view is inflated only when none is handed back. Otherwise its
			// cached holder is reused.
			if (view == null) {
				view = mInflater.inflate(R.layout.live_audio_list_item, null);
				holder = new ViewHolder();
				holder.playTime = (TextView) view
						.findViewById(R.id.live_audio_time);
				holder.title = (TextView) view
						.findViewById(R.id.live_audio_body);
				holder.status = (TextView) view
						.findViewById(R.id.live_audio_status);
				holder.order = (ImageView) view
						.findViewById(R.id.live_audio_order);
				holder.playingView = (ImageView) view.findViewById(R.id.playingView);
				// The layout's original text colors are kept, so a recycled row can drop the
				// "playing" or "next" highlight.
				holder.defaultTimeColor = holder.playTime.getTextColors();
				holder.defaultStatusColor = holder.status.getTextColors();
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Every visual property is reset on each bind, because a recycled row may still carry
			// another item's state.
			holder.order.setVisibility(View.GONE);
			holder.playTime.setText(liveAudioList.get(position).getLiveTime()
					.toString());
			holder.title.setText(liveAudioList.get(position).getProgramName()
					.toString());
			holder.playingView.setVisibility(View.GONE);
			holder.playTime.setTextColor(holder.defaultTimeColor);
			holder.status.setTextColor(holder.defaultStatusColor);
			// "true" highlights the time and shows the playing icon. "next" colors the status
			// text. Any other value clears the status.
			if (liveAudioList.get(position).getIsNowPlay().equals("true")) {
				holder.playTime.setTextColor(getResources().getColor(R.color.videoNowPlay));
				holder.status.setText("正在播出");
				holder.playingView.setVisibility(View.VISIBLE);
			} else if (liveAudioList.get(position).getIsNowPlay()
					.equals("next")) {
				holder.status.setTextColor(getResources().getColor(R.color.videoNextPlay));
				holder.status.setText("接下来");
				holder.playingView.setVisibility(View.GONE);
			} else {
				holder.status.setText(null);
				holder.playingView.setVisibility(View.GONE);
			}
			// The listener is replaced on every bind and captures this position, so a click acts
			// on the item currently shown in the row.
			final ViewHolder finalHolder = holder;
			holder.order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					// 如果未预约，点击则是预约
					if (liveAudioList.get(position).getOrderStatus()
							.equals("can")) {
						// A click only acts when the status is "can" or "order". "cannot" rows
						// hide the button anyway.
						Intent intent = new Intent();
						// 存储对应启动服务的信息
						SharedPreferences sharedPreferences = getSharedPreferences(
								"CustomerOrderInfo", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences
								.edit();
						// 记录预约的月份和日期
						Calendar cal = Calendar.getInstance();
						// The value is programName_liveTime_month-day. Calendar.MONTH is
						// zero-based, so 5 March is stored as "2-5".
						editor.putString(
								nowPlayChannel
										+ liveAudioList.get(position)
												.getBroadcastProgramRealationId(),
								liveAudioList.get(position).getProgramName()
										+ "_"
										+ liveAudioList.get(position)
												.getLiveTime() + "_"
										+ cal.get(Calendar.MONTH) + "-"
										+ cal.get(Calendar.DAY_OF_MONTH));
						// commit writes synchronously, so the entry exists before MessageService
						// is started below.
						editor.commit();

						// 添加预约提醒
						CommonDoBack.addTip(
								LiveAudioListActivity.this,
								liveAudioList.get(position)
										.getBroadcastProgramRealationId());

						// The service is started with no extras. It has to find the reservation
						// from what was just stored.
						intent.setClass(LiveAudioListActivity.this,
								MessageService.class);
						startService(intent);
						finalHolder.order.setImageDrawable(getResources()
								.getDrawable(R.drawable.live_order));
						// Updating the bean keeps later binds of this row consistent with the icon
						// just set, without reloading the list.
						liveAudioList.get(position).setOrderStatus("order");

						Toast.makeText(LiveAudioListActivity.this,
								"预约成功，系统将在节目播出前15分钟提醒您",
								Toast.LENGTH_SHORT).show();
					}
					// 如果已预约，点击则是取消预约
					else if (liveAudioList.get(position).getOrderStatus()
							.equals("order")) {
						// 先关闭定时启动的service服务
						MessageService
								.cancelService(nowPlayChannel + liveAudioList.get(position)
										.getBroadcastProgramRealationId());
						// Cancellation stops the scheduled service for the same key before the
						// stored entry is removed.
						finalHolder.order.setImageDrawable(getResources()
								.getDrawable(R.drawable.live_no_order));
						liveAudioList.get(position).setOrderStatus("can");
						// 清除预约项
						SharedPreferences sharedPreferences = getSharedPreferences(
								"CustomerOrderInfo", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences
								.edit();
						// Removing the key makes checkNowPlay report "can" for this program on the
						// next visit.
						editor.remove(nowPlayChannel
								+ liveAudioList.get(position)
										.getBroadcastProgramRealationId());
						editor.commit();
						Toast.makeText(LiveAudioListActivity.this, "预约已取消",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			// 如果未预约，则显示预约按钮，按钮为预约
			if (liveAudioList.get(position).getOrderStatus().equals("can")) {
				// Reservable and reserved rows show the toggle icon in place of the status text.
				holder.status.setVisibility(View.GONE);
				holder.order.setVisibility(View.VISIBLE);
				holder.order.setImageDrawable(getResources().getDrawable(
						R.drawable.live_no_order));
			} else if (liveAudioList.get(position).getOrderStatus()
					.equals("order")) {
				holder.status.setVisibility(View.GONE);
				holder.order.setVisibility(View.VISIBLE);
				holder.order.setImageDrawable(getResources().getDrawable(
						R.drawable.live_order));
			} else {
				// 不显示预约按钮，显示状态，
				holder.status.setVisibility(View.VISIBLE);
				// Rows that cannot be reserved show the status text ("正在播出", "接下来" or blank)
				// instead.
				holder.order.setVisibility(View.GONE);
			}
			// The row itself is not clickable; only the order icon reacts to taps.
			view.setClickable(false);
			return view;
		}
	}

	/* 视图控件的集合 */
	public final class ViewHolder {
		public TextView playTime;
		public TextView title;
		public TextView status;
		public ImageView order;
		public ImageView playingView;
		/**
		 * Captured once when the row is inflated, then reapplied on every bind.
		 */
		public ColorStateList defaultTimeColor;
		public ColorStateList defaultStatusColor;
	}
}
