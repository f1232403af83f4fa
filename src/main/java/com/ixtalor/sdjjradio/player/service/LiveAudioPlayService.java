/*
 * Plays live channels and on-demand audio items in the background through one static MediaPlayer,
 * driven by start intents whose "AudioView" bundle carries a play command, a playStyle and an
 * AudioBean. onStartCommand routes each command to pause, resume, seek or a fresh
 * prepareAsyncAndSetListeners. That method's listeners then move the state through
 * okToPlayPrepare, buffering, error and completion. Static fields such as mediaPlayer,
 * isPreparing, isPlaying, playStatus and playStyle are shared with the player activities, and
 * progress, tips and errors go out as broadcasts. An ongoing notification is rebuilt on each play
 * or pause, and its button clicks come back through ButtonBroadcastReceiver to the activities.
 */
package com.ixtalor.sdjjradio.player.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.netutils.CustomerVisitService;
import com.ixtalor.sdjjradio.player.AudioPlayerActivity;
import com.ixtalor.sdjjradio.player.LiveAudioPlayerActivity;
import com.ixtalor.sdjjradio.pojos.AudioBean;
import com.ixtalor.sdjjradio.utils.AsyncImageLoader;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.Constants;
import com.ixtalor.sdjjradio.utils.NetStateRecevier;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the focus listener so that requestAudioFocus(this, ...) in onStartCommand routes
 * later focus changes to onAudioFocusChange.
 */
public class LiveAudioPlayService extends Service implements AudioManager.OnAudioFocusChangeListener{
	private String TAG="LiveAudioPlayService";
	
	public static final String WIDGET_PACKAGE ="mediaplayer";
	public static final String WIDGET_CLASS = "widget.mediaplayerWidgetProvider";
	public static final String ACTION_WIDGET_UPDATE = "widget.UPDATE";
	/**
	 * Action of the broadcasts sent by the notification buttons; the button is told apart by the
	 * INTENT_BUTTONID_TAG extra, and the same id serves as the PendingIntent request code.
	 */
	public final static String ACTION_BUTTON = "com.notifications.intent.action.ButtonClick";
	public final static String INTENT_BUTTONID_TAG = "ButtonId";
	/** 通知栏按钮点击事件对应的ID */
	public final static int BUTTON_PREV_ID = 1;
	/** 通知栏按钮点击事件对应的ID */
	public final static int BUTTON_PALY_ID = 2;
	/** 通知栏按钮点击事件对应的ID */
	public final static int BUTTON_NEXT_ID = 3;
	
	/**
	 * Large and small notification layouts; each creatNotification call rebuilds them, and
	 * changeRemoteViewbutton reads them, so they must be built first.
	 */
	private RemoteViews mRemoteViews;
	//小模版
	private RemoteViews smallRemoteViews;
	private NotificationManager audioNotification;
	private NotificationCompat.Builder mBuilder;
	
	
	private MediaStore.Audio.Media mCurrentMedia;
	private ArrayList<AudioBean> mMediaList;
	/**
	 * One player shared across the app through a static field; each new preparation stops and
	 * releases the previous instance before creating another, and onDestroy releases it and sets
	 * it to null.
	 */
	public static MediaPlayer mediaPlayer;
	/**
	 * Actions of the broadcasts this service sends: progress every second, text tips, errors and
	 * buffering starts, each with its payload in extras.
	 */
	public static String AudioPlayToChangeReleasedTime = "com.sdjjgb.AudioPlayBroadcast";
    public static String AudioPlayTip = "com.sdjjgb.AudioPlayTip";
    public static String AudioPlayError="com.sdjjgb.AudioPlayError";
	public static String AudioPlayBuffer="com.sdjjgb.AudioPlayBuffer";
    public static int playingId = 0;
	/**
	 * True from the start of a preparation, a seek or a buffering stall until the player reports
	 * ready; while it is true, a play command prepares afresh and a focus gain waits instead of
	 * calling start.
	 */
	public static Boolean isPreparing = true;
	private static Boolean isPlaying=false;
	
	/**
	 * Gates the one-second progress runnable; if it is false when a tick runs, the ticks stop
	 * until the runnable is posted again.
	 */
	public static boolean canSendBroadcast = false;
	/**
	 * Set when a play command is accepted and cleared on pause or neterror, so a later focus gain
	 * resumes only playback that was asked for.
	 */
	public static boolean isCanPlayAfterFocuse = false;
	public static String playStyle= "liveAudio";//channel video  audioChannel广播 广播节目 liveAudio
	/**
	 * Load state read by other classes; this class sets idle, isPreparing, hasPrepared,
	 * isBuffering and errorLoad.
	 */
	public static  String playStatus = "idle";
	/**
	 * Set on every start command and cleared in onDestroy, so other classes can reach the running
	 * service.
	 */
	public static LiveAudioPlayService jjpdAudioServie = null;
	private AudioBean currentVideo;
	private static final int CONNECTION_TIME_OUT = 10000;
	private final String programTyp = "liveAudio"; 
	/**
	 * Wall-clock times in milliseconds, truncated to whole seconds, used to report listening
	 * length in seconds.
	 */
	private long startTime;
	private long endTime;
	/**
	 * Formats to whole seconds, so formatting and then parsing drops the milliseconds:
	 * 12:00:05.750 becomes 12:00:05.000.
	 */
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public ButtonBroadcastReceiver bReceiver;
	private List<AudioBean> childList= new ArrayList<AudioBean>();
	/**
	 * Counts the reconnects made by rePlayMusic, which stops at three.
	 */
	private int rePlayTime = 0;
	private int waitTime = 0;
	
