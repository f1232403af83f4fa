/*
 * On-demand audio player screen that does not play audio itself. It sends "AudioView" bundles to
 * LiveAudioPlayService through startService and redraws from the service's broadcasts and static
 * fields. Opening it either shows what the service already plays (when coming from the
 * notification) or plays the "audio" extra. When that programme has no url, the url is first
 * fetched through Audio_view, and the column's list is loaded for previous and next. The static
 * audioInstance and the static helpers command, toggle, endListen and onNetTip let code outside
 * this activity drive playback, while the listening flag makes each listening session report once.
 */
package com.ixtalor.sdjjradio.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.lockscreen.LockScreenActivity;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.player.service.LiveAudioPlayService;
import com.ixtalor.sdjjradio.pojos.AudioBean;
import com.ixtalor.sdjjradio.utils.AsyncImageLoader;
import com.ixtalor.sdjjradio.utils.BoxBlurBitmap;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.NetStateRecevier;
import com.ixtalor.sdjjradio.utils.ToaskShow;
import com.ixtalor.sdjjradio.views.ShareView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点播播放器：经 LiveAudioPlayService 播放栏目音频，显示进度，上一首/下一首、节目列表、分享
 */
public class AudioPlayerActivity extends Activity implements View.OnClickListener {
	/** 服务与锁屏在播放结束、通知栏按钮时调用，播放中保持不为空 */
	public static AudioPlayerActivity audioInstance;
	/** 本次收听时长尚未上报 */
	static boolean listening;

