/*
 * Records an audio clip of up to twenty minutes into an MP3 file on external storage and hands the
 * finished file to HDReleaselActivity. Tapping the start button creates the file, starts the
 * recorder and schedules a one-second timer. On each tick, while the state is RECORDING, the timer
 * posts a message that the UI handler turns into the elapsed-time label, or into a stop once the
 * cap is reached. The pause button and onPause flip mRecordState and the recorder together through
 * pauseRecording, so the count stands still during a pause. The complete button, the cap and
 * onDestroy end a take through stopRecord, and the wake lock is held from onResume to onPause.
 */
package com.ixtalor.sdjjradio.paike;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.pojos.HDListBean;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.Constants;
import com.ixtalor.sdjjradio.utils.RotateAnim;
import com.ixtalor.sdjjradio.utils.ToaskShow;
import com.ixtalor.sdjjradio.views.PaikeTipPopwindow;
import com.ixtalor.sdsjt.utils.MP3Recorder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class HDVoiceRecordActivity extends Activity {
	private ImageView startRecord;
	private ImageView record_rotate;
	private RotateAnim operatingAnim;
	private ImageView continue_pause;
	private TextView notice;
	private TextView complete;
	private TextView texttime;
	/**
	 * Path of the current take's MP3 file; it is empty when no take is open, is set in
	 * startRecord, and is cleared on failure or once the file is handed on, and onDestroy uses it
	 * to decide whether to stop the recorder.
	 */
	String resoultPath = "";
	final int maxRecordSeconds = 20 * 60;
	/**
	 * Seconds counted by timer ticks; ticks during a pause are not counted, so this is recorded
	 * time, not wall time.
	 */
	private int recordTime = 0;
	private Timer timer;
	  PowerManager powerManager;  
	  PowerManager.WakeLock wakeLock;
	private TimerTask task;
	private HDListBean hdVideoDetail;
	private  MP3Recorder recorder;
	/**
	 * Screen-side record state, read by the timer task on its own thread to decide whether a tick
	 * counts.
	 */
	private enum MediaRecorderState {
		STOPPED, RECORDING, PAUSED;
	}

	private MediaRecorderState mRecordState = MediaRecorderState.STOPPED;
	private PaikeTipPopwindow tipWindow;
	/**
	 * Built on the UI thread with the activity, so messages posted from the timer thread are
	 * handled here, where views may be touched.
	 */
	Handler handler = new Handler() { 
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: 
				String minstr = "00";
				String secondstr = "00";
				// maxRecordSeconds is 20 * 60 = 1200, so recording is capped at 20 minutes. For example,
				// recordTime 75 gives minutes 1 and seconds 15, shown as "01:15/20:00".
				if (recordTime < maxRecordSeconds) {
					recordTime++;
					// Finishing is offered once five seconds are recorded, matching the
					// five-second minimum that the pause and complete buttons enforce.
					if (recordTime == 5) {
						complete.setVisibility(View.VISIBLE);
					}
					int minutes = recordTime / 60;
					int seconds = recordTime % 60;
					if (minutes >= 10) {
						minstr = minutes + "";
					} else {
						minstr = "0" + minutes;
					}

					if (seconds >= 10) {
						secondstr = seconds + "";
					} else {
						secondstr = "0" + seconds;
					}
					SpannableString ss = new SpannableString(minstr + ":"
							+ secondstr + "/20:00");
					// The range 0 to 5 covers only the "mm:ss" part, which gets the accent colour
					// and a size of 20 dip; the "/20:00" limit keeps the default style.
					ss.setSpan(new ForegroundColorSpan(getResources().getColor(
							R.color.paikeaudio)), 0, 5,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new AbsoluteSizeSpan(20, true), 0, 5,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					texttime.setText(ss);
				}else{
					startRecord.setVisibility(View.VISIBLE);
					continue_pause.setVisibility(View.GONE);
					record_rotate.setVisibility(View.GONE);
					tipWindow.show(findViewById(R.id.title));
					texttime.setText("20:00/20:00");
					notice.setText("录制完成");
					timer.cancel();
					stopRecord();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hd_voice_record);
		 powerManager = (PowerManager) getSystemService(POWER_SERVICE);
	    wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		// The starting intent must carry an HDListBean under "hdDetail" and an "ActiveId" string;
		// both are passed on to the release screen.
		hdVideoDetail=(HDListBean) getIntent().getExtras().get("hdDetail");
		initView();
		CommonUtils.addStaticCount(this, "4-tm-pka-record");
	}

	public void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		notice = (TextView) findViewById(R.id.notice);
		complete = (TextView) findViewById(R.id.complete);
		texttime = (TextView) findViewById(R.id.texttime);
		ImageView back = (ImageView) findViewById(R.id.back);
		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
				dm.widthPixels / 3 * 2, dm.widthPixels / 3 * 2);
		linearParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		startRecord = (ImageView) findViewById(R.id.start_record_button);

		record_rotate = (ImageView) findViewById(R.id.record_rotate_bg);
		continue_pause = (ImageView) findViewById(R.id.audio_record_continue_pause);
		startRecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null SDPATH is taken to mean there is no storage card, and recording does not
				// start.
				if (Constants.SDPATH == null) {
					Toast.makeText(HDVoiceRecordActivity.this,
							R.string.insert_sdCard, Toast.LENGTH_LONG).show();
				} else {
					notice.setText("点击暂停录音");
					startRecord.setVisibility(View.GONE);
					continue_pause.setVisibility(View.VISIBLE);
					record_rotate.setVisibility(View.VISIBLE);
					operatingAnim = new RotateAnim(0, 359,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);

					operatingAnim.setRepeatCount(Animation.INFINITE);

					operatingAnim.setDuration(1500);
					LinearInterpolator lin = new LinearInterpolator();
					operatingAnim.setInterpolator(lin);
					if (operatingAnim != null) {
						record_rotate.startAnimation(operatingAnim);
					}
					recordTime =0;
					SpannableString ss = new SpannableString("00:00/20:00");
					ss.setSpan(new ForegroundColorSpan(getResources().getColor(
							R.color.paikeaudio)), 0, 5,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					ss.setSpan(new AbsoluteSizeSpan(20, true), 0, 5,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
					texttime.setText(ss);
					// The task runs on the timer's thread, so it only posts message 1 and leaves
					// view work to the handler; while paused or stopped it posts nothing.
					task = new TimerTask() {
						@Override
						public void run() {
							if (mRecordState == MediaRecorderState.RECORDING) {
								Message message = handler.obtainMessage(1);
								message.sendToTarget();
							}
						}
					};
					// Daemon timer; the first tick comes one second after scheduling, then one
					// every second.
					timer = new Timer(true); 
					timer.schedule(task, 1000, 1000);
					startRecord();
					View mContentView = LayoutInflater.from(getBaseContext())
							.inflate(R.layout.paike_audio_maxtime, null);
					tipWindow = new PaikeTipPopwindow(
							HDVoiceRecordActivity.this, mContentView);
				}
			}
		});
		continue_pause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pausing is refused with a toast before five seconds are recorded.
				if (recordTime < 5) {
					ToaskShow.showToast(HDVoiceRecordActivity.this, getResources().getString(R.string.videoRecord_timeShort), Toast.LENGTH_SHORT);
				} else {
					if (mRecordState == MediaRecorderState.PAUSED) {
						mRecordState = MediaRecorderState.RECORDING;
						continue_pause
								.setBackgroundResource(R.drawable.ic_stop2);
						notice.setText("点击暂停录音");
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								operatingAnim.resume();

							}
						}, 10);

					} else if (mRecordState == MediaRecorderState.RECORDING) {
						mRecordState = MediaRecorderState.PAUSED;
						continue_pause
								.setBackgroundResource(R.drawable.ic_begin2);
						notice.setText("点击继续录音");
						operatingAnim.pause();

					}
					// Called after mRecordState is flipped, so the recorder follows the same pause
					// or resume as the screen.
					pauseRecording();

				}
			}
		});

		complete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recordTime < 5) {
					ToaskShow.showToast(HDVoiceRecordActivity.this, getResources().getString(R.string.videoRecord_timeShort), Toast.LENGTH_SHORT);
				} else {
					// An empty path means the take already ended or failed, so no release screen
					// is opened, but the activity still closes.
					if (!resoultPath.equals("")) {
						timer.cancel();
						stopRecord();
						Intent intent = new Intent();
						intent.setClass(HDVoiceRecordActivity.this,
								HDReleaselActivity.class);
						intent.putExtra("hd_filename", resoultPath);
						intent.putExtra("ActiveId",
								getIntent().getExtras().getString("ActiveId"));
						intent.putExtra("time", texttime.getText());
						intent.putExtra("hd_class", 2);
						intent.putExtra("worksType", "audio");	
						intent.putExtra("hdDetail",hdVideoDetail);
						startActivityForResult(intent, 100);
						// Cleared so that onDestroy does not stop the recorder a second time.
						resoultPath="";
					}
					if (tipWindow != null) {
						tipWindow.dismiss();
						tipWindow = null;
					}
					finish();
				}
			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish(); 
			}
		});
	}

	public void startRecord() {
		try {
			// Directory for recordings; mkdir creates only this last level, so SDPATH itself must
			// already exist.
			File file = new File(Constants.SDPATH + "/sdsjt");
			if (!file.exists()) {
				file.mkdir();
			}
			// Set before the first timer tick, which comes a second after scheduling, so that tick
			// already counts.
			mRecordState = MediaRecorderState.RECORDING;
			File sdCardDir = Environment.getExternalStorageDirectory();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String str = formatter.format(curDate);
			// The file name is the start time to the second in yyyyMMddHHmmss form, so each take
			// started in a new second gets its own file.
			resoultPath = Constants.SDPATH + "/sdsjt/" + str + ".mp3";
			recorder = new MP3Recorder(resoultPath, 44100);
			// The handler is set first, so that an error at the start is not lost.
			recorder.setHandle(new Handler() { 
				
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MP3Recorder.MSG_ERROR:
						recordFailed();
						break;
					default:
						break;
				}
					
				} 
			});
			recorder.start(); 
		} catch (Exception e) {
			e.printStackTrace();
			recordFailed();
		}
	}

	// A recording that fails is dropped: the screen goes back to its start, with no file to hand on.
	private void recordFailed() {
		mRecordState = MediaRecorderState.STOPPED;
		resoultPath = "";
		if (timer != null) {
			timer.cancel();
		}
		record_rotate.clearAnimation();
		record_rotate.setVisibility(View.GONE);
		continue_pause.setVisibility(View.GONE);
		startRecord.setVisibility(View.VISIBLE);
		notice.setText("点击开始录音");
	}

	/**
	 * Toggles the recorder between paused and resumed using its own flags rather than
	 * mRecordState, and does nothing if the recorder is not recording.
	 */
	private void pauseRecording() { 
		if (recorder.isRecording()) {
			if (recorder.isPaus()) {
				recorder.restore();
			} else{ 
				recorder.pause();
			}
		}
	}

	/**
	 * Marks the take stopped, so later timer ticks post nothing, then stops the recorder; callers
	 * cancel the timer first.
	 */
	public void stopRecord() {
		mRecordState = MediaRecorderState.STOPPED;
		recorder.stop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The try catches failures from calls on operatingAnim and the recorder, since onPause can
		// run before any take has started.
		try {
			continue_pause.setBackgroundResource(R.drawable.ic_begin2);
			operatingAnim.pause();
			notice.setText("点击开始录音");
			// 只暂停正在录的音，回来后点击继续
			if (mRecordState == MediaRecorderState.RECORDING) {
				mRecordState = MediaRecorderState.PAUSED;
				pauseRecording();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// released even when no recording was started yet
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		 // FULL_WAKE_LOCK, acquired on each resume, keeps the screen on while the activity is
		 // shown, and onPause releases it.
		 wakeLock.acquire();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A non-empty path means a take is still open, so the timer and the recorder are stopped
		// here.
		if (resoultPath.length() > 0) {
			timer.cancel();
			stopRecord();
		}
	}
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 20 from the release screen closes this screen too.
		if (resultCode == 20) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the max-time tip is showing, the back key is consumed so that it does not close
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (tipWindow != null) {
				if (tipWindow.isShowing()) { 
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
