/*
 * Static helpers shared across the app for logging, navigation to the audio player, UI tweaks and
 * fire-and-forget statistics calls. Most statistics methods build a parameter map whose "cls" key,
 * and usually a "method" key, name the server operation, then run it through DataLoadAsyncTask
 * with no listener, so nothing here reads the reply. State is read from shared singletons rather
 * than held here: ApplicationHelper for session, customer and preferences, and
 * LiveAudioPlayService's static fields for the running player. Network work either runs on
 * background threads (getSinaFace, the thread pool) or is handed to the async task.
 */
package com.ixtalor.sdjjradio.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.DoHttpRequest;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.netutils.ThreadPoolUtils;
import com.ixtalor.sdjjradio.player.AudioPlayerActivity;
import com.ixtalor.sdjjradio.player.LiveAudioPlayerActivity;
import com.ixtalor.sdjjradio.player.service.LiveAudioPlayService;
import com.ixtalor.sdjjradio.pojos.AudioBean;
import com.ixtalor.sdjjradio.pojos.HDVoteBean;
import com.ixtalor.sdjjradio.pojos.HDVoteTableBean;
import com.ixtalor.sdjjradio.pojos.LiveVideoData;
import com.ixtalor.sdjjradio.pojos.WorksBean;
import com.ixtalor.sdjjradio.sqlite.service.ISqliteBaseService;
import com.ixtalor.sdjjradio.sqlite.service.SqliteAbstractService;
import com.ixtalor.sdjjradio.views.PlayerImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：通用的方法
 */

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class CommonDoBack {



	//提供调试信息的输出
	public static final int LOG_TYPE_DEBUG=1;
	/**
	 * These codes are the only values print acts on; any other code drops the message without
	 * logging.
	 */
	public static final int LOG_TYPE_INFOR=2;
	public static final int LOG_TYPE_ERROR=3;

	//定义log方式
	private static String Tag="CommonDoBack";


	/**
	 * The Tag parameter shadows the class field, so callers choose the log tag; every message gets
	 * the same fixed label prefixed before the text.
	 */
	public static void print(int printType,String Tag,String text)
	{
		switch (printType) {
		case LOG_TYPE_DEBUG:
			Log.d(Tag, "经济频道"+text);
			break;

		case LOG_TYPE_INFOR:
			Log.i(Tag, "经济频道"+text);
			break;

		case LOG_TYPE_ERROR:
			Log.e(Tag, "经济频道"+text);
			break;

		default:
			break;
		}
	}



	//检测当前是否是登录状态
	@TargetApi(9)
	public static boolean checkNowIsLogin() {
		// The login state is whatever the application singleton recorded for the session; no
		// server check happens here.
		return ApplicationHelper.getApplicationHelper().isSession_enter();
	}


	//为了处理高版本的网络访问的问题
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void solveHighSDKNetworkWork() {
		// Only detection with logging is enabled for disk and network access on the current
		// thread, so such calls still run but are reported in the log.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		// penaltyDeath makes a leaked, unclosed SQLite object kill the process rather than just
		// log it.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
	}


	//广告添加点击量(不需数据返回值)
	public static void  innerAdsAddClick(
			Context mContext,
			String position,
			String adID
	) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Advertisement");
		map.put("method", "innerAdsAddClick");
		map.put("position", position);
		map.put("advertisementId",adID );
		map.put("count", "1");
		// Null attribute names and a null listener mean the reply is not mapped or handed back;
		// LiveVideoData only fills the generic type.
		DataLoadAsyncTask<LiveVideoData> task = new DataLoadAsyncTask<LiveVideoData>(mContext,map,LiveVideoData.class,null,null);
		task.execute();
	}

	//直播打赏
	public static void  addTip(
			Context mContext,
			String programID
	) {
		// Always sends programType "liveVideo", so this tip counts only against live video
		// programmes.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Tip");
		map.put("method", "add");
		map.put("programType","liveVideo");
		map.put("programId",programID);
		DataLoadAsyncTask<LiveVideoData> task = new DataLoadAsyncTask<LiveVideoData>(mContext,map,LiveVideoData.class,null,null);
		task.execute();
	}


	//开始统计
	public static void  startVisitVideo(
			Context mContext,
			String visitType,
			String programID,
			String ColumnId
	) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			// The start call sends the programme id under "visitValue", while endVisitVideo sends
			// it under "programID"; the server keys differ between the two calls.
			map.put("cls", "CustomerVisit");
			map.put("method", "visitVideo");
			map.put("visitType", visitType);
			map.put("visitValue",programID);
			map.put("tvColumnId", ColumnId);
			DataLoadAsyncTask<LiveVideoData> task = new DataLoadAsyncTask<LiveVideoData>(mContext,map,LiveVideoData.class,null,null);
			task.execute();
		}
		catch (Exception ex)
		{
			// Any exception while building or starting the task is only logged, so a failed
			// statistics call never reaches the caller.
			CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, ex.getMessage());
		}
	}


	//结束统计
	public static void  endVisitVideo(
			Context mContext,
			String programID,
			String programType,
			String productType,
			String viewLong
	) {
		try
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls","CustomerVisit");
			map.put("method","endVisitVideo");
			map.put("programType", programType);
			map.put("programID", programID);
			map.put("productType", productType);
			// viewLong is passed through as given; this method does not compute the viewing
			// duration.
			map.put("viewLong",viewLong);
			DataLoadAsyncTask<LiveVideoData> task = new DataLoadAsyncTask<LiveVideoData>(mContext,map,LiveVideoData.class,null,null);
			task.execute();
		}
		catch (Exception ex)
		{
			CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, Tag, ex.getMessage());
		}

	}



	//微博关注
	public static void  attentionWeibo(
			Context mContext,
			String UID
	) {

		Map<String, Object> map = new HashMap<String, Object>();

		map.put("cls", "WeiboOperate");
		map.put("method","attention");
		map.put("UID",UID);
		DataLoadAsyncTask<LiveVideoData> task = new DataLoadAsyncTask<LiveVideoData>(mContext,map,LiveVideoData.class,null,null);
		task.execute();

	}


	//微博统计转发(不需要返回数据)
	public static void  transmitWeibo(
			Context mContext
	) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "WeiboOperate");
		map.put("method", "transmit");
		DataLoadAsyncTask<LiveVideoData> task = new DataLoadAsyncTask<LiveVideoData>(mContext,map,LiveVideoData.class,null,null);
		task.execute();
	}


	//微博评论统计(不需要返回数据)
	public static void  commitWeibo(
			Context mContext
	) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "WeiboOperate");
		map.put("method","commit");
		DataLoadAsyncTask<LiveVideoData> task = new DataLoadAsyncTask<LiveVideoData>(mContext,map,LiveVideoData.class,null,null);
		task.execute();
	}


	//统计推送信息添加点击量(不需要返回数)
	public static void  addTuiSong(
			Context  mContext,
			String pushInfoID
	) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Unlike the other calls, no "method" key is sent; the operation name is carried entirely
		// by "cls".
		map.put("cls", "SendNotifi_add");
		map.put("pushInforId", pushInfoID);
		DataLoadAsyncTask<LiveVideoData> task = new DataLoadAsyncTask<LiveVideoData>(mContext,map,LiveVideoData.class,null,null);
		task.execute();
	}



	//分享统计
	public static void  customerShare(
			Context mContext,
			String type,
			String cotent,
			String pID,
			String pType

	) {
		// This overload goes through DataLoadAsyncTask and sends no customer id; the overload
		// further down posts directly and adds the logged-in customer's id.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Customer");
		map.put("method", "share");
		map.put("weiboType", type);
		map.put("comment", cotent);
		map.put("programId", pID);
		map.put("programType", pType);
		DataLoadAsyncTask<LiveVideoData> task = new DataLoadAsyncTask<LiveVideoData>(mContext,map,LiveVideoData.class,null,null);
		task.execute();
	}



	//打赏打赏
	public static void  tipLaunch(
			Context mContext
	) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cls", "Tip");
			// Only the operation name is sent; which programme or amount applies is left to the
			// server side.
			map.put("method", "tigLaunchIntegral");
			DataLoadAsyncTask<LiveVideoData> task = new DataLoadAsyncTask<LiveVideoData>(mContext,map,LiveVideoData.class,null,null);
			task.execute();
		}
		catch (Exception ex)
		{
			CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR,Tag,ex.getMessage());
		}
	}


