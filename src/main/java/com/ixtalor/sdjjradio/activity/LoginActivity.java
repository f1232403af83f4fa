/*
 * Login screen that checks the entered account and password, sends a Customer/login request
 * through DataLoadAsyncTask, and on success fills the application-wide customer object and stores
 * the credentials in shared preferences. A successful login then starts a second
 * Weibo/queryBindInfor request that reads the customerID just stored and overwrites the customer's
 * share fields with bound account data. The activity then finishes, returning result code 2 when
 * it was opened with the backRefresh extra set.
 */
package com.ixtalor.sdjjradio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import java.util.List;
import java.util.Map;

public class LoginActivity extends Activity {
	/**
	 * Points at the live login screen; it is set at the end of onCreate and cleared in onDestroy
	 * only if it still refers to this object, so a newer instance keeps its reference when an
	 * older one is destroyed later.
	 */
	public static LoginActivity instance = null;
	private boolean backRefresh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page);
		//设置统计
		CommonUtils.addStaticCount(LoginActivity.this,"4-tm-login");
		initUI();
		// Missing extra gives false, in which case no result is set before finishing.
		backRefresh= this.getIntent().getBooleanExtra("backRefresh", false);
		instance = LoginActivity.this;
	}
	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	/**
	 * 加载UI及事件
	 */
	private void initUI(){
		PrintLog.printInfor(TAG, "加载布局文件");
		findViewById(R.id.login_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrintLog.printInfor(TAG, "返回上层页面");
				finish();
			}
		});
		findViewById(R.id.login_title_ringht_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrintLog.printInfor(TAG, "跳转进入注册页面");
				Intent intent = new Intent(LoginActivity.this,RegistActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.login_forget_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrintLog.printInfor(TAG, "忘记密码");
				Intent intent = new Intent(LoginActivity.this,ForgetPassAvtivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrintLog.printInfor(TAG, "点击登录");
				// Without a network connection only a toast is shown and no request is built.
				if(!CommonUtils.isNetOk(LoginActivity.this)){//请检查网络连接
					Toast.makeText(LoginActivity.this, R.string.net_connect_fail, Toast.LENGTH_SHORT).show();
				}else{
					loginIn();
				}
			}
		});
	}
	/**
	 * 登录请求开始
	 */
	private void loginIn(){
		PrintLog.printInfor(TAG, "登录请求开始.....");
		// "cls" and "method" choose the server class and method; loginIn adds the account and
		// password keys below.
		Map<String,Object> map =  new HashMap<String, Object>();
		map.put("cls", "Customer");
		map.put("method", "login");
		
		final CharSequence userName = ((TextView)findViewById(R.id.login_mobile)).getText();
		// Blank or whitespace-only input is rejected, but the untrimmed text is what gets
		// validated and sent. It passes if either the phone check or, failing that, the email
		// check returns true; otherwise a toast is shown and the method returns without a request.
		if(null!= userName &&  userName.toString().trim().length()>0){//用户名不能为空
			if( CommonUtils.checkPhone_Second(LoginActivity.this,userName.toString())){
				map.put("customer", userName.toString());
			}else{
				if(CommonUtils.checkEmail_Second(LoginActivity.this,userName.toString())){
					map.put("customer", userName.toString());
				}else{
					Toast.makeText(LoginActivity.this, R.string.login_username_error, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			final CharSequence password = ((TextView)findViewById(R.id.login_password)).getText();
			// Same blank rule as the account; the password is sent untrimmed.
			if(null!= password && password.toString().trim().length()>0){//密码不能为空
				map.put("password", password.toString());

				DataLoadAsyncTask<Customer> task = new DataLoadAsyncTask<Customer>(LoginActivity.this, 
						map, Customer.class, 
						new String[]{"customerID","accessToken","weiboShareId","uid"}, 
						new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
						// Only a SUCCESS result with at least one row logs in; SUCCESS with an
						// empty set and any other result both show the same error toast.
						if(result.getResult() == ResultSetsUtils.SUCCESS ){//登陆成功
							if(null!=result.getResultSet() && result.getResultSet().size()>0 ){
								Customer cus = result.getResultSet().get(0);
								// The application customer is updated field by field and then set
								// back, so other fields already on it are kept.
								Customer tempCus = ApplicationHelper.getApplicationHelper().getCustomer();
								tempCus.setCustomerID(cus.getCustomerID());
								tempCus.setAccessToken(cus.getAccessToken());
								tempCus.setUid(cus.getUid());
								tempCus.setWeiboShareId(cus.getWeiboShareId());
								//保存用户名和密码到缓存中
								SharedPreUtils.setStringToPre(LoginActivity.this,"jjradio_userName", userName.toString());
								SharedPreUtils.setStringToPre(LoginActivity.this,"jjradio_password", password.toString());;
								SharedPreUtils.setStringToPre(LoginActivity.this,"jjradio_customerID", cus.getCustomerID());;
								Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
								ApplicationHelper.getApplicationHelper().setCustomer(tempCus);
								// Must run after tempCus has its customerID, because queryWeiBo
								// reads the ID from the application customer.
								queryWeiBo();//查询用户新浪微博相关信息
								ApplicationHelper.getApplicationHelper().setFirstLogin(false);
								ApplicationHelper.getApplicationHelper().setSession_enter(true);
								if(backRefresh){
									Intent intent=new Intent(LoginActivity.this,MicroblogDetailsActivity.class);
									LoginActivity.this.setResult(2, intent);
								}
								finish();
							}else{
								ToaskShow.showToast(LoginActivity.this,"账号或密码错误，请重试",Toast.LENGTH_SHORT);
							}
							// The keyboard is hidden in both SUCCESS branches but not when the
							// result is a failure.
							InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//点击登录后，输入法自动消失
							m.hideSoftInputFromWindow(findViewById(R.id.login_button).getWindowToken(), 0);
						}else{
							ToaskShow.showToast(LoginActivity.this,"账号或密码错误，请重试",Toast.LENGTH_SHORT);
						}
					}
				});
				task.execute();
			}else{
				Toast.makeText(LoginActivity.this, R.string.login_password_null, Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(LoginActivity.this, R.string.login_mobile_null, Toast.LENGTH_SHORT).show();//手机号不能为空
		}
	}
	/**
	 * Any exception while building or starting the request is only printed, so a failed lookup
	 * leaves the login fields unchanged and the user sees nothing.
	 */
	private void queryWeiBo() {
		try {
			PrintLog.printError(TAG, "queryWeiBo===============================");
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("cls", "Weibo");
			map.put("method", "queryBindInfor");
			map.put("weiboKey", "sina");
			map.put("customerID", ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
			DataLoadAsyncTask<Customer> task =new DataLoadAsyncTask<Customer>(LoginActivity.this, 
					map, Customer.class, 
					null, 
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<Customer>() {
						@Override
						public void onDataLoadedSuccess(ResultSetsUtils<Customer> result) {
							if (result.getResult() == ResultSetsUtils.SUCCESS) {
								if (result.getResultSet() != null && result.getResultSet().size()> 0) {
									List<Customer> tempList = result.getResultSet();
									for (int i = 0; i < tempList.size(); i++) {
										Customer customer = tempList.get(i);
										// Only rows with share id, token and uid all non-null are
										// used; if several qualify, each overwrites the previous,
										// so the last one in the list wins.
										if (customer.getWeiboShareId()!=null && customer.getAccessToken()!=null && customer.getUid()!=null) {
											ApplicationHelper.getApplicationHelper().getCustomer().setWeiboShareId(customer.getWeiboShareId());
											ApplicationHelper.getApplicationHelper().getCustomer().setAccessToken(customer.getAccessToken());
											ApplicationHelper.getApplicationHelper().getCustomer().setUid(customer.getUid());
										}
									}
								}
							}
						}
					});
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static final String TAG = "LoginActivity";
	
}
