/*
 * Plays one of two live radio channels and keeps this screen in step with a playback service
 * through broadcasts. onCreate picks the channel from the "audioBean" extra or from the channel
 * the service is already playing. loadNowList then fetches today's schedule, marks the current and
 * next programme, and stores the stream address. When asked to, startLive hands an AudioBean to
 * AudioPlayerActivity.command. The static audioPlayInstance exposes the live screen to other code,
 * and the receiver reacts only while the service's play style is "liveAudio".
 */
package com.ixtalor.sdjjradio.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.player.service.LiveAudioPlayService;
import com.ixtalor.sdjjradio.pojos.AudioBean;
import com.ixtalor.sdjjradio.pojos.LiveVideoData;
import com.ixtalor.sdjjradio.utils.NetStateRecevier;
import com.ixtalor.sdjjradio.utils.ToaskShow;
import com.ixtalor.sdjjradio.views.ShareView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播播放器：FM 98.6 / FM 96 两个频道，正在播放与下一节目，节目单，分享
 */
public class LiveAudioPlayerActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this instance, so an
	 * older screen finishing after a newer one opened does not clear it.
	 */
	public static LiveAudioPlayerActivity audioPlayInstance;

	/**
	 * Always "sdjjpd96" or "sdjjpd98", written only by setChannel; it is sent as the schedule
	 * request's channel and compared with the service's channel.
	 */
	private String nowPlayChannel;
	private String nowPlayChannelName;
	/** 直播流地址，来自 Broadcast_nowList02 的 liveUrl */
	private String liveUrl;
	private TextView channelView, nowPlayView, nextPlayView, loadingText;
	private View loadingLayout;
	private ImageView playButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liveaudio_player);
		audioPlayInstance = this;
		channelView = (TextView) findViewById(R.id.audio_player_nowchannel);
		nowPlayView = (TextView) findViewById(R.id.audio_player_nowplay);
		nextPlayView = (TextView) findViewById(R.id.audio_player_nextplay);
		loadingLayout = findViewById(R.id.audio_loading_layout);
		loadingText = (TextView) findViewById(R.id.audio_loading_text);
		playButton = (ImageView) findViewById(R.id.audio_player_controlplay);
		// All five views share this listener; onClick tells them apart by view id.
		for (int id : new int[] { R.id.audio_player_back, R.id.audio_player_share, R.id.player_jiemudan,
				R.id.audio_player_controlplay, R.id.live_audio_player_changechannel }) {
			findViewById(id).setOnClickListener(this);
		}
		// Service tips, errors, buffering and network-state broadcasts all go to one receiver,
		// which onDestroy must unregister.
		IntentFilter filter = new IntentFilter(LiveAudioPlayService.AudioPlayTip);
		filter.addAction(LiveAudioPlayService.AudioPlayError);
		filter.addAction(LiveAudioPlayService.AudioPlayBuffer);
		filter.addAction(NetStateRecevier.NetPlayTip);
		registerReceiver(receiver, filter);

		// 频道：extra "audioBean" 的 audioId 为 96 时是 FM 96；没有时沿用正在播放的直播频道，默认 FM 98.6
		AudioBean bean = (AudioBean) getIntent().getSerializableExtra("audioBean");
		LiveAudioPlayService service = LiveAudioPlayService.jjpdAudioServie;
		// True only when the service and its media player both exist and the service is in
		// live-audio mode.
		boolean livePlayer = service != null && LiveAudioPlayService.mediaPlayer != null
				&& "liveAudio".equals(LiveAudioPlayService.playStyle);
		// With no extra and a live player running, reopen on the service's channel; otherwise
		// audioId "96" selects FM 96 and anything else, including no extra, selects FM 98.6.
		if (bean == null && livePlayer) {
			setChannel("sdjjpd96".equals(service.getNowPlayChannel()));
		} else {
			setChannel(bean != null && "96".equals(bean.getAudioId()));
		}
		// keep means the service already plays this channel, so the schedule is loaded without
		// restarting the stream. Example: the service is on sdjjpd98 and the extra asks for "96",
		// so keep is false and loadNowList(true) starts FM 96.
		boolean keep = livePlayer && nowPlayChannel.equals(service.getNowPlayChannel());
		setPlayButton(keep && LiveAudioPlayService.mediaPlayer.isPlaying());
		loadNowList(!keep);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		if (audioPlayInstance == this) {
			audioPlayInstance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.audio_player_back:
			finish();
			break;
		case R.id.audio_player_share:
			if (LiveAudioPlayService.jjpdAudioServie != null) {
				new ShareView(this, findViewById(R.id.audio_player_layout), nowPlayChannelName, "liveVideo", nowPlayChannel);
			}
			break;
		case R.id.player_jiemudan:
			Intent intent = new Intent(this, LiveAudioListActivity.class);
			intent.putExtra("channel", nowPlayChannel);
			intent.putExtra("channelName", nowPlayChannelName);
			startActivity(intent);
			break;
		case R.id.audio_player_controlplay:
			onPlayPauseClick();
			break;
		case R.id.live_audio_player_changechannel:
			// Flips to the other channel; setChannel clears liveUrl, so playback waits for the new
			// channel's schedule to supply its address.
			setChannel(!"sdjjpd96".equals(nowPlayChannel));
			loadNowList(true);
			break;
		}
	}

	public String getNowPlayChannel() {
		return nowPlayChannel;
	}

	public String getNowPlayChannelName() {
		return nowPlayChannelName;
	}

	public String getWxContent() {
		return "我正在使用#鲸彩#收听" + nowPlayChannelName + "直播";
	}

	public void onPlayPauseClick() {
		// When toggle returns false, playback starts here: at once if an address is known,
		// otherwise after the schedule reload supplies one.
		if (!AudioPlayerActivity.toggle("liveAudio")) {
			if (liveUrl != null) {
				startLive();
			} else {
				loadNowList(true);
			}
		}
	}

	private void setChannel(boolean is96) {
		nowPlayChannel = is96 ? "sdjjpd96" : "sdjjpd98";
		nowPlayChannelName = is96 ? "FM 96" : "FM 98.6";
		// Clearing the address and programme texts keeps the previous channel's data from being
		// shown or played; callers must reload the schedule afterwards.
		liveUrl = null;
		channelView.setText(nowPlayChannelName);
		nowPlayView.setText("");
		nextPlayView.setText("");
	}

	/** 当前频道今天的节目：标出正在播放和下一节目，取得直播地址；play 时随后开始播放 */
	private void loadNowList(final boolean play) {
		// Captured at request time so a reply for a channel the user has since left is dropped.
		final String channel = nowPlayChannel;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Broadcast_nowList02");
		map.put("channelName", channel);
		String[] attrs = { "BroadcastID", "playTime", "BroadcastName", "isNowPlay", "orderStatus", "liveUrl" };
		new DataLoadAsyncTask<LiveVideoData>(this, map, LiveVideoData.class, attrs, "player",
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<LiveVideoData>() {
					public void onDataLoadedSuccess(ResultSetsUtils<LiveVideoData> result) {
						// On failure, a channel change or a null set, nothing updates and a
						// requested play does not happen.
						if (result.getResult() != ResultSetsUtils.SUCCESS || !channel.equals(nowPlayChannel) || result.getResultSet() == null) {
							return;
						}
						List<LiveVideoData> list = result.getResultSet();
						// Zero-padded 24-hour "HH:mm" strings compare in time order, so compareTo
						// works if playTime uses the same format.
						String now = new SimpleDateFormat("HH:mm").format(new Date());
						int playing = -1;
						// playing ends as the last index whose playTime is not later than now.
						// Example: times 08:00, 12:00 and 18:00 at 13:05 give playing = 1 and next
						// = 2. liveUrl keeps the first non-empty address.
						for (int i = 0; i < list.size(); i++) {
							LiveVideoData item = list.get(i);
							if (liveUrl == null && item.getLiveUrl() != null && item.getLiveUrl().length() > 0) {
								liveUrl = item.getLiveUrl();
							}
							if (item.getPlayTime() != null && now.compareTo(item.getPlayTime()) >= 0) {
								playing = i;
							}
						}
						if (playing >= 0) {
							nowPlayView.setText("正在播放：" + list.get(playing).getBroadcastName());
						}
						// Before the first programme playing is -1, so item 0 is shown as next;
						// when the last item is playing, no next text is set.
						if (playing + 1 < list.size()) {
							nextPlayView.setText("下一节目：" + list.get(playing + 1).getBroadcastName());
						}
						if (play) {
							startLive();
						}
					}
				}).execute();
	}

	private void startLive() {
		// Reached with no address when the schedule held none; the user gets a toast and nothing
		// plays.
		if (liveUrl == null) {
			ToaskShow.showToast(this, "暂时无法收听直播，请稍后重试", Toast.LENGTH_SHORT);
			return;
		}
		boolean is96 = "sdjjpd96".equals(nowPlayChannel);
		AudioBean bean = new AudioBean();
		bean.setAudioId(is96 ? "96" : "98");
		bean.setAudioName(is96 ? "FM96" : "FM98");
		bean.setColumnName(nowPlayChannelName);
		bean.setAudioType("liveAudio");
		bean.setAudioUrl(liveUrl);
		bean.setSonTypeImg("");
		// The previous session is ended before the play command, and listening is set only after
		// the command is issued.
		AudioPlayerActivity.endListen();
		AudioPlayerActivity.command(this, "liveAudio", "playing", bean, true, 0);
		AudioPlayerActivity.listening = true;
	}

	private void setPlayButton(boolean playing) {
		playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts sent while another playback mode is active leave this screen alone.
			if (!"liveAudio".equals(LiveAudioPlayService.playStyle)) {
				return;
			}
			String action = intent.getAction();
			String tip = intent.getStringExtra("playTip");
			if (NetStateRecevier.NetPlayTip.equals(action)) {
				AudioPlayerActivity.onNetTip(LiveAudioPlayerActivity.this, intent, "liveAudio");
			} else if (LiveAudioPlayService.AudioPlayError.equals(action)) {
				loadingLayout.setVisibility(View.GONE);
				setPlayButton(false);
				ToaskShow.showToast(LiveAudioPlayerActivity.this, "直播连接失败，请稍后重试", Toast.LENGTH_SHORT);
			} else if (LiveAudioPlayService.AudioPlayBuffer.equals(action) || "加载节目".equals(tip)) {
				loadingLayout.setVisibility(View.VISIBLE);
				loadingText.setText("加载节目".equals(tip) ? "正在连接…" : "正在缓冲…");
			} else {
				// Any other tip hides the overlay. The button shows pause only for the two playing
				// tips, and the notification is created only for the first of them while the
				// service exists.
				loadingLayout.setVisibility(View.GONE);
				setPlayButton("正在播放".equals(tip) || "play".equals(tip));
				if ("正在播放".equals(tip) && LiveAudioPlayService.jjpdAudioServie != null) {
					LiveAudioPlayService.jjpdAudioServie.creatNotification(nowPlayChannelName);
				}
			}
		}
	};
}