	/**
	 * Programme on screen; Audio_view replies compare against it to drop answers for a programme
	 * the user has already left.
	 */
	private AudioBean audioBean;
	/**
	 * Replaced by the column list from loadPlayList or by the service's list; previous and next
	 * wrap around it.
	 */
	private List<AudioBean> playList = new ArrayList<AudioBean>();
	private Bitmap bgBitmap;
	/**
	 * Cover path last requested; showAudio skips reloading when the next programme uses the same
	 * image.
	 */
	private String shownImg;
	private TextView titleView, columnView, playedView, lengthView, loadingText;
	private View loadingLayout;
	private ImageView playButton;
	private SeekBar seekBar;
	/**
	 * While the user drags the seek bar, progress broadcasts update the time labels but leave the
	 * bar alone.
	 */
	private boolean isTracking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_player);
		LiveAudioPlayService.canSendBroadcast = true;
		titleView = (TextView) findViewById(R.id.audio_player_title);
		columnView = (TextView) findViewById(R.id.audio_player_nowchannel);
		playedView = (TextView) findViewById(R.id.audio_has_played);
		lengthView = (TextView) findViewById(R.id.audio_length);
		loadingLayout = findViewById(R.id.audio_loading_layout);
		loadingText = (TextView) findViewById(R.id.audio_loading_text);
		playButton = (ImageView) findViewById(R.id.audio_player_controlplay);
		seekBar = (SeekBar) findViewById(R.id.audio_player_seekbar);
		for (int id : new int[] { R.id.audio_player_back, R.id.audio_player_share, R.id.audio_player_list,
				R.id.audio_player_pre, R.id.audio_player_controlplay, R.id.audio_player_next }) {
			findViewById(id).setOnClickListener(this);
		}
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			}
			public void onStartTrackingTouch(SeekBar bar) {
				isTracking = true;
			}
			public void onStopTrackingTouch(SeekBar bar) {
				isTracking = false;
				// The seek is sent only when the service is in audio mode with a player that is
				// not preparing; otherwise the drag is dropped and the next progress broadcast
				// resets the bar.
				if (LiveAudioPlayService.mediaPlayer != null && "audio".equals(LiveAudioPlayService.playStyle)
						&& !LiveAudioPlayService.isPreparing) {
					// reload is false, so the bundle carries no "isPreparing", and the bar's
					// progress, in the same units as the broadcast playLong, goes out as seekTo.
					command(AudioPlayerActivity.this, "audio", "seekTo", audioBean, false, bar.getProgress());
				}
			}
		});
		IntentFilter filter = new IntentFilter(LiveAudioPlayService.AudioPlayTip);
		filter.addAction(LiveAudioPlayService.AudioPlayError);
		filter.addAction(LiveAudioPlayService.AudioPlayBuffer);
		filter.addAction(LiveAudioPlayService.AudioPlayToChangeReleasedTime);
		filter.addAction(NetStateRecevier.NetPlayTip);
		// Registered before any early finish below, and unregistered in onDestroy, so the pair
		// holds even when no bean is given.
		registerReceiver(receiver, filter);

		LiveAudioPlayService service = LiveAudioPlayService.jjpdAudioServie;
		AudioBean bean = (AudioBean) getIntent().getSerializableExtra("audio");
		// The notification path needs all of these: "fromNotification" set to "true", a running
		// service, a current programme, and audio mode; otherwise the intent's bean is used.
		if ("true".equals(getIntent().getStringExtra("fromNotification")) && service != null
				&& service.getNowPlayAudio() != null && "audio".equals(LiveAudioPlayService.playStyle)) {
			// 从通知栏返回：显示正在播放的节目，不重新加载
			audioInstance = this;
			playList = service.getChildList();
			showAudio(service.getNowPlayAudio());
			setPlayButton(LiveAudioPlayService.mediaPlayer != null && LiveAudioPlayService.mediaPlayer.isPlaying());
		} else if (bean == null) {
			finish();
		} else {
			audioInstance = this;
			playAudio(bean);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.audio_player_back:
			finish();
			break;
		case R.id.audio_player_share:
			if (audioBean != null) {
				new ShareView(this, findViewById(R.id.audio_player_layout), audioBean.getAudioName(), "audio", audioBean.getAudioId());
			}
			break;
		case R.id.audio_player_list:
			if (audioBean != null) {
				Intent intent = new Intent(this, AudioListActivity.class);
				intent.putExtra("name", audioBean.getColumnName());
				intent.putExtra("type", "audio");
				intent.putExtra("com.ixtalor.AudioBean", audioBean);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.audio_player_pre:
			playPreAudio();
			break;
		case R.id.audio_player_controlplay:
			onPlayPauseClick();
			break;
		case R.id.audio_player_next:
			playNextAudio();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chosen programme arrives under "audioBean" in the "AudioView" bundle and takes the
		// current column fields through inherit. With no player, "playing" is sent instead of
		// "listLoad".
		if (resultCode == RESULT_OK && data != null && data.getBundleExtra("AudioView") != null) {
			// 列表另选节目用 listLoad：服务先记下上一条的播放日志
			playAudio(inherit((AudioBean) data.getBundleExtra("AudioView").getSerializable("audioBean")),
					LiveAudioPlayService.mediaPlayer != null ? "listLoad" : "playing");
		}
	}

	public void playPreAudio() {
		playByOffset(-1);
	}

	public void playNextAudio() {
		playByOffset(1);
	}

	/** 同步切换播放/暂停（锁屏随后读取 mediaPlayer.isPlaying()）；没有可切换的播放器时重新加载 */
	public void onPlayPauseClick() {
		// toggle returns false when there is no service or player, the mode is not audio, or the
		// load failed; the current programme is then loaded again from the start.
		if (!toggle("audio") && audioBean != null) {
			playAudio(audioBean);
		}
	}

	public String getWxContent() {
		return audioBean == null ? "" : "我正在使用#鲸彩#收听“" + audioBean.getAudioName() + "”";
	}

	public String getWxVideoPID() {
		return audioBean == null ? null : audioBean.getAudioId();
	}

	private void playByOffset(int step) {
		if (audioBean == null || playList == null || playList.isEmpty()) {
			return;
		}
		// Example with 5 items: current at index 4 and step 1 gives (4 + 1 + 5) % 5 = 0, wrapping
		// to the first; index 0 and step -1 gives 4. A current id not in the list leaves index -1
		// and plays item 0; duplicate ids keep the last match.
		int index = -1;
		for (int i = 0; i < playList.size(); i++) {
			if (playList.get(i).getAudioId() != null && playList.get(i).getAudioId().equals(audioBean.getAudioId())) {
				index = i;
			}
		}
		int size = playList.size();
		AudioBean next = playList.get(index < 0 ? 0 : (index + step + size) % size);
		// 播放结束后调用时位置已记为 -2，不再覆盖
		if (LiveAudioPlayService.jjpdAudioServie != null && !LiveAudioPlayService.isPreparing) {
			LiveAudioPlayService.jjpdAudioServie.savePlayLong();
		}
		playAudio(inherit(next));
	}

	/** 列表项没有的栏目信息沿用当前节目的 */
	private AudioBean inherit(AudioBean next) {
		// Only null fields are filled, and only while a programme is shown; the bean passed in is
		// changed in place and returned.
		if (audioBean != null) {
			if (next.getColumnID() == null) next.setColumnID(audioBean.getColumnID());
			if (next.getColumnName() == null) next.setColumnName(audioBean.getColumnName());
			if (next.getIsMonth() == null) next.setIsMonth(audioBean.getIsMonth());
			if (next.getSonTypeImg() == null) next.setSonTypeImg(audioBean.getSonTypeImg());
		}
		return next;
	}

	private void playAudio(AudioBean bean) {
		playAudio(bean, "playing");
	}

	private void playAudio(AudioBean bean, String play) {
		// The screen changes first, so title and cover update even while the url still has to be
		// fetched.
		showAudio(bean);
		// The list is requested whenever it is empty, using the column of the bean just shown.
		if (playList == null || playList.isEmpty()) {
			loadPlayList();
		}
		// With a missing or blank url, the Audio_view reply fills it and calls playAudio again. If
		// the reply still has no url, a toast is shown and nothing more is sent.
		if (bean.getAudioUrl() == null || bean.getAudioUrl().trim().length() == 0) {
			loadAudioView(bean);
			return;
		}
		// The previous session is reported before the new command, and listening is set afterwards
		// so the new programme starts a fresh session.
		endListen();
		command(this, "audio", play, bean, true, 0);
		listening = true;
	}

	private void showAudio(AudioBean bean) {
		audioBean = bean;
		bean.setAudioType("audio");
		// Defaults of "" and "0" let later code such as loadImage and loadAudioView call equals
		// and length on these fields without null checks.
		if (bean.getSonTypeImg() == null) bean.setSonTypeImg("");
		if (bean.getIsMonth() == null) bean.setIsMonth("0");
		titleView.setText(bean.getAudioName());
		columnView.setText(bean.getColumnName());
		seekBar.setProgress(0);
		playedView.setText(CommonUtils.generateTime(0));
		if (!bean.getSonTypeImg().equals(shownImg)) {
			shownImg = bean.getSonTypeImg();
			loadImage(shownImg);
		}
		if (LockScreenActivity.lockInstantce != null) {
			LockScreenActivity.lockInstantce.changeAudioName(bean.getAudioName());
		}
	}

	private void loadImage(String img) {
		// An empty path keeps the current cover and background.
		if (img.length() == 0) {
			return;
		}
		// Paths not starting with "http" are prefixed with a fixed base address.
		AsyncImageLoader.getInstance().loadDrawable(this, img.startsWith("http") ? img : "http://s.media.example/" + img,
				(ImageView) findViewById(R.id.player_mImage), new AsyncImageLoader.ImageCallbacks() {
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
						if (imageDrawable instanceof BitmapDrawable) {
							imageView.setImageDrawable(imageDrawable);
							// The blurred copy is kept in bgBitmap as well, so the "正在播放"
							// broadcast can hand it to a service that did not exist yet when the
							// image loaded.
							bgBitmap = BoxBlurBitmap.BoxBlurFilter(((BitmapDrawable) imageDrawable).getBitmap());
							findViewById(R.id.audio_player_layout).setBackgroundDrawable(new BitmapDrawable(getResources(), bgBitmap));
							if (LiveAudioPlayService.jjpdAudioServie != null) {
								LiveAudioPlayService.jjpdAudioServie.setBgBitmap(bgBitmap);
							}
						}
					}
				});
	}

	/** 没有地址的节目（搜索、历史）先用 Audio_view 取得 */
	private void loadAudioView(final AudioBean bean) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Audio_view");
		map.put("audioId", bean.getAudioId());
		new DataLoadAsyncTask<AudioBean>(this, map, AudioBean.class, null, "player",
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<AudioBean>() {
					public void onDataLoadedSuccess(ResultSetsUtils<AudioBean> result) {
						// The reply is dropped when the user has moved to another programme since
						// the request.
						if (bean != audioBean) {
							return;
						}
						if (result.getResult() == ResultSetsUtils.SUCCESS && result.getResultSet() != null && result.getResultSet().size() > 0) {
							AudioBean b = result.getResultSet().get(0);
							bean.setAudioUrl(b.getAudioUrl());
							if (bean.getAudioName() == null) bean.setAudioName(b.getAudioName());
							// The reply's sonType is preferred over its columnID for the column.
							if (bean.getColumnID() == null) bean.setColumnID(b.getSonType() != null ? b.getSonType() : b.getColumnID());
							if (bean.getColumnName() == null) bean.setColumnName(b.getSonTypeString());
							if (bean.getPlayTime() == null) bean.setPlayTime(b.getPlayTime());
							// Either field spelling holding "1" marks the programme monthly;
							// otherwise isMonth keeps its value.
							if ("1".equals(b.getIsMounth()) || "1".equals(b.getIsMonth())) bean.setIsMonth("1");
							if (bean.getSonTypeImg().length() == 0 && b.getSonTypeImg() != null) bean.setSonTypeImg(b.getSonTypeImg());
						}
						if (bean.getAudioUrl() == null || bean.getAudioUrl().trim().length() == 0) {
							ToaskShow.showToast(AudioPlayerActivity.this, "该节目暂时不能播放", Toast.LENGTH_SHORT);
						} else {
							playAudio(bean);
						}
					}
				}).execute();
	}

	/** 上一首/下一首所用的栏目节目列表，与节目列表页同一请求 */
	private void loadPlayList() {
		// Without a column there is no list, so previous and next do nothing until one is set.
		if (audioBean.getColumnID() == null) {
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Audio_getColumnAudioList42");
		map.put("columnID", audioBean.getColumnID());
		map.put("page", 1);
		map.put("sort", "play_time");
		String[] attrs = { "audioId", "audioName", "audioUrl", "playTime", "isMonth", "columnID" };
		new DataLoadAsyncTask<AudioBean>(this, map, AudioBean.class, attrs, "player",
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<AudioBean>() {
					public void onDataLoadedSuccess(ResultSetsUtils<AudioBean> result) {
						// On failure the existing list is kept.
						if (result.getResult() == ResultSetsUtils.SUCCESS && result.getResultSet() != null) {
							playList = result.getResultSet();
						}
					}
				}).execute();
	}

	private void setPlayButton(boolean playing) {
		playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	private void showLoading(String text) {
		// null hides the loading layer; any text shows it with that text.
		loadingLayout.setVisibility(text == null ? View.GONE : View.VISIBLE);
		loadingText.setText(text);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored while the service plays in another mode, such as live audio.
			if (!"audio".equals(LiveAudioPlayService.playStyle)) {
				return;
			}
			String action = intent.getAction();
			String tip = intent.getStringExtra("playTip");
			LiveAudioPlayService service = LiveAudioPlayService.jjpdAudioServie;
			if (NetStateRecevier.NetPlayTip.equals(action)) {
				onNetTip(AudioPlayerActivity.this, intent, "audio");
			} else if (LiveAudioPlayService.AudioPlayToChangeReleasedTime.equals(action)) {
				int now = intent.getIntExtra("playLong", 0);
				// Negative lengths are clamped to 0, so the bar's maximum and the length label
				// never go below zero.
				int length = Math.max(intent.getIntExtra("audioLength", 0), 0);
				if (!isTracking) {
					seekBar.setMax(length);
					seekBar.setProgress(now);
				}
				playedView.setText(CommonUtils.generateTime(now));
				lengthView.setText(CommonUtils.generateTime(length));
			} else if (LiveAudioPlayService.AudioPlayError.equals(action)) {
				showLoading(null);
				setPlayButton(false);
				ToaskShow.showToast(AudioPlayerActivity.this, "节目加载失败，请稍后重试", Toast.LENGTH_SHORT);
			} else if (LiveAudioPlayService.AudioPlayBuffer.equals(action)) {
				showLoading("正在缓冲…");
			} else if ("加载节目".equals(tip)) {
				showLoading("正在加载…");
			} else {
				showLoading(null);
				// Only the tips "正在播放" and "play" show the pause icon; any other remaining tip
				// shows play.
				setPlayButton("正在播放".equals(tip) || "play".equals(tip));
				if ("正在播放".equals(tip) && service != null) {
					// On "正在播放" the service gets the current list and the blurred background, then
					// rebuilds its notification.
					service.setChildList(playList);
					if (bgBitmap != null) {
						service.setBgBitmap(bgBitmap);
					}
					service.creatNotification();
				}
			}
		}
	};

	/** 发给 LiveAudioPlayService 的 "AudioView" 命令 */
	static void command(Context context, String playStyle, String play, AudioBean bean, boolean reload, int seekTo) {
		// The bundle always carries playStyle, play, audioBean and seekTo, and carries
		// "isPreparing" = "true" only when reload is set.
		Bundle bundle = new Bundle();
		bundle.putString("playStyle", playStyle);
		bundle.putString("play", play);
		if (reload) {
			bundle.putString("isPreparing", "true");
		}
		bundle.putSerializable("audioBean", bean);
		bundle.putInt("seekTo", seekTo);
		context.startService(new Intent(context, LiveAudioPlayService.class).putExtra("AudioView", bundle));
	}

	/** 正在以 playStyle 播放时直接切换播放/暂停；返回 false 表示需要重新加载 */
	static boolean toggle(String playStyle) {
		LiveAudioPlayService service = LiveAudioPlayService.jjpdAudioServie;
		MediaPlayer player = LiveAudioPlayService.mediaPlayer;
		// An "errorLoad" status counts as having no playable player, so the caller reloads
		// instead.
		if (service == null || player == null || !playStyle.equals(LiveAudioPlayService.playStyle)
				|| "errorLoad".equals(LiveAudioPlayService.playStatus)) {
			return false;
		}
		if (player.isPlaying()) {
			LiveAudioPlayService.isCanPlayAfterFocuse = false;
			// Pausing ends the listening session, and resuming restarts timing with setStartTime
			// and marks a session open again.
			service.playServicePause();
			endListen();
		} else if (!LiveAudioPlayService.isPreparing) {
			LiveAudioPlayService.isCanPlayAfterFocuse = true;
			service.playServicePlay();
			service.setStartTime();
			listening = true;
		}
		return true;
	}

	/** 上报本次收听时长（直播按频道，点播按节目） */
	static void endListen() {
		LiveAudioPlayService service = LiveAudioPlayService.jjpdAudioServie;
		// The listening flag makes a second call a no-op. For example, pausing through toggle and
		// then switching programmes in playAudio reports only once.
		if (listening && service != null) {
			// Live mode reports through setEndTime, and every other mode through setAudioEndTime.
			if ("liveAudio".equals(LiveAudioPlayService.playStyle)) {
				service.setEndTime();
			} else {
				service.setAudioEndTime();
			}
		}
		listening = false;
	}

	/** 网络断开（NetStateRecevier 的 NetPlayTip）：提示并让服务暂停 */
	static void onNetTip(Context context, Intent intent, String playStyle) {
		LiveAudioPlayService service = LiveAudioPlayService.jjpdAudioServie;
		// Only a "netNOUse" status while a programme is loaded acts; other statuses are ignored.
		if ("netNOUse".equals(intent.getStringExtra("netStatus")) && service != null && service.getNowPlayAudio() != null) {
			ToaskShow.showToast(context, "网络连接失败，已暂停播放", Toast.LENGTH_SHORT);
			endListen();
			// Sends "neterror" with the service's current programme and the caller's playStyle,
			// without reload.
			command(context, playStyle, "neterror", service.getNowPlayAudio(), false, 0);
		}
	}
}
