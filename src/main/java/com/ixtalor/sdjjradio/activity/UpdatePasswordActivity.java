/*
 * Lets a logged-in customer change their password. A tap on submit goes ahead only when the
 * network is up and the tap is not a fast repeat. submitMessage then checks the three fields in
 * order and, if all pass, sends the Customer updatePassword request through DataLoadAsyncTask. On
 * success the new password is saved in shared preferences under "jjradio_password" and the screen
 * closes.
 */
package com.ixtalor.sdjjradio.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.pojos.Customer;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码界面
 */
public class UpdatePasswordActivity extends Activity {
	
	private static final String TAG = "UpdatePasswordActivity";
	/**
	 * Fetched in onCreate and used to hide the soft keyboard, both when leaving by the back button
	 * and after the server answers.
	 */
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password_page);
		
		CommonUtils.addStaticCount(this, "4-tm-pw-change");
		//输入法管理器
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		initUI();
	}

	private void initUI() {
		PrintLog.printInfor(TAG,"初始化布局文件");
		//返回按钮
		findViewById(R.id.updatePass_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrintLog.printInfor(TAG,"点击返回按钮，返回上一层");
				View view = UpdatePasswordActivity.this.findViewById(R.id.updatePass_title_back);
				// Hides the soft keyboard through the back button's window token before finishing.
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				
				UpdatePasswordActivity.this.finish();
			}
		});
		
		//提交修改按钮
		findViewById(R.id.updatePass_submit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The network-failure toast is shown whenever either check fails, including a tap
				// that isFastDoubleClick reports as too quick.
				if(CommonUtils.isNetOk(UpdatePasswordActivity.this)&&!CommonUtils.isFastDoubleClick()){
					//提交信息
					submitMessage();
				}else{
					Toast.makeText(UpdatePasswordActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 提交用户信息
	 */
	protected void submitMessage(){
		PrintLog.printInfor(TAG,"提交修改密码信息请求开始。。。");
		
		CharSequence oldPassword = ((EditText)findViewById(R.id.updatePass_oldPass)).getText();
		CharSequence newPassword = ((EditText)findViewById(R.id.updatePass_newPass)).getText();
		CharSequence againPassword = ((EditText)findViewById(R.id.updatePass_newPassAgain)).getText();
		
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("cls", "Customer");
		params.put("method", "updatePassword");
		// Reads the ID from the customer held by ApplicationHelper, so a customer must already be
		// set there.
		params.put("customerID", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
		
		// Checks run in a fixed order: old password empty, new password empty, new password under
		// 6 characters, confirmation empty, then mismatch. The first failure shows its message and
		// nothing is sent. Every check uses trimmed text, so "  abc12 " counts as 5 characters and
		// is rejected.
		if(oldPassword!=null&&oldPassword.toString().trim().length()!=0){
			params.put("oldPassword", oldPassword.toString().trim());
			
			if(newPassword!=null&&newPassword.toString().trim().length()!=0){//新密码不能为空
				
				if(newPassword.toString().trim().length()<6){//密码不能少于6位
					Toast.makeText(UpdatePasswordActivity.this, R.string.update_password_newPass_error, Toast.LENGTH_SHORT).show();
				}else{
					if(againPassword!=null&&againPassword.toString().trim().length()!=0){//重新输入密码没有为空
						if(newPassword.toString().trim().length()<6){//密码不能少于6位
							Toast.makeText(UpdatePasswordActivity.this, R.string.update_password_newPass_error, Toast.LENGTH_SHORT).show();
						}else{
							// The two entries are compared after trimming, so "secret1" and
							// "secret1 " count as matching.
							if(!newPassword.toString().trim().equals(againPassword.toString().trim())){//两次输入的密码不一致
								Toast.makeText(UpdatePasswordActivity.this, R.string.update_password_againPass_error, Toast.LENGTH_SHORT).show();
							}else{
								// The trimmed new password is sent, and the same trimmed value is
								// later saved locally.
								params.put("password", newPassword.toString().trim());
								
								//发送请求
								DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(this, params, Customer.class, null, new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {

									@Override
									public void onDataLoadedSuccess(
											ResultSetsUtils<Customer> result) {
										PrintLog.printInfor(TAG,"请求数据成功，出来返回结果");
										
										// On success the screen closes;
										// otherwise the server's message is shown. The keyboard is
										// hidden in both cases.
										if(ResultSetsUtils.SUCCESS==result.getResult()){
											Toast.makeText(UpdatePasswordActivity.this, R.string.update_password_success, Toast.LENGTH_SHORT).show();
											// Replaces the value kept under "jjradio_password"
											// with the new trimmed password.
											SharedPreUtils.setStringToPre(UpdatePasswordActivity.this, "jjradio_password", newPassword.toString().trim());
											UpdatePasswordActivity.this.finish();
										}else{
											Toast.makeText(UpdatePasswordActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
										}
										//隐藏输入法
										imm.hideSoftInputFromWindow(UpdatePasswordActivity.this.findViewById(R.id.updatePass_submit).getWindowToken(), 0);
									}
								});
								// The request starts only here, after every check has passed.
								task.execute();
							}
						}
					}else{
						Toast.makeText(UpdatePasswordActivity.this, R.string.update_password_againPass_null, Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				Toast.makeText(UpdatePasswordActivity.this, R.string.update_password_newPass_null, Toast.LENGTH_SHORT).show();
			}
		}else{
			// Reached when the old password field is empty or holds only spaces.
			Toast.makeText(UpdatePasswordActivity.this, R.string.update_password_oldPass_null, Toast.LENGTH_SHORT).show();
		}
	}
}
