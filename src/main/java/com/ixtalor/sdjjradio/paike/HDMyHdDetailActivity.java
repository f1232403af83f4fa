/*
 * Shows the locally saved works (pictures, videos, audio) that belong to one activity and lets the
 * user pause, resume, retry and delete their uploads. onCreate reads the activity from the
 * launching intent and registers two receivers on the application context. initData then loads the
 * matching database rows into arrlist, and initView inflates one row per work into map, keyed by
 * database id, before asking the server for every work's status, which intiworksstate writes back
 * into the rows and the database. Upload progress broadcasts find their row through map. Pause and
 * resume are coordinated with the uploader through SharedPreferences keys made of a work id plus
 * "pauseUpload", "uploadProgress" or "newUpload", and through the application-wide upload file
 * list.
 */
package com.ixtalor.sdjjradio.paike;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask.OnDataLoadedSuccessListener;
import com.ixtalor.sdjjradio.netutils.DoHttpRequestNew;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.netutils.ThreadPoolUtils;
import com.ixtalor.sdjjradio.pojos.HD_MyHdObj;
import com.ixtalor.sdjjradio.pojos.WorksBean;
import com.ixtalor.sdjjradio.receiver.UploadBroadCastRecever;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.HD_DataBaseHelper;
import com.ixtalor.sdjjradio.utils.NetStateRecevier;
import com.ixtalor.sdjjradio.utils.OpenFileTool;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;
import com.ixtalor.sdjjradio.utils.ToaskShow;
import com.ixtalor.sdjjradio.utils.UploadTools;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class HDMyHdDetailActivity extends Activity {
	//按数据库id存放每个作品的条目视图
	private HashMap<Long, LinearLayout> map = new HashMap<Long, LinearLayout>();
	private Animation animation;
	// Holds only this activity's works, in cursor order; closures in initView keep an index into
	// it, so it is replaced, never edited, when initData runs again.
	private ArrayList<HD_MyHdObj> arrlist;
	//表示当前是否为编辑状态，默认为false
	boolean iseditstate = false;
	private ArrayList<CheckBox> checkboxlist;
	LinearLayout myhdll;
	RelativeLayout rlbottom;
	// The "" defaults survive when getExtras() returns null, because the exception is thrown
	// before any assignment and is swallowed in onCreate.
	String activityId="",uploadtype="";
	// state holds the activity state from the intent; intiworksstate compares it with "pass" to
	// word failed uploads as expired.
	String activityName="",state="";
	// Derived from the activity name in onCreate and used by intiworksstate for paused rows,
	// unlike the per-row type1 captured in initView.
	private String type;
	// Mirrored into ApplicationHelper.setUploading every time it changes, so other screens see the
	// same flag.
	private boolean isuploading = false;
	// Taken from ApplicationHelper in onCreate; pausing a row removes its entries and resuming
	// adds the work back.
	private ArrayList<HD_MyHdObj> uploadFileList;
	private BroadcastReceiver netReceiver;
	private BroadcastReceiver uploadReceiver;
	// Set from each progress broadcast that is not paused and set to "" for paused ones; the
	// resume and retry handlers use it to flag the running work with "newUpload".
	private String uploadingWorksId;  //正在上传的作品id
	private long uploadingidOfDatabase;  //正在上传的作品idOfDatabase
	private String activityEndTime;//活动结束时间
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 加载布局文件
		setContentView(R.layout.hd_myhddetail);
		// Fixed light grey background applied to the root layout.
		findViewById(R.id.myhddetails_layout).setBackgroundColor(Color.parseColor("#f8f8f8"));
		isuploading = false;
	    //取出当前正在上传的文件列表
		uploadFileList = ApplicationHelper.getApplicationHelper().getUploadFileList();
		// Any failure while reading the extras is ignored, leaving the fields at their defaults.
		try {
			activityId=getIntent().getExtras().getString("activityId");
			state=getIntent().getExtras().getString("state");
			activityName=getIntent().getExtras().getString("activityName");
			activityEndTime=getIntent().getExtras().getString("activityEndTime");
			// Video is checked first, so a name containing both "视频" (video) and "音频" (audio)
			// gives "video"; any other name, or a null one, gives "pic".
			if (activityName!=null&&activityName.contains("视频")) {
				type = "video";
			} else if (activityName!=null&&activityName.contains("音频")) {
				type = "audio";
			} else {
				type = "pic";
			}
			((TextView)findViewById(R.id.activityname)).setText(activityName);
		} catch (Exception e) {
		}
		//动态注册广播接收者接收数据
				IntentFilter intentFilter = new IntentFilter();
				// Broadcasts with this action carry filelength, complete, idOfDatabase, workId,
				// worksStatus and hdkind, which MyBroadcastReceive reads.
				intentFilter.addAction("uploadProcess");
				uploadReceiver = new MyBroadcastReceive();
				// Registered on the application context, so onDestroy must unregister from that
				// same context.
				getApplicationContext().registerReceiver(uploadReceiver, intentFilter);
         
				IntentFilter netfilter = new IntentFilter(NetStateRecevier.NetPlayTip);
				netReceiver = new NetworkRecever();
				getApplicationContext().registerReceiver(netReceiver, netfilter);

		// Runs after the receivers are registered; until rows exist, a broadcast finds no entry in
		// map and its update is dropped by the catch.
		initData();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers were registered on the application context and would otherwise keep
		// receiving after this activity is gone.
		getApplicationContext().unregisterReceiver(uploadReceiver);
		getApplicationContext().unregisterReceiver(netReceiver);
	}
	// Turns each upload progress broadcast into the icon, status text and percentage of the row
	// whose database id the broadcast names.
	private class MyBroadcastReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			long filelength = intent.getExtras().getLong("filelength");
			int complete = intent.getExtras().getInt("complete");
			long idOfDatabase=intent.getExtras().getLong("idOfDatabase");
			String workID=intent.getExtras().getString("workId");
			String worksStatus=intent.getExtras().getString("worksStatus");
			String type=intent.getExtras().getString("hdkind");
			// A work marked paused still receives the row update below, but is not recorded as the
			// current upload.
			Boolean pauseWorksUploading=SharedPreUtils.getPreBooleanInfo(ApplicationHelper.getApplicationHelper().getApplicationContext(), workID+"pauseUpload");
			PrintLog.printError("tet-------------", "type :"+type);
		    //如果未被标记为暂停，说明作品正在上传
			if(!pauseWorksUploading){
				isuploading = true;
				ApplicationHelper.setUploading(isuploading);
				uploadingWorksId=workID;
				uploadingidOfDatabase=idOfDatabase;
				PrintLog.printError("HDMyHdDetailActivity", "作品正在上传");
			}  
			else {
				uploadingWorksId="";
			}
		
			
			try {
				// map has no entry for works of other activities, so this throws and the catch
				// below skips the whole update.
				map.get(idOfDatabase).setVisibility(View.VISIBLE);
				ImageView uploading=(ImageView) (map.get(idOfDatabase).findViewById(R.id.uploading));
				RelativeLayout front_bg=(RelativeLayout) (map.get(idOfDatabase).findViewById(R.id.list_front_bg));
				TextView progressText=(TextView) (map.get(idOfDatabase).findViewById(R.id.progresstext));
				if("video".equals(type)){
					front_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_video03));
					uploading.setVisibility(View.VISIBLE);
					front_bg.setVisibility(View.VISIBLE);
					
				}else if("audio".equals(type)){
					front_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_audio05));
					progressText.setTextColor(getResources().getColor(R.color.black));
					uploading.setVisibility(View.VISIBLE);
					front_bg.setVisibility(View.VISIBLE);
				}else {
					front_bg.setVisibility(View.GONE);
				}
				// complete is multiplied as a long before dividing, so large sizes don't overflow
				// int; complete 512000 of filelength 2048000 gives 51200000 / 2048000 = 25.
				int num = (int) (complete * 100L / filelength);	
				ImageView imageBGroud=(ImageView) (map.get(idOfDatabase).findViewById(R.id.image));
				TextView uploadStatus=(TextView) (map.get(idOfDatabase).findViewById(R.id.state));
				if(!pauseWorksUploading){
					uploadStatus.setText("上传中......");
					uploading.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_zanting1));
					
				}
				uploadStatus.setVisibility(View.VISIBLE);
				PrintLog.printError("HDMyHdDetailActivity", "worksStatus: "+worksStatus+"workId: "+workID+"idOfDatabase:"+idOfDatabase);
				progressText.setVisibility(View.VISIBLE);
				progressText.setText(num+"%");
				// Saved per work id so initView can show the last percentage when the list is
				// rebuilt.
				SharedPreUtils.setStringToPre(ApplicationHelper.getApplicationHelper().getApplicationContext(), workID+"uploadProgress", num+"%");
				if(worksStatus!=null&&"pause".equals(worksStatus)){
					uploadStatus.setText("暂停......");
					if("video".equals(type)){
						front_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_video03));
						uploading.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_kaishi1));
						progressText.setVisibility(View.GONE);
						
					}else if("audio".equals(type)){
						front_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_audio03));
						uploading.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_zanting1));
						progressText.setVisibility(View.GONE);
					}
					
				}else if(worksStatus!=null&&"waitUpload".equals(worksStatus)){
					if("video".equals(type)||"audio".equals(type)){
						front_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_audio06));
						uploading.setVisibility(View.GONE);
					}
					uploadStatus.setText("等待中......");
					progressText.setVisibility(View.GONE);
					SharedPreUtils.setBooleanToPre(ApplicationHelper.getApplicationHelper().getApplicationContext(), workID+"pauseUpload", true);
				}else if(complete == filelength){
					front_bg.setVisibility(View.GONE);
					uploading.setVisibility(View.GONE);
					myhdll.removeAllViews();
					initData();
					progressText.setVisibility(View.GONE);
					imageBGroud.setVisibility(View.GONE);
				}else {
					front_bg.setVisibility(View.VISIBLE);
					uploading.setVisibility(View.VISIBLE);
					// At zero bytes no "0%" is shown, only the upload icon.
					if(complete==0){
						progressText.setVisibility(View.GONE);
					}
					
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}
	// Loads every database record, keeps those whose activityId matches, then builds the rows; it
	// runs on create and after each finished upload.
	public void initData() {
		Date d = new Date();
		HD_DataBaseHelper db = new HD_DataBaseHelper(HDMyHdDetailActivity.this);
		db.open();
		Cursor cur = db.getAll();
		arrlist = new ArrayList<HD_MyHdObj>();
		// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop body never
		// runs and arrlist stays empty.
		for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
			HD_MyHdObj obj = new HD_MyHdObj();
			obj.setActivityId(cur.getString(cur.getColumnIndex("activityId")));
			obj.setDescription(cur.getString(cur.getColumnIndex("description")));
			obj.setReleaseTime(cur.getString(cur.getColumnIndex("releaseTime")));
			obj.setFilePath(cur.getString(cur.getColumnIndex("filePath")));
			obj.setPhonenumber(cur.getString(cur.getColumnIndex("phonenumber")));
			obj.setKind(cur.getInt(cur.getColumnIndex("class")));
			obj.set_id(cur.getLong(cur.getColumnIndex("_id")));
			obj.setUuid(cur.getString(cur.getColumnIndex("uuid")));
			obj.setWorkId(cur.getString(cur.getColumnIndex("workId")));
			obj.setHdStatus(cur.getString(cur.getColumnIndex("hdStatus")));
			// activityId is the receiver of equals, so records with a null activityId are skipped
			// rather than throwing.
			if(activityId.equals(obj.getActivityId())){
				arrlist.add(obj);			
			}
		}
		cur.close();
		db.close();
		// Prints how many milliseconds the database read took.
		System.out.println((new Date().getTime() - d.getTime()));
		if(arrlist!=null&&arrlist.size()==0){
			findViewById(R.id.edit).setVisibility(View.GONE);
		}
		initView();
	}

	// Inflates one row per work, wires its tap, retry and edit/delete controls, then starts the
	// status request; the listeners capture num, type1 and the row's views, so each row acts only
	// on its own work.
	public void initView() {
		rlbottom = (RelativeLayout) findViewById(R.id.bottomrl);
		myhdll = (LinearLayout) findViewById(R.id.myhdll);
		LayoutInflater inflater = LayoutInflater.from(HDMyHdDetailActivity.this);
		// Walks arrlist from the end, so the last database record is added at the top of the list.
		for (int i = arrlist.size() - 1; i >= 0; i--) {
			final int num = i;
			final LinearLayout myhdsub = (LinearLayout) inflater.inflate(
					R.layout.hd_item_list_image, null);
            final RelativeLayout bofang=(RelativeLayout) myhdsub.findViewById(R.id.bofang);
			TextView text = (TextView) myhdsub.findViewById(R.id.text);
			final TextView state = (TextView) myhdsub.findViewById(R.id.state);
			final ImageView image = (ImageView) myhdsub.findViewById(R.id.image);
			text.setText(arrlist.get(i).getDescription());
			String type = "";
			int kind = arrlist.get(i).getKind();
			final ImageView btngoon=(ImageView) myhdsub.findViewById(R.id.goon);
			final ImageView uploading=(ImageView) myhdsub.findViewById(R.id.uploading);
			final RelativeLayout front_bg=(RelativeLayout) myhdsub.findViewById(R.id.list_front_bg);
			final TextView progressText=(TextView) myhdsub.findViewById(R.id.progresstext);
			//点击播放，已完成状态时播放
			bofang.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					File fl=new File(arrlist.get(num).getFilePath());
					OpenFileTool.openFile(fl,HDMyHdDetailActivity.this);
				}
			});
			// Database kind 0 is a picture, 1 a video and 2 audio; any other value leaves type as
			// "".
			switch (kind) {
			case 0:
				type = "pic";
				ApplicationHelper.fb.display(image, "file://"+arrlist.get(i).getFilePath());
				myhdsub.findViewById(R.id.ic_see).setBackgroundResource(R.drawable.ic_look);
				front_bg.setBackgroundDrawable(null);
				uploading.setVisibility(View.GONE);
				break;
			case 1:
				type = "video";
				// The 0, 0 size is passed but getVideoThumbnail only uses the kind; a file that
				// can't be decoded gives a null bitmap and an empty image.
				image.setImageBitmap(getVideoThumbnail(arrlist.get(i).getFilePath(), 0, 0, MediaStore.Video.Thumbnails.MINI_KIND));
				myhdsub.findViewById(R.id.ic_see).setBackgroundResource(R.drawable.ic_play);
				break;
			case 2:
				type = "audio";
				image.setScaleType(ScaleType.CENTER_INSIDE);
				break;
			}
			final String type1=type;
			// The "isUploaded" preferences map a database id, as a string, to whether that work
			// finished uploading.
			SharedPreferences isUploaded = ApplicationHelper.getApplicationHelper().getApplicationContext().getSharedPreferences("isUploaded",0);
			boolean isuploaded = false;
			try {
				isuploaded = isUploaded.getBoolean(arrlist.get(num).get_id()+"", false);
			} catch (Exception e) {}
			// Works not marked uploaded get the saved percentage and the video or audio overlay
			// with the upload button.
			if (!"image".equals(type) && (!isuploaded || btngoon.getVisibility() == View.VISIBLE)) {
				String progressNum=SharedPreUtils.getPreStringInfo(ApplicationHelper.getApplicationHelper().getApplicationContext(), arrlist.get(num).getWorkId()+"uploadProgress");
				progressText.setText(progressNum);
				progressText.setVisibility(View.VISIBLE);
				if("video".equals(type)){
					front_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_video03));
				}else {
					front_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_audio05));
				}
				uploading.setVisibility(View.VISIBLE);
				myhdsub.findViewById(R.id.uploading).setVisibility(View.VISIBLE);
			}
			
			if (!"image".equals(type) && (!isuploaded || btngoon.getVisibility() == View.VISIBLE)) {
				// Replaces the open-file listener: a tap pauses a running upload or resumes a
				// paused one, depending on the work's pauseUpload flag.
				bofang.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//未暂停时点击则暂停，已暂停时点击则继续上传
						if(!(SharedPreUtils.getPreBooleanInfo(ApplicationHelper.getApplicationHelper().getApplicationContext(), arrlist.get(num).getWorkId()+"pauseUpload"))){
							SharedPreUtils.setBooleanToPre(ApplicationHelper.getApplicationHelper().getApplicationContext(), arrlist.get(num).getWorkId()+"pauseUpload", true);
							if(uploadFileList.size()>0){
								//将正在上传的文件从列表中移除，使得等待上传的文件有机会上传
								Iterator<HD_MyHdObj> ite=uploadFileList.iterator();
							
								// An Iterator is used so entries can be removed during traversal
								// without a ConcurrentModificationException; every entry with this
								// work id is removed.
								while (ite.hasNext()) {
									HD_MyHdObj myHdObj = ite.next();
									if(myHdObj.getWorkId().equals(arrlist.get(num).getWorkId())){
										ite.remove();
									}
									PrintLog.printError("HDMyHdDetailActivity", "移除正在上传的作品:"+myHdObj.getWorkId());
								}
								
								
								state.setText("暂停......");
								
								if("video".equals(type1)){
									
									front_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_video03));
									uploading.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_kaishi1));
									
								}else if("audio".equals(type1)){
									front_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_audio05));
									uploading.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_zanting1));
									
									
								}
								
							}
							//暂停后开始上传队列中的下一个作品
							if(uploadFileList.size()>0){
								HD_MyHdObj obj=ApplicationHelper.getApplicationHelper().getUploadFileList().get(0);
								UploadTools up1 = new UploadTools();
								if(1==obj.getKind()){
									
									up1.cutFileUpload(obj.getUuid(),ApplicationHelper.getApplicationHelper().getApplicationContext(),".mp4",obj.getFilePath(), obj.getIdOfDatabase(), "video", obj.getActivityId(), obj.getWorkId());
									
								}else if(2==obj.getKind()){
									up1.cutFileUpload(
											obj.getUuid(),HDMyHdDetailActivity.this,".mp3"
											,obj.getFilePath(), obj.getIdOfDatabase(),"audio"
											, obj.getActivityId(), obj.getWorkId());
								}else if(obj.getKind()==0){
									up1.cutFileUpload(
											obj.getUuid(), HDMyHdDetailActivity.this,".jpg"
											,obj.getFilePath(), obj.getIdOfDatabase(),"pic"
											, obj.getActivityId(), obj.getWorkId());
								}
							}else {
								isuploading=false;
								ApplicationHelper.setUploading(isuploading);
								PrintLog.printError("HDMyHdDetailActivity", "已未有正在上传的作品");
							}
						}else {
							// Resuming needs the network state kept in NetStateRecevier.netCanUse;
							// without it only a toast is shown.
							if(!NetStateRecevier.netCanUse){
								
								ToaskShow.showToast(HDMyHdDetailActivity.this, "网络连接失败", Toast.LENGTH_LONG);
							}else {
								// When a different work is currently uploading, its "newUpload"
								// flag is set before this one starts.
								if(ApplicationHelper.isUploading()&&uploadingWorksId!=null&&!"".equals(uploadingWorksId)){
									if(!(uploadingWorksId).equals(arrlist.get(num).getWorkId())){
										SharedPreUtils.setBooleanToPre(ApplicationHelper.getApplicationHelper().getApplicationContext(), uploadingWorksId+"newUpload", true);
									}
								}
								state.setText("上传中......");
								uploading.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_zanting1));
								isuploading = true;
								ApplicationHelper.setUploading(isuploading);
								// The flag is cleared before the upload starts so the first
								// progress broadcast treats this work as running.
								SharedPreUtils.setBooleanToPre(ApplicationHelper.getApplicationHelper().getApplicationContext(), arrlist.get(num).getWorkId()+"pauseUpload", false);
								UploadTools up = new UploadTools();
								// The work is added to this screen's list and also handed to
								// ApplicationHelper.addFileList.
								uploadFileList.add(arrlist.get(num));
								ApplicationHelper.getApplicationHelper().addFileList(arrlist.get(num));
								if ("video".equals(type1)) {
									up.cutFileUpload(
											arrlist.get(num).getUuid(),HDMyHdDetailActivity.this,".mp4"
											,arrlist.get(num).getFilePath(), arrlist.get(num).get_id(),type1
											, arrlist.get(num).getActivityId(), arrlist.get(num).getWorkId());
								}  else if ("audio".equals(type1)) {
									up.cutFileUpload(
											arrlist.get(num).getUuid(),HDMyHdDetailActivity.this,".mp3"
											,arrlist.get(num).getFilePath(), arrlist.get(num).get_id(),type1
											, arrlist.get(num).getActivityId(), arrlist.get(num).getWorkId());
								} else {
									up.cutFileUpload(
											arrlist.get(num).getUuid(), HDMyHdDetailActivity.this,".jpg"
											,arrlist.get(num).getFilePath(), arrlist.get(num).get_id(),"pic"
											, arrlist.get(num).getActivityId(), arrlist.get(num).getWorkId());
								}
							}
							
							
						}
						
				}
				});
			}
			
			// Retry for works the server marked "delete": it tells the server, clears the work's
			// saved "<id>works" preferences and starts a fresh upload.
			btngoon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 继续以及重新上传
					if(UploadBroadCastRecever.map.containsKey(arrlist.get(num).get_id())){
						UploadBroadCastRecever.map.clear();
					}
					if(arrlist.get(num).getKind()==2){
						myhdsub.findViewById(R.id.uploading).setVisibility(View.VISIBLE);
						// Audio rows get their upload overlay back and the status block image
						// hidden.
						myhdsub.findViewById(R.id.list_front_bg).setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_audio05));
						myhdsub.findViewById(R.id.list_front_bg).setVisibility(View.VISIBLE);
						((ImageView)myhdsub.findViewById(R.id.imageblock)).setVisibility(View.GONE);
						
					}
					RequestStateschange(arrlist.get(num).getWorkId());
					SharedPreferences userInfo ;
					userInfo = ApplicationHelper.getApplicationHelper().getApplicationContext().getSharedPreferences(arrlist.get(num).get_id()+"works", 0);
					userInfo.edit().clear().commit();
					// A work that is uploading right now gets its "newUpload" flag set, as in the
					// resume path.
					if(ApplicationHelper.isUploading()&&uploadingWorksId!=null&&!"".equals(uploadingWorksId)){
						SharedPreUtils.setBooleanToPre(ApplicationHelper.getApplicationHelper().getApplicationContext(), uploadingWorksId+"newUpload", true);
					}
					   btngoon.setVisibility(View.GONE);
					   isuploading=true;
					    ApplicationHelper.setUploading(isuploading);
					    // pauseUpload is cleared so the new progress broadcasts show the work as
					    // running.
					    SharedPreUtils.setBooleanToPre(ApplicationHelper.getApplicationHelper().getApplicationContext(), arrlist.get(num).getWorkId()+"pauseUpload", false);

						UploadTools up = new UploadTools();
				if ("video".equals(type1)) {
					   // The same extension as the first upload, so the blocks keep their names.
					   up.cutFileUpload(arrlist.get(num).getUuid(),HDMyHdDetailActivity.this,".mp4", arrlist.get(num).getFilePath(), arrlist.get(num).get_id(), "video", arrlist.get(num).getActivityId(), arrlist.get(num).getWorkId());
					 }else if ("audio".equals(type1)) {
						 up.cutFileUpload(arrlist.get(num).getUuid(),HDMyHdDetailActivity.this,".mp3", arrlist.get(num).getFilePath(), arrlist.get(num).get_id(), "audio", arrlist.get(num).getActivityId(), arrlist.get(num).getWorkId());
				   }else {
						up.cutFileUpload(
								arrlist.get(num).getUuid(),HDMyHdDetailActivity.this,".jpg",
								arrlist.get(num).getFilePath(), arrlist.get(num).get_id(),".pic",
								arrlist.get(num).getActivityId(), arrlist.get(num).getWorkId());
					}	
				}
			});
			// Row taps outside the play area and retry button do nothing.
			myhdsub.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

				}
			});
			myhdll.addView(myhdsub);
			// Keyed by database id; progress broadcasts, edit mode and status updates all find
			// rows through this map.
			map.put(arrlist.get(i).get_id(), myhdsub);
		}
		// 设置删除功能
		final TextView cancleText=(TextView) findViewById(R.id.cancle);
		final TextView edit=(TextView) findViewById(R.id.edit);
        Button delect=(Button) findViewById(R.id.delect);
        ImageView back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			  finish();	
			}
		});
		delect.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("static-access")
			public void onClick(View v) {
				// First pass: checked works are marked paused right away, so their uploads stop
				// even if the dialog is then cancelled.
				boolean anyChecked=false;;
				// i follows the for-each order so arrlist.get(i) is the same object as obj.
				int i=0;
				for (HD_MyHdObj obj : arrlist) {
					Long key = obj.get_id();
					CheckBox cb = (CheckBox) map.get(key).findViewById(R.id.checkbox);
					if (cb.isChecked()) {
						anyChecked=true;
						SharedPreUtils.setBooleanToPre(ApplicationHelper.getApplicationHelper().getApplicationContext(), arrlist.get(i).getWorkId()+"pauseUpload", true);
					}
					i++;
				}
				// With nothing checked no dialog is shown.
				if(anyChecked==false)return;
				CommonUtils.getBuilder(HDMyHdDetailActivity.this).setTitle("确定删除吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								HD_DataBaseHelper db = new HD_DataBaseHelper(HDMyHdDetailActivity.this);
								db.open();
								int i=0;
								for (HD_MyHdObj obj : arrlist) {
									Long key = obj.get_id();
									CheckBox cb = (CheckBox) map.get(key).findViewById(R.id.checkbox);
									if (cb.isChecked()) {
										// Each checked work's row is hidden, its record deleted
										// and its "<id>works" preferences cleared; arrlist and map
										// keep the entry.
										map.get(key).setVisibility(View.GONE);
										db.delete(arrlist.get(i).get_id());
										SharedPreferences sha=getSharedPreferences(arrlist.get(i).get_id() + "works", Context.MODE_PRIVATE);
										sha.edit().clear().commit();
									}
									i++;
								}
								// getAll counts records of every activity, so the empty view
								// appears only when the whole table is empty.
								Cursor cur = db.getAll();
								if(cur.getCount()==0) {
									findViewById(R.id.myhd_noContent).setVisibility(View.VISIBLE);
									cancleText.setVisibility(View.GONE);
									edit.setVisibility(View.GONE);
									rlbottom.setVisibility(View.GONE);
								}else{
									findViewById(R.id.myhd_noContent).setVisibility(View.GONE);
								}
								cur.close();
								db.close();
							}}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).setCancelable(false).show();
				
			}
		});
		// Leaves edit mode; INVISIBLE hides the checkboxes but keeps their space in the rows.
		cancleText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			   iseditstate = false;
				for (Long key : map.keySet()) {
					CheckBox cb = (CheckBox) map.get(key).findViewById(R.id.checkbox);
					cb.setVisibility(View.INVISIBLE);
				}
				cancleText.setVisibility(View.GONE);
				edit.setVisibility(View.VISIBLE);
				edit.setText("编辑");
				rlbottom.setVisibility(View.GONE);
		}
	});
		// Enters edit mode by showing every row's checkbox and the bottom bar that holds the
		// delete button.
		edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				for (Long key : map.keySet()) {
					CheckBox cb = (CheckBox) map.get(key).findViewById(R.id.checkbox);
					cb.setVisibility(View.VISIBLE);rlbottom.setVisibility(View.VISIBLE);
				}
				edit.setVisibility(View.GONE);
				cancleText.setVisibility(View.VISIBLE);
			}
		});
		CheckBox checkboxall=(CheckBox) findViewById(R.id.checkboxall);
		// Checks or unchecks every row's checkbox to match the select-all box.
		checkboxall.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					for (Long key : map.keySet()) {
						((CheckBox) map.get(key).findViewById(R.id.checkbox)).setChecked(true);
					}
				}else {
					for (Long key : map.keySet()) {
						((CheckBox) map.get(key).findViewById(R.id.checkbox)).setChecked(false);
					}
				}
			}
		});
		//请求作品的状态信息
		startRequestHDWorkState();
	}
	// Delegates to ThumbnailUtils with only the path and kind.
	private Bitmap getVideoThumbnail(String videoPath, int width,
			int height, int kind) {
		// 获取视频的缩略图
		return ThumbnailUtils.createVideoThumbnail(videoPath, kind);
	}
	// Posts cls "Works_update" with the work id on the thread pool; the callback ignores the
	// reply.
	private void RequestStateschange(String workId) {
		 List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
		 postData.add(new BasicNameValuePair("cls","Works_update"));
	     postData.add(new BasicNameValuePair("worksId",workId));
	     DoHttpRequestNew updateStateRequest=new DoHttpRequestNew(DoHttpRequestNew.POST, "http://service.example/ajax/MbpRequest.do", postData, new HD_StateChangeCallBackListener());
	     ThreadPoolUtils.execute(updateStateRequest);
	}
	class HD_StateChangeCallBackListener implements DoHttpRequestNew.CallbackListener {
		public HD_StateChangeCallBackListener() {

		}

		@Override
		public void callBack(String result) {

		}
	}
	// Shows a toast whenever the broadcast's netStatus is anything other than "netCanUse"; a
	// broadcast without that extra gives a null netStatus.
	public class NetworkRecever extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
            netStatus=intent.getStringExtra("netStatus");
            if(!netStatus.equals("netCanUse")){
            	ToaskShow.showToast(HDMyHdDetailActivity.this, "网络连接失败", Toast.LENGTH_LONG);
            }
		}
		
	}
	// Starts as "netCanUse" and is overwritten by every network broadcast.
	String netStatus="netCanUse";
	private List<WorksBean> hdworksdetail;
	//通过接口获取作品的状态信息
	private void startRequestHDWorkState() {
		String worksid="";
		// With no works, no request is sent.
		if(arrlist.size()!=0){
			for (int i=0;i<arrlist.size();i++) {
				HD_MyHdObj ob=arrlist.get(i);
				// The ids are joined with commas and no trailing one: "a", "b", "c" gives "a,b,c".
				if(i!=arrlist.size()-1){
					worksid+= ob.getWorkId()+",";
				}else
				{
				worksid+= ob.getWorkId();
				}
		   }
			
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("cls", "Works_detail");
			map.put("worksId", worksid); 

			// Attribute names the task reads from each returned record into a WorksBean.
			String[] attrStrings={"worksId","worksName","img","runTime","createTime","supportNum","playCount","type","worksUrl","workWidth","workHeight","worksUrl","worksType","status","checkTime"};
			DataLoadAsyncTask<WorksBean> task=new DataLoadAsyncTask<WorksBean>(this, map, WorksBean.class, attrStrings, new OnDataLoadedSuccessListener<WorksBean>() {
			
			
				@Override
				public void onDataLoadedSuccess(ResultSetsUtils<WorksBean> result) {
					// Only a SUCCESS result with at least one record updates the rows.
					if(result.getResult()==ResultSetsUtils.SUCCESS){
						if(result!=null&&result.getResultSet()!=null&&result.getResultSet().size()>0){
							
							hdworksdetail = result.getResultSet();
							if(hdworksdetail != null && hdworksdetail.size() > 0 ){
								intiworksstate(hdworksdetail);
							}else{
								if(hdworksdetail == null)
									hdworksdetail = new ArrayList<WorksBean>();
								
								for (HD_MyHdObj hbObj : arrlist) {
									WorksBean hbWorksDetail = new WorksBean();
									hbWorksDetail.setWorksId(hbObj.getWorkId());
									hbWorksDetail.setStatus(hbObj.getHdStatus());
									hdworksdetail.add(hbWorksDetail);
								}
								intiworksstate(hdworksdetail);
							}
							
						}
				   }
				}
			});
			task.execute();
		}
	}
	//关于初始化不同作品的状态信息
	public void intiworksstate(List<WorksBean> hdworksdetail) {
		
		// Each server record is matched against every row by work id, so the work costs records
		// times rows comparisons.
		for (WorksBean detail : hdworksdetail) {
			for (int i = 0; i < arrlist.size(); i++) {
				if (detail.getWorksId().equals(arrlist.get(i).getWorkId())) {
					LinearLayout ll = map.get(arrlist.get(i).get_id());
					TextView state = (TextView) ll.findViewById(R.id.state);
					state.setVisibility(View.VISIBLE);
					SharedPreferences isUploaded = ApplicationHelper.getApplicationHelper().getApplicationContext().getSharedPreferences("isUploaded",0);
					boolean isuploaded = false;
					try {
						isuploaded = isUploaded.getBoolean(arrlist.get(i).get_id()+"", false);
					} catch (Exception e) {PrintLog.printError("", "获取作品是否上传成功失败");}
					
					
					//刷新数据库中的作品状态
					HD_DataBaseHelper db = new HD_DataBaseHelper(HDMyHdDetailActivity.this);
					db.open();
					// The server status is written to the local record so it is kept in the
					// database.
					db.update(arrlist.get(i).getWorkId(), detail.getStatus());
					db.close();
					
					// Status values: "waitExamine" is under review, "examineNo" rejected,
					// "examineYes" approved, "delete" failed and "uploading" still in progress;
					// anything else gets a fallback label.
					if (detail.getStatus().equals("waitExamine")) {
						state.setText("审核中");//检查当前作品的类型
						if(arrlist.get(i).getKind()==2){
							ImageView blockView=((ImageView) ll.findViewById(R.id.imageblock));
							((ImageView)ll.findViewById(R.id.imageblock)).setVisibility(View.VISIBLE);
							if(arrlist.get(i).getKind()==2){
								blockView.setImageResource(R.drawable.ic_audio03);

								blockView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_audio02));
								((RelativeLayout)ll.findViewById(R.id.list_front_bg)).setVisibility(View.GONE);
							}
						}
					} else if (detail.getStatus().equals("examineNo")) {
						state.setText("未通过审核");
					} else if (detail.getStatus().equals("examineYes")) {
						state.setText("审核通过");
						state.setVisibility(View.GONE);
                         if(arrlist.get(i).getKind()==1){
                        	 ((ImageView)ll.findViewById(R.id.imageblock)).setVisibility(View.VISIBLE);
                         }else if(arrlist.get(i).getKind()==2){
                        	 ((ImageView)ll.findViewById(R.id.imageblock)).setImageResource(R.drawable.ic_audio1);
                         	((ImageView)ll.findViewById(R.id.imageblock)).setVisibility(View.VISIBLE);
                         }
					} else if (detail.getStatus().equals("delete")) {
						// "pass" as the activity state reports the failure as caused by the
						// activity having ended.
						if ("pass".equals(HDMyHdDetailActivity.this.state)) {
							state.setText("活动逾期，上传失败");
							if(arrlist.get(i).getKind()==2){
								ImageView h=((ImageView) (ll.findViewById(R.id.imageblock)));
								h.setImageResource(R.drawable.ic_audio04);
								h.setVisibility(View.VISIBLE);
							}
						} else {
							state.setText("上传失败");
						}
						
					} else if (detail.getStatus().equals("uploading")) {
						// "uploading" on the server while this device has not recorded completion
						// is shown as paused; once completion is recorded it reads as waiting for
						// review.
						if(isuploaded==false){
							state.setText("暂停......");
							ImageView uploading=(ImageView) (map.get(arrlist.get(i).get_id()).findViewById(R.id.uploading));
							RelativeLayout front_bg=(RelativeLayout) (map.get(arrlist.get(i).get_id()).findViewById(R.id.list_front_bg));
							// Uses the activity-wide type from onCreate, not the row's own kind.
							if("video".equals(type)){
								front_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_video03));
								uploading.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_kaishi1));
							}else if("audio".equals(type)){
								front_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_audio03));
								uploading.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_zanting1));
							}
						}else {
							state.setText("等待审核中");
							ImageView blockView=((ImageView) ll.findViewById(R.id.imageblock));
							((ImageView)ll.findViewById(R.id.imageblock)).setVisibility(View.VISIBLE);
							if(arrlist.get(i).getKind()==2){
								blockView.setImageResource(R.drawable.ic_audio03);

								blockView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_audio02));
								((RelativeLayout)ll.findViewById(R.id.list_front_bg)).setVisibility(View.GONE);
							}else if(arrlist.get(i).getKind()==1){
								
								blockView.setImageResource(R.drawable.ic_video02);
								((ImageView)ll.findViewById(R.id.uploading)).setImageResource(R.drawable.ic_video02);
								((ImageView)ll.findViewById(R.id.uploading)).setAlpha(0.2f);
							}else {
								blockView.setVisibility(View.GONE);
							}
							((TextView)ll.findViewById(R.id.progresstext)).setVisibility(View.GONE);
						}
						
					}else {
						state.setText("未获取到该活动的状态信息");
					}
					// 针对上传失败的作品设置可以点击的button
			
					ImageView btngon=(ImageView)ll.findViewById(R.id.goon);
					// Failed works get their work-id preference removed and the retry button that
					// triggers the btngoon handler.
					if(detail.getStatus().equals("delete")){
						SharedPreUtils.removePre(getApplicationContext(), detail.getWorksId());
						btngon.setVisibility(View.VISIBLE);
						if(arrlist.get(i).getKind()==2){
							ImageView h=((ImageView) (ll.findViewById(R.id.image)));
							h.setImageResource(R.drawable.ic_audio2);
						}
					}
                     
					TextView votenumber = (TextView) ll.findViewById(R.id.votenumber);
					TextView playcount = (TextView) ll.findViewById(R.id.playcount);
					TextView uploadDate = (TextView) ll.findViewById(R.id.text_date);
					// Approved works show votes, play count and a creation date.
					if(detail.getStatus().endsWith("examineYes")){
						       RelativeLayout ll_state = (RelativeLayout)ll.findViewById(R.id.ll_state);
							   ll_state.setVisibility(View.VISIBLE);
							   votenumber.setText(detail.getSupportNum());
							   playcount.setText(detail.getPlayCount());
							   // parse reads only the leading yyyy-MM-dd part and ignores any time
							   // after it; reformatting pads month and day to two digits before
							   // "-" becomes "/". A ParseException leaves the date text as it was.
							   DateFormat fmt =new SimpleDateFormat("yyyy-MM-dd");
								
								try {
									Date date=fmt.parse(detail.getCreateTime());
								    PrintLog.printError("getDate", fmt.format(date));
								    uploadDate.setText(fmt.format(date).replace("-", "/"));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								if(arrlist.get(i).getKind()==2){
									((ImageView)ll.findViewById(R.id.image)).setImageResource(R.drawable.ic_audio1);;
								}
					}				
				}
			}
		}
	}
	
	
	
	
}
