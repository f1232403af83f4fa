/*
 * Drives phone-number registration in two network steps. A tap on the code button validates the
 * number, swaps the button for a 60-second countdown and sends a "Customer_register" request for
 * an SMS code. The submit button then validates the number, a six-character code, matching
 * passwords and a name of at least two characters before sending "Customer_completeRegisterNew".
 * The click handlers, the countdown timer and both requests share the view fields set in initUI,
 * so initUI must run before any of them. On success the new customer id and credentials are saved
 * locally, and this screen and any held login screen are closed.
 */
package com.ixtalor.sdjjradio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.pojos.Customer;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;
import com.ixtalor.sdjjradio.utils.ToaskShow;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册界面
 * 
 */
public class RegistActivity extends Activity {
	private static final String TAG = "RegistActivity";
	// 验证码点击
	private ImageView yanZhengButton;
	// 倒计时提示文字
	private TextView timeTextView;
	// 提交按钮
	private TextView submitButton;
	private EditText mobileView;
	private ImageView checkView;
	//是否同意协议
	private boolean isAgree;
	/**
	 * Time in milliseconds of the last submit tap, accepted or rejected. The value 0 lets the
	 * first tap through, since the current time minus 0 is far above the 5000 ms window.
	 */
	private long lastSubmitTime;
	/**
	 * Same role as lastSubmitTime, for taps on the verification-code button.
	 */
	private long lastClickTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_page);
		// Agreement starts accepted. Each tap on checkView flips this flag and swaps the checked
		// and unchecked images together.
		isAgree=true;
		lastSubmitTime=0;
		lastClickTime=0;
		CommonUtils.addStaticCount(this, "4-tm-regist");
		initUI();
	}

	@Override
	protected void onDestroy() {
		// The countdown updates the views from onTick and onFinish, so it is stopped before the
		// activity goes away. It is null only if initUI never ran.
		if (myCount != null) {
			myCount.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 初始化布局
	 */
	private void initUI() {
		PrintLog.printInfor(TAG, "加载布局文件");
		
		findViewById(R.id.regist_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PrintLog.printInfor(TAG, "点击返回按钮，返回上一层");
						RegistActivity.this.finish();
					}
				});
		mobileView = (EditText) findViewById(R.id.regist_mobile);
		yanZhengButton = (ImageView) findViewById(R.id.regist_yanZhengButton);
		timeTextView = (TextView) findViewById(R.id.regist_yanZheng_time);
		// One timer of 60 s with 1 s ticks. It is created once and started again for each accepted
		// code request.
		myCount = new MyCount(60000, 1000);
		yanZhengButton.setOnClickListener(new View.OnClickListener() {
			/*
			 * 获取验证码
			 */
			@Override
			public void onClick(View v) {
				PrintLog.printInfor(TAG, "点击获取验证码");
				// A tap within 5000 ms of the previous one is rejected, and the rejected tap also
				// resets the clock. Taps at 0, 3000 and 7000 ms give accepted, rejected, rejected,
				// and the next tap is accepted only from 12000 ms on.
				if(System.currentTimeMillis()-lastClickTime<5000){
					ToaskShow.showToast(RegistActivity.this, "请勿连续点击", Toast.LENGTH_SHORT);
					lastClickTime=System.currentTimeMillis();
					return;
				}
				lastClickTime=System.currentTimeMillis();
				// 判断手机号码是否正确。
				CharSequence mobile = mobileView.getText();
				// Empty or whitespace-only input stops here with a toast. The tap has already been
				// recorded, so a retry within 5 s is also rejected.
				if (mobile == null || mobile.toString().trim().length() == 0) {
					Toast.makeText(RegistActivity.this,
							R.string.regist_mobile_null, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// 判断手机号码是正确的
				boolean phone = CommonUtils.checkPhone(RegistActivity.this,
						mobile.toString());
				// An invalid number just ends the handler; any message for it is left to
				// CommonUtils.checkPhone. With no network, the button stays visible and the timer
				// is not started.
				if (phone) {
					// 网络状态判断
					if (CommonUtils.isNetOk(RegistActivity.this)) {
						// 验证码变成 不可用状态
						yanZhengButton.setVisibility(View.GONE);
						timeTextView.setVisibility(View.VISIBLE);
						// The countdown starts before the request is sent and runs its full 60 s
						// whatever the server answers. onFinish brings the button back.
						myCount.start();
						// 执行请求。
						getYanZhengCode();
					} else {
						Toast.makeText(RegistActivity.this, "网络连接失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		submitButton = (TextView) findViewById(R.id.regist_submitButton);
		checkView=(ImageView) findViewById(R.id.regist_checkBox);
	
		checkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(isAgree){
					isAgree=false;
					checkView.setImageResource(R.drawable.ic_signup_unchecked);
				}else{
					isAgree=true;
					checkView.setImageResource(R.drawable.ic_signup_checked);
				}
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PrintLog.printInfor(TAG, "点击提交按钮");
				if(!CommonUtils.isNetOk(RegistActivity.this)){
					Toast.makeText(RegistActivity.this,
							R.string.net_connect_fail, Toast.LENGTH_SHORT).show();
					return;
				}
				// Same 5000 ms rule as the code button, but it is checked after the network test.
				// Taps made while offline never update lastSubmitTime.
				if(System.currentTimeMillis()-lastSubmitTime<5000){
					ToaskShow.showToast(RegistActivity.this, "请勿连续点击", Toast.LENGTH_SHORT);
					lastSubmitTime=System.currentTimeMillis();
					return;
				}
				lastSubmitTime=System.currentTimeMillis();
				// Agreement is checked after the tap is recorded. Ticking the box and resubmitting
				// within 5 s is therefore rejected as a repeat.
				if(!isAgree){
					Toast.makeText(RegistActivity.this,
							R.string.regist_xieYi_not, Toast.LENGTH_SHORT).show();
					return;
				}
				submitMessage();
			}
		});
		findViewById(R.id.regist_xieYiName).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.addStaticCount(RegistActivity.this, "4-tm-rg-agree");
				Intent intent=new Intent(RegistActivity.this,CommonWebActivity.class);
				intent.putExtra("url", "file:///android_asset/sdjjpd/userFuwu.html");
				startActivity(intent);
			}
		});
	
	}

	/************************** 获取验证码逻辑处理 **************************************/

	// 倒计时类
	MyCount myCount;

	/**
	 * 提交注册信息
	 */
	protected void submitMessage() {
		PrintLog.printInfor(TAG, "提交注册信息开始....验证验证码信息是否正确.");
		// Fields are validated in screen order. The first failure shows its toast and returns
		// without sending anything.
		Map<String, Object> map = new HashMap<String, Object>();
		// 	接口参数
		map.put("cls", "Customer_completeRegisterNew");

		// 手机号
		CharSequence mobile = mobileView.getText();
		if (mobile == null || mobile.toString().trim().length() == 0) {
			Toast.makeText(RegistActivity.this, R.string.regist_mobile_null,
					Toast.LENGTH_SHORT).show();
			return;
		}
		boolean phone = CommonUtils.checkPhone(RegistActivity.this,
				mobile.toString());
		if (!phone) {
			return;
		}

		map.put("username", mobile.toString());

		// 验证码的验证
		CharSequence yanZheng = ((TextView) findViewById(R.id.regist_yanZheng))
				.getText();
		if (yanZheng == null || yanZheng.toString().trim().length() == 0) {
			Toast.makeText(RegistActivity.this, R.string.regist_yanZheng_null,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The code length is tested on the trimmed text, but the untrimmed text is sent. So
		// "123456 " passes here and goes to the server with its trailing space.
		if (yanZheng.toString().trim().length() != 6) {
			Toast.makeText(RegistActivity.this,
					R.string.regist_yanZheng_error, Toast.LENGTH_SHORT).show();
			return;
		}
		map.put("smsCode", yanZheng.toString());
		// 密码的验证
		CharSequence firstPass = ((TextView) findViewById(R.id.regist_password))
				.getText();
		if (firstPass == null || firstPass.toString().trim().length() == 0) {
			Toast.makeText(RegistActivity.this, R.string.login_password_null,
					Toast.LENGTH_SHORT).show();
			return;
		}
		CharSequence secondPass = ((TextView) findViewById(R.id.regist_password_again))
				.getText();
		if (secondPass == null || secondPass.toString().trim().length() == 0) {
			Toast.makeText(RegistActivity.this,
					R.string.regist_password_again, Toast.LENGTH_SHORT).show();
			return;
		}
		// Passwords are compared exactly, without trimming, while the empty checks above do trim.
		// So "ab" and "ab " count as different.
		if (!firstPass.toString().equals(secondPass.toString())) {
			Toast.makeText(RegistActivity.this,
					R.string.regist_password_error, Toast.LENGTH_SHORT).show();
			return;
		}
		map.put("password", secondPass.toString());
		// 用户名判断
		CharSequence name = ((TextView) findViewById(R.id.regist_name))
				.getText();
		if (name == null || name.toString().trim().length() == 0) {
			Toast.makeText(RegistActivity.this, R.string.regist_name_null,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// This length counts untrimmed characters. So " a" (a space plus one letter) passes the
		// two-character rule after the trimmed empty check above.
		if (name.length() < 2) {
			Toast.makeText(RegistActivity.this, R.string.regist_name_error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		map.put("customerName", name.toString());
		// The request carries the Customer class and the "customerId" name for DataLoadAsyncTask
		// to use with the response. The listener below runs with its result.
		DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(
				RegistActivity.this, map, Customer.class,
				new String[] { "customerId" },
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<Customer> result) {

						// A success result with a null or empty result set does nothing: no toast,
						// no save, and the screen stays open.
						if (ResultSetsUtils.SUCCESS == result.getResult()) {

							// 注册成功
							if (result.getResultSet() != null
									&& result.getResultSet().size() > 0) {
								// Only the first returned customer is used. Its id becomes the
								// app-wide customer id and is stored with the phone number and the
								// first password, under the same keys that SetUpActivity's logout
								// removes.
								Customer cus = result
										.getResultSet().get(0);
								// 保存到本地
								ApplicationHelper.getApplicationHelper()
										.getCustomer()
										.setCustomerID(cus.getCustomerId());
								SharedPreUtils.setStringToPre(
										RegistActivity.this,
										"jjradio_userName",
										mobile.toString());
								SharedPreUtils.setStringToPre(
										RegistActivity.this,
										"jjradio_password",
										firstPass.toString());
								SharedPreUtils.setStringToPre(
										RegistActivity.this,
										"jjradio_customerID",
										cus.getCustomerId());
								Toast.makeText(RegistActivity.this,
										R.string.regist_success,
										Toast.LENGTH_SHORT).show();
								RegistActivity.this.finish();
								// 关闭登录页面
								if (LoginActivity.instance != null) {
									LoginActivity.instance.finish();
								}
							}
						} else {
							ToaskShow.showToast(RegistActivity.this, result.getMessage(), Toast.LENGTH_SHORT);
						}
					}

				});
		task.execute();

	}

	// 获取验证码
	protected void getYanZhengCode() {
		PrintLog.printInfor(TAG, "获取验证码开始");
		Map<String, Object> map = new HashMap<String, Object>();
		// Repeats the empty and checkPhone tests from the click handler. A call from elsewhere
		// still cannot send a blank or invalid number.
		map.put("cls", "Customer_register");

		// 手机号
		CharSequence mobile = mobileView.getText();
		if (mobile == null || mobile.toString().trim().length() == 0) {
			Toast.makeText(RegistActivity.this, R.string.regist_mobile_null,
					Toast.LENGTH_SHORT).show();
			return;
		}
		boolean phone = CommonUtils.checkPhone(RegistActivity.this,
				mobile.toString());
		if (!phone) {
			return;
		}

		map.put("username", mobile.toString());
		// No field names are passed here. Only the result code and message are read: success shows
		// the code-sent toast, failure shows the server's message.
		DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(
				RegistActivity.this, map, Customer.class, null,
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<Customer> result) {

						if (ResultSetsUtils.SUCCESS == result.getResult()) {
							// 请求成功
							Toast.makeText(RegistActivity.this,
									R.string.regist_yanZheng_hasSend,
									Toast.LENGTH_SHORT).show();
						} else {
							ToaskShow.showToast(RegistActivity.this, result.getMessage(), Toast.LENGTH_SHORT);
						}
					}

				});
		task.execute();
	}

	// 内部类 继承CountDownTimer
	class MyCount extends CountDownTimer {
		// 构造函数
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			PrintLog.printInfor(TAG, "结束时要做的事");
			// Restores the code button hidden in the click handler so that a new code can be
			// requested.
			timeTextView.setVisibility(View.GONE);
			yanZhengButton.setVisibility(View.VISIBLE);
			cancel();

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			PrintLog.printInfor(TAG, "固定间隔被调用 这里是 每一秒都被调用一次。。");
			// Whole seconds come from integer division: 42300 ms left shows as "42s后重新发送".
			timeTextView.setText(millisUntilFinished / 1000 + "s后重新发送");

		}
	}

}
