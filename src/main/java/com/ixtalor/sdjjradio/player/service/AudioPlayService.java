/*
 * An Android started service that owns the single static MediaPlayer and plays either live
 * channels or on-demand audio items. Each start intent carries an "AudioView" bundle whose "play"
 * command chooses pause, resume, reload, seek or playlist load. Every reload goes through
 * prepareAsyncAndSetListeners, which releases any old player and builds a new one; onPrepared then
 * starts playback and a one-second progress loop. State is shared through static flags (isPlaying,
 * isPreparing, playStatus) and through broadcasts (tip, error, buffer, progress) that other
 * components listen for. Audio focus changes pause, duck, resume or tear down the player, and
 * visit start and end times are reported through CommonDoBack.
 */
package com.ixtalor.sdjjradio.player.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.player.LiveAudioPlayerActivity;
import com.ixtalor.sdjjradio.pojos.AudioBean;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.ixtalor.sdjjradio.utils.NetStateRecevier;
import com.ixtalor.sdjjradio.utils.PrintLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AudioPlayService extends Service implements
		AudioManager.OnAudioFocusChangeListener {

	/**
	 * Shared by the whole app through the static field; it is null before the first prepare and
	 * after onDestroy, so every caller must check for null.
	 */
	public static MediaPlayer mediaPlayer;
	public static String AudioPlayToChangeReleasedTime = "com.sdjjgb.AudioPlayBroadcast";
	public static String AudioPlayTip = "com.sdjjgb.AudioPlayTip";
	public static String AudioPlayError = "com.sdjjgb.AudioPlayError";
	public static String AudioPlayBuffer = "com.sdjjgb.AudioPlayBuffer";
	public static int playingId = 0;
	// 播放状态
	public static String playStatus; // 'hasPrepared' 'isBuffering' 'errorLoad'
										// 'isPreparing'
	public static Boolean isPreparing = true;
	public static Boolean isPlaying = false;
	//是否可以发送播放器状态数据
	public static boolean canSendBroadcast = false;
	//系统中断之后是否还需要继续播放
	public static boolean isCanPlayAfterFocuse = false;
	/**
	 * 播放样式*/
	public static String playStyle = "audio";
	private String TAG = "LiveAudioPlayService";
	private final String programTyp = "liveAudio";
	public static final String WIDGET_PACKAGE = "mediaplayer";
	public static final String WIDGET_CLASS = "widget.mediaplayerWidgetProvider";
	public static final String ACTION_WIDGET_UPDATE = "widget.UPDATE";
	private AudioBean currentVideo;
	/**
	 * 直播音频下，保存当前播放的频道*/
	private String nowPlayChannel = null;
	/**
	 * 直播音频下，保存当前播放的频道名称*/
	private String nowPlayChannelName = null;
	
	/** 音频 or 视频 开始访问时间*/
	private long startTime = 0;
	/** 音频 or 视频 结束访问时间*/
	private long endTime = 0;
	
	/**
	 * Formatting then parsing with this pattern drops the milliseconds, so 12:00:00.750 becomes
	 * 12:00:00.000 and durations are counted in whole seconds.
	 */
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// 连接超时时间
	private static final int CONNECTION_TIME_OUT = 10000;
	private ArrayList<AudioBean> mMediaList;
	public static AudioPlayService jjpdAudioServie = null;
	
	// 当前播放节目的具体信息
	private AudioBean nowPlayAudio;
	/**
	 * Playlist walked by next(); it starts empty, so the size check there runs without a null
	 * check.
	 */
	private List<AudioBean> childList = new ArrayList<AudioBean>();
	
	// 播放视频的text
	private MediaStore.Audio.Media mCurrentMedia;
	// 重新连接次数
	private int rePlayTime = 0;
	// 由于网络不足卡顿的休息的时间
	private int waitTime = 0;
	// 保存当前播放视频的播放时间是否改变
	int playLong = 0;
	// 通知栏显示
	private NotificationManager audioNotification;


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

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStart");
		// Static handle that other classes use to reach the running service; it is refreshed on
		// every start command and cleared in onDestroy.
		jjpdAudioServie = this;
		
		try {
			// Records the visit start time truncated to whole seconds, or 0 if parsing fails; the
			// channel is copied from the player activity only when that activity instance exists.
			startTime = df.parse(df.format(new Date())).getTime();
			if(LiveAudioPlayerActivity.audioPlayInstance!=null){
				nowPlayChannel = LiveAudioPlayerActivity.audioPlayInstance.getNowPlayChannel();
				nowPlayChannelName = LiveAudioPlayerActivity.audioPlayInstance.getNowPlayChannelName();
			}
		} catch (ParseException e) {
			startTime = 0;
		}
		
		// With a null intent, no command runs and only the start time is recorded.
		if (intent != null) {
			// The bundle must contain "play" and "audioBean", because both are dereferenced below
			// without a check.
			Bundle bundle = intent.getBundleExtra("AudioView");
			playStyle = bundle.getString("playStyle");
			String play = bundle.getString("play");
			String isPrepare = bundle.getString("isPreparing");
			// isPreparing becomes true only when the "isPreparing" extra is present, whatever its
			// value; otherwise the previous value is kept.
			if (isPrepare != null) {
				isPreparing = (isPrepare != null) ? true : false;
			}
			nowPlayAudio = (AudioBean) bundle.getSerializable("audioBean");
			PrintLog.printError(TAG, "currentAudio :" + nowPlayAudio);
			PrintLog.printError(TAG, "currentAudio :" + nowPlayAudio.getAudioUrl());
			PrintLog.printError(TAG, "play：" + play);
			// 获取系统的音频管理器
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			/**
			 * 获取焦点并设置监听 audio_stream_type_music: 音乐回放即媒体音量
			 * audiomanager.audiofocus_gain : 可预知的长时间占用播放焦点
			 */
			int result = audioManager.requestAudioFocus(this,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
			// 如果是点击暂停或断开连接则暂停播放
			if (play.equals("pause") || play.equals("neterror")) {
				// Clearing this flag stops a later AUDIOFOCUS_GAIN from restarting playback that
				// the user or the network stopped.
				isCanPlayAfterFocuse = false;
				if(mediaPlayer!=null){
					if (mediaPlayer.isPlaying()) {
						PrintLog.printError(TAG, "暂停播放");
						playServicePause();
					}
				}else{
					PrintLog.printError(TAG, "mediaPlayer in null 无法暂停");
				}
			} else if (play.equals("playing")) {
				// Playing requires focus; if focus is denied, the method returns without touching
				// the player or the resume flag.
				if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
					PrintLog.printError(TAG, "不能获得音频焦点");
					return super.onStartCommand(intent, flags, startId);
				} else {
					isCanPlayAfterFocuse = true;
				}
				// Saved position in milliseconds: 5000 resumes with start(), while 50 (100 or
				// less) rebuilds the player from the beginning of the URL.
				int audioLong = bundle.getInt("audioLong");
				// 暂停后点击播放
				if (mediaPlayer != null && !isPreparing) {
					// Live streams cannot seek, so a live stream always resumes with start(),
					// whatever audioLong is.
					if ("liveAudio".equals(this.playStyle)) {
						// 直播不能seek，只能暂停
						playServicePlay();
					} else {
						if (audioLong > 100) {
							// 如果时长大于100毫秒直接继续播放
							playServicePlay();
						} else {
							// 如果时长小于100毫秒，mediaplayer reset,重新加载
							playMusic();
						}
					}
					Log.i(TAG, "暂停后播放");
				} else {
					// 首次播放或者仍在准备中
					Log.i(TAG, "首次播放，需要准备连接");
					playStatus = "isPreparing";
					// 首次按播放或者点击重新加载，都会重新加载playMusic
					playMusic();
				}
			} else if (play.equals("errorLoad")) {
				// 如果是报错则重新加载
				playMusic();
			} else if (play.equals("seekTo")) {
				// isPreparing stays true until onSeekComplete clears it; this branch needs an
				// existing mediaPlayer.
				isPreparing = true;
				isPlaying = false;
				int seekTo = bundle.getInt("seekTo");
				mediaPlayer.seekTo(seekTo);
			} else if (play.equals("listLoad")) {
				sendPlayTip("加载节目");
				// 点击播放列表或者前进后退
				playMusic();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	
			
			///////////////////////////////直播频道获取与设置//////////////////////////////////////
	
			/**
			 * 获得当前播放的频道
			 * @return
			 */
			public String getNowPlayChannel(){
				return this.nowPlayChannel;
			}
			
			/**
			 * 设置当前播放的频道
			 * @param channel
			 */
			public void setNowPlayChannel(String channel){
				this.nowPlayChannel = channel;
			}
			
			
			/**
			 * 获得当前播放的频道名称
			 * @return
			 */
			public String getNowPlayChannelName(){
				return this.nowPlayChannelName;
			}
			
			/**
			 * 设置当前播放的频道名称
			 * @param channelName
			 */
			public void setNowPlayChannelName(String channelName){
				this.nowPlayChannelName = channelName;
			}
			
			/**
			 * Needs a non-null player that is prepared or paused; it updates the static flags and
			 * tells listeners with a "play" tip.
			 */
			public void playServicePlay(){
				mediaPlayer.start();
				isPlaying = true;
				isPreparing = false;
				sendPlayTip("play");
			}
			
			/**
			 * Leaves isPreparing untouched, so the "playing" command later resumes with start()
			 * instead of reloading.
			 */
			public void playServicePause(){
				mediaPlayer.pause();
				isPlaying = false;
				sendPlayTip("pause");
			}
	
	
	
	
	//////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onDestroy() {
		// Stops the progress loop, drops the static instance and the notification, releases the
		// player and gives up focus; onAudioFocusChange also calls it directly, and that direct
		// call does not stop the service itself.
		super.onDestroy();
		Log.i(TAG, "LiveAudioPlayService destroy.");
		// 移除handler
		handler.removeCallbacks(runnable);
		jjpdAudioServie = null;
		// 去除通知栏直播即在播
		clearLiveAudioNotification();
		
		// 释放mediaplayer
		if (mediaPlayer != null) {
			// stop, reset and release free the native player; setting the field to null makes
			// later null checks see that no player exists.
			mediaPlayer.stop();
			mediaPlayer.reset(); // 停止当前的媒体播放，重置资源
			mediaPlayer.release(); // 释放资源
			mediaPlayer = null;
		}else{
			PrintLog.printError(TAG, "LiveAudioPlayService destroy,but mediaPlayer is null.");
		}
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.abandonAudioFocus(this);
	}

	/**
	 * 播放节目时候设置监听
	 */
	private void playMusic() {
		// Requires nowPlayAudio to be set; the player is always rebuilt from its URL rather than
		// reused.
		isPreparing = true;
		Log.i(TAG, "playMusic");
		prepareAsyncAndSetListeners(nowPlayAudio.getAudioUrl());
	}

	private void prepareAsyncAndSetListeners(String playUrl) {
		Log.i(TAG, "添加mediaplayer监听");
		// 首先移除handler
		if (mediaPlayer != null) {
			// The progress tick is removed before the release so that it never queries a released
			// player.
			handler.removeCallbacks(runnable);

			mediaPlayer.stop();
			mediaPlayer.reset(); // 停止当前的媒体播放，重置资源
			mediaPlayer.release(); // 释放资源
			mediaPlayer = null;
		}
		// A fresh player gets every listener before setDataSource, so the prepare, error, info and
		// completion callbacks all reach this service.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(onPreparedListen);
		mediaPlayer.setOnErrorListener(onErrorListener);
		mediaPlayer.setOnInfoListener(onInfoListener);
		mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
		mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);// 拖动缓冲监听
		mediaPlayer.setOnCompletionListener(onCompleteListener);// 播放完成监听
		mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
		sendPlayTip("加载节目");
		try {
			mediaPlayer.setDataSource(playUrl);
			// Returns at once; onPrepared or onError follows later on the callback thread.
			mediaPlayer.prepareAsync();// 使用异步缓冲
		} catch (Exception e) {
			e.printStackTrace();
			PrintLog.printError(TAG, "播放错误" + e.getMessage());
			// A failure in setDataSource or prepareAsync is reported like a playback error, and no
			// prepared callback will come.
			playStatus = "errorLoad";
			errorPlay();
		}
		// The visit is reported as soon as loading starts, and playLong is zeroed so that the
		// progress count restarts from 0.
		creatVis();
		// 首先重置playLong使得当前缓冲判断失败
		playLong = 0;
	}

	private MediaPlayer.OnPreparedListener onPreparedListen = new MediaPlayer.OnPreparedListener() {
		// 当音频准备完毕会执行
		@Override
		public void onPrepared(MediaPlayer mp) {
			PrintLog.printError(TAG, "onPrepared");
			playStatus = "hasPrepared";
			// Starts playback as soon as the data is ready, clears the preparing flag and begins
			// the one-second progress broadcasts.
			mediaPlayer.start();
			okToPlay();
			isPreparing = false;
			isPlaying = true;
			// 开始定时发送播放进度
			handler.postDelayed(runnable, 1000);
		}
	};
	private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {

		// return false的时候发出播放完毕广播，然后循环播放
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			PrintLog.printError("playaudio error", what + "");
			playStatus = "errorLoad";
			errorPlay();
			// Returning false makes MediaPlayer also call onCompletion; that listener skips next()
			// because playStatus is now "errorLoad".
			return false;
		}
	};

	/**
	 * Every tip shares the AudioPlayTip action, and receivers tell them apart by the "playTip"
	 * text.
	 */
	private void sendPlayTip(String playTip) {
		Intent intent = new Intent(AudioPlayTip);
		intent.putExtra("playTip", playTip);
		sendBroadcast(intent);
	}

	/**
	 * The error and buffer broadcasts use separate actions but the same "playTip" extra key.
	 */
	public void sendPlayError(String playTip) {
		Intent intent = new Intent(AudioPlayError);
		intent.putExtra("playTip", playTip);
		sendBroadcast(intent);
	}

	public void sendPlayBuffer(String playTip) {
		Log.i(TAG, "playToBuffer==========");
		Intent intent = new Intent(AudioPlayBuffer);
		intent.putExtra("playTip", playTip);
		sendBroadcast(intent);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		// 此处添加播放逻辑
		case AudioManager.AUDIOFOCUS_GAIN:
			Log.i(TAG, "监听音频焦点变化：已获得了音频焦点");
			if (mediaPlayer != null) {
				// Restores full volume in case an earlier duck lowered it to 0.1.
				mediaPlayer.setVolume(1.0f, 1.0f);
			}
			// Resumes only if the last command was "playing": it rebuilds when no player exists,
			// and calls start only when the player is prepared and stopped.
			if (isCanPlayAfterFocuse){
				if (mediaPlayer == null){
					playMusic();
				} else if (!isPreparing && !mediaPlayer.isPlaying()) {
					playServicePlay();
				}
			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			Log.i(TAG, "监听音频焦点变化：可以保留你的资源");
			// A transient loss pauses but keeps isCanPlayAfterFocuse, so the next GAIN resumes
			// playback.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				playServicePause();
			}
			break;
		// 必须停止所有的音频播放
		case AudioManager.AUDIOFOCUS_LOSS:
			Log.i(TAG, "监听音频焦点变化：必须停止所有的音频播放");

			// A permanent loss tears everything down only while audio is playing, and tells the UI
			// to reset its button; if playback is paused, the player is kept.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				sendPlayTip("还原按钮");
				onDestroy();
			}

			break;
		// 临时失去焦点，但允许以低音量继续播放
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			Log.i(TAG, "临时性的丢掉了音频焦点，但是你被允许继续以低音量播放");
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				// Ducking lowers both channels to 10 percent; the GAIN case sets them back to 1.0.
				mediaPlayer.setVolume(0.1f, 0.1f);
			}
			break;
		}
	}

	// MediaPlayer.OnInfoListener 更新视频质量变化响应
	private MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {

			PrintLog.printError(TAG, "arg1:" + what + "---arg2:---" + extra);
			// Buffering marks the player as not playing, so other components see it as loading
			// until BUFFERING_END arrives.
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				PrintLog.printError(TAG, "开始缓冲");
				isPreparing = true;
				isPlaying = false;
				sendPlayBuffer("isBuffering");
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				PrintLog.printError(TAG, "缓冲结束");
				// 播放
				isPreparing = false;
				// The "play" tip is sent only if the player really resumed after buffering.
				if (mediaPlayer.isPlaying()) {
					PrintLog.printError(TAG, "去除正在加载 ");
					sendPlayTip("play");
					isPlaying = true;
				}
			}
			return false;
		}
	};

	private void okToPlay() {
		Log.i(TAG, "okToPlay==========");
		isPreparing = false;
		sendPlayTip("正在播放");
	}

	private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			// Clears the preparing flag set by the seekTo command; isPlaying is left false.
			isPreparing = false;
			PrintLog.printError(TAG, "拖动缓冲");
		}
	};
	private MediaPlayer.OnCompletionListener onCompleteListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Moves to the next item only for on-demand audio with a usable network and no pending
			// error; live streams just stop.
			PrintLog.printError(TAG, "播放完成");
			// 非直播、网络可用且未出错时播放下一条
			if (!"liveAudio".equals(playStyle)
					&& NetStateRecevier.netCanUse
					&& !"errorLoad".equals(playStatus)) {
				isPreparing = true;
				isPlaying = false;
				next();
			}
		}
	};
	private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// Each buffering percentage update overwrites "hasPrepared" with "isBuffering",
			// whatever the percentage.
			playStatus = "isBuffering";
		}
	};
	private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int arg1, int arg2) {

		}
	};

	/**
	 * Created on the thread that builds the service, so the progress runnable runs on that
	 * thread's looper.
	 */
	private Handler handler = new Handler() {
	};
	/** 定时发送播放进度 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 如果可以发送播放时间的广播
			if (mediaPlayer != null && canSendBroadcast) {
				// Each tick adds 1000 to playLong and broadcasts position and duration in
				// milliseconds, then schedules the next tick; it stops once the player is gone or
				// broadcasting is disabled.
				playLong += 1000;
				// 向activity发送播放时间
				int NowLength = mediaPlayer.getCurrentPosition();
				int AudioLength = mediaPlayer.getDuration();
				Intent intent = new Intent(AudioPlayToChangeReleasedTime);
				intent.putExtra("playLong", NowLength);
				intent.putExtra("audioLength", AudioLength);
				sendBroadcast(intent);
				handler.postDelayed(this, 1000);
			} else {
				handler.removeCallbacks(runnable);
			}
		}
	};
	/** 可能播放出错 */
	private Handler playErrorHandler = new Handler() {
	};
	private Runnable playErrorRunnable = new Runnable() {

		@Override
		public void run() {
			// Stops the player if one exists, reports an error and gives up focus, but keeps the
			// player instance.
			if (mediaPlayer != null) {
				mediaPlayer.stop();
			}
			errorPlay();
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			audioManager.abandonAudioFocus(AudioPlayService.this);
		}
	};

	private void errorPlay() {
		// The error broadcast carries the TAG string as its text, and the progress loop stops with
		// it.
		Log.i(TAG, "playToError==========");
		sendPlayError(TAG);
		handler.removeCallbacks(runnable);
	}

	/**
	 * 断线重新播放
	 */
	private void rePlayMusic() {

		// Allows three reconnects: with rePlayTime at 0, 1 and 2 playMusic runs, and from 3 on it
		// only logs.
		if (rePlayTime < 3) {
			Log.i(TAG, "重新连接");
			playMusic();
			rePlayTime++;
		} else {
			Log.i(TAG, "不重新连接");
		}

	}

	private void next() {
		PrintLog.printError(TAG, "开始播放下一条,总共：" + this.childList.size());
		// The loop leaves nowAudioIndex at the match position plus one: with 3 items and the
		// current one at index 1, index 2 plays next; from index 2 the count is 3, so it wraps to
		// 0. With no match it also wraps to 0, and with an empty list the same item plays again.
		int nowAudioIndex = 0;
		for (AudioBean audio : this.childList) {
			nowAudioIndex++;
			if (audio.getAudioId().equals(this.nowPlayAudio.getAudioId())) {
				break;
			}
		}
		if (childList.size() > 0) {
			if (nowAudioIndex <= childList.size() - 1) {
				nowPlayAudio = childList.get(nowAudioIndex);
			} else {
				nowPlayAudio = childList.get(0);
			}
		}
		PrintLog.printError(TAG, "----currentAudio :" + nowPlayAudio);
		PrintLog.printError(TAG, "----currentAudio :" + nowPlayAudio.getAudioUrl());
		// Forcing on-demand style means completion of this item also advances the playlist.
		playStyle = "audio";
		playMusic();
		creatNotification();
		creatVis();
		setStartTime();
	}
	

	private void updateWidget(Context context) {
	}

	/**
	 * 访问音频服务的 url
	 */
	public void creatVis() {
		// Skips reporting when there is no current item or it has no id.
		if (this.nowPlayAudio != null && this.nowPlayAudio.getAudioId() != null) {
			CommonDoBack.startVisitVideo(this, "audio",this.nowPlayAudio.getAudioId(),
					this.nowPlayAudio.getColumnID());
		}
	}
	
	
	
	public void setStartTime(){
		try {
			startTime = df.parse(df.format(new Date())).getTime();
		} catch (ParseException e) {
			startTime = 0;
		}
	}
	/**
	 * 创建状态栏的notification通知
	 */
	public void creatNotification() {
		// Both overloads post under id 1, so each replaces the other, and
		// clearLiveAudioNotification cancels that same id.
		if (audioNotification != null) {
			audioNotification = null;
		}
		// 获取通知栏的实例
		audioNotification = (NotificationManager) this
				.getSystemService(AudioPlayService.NOTIFICATION_SERVICE);

		Notification notification = new Notification();
		// FLAG_NO_CLEAR keeps the user from swiping the notification away while audio plays.
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "正在收听 《" + this.nowPlayAudio.getColumnName()
				+ "》";
		AudioBean notificationAudioBean = new AudioBean();
		notificationAudioBean.setAudioId(this.nowPlayAudio.getAudioId());
		notificationAudioBean.setAudioImg(this.nowPlayAudio.getAudioImg());
		notificationAudioBean.setAudioName(this.nowPlayAudio.getAudioName());
		notificationAudioBean.setAudioUrl(this.nowPlayAudio.getAudioUrl());
		notificationAudioBean.setColumnID(this.nowPlayAudio.getColumnID());
		notificationAudioBean
				.setColumnName(this.nowPlayAudio.getColumnName());
		notificationAudioBean
		.setIsMonth(this.nowPlayAudio.getIsMonth());
		notificationAudioBean.setEnd(this.nowPlayAudio.getEnd());
		notificationAudioBean.setPlayTime(this.nowPlayAudio.getPlayTime());

		Intent AudioNotificationIntent = new Intent(this,
				LiveAudioPlayerActivity.class);
		AudioNotificationIntent.putExtra("fromNotification", "true");
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				AudioNotificationIntent, 0);

		notification.setLatestEventInfo(this, "示例电台",
				"正在收听 - " + this.nowPlayAudio.getAudioName(), contentIntent);
		audioNotification.notify(1, notification);
	}
	
	/**
	 * Variant used for live channels: it shows the given name and does not need nowPlayAudio.
	 */
	public void creatNotification(String nowPlayLeadName) {
		if (audioNotification != null) {
			audioNotification = null;
		}
		// 获取通知栏的实例
		audioNotification = (NotificationManager) this
				.getSystemService(AudioPlayService.NOTIFICATION_SERVICE);

		Notification notification = new Notification();
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "正在收听 鲸彩" + nowPlayLeadName;
		
		Intent liveNotificationIntent = new Intent(this,
				LiveAudioPlayerActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				liveNotificationIntent, 0);

		notification.setLatestEventInfo(this, "示例电台",
				"正在收听 - " + nowPlayLeadName, contentIntent);
		audioNotification.notify(1, notification);
	}

	public void clearLiveAudioNotification() {
		// Cancels only if a notification manager was fetched, that is, after one of the
		// creatNotification overloads ran.
		if (audioNotification != null) {
			Log.i(TAG, "去除通知栏.");
			audioNotification.cancel(1);
		}
	}
	
	/**
	 * Reports the listening time in seconds, only for the two channel names matched below: start
	 * 10:00:00 and end 10:05:30 give 330000 ms / 1000 = "330". If parsing fails, endTime becomes 1
	 * and the value is negative.
	 */
	public void setEndTime(){
		try {
			endTime = df.parse(df.format(new Date())).getTime();
		} catch (ParseException e) {
			endTime = 1;
		}
		if(nowPlayChannelName!=null){
			if(nowPlayChannelName.equals("FM 98.6")){
				CommonDoBack.endVisitVideo(this, "sdjjpd98",
						"liveAudio", "4", 
						String.valueOf((this.endTime-this.startTime)/1000));
			}else if(nowPlayChannelName.equals("FM 96")){
				CommonDoBack.endVisitVideo(this, "sdjjpd96",
						"liveAudio", "4", 
						String.valueOf((this.endTime-this.startTime)/1000));
			}
		}
	}
	
	/**
	 * Same seconds calculation as setEndTime, reported under the current audio item's id; nothing
	 * is sent when no item is set.
	 */
	public void setAudioEndTime() {
		try {
			endTime = df.parse(df.format(new Date())).getTime();
		} catch (ParseException e) {
			endTime = 1;
		}
		if (nowPlayAudio != null) {
			CommonDoBack.endVisitVideo(this, this.nowPlayAudio.getAudioId(),
					"audio", "4", String.valueOf((this.endTime - this.startTime) / 1000));
			 
		}
	}
	
}
