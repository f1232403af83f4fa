/*
 * Schedules local reminders for reserved programmes. Each start reads every entry of the
 * CustomerOrderInfo preferences (programme id mapped to a "_"-joined name and time), builds a
 * notification and a PendingIntent into BaseActivity, and starts one MessageThread per programme.
 * Each thread waits until fifteen minutes before today's start time. The static table keeps those
 * threads across starts so live reminders are not duplicated, and cancelService disables one.
 * Per-entry values reach the thread through instance fields, so they must be set before the thread
 * is constructed.
 */
package com.ixtalor.sdjjradio.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.BaseActivity;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MessageService extends Service{
	/*定时推送*/
	private MessageThread messageThread=null;
	private Intent messageIntent=null;
	private PendingIntent messagePendingIntent=null;
	private NotificationManager messageNotificatioManager=null;
	/**
	 * Notification ids start at 1000 and are raised after each post, so reminders that fire one
	 * after another do not replace each other.
	 */
	private int messageNotificationID=1000;
	private String time;
	private String name;
	private String msg;
	private String broadcastID;
	/**
	 * Milliseconds from now until the reminder moment; each MessageThread copies it when created.
	 */
	private long sendTime;
	private String timeInterval;
	private String operateType;
	/**
	 * Maps a programme id to its reminder thread and is shared across service starts, so a
	 * programme already scheduled is skipped. Only cancelService removes entries.
	 */
	public static Map<String, Thread> table=new HashMap<String, Thread>();
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		PrintLog.printError("MessageService", "======MessageService==== onCreate ===");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		PrintLog.printError("MessageService", "======MessageService==== onStartCommand ===");
		
		SharedPreferences sharedPreferences = getSharedPreferences("CustomerOrderInfo", MODE_PRIVATE);
		CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR,"send", "准备开服务");
		//获取所有手动存好和自己手机上预约了的
		HashMap<String, String> nowMap=(HashMap<String, String>)sharedPreferences.getAll(); 
	    Iterator<Map.Entry<String, String>> it = nowMap.entrySet().iterator();  
	    while (it.hasNext()) { //遍历所有预约，动态创建已经设置完成的提醒任务
	        Map.Entry<String, String> entry = it.next();  
	        broadcastID = entry.getKey().toString();//视频ID
	        String broadcastContent=entry.getValue().toString();//这里value里面保存了节目名、节目单、时间、等信息，用"_"分割
	        // Skips a programme whose reminder thread is still alive; a finished thread, or one
	        // removed by cancelService, lets it be scheduled again.
	        if(table.get(broadcastID)==null||!table.get(broadcastID).isAlive()){//如果已经有同一个节目提醒任务，就不在重复设置
	        	if(broadcastContent==null||broadcastContent.length()<=0){continue;}//如果时间信息不存在便不执行操作
			    String[] split=entry.getValue().toString().split("_");
			    int timePosition=1000;//如果value中某个位置出现":",那么这个位置前面的为节目单名字，后面的为时间，用位置值标识位置
			    name=null;
			    // Segments before the first one containing ":" form the name, rejoined with "_",
			    // and the last such segment is the time. For example, "News_Morning_08:30" gives
			    // name "News_Morning" and time "08:30".
			    for (int i = 0; i < split.length; i++) {
			    	if(split[i].contains(":")){
			    		timePosition=i;
					    time=split[i];
			    	}
			    	if(i<timePosition){
			    		if(name==null||name.length()==0){
			    			name=split[i];
			    		}else{
			    			name+="_"+split[i];
			    		}
			    	}
				}
			    msg=name+"即将播放!";//消息内容
			    
			    CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, "time", time);
			    CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, "name", name);
			    // Prefixes today's date, so "08:30" becomes "yyyy-MM-dd 08:30:00" for the current
			    // day.
			    time =formatTime(time);
			    timeInterval = "15";
			    operateType = "send";
			    if("send".equals(operateType)){
				    Notification messageNotification=null;
					try {
							// The notification timestamp is the epoch time fifteen minutes before
							// the start.
							messageNotification	= new Notification(R.drawable.notify,"鲸彩预约提醒", sendTime(time));
							messageNotification.defaults = Notification.DEFAULT_SOUND;//设置消息提示音--手机默认
							messageNotificatioManager = (NotificationManager)
									getSystemService(NOTIFICATION_SERVICE);
							messageIntent = new Intent(this,BaseActivity.class);
							
							//向intent里面放参数，用于跳转的时候使用----在BaseActivity
							messageIntent.putExtra("order", broadcastID);
							messageIntent.putExtra("fromNotification", "liveAudio");
							// The programme id and source are kept in preferences as well as in
							// the intent extras.
							SharedPreUtils.setBooleanToPre(MessageService.this, "order"+broadcastID, true);
							SharedPreUtils.setStringToPre(MessageService.this, "order", broadcastID);
							SharedPreUtils.setStringToPre(MessageService.this, "fromNotification", "liveAudio");
							
							messageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// Using the id's hashCode as request code gives each programme its own
							// PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras.
							messagePendingIntent = PendingIntent.getActivity(this,broadcastID.hashCode(), messageIntent,PendingIntent.FLAG_UPDATE_CURRENT);
							messageNotification.flags = Notification.FLAG_AUTO_CANCEL;//点击之后自动消失  
	
					        sendTime=calcuTime();
					        // Only a positive delay starts a thread. For a start at 08:30 checked
					        // at 08:00, the delay is 30 - 15 = 15 minutes (900000 ms); checked at
					        // 08:20, it is negative and no reminder is scheduled.
					        if(sendTime>0){
						        messageThread=new MessageThread(broadcastID,messageNotification);
						    	messageThread.isRunning=true;
						    	table.put(broadcastID, messageThread);
						        messageThread.start();
					        	CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, "test", "启动了服务"+startId);
					        }
					
					
					} catch (ParseException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
					
			    }else{
			    	if("cancle".equals(operateType)){
			    	}
			    }
	        }
		}
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onDestroy() {
    	CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR, "stop", "服务停止");
		super.onDestroy();
	}
	
	/**
	 * Sets a flag: the thread still sleeps out its delay but then posts nothing. The table entry
	 * is dropped, so reserving the id again schedules a new reminder.
	 */
	public static void cancelService(String broadCastID) {
		if (table.get(broadCastID)!=null) {
	    	CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR,"cancel", "取消服务");
			MessageThread cancelThread=(MessageThread) table.get(broadCastID);
			cancelThread.destory();
			table.remove(broadCastID);
		}
	}
	
	/**
	 * Joins the current date with an HH:mm time and zero seconds.
	 */
	private  String formatTime(String time){
		Date utilDate = new Date();
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(utilDate)+" "+time+":00";
	}
	

	public long sendTime(String time) throws ParseException{//time格式为 yyyy-MM-dd HH:mm:ss
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = df.parse(time);
		
		// timeInterval is in minutes, so "15" subtracts 900000 ms.
		return date.getTime()-(Integer.parseInt(timeInterval)*1000*60);	
	
	}
	public String getServerMessage() {
		if (null!=this.broadcastID) {
			return msg;
		}else {
			return null;
		}
		
	}
	
	/**
	 * Returns target time minus now minus the interval, in milliseconds, which is negative once
	 * the reminder moment has passed.
	 */
	public long calcuTime() throws ParseException{//time格式为 yyyy-MM-dd HH:mm:ss
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
		Date date = df.parse(time);
	
		return date.getTime()-(now.getTime())-(Integer.parseInt(timeInterval)*60*1000);	
	
	}
	
	/**
	 * Waits out the delay captured at construction, then posts the notification unless destory has
	 * cleared enable. After a post, or on any error, the reservation is removed from preferences.
	 */
	class MessageThread extends Thread{
		Notification messageNotification=null;
		SharedPreferences sharedPreferences = MessageService.this.getSharedPreferences("CustomerOrderInfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		public boolean isRunning=true;
		public Boolean enable=true;
		public String videoID;
		// The message is read when the thread is created, before it sleeps.
		String message=getServerMessage();
		/**
		 * These initializers run inside the constructor, so they copy the service's current
		 * sendTime and messagePendingIntent for this programme; later entries overwrite the fields
		 * but not these copies.
		 */
		long delay=sendTime;
		PendingIntent pendingIntent=messagePendingIntent;
		public void run() {
				try {
					// 按系统时钟（含休眠）等到提醒时刻
					long end = SystemClock.elapsedRealtime() + delay;
					while (SystemClock.elapsedRealtime() < end) Thread.sleep(1000);
				} catch (InterruptedException e) {
				    editor.remove(videoID);
				    editor.commit();
			    	CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR,"send", "服务开启错误"+e.getMessage());
				}catch (Exception e) {
				    editor.remove(videoID);
				    editor.commit();
			    	CommonDoBack.print(CommonDoBack.LOG_TYPE_ERROR,"send", "服务开启错误"+e.getMessage());
				}
			
			if (enable&&message!=null&&!"".equals(message)) {
					messageNotification.setLatestEventInfo(MessageService.this, "鲸彩",message, pendingIntent);
					// Posting and raising the id share a lock on the service, so two threads
					// firing together never reuse an id.
					synchronized (MessageService.this) {
					messageNotificatioManager.notify(messageNotificationID, messageNotification); //发出状态通知
					messageNotificationID=messageNotificationID+1; //下一个通知ID
					}
					// Removing the preference entry stops the next onStartCommand from scheduling
					// this programme again.
					editor.remove(videoID);
				    editor.commit();
					MessageService.this.onDestroy();
			}
		}
		
		public MessageThread(String videoID,Notification messageNotification) {;
			this.videoID=videoID;
			this.messageNotification=messageNotification;
		}
		public void destory() {
			this.enable=false;
		};
		
	}
	
	
}
