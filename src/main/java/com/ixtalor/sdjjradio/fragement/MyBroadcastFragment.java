/*
 * Builds the "my broadcast" page: a user header that depends on login state, a summary line for
 * the latest watched program, the earliest remaining booking for today and the number of joined
 * activities, plus buttons that open other screens. onCreateView inflates the layout once and
 * hands back the same root afterwards. onResume rebuilds the header and summaries on every return,
 * so changes made on the login or list screens show up. The summaries come from two
 * SharedPreferences files and a local database; the header comes from an asynchronous
 * customer-detail request whose callback also sets isBindSina, which the settings button later
 * passes on.
 */
package com.ixtalor.sdjjradio.fragement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.BaseActivity;
import com.ixtalor.sdjjradio.activity.CustomerHistoryActivity;
import com.ixtalor.sdjjradio.activity.LoginActivity;
import com.ixtalor.sdjjradio.activity.OrderProgramActivity;
import com.ixtalor.sdjjradio.activity.SetUpActivity;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask.OnDataLoadedSuccessListener;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.paike.HDMyHdActivity;
import com.ixtalor.sdjjradio.pojos.Customer;
import com.ixtalor.sdjjradio.pojos.CustomerVisit;
import com.ixtalor.sdjjradio.pojos.OrderBean;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.HD_DataBaseHelper;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.views.LoadingDialog;
import com.ixtalor.sdjjradio.views.PlayerImageView;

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
import java.util.Map.Entry;

/**
 * 我的广播
 */
public class MyBroadcastFragment extends BaseFragment{
	/**
	 * Inflated on the first onCreateView only and reused afterwards, so the listeners and text set
	 * on its children carry over between view recreations.
	 */
	private ViewGroup root;
	private BaseActivity mActivity;
	/**
	 * Set to the most recently created fragment each time onCreateView runs.
	 */
	public static MyBroadcastFragment instance;
	private RelativeLayout cusImgView;
	private ImageView gradeView;
	private TextView nameView,scoreView;
	private Dialog loadingDialog;
	/**
	 * Reset to false on every onCreateView and set only by the customer-detail callback, so a
	 * settings click made before that callback arrives sends false.
	 */
	private boolean isBindSina;
	