// jumpToAudioPlayer 主页跳转全局管理
	public  static  void JumpToAudioPlayer(final Context cx)
	{

		// Without a network the user only sees a toast and no activity is started.
		if(! CommonUtils.isNetOk(cx))
		{
			ToaskShow.showToast(cx, "网络连接失败", 3000);
		}
		else
		{
			// A rapid second tap returns early so two player screens are not stacked.
			if (PreventContinuousClick.isFastDoubleClick()) {
				return;
			}
			Intent playerIntent = new Intent();
			// A live service instance means a player is already active, so its playStyle decides
			// the screen: "liveAudio" opens the live player, anything else, including null, opens
			// the on-demand player with the service's current audio.
			if(LiveAudioPlayService.jjpdAudioServie!=null)
			{
				if(LiveAudioPlayService.playStyle!=null &&  LiveAudioPlayService.playStyle.equals("liveAudio"))
				{
					playerIntent.setClass( cx, LiveAudioPlayerActivity.class);
					cx.startActivity(playerIntent);
				}
				else
				{
					playerIntent.setClass( cx, AudioPlayerActivity.class);
					playerIntent.putExtra("audio", LiveAudioPlayService.jjpdAudioServie.getNowPlayAudio());
					playerIntent.putExtra("fromNotification", "true");
					cx.startActivity(playerIntent);
				}
			}
			else
			{
				// With no running service, the last audio saved in shared preferences decides: no
				// saved audio or a live type opens the live player, any other type opens the
				// on-demand player with that saved bean.
				AudioBean audioBean=SharedPreUtils.getObjectInfo(cx);
				if(audioBean==null || (audioBean!=null &&  "liveAudio".equals(audioBean.getAudioType())))
				{
					playerIntent.setClass( cx, LiveAudioPlayerActivity.class);
					playerIntent.putExtra("audioBean", audioBean);
					cx.startActivity(playerIntent);
				}
				else
				{
					playerIntent.setClass( cx, AudioPlayerActivity.class);
					playerIntent.putExtra("audio", audioBean);
					cx.startActivity(playerIntent);
				}
			}

		}
	}

	//判断音频是否播放
	public static boolean isAudioPlaying()
	{
		// Reports only whether the service instance exists, not whether sound is actually playing
		// at this moment.
		boolean isFlag=false;
		if(LiveAudioPlayService.jjpdAudioServie!=null)
		{
			isFlag=true;
		}
		return isFlag;
	}



	//查询音频播放状态
	public static void audioPlayImg(PlayerImageView playImageView,Context cx)
	{
		// A null view is ignored, so callers may pass a view that has not been created yet.
		if(playImageView!=null)
		{
			playImageView.isPlaying();
		}
	}









	//////////// 微博 ------修改时间
	public static String changeWeiboTime(String beforeTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm");
		Date date_now = new Date();
		try {
			// The input must match "yyyy-MM-dd HH:mm:ss"; a parse failure is logged and the
			// original string is returned unchanged.
			Date date_before = sdf.parse(beforeTime);
			// Whole seconds between now and the given time; for example, an input two hours old
			// gives 7200.
			long distance = (date_now.getTime() - date_before.getTime()) / 1000;
			if (distance >= 1 && distance < 120) {
				beforeTime = distance + "秒前";
			} else if (distance >= 120 && distance < 60 * 60 * 23) {
				beforeTime = (distance / 60) + "分钟前";
			} else if (distance >= 60 * 60 * 23
					&& distance < 24 * 60 * 60 * 365) {
				// Times at least 23 hours old but under 365 days are shown as month-day and
				// hour-minute without the year; under one second, future times and older times
				// fall through and return the input as is.
				beforeTime = sdf2.format(date_before);
			}

		} catch (Exception e) {
			CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR,"FormatDate", e.getMessage());
		}
		return beforeTime;
	}


	public  static void  doAudioPlayerListen(ImageView mainToAudioPlayer)
	{
		// The shortcut icon is shown only when a player service exists and the network receiver
		// reports a usable connection; otherwise it is removed from layout with GONE.
		if(isAudioPlaying() && NetStateRecevier.netCanUse)
		{
			mainToAudioPlayer.setVisibility(View.VISIBLE);
		}
		else
		{
			mainToAudioPlayer.setVisibility(View.GONE);
		}
	}


	//获取新浪微博表情
	public static void getSinaFace()
	{
		// Runs on its own thread because the HTTP call blocks; results land in preferences, so
		// callers cannot wait on this method for them.
		new Thread(new Runnable() {

			@Override
			public void run() {
				DefaultHttpClient httpclient = new DefaultHttpClient();
				try {
					String urlName = "http://s.media.example/paike/emotion";
					HttpGet httpget = new HttpGet(urlName);
					HttpResponse response = httpclient.execute(httpget);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream instream = entity.getContent();
						int length = 0;
						length = Integer
								.parseInt(entity.getContentLength()
										+ "");
						// A negative length means the server sent no content length, so the array
						// starts empty and the body is read in 4096-byte chunks until end of
						// stream.
						byte[] data = new byte[Math.max(length, 0)];
						int count = 0;
						if (length < 0) {
							ByteArrayOutputStream buffer = new ByteArrayOutputStream();
							byte[] chunk = new byte[4096];
							int n;
							while ((n = instream.read(chunk)) != -1) {
								buffer.write(chunk, 0, n);
							}
							data = buffer.toByteArray();
							length = data.length;
							count = length;
						}
						// When the length was known, reads repeat until count reaches it, since a
						// single read may return fewer bytes than asked.
						while (count <= length && count != length) {
							count += instream.read(data, count, length
									- count);
						}
						instream.close();
						String str = new String(data, 0, count, "UTF-8");

						SharedPreferences.Editor editor = ApplicationHelper.getApplicationHelper().getSharedPreferences("sinaFace", 0).edit();

						// The body must be a JSON array of objects with "phrase" and "url"; each
						// phrase becomes a key in the "sinaFace" preferences, so a repeated phrase
						// keeps the later url.
						JSONArray jsonArray = new JSONArray(str);
						int iSize = jsonArray.length();
						for (int i = 0; i < iSize; i++)
						{
							JSONObject jsonObj = jsonArray.getJSONObject(i);
							editor.putString(jsonObj.get("phrase").toString(), jsonObj.get("url").toString());
						}
						// Nothing is written unless every entry parses, because a JSON error jumps
						// to the catch before commit.
						editor.commit();

					}
				} catch (Exception e) {
					CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR,"CommonDoBack",e.getMessage());
				} finally {
					// Runs on success and failure alike, releasing the client's connections.
					httpclient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}





	//转换像素
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive values; for
		// example, 10dp at density 1.5 gives 15.5, cast to 15.
		return (int) (dpValue * scale + 0.5f);
	}


	/**
	 * 分享统计
	 * @param type
	 * @param cotent
	 * @param pID
	 * @param pType
	 */
	public static void customerShare(String type,String cotent,String pID,String pType){
		List<BasicNameValuePair> postData=new ArrayList<BasicNameValuePair>();
		postData.add(new BasicNameValuePair("cls", "Customer"));
		postData.add(new BasicNameValuePair("method", "share"));
		postData.add(new BasicNameValuePair("weiboType", type));
		postData.add(new BasicNameValuePair("comment", cotent));
		postData.add(new BasicNameValuePair("programId", pID));
		postData.add(new BasicNameValuePair("programType", pType));
		// The customer id is read from the application singleton at call time, so this expects a
		// logged-in customer to be set.
		postData.add(new BasicNameValuePair("customerID", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID()));
		DoHttpRequest doCustomerShareRequest=new DoHttpRequest(DoHttpRequest.POST, "http://mbp.media.example/ajax/MbpRequest.do", postData,null);
		// The request runs on the shared thread pool with a null fourth argument, so the response
		// is not used here.
		ThreadPoolUtils.execute(doCustomerShareRequest);
	}






	//点赞作品
	public static void worksSupport(final Context context,
										   final WorksBean
												   worksBean,
									 final  ImageView imageView,
									 final TextView textView) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Works_supportWorks");
		map.put("worksId",worksBean.getWorksId());

		// Only supportNum and worksId are asked for in the reply, and only supportNum is used
		// below.
		String[] attrString = new String[]{"supportNum","worksId"};
		DataLoadAsyncTask<HDVoteBean> task = new DataLoadAsyncTask<HDVoteBean>(context,map,HDVoteBean.class,attrString,new DataLoadAsyncTask.OnDataLoadedSuccessListener<HDVoteBean>() {
			@Override
			public void onDataLoadedSuccess(ResultSetsUtils<HDVoteBean> result) {
				// Everything below runs only on a successful reply with at least one row; other
				// replies change neither the UI nor the local table.
				if (result.getResult() == ResultSetsUtils.SUCCESS
						&& result.getResultSet() != null
						&& result.getResultSet().size() > 0) {
					List<HDVoteBean>  hdvotebean = result.getResultSet();
					worksBean.setSupportNum(hdvotebean.get(0).getSupportNum());
					Toast.makeText(context, context.getResources().getString(R.string.event_voteSuccess), Toast.LENGTH_SHORT).show();

					if ("audio".equals(worksBean.getWorksType())) {
						// The label caps at "999+" when the returned count plus one exceeds 999,
						// so "998" shows "赞(998)" and "999" shows "999+"; a non-numeric count
						// makes Integer.parseInt throw.
						if (hdvotebean.get(0).getSupportNum() != null && Integer.parseInt(hdvotebean.get(0).getSupportNum()) + 1 > 999) {
							textView.setText("999+");
						} else {
							textView.setText("赞(" + hdvotebean.get(0).getSupportNum() + ")");
						}
					} else {
						if (hdvotebean.get(0).getSupportNum() != null && Integer.parseInt(hdvotebean.get(0).getSupportNum()) + 1 > 999) {
							textView.setText("999+");
						} else {
							// Non-audio works show the bare count without the "赞" wrapper used for
							// audio.
							textView.setText(hdvotebean.get(0).getSupportNum());
						}
					}

					PrintLog.printError("ImageWork:",hdvotebean.get(0).getSupportNum());
					imageView.setImageResource(R.drawable.paikeworks_yizan);
					// The customer, activity and work ids are stored in CustomerVoteTable so this
					// device keeps a record that the customer voted for this work.
					HDVoteTableBean hdVoteTableBean = new HDVoteTableBean();
					hdVoteTableBean.setCustomerId(ApplicationHelper.getApplicationHelper().getCustomerId());

					hdVoteTableBean.setActivityId(worksBean.getActivityId());
					hdVoteTableBean.setWorksId(worksBean.getWorksId());

					List<HDVoteTableBean> hdVoteTableList  = new ArrayList<HDVoteTableBean>();
					hdVoteTableList.add(hdVoteTableBean);

					ISqliteBaseService<HDVoteTableBean> dao =  new SqliteAbstractService<HDVoteTableBean>(context);
					dao.insertList("CustomerVoteTable", new String[] { "customerId" ,"activityId","worksId" }, HDVoteTableBean.class, hdVoteTableList);

				}
			}
		});
		task.execute();
	}




}
