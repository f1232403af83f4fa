/*
 * Shows the user's booked programs, read from the private preferences file CustomerOrderInfo,
 * where each key is a broadcast ID and each value holds an underscore-separated name, time and
 * save date. initData runs once from onCreate. It drops entries saved on another day and keeps
 * those for which CommonUtils.calcuTime returns a positive value. It then sorts them by HH:mm and
 * hands the shared orderList to OrderListAdapter. The adapter's delete dialog edits that same list
 * by position, blanks the stored value and calls MessageService.cancelService. The title-bar
 * button toggles the delete icon on each visible row, and isAllOpen carries the current mode
 * between clicks.
 */
package com.ixtalor.sdjjradio.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.pojos.OrderBean;
import com.ixtalor.sdjjradio.receiver.MessageService;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.views.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 预约节目Activity
 * 
 */
public class OrderProgramActivity extends ListenerActivity implements OnClickListener{
	
	private Dialog loadingDialog;
	private ListView myorderList;//预约节目列表
	private ImageView myorderNoList;//无预约
	private TextView myorderCancel;//取消
	private ImageView myorderBack;//返回
	
	/**
	 * Shared by initData, the adapter and the delete dialog; rows map to positions in this list,
	 * so every removal must be followed by notifyDataSetChanged.
	 */
	private List<OrderBean> orderList;
	private OrderListAdapter olAdapter;
	/**
	 * True while the delete icons are meant to be shown; onClick first recomputes it from the
	 * visible rows, then flips it.
	 */
	private boolean isAllOpen = false;//动画是否全部展开
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_list_page);
		loadingDialog = LoadingDialog.createLoadingDialog(this);
		CommonUtils.addStaticCount(this, "4-tm-utip-list");
		initLayout();
		initData();
	}
	
	private void initLayout(){
		myorderBack = (ImageView) findViewById(R.id.myorder_title_back);
		myorderList = (ListView) findViewById(R.id.myorder_list);
		myorderList.setDivider(null);
		myorderNoList = (ImageView) findViewById(R.id.myorder_no_list);
		myorderCancel = (TextView) findViewById(R.id.myorder_cancel);
		
		myorderBack.setOnClickListener(this);
		myorderCancel.setOnClickListener(this);
	}
	
	private void initData() {
		try {
			orderList = new ArrayList<OrderBean>();
			SharedPreferences orderPreferences = getSharedPreferences("CustomerOrderInfo", Context.MODE_PRIVATE);// 创建SharedPreferences对象
			SharedPreferences.Editor editor = orderPreferences.edit();
			HashMap<String, String> orderMap = (HashMap<String, String>) orderPreferences
					.getAll();
			// Each preference entry is checked on its own, so one malformed entry does not stop
			// the rest from loading.
			for (Iterator<Map.Entry<String, String>> it = orderMap.entrySet()
					.iterator(); it.hasNext();) {
				OrderBean orderBean = new OrderBean();
				Map.Entry<String, String> entry = it.next();
				String key = entry.getKey().toString();
				String value = entry.getValue().toString();
				// Blank values are skipped; cancelling an order writes an empty string instead of
				// removing the key, so cancelled entries end up here.
				if (key != null && key.length() > 0 && value != null
						&& value.length() > 0) {
					// Fields come from splitting the value on underscores, so a value like
					// name_08:30_2-5 gives the time 08:30 and the save date 2-5.
					String orderTime = entry.getValue().toString().split("_")[1].toString();
					String orderSaveDate = entry.getValue().toString().split("_")[2].toString();
					
					Calendar cal = Calendar.getInstance();
					// Calendar.MONTH counts from zero, so on March 5 this builds 2-5; a stored
					// date must use the same form to survive the check below.
					String presentSaveDate = new StringBuilder().append(cal.get(Calendar.MONTH)).append("-").append(cal.get(Calendar.DAY_OF_MONTH)).toString();
					if(!presentSaveDate.equals(orderSaveDate)){
						// Only the stored copy is deleted here; whether the entry is shown in this
						// session depends solely on the time check that follows.
						editor.remove(key).commit();
					}
					// A ParseException thrown by these helpers jumps to the catch block, which
					// shows the empty state for the whole screen.
					if (CommonUtils.calcuTime(CommonUtils.formatTime(orderTime)) > 0) {
						orderBean.setBroadcastID(key.toString());
						orderBean.setBroadcastName(value.toString().split("_")[0].toString());
						orderBean.setBroadcastTime(value.toString().split("_")[1].toString());
						orderList.add(orderBean);
					} 
				}
			}
			
			// Sorting happens after filtering, so the adapter sees the kept entries in time-of-day
			// order.
			TimeComparator tc = new TimeComparator();
			Collections.sort(orderList,tc);
			
			// With nothing kept, the empty-state image replaces the list; otherwise the cancel
			// button is shown so rows can be edited.
			if (orderList.size() == 0) {
				doNoOrderWork();
			}else{
				olAdapter = new OrderListAdapter(this);
				myorderList.setAdapter(olAdapter);
				myorderCancel.setVisibility(View.VISIBLE);
			}
			
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (ParseException e) {
			doNoOrderWork();
			e.printStackTrace();
		}
	}
	
	class OrderHolder {
		TextView orderTitle;//预约标题
		TextView orderTime;//预约日期
		ImageView orderDel;//删除
	}
	
	/**
	 * Rows are read from orderList by position; an inflated view keeps its OrderHolder in the view
	 * tag, so the child lookups run only once per inflated row.
	 */
	class OrderListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		private OrderListAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return orderList.size();
		}               

		@Override
		public Object getItem(int i) {
			return orderList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The list position doubles as the row ID.
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewgroup) {
			final OrderBean orderBean = orderList.get(i);
			final OrderHolder holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.myorder_list_item, null);

				holder = new OrderHolder();
				holder.orderTitle = (TextView) view
						.findViewById(R.id.myorder_list_title);
				holder.orderTime = (TextView) view
						.findViewById(R.id.myorder_list_time);
				holder.orderDel = (ImageView) view.findViewById(R.id.close_order);
				view.setTag(holder);
			} else {
				holder = (OrderHolder) view.getTag();

			}
			holder.orderTitle.setText(orderBean.getBroadcastName());
			holder.orderTime.setText("播出时间：" + orderBean.getBroadcastTime());

			// A fresh listener is attached on every bind, so the captured position i always
			// matches the data just shown in the reused view.
			holder.orderDel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtils.getBuilder(OrderProgramActivity.this)
							.setTitle("取消预约").setMessage("是否取消预约")
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									SharedPreferences sharedPreferences = getSharedPreferences("CustomerOrderInfo", Context.MODE_PRIVATE);// 创建SharedPreferences对象
									SharedPreferences.Editor editor = sharedPreferences.edit();
									// Writing an empty string instead of removing the key means
									// initData's blank-value check skips this entry on the next
									// load.
									editor.putString(orderList.get(i).getBroadcastID(), "");
									editor.commit();
									MessageService.cancelService(orderList.get(i).getBroadcastID());
									dialog.dismiss();
									// The bean is removed only after its ID has been read for
									// storage and for the service, since orderList.get(i) refers
									// to a different bean after removal.
									orderList.remove(i);
									olAdapter.notifyDataSetChanged();
									if (orderList.size() == 0) {
										doNoOrderWork();
									}
								}                                                                        
							}).setNegativeButton("否", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
				}
			});
			return view;
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.myorder_title_back:
			finish();
			break;
		// Only rows currently on screen are examined, because ListView children cover just the
		// visible rows.
		case R.id.myorder_cancel:
			ListView lv = (ListView) findViewById(R.id.myorder_list);
			// Inside a row, a hidden delete icon sets false and a shown one sets true, but the
			// outer loop keeps going; isAllOpen therefore ends with the state of the last visible
			// row that has the icon, and keeps its old value if there are none.
			for (int i = 0; i < lv.getChildCount(); i++) {
				View v =  lv.getChildAt(i);	
				if(v instanceof RelativeLayout){
					RelativeLayout rlayout = (RelativeLayout) lv.getChildAt(i);
					for (int j = 0; j < rlayout.getChildCount(); j++) {
						View vv = rlayout.getChildAt(j);	
						if(vv instanceof ImageView){
							ImageView myImageView = (ImageView) rlayout.getChildAt(j);
							if (myImageView.getId() == R.id.close_order) {
								if(!myImageView.isShown()){
									isAllOpen = false;
									break;
								}
								isAllOpen = true;
							}
						}
					}
				}
			}
			
			// Mode is open: each shown icon fades out over 300 ms and is set to GONE, and the
			// button label goes back to 编辑.
			if(isAllOpen){
					for (int i = 0; i < lv.getChildCount(); i++) {
						View v = lv.getChildAt(i);		
						if(v instanceof RelativeLayout){
							RelativeLayout rlayout = (RelativeLayout) lv.getChildAt(i);
							for (int j = 0; j < rlayout.getChildCount(); j++) {
								View vv = rlayout.getChildAt(j);	
								if(vv instanceof ImageView){
									ImageView myImageView = (ImageView) rlayout.getChildAt(j);
									if (myImageView.getId() == R.id.close_order && myImageView.isShown()) {
										final AlphaAnimation anim = new AlphaAnimation(1,0);
										anim.setDuration(300); 
										myImageView.startAnimation(anim);
										myImageView.setVisibility(View.GONE);
									}
								}
							}
						}
					}
				myorderCancel.setText("编辑");
				isAllOpen = false;
			}else{
				// Mode is closed: each hidden icon fades in over 300 ms and becomes VISIBLE, and
				// the button label changes to 取消.
				for (int i = 0; i < lv.getChildCount(); i++) {
					View v = lv.getChildAt(i);		
					if(v instanceof RelativeLayout){
						RelativeLayout rlayout = (RelativeLayout) lv.getChildAt(i);
						for (int j = 0; j < rlayout.getChildCount(); j++) {
							View vv = rlayout.getChildAt(j);	
							if(vv instanceof ImageView){
								ImageView myImageView = (ImageView) rlayout.getChildAt(j);
								if (myImageView.getId() == R.id.close_order && !myImageView.isShown()) {
									final AlphaAnimation anim = new AlphaAnimation(0,1);
									anim.setDuration(300); 
									myImageView.startAnimation(anim);
									myImageView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
				myorderCancel.setText("取消");
				isAllOpen = true;
			}
			break;
		}
	}

	/**
	 * 无预约请求和数据。。。
	 * @return void
	 */
	private void doNoOrderWork(){
		// Hides both the list and the edit button, so the toggle in onClick cannot be reached
		// while the list is empty.
		myorderNoList.setVisibility(View.VISIBLE);
		myorderList.setVisibility(View.GONE);
		myorderCancel.setVisibility(View.GONE);
	}
	
	/**
	 * Orders by time of day only; a time that fails to parse is logged and compares equal to the
	 * other side, so it keeps no fixed place.
	 */
	private class TimeComparator implements Comparator<OrderBean>{
		public int compare(OrderBean lhs, OrderBean rhs) {
			int flag = 0;
			// A new formatter is built on every comparison, so no parser state is shared between
			// calls.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			try {
				Date date1 = sdf.parse(lhs.getBroadcastTime());
				Date date2 = sdf.parse(rhs.getBroadcastTime());
				if(date1.after(date2)){
					flag = 1;
				}else if(date1.before(date2)){
					flag = -1;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return flag;
		}
	}
	
	/**
	 * Nothing is reloaded here; the list is built only in onCreate, so bookings made elsewhere
	 * appear only after this activity is created again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