	@Override
	public void onAttach(Activity activity) {
		// The host must be a BaseActivity, otherwise this cast throws ClassCastException.
		mActivity = (BaseActivity)activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so a reused root is detached from its old container
		// before being returned; the analytics count and dialog are created only with the first
		// inflation.
		if(root == null){
			root = (ViewGroup)inflater.inflate(R.layout.my_broadcast, container, false);
			loadingDialog = LoadingDialog.createLoadingDialog(mActivity);
			CommonUtils.addStaticCount(mActivity, "4-tm-gb");
		}else{
			ViewGroup parent = (ViewGroup)root.getParent();
			if(parent != null){
				parent.removeView(root);
			}
		}
		View playImg = root.findViewById(R.id.my_broadcast_top_playImg);
		playImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PrintLog.printInfor(TAG, "跳转进入音乐播放器");
				CommonDoBack.JumpToAudioPlayer(mActivity);
			}
		});
		isBindSina = false;
		instance = this;
		return root;
	}
	@Override
	public void onResume() {
		// Runs on every resume, so login state, header and summaries are re-read each time the
		// page comes back into view.
		PrintLog.printError(TAG, "初始化页面信息。。。。。。");
		mActivity.setShowHeader(false);
		initUI();
		initDatas();
		PlayerImageView playImg = (PlayerImageView)root.findViewById(R.id.my_broadcast_top_playImg);
		CommonDoBack.audioPlayImg(playImg, mActivity);
		super.onResume();
	}
	/**
	 * 
	 * @Description 初始化数据
	 */
	private void initDatas(){
		PrintLog.printInfor(TAG, "获取用户本地缓存的信息");
		String programName = getVisitProgramName();
		TextView guankanView = (TextView)root.findViewById(R.id.guankan_programName);
		// Unlike the booking and activity lines, this view is not hidden when there is no history,
		// so it keeps its earlier text and visibility.
		if(programName!=null&&!"".equals(programName)){
			guankanView.setText(programName);
			guankanView.setVisibility(View.VISIBLE);
		}
		// Returns an empty string, not null, when nothing is booked for later today.
		String orderName = getOrderProgram();
		TextView orderView = (TextView)root.findViewById(R.id.yuyue_programName);
		if(orderName!=null&&!"".equals(orderName)){
			orderView.setText(orderName);
			orderView.setVisibility(View.VISIBLE);
		}else{
			orderView.setText("");
			orderView.setVisibility(View.GONE);
		}
		TextView shangChuanView = (TextView)root.findViewById(R.id.shangchuan_programName);
		//显示参加活动的次数
		HD_DataBaseHelper db = new HD_DataBaseHelper(mActivity);
		db.open();
		Cursor cur = db.getActivityCount();
		int count = cur.getCount();
		if(count>0){
			shangChuanView.setText("参加了"+count+"个活动");
			shangChuanView.setVisibility(View.VISIBLE);
		}else{
			shangChuanView.setVisibility(View.GONE);
		}
		cur.close();
		db.close();
	}
	
	
	/**
	 * 
	* @Description: 获取最近收看的一条记录
	 */
	private String getVisitProgramName(){
		PrintLog.printInfor(TAG, "获取最近收看的一条记录");
		List<CustomerVisit> historyList = new ArrayList<CustomerVisit>();
		// Every entry must be a String whose value has at least eight underscore-separated fields
		// and whose key has a second field that parses as an int; otherwise split indexing or
		// parsing throws.
		SharedPreferences sp=mActivity.getSharedPreferences("wltDynamic", Context.MODE_PRIVATE);
		HashMap<String,String> map= (HashMap<String,String>) sp.getAll();
		sp.edit();
		for (Iterator<Entry<String, String>> it = map.entrySet().iterator(); it.hasNext();) {
			CustomerVisit item = new CustomerVisit();
			Entry<String, String> entry = (Entry<String, String>) it.next();
			String key = entry.getKey().toString();
			String value = entry.getValue().toString();
			if(key != null && key.length()>0 && value != null && value.length()>0){
				// The program id is the key's second field, so a key "x_98" gives channel id 98.
				String programId = key.split("_")[1];
				item.setChannelId(Integer.parseInt(programId));
				String[] valus = value.split("_");
				String programType = valus[0];
				item.setVisitType(programType);
				String programName = valus[1];
				// Audio values carry type, program name, column name, play time, the isMounth
				// flag, an unused slot, column id and visit time in fields 0 to 7; other types
				// take only the type and the visit time, and get a name built from the program id.
				if("audio".equals(programType)){
					item.setProgramName(programName);
					String columnName = valus[2];
					item.setVisitName(columnName);
					String columnId = valus[6];
					if(columnId!=null && columnId.length()>0) item.setTvColumnId(Integer.parseInt(columnId));
					String isMounth = valus[4];
					item.setIsMounth(isMounth);
					String playTime = valus[3];
					item.setPlayTime(playTime);
				}else{
					// Id "98" is shown as "FM98.6"; any other id N is shown as "FMN".
					if("98".equals(programId)){
						item.setProgramName("FM98.6");
					}else{
						item.setProgramName("FM"+programId);
					}
				}
				long visitTime = Long.parseLong(valus[7]);
				// The visit time is kept as a string, so VisitComparator orders by text.
				item.setCreateTime(visitTime+"");
				historyList.add(item);
			}
		}
		VisitComparator comparator = new VisitComparator();
		Collections.sort(historyList, comparator);
		if(historyList!=null && historyList.size()>0){
			return historyList.get(0).getProgramName();
		}else{
			return null;
		}
	}
	/**
	 * 
	* @Description: 获取最近预约的一条记录
	 */
	private String getOrderProgram(){
		List<OrderBean> orderList = new ArrayList<OrderBean>();
		// Values have the form name_time_date, where date is "month-day" with Calendar's
		// zero-based month.
		SharedPreferences sharedPreferences = mActivity.getSharedPreferences("CustomerOrderInfo", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		HashMap<String,String> orderMap= (HashMap<String,String>) sharedPreferences.getAll();
		for (Iterator<Entry<String, String>> it = orderMap.entrySet().iterator(); it.hasNext();) {
			OrderBean orderBean = new OrderBean();
			Entry<String, String> entry = (Entry<String, String>) it.next();
			String key = entry.getKey().toString();
			String value = entry.getValue().toString();
			if(key != null && key.length()>0 && value != null && value.length()>0){
				entry.getValue().toString().split("_")[0].toString();
				String time = entry.getValue().toString().split("_")[1].toString();
				String date = entry.getValue().toString().split("_")[2].toString();

				Calendar cal = Calendar.getInstance();
				// For the tenth month's third day the value is "9-3"; entries whose date differs
				// from today are deleted from the file straight away.
				String nowDate = cal.get(Calendar.MONTH) + "-"
						+ cal.get(Calendar.DATE);
				if(!nowDate.equals(date)){
					editor.remove(key).commit();
				}else{
					long checkTime = 0;
					try {
						// A parse failure leaves checkTime at 0, so such an entry is skipped just
						// like one where calcuTime returns zero or less.
						checkTime = CommonUtils.calcuTime(CommonUtils.formatTime(time));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if(checkTime > 0){
						orderBean.setBroadcastID(key.toString());
						orderBean.setBroadcastName(value.toString().split("_")[0].toString());
						orderBean.setBroadcastTime(value.toString().split("_")[1].toString());
						orderList.add(orderBean);
					}
				}
			}
		}
		// Sorted by ascending HH:mm time, so the first element is the earliest remaining booking
		// today.
		TimeComparator timeComparator=new TimeComparator();
		Collections.sort(orderList, timeComparator);
		return orderList.size()>0?orderList.get(0).getBroadcastName():"";
	}
	private void initUI() {
		PrintLog.printInfor(TAG, "加载布局文件");
		cusImgView = (RelativeLayout)root.findViewById(R.id.my_broadcast_imgLayout);
		gradeView = (ImageView) root.findViewById(R.id.my_braodcast_grade_img);
		nameView = (TextView)root.findViewById(R.id.my_broadcast_nameView);
		scoreView = (TextView)root.findViewById(R.id.my_broadcast_score_view);
		// The logged-in branch starts the detail request after the header fields above are
		// assigned, because its callback writes into them.
		if(CommonUtils.isLogin(mActivity)){
			PrintLog.printInfor(TAG, "用户已登录，获取用户信息开始");
			cusImgView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_me_avatar));
			getCustomerInfo();
			LinearLayout sheZhiButton = (LinearLayout)root.findViewById(R.id.my_broadcast_sheZhi);
			sheZhiButton.setVisibility(View.VISIBLE);
			sheZhiButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PrintLog.printInfor(TAG, "跳转进入 设置列表");
					Intent intent = new Intent(mActivity,SetUpActivity.class);
					// Reads isBindSina at click time, so it reflects the last completed detail
					// request.
					intent.putExtra("isBindSina", isBindSina);
					startActivity(intent);
				}
			});
			
			// Listeners attached during an earlier logged-out pass stay on these views; making
			// them unclickable stops them opening the login page.
			cusImgView.setClickable(false);
			nameView.setClickable(false);
		}else{
			PrintLog.printInfor(TAG, "用户未登录，设置用户头像");
			cusImgView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_me_login));
			cusImgView.setClickable(true);
			gradeView.setVisibility(View.GONE);
			nameView.setText("点击登录");
			nameView.setClickable(true);
			scoreView.setText("积分：0");
			root.findViewById(R.id.my_broadcast_sheZhi).setVisibility(View.GONE);
			cusImgView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PrintLog.printInfor(TAG, "点击头像登录");
					jumpToLoginPage();
				}
			});
			nameView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PrintLog.printInfor(TAG, "点击文字登录");
					jumpToLoginPage();
				}
			});
			// No detail request is made when logged out, so the dialog is dismissed here instead
			// of in the request callback.
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}
		
		// These three navigation buttons are bound on every pass, whatever the login state.
		root.findViewById(R.id.my_broadcast_guanKan).setOnClickListener(new OnClickListener()   {
			@Override
			public void onClick(View v) {
				PrintLog.printInfor(TAG, "跳转进入最近观看列表");
				Intent intent = new Intent(mActivity,CustomerHistoryActivity.class);
				startActivity(intent);
			}
		});
		root.findViewById(R.id.my_broadcast_yuyue).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PrintLog.printInfor(TAG, "跳转进入我的预约列表");
				Intent intent = new Intent(mActivity,OrderProgramActivity.class);
				startActivity(intent);
			}
		});
		root.findViewById(R.id.my_broadcast_shangChuan).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PrintLog.printInfor(TAG, "跳转进入我的上传列表");
				Intent intent = new Intent();
				intent.setClass(mActivity, HDMyHdActivity.class);
				mActivity.startActivity(intent);
			}
		});
	}
	/**
	 * 
	 * @Description 跳转进入登录页面
	 */
	private void jumpToLoginPage() {
		Intent intent = new Intent(mActivity,LoginActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 
	 * @Description 获取用户信息
	 */
	private void getCustomerInfo(){
		PrintLog.printInfor(TAG, "获取用户信息开始");
		
		// The request names the Customer class, the detail method and the current customer's id;
		// attr lists the fields to fill on each returned Customer.
		Map<String,Object> map = new HashMap<String, Object>();

		map.put("cls", "Customer");
		map.put("method", "detail");
		map.put("customerID",ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
		String[] attr = {"customerID","gradeImg","score","customerName","accessToken","sinaWeiboNum"};
		DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(mActivity, map, Customer.class, attr, 
				new OnDataLoadedSuccessListener<Customer>() {
					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<Customer> result) {
						// The dialog is dismissed whatever the result, before the result is
						// checked.
						if(loadingDialog != null && loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
						// Only the first returned customer is used; a failed or empty result
						// leaves the header as it was.
						if(result.getResult()==ResultSetsUtils.SUCCESS){
							if(result.getResultSet()!=null&&result.getResultSet().size()>0){
								Customer cus = result.getResultSet().get(0);
								nameView.setText(cus.getCustomerName());
								scoreView.setText("积分："+cus.getScore());
								String url = "http://static.example/"+cus.getGradeImg();
								ApplicationHelper.fb.display(gradeView,url);
								gradeView.setVisibility(View.VISIBLE);
								String sinaWeiBo = cus.getSinaWeiboNum();
								// A non-null sinaWeiboNum must be numeric, or parseInt throws
								// NumberFormatException; any value above zero marks the account as
								// bound.
								if(sinaWeiBo!=null && Integer.parseInt(cus.getSinaWeiboNum())>0){
									isBindSina = true;
								}else{
									isBindSina = false;
								}
							}
						}
					}
				});
		task.setPageType("recommend");
		task.execute();
	}
	/**
	 * 时间顺序排列
	 */
	private class TimeComparator implements Comparator<OrderBean>{
		@Override
		public int compare(OrderBean lhs, OrderBean rhs) {
			// A new formatter is built on each comparison; "08:30" against "19:05" gives a
			// negative result, so the earlier time sorts first.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			int i = 0;
			try {
				Date date1=sdf.parse(lhs.getBroadcastTime());
				Date date2=sdf.parse(rhs.getBroadcastTime());
				// Equal times return 0. A parse failure returns 0.
				i = date1.compareTo(date2);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return i;
		} 
	}
	/**
	 * Compares the millisecond strings as text: "9000" sorts before "8999" because '9' is greater
	 * than '8', which matches numeric order only when both have the same number of digits.
	 */
	private class VisitComparator implements Comparator<CustomerVisit>{

		@Override
		public int compare(CustomerVisit lhs, CustomerVisit rhs) {
			// Newest visit first; equal times return 0.
			return rhs.getCreateTime().compareTo(lhs.getCreateTime());
		}
	}
}
