/*
 * Lets a user reset a forgotten password in two network steps: request a verification code for a
 * phone number, then submit the number, the code and a new password. Each step builds a parameter
 * map whose "cls" entry names the server action and runs it through DataLoadAsyncTask, reacting in
 * its success listener. A sent code hides the request button and starts the 60-second MyCount
 * countdown on timeView; when it ends the button comes back. Each button has its own 5-second
 * click throttle, kept in lastClickTime and lastSubmitTime.
 */
package com.ixtalor.sdjjradio.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.pojos.Customer;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.utils.ToaskShow;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码
 */
public class ForgetPassAvtivity extends Activity {

	private static final String TAG = "ForgetPassAvtivity";
	private TextView mobileView;
	private TextView timeView;
	private ImageView yanZhengButton;
	/**
	 * Created in initUI, so it is non-null by the time onDestroy cancels it; one instance is
	 * reused for every countdown.
	 */
	private MyCount myCount;
	/**
	 * Times of the last code-request and submit taps, compared with the clock to throttle each
	 * button separately.
	 */
	private long lastClickTime;
	private long lastSubmitTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pass_page);
		// Starting from 0 lets the first tap pass the 5-second check, since the current time minus
		// 0 is far above 5000.
		lastSubmitTime = 0;
		lastClickTime = 0;
		CommonUtils.addStaticCount(this, "4-tm-find");
		initUI();

	}

	@Override
	protected void onDestroy() {
		// Stops a running countdown so its callbacks no longer update this activity's views.
		myCount.cancel();
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		PrintLog.printInfor(TAG, "加载布局文件");
		findViewById(R.id.forget_title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PrintLog.printInfor(TAG, "点击返回按钮，返回上一层");
				ForgetPassAvtivity.this.finish();
			}
		});

		mobileView = (TextView) findViewById(R.id.forget_mobile);

		yanZhengButton = (ImageView) findViewById(R.id.forget_yanZhengButton);
		timeView = (TextView) findViewById(R.id.forget_yanZheng_time);
		// 60000 ms in total with a tick every 1000 ms, so the label changes once per second.
		myCount = new MyCount(60000, 1000);

		yanZhengButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A blocked tap also resets the timestamp, so repeated taps extend the lock: with
				// taps at 0 s, 3 s and 6 s only the first goes through, because 6 s is only 3 s
				// after the 3 s tap.
				if(System.currentTimeMillis()-lastClickTime<5000){
					ToaskShow.showToast(ForgetPassAvtivity.this,"请勿连续点击", Toast.LENGTH_SHORT);
					lastClickTime = System.currentTimeMillis();
				}else{
					lastClickTime = System.currentTimeMillis();
					CharSequence mobile = mobileView.getText();
					if (null == mobile || mobile.toString().trim().length() == 0) {
						Toast.makeText(ForgetPassAvtivity.this, R.string.regist_mobile_null, Toast.LENGTH_SHORT).show();
					} else {
						// When checkPhone returns false, this listener does nothing more.
						if (CommonUtils.checkPhone(ForgetPassAvtivity.this, mobile.toString())) {

							// getCode repeats the empty and phone checks itself, so it does not
							// depend on the checks done here.
							if (CommonUtils.isNetOk(ForgetPassAvtivity.this) && !CommonUtils.isFastDoubleClick()) {
								getCode();
							} else {
								Toast.makeText(ForgetPassAvtivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
							}

						}
					}
				}
			}
		});

		findViewById(R.id.forget_submitButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(System.currentTimeMillis()-lastSubmitTime<5000){
					ToaskShow.showToast(ForgetPassAvtivity.this,"请勿连续点击", Toast.LENGTH_SHORT);
					lastSubmitTime = System.currentTimeMillis();
				}else{
					lastSubmitTime = System.currentTimeMillis();
					PrintLog.printInfor(TAG, "提交  重新设置密码");
					if (CommonUtils.isNetOk(ForgetPassAvtivity.this)) {
						resetPassword();
					} else {
						Toast.makeText(ForgetPassAvtivity.this, "网络连接断开", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * 重新设置新密码
	 */
	protected void resetPassword() {
		PrintLog.printInfor(TAG, "重新设置新密码");
		// Only "cls" is set up front; each other key is added only after its field passes its
		// check, so a failed check sends nothing.
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Customer_resetPassword");
		CharSequence mobile = ((TextView) findViewById(R.id.forget_mobile)).getText();

		if (null == mobile || mobile.toString().trim().length() == 0) {
			Toast.makeText(ForgetPassAvtivity.this, R.string.regist_mobile_null, Toast.LENGTH_SHORT).show();
		} else {
			if (CommonUtils.checkPhone(ForgetPassAvtivity.this, mobile.toString())) {
				map.put("username", mobile.toString());

				CharSequence yanZheng = ((TextView) findViewById(R.id.forget_yanZheng)).getText();
				if (null == yanZheng || yanZheng.toString().trim().length() == 0) {
					Toast.makeText(ForgetPassAvtivity.this, R.string.regist_yanZheng_null, Toast.LENGTH_SHORT).show();

				} else {
					// The length is checked after trimming, e.g. " 123456 " counts as 6, while the
					// value put in the map keeps its spaces.
					if (yanZheng.toString().trim().length() != 6) {
						Toast.makeText(ForgetPassAvtivity.this, R.string.regist_yanZheng_error, Toast.LENGTH_SHORT).show();
					} else {
						map.put("activeCode", yanZheng.toString());
						CharSequence newPass = ((TextView) findViewById(R.id.forget_password)).getText();
						if (null == newPass || newPass.toString().trim().length() == 0) {
							Toast.makeText(ForgetPassAvtivity.this, R.string.forget_new_pass, Toast.LENGTH_SHORT).show();
						} else {
							map.put("password", newPass.toString());

							// The listener below handles both a successful and a failed result,
							// and hides the keyboard in either case.
							DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(ForgetPassAvtivity.this, map, Customer.class,
									null,new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {

										@Override
										public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
											// Any other result shows the server message.
											if (ResultSetsUtils.SUCCESS == result.getResult()) {
												Toast.makeText(ForgetPassAvtivity.this, R.string.forget_reset_pass, Toast.LENGTH_SHORT).show();
												// finish does not stop this callback, so the
												// keyboard is still hidden below after a successful
												// reset.
												ForgetPassAvtivity.this.finish();
											} else {
												ToaskShow.showToast(ForgetPassAvtivity.this,result.getMessage(),Toast.LENGTH_SHORT);
											}
											// 操作结束后隐藏输入框
											InputMethodManager imm = (InputMethodManager) ForgetPassAvtivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
											// The submit button's window token identifies the
											// window whose soft keyboard is hidden.
											imm.hideSoftInputFromWindow(ForgetPassAvtivity.this
													.findViewById(R.id.forget_submitButton).getWindowToken(), 0);

										}
									});
							task.execute();

						}
					}
				}
			}
		}
	}

	/**
	 * 获取验证码
	 */
	protected void getCode() {
		PrintLog.printInfor(TAG, "获取验证码开始.....");
		final Map<String, Object> map = new HashMap<String, Object>();
		// Asks for a code for the phone number; the map also carries a fixed "method" entry.
		map.put("cls", "Customer_findPassword");
		map.put("method", "register");
		CharSequence mobile = ((TextView) findViewById(R.id.forget_mobile)).getText();
		if (null == mobile || mobile.toString().trim().length() == 0) {
			Toast.makeText(ForgetPassAvtivity.this, R.string.regist_mobile_null, Toast.LENGTH_SHORT).show();
		} else {
			if (CommonUtils.checkPhone(ForgetPassAvtivity.this, mobile.toString())) {
				map.put("username", mobile.toString());
				DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(ForgetPassAvtivity.this, map, Customer.class, null,new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
							@Override
							public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
								if (ResultSetsUtils.SUCCESS == result.getResult()) {
									Toast.makeText(ForgetPassAvtivity.this, R.string.regist_yanZheng_hasSend, Toast.LENGTH_SHORT).show();
									// The button is swapped for the countdown label only after the
									// server reports success, so a failed request leaves the
									// button usable at once.
									yanZhengButton.setVisibility(View.GONE);
									timeView.setVisibility(View.VISIBLE);
									myCount.start();
								} else {
									ToaskShow.showToast(ForgetPassAvtivity.this, result.getMessage(), Toast.LENGTH_SHORT);
								}
							}
						});
				task.execute();
			}
		}

	}

	/**
	 * 计数类
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			PrintLog.printInfor(TAG, "结束时要做的事");
			// Reverses the swap made in getCode, so the user can ask for another code.
			timeView.setVisibility(View.GONE);
			yanZhengButton.setVisibility(View.VISIBLE);
			cancel();

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			PrintLog.printInfor(TAG, "固定间隔被调用 这里是 每一秒都被调用一次。。");
			// Integer division truncates: 59400 ms remaining shows "59s".
			timeView.setText(millisUntilFinished / 1000 + "s后重新发送");
		}
	}

}
