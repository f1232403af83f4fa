/*
 * Shows the user's listening history, newest first, read from the "wltDynamic" shared preferences,
 * and lets the user replay or delete entries. onResume rebuilds the listeners and posts loadDatas
 * to run just after it; loadDatas turns each stored entry into a CustomerVisit, sorts the list
 * with TimeComparator and hands it to CustomerVisitAdapter. The list lives in the historyList
 * field, which the loader, the adapter and the delete dialog all read and change. The edit button
 * shows or hides the delete icons on the visible rows and flips isAllOpen, which also blocks
 * replay clicks while the icons are showing. Deleting blanks the stored value, so the next load
 * skips that entry.
 */
package com.ixtalor.sdjjradio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.player.AudioPlayerActivity;
import com.ixtalor.sdjjradio.player.LiveAudioPlayerActivity;
import com.ixtalor.sdjjradio.pojos.AudioBean;
import com.ixtalor.sdjjradio.pojos.CustomerVisit;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;
import com.ixtalor.sdjjradio.utils.ToaskShow;
import com.ixtalor.sdjjradio.views.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 本类描述：收听历史记录页面
 * 
 */
public class CustomerHistoryActivity extends Activity {
	private static final String TAG = "CustomerHistoryActivity";
	private ListView listView;
	private CustomerVisitAdapter adapter;
	private TextView historyEditor;
	/**
	 * Filled by loadDatas and read directly by the adapter, so removing an item here and calling
	 * notifyDataSetChanged is how a row disappears.
	 */
	private List<CustomerVisit> historyList;
	private Dialog loadingDialog;
	/**
	 * True while the delete icons are showing (edit mode); while it is true, row clicks do
	 * nothing.
	 */
	private boolean isAllOpen;
	private ImageView noContentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_history_page);
		// The dialog is created here but not shown here; loadDatas only dismisses it if it is
		// showing.
		loadingDialog = LoadingDialog.createLoadingDialog(this);
		CommonUtils.addStaticCount(CustomerHistoryActivity.this,"4-tm-ucv-list");
	}

	@Override
	protected void onResume() {
		// Reload on every resume so the list and the last-played times are current after returning
		// from a player.
		super.onResume();
		PrintLog.printInfor(TAG,"跳转进入播放器后  点击返回时 需要刷新页面信息");
		initUI();
		// 加载数据
		new Handler().postDelayed(new Runnable() {
			public void run() {
				loadDatas();
			}
		}, 10);
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		PrintLog.printInfor(TAG, "加载布局文件");
		// 返回上一层
		findViewById(R.id.history_title_back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PrintLog.printInfor(TAG, "返回上一层");
				CustomerHistoryActivity.this.finish();
			}
		});
		listView = (ListView) findViewById(R.id.history_list);
		listView.setDivider(null);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode a tap on a row must not start playback.
				if(isAllOpen==false){
					if(!CommonUtils.isNetOk(CustomerHistoryActivity.this)){
						ToaskShow.showToast(CustomerHistoryActivity.this, getResources().getString(R.string.net_connect_out_time), 3000);
					}else{
						Intent intent = new Intent();
						CustomerVisit visit = (CustomerVisit) parent.getItemAtPosition(position);
						AudioBean audioBean = new AudioBean();
						// Audio entries rebuild an AudioBean from the stored fields and open the
						// on-demand player; every other type opens the live player.
						if ("audio".equals(visit.getVisitType())) {
							audioBean.setAudioId(String.valueOf(visit.getChannelId()));
							audioBean.setColumnName(visit.getVisitName());
							audioBean.setAudioName(visit.getProgramName());
							audioBean.setColumnID(""+visit.getTvColumnId());
			                audioBean.setIsMonth(visit.getIsMounth());
			                audioBean.setPlayTime(visit.getPlayTime());
			                intent.setClass(CustomerHistoryActivity.this, AudioPlayerActivity.class);
			                audioBean.setAudioType("audio");
			                intent.putExtra("audio", audioBean);
			                startActivity(intent);
						} else {
						    audioBean.setAudioType("liveAudio");
						    // Only "FM96" and "FM98" attach an "audioBean" extra; any other live
						    // name starts the live player with no extra.
						    if("FM96".equals(visit.getProgramName())){
						    	audioBean.setAudioId("96");
						    	intent.putExtra("audioBean", audioBean);
						    }else if("FM98".equals(visit.getProgramName())){
						    	audioBean.setAudioId("98");
						    	intent.putExtra("audioBean", audioBean);
						    }
							intent.setClass(CustomerHistoryActivity.this, LiveAudioPlayerActivity.class);
							startActivity(intent);
						}
					}
				}
			}
		});
		historyEditor = (TextView) findViewById(R.id.history_cancel);
		historyEditor.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PrintLog.printInfor(TAG, "点击编辑按钮");
		        deleteHistoryListImtem();
			}
		});
		
		noContentView = (ImageView) findViewById(R.id.history_no_list);
	}
	
	/**
	 * 删除历史记录的条目
	 */
	protected void deleteHistoryListImtem() {
	    // First pass: finds the close_order icon in each visible row. A hidden icon sets isAllOpen
	    // to false and a shown one sets it to true, so the value that remains comes from the last
	    // row scanned that has the icon. With no rows, isAllOpen keeps its old value.
	    for(int i=0;i<listView.getChildCount();i++){
	      View v = listView.getChildAt(i);
              if(v instanceof RelativeLayout){
       	         RelativeLayout rlayout = ((RelativeLayout)listView.getChildAt(i));
       	         for(int j=0;j<rlayout.getChildCount();j++){
       		  View vv = rlayout.getChildAt(j);
       		  if(vv instanceof ImageView){
       		     ImageView myImageView = ((ImageView)rlayout.getChildAt(j));
       		     if(myImageView.getId()==R.id.close_order){
           		    if(!myImageView.isShown()){
           		       isAllOpen=false;
           		       break;
           		    }
           		    isAllOpen=true;
           		 }
       		  }
        	  }
           }
	    }
	    // Icons judged open: fade each shown icon out over 300 ms, hide it and leave edit mode.
	    // Only rows attached to the ListView right now are touched.
	    if(isAllOpen==true){   
		    for(int i=0;i<listView.getChildCount();i++){
	          View v = listView.getChildAt(i);
	          if(v instanceof RelativeLayout){
	       	     RelativeLayout rlayout = ((RelativeLayout)listView.getChildAt(i));
	       	     for(int j=0;j<rlayout.getChildCount();j++){
	       		  View vv = rlayout.getChildAt(j);
	       		  if(vv instanceof ImageView){
		       		 ImageView myImageView = ((ImageView)rlayout.getChildAt(j));
	       		     if(myImageView.getId()==R.id.close_order){
			       		if(myImageView.isShown()){
				       		AlphaAnimation anim = new AlphaAnimation(1, 0);
				    	    anim.setDuration(300);
				    	    myImageView.startAnimation(anim); 
				    	    myImageView.setVisibility(View.GONE);
			       		}
	       		     }
	       		  }
	            }
	          }
		    }
		    historyEditor.setText("编辑");
		    isAllOpen = false;
	    }else{
	    	// Icons judged closed: fade each hidden icon in and show it, then enter edit mode.
	    	for(int i=0;i<listView.getChildCount();i++){
		          View v = listView.getChildAt(i);
		          if(v instanceof RelativeLayout){
		       	     RelativeLayout rlayout = ((RelativeLayout)listView.getChildAt(i));
		       	     for(int j=0;j<rlayout.getChildCount();j++){
		       		  View vv = rlayout.getChildAt(j);
		       		  if(vv instanceof ImageView){
			       		 ImageView myImageView = ((ImageView)rlayout.getChildAt(j));
		       		     if(myImageView.getId()==R.id.close_order){
				       		if(!myImageView.isShown()){
					       		AlphaAnimation anim = new AlphaAnimation(0, 1);
					    	    anim.setDuration(300);
					    	    myImageView.startAnimation(anim); 
					    	    myImageView.setVisibility(View.VISIBLE);
				       		}
		       		     }
		       		  }
		            }
		          }
		    }
		    historyEditor.setText("取消");
		    isAllOpen = true;
	    }
	}
	
	/**
	 * 设置收听历史信息的listview的内容：从sharePreference中获取收听记录
	 */
	private void loadDatas() {
	  PrintLog.printDebug(TAG, "加载数据开始。。。。。。。。。");
	  historyList = new ArrayList<CustomerVisit>();
      // The key has the form "visit_<id>", the same form the delete dialog writes. For example,
      // "visit_96" gives channel 96, and a non-numeric second part throws NumberFormatException.
      SharedPreferences sp =getSharedPreferences("wltDynamic", MODE_PRIVATE);  
      Map<String,String> map = (HashMap<String, String>) sp.getAll();
      Iterator<Entry<String, String>> it = map.entrySet().iterator();
	  while (it.hasNext()) {  
		 CustomerVisit item = new CustomerVisit();
	     Entry<String, String> entry = it.next();  
	     String key = entry.getKey().toString();  
	     String value = entry.getValue().toString();  
	     // Deleted entries are stored as empty strings, and this check is what drops them from the
	     // list.
	     if(key!=null && key.length()>0 && value!=null && value.length()>0){
	    	  
	    	 String programId = key.split("_")[1];
	    	 item.setChannelId(Integer.parseInt(programId));
	    	
	    	 // The value is "_"-separated: [0] type, [1] name, [2] column name, [3] play time, [4]
	    	 // month flag, [6] column id, [7] visit time. A value with fewer than 8 fields throws;
	    	 // the audio branch also needs fields 2 to 4 and 6.
	    	 String valus[] = value.split("_");
	    	 String programType = valus[0];
	    	 item.setVisitType(programType);
	    	 String programName = valus[1];
	    	 if("audio".equals(programType)){//音频
		    	 item.setProgramName(programName);
		    	 String columnName = valus[2];
		    	 item.setVisitName(columnName);
		    	 String isMounth = valus[4];
		    	 item.setIsMounth(isMounth);
		    	 String playTime = valus[3];
		    	 item.setPlayTime(playTime);
		    	 // The column id is set only when field 6 is all digits; otherwise it keeps its
		    	 // default.
		    	 if(valus[6].matches("\\d+")) item.setTvColumnId(Integer.parseInt(valus[6]));
		    	 
                 if("audio".equals(programType)){
                	 //上次播放到的时间
                	 int viewLength = SharedPreUtils.getPreIntInfo(CustomerHistoryActivity.this, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+"audio"+programId);
                     if(viewLength==0){
                    	 
                     }else{
                    	 String timeString="";
                    	 // Formats milliseconds as hh:mm:ss. For example, 3,725,000 ms gives hour
                    	 // 1, minute 2 and second 5, so "01:02:05". The hour part is left out when
                    	 // it is 0, and seconds are always appended.
                    	 int hour = viewLength/3600/1000;
                    	 if(hour>0){
                    		 // Hours 1 to 9 are padded to two digits. Larger hours are written as
                    		 // they are, for example "12:".
                    		 if(hour>0 && hour<=9){
     		  	    			timeString = "0"+hour+":";
     		  	    		}else{
     		  	    			timeString= hour + ":";
     		  	    		}
                    	 }
                    	 // The remainder after whole hours. For example, 3,725,000 % 3,600,000 =
                    	 // 125,000 ms, which is 2 minutes, and 125,000 % 60,000 = 5,000 ms, which
                    	 // is 5 seconds.
                    	 int min_temp = viewLength%3600000;
                    	 int minute = min_temp/60/1000;
                    	 if(minute<=9){
                    		 timeString = timeString + "0"+minute +":";
                    	 }else{
                    		 timeString = timeString + minute +":";
                    	 }
                    	 int s_temp = min_temp%60000;
                    	 int s = s_temp/1000;
                    	 if(s<=9){
                    		 timeString = timeString + "0"+s;
                    	 }else{
                    		 timeString = timeString + s;
                    	 }
                    	 // A position under one second rounds to 00:00. It leaves viewLength
                    	 // unset, so the adapter hides the time line.
                    	 if(hour!=0 || minute!=0 || s!=0){
                    		 item.setViewLength(timeString);
                    	 }
                     }
                 }
	    	 }else{
	    	    // Live entries are named "FM" plus the id, and the click handler matches that name
	    	    // against "FM96" and "FM98".
	    	    item.setProgramName("FM"+programId);
			 }
	    	 // The visit time is kept as a string, which is why TimeComparator compares strings.
	    	 long visitTime = Long.parseLong(valus[7]);
	    	 item.setCreateTime(visitTime+"");
	    	 historyList.add(item);
	     }
	  }  
		//然后在进行按照时间降序排列
		TimeComparator comparator = new TimeComparator();
		Collections.sort(historyList,comparator);
		// The adapter is attached only when there is at least one entry; an empty result shows the
		// placeholder image instead.
		if(historyList.size()>0){
			adapter = new CustomerVisitAdapter(this);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			historyEditor.setVisibility(View.VISIBLE);
		}else{
			doNoContent();
		}
		
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * Shows the empty-state image and hides both the list and the edit button. It is also called
	 * when the last entry is deleted.
	 */
	private void doNoContent(){
		PrintLog.printInfor(TAG, "没有观看记录");
		noContentView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		historyEditor.setVisibility(View.GONE);
	}
	
	/**
	 * 本类描述：收听历史记录列表适配器
	 */
	class CustomerVisitAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private CustomerVisitAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return historyList.size();
		}

		public Object getItem(int position) {
			return historyList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final CustomerVisit visit = historyList.get(position);
			final OrderHolder holder;
			// View-holder pattern: a recycled row reuses the holder stored in its tag instead of
			// calling findViewById again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.myorder_list_item, null);
				holder = new OrderHolder();
				holder.orderTitle = (TextView) convertView.findViewById(R.id.myorder_list_title);
				holder.orderTime = (TextView) convertView.findViewById(R.id.myorder_list_time);
				holder.orderDel = (ImageView) convertView.findViewById(R.id.close_order);
				convertView.setTag(holder);
			} else {
				holder = (OrderHolder) convertView.getTag();
			}
			
			// The stored name "FM98" is displayed as "FM98.6"; every other name is shown
			// unchanged.
			if(visit.getProgramName().equals("FM98")){
				holder.orderTitle.setText("FM98.6");
			}else{
				holder.orderTitle.setText(visit.getProgramName());
			}
			// The last-played line appears only for audio entries that have a formatted position.
			if ("audio".equals(visit.getVisitType())) {
				if(visit.getViewLength()!=null && visit.getViewLength().length()>0){
					//播放时间
					holder.orderTime.setText("上次收听至：" + visit.getViewLength());
					holder.orderTime.setVisibility(View.VISIBLE);
				}else{
					holder.orderTime.setVisibility(View.GONE);
				}
			}else{
				holder.orderTime.setVisibility(View.GONE);
			}
			// The listener is set again on every bind, so a recycled row deletes the visit at its
			// current position, not the one it showed before.
			holder.orderDel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					CommonUtils.getBuilder(CustomerHistoryActivity.this)
                 	   .setTitle("删除收听历史")
                 	   .setMessage("是否删除收听历史")
                 	   .setPositiveButton("是", new DialogInterface.OnClickListener() {
                 		   public void onClick(DialogInterface dialog, int which) {
                 			  SharedPreferences sharedPreferences =getSharedPreferences("wltDynamic", MODE_PRIVATE);  
                 			  Editor editor =sharedPreferences.edit();
                 			  // The entry is blanked, not removed; loadDatas skips empty values,
                 			  // so it stays hidden on later loads.
                 			  editor.putString("visit_"+visit.getChannelId(), "");
                 			  editor.commit();
                 			  dialog.dismiss();
                 			  // Removes the position captured when the row was bound, then
                 			  // refreshes the list. When the list becomes empty, it switches to
                 			  // the empty state.
                 			  historyList.remove(position);
                 			  adapter.notifyDataSetChanged();
                 			  if(historyList.size()==0){
                 				  doNoContent();
                 			  }
                 		   }
                 	   }).setNegativeButton("否", new DialogInterface.OnClickListener() {
     					  public void onClick(DialogInterface dialog, int which) {
     						  dialog.dismiss();
     					  }
     				  }).show();

				}
			});
			return convertView;
		}
	}

	/**
	 * 本类描述：内部类， ListView中item中的组件封装在该类中
	 * 
	 */
	class OrderHolder {
		/** 标题 */
		TextView orderTitle;
		/** 播放时间*/
		TextView orderTime;
		/** 关闭图片 */
		ImageView orderDel;
	}
	
	/**
	 * Sorts by createTime in descending order; equal times return 0.
	 */
	private class TimeComparator implements Comparator<CustomerVisit> {
		/**
		 * Compares createTime as text. Millisecond stamps of equal length sort in numeric order,
		 * but with unequal lengths "9" comes before "10".
		 */
		public int compare(CustomerVisit lhs, CustomerVisit rhs) {
			return rhs.getCreateTime().compareTo(lhs.getCreateTime());
		}
	}
}
