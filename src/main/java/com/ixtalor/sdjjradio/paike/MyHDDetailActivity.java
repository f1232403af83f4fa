/*
 * Shows the locally saved works for one activity and lets the user open, pause, resume, retry and
 * delete their uploads. onCreate reads the HDListBean extra, picks a file suffix from its type,
 * registers two receivers on the application context and posts initData. initData loads the
 * matching database rows into workslist and calls initUI, which inflates one row per work, keys
 * each row by its database _id in myWorksMap, and then asks the server for review states, which
 * intiworksstate applies. Upload progress arrives through MyBroadcastReceive, and pause or queue
 * state is shared with UploadTools through SharedPreUtils keys (work id plus "pauseUpload",
 * "newUpload" or "uploadProgress") and through ApplicationHelper's upload list and uploading flag.
 */
package com.ixtalor.sdjjradio.paike;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.DoHttpRequestNew;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.netutils.ThreadPoolUtils;
import com.ixtalor.sdjjradio.pojos.HDListBean;
import com.ixtalor.sdjjradio.pojos.HD_MyHdObj;
import com.ixtalor.sdjjradio.pojos.WorksBean;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.HD_DataBaseHelper;
import com.ixtalor.sdjjradio.utils.NetStateRecevier;
import com.ixtalor.sdjjradio.utils.OpenFileTool;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;
import com.ixtalor.sdjjradio.utils.ToaskShow;
import com.ixtalor.sdjjradio.utils.UploadTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class MyHDDetailActivity extends Activity {
	/**
	 * Holds only the rows whose activity id equals hdVideoID, in cursor order; it is rebuilt from
	 * the database each time initData runs.
	 */
	private List<HD_MyHdObj> workslist;// 所有作品
	private String hdVideoType;// 活动作品类型 video pic audio
	/**
	 * Set from the progress broadcast while the work is not paused, and set to "" when a broadcast
	 * arrives for a paused work; the click handlers only write a newUpload flag for it when it is
	 * non-empty.
	 */
	private String uploadingWorksId;// 正在上传的workid
	/**
	 * Written from the broadcast's idOfDatabase extra each time an unpaused work reports progress.
	 */
	private long uploadingidOfDatabase;// 正在上传的id
	private RelativeLayout editbottom;
	private HDListBean nowHDBean;
	private LinearLayout myhdll;
	private String hdVideoID;
	/**
	 * Stays null when the activity type is none of the three handled values, and is passed to
	 * cutFileUpload as it stands.
	 */
	private String uploadType; // 上传文件后缀 .jpg .mp4 .mp3
	private BroadcastReceiver netReceiver; // 网络状态监听广播
	private BroadcastReceiver uploadReceiver; // 上传进度广播
	/**
	 * Key is the row's database _id. Deletion removes entries, so every loop over this map sees
	 * only the rows still shown.
	 */
	private HashMap<Long, LinearLayout> myWorksMap = new HashMap<Long, LinearLayout>();// 视图的id,视图
	private String activityEndTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hd_myhddetail);
		// Assumes the launching intent carries extras; the bean supplies both the activity id used
		// to filter rows and the type used for the suffix.
		if (getIntent().getExtras().get("hdBean") != null) {
			nowHDBean = (HDListBean) getIntent().getExtras().get("hdBean");
			hdVideoID = nowHDBean.getPkActiveId();//活动id
			hdVideoType = nowHDBean.getActiveType();//活动类型
		}
		//判断活动类型
		if("pic".equals(hdVideoType)){
			//活动类型是图片类型
			uploadType=".jpg";
		}else if ("video".equals(hdVideoType)) {
			//活动类型是视频类型
			uploadType=".mp4";
		}else if ("audio".equals(hdVideoType)) {
			//活动类型是音频类型
			uploadType=".mp3";
		}
		TextView activitynamne = (TextView) findViewById(R.id.activityname);
		// Requires the hdBean extra; without it nowHDBean is still null at this point.
		activitynamne.setText(nowHDBean.getActiveName());
		// 注册上传进度广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("uploadProcess");
		uploadReceiver = new MyBroadcastReceive();
		// Registered on the application context, so onDestroy must unregister it from that same
		// context.
		getApplicationContext().registerReceiver(uploadReceiver,intentFilter);
		// 创建网络状态广播
		IntentFilter netFilter = new IntentFilter(NetStateRecevier.NetPlayTip);
		netReceiver = new NetworkRecever();
		getApplicationContext().registerReceiver(netReceiver,netFilter);
		
		//延迟初始化作品信息
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initData();// 初始化作品信息
			}
		}, 10);
		
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Date date = new Date();
		HD_DataBaseHelper db = new HD_DataBaseHelper(this);
		db.open();
		// Returns rows for every activity; the activity filter is applied per row below.
		Cursor cur = db.getAll();// 查询所有的作品
		workslist = new ArrayList<HD_MyHdObj>();
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			HD_MyHdObj obj = new HD_MyHdObj();
			obj.setActivityId(cur.getString(cur.getColumnIndex("activityId")));
			obj.setDescription(cur.getString(cur.getColumnIndex("description")));
			obj.setReleaseTime(cur.getString(cur.getColumnIndex("releaseTime")));
			obj.setFilePath(cur.getString(cur.getColumnIndex("filePath")));
			obj.setPhonenumber(cur.getString(cur.getColumnIndex("phonenumber")));
			obj.setKind(cur.getInt(cur.getColumnIndex("class")));
			obj.set_id(cur.getLong(cur.getColumnIndex("_id")));
			obj.setUuid(cur.getString(cur.getColumnIndex("uuid")));
			obj.setWorkId(cur.getString(cur.getColumnIndex("workId")));// 设置work的Id
			obj.setHdStatus(cur.getString(cur.getColumnIndex("hdStatus")));
			obj.setLoacalPath(cur.getString(cur.getColumnIndex("localPath")));
			// Each row's thumbnail blob is decoded here, before the activity filter is checked.
			obj.setSmallBitMap(cursorToBmp(cur,cur.getColumnIndex("smallImage")));

			// Only rows for the activity on this screen are kept; hdVideoID must be non-null here.
			if (hdVideoID.equals(obj.getActivityId())) {
				workslist.add(obj);
			}

			cur.moveToNext();
		}
		cur.close();
		db.close();
		// Prints how many milliseconds the load took.
		System.out.println((new Date().getTime() - date.getTime()));
		// With no works, the edit button is hidden, since there is nothing to select.
		if (workslist != null && workslist.size() == 0) {
			findViewById(R.id.edit).setVisibility(View.GONE);
		}
		initUI();// 初始化UI
	}

	/**
	 * Builds one row per work and wires the open, pause/resume and retry handlers, then the back,
	 * edit, cancel, delete and select-all controls, and finally starts the server status request.
	 */
	private void initUI() {
		editbottom = (RelativeLayout) findViewById(R.id.bottomrl);
		myhdll = (LinearLayout) findViewById(R.id.myhdll);
		LayoutInflater inflater = LayoutInflater.from(this);
		// Walks the list backwards, so the last row read from the cursor is added to the layout
		// first.
		for (int i = workslist.size() - 1; i >= 0; i--) {
			final int num = i;// 线程调用参数不让修改 所以要复制
			LinearLayout myhdsub = (LinearLayout) inflater.inflate(R.layout.myhd_detail_item_, null);
			RelativeLayout bofang = (RelativeLayout) myhdsub.findViewById(R.id.bofang);
			TextView text = (TextView) myhdsub.findViewById(R.id.text);
			TextView state = (TextView) myhdsub.findViewById(R.id.state);
			ImageView image = (ImageView) myhdsub.findViewById(R.id.image);
			// 设置描述信息
			text.setText(workslist.get(i).getDescription());
			// 设置图片
			int kind = workslist.get(i).getKind();
			final ImageView btngoon = (ImageView) myhdsub.findViewById(R.id.goon);
			TextView progressText = (TextView) myhdsub.findViewById(R.id.progresstext);
			final ImageView myHDPlay = (ImageView) myhdsub.findViewById(R.id.imageblock);
			// Default tap action opens the local file; rows that are not yet uploaded get a
			// different listener below.
			bofang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					File fl = new File(workslist.get(num).getLoacalPath());
					OpenFileTool.openFile(fl, MyHDDetailActivity.this);
				}
			});
			// Kind 0 shows the thumbnail with a view icon, 1 the thumbnail with a play icon, and 2
			// an audio placeholder with the overlay hidden; any other value keeps the layout
			// defaults.
			switch (kind) {
			case 0:
				image.setImageBitmap(workslist.get(num).getSmallBitMap());
				myhdsub.findViewById(R.id.ic_see).setBackgroundResource(R.drawable.ic_look);
				break;
			case 1:
				image.setImageBitmap(workslist.get(num).getSmallBitMap());
				myhdsub.findViewById(R.id.ic_see).setBackgroundResource(R.drawable.ic_play);
				break;
			case 2:
				bofang.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_index_title));
				image.setImageResource(R.drawable.paike_release_sound);
				image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				myHDPlay.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			// 判断上传是否备份成功 如果上传成功则不显示上传ui
			SharedPreferences isUploaded = ApplicationHelper.getApplicationHelper().getApplicationContext().getSharedPreferences("isUploaded", 0);
			boolean isuploaded = false;
			// If the stored value under the key is not a boolean, getBoolean throws and the row is
			// treated as not uploaded.
			try {
				isuploaded = isUploaded.getBoolean(workslist.get(num).get_id()+"",false);
			} catch (Exception e) {
			}
			// For works not yet uploaded, this replaces the open-file listener with a pause/resume
			// toggle and wires the retry button.
			if (!isuploaded || btngoon.getVisibility() == View.VISIBLE) {
				/**
				 * 每个上传item都定义一个button 初始的时候若按钮是暂停转态则显示继续上传按钮
				 */
				String progressNum = SharedPreUtils.getPreStringInfo(ApplicationHelper.getApplicationHelper().getApplicationContext(),workslist.get(num).getWorkId() + "uploadProgress");//上传进度
				progressText.setText(progressNum);
				bofang.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Boolean pauseWorksUploading = SharedPreUtils.getPreBooleanInfo(ApplicationHelper.getApplicationHelper().getApplicationContext(),workslist.get(num).getWorkId() + "pauseUpload");
						
						// When the pauseUpload flag for this work is not set, a tap pauses it;
						// otherwise it resumes.
						if (!pauseWorksUploading) {
							// 暂停上传此作品
							SharedPreUtils.setBooleanToPre(ApplicationHelper.getApplicationHelper().getApplicationContext(),workslist.get(num).getWorkId() + "pauseUpload",true);
							// 从上传列表中移除此作品
							if (ApplicationHelper.getApplicationHelper().getUploadFileList().size()>0) {
								// Removes every queued entry with this work id; the log line runs
								// for each entry visited, removed or not.
								Iterator<HD_MyHdObj> ite = ApplicationHelper.getApplicationHelper().getUploadFileList().iterator();
								while (ite.hasNext()) {
									HD_MyHdObj myHdObj = ite.next();
									if (myHdObj.getWorkId().equals(workslist.get(num).getWorkId())) {
										ite.remove();
									}
									PrintLog.printError("MyHDDetailActivity","移除正在上传的作品:"	+ myHdObj.getWorkId());
								}
								// The row is relabelled as paused only when the shared upload list
								// was non-empty before removal.
								state.setText("暂停......");// 将状态改为暂停
								progressText.setVisibility(View.GONE);// 不显示进度
								myHDPlay.setVisibility(View.VISIBLE); // 显示播放按钮
							}
							// If the paused work was the one uploading and others are still
							// queued, the head of the list is started with its own stored database
							// id.
							if (ApplicationHelper.getApplicationHelper().getUploadFileList().size() > 0
									&& workslist.get(num).getWorkId().equals(uploadingWorksId)) {
								// 继续上传列表中的下一个作品
								HD_MyHdObj myHdObj = ApplicationHelper.getApplicationHelper().getUploadFileList().get(0);
								UploadTools up1 = new UploadTools();
								up1.cutFileUpload(myHdObj.getUuid(),
										ApplicationHelper.getApplicationHelper().getApplicationContext(), 
										uploadType,
										myHdObj.getFilePath(),
										myHdObj.getIdOfDatabase(), 
										hdVideoType,
										myHdObj.getActivityId(), 
										myHdObj.getWorkId());
							} else if (ApplicationHelper.getApplicationHelper().getUploadFileList().size() == 0) {
								// An empty queue clears the global uploading flag.
								ApplicationHelper.setUploading(false);
								PrintLog.printError("MyHDDetailActivity","已未有正在上传的作品");
							}
						} else {
							// The resume path stops here when the network flag reports no
							// connection.
							if (!NetStateRecevier.netCanUse) { // 判断网络连接
								ToaskShow.showToast(MyHDDetailActivity.this, "网络连接失败", Toast.LENGTH_LONG);
								return;
							}
							// If a different work is uploading, its newUpload flag is set so it
							// can see that another task was started.
							if (ApplicationHelper.isUploading() && uploadingWorksId != null && !"".equals(uploadingWorksId)) {
								if (!uploadingWorksId.equals(workslist.get(num).getWorkId())) {
									// 通知正在上传的其他作品有新的上传任务
									SharedPreUtils.setBooleanToPre(ApplicationHelper.getApplicationHelper().getApplicationContext(),uploadingWorksId + "newUpload",true);
								}
							}
							state.setText("上传中......");
							progressText.setVisibility(View.VISIBLE);
							myHDPlay.setVisibility(View.GONE);
							// 标记为正在上传
							ApplicationHelper.setUploading(true);
							// 此值是控制是否上传文件的标志 false表示上传 true表示暂停
							SharedPreUtils.setBooleanToPre(ApplicationHelper.getApplicationHelper().getApplicationContext(),workslist.get(num).getWorkId() + "pauseUpload",false);
							UploadTools up = new UploadTools();
							//将文件添加到集合里面
							
							ApplicationHelper.getApplicationHelper().addFileList(workslist.get(num));
							up.cutFileUpload(
									workslist.get(num).getUuid(),
									MyHDDetailActivity.this, 
									uploadType,
									workslist.get(num).getFilePath(),
									workslist.get(num).get_id(), 
									hdVideoType,
									workslist.get(num).getActivityId(),
									workslist.get(num).getWorkId());
						}
					}
				});

				// Retry drops all stored state for this work: the queued entry, the work-id
				// preference, and the per-_id "works" preferences. It notifies the server, then
				// starts a fresh upload without adding the work to the upload list.
				btngoon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 从上传列表中移除此作品
						if (ApplicationHelper.getApplicationHelper().getUploadFileList().contains(workslist.get(num))) {
							ApplicationHelper.getApplicationHelper().removeFile(workslist.get(num));
						}
						SharedPreUtils.removePre(MyHDDetailActivity.this,workslist.get(num).getWorkId());
						RequestStateschange(workslist.get(num).getWorkId());// 通知服务器更改状态
						SharedPreferences userInfo = ApplicationHelper.getApplicationHelper().getApplicationContext().getSharedPreferences(workslist.get(num).get_id()+ "works", 0);
						userInfo.edit().clear().commit();// 清除跟此文件id有关的偏爱文件
						// 如果正在上传，就将此值控制为TRUE 表示 有新的上传文件
						if (ApplicationHelper.isUploading() && uploadingWorksId != null && !"".equals(uploadingWorksId)) {
							SharedPreUtils.setBooleanToPre(ApplicationHelper.getApplicationHelper().getApplicationContext(),uploadingWorksId + "newUpload",true);
						}
						btngoon.setVisibility(View.GONE);
						// 标记为正在上传
						ApplicationHelper.setUploading(true);
						// 此值是控制是否上传文件的标志 false表示上传 true表示暂停
						SharedPreUtils.setBooleanToPre(ApplicationHelper.getApplicationHelper().getApplicationContext(),workslist.get(num).getWorkId() + "pauseUpload",false);
						UploadTools up = new UploadTools();
						up.cutFileUpload(workslist.get(num).getUuid(),
								MyHDDetailActivity.this, 
								uploadType,
								workslist.get(num).getFilePath(),
								workslist.get(num).get_id(), 
								hdVideoType,
								workslist.get(num).getActivityId(),workslist.get(num).getWorkId());
					}
				});
			}
			// The row is both shown and recorded in myWorksMap; a later rebuild replaces the map
			// entry for the same _id.
			myhdll.addView(myhdsub);
			myWorksMap.put(workslist.get(i).get_id(), myhdsub);
		}

		final ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final Button delect = (Button) findViewById(R.id.delect);
		final TextView cancleText = (TextView) findViewById(R.id.cancle);
		final TextView edit = (TextView) findViewById(R.id.edit);
		// The confirmation dialog opens only if at least one row checkbox is checked; otherwise
		// the tap does nothing.
		delect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean anyChecked = false;
				// Checked works are marked paused only once the deletion is confirmed.
				for (Long key : myWorksMap.keySet()) {
					LinearLayout ll = myWorksMap.get(key);
					final CheckBox cb = (CheckBox) ll.findViewById(R.id.checkbox);
					if (cb.isChecked()) {
						anyChecked = true;
					}
				}

				if (anyChecked) {
					CommonUtils.getBuilder(MyHDDetailActivity.this).setTitle("确定删除吗？").setPositiveButton("确定",new DialogInterface.OnClickListener() {
						// For each checked row it pauses the work, removes it from the upload
						// list, hides the row, deletes the database row by _id, clears that row's
						// "works" preferences, and drops the map entry.
						public void onClick(DialogInterface dialog,int which) {
							HD_DataBaseHelper db = new HD_DataBaseHelper(MyHDDetailActivity.this);
							db.open();
							Iterator<Long> keyIte = myWorksMap.keySet().iterator();
							while (keyIte.hasNext()) {
								Long key = keyIte.next();
								LinearLayout ll = myWorksMap.get(key);
								final CheckBox cb = (CheckBox) ll.findViewById(R.id.checkbox);
								if (cb.isChecked()) {
									for (HD_MyHdObj obj : workslist) {
										if (key.longValue() == obj.get_id()) {
											// 将它保存，让他不再继续上传
											SharedPreUtils.setBooleanToPre(ApplicationHelper.getApplicationHelper().getApplicationContext(),obj.getWorkId() + "pauseUpload",true);
											// 从上传列表中移除此作品
											Iterator<HD_MyHdObj> ite = ApplicationHelper.getApplicationHelper().getUploadFileList().iterator();
											while (ite.hasNext()) {
												if (ite.next().getWorkId().equals(obj.getWorkId())) {
													ite.remove();
												}
											}
										}
									}
									//设置view为不可见
									myWorksMap.get(key).setVisibility(View.GONE);
									
									db.delete(key);
									SharedPreferences sha = getSharedPreferences(key + "works",0);
									sha.edit().clear().commit();
									// Removing through the key iterator is what allows the map to
									// shrink during the walk without a
									// ConcurrentModificationException.
									keyIte.remove();
								}
							}
							// Only rows still listed on this screen are counted, so the empty view
							// appears once this activity has no works left.
							Cursor cur = db.getAll();
							// When no rows remain, the empty-content view appears and all edit
							// controls are hidden.
							if (myWorksMap.isEmpty()) {
								findViewById(R.id.myhd_noContent).setVisibility(View.VISIBLE);
								cancleText.setVisibility(View.GONE);
								edit.setVisibility(View.GONE);
								editbottom.setVisibility(View.GONE);
							}else {
								findViewById(R.id.myhd_noContent).setVisibility(View.GONE);
							}
							cur.close();
							db.close();
						}
					}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

						}
					}).setCancelable(false).show();
				}
			}
		});
		// Cancel hides the row checkboxes with INVISIBLE, which keeps their space in the layout,
		// and restores the edit button.
		cancleText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				for (Long key : myWorksMap.keySet()) {
					LinearLayout ll = myWorksMap.get(key);
					CheckBox cb = (CheckBox) ll.findViewById(R.id.checkbox);
					cb.setVisibility(View.INVISIBLE);
				}
				cancleText.setVisibility(View.GONE);
				edit.setVisibility(View.VISIBLE);
				edit.setText("编辑");
				editbottom.setVisibility(View.GONE);
			}
		});

		// Edit mode shows every row checkbox and the bottom bar that holds the delete button.
		edit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				for (Long key : myWorksMap.keySet()) {
					LinearLayout ll = myWorksMap.get(key);
					CheckBox cb = (CheckBox) ll.findViewById(R.id.checkbox);
					cb.setVisibility(View.VISIBLE);
					editbottom.setVisibility(View.VISIBLE);
				}
				edit.setVisibility(View.GONE);
				cancleText.setVisibility(View.VISIBLE);
			}
		});
		
		final CheckBox checkboxall = (CheckBox) findViewById(R.id.checkboxall);
		// Select-all checks or clears every row in myWorksMap; deleted rows have been removed from it.
		checkboxall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					for (Long key : myWorksMap.keySet()) {
						LinearLayout ll = myWorksMap.get(key);
						CheckBox cb=(CheckBox) ll.findViewById(R.id.checkbox);
						cb.setChecked(true);
					}
				} else {
					for (Long key : myWorksMap.keySet()) {
						LinearLayout ll = myWorksMap.get(key);
						CheckBox cb=(CheckBox) ll.findViewById(R.id.checkbox);
						cb.setChecked(false);
					}
				}
			}
		});
		startRequestHDWorkState();// 开启获取各个作品的状态线程
	}

	/**
	 * Copies the broadcast's netStatus extra into the field and shows a toast for any value other
	 * than "netCanUse".
	 */
	public class NetworkRecever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			netStatus = intent.getStringExtra("netStatus");
			if (!netStatus.equals("netCanUse")) {
				ToaskShow.showToast(MyHDDetailActivity.this, "网络连接失败", Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Starts as "netCanUse" until the first network broadcast arrives.
	 */
	String netStatus = "netCanUse";

	/**
	 * 通知服务器更改作品状态
	 * 
	 * @param worksId
	 */
	private void RequestStateschange(String worksId) {
		List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Works_update"));
		postData.add(new BasicNameValuePair("worksId", worksId));
		DoHttpRequestNew updateStateRequest = new DoHttpRequestNew(
				1,
				"http://api.example/ajax/MbpRequest.do",
				postData, new HD_StateChangeCallBackListener());
		ThreadPoolUtils.execute(updateStateRequest);
	}

	class HD_StateChangeCallBackListener implements DoHttpRequestNew.CallbackListener {

		@Override
		public void callBack(String s) {
		}
	}

	/**
	 * 该线程负责将作品状态从服务器更新
	 */
	private void startRequestHDWorkState() {
		//拿到所有作品的ID
		String worksid = "";
		// With no works, no request is sent.
		if(workslist.size() != 0){
		for (int i = 0; i < workslist.size(); i++) {
			HD_MyHdObj ob = workslist.get(i);
			if (i != workslist.size() - 1) {
				worksid = worksid + ob.getWorkId() + ",";
			} else {
				worksid = worksid + ob.getWorkId();
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Works_detail");
		map.put("worksId", worksid);
		// Field names handed to DataLoadAsyncTask together with WorksBean.class for the result
		// rows.
		String[] attrStrings = { "worksId", "worksName", "img", "runTime",
				"createTime", "supportNum", "playCount", "type",
				"worksUrl", "workWidth", "workHeight", "worksUrl",
				"worksType", "status", "checkTime" };
		//去获取服务器数据
		DataLoadAsyncTask<WorksBean> task = new DataLoadAsyncTask<WorksBean>(
				this, map, WorksBean.class, attrStrings,
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<WorksBean>() {

					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<WorksBean> result) {
						// Only a SUCCESS result with at least one WorksBean reaches
						// intiworksstate; any other result leaves the rows as they are.
						if (result.getResult() == ResultSetsUtils.SUCCESS
								&& result.getResultSet() != null
								&& result.getResultSet().size() > 0) {
							List<WorksBean> hdworksdetail = result.getResultSet();
							//如果服务器没有返回作品，使用本地保存的状态
							if (hdworksdetail == null|| hdworksdetail.size() <= 0) {
								if(hdworksdetail == null){
									hdworksdetail = new ArrayList<WorksBean>();
								}
								//用本地作品的id和状态构造数据
								for (HD_MyHdObj hbObj : workslist) {
									WorksBean hbWorksDetail = new WorksBean();
									hbWorksDetail.setWorksId(hbObj.getWorkId());
									hbWorksDetail.setStatus(hbObj.getHdStatus());
									hdworksdetail.add(hbWorksDetail);
								}
								intiworksstate(hdworksdetail);
							} else {
								//将服务器返回作品状态更新到界面上
								intiworksstate(hdworksdetail);
							}
						}
					}
		});
		//执行该线程
		task.execute();
		}
	}

	/**
	 * For each server bean it finds local works with the same work id, skips rows no longer in
	 * myWorksMap, and saves the status to the database. It then sets the row's label, overlay,
	 * retry button and counts; e.g. "examineYes" hides the label and shows the vote and play
	 * counts.
	 */
	public void intiworksstate(List<WorksBean> hdworksdetail) {
		/**
		 * 遍历服务器返回的作品 找到跟本地作品匹配的ID,给它以适当的状态
		 */
		for (WorksBean detail : hdworksdetail) {
			for (int i = 0; i < workslist.size(); i++) {
				final int num = i;
				//如果服务器返回的id跟本地的id相同
				if (detail.getWorksId().equals(workslist.get(i).getWorkId())) {
					
					LinearLayout ll = myWorksMap.get(workslist.get(i).get_id());
					// Deleted rows are removed from myWorksMap, so a missing entry means the work
					// was deleted on this screen.
					if (ll == null) {// 该作品已被删除
						continue;
					}
					TextView state = (TextView) ll.findViewById(R.id.state);
					state.setVisibility(View.VISIBLE);
					SharedPreferences isUploaded = ApplicationHelper.getApplicationHelper().getApplicationContext().getSharedPreferences("isUploaded", 0);
					boolean isuploaded = false;
					
					try {//作品是否已经上传成功
						isuploaded = isUploaded.getBoolean(workslist.get(i).get_id()+"",false);
					} catch (Exception e) {
						PrintLog.printError("","获取作品是否上传成功失败");
					}
					// The database is opened and closed once for each matching work.
					HD_DataBaseHelper db = new HD_DataBaseHelper(this);
					db.open();
					db.update(workslist.get(i).getWorkId(),detail.getStatus());//更新状态
					db.close();
					//待审核
					if (detail.getStatus().equals("waitExamine")) {
						state.setText("审核中");
						((ImageView) ll.findViewById(R.id.imageblock)).setBackgroundDrawable(getResources().getDrawable(R.drawable.paike_shenhe));
						if (workslist.get(i).getKind() == 2) {
							ImageView blockView=(ImageView) ll.findViewById(R.id.imageblock);
							ll.findViewById(R.id.imageblock).setVisibility(View.VISIBLE);
							if (workslist.get(i).getKind() == 2) {
								blockView.setVisibility(View.GONE);
							}
						}
						//审核未通过
					} else if (detail.getStatus().equals("examineNo")) {
						state.setText("未通过审核");
						//审核通过
					} else if (detail.getStatus().equals("examineYes")) {
						// The overlay is hidden first and then shown again only for kind 1, the
						// video case.
						state.setText("审核通过");
						ll.findViewById(R.id.imageblock).setVisibility(View.GONE);
						state.setVisibility(View.GONE);
						ImageView blockView=(ImageView) ll.findViewById(R.id.imageblock);
						blockView.setVisibility(View.GONE);
						if (workslist.get(i).getKind() == 1) {
							ImageView imageblock = (ImageView) ll.findViewById(R.id.imageblock);
							imageblock.setVisibility(View.VISIBLE);
						} else if (workslist.get(i).getKind() == 2) {
							blockView.setVisibility(View.GONE);
						}
						//已删除
					} else if (detail.getStatus().equals("delete")) {
						// A deleted work's label depends on whether the activity bean's status is
						// "pass".
						if ("pass".equals(nowHDBean.getStatus())) {
							state.setText("活动逾期，上传失败");
							if (workslist.get(i).getKind() == 2) {
								ImageView imageblock = (ImageView) ll.findViewById(R.id.imageblock);
								imageblock.setImageResource(R.drawable.ic_audio04);
								imageblock.setVisibility(View.VISIBLE);
							}
						} else {
							state.setText("上传失败");
						}
					} else if (detail.getStatus().equals("uploading")) {
						//如果作品没上传成功 显示上传UI
						if (!isuploaded) {
							state.setText("暂停......");
						} else {//作品已上传成功
							state.setText("努力转码中......");
							ImageView blockView=(ImageView) ll.findViewById(R.id.imageblock);
							ll.findViewById(R.id.imageblock).setVisibility(View.VISIBLE);
							if (workslist.get(i).getKind() == 2) {
								blockView.setVisibility(View.GONE);
							}else if (workslist.get(i).getKind() == 1) {
								
							}else{
								
								blockView.setVisibility(View.GONE);
							}
							ll.findViewById(R.id.progresstext).setVisibility(View.GONE);
						}
					} else {
						state.setText("未获取到该活动的状态信息");
					}
					final ImageView btngon = (ImageView) ll.findViewById(R.id.goon);
					// 此处将重新上传按钮设置出来
					if (detail.getStatus().equals("delete")) {

						// 由于此类是上传失败，所以要清除上一次的存储值
						SharedPreUtils.removePre(getApplicationContext(),detail.getWorksId());

						btngon.setVisibility(View.VISIBLE);
						btngon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// 从上传列表中移除此作品
								if (ApplicationHelper.getApplicationHelper().getUploadFileList().contains(workslist.get(num))) {
									ApplicationHelper.getApplicationHelper().removeFile(workslist.get(num));
								}
								SharedPreUtils.removePre(MyHDDetailActivity.this,workslist.get(num).getWorkId());
								// 通知服务器更改状态
								RequestStateschange(workslist.get(num).getWorkId());
								SharedPreferences userInfo = ApplicationHelper.getApplicationHelper().getApplicationContext().getSharedPreferences(
										workslist.get(num).get_id() + "works", 0);
								userInfo.edit().clear().commit();
								// 如果正在上传，就将此值控制为TRUE 表示 有新的上传文件
								if (ApplicationHelper.isUploading()&& uploadingWorksId != null&& !"".equals(uploadingWorksId)) {
									SharedPreUtils.setBooleanToPre(ApplicationHelper.getApplicationHelper().getApplicationContext(),uploadingWorksId+ "newUpload",true);
								}
								btngon.setVisibility(View.GONE);
								// 标记为正在上传
								ApplicationHelper.setUploading(true);
								// 此值是控制是否上传文件的标志 false表示上传 true表示暂停
								SharedPreUtils.setBooleanToPre(ApplicationHelper.getApplicationHelper().getApplicationContext(),workslist.get(num).getWorkId() + "pauseUpload",false);

								UploadTools up = new UploadTools();
								up.cutFileUpload(workslist.get(num).getUuid(),
												MyHDDetailActivity.this, 
												uploadType,
												workslist.get(num).getFilePath(),
												workslist.get(num).get_id(), 
												hdVideoType,
												workslist.get(num).getActivityId(),
												workslist.get(num).getWorkId());
							}
						});
					}
					TextView votenumber = (TextView) ll.findViewById(R.id.votenumber);
					TextView playcount = (TextView) ll.findViewById(R.id.playcount);
					// The counts panel appears only for approved works, filled from the bean's
					// supportNum and playCount.
					if (detail.getStatus().endsWith("examineYes")) {
						RelativeLayout ll_state = (RelativeLayout) ll.findViewById(R.id.ll_state);
						ll_state.setVisibility(View.VISIBLE);// 将赞与播放的布局设置出来
						votenumber.setText(detail.getSupportNum());
						playcount.setText(detail.getPlayCount());
					}
				}
			}
		}
	}

	/**
	 * 上传广播
	 */
	private class MyBroadcastReceive extends BroadcastReceiver {
		/**
		 * Reads the size, bytes sent, database id, work id, new status and kind from each upload
		 * broadcast, and updates the row whose database id matches.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			long length = intent.getExtras().getLong("filelength");// 文件大小
			int complete = intent.getExtras().getInt("complete");// 上传进度
			long id = intent.getExtras().getLong("idOfDatabase");// 数据库ID
			String workID = intent.getExtras().getString("workId");// 作品ID
			String worksStatus = intent.getExtras().getString("worksStatus");// 新的状态
			String type = intent.getExtras().getString("hdkind");// 活动类型
			// 拿到暂停值
			Boolean pauseWorksUploading = SharedPreUtils.getPreBooleanInfo(ApplicationHelper.getApplicationHelper().getApplicationContext(),workID + "pauseUpload");
			PrintLog.printError("tet-------------", "type :"+ type);
			/** 如果未被暂停，将标志设置为正在上传 */
			if (!pauseWorksUploading) {
				ApplicationHelper.setUploading(true);
				uploadingWorksId = workID;//单纯记录
				uploadingidOfDatabase = id;
				PrintLog.printError("MyHDDetailActivity","作品正在上传");
			} else {
				//如果被暂停的话，清空正在上传作品的id
				uploadingWorksId = "";
			}
			/** 设置数据库ID 上传进度值 状态 */
			try {
				//拿到id，并且设置为正在上传
				(myWorksMap.get(id)).setVisibility(View.VISIBLE);
				TextView progressText = (TextView) (myWorksMap.get(id)).findViewById(R.id.progresstext);
				ImageView myHDPlay=(ImageView) (myWorksMap.get(id)).findViewById(R.id.imageblock);
				//拿到上传进度proNum
				int num = (int) ((complete * 100L) / length);
				// Caps the value so a count that runs past the file size still shows 100%.
				if (num > 100) {
					num = 100;
				}
				ImageView imageBGroud = (ImageView) myWorksMap.get(id).findViewById(R.id.image);
				TextView uploadStatus = ((TextView) myWorksMap.get(id).findViewById(R.id.state));
				if (!pauseWorksUploading) {
					uploadStatus.setText("上传" + num + "%");
					myHDPlay.setVisibility(View.GONE);
				}
				uploadStatus.setVisibility(View.VISIBLE);
				PrintLog.printError("MyHDDetailActivity", "worksStatus: " + worksStatus + "workId: " + workID + "idOfDatabase:" + id);
				progressText.setVisibility(View.VISIBLE);
				progressText.setText(num + "%");// 将增加值写入进度text
				// Saves the percentage under the work id, so initUI can show it when the row is
				// rebuilt.
				SharedPreUtils.setStringToPre(ApplicationHelper.getApplicationHelper().getApplicationContext(),workID + "uploadProgress", num + "%");
				// A "pause" status shows the paused percentage and the play overlay. "waitUpload"
				// shows a waiting label and sets the work's pause flag. Any other status goes to
				// the completion check.
				if (worksStatus != null && "pause".equals(worksStatus)) {
					uploadStatus.setText("暂停，已上传" + num + "%");
					progressText.setVisibility(View.GONE);// 不显示进度
					myHDPlay.setVisibility(View.VISIBLE); // 显示播放按钮
				} else if (worksStatus != null && "waitUpload".equals(worksStatus)) {
					uploadStatus.setText("等待上传");
					progressText.setVisibility(View.GONE);// 不显示进度
					//将暂停值设置为true
					SharedPreUtils.setBooleanToPre(ApplicationHelper.getApplicationHelper().getApplicationContext(),workID + "pauseUpload",true);
				} else {
					// 如果进度值与文件大小值一样，就刷新列表并隐藏进度
					if (complete == length) {
						myhdll.removeAllViews();// 清除该作品列表
						//刷新页面
						initData();
						progressText.setVisibility(View.GONE);
						imageBGroud.setVisibility(View.GONE);
					} else if (complete == 0) {
						progressText.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when the blob cannot be decoded; a null blob also ends in null, because the
	 * exception from data.length is caught.
	 */
	Bitmap cursorToBmp(Cursor c, int columnIndex) {
		byte[] data = c.getBlob(columnIndex);
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
		}
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		getApplicationContext().unregisterReceiver(uploadReceiver);
		getApplicationContext().unregisterReceiver(netReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
