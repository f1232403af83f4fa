/*
 * Lists the activities the user has joined. Shortly after onCreate, the published activity list is
 * requested through SqliteBufferUtil, which caches it in "PaikeListTable". On success, initData
 * reads the activities saved on the device from HD_DataBaseHelper. It swaps each local entry that
 * also appears in the server list for the server's bean, marks that bean with QiYong and moves it
 * to the front. The merged shownList is then bound through ItemAdapter. Tapping a row opens
 * MyHDDetailActivity with that row's id, status, name, end time and bean. publishedList and
 * shownList are shared by the load callback, the merge and the adapter.
 */
package com.ixtalor.sdjjradio.paike;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.netutils.SqliteBufferUtil;
import com.ixtalor.sdjjradio.pojos.HDListBean;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.HD_DataBaseHelper;
import com.ixtalor.sdjjradio.views.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HDMyHdActivity extends Activity {
	private ListView listView;
	private Dialog loadingDialog;
	/**
	 * Server beans from the last successful load; null until then.
	 */
	private List<HDListBean> publishedList;
	/**
	 * The merged list that the adapter and click listener index directly. initData appends to it
	 * without clearing first.
	 */
	private List<HDListBean> shownList = new ArrayList<HDListBean>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Placed after super.onCreate but still before setContentView, which is the point by which
		// window features must be requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hd_myhd);
		// Dismissed only at the end of a successful load and merge.
		loadingDialog = LoadingDialog.createLoadingDialog(this);
		//我的活动列表统计
		CommonUtils.addStaticCount(this, "4-tm-upk-list");
		findViewById(R.id.myhd_layout).setBackgroundColor(Color.parseColor("#f8f8f8"));
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HDMyHdActivity.this.finish();
			}
		});
		// Posting to a main-thread Handler with a 10 ms delay starts the request after onCreate
		// has returned instead of inside it.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				startRequestHDList();
			}
		}, 10);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	/**
	 * Only called once the server list has loaded, because the merge below reads publishedList, which
	 * is null until then.
	 */
	public void initData() {
		//本地数据
		HD_DataBaseHelper db = new HD_DataBaseHelper(this);
		db.open();
		Cursor cur = db.getActivityCount();
		// Walks the cursor from the first row until past the last; an empty cursor skips the loop
		// and adds nothing.
		cur.moveToFirst();
		while(!cur.isAfterLast()){
			HDListBean obj = new HDListBean();
			obj.setPkActiveId(cur.getString(cur.getColumnIndex("activityId")));
			obj.setActiveName(cur.getString(cur.getColumnIndex("activityName")));
			obj.setImgS(cur.getString(cur.getColumnIndex("activityImg")));
			obj.setBeginTime(cur.getString(cur.getColumnIndex("activityBeginTime")));
			obj.setEndTime(cur.getString(cur.getColumnIndex("activityEndTime")));
			shownList.add(obj);
			cur.moveToNext();
		}
		cur.close();
		db.close();
		//本地活动若在服务端列表中，则换成服务端数据并置顶
		for(int i =0;i<shownList.size();i++){
			HDListBean hditem = shownList.get(i);
			for(HDListBean hd : publishedList){
				if(hditem.getPkActiveId().equals(hd.getPkActiveId())){
					shownList.remove(hditem);
					// Server beans carry a status, while local beans leave it null; the adapter
					// reads the QiYong flag only when status is null.
					hd.setQiYong(true);
					shownList.add(0, hd);
					break;
				}
			}
		}
		// Shows the empty message when neither source produced a row.
		if(shownList.size()==0){
			findViewById(R.id.myhd_noContent).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.myhd_noContent).setVisibility(View.GONE);
		}
		// The adapter is attached only after shownList has been filled and merged.
		initView();
	}
	public void initView() {
		listView = (ListView) findViewById(R.id.myhd_list);
		listView.setDivider(null);
		listView.setAdapter(new ItemAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The position indexes shownList directly, since the list has no header rows.
				intent.putExtra("activityId",shownList.get(position).getPkActiveId());
				intent.putExtra("state",shownList.get(position).getStatus());
				intent.putExtra("activityName", shownList.get(position).getActiveName());
				intent.putExtra("activityEndTime", shownList.get(position).getEndTime());
				intent.putExtra("hdBean", shownList.get(position));
				intent.setClass(HDMyHdActivity.this, MyHDDetailActivity.class);
				HDMyHdActivity.this.startActivity(intent);
			}
		});
	}
	private void startRequestHDList() {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("cls", "Activity_list02");
		map.put("beginNum", "0");
		map.put("step", "100");
		map.put("istest", "true");
		String[] attrStrings = { "activeName",
				"imgS",
				"imgL",
				"status",
				"beginTime",
				"endTime","pkActiveId","activeType" };
		map.put("status", "publish");
		SqliteBufferUtil<HDListBean> sqlite = new SqliteBufferUtil<HDListBean>(this);
		// 30 * 10 * 60 * 1000 = 18000000 ms, so the cached list stays fresh for 5 hours.
		sqlite.setmExpireSpan(30*10*60*1000);
		sqlite.loadData(map, HDListBean.class,
				attrStrings, "PaikeListTable",//网络序列化类必须与SQLITE类一致
				attrStrings,null,null, new DataLoadAsyncTask.OnDataLoadedSuccessListener<HDListBean>(){
			
			@Override
			public void onDataLoadedSuccess(ResultSetsUtils<HDListBean> result) {
				// Other result codes leave the screen unchanged.
				if(result.getResult() == ResultSetsUtils.SUCCESS){
					publishedList = result.getResultSet();
					// initData is reached only with a non-empty server list, so an empty reply
					// shows only the error view and reads no local rows.
					if(publishedList==null||publishedList.size()<=0){
						findViewById(R.id.nonetError).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.nonetError).setVisibility(View.GONE);
						// If the merge or binding throws, the exception is dropped and the dismiss
						// below is skipped.
						try {
							HDMyHdActivity.this.initData();
							if(loadingDialog!=null){
								loadingDialog.dismiss();
							}
						} catch (Exception e1) {
						}
					}
				}
			}
		},true);
	}

	class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shownList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the bean. Callers read shownList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			if (convertView == null) {
				view = HDMyHdActivity.this.getLayoutInflater().inflate(
						R.layout.hd_item_list, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) view.findViewById(R.id.hd_name_my);
				holder.texttime = (TextView) view.findViewById(R.id.hd_time);
				holder.image = (ImageView) view.findViewById(R.id.image);
				holder.imagenow = (ImageView) view.findViewById(R.id.imagenow);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// Dashes in the dates become slashes, and the two dates are joined with an em dash;
			// "1-2" and "3-4" show as "1/2—3/4".
			holder.texttime.setText(shownList.get(position).getBeginTime().replace("-", "/") +"—"+shownList.get(position).getEndTime().replace("-", "/"));
			holder.text.setText(shownList.get(position).getActiveName());
			ApplicationHelper.fb.display(holder.image,shownList.get(position).getImgS());
			// A non-null status shows the badge: "pass" selects the ended image and "publish" the
			// current one, while any other status leaves whatever image the row already had.
			if(shownList.get(position).getStatus()!=null){
				holder.imagenow.setVisibility(View.VISIBLE);
				
				if(shownList.get(position).getStatus().equals("pass")){
					holder.imagenow.setImageResource(R.drawable.tab_yijieshu);
				}
				else if(shownList.get(position).getStatus().equals("publish")){
					holder.imagenow.setImageResource(R.drawable.now);
				}
				
			}else{
				// With no status, the badge is hidden only when the bean is not QiYong; otherwise
				// its visibility is left unchanged.
				if(!shownList.get(position).getQiYong()){
					holder.imagenow.setVisibility(View.GONE);
				}
			}
			return view;
		}
		/**
		 * Holds the row's child views on the row's tag so a recycled row skips the findViewById
		 * lookups.
		 */
		private class ViewHolder {
			public TextView text,texttime;
			public ImageView image,imagenow;
		}
	}
}
