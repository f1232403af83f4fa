/*
 * Full-screen activity shown over the keyguard that displays the clock, the date and the item now
 * playing, with play/pause, previous and next buttons. The buttons delegate to static instances of
 * the player activities and to LiveAudioPlayService. LiveAudioPlayService.playStyle picks the
 * mode: "liveAudio" shows the channel name and fixed artwork, while any other value shows the
 * current audio's name, column and an image loaded asynchronously. A handler refreshes the clock
 * every 30 seconds until onDestroy removes the callback. The static lockInstantce holds the live
 * instance from the end of onCreate until onDestroy.
 */
package com.ixtalor.sdjjradio.lockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.player.AudioPlayerActivity;
import com.ixtalor.sdjjradio.player.LiveAudioPlayerActivity;
import com.ixtalor.sdjjradio.player.service.LiveAudioPlayService;
import com.ixtalor.sdjjradio.utils.AsyncImageLoader;
import com.ixtalor.sdjjradio.views.CircularImage;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("NewApi")
public class LockScreenActivity extends Activity {
	private static String TAG = "QINZDLOCK";

	private Context mContext = null;

	private TextView timeClock;

	private TextView dayDate;

	private TextView videoName;

	private TextView videoLanmu;

	private ImageView playPause;

	private ImageView nextButton;

	private ImageView preButton;

	private ImageView youhuaImageView;

	private Bitmap bgBitmap;
	
	/**
	 * Null before onCreate completes and again after onDestroy, so callers must check it before
	 * use.
	 */
	public static LockScreenActivity lockInstantce;
	
	/**
	 * The msg.what value that mHandler treats as a request to finish this activity.
	 */
	public static int MSG_LOCK_SUCESS = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		

		// SHOW_WHEN_LOCKED lets the window draw above the keyguard, and DISMISS_KEYGUARD removes a
		// non-secure keyguard while this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		setContentView(R.layout.lockscreen);

		initViews();

