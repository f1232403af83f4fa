/*
 * Plays one remote audio URL at a time with MediaPlayer and reports each state change as a
 * broadcast: play after async preparation, pause, resume, complete and stop. A start intent with
 * MSG 0 and a url begins playback. A bound client reaches pause, resume and isPlaying through
 * MyBinder. A new play request first releases the previous player, which broadcasts a stop, and
 * failures during setup or playback release the player the same way.
 */
package com.ixtalor.sdjjradio.paike;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.ixtalor.sdjjradio.utils.PrintLog;

/**
 * 拍客音频作品播放服务：MSG为0时播放url，播放状态以HDAUDIO_ACTION_*广播告知HDAudioDetailActivity。
 */
public class HDAudioMediaPlayerService extends Service {
	private MediaPlayer player;
	/**
	 * True only from onPrepared until release; pause and resume check it so they never act on a
	 * player that is still preparing or already released.
	 */
	private boolean prepared;
	private final MyBinder binder = new MyBinder();

	public class MyBinder extends Binder {
		public HDAudioMediaPlayerService getService() {
			return HDAudioMediaPlayerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getIntExtra("MSG", -1) == 0) {
			play(intent.getStringExtra("url"));
		}
		return START_NOT_STICKY;
	}

	private void play(String url) {
		// Releasing first means a second url stops the first one, and listeners receive its stop
		// broadcast before the new play broadcast.
		release();
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				mp.start();
				send(HDAudioDetailActivity.HDAUDIO_ACTION_PLAY);
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				send(HDAudioDetailActivity.HDAUDIO_ACTION_COMPLETE);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				release();
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Exception e) {
			PrintLog.printError("HDAudioMediaPlayerService", "播放失败：" + e.getMessage());
			release();
		}
	}

	/** 停止并释放播放器，通知列表恢复图标 */
	private void release() {
		if (player != null) {
			player.release();
			player = null;
			prepared = false;
			send(HDAudioDetailActivity.HDAUDIO_ACTION_STOP);
		}
	}

	private void send(String action) {
		sendBroadcast(new Intent(action));
	}

	public boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	public void pause() {
		if (isPlaying()) {
			player.pause();
			send(HDAudioDetailActivity.HDAUDIO_ACTION_PAUSE);
		}
	}

	public void resume() {
		if (prepared && !player.isPlaying()) {
			player.start();
			send(HDAudioDetailActivity.HDAUDIO_ACTION_RESUME);
		}
	}

	/** 详情页退出时也直接调用，可重复调用 */
	@Override
	public void onDestroy() {
		release();
		stopSelf();
		super.onDestroy();
	}
}
