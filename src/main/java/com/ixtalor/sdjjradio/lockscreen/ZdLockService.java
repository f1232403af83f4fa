/*
 * Service that, while it runs, listens for the screen turning off. If the live audio service
 * exists and its player is playing, it opens LockScreenActivity. The receiver lives from onCreate
 * to onDestroy.
 */
package com.ixtalor.sdjjradio.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.ixtalor.sdjjradio.player.service.LiveAudioPlayService;

/**
 * 锁屏服务：关屏时若正在播放，打开锁屏播放页 LockScreenActivity
 */
public class ZdLockService extends Service {
	private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both static fields are checked before isPlaying, so a player service that has not
			// started causes no call on null.
			if (LiveAudioPlayService.jjpdAudioServie != null && LiveAudioPlayService.mediaPlayer != null
					&& LiveAudioPlayService.mediaPlayer.isPlaying()) {
				Intent lockIntent = new Intent(ZdLockService.this, LockScreenActivity.class);
				// A service has no task of its own, so the activity must start in a new task.
				lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(lockIntent);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound.
		return null;
	}

	/** 服务会被多次启动，接收器只在创建时注册一次 */
	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(screenOffReceiver);
		super.onDestroy();
	}
}