		// Started again on every creation of this activity.
		startService(new Intent(this, ZdLockService.class));
		
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.sildingFinishLayout);
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener() {

					@Override
					public void onSildingFinish() {
						LockScreenActivity.this.finish();
					}
				});

		mSildingFinishLayout.setTouchView(mSildingFinishLayout);
		
		// Published last, after initViews has bound the views, so changeAudioName called through
		// this reference finds videoName set.
		lockInstantce = this;

	}

	private void initViews() {

		timeClock = (TextView) findViewById(R.id.timeclock);
		dayDate = (TextView) findViewById(R.id.date);

		videoName = (TextView) findViewById(R.id.title);
		videoLanmu = (TextView) findViewById(R.id.lanmu);

		youhuaImageView = (ImageView) findViewById(R.id.youhuaanim);
		// The cast below only works if this resource is an animation-list; start() then loops the
		// arrow frames.
		youhuaImageView.setBackgroundResource(R.anim.lockscreen_slider_arrow);
		AnimationDrawable rocketAnimation = (AnimationDrawable) youhuaImageView
				.getBackground();

		rocketAnimation.start();

		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int date = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);

		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives 0 to 6,
		// matching the cases. For example, Wednesday is 4, becomes 3, and shows 星期三.
		int weekDay = c.get(Calendar.DAY_OF_WEEK) - 1;

		String weekofday = "";
		// Locale.US with pattern "00" pads each value to two ASCII digits: hour 7 and minute 5
		// become "07:05".
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		df.applyPattern("00");
		switch (weekDay) {
		case 1:
			weekofday = "星期一";
			break;
		case 2:
			weekofday = "星期二";
			break;
		case 3:
			weekofday = "星期三";
			break;
		case 4:
			weekofday = "星期四";
			break;
		case 5:
			weekofday = "星期五";
			break;
		case 6:
			weekofday = "星期六";
			break;

		case 0:
			weekofday = "星期日";

			break;
		}

		if (LiveAudioPlayService.jjpdAudioServie != null) {
			bgBitmap = LiveAudioPlayService.jjpdAudioServie.getBgBitmap();
		}


		
		// Live mode ignores bgBitmap and uses fixed background and artwork, shows the channel name
		// in the column field and clears the title.
		if(LiveAudioPlayService.playStyle!=null&&LiveAudioPlayService.playStyle.equals("liveAudio")){
			((RelativeLayout)findViewById(R.id.sildingFinishLayout)).setBackgroundResource(R.drawable.audio_player_bg);
			((CircularImage)findViewById(R.id.player_mImage)).setImageResource(R.drawable.pic_suoping_zb);
			videoLanmu.setText(LiveAudioPlayService.jjpdAudioServie
					.getNowPlayChannelName());

			videoName.setText("");

		}else{
			// With no bitmap, the layout keeps the background inflated from XML.
			if (bgBitmap != null) {
				Drawable bgDraw = new BitmapDrawable(bgBitmap);


				RelativeLayout lockLayout = (RelativeLayout) findViewById(R.id.sildingFinishLayout);
				lockLayout.setBackgroundDrawable(bgDraw);

			}



			videoName.setText(LiveAudioPlayService.jjpdAudioServie
					.getNowPlayAudio().getAudioName());

			videoLanmu
					.setText(LiveAudioPlayService.jjpdAudioServie
							.getNowPlayAudio().getColumnName());

			String columnImg = LiveAudioPlayService.jjpdAudioServie
					.getNowPlayAudio().getSonTypeImg();

			// A relative image path gets the fixed host prefix, and a path that already starts
			// with it is left as is. For example, "a/b.png" becomes the prefix followed by
			// "a/b.png".
			if (!columnImg.startsWith("http://s.media.example/")) {
				columnImg = "http://s.media.example/" + columnImg;
			}

			AsyncImageLoader asyncImageLoader = AsyncImageLoader.getInstance();


			asyncImageLoader.loadDrawable(this,
					columnImg, (ImageView) findViewById(R.id.player_mImage),
					new AsyncImageLoader.ImageCallbacks() {
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {

							// A failed load leaves the image that was already set in place.
							if (imageDrawable != null) {
								imageView.setImageDrawable(imageDrawable);
							}

						}
					});

		}

		



		timeClock.setText(df.format(hour) + ":" + df.format(minute));
		// Calendar.MONTH is zero-based, so March (2) is shown as "3月".
		dayDate.setText((month + 1) + "月" + date + "日" + "  " + weekofday);

		playPause = (ImageView) findViewById(R.id.playPause);
		playPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The toggle goes through the active player activity, and the icon is then chosen
				// from mediaPlayer's state right after that call: still playing shows the play
				// icon, otherwise the stop icon.
				if (LiveAudioPlayService.jjpdAudioServie != null) {
					if(LiveAudioPlayService.playStyle!=null&&LiveAudioPlayService.playStyle.equals("liveAudio")){
						if(LiveAudioPlayerActivity.audioPlayInstance!=null){
							LiveAudioPlayerActivity.audioPlayInstance.onPlayPauseClick();
						}
					}else{
						AudioPlayerActivity.audioInstance.onPlayPauseClick();
					}
					

					if (LiveAudioPlayService.mediaPlayer != null
							&& LiveAudioPlayService.mediaPlayer.isPlaying()) {
						playPause
								.setBackgroundResource(R.drawable.bt_suoping_play);

					} else {
						playPause
								.setBackgroundResource(R.drawable.bt_suoping_stop);

					}

				}

			}
		});

		preButton = (ImageView) findViewById(R.id.playPre);
		preButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				// Previous and next act only outside live mode; in live mode these taps do
				// nothing.
				if (LiveAudioPlayService.jjpdAudioServie != null&&!(LiveAudioPlayService.playStyle!=null&&LiveAudioPlayService.playStyle.equals("liveAudio"))) {

					AudioPlayerActivity.audioInstance.playPreAudio();

				}

			}
		});

		nextButton = (ImageView) findViewById(R.id.playNext);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				if (LiveAudioPlayService.jjpdAudioServie != null&&!(LiveAudioPlayService.playStyle!=null&&LiveAudioPlayService.playStyle.equals("liveAudio"))) {

					AudioPlayerActivity.audioInstance.playNextAudio();

				}

			}
		});

		// The first tick runs as soon as the main loop gets to it, and each run then reschedules
		// itself.
		timeHandler.post(updateThread);

	}

	/**
	 * Created during construction on the main thread, so updateThread runs on the UI thread and
	 * may touch timeClock.
	 */
	private Handler timeHandler = new Handler();

	Runnable updateThread = new Runnable() {

		public void run() {

			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			DecimalFormat df = (DecimalFormat) NumberFormat
					.getInstance(Locale.US);
			df.applyPattern("00");
			timeClock.setText(df.format(hour) + ":" + df.format(minute));
			// The 30-second period means the shown minute can lag the real one by up to 30
			// seconds.
			timeHandler.postDelayed(updateThread, 30000);

		}
	};

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}
	
	/**
	 * onDestroy calls this after removing the clock callback; it runs the framework teardown and
	 * then clears the static instance.
	 */
	protected void onDestory(){
		super.onDestroy();
		lockInstantce = null;
	}

	@Override
	protected void onDestroy(){
		// Removing the self-rescheduling runnable first stops it from keeping this activity
		// reachable and from updating timeClock after teardown.
		timeHandler.removeCallbacks(updateThread);
		onDestory();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed without calling super, so it never closes the lock screen; sliding the
		// layout or a MSG_LOCK_SUCESS message does.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)

		{

			return true;

		} else {

			return super.onKeyDown(keyCode, event);

		}

	}

	/**
	 * Maps DAY_OF_WEEK minus one straight onto the array, so Sunday (1) gives index 0, 星期日, and
	 * Saturday (7) gives index 6.
	 */
	public static String getWeekOfDate(Date dt) {
		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
				"星期六" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		return weekDays[w];
	}
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "handleMessage :  #### ");
			// Any other message is only logged.
			if(MSG_LOCK_SUCESS == msg.what){
				LockScreenActivity.this.finish();
			}
		}
		
	};
	
	/**
	 * Touches a view, so it must run on the UI thread, and only after initViews has bound
	 * videoName.
	 */
	public void changeAudioName(String audioName){
		videoName.setText(audioName);
	}

}