	private String columnImg;
	private Bitmap columnBitmap;
	private Bitmap bgBitmap;
	private AudioBean nowPlayAudio;
	public AudioBean getNowPlayAudio() {
		return nowPlayAudio;
	}

	public void setNowPlayAudio(AudioBean nowPlayAudio) {
		this.nowPlayAudio = nowPlayAudio;
	}

	public ArrayList<AudioBean> getmMediaList() {
		return mMediaList;
	}

	public void setmMediaList(ArrayList<AudioBean> mMediaList) {
		this.mMediaList = mMediaList;
	}

	public MediaStore.Audio.Media getmCurrentMedia() {
		return mCurrentMedia;
	}

	public void setmCurrentMedia(MediaStore.Audio.Media mCurrentMedia) {
		this.mCurrentMedia = mCurrentMedia;
	}

	public Bitmap getBgBitmap() {
		return bgBitmap;
	}

	public void setBgBitmap(Bitmap bgBitmap) {
		this.bgBitmap = bgBitmap;
	}

	public String getColumnImg() {
		return columnImg;
	}

	public void setColumnImg(String columnImg) {
		this.columnImg = columnImg;
	}

	public Bitmap getColumnBitmap() {
		return columnBitmap;
	}

	public void setColumnBitmap(Bitmap columnBitmap) {
		this.columnBitmap = columnBitmap;
	}

	public List<AudioBean> getChildList() {
		return childList;
	}

	public void setChildList(List<AudioBean> childList) {
		this.childList = childList;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	/**
	 * Handles one command from the "AudioView" bundle: pause or neterror pauses, playing resumes
	 * or prepares, errorLoad prepares again, seekTo seeks, and listLoad logs the end of the
	 * previous item and prepares the new one. Audio focus is requested on every command, but only
	 * the playing command gives up when focus is not granted.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStart");
		jjpdAudioServie = this;
		try {
			// Second-precision start time for the listening-length report; a parse failure sets it
			// to 0.
			startTime = df.parse(df.format(new Date())).getTime();
			// Copies the channel id and name from the live player activity when it exists; the
			// name becomes the live notification title and picks the channel in setEndTime.
			if(LiveAudioPlayerActivity.audioPlayInstance != null){
				nowPlayChannel = LiveAudioPlayerActivity.audioPlayInstance.getNowPlayChannel();
				nowPlayChannelName = LiveAudioPlayerActivity.audioPlayInstance.getNowPlayChannelName();
			}
		} catch (ParseException e) {
			startTime = 0;
		}
		initButtonReceiver();
		
		if(intent != null){
			Bundle bundle = intent.getBundleExtra("AudioView");
			playStyle = bundle.getString("playStyle");
			String play = bundle.getString("play");
			String isPrepare = bundle.getString("isPreparing");
			// Any value under the isPreparing key forces the preparation path below; a missing key
			// leaves the flag as it was.
			if(isPrepare != null){
				isPreparing = true;
			}
			int audioLong = 0;
			// Kept so that listLoad can log the end of the item being replaced.
			AudioBean previousAudio = nowPlayAudio;
			nowPlayAudio = (AudioBean) bundle.getSerializable("audioBean");
			PrintLog.printError(TAG, "currentAudio :"+nowPlayAudio);
			PrintLog.printError(TAG, "currentAudio :"+nowPlayAudio.getAudioUrl());
			PrintLog.printError(TAG, "play："+play);
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			//播放音频在自己的应用里
			int result = mAudioManager.requestAudioFocus(this,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
			// Clearing the resume flag stops a later focus gain from restarting the paused
			// playback.
			if(play.equals("pause")||play.equals("neterror")) {
				isCanPlayAfterFocuse = false;
				if(mediaPlayer != null){
					if(mediaPlayer.isPlaying()){
						PrintLog.printError(TAG, "暂停播放");
						playServicePause();
					}
				}else{
					PrintLog.printError(TAG, "mediaPlayer in null 无法暂停");
				}
			}else if (play.equals("playing")) {
				if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					PrintLog.printError(TAG, "不能获得音频焦点");
					return super.onStartCommand(intent, flags, startId);
				}
				isCanPlayAfterFocuse = true;
				audioLong = bundle.getInt("audioLong");
				// A prepared player resumes in place for live streams or when audioLong is above
				// 100; otherwise the item is prepared from its URL. Example: an on-demand item
				// with audioLong 0 goes to playMusic and starts from its saved position or the
				// beginning.
				if(mediaPlayer != null && !isPreparing){
					if("liveAudio".equals(playStyle)){
						playServicePlay();
					}else if (audioLong > 100){
						playServicePlay();
					}else{
						playMusic();
					}
					Log.i(TAG, "暂停后播放");
				}else{
					Log.i(TAG, "首次播放，需要准备连接");
					playStatus = "isPreparing";
					// A visit is recorded only on this first-play path, not on resume.
					new CustomerVisitService().addVisit(this, playStyle, nowPlayAudio);
					playMusic();
				}
			}else if (play.equals("errorLoad")) {
				playMusic();
			}else if (play.equals("seekTo")) {
				// The seek marks the player not ready until onSeekComplete clears isPreparing
				// again.
				isPreparing = true;
				setIsPlaying(false);
				int seekTo = bundle.getInt("seekTo");
				mediaPlayer.seekTo(seekTo);
			}else if (play.equals("listLoad")) {
				sendPlayTip("加载节目");
				// Swaps the previous item back in just long enough for writeLoadLogPlayNext to log
				// its URL and position, then restores the new item before preparing it.
				AudioBean nextAudio = nowPlayAudio;
				if(previousAudio != null){
					nowPlayAudio = previousAudio;
				}
				writeLoadLogPlayNext();
				nowPlayAudio = nextAudio;
				playMusic();
			}
		}
		
		
		return super.onStartCommand(intent, flags, startId);
	}

	
	private String nowPlayChannel= null;
	private String nowPlayChannelName= null;
	
	public String getNowPlayChannel() {
		return nowPlayChannel;
	}

	public void setNowPlayChannel(String nowPlayChannel) {
		this.nowPlayChannel = nowPlayChannel;
	}

	public String getNowPlayChannelName() {
		return nowPlayChannelName;
	}

	public void setNowPlayChannelName(String nowPlayChannelName) {
		this.nowPlayChannelName = nowPlayChannelName;
	}



	/**
	 * Starts the prepared player and refreshes the notification; setIsPlaying must come before
	 * creatNotification because changeRemoteViewbutton picks the button icon from isPlaying. Live
	 * streams title the notification with the channel name, other items with their own name and
	 * column.
	 */
	public void playServicePlay() {

		mediaPlayer.start();
		this.setIsPlaying(true);
		isPreparing = false;
		sendPlayTip("play");
		if("liveAudio".equals(playStyle)){
			creatNotification(nowPlayChannelName);
		}else{
			creatNotification();
		}
	}
	
	/**
	 * Mirrors playServicePlay with the pause icon and tip; with no player it does nothing.
	 */
	public void playServicePause(){
		if(mediaPlayer != null){
			mediaPlayer.pause();
			this.setIsPlaying(false);
			sendPlayTip("pause");
			if("liveAudio".equals(playStyle)){
				creatNotification(nowPlayChannelName);
			}else{
				creatNotification();
			}
		}
	}

	/**
	 * Stops both handler loops and the button receiver, then saves the position and logs the end
	 * while the player still exists, since both read its position, before releasing it and giving
	 * up audio focus.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "LiveAudioPlayService destroy.");
		handler.removeCallbacks(runnable);
		mi2PlayHandler.removeCallbacks(updateThread);
		if(bReceiver != null){
			unregisterReceiver(bReceiver);
			bReceiver = null;
		}
		jjpdAudioServie = null;
		clearLiveAudioNotification();
		if(mediaPlayer != null){
			savePlayLong();
			writeLoadLogPlayNext();
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}else{
			PrintLog.printError(TAG, "LiveAudioPlayService destroy,but mediaPlayer is null.");
		}
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.abandonAudioFocus(this);
	}
	
	/**
	 * Stores the resume position only for "audio" items, under a key built from customer id and
	 * audio id. A position of 100 ms or less stores -1, which okToPlayPrepare treats as nothing to
	 * resume because it seeks only above 100.
	 */
	public void savePlayLong(){
		//保存播放时长
		if(mediaPlayer != null && "audio".equals(playStyle)){
			if(mediaPlayer.getCurrentPosition()>100){
				PrintLog.printError(TAG, "续播时间："+mediaPlayer.getCurrentPosition());
				SharedPreUtils.setIntToPre(LiveAudioPlayService.this, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+"audio"+nowPlayAudio.getAudioId() ,mediaPlayer.getCurrentPosition());
			}else{
				SharedPreUtils.setIntToPre(LiveAudioPlayService.this, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+"audio"+nowPlayAudio.getAudioId() ,-1);
			}
		}
	}
	
	/**
	 * Sends an end-of-play log with the item URL and current position when the network is up; it
	 * reads mediaPlayer and nowPlayAudio, so both must be set.
	 */
	public void writeLoadLogPlayNext(){
		//记录结束播放的日志
		if(CommonUtils.isNetOk(this)){
			PrintLog.printError(TAG, "退出观看时间："+mediaPlayer.getCurrentPosition());
			new CustomerVisitService().addLoadLog(this, nowPlayAudio.getAudioUrl(),
					mediaPlayer.getCurrentPosition(),
					"{'playLog':[" + "{'load':" + "0" + "}" + "]}");
		}
	}
	
	/**
	 * Marks preparation before the asynchronous prepare so that commands and focus gains arriving
	 * meanwhile do not call start.
	 */
	private void playMusic(){
		isPreparing = true;
		Log.i(TAG, "playMusic");
		prepareAsyncAndSetListeners(nowPlayAudio.getAudioUrl());
	}
	
	

	/**
	 * Stops progress ticks and fully releases any old player before creating the new one, so only
	 * one player exists at a time.
	 */
	private void prepareAsyncAndSetListeners(String playUrl) {
			Log.i(TAG, "添加mediaplayer监听");
			if (mediaPlayer != null) {
				handler.removeCallbacks(runnable);
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			// Listeners are attached before prepareAsync so the prepared or error callback cannot
			// be missed. If setDataSource or prepareAsync throws, the failure is logged and
			// broadcast as an error, and the steps below still run.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(onPreparedListen);
			mediaPlayer.setOnErrorListener(onErrorListener);
			mediaPlayer.setOnInfoListener(onInfoListener);
			mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
			mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
			mediaPlayer.setOnCompletionListener(onCompleteListener);
			sendPlayTip("加载节目");
			try {
				mediaPlayer.setDataSource(playUrl);
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
				PrintLog.printError(TAG, "播放错误"+e.getMessage());
				playStatus = "errorLoad";
				errorPlay();
			}
			//记录开始播放的日志
			creatVis();
			// Restarts the counter that the progress runnable adds 1000 to on each tick.
			playLong = 0;
		
		
	}
	
   
    // 发送广播，让Activity来接收
    private void sendPlayTip(String playTip) {
        // Receivers get the state text in the playTip extra, such as "play" or "pause".
        Intent intent = new Intent(AudioPlayTip);
        intent.putExtra("playTip", playTip);
        sendBroadcast(intent);
    }
    
    public void sendPlayError(String playTip) {
        Intent intent = new Intent(AudioPlayError);
        intent.putExtra("playTip", playTip);
        sendBroadcast(intent);
    }
	
	 /**
	  * Sent only when buffering starts, from onInfo.
	  */
	 public void sendPlayBuffer(String playTip) {
		 Log.i(TAG, "playToBuffer==========");
		 Intent intent = new Intent(AudioPlayBuffer);
	     intent.putExtra("playTip", playTip);
	     sendBroadcast(intent);
	 }
	 
	@Override
	public void onAudioFocusChange(int focusChange) {
		// Focus gain restores full volume and resumes only if the resume flag is set: with no
		// player it prepares anew, with a prepared player it starts, and while preparing it waits
		// for the prepared callback.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN: // 获得焦点
			Log.i(TAG, "监听音频焦点变化：已获得了音频焦点");
			if(mediaPlayer != null){
				mediaPlayer.setVolume(1.0f, 1.0f);
			}
			if(isCanPlayAfterFocuse ){
				if(mediaPlayer == null){
					playMusic();
				}
				else if(!isPreparing){
					playServicePlay();
				}
			}
			break;
		// Permanent loss of a playing player sends a tip to reset the activity's button, then runs
		// onDestroy, which saves the position and releases the player.
		case AudioManager.AUDIOFOCUS_LOSS: // 失去焦点
			Log.i(TAG, "监听音频焦点变化：必须停止所有的音频播放");
			if (mediaPlayer != null) { 
				if (mediaPlayer.isPlaying()) {
					sendPlayTip("还原按钮");
					this.onDestroy();
				}
			}
			break;
		// Transient loss pauses but keeps the player, and the resume flag stays as it was, so a
		// later gain can restart playback.
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:// 短暂性丢失焦点
			Log.i(TAG, "监听音频焦点变化：可以保留你的资源");
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					playServicePause();
				}
			}
			break;
		// Ducking keeps playback at volume 0.1 on both channels until a gain restores 1.0.
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK://瞬间丢失焦点
			Log.i(TAG, "临时性的丢掉了音频焦点，但是你被允许继续以低音量播放");
			if (mediaPlayer != null)
				if (mediaPlayer.isPlaying()) {
					switch(focusChange){
					case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
						mediaPlayer.setVolume(0.1f, 0.1f);
						break;
					}
				}
			break;
		}
	}
	
	/**
	 * Marks the player prepared and playing and tells the activity.
	 */
	private void okToPlay(){
		Log.i(TAG, "okToPlay==========");
		playStatus = "hasPrepared";
		isPreparing = false;
		this.setIsPlaying(true);
		sendPlayTip("正在播放");
	}
	
	private Handler mi2PlayHandler = new Handler();
	/**
	 * Polls every 100 ms after preparation until the position passes the saved resume point by
	 * more than 100 ms, then clears isPreparing and stops. Example: a saved 30000 ends the polling
	 * once the position exceeds 30100; with -1 saved the threshold is 99.
	 */
	Runnable updateThread =new Runnable(){ 
	    public void run(){ 
	    	int watchTime = SharedPreUtils.getPreIntInfo(LiveAudioPlayService.this, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+"audio"+nowPlayAudio.getAudioId());
	        if(mediaPlayer!=null && mediaPlayer.getCurrentPosition() > watchTime+100){  
	        	isPreparing = false;
        		Log.i(TAG, "mi2PlayHandler okToPlay==========");
	        	mi2PlayHandler.removeCallbacks(updateThread); 
	        }else{
	        	mi2PlayHandler.postDelayed(updateThread, 100);  
	        } 
	    } 
	}; 
	 
	
	
	/**
	 * Runs right after onPrepared has started the player; the polling runnable is posted for every
	 * style and reads the saved position of nowPlayAudio.
	 */
	private void okToPlayPrepare(){
		mi2PlayHandler.post(updateThread);//读取续播时间
		
		// Only on-demand items get the one-second progress broadcasts. For "audio" with a saved
		// position above 100 ms, the player is marked prepared and playing after the seek, and
		// isPreparing is then cleared by onSeekComplete or updateThread.
		if(!"liveAudio".equals(playStyle)){
			handler.postDelayed(runnable, 1000);
			// Example: a saved 45000 for an "audio" item seeks to 45000 ms; a saved -1, -2 or any
			// value of 100 or less starts from the beginning through okToPlay.
			int watchTime = SharedPreUtils.getPreIntInfo(this, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+"audio"+nowPlayAudio.getAudioId());
			if("audio".equals(playStyle) && watchTime > 100 ){
				mediaPlayer.seekTo(watchTime);
				playStatus = "hasPrepared";
				setIsPlaying(true);
				sendPlayTip("正在播放");
			}else{
				Log.i(TAG, "audio okToPlay==========");
				okToPlay();
			}
		}else{
			Log.i(TAG, "liveAudio okToPlay==========");
			okToPlay();
		}
	}
	
	
	/**
	 * Broadcasts the error with the tag as its text and stops the progress ticks; the player
	 * itself is left as it is.
	 */
	private void errorPlay(){
		Log.i(TAG, "playToError==========");
		sendPlayError(TAG);
		handler.removeCallbacks(runnable);;
	}
	
	/**
	 * Allows three reconnects: with rePlayTime at 0, 1 and 2 it prepares again and counts up; at 3
	 * it only logs.
	 */
	private void rePlayMusic() {
		if(rePlayTime < 3){
			Log.i(TAG, "重新连接");
			playMusic();
			rePlayTime ++ ;
		}else{
			Log.i(TAG, "不重新连接");
		}
	}
	
	/**
	 * Relies on the static audio activity instance to pick and start the next item.
	 */
	private void next(){
		AudioPlayerActivity.audioInstance.playNextAudio();
	}
	
	// 以广播的形式，将改变的真实时间发送出去
	int playLong = 0;
	private Handler handler = new Handler() {
	};
	/**
	 * Once posted by okToPlayPrepare, reposts itself every second while a player exists and
	 * canSendBroadcast is true, broadcasting the position and duration in milliseconds; otherwise
	 * it removes itself.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() { 

			if (mediaPlayer != null && canSendBroadcast) {
				playLong += 1000;
				int nowLength = mediaPlayer.getCurrentPosition();
				int audioLength = mediaPlayer.getDuration();
				Intent intent = new Intent(AudioPlayToChangeReleasedTime);
				intent.putExtra("playLong", nowLength);
				intent.putExtra("audioLength", audioLength);
				sendBroadcast(intent);
				handler.postDelayed(this, 1000);
			} else {
				handler.removeCallbacks(runnable);
			}
		}
	};

	private void updateWidget(Context con) {

	}
	
	/**
	 * Reports a start visit only when there is an item with an audio id.
	 */
	public void creatVis() {
		if(nowPlayAudio!=null && nowPlayAudio.getAudioId() != null){
			CommonDoBack.startVisitVideo(this, "audio", nowPlayAudio.getAudioId(), nowPlayAudio.getColumnID());
		}
	}
	
	public void setStartTime() {
		try {
			startTime = df.parse(df.format(new Date())).getTime();
		} catch (ParseException e) {
			startTime = 0;
		}
	}
	
	/**
	 * Builds the live-stream notification: channel name as title, a play/pause button only, and a
	 * tap that opens the live player activity; changeRemoteViewbutton then sets the icon and posts
	 * it. It reads nowPlayAudio for the column name, so an item must be set.
	 */
	public void creatNotification(String nowPlayChannelName){
		initButtonReceiver();
		
		// The manager is fetched again on each build, and it is the one clearLiveAudioNotification
		// cancels through.
		if(audioNotification!=null){
			audioNotification=null;
		}
		audioNotification = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(LiveAudioPlayService.this);
		/***** 定义一个通知 *****/
		mRemoteViews = new RemoteViews("com.ixtalor.sdjjpd",R.layout.notification_view);
		mRemoteViews.setImageViewResource(R.id.notification_image,R.drawable.weixin);
		mRemoteViews.setTextViewText(R.id.program_title, nowPlayChannelName);
		//小模版
		smallRemoteViews = new RemoteViews("com.ixtalor.sdjjpd",R.layout.smallnotification_view);
		smallRemoteViews.setTextViewText(R.id.program_title, nowPlayChannelName);
		smallRemoteViews.setTextViewText(R.id.channel_name, nowPlayAudio.getColumnName());
		
		
		//点击暂停
		Intent buttonIntent = new Intent(ACTION_BUTTON);
	    buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_PALY_ID);
	    // The button id doubles as the request code, keeping each button's PendingIntent separate;
	    // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
	    PendingIntent intent_paly = PendingIntent.getBroadcast(this, BUTTON_PALY_ID,buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    mRemoteViews.setOnClickPendingIntent(R.id.btn_custom_play, intent_paly);
	    smallRemoteViews.setOnClickPendingIntent(R.id.btn_custom_play, intent_paly);
	  
	    /********** 调用显示通知栏 ************/
		Intent liveNotificationIntent = new Intent(this, LiveAudioPlayerActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, liveNotificationIntent, 0);
	    mRemoteViews.setOnClickPendingIntent(R.id.notificationview, contentIntent);
	    smallRemoteViews.setOnClickPendingIntent(R.id.notificationview, contentIntent);
	    changeRemoteViewbutton();
	
	}
	
	private void setContetView(Notification notification){
		/***** 更新通知栏 显示模板 *****/
		RemoteViews contentView = new RemoteViews("com.ixtalor.sdjjpd",R.layout.notification_view);
		contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
		contentView.setTextViewText(R.id.text, nowPlayChannelName);
		notification.contentView = contentView;
	}
	
	/**
	 * Cancels id 1, the id changeRemoteViewbutton posts under; before any notification is built
	 * there is nothing to cancel.
	 */
	public void clearLiveAudioNotification(){
		if(audioNotification!=null){
			Log.i(TAG, "去除通知栏.");
			audioNotification.cancel(1);
		}
	}
	
	/**
	 * Reports live listening length in whole seconds, but only for two fixed channel names; any
	 * other name reports nothing. Example: a start of 12:00:00 and an end of 12:05:30 report 330.
	 */
	public void setEndTime() {
		try {
			endTime = df.parse(df.format(new Date())).getTime();
		} catch (ParseException e) {
			endTime = 1;
		}
		if(nowPlayChannelName != null){
			if(nowPlayChannelName.equals("FM 98.6")){
				CommonDoBack.endVisitVideo(this, "sdjjpd98", "liveAudio", "4", String.valueOf((endTime - startTime)/1000));
			}else if(nowPlayChannelName.equals("FM 96")){
				CommonDoBack.endVisitVideo(this, "sdjjpd96", "liveAudio", "4", String.valueOf((endTime - startTime)/1000));
			}
		}
	}
	
	/**
	 * Reports the on-demand listening length in whole seconds under the current item's id,
	 * measured from the last recorded startTime.
	 */
	public void setAudioEndTime() {
		try {
			endTime = df.parse(df.format(new Date())).getTime();
		} catch (ParseException e) {
			endTime = 1;
		}
		if(nowPlayAudio != null){
			CommonDoBack.endVisitVideo(this, nowPlayAudio.getAudioId(), "audio", "4", String.valueOf((endTime - startTime)/1000));
		}
	}

	
	
	public static Boolean getIsPlaying() {
		return isPlaying;
	}

	/**
	 * Shared flag that changeRemoteViewbutton reads to choose between the stop and play icons.
	 */
	public static void setIsPlaying(Boolean isPlaying) {
		LiveAudioPlayService.isPlaying = isPlaying;
	}


	
	/**
	 * Builds the on-demand notification with previous, play/pause and next buttons and a tap that
	 * opens the audio player activity with fromNotification set. The cover bitmap is loaded from
	 * the item's column image path before the views are filled.
	 */
	@SuppressLint("NewApi")
	public void creatNotification(){
		initButtonReceiver();
		
		if(audioNotification!=null){
			audioNotification=null;
		}
		audioNotification = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(LiveAudioPlayService.this);
		/***** 定义一个通知 *****/
		mRemoteViews = new RemoteViews("com.ixtalor.sdjjpd",R.layout.notification_view);
		//小模版
		smallRemoteViews = new RemoteViews("com.ixtalor.sdjjpd",R.layout.smallnotification_view);
		smallRemoteViews.setTextViewText(R.id.program_title, nowPlayAudio.getAudioName());
		smallRemoteViews.setTextViewText(R.id.channel_name, nowPlayAudio.getColumnName());
		

		columnImg = nowPlayAudio.getSonTypeImg();
		// Relative image paths get the fixed host prefix; paths that already start with it are
		// left as they are.
		if(!columnImg.startsWith("http://s.allook.cn/")){
			columnImg = "http://s.allook.cn/" + columnImg;
		}
		Log.e(TAG, "columnImg:"+columnImg);
		Bitmap bitmap = AsyncImageLoader.loadImageBmapFromSdOrUrl(LiveAudioPlayService.this, columnImg);;
		mRemoteViews.setImageViewBitmap(R.id.notification_image, bitmap);
		mRemoteViews.setTextViewText(R.id.program_title, nowPlayAudio.getAudioName());
		mRemoteViews.setTextViewText(R.id.channel_name, nowPlayAudio.getColumnName());
		
		final AudioBean notificationAudioBean = new AudioBean();
		notificationAudioBean.setAudioId(nowPlayAudio.getAudioId());
		notificationAudioBean.setAudioImg(nowPlayAudio.getAudioImg());
		notificationAudioBean.setAudioName(nowPlayAudio.getAudioName());
		notificationAudioBean.setAudioUrl(nowPlayAudio.getAudioUrl());
		notificationAudioBean.setColumnID(nowPlayAudio.getColumnID());
		notificationAudioBean.setColumnName(nowPlayAudio.getColumnName());
		notificationAudioBean.setIsMonth(nowPlayAudio.getIsMonth());
		notificationAudioBean.setEnd(nowPlayAudio.getEnd());
		notificationAudioBean.setPlayTime(nowPlayAudio.getPlayTime());
		
		//点击上一首
		Intent buttonIntent = new Intent(ACTION_BUTTON);
	    // One Intent is reused for all three buttons; each PendingIntent keeps the extras as they
	    // stood when it was created, and the distinct request codes keep the three apart.
	    buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_PREV_ID);
        PendingIntent intent_prev = PendingIntent.getBroadcast(this, BUTTON_PREV_ID,buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.btn_custom_prev, intent_prev);
        
    	//点击暂停
        buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_PALY_ID);
        PendingIntent intent_paly = PendingIntent.getBroadcast(this, BUTTON_PALY_ID,buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.btn_custom_play, intent_paly);
        smallRemoteViews.setOnClickPendingIntent(R.id.btn_custom_play, intent_paly);
        
        //点击下一首
        buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_NEXT_ID);
        PendingIntent intent_next = PendingIntent.getBroadcast(this, BUTTON_NEXT_ID,buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.btn_custom_next, intent_next);
        smallRemoteViews.setOnClickPendingIntent(R.id.btn_custom_next, intent_next);
        
      
        
        /********** 调用显示通知栏 ************/
		Intent AudioNotificationIntent = new Intent(this, AudioPlayerActivity.class);
		AudioNotificationIntent.putExtra("fromNotification", "true");
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, AudioNotificationIntent, 0);
        mRemoteViews.setOnClickPendingIntent(R.id.notificationview, contentIntent);
        smallRemoteViews.setOnClickPendingIntent(R.id.notificationview, contentIntent);
        changeRemoteViewbutton();
	
	}

	/**
	 * Registers the button receiver once; the null check makes the repeated calls from every
	 * notification build do nothing.
	 */
	public void initButtonReceiver() {
		if(bReceiver==null){
			bReceiver = new ButtonBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION_BUTTON);
			registerReceiver(bReceiver, intentFilter);
		}
	}

	/**
	 * Picks the stop or play icon from isPlaying, then builds and posts the notification under id
	 * 1 as ongoing and not clearable. It needs mBuilder, both RemoteViews and audioNotification
	 * from a creatNotification call. The small layout becomes the normal view, and the large one
	 * becomes the expanded view only when Constants.version is Jelly Bean or later.
	 */
	@SuppressLint("NewApi")
	public void changeRemoteViewbutton() {
		if (isPlaying){
		    mRemoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.bt_renwulan_stop);
		    smallRemoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.bt_renwulan_stop);
		}else{
			mRemoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.bt_renwulan_play);
			smallRemoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.bt_renwulan_play);
		}
		mBuilder.setContent(mRemoteViews)
				.setWhen(System.currentTimeMillis())
                .setTicker("正在播放")
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setOngoing(true)
				.setSmallIcon(R.drawable.ic_launcher);
		Notification notify = mBuilder.build();
		if(Constants.version >= Build.VERSION_CODES.JELLY_BEAN){
			notify.bigContentView = mRemoteViews;
		}
		notify.contentView = smallRemoteViews;
		notify.flags = Notification.FLAG_NO_CLEAR;
		audioNotification.notify(1, notify);
	}
	
	
	/**
	 * Turns notification button clicks into calls on the player activities through their static
	 * instances; play/pause goes to the live activity for liveAudio and to the audio activity
	 * otherwise.
	 */
	public class ButtonBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(ACTION_BUTTON)){
				//通过传递过来的ID判断按钮点击
			int buttonId = intent.getIntExtra(INTENT_BUTTONID_TAG, 0);
			switch (buttonId) {
				case BUTTON_PREV_ID:
					Log.d(TAG, "上一首");
					Toast.makeText(getApplicationContext(), "上一首", Toast.LENGTH_SHORT).show();
					AudioPlayerActivity.audioInstance.playPreAudio();
					break;
				case BUTTON_PALY_ID:
					String play_status = "";
					Log.d(TAG, play_status);
					if(playStyle!=null && playStyle.equals("liveAudio")){
						// Without a live activity instance the click has no effect.
						if(LiveAudioPlayerActivity.audioPlayInstance != null){
							LiveAudioPlayerActivity.audioPlayInstance.onPlayPauseClick();
						}
					}else{
						AudioPlayerActivity.audioInstance.onPlayPauseClick();
					}
					break;
				case BUTTON_NEXT_ID:
					Log.d(TAG, "下一首");
					Toast.makeText(getApplicationContext(), "下一首", Toast.LENGTH_SHORT).show();
					AudioPlayerActivity.audioInstance.playNextAudio();
					break;
				default:
					break;
				}
									
				// The receiver is dropped after every handled click and a new one registered at
				// once: the notification the click rebuilt has no other. Only the "Receiver not
				// registered" failure is swallowed; any other IllegalArgumentException is rethrown.
				try{
					unregisterReceiver(bReceiver);
					bReceiver=null;
					initButtonReceiver();
				}catch(IllegalArgumentException e){
					if(!e.getMessage().contains("Receiver not registered"))  
				    {  
				        throw e;  
				    }  
				}
				
			}
		}

	}
	
	
	/**
	 * Starts playback as soon as preparation finishes, then hands off to okToPlayPrepare for the
	 * resume seek and progress ticks.
	 */
	private MediaPlayer.OnPreparedListener onPreparedListen = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			if (LiveAudioPlayService.mediaPlayer != null) {
				LiveAudioPlayService.mediaPlayer.start();
				okToPlayPrepare();
			}
		}
	};
	
	/**
	 * Returning false leaves the error unhandled, so MediaPlayer calls the completion listener
	 * next; playStatus is set to errorLoad first, so that listener does not move to the next item.
	 */
	private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
		@Override 
		public boolean onError(MediaPlayer mp, int what, int extra) {
			PrintLog.printError("playaudio error", what+"");
			playStatus = "errorLoad";
			errorPlay();
			return false;
		}
	};
	
	/**
	 * For live streams, completion marks the load as failed. For other items, with the network
	 * usable and no load error, it stores -2 as the saved position so the item next starts from
	 * zero, then moves to the next item.
	 */
	private MediaPlayer.OnCompletionListener onCompleteListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			PrintLog.printError(TAG, "播放完成");
			if("liveAudio".equals(LiveAudioPlayService.playStyle)){
				LiveAudioPlayService.playStatus = "errorLoad";
			}
			if(!"liveAudio".equals(LiveAudioPlayService.playStyle)){
				if(NetStateRecevier.netCanUse && !"errorLoad".equals(LiveAudioPlayService.playStatus)){
					SharedPreUtils.setIntToPre(LiveAudioPlayService.jjpdAudioServie, "videoWatchTime"+ApplicationHelper.getApplicationHelper().getCustomerId()+"audio"+nowPlayAudio.getAudioId() ,-2);
					LiveAudioPlayService.isPreparing = true;
					LiveAudioPlayService.setIsPlaying(false);
					next();
				}
			}
		}
	};
	
	/**
	 * Any buffering progress marks the status as buffering, whatever the percent.
	 */
	private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			playStatus = "isBuffering";
		}
	};
	
	private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			LiveAudioPlayService.isPreparing = false;
			PrintLog.printError(TAG, "拖动缓冲");
		}
	};
	
	/**
	 * Buffering start marks the player not ready and not playing and broadcasts it; buffering end
	 * clears isPreparing and, if the player is running, reports play again. Returning false leaves
	 * other info codes unhandled.
	 */
	private MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			PrintLog.printError(TAG, "arg1:"+what+"---arg2:---"+extra);
			if (what==MediaPlayer.MEDIA_INFO_BUFFERING_START){
				PrintLog.printError(TAG, "开始缓冲");
				isPreparing = true;
				setIsPlaying(false);
				sendPlayBuffer("isBuffering");
			}
			else if (what==MediaPlayer.MEDIA_INFO_BUFFERING_END){
				PrintLog.printError(TAG, "缓冲结束");
				isPreparing = false;
				if( mediaPlayer.isPlaying()){
					PrintLog.printError(TAG, "去除正在加载 ");
					sendPlayTip("play");
					setIsPlaying(true);
				}
			}
			return false;
		}
	};



	

}
