/*
 * Runs the settings screen. The Sina Weibo switch starts from the "isBindSina" intent extra (false
 * if absent), and that same flag decides what a tap on it does. When bound, a confirm dialog leads
 * to an unbind request; only on success does it clear the flag, switch image, access token and
 * uid. When not bound, an OAuth authorize URL is opened in BindSinaWeiBoActivity, and a RESULT_OK
 * return marks the account bound. Other rows open the password screen or log out by deleting the
 * stored credentials and resetting the in-memory customer.
 */
package com.ixtalor.sdjjradio.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.pojos.ShareWeibo;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置界面
 * 
 */
public class SetUpActivity extends Activity {
	private static final String TAG = "SetUpActivity";
	// 新浪微博绑定
	private ImageView sinaImageView;
	// 是否绑定微博
	private boolean isBindSina;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_up_page);
		CommonUtils.addStaticCount(this, "4-tm-stp-list");
		initUI();
	}

	/**
	 * 初始化布局
	 */

	private void initUI() {
		PrintLog.printInfor(TAG, "加载布局文件 ");
		// 新浪微博
		sinaImageView = (ImageView) findViewById(R.id.setUp_sinaButton);
		// 默认为false
		isBindSina = getIntent().getBooleanExtra("isBindSina", false);
		// The switch image is set here once from the extra. After that only onActivityResult and a
		// successful unbind change it, each together with isBindSina.
		if (isBindSina) {
			sinaImageView.setImageResource(R.drawable.bt_switchon);
		} else {
			sinaImageView.setImageResource(R.drawable.bt_switchoff);
		}
		// 返回
		findViewById(R.id.setUp_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PrintLog.printInfor(TAG, "点击返回按钮，返回上一层");
						SetUpActivity.this.finish();
					}
				});
		// 修改密码
		findViewById(R.id.setUp_updatePass_part).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PrintLog.printInfor(TAG, "修改密码");
						Intent intent = new Intent(SetUpActivity.this,
								UpdatePasswordActivity.class);
						startActivity(intent);
					}
				});

		// 新浪微博切换
		sinaImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrintLog.printInfor(TAG, "点击微博按钮，切换绑定微博状态");
				changeSinaState();
			}
		});
		// 退出登录
		findViewById(R.id.setUp_exitButton).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PrintLog.printInfor(TAG, "退出登录，清除本地信息");
						// Removes the three keys RegistActivity saves at registration. It then
						// resets the shared customer to id "-1", with no token or uid, before
						// closing the screen.
						SharedPreUtils.removePre(SetUpActivity.this,
								"jjradio_userName");
						SharedPreUtils.removePre(SetUpActivity.this,
								"jjradio_password");
						SharedPreUtils.removePre(SetUpActivity.this,
								"jjradio_customerID");
						ApplicationHelper.getApplicationHelper()
								.getCustomer().setCustomerID("-1");
						ApplicationHelper.getApplicationHelper()
								.getCustomer().setAccessToken(null);
						ApplicationHelper.getApplicationHelper()
						.getCustomer().setUid(null);
						SetUpActivity.this.finish();
					}
				});
	}
	/**
	 * 绑定微博
	 */
	protected void changeSinaState() {
		// Checked before either branch, so an offline tap opens neither the confirm dialog nor the
		// authorize page.
		if (!CommonUtils.isNetOk(this)) {
			Toast.makeText(this, R.string.net_connect_fail, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (isBindSina) {
			// Unbinding waits for this dialog. "取消" only dismisses it, and the switch stays on.
			CommonUtils.getBuilder(this).setTitle("提示：").setMessage("是否取消绑定")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加"Yes"按钮
								@Override
								public void onClick(DialogInterface dialog,int which) {
									PrintLog.printInfor(TAG, "确定取消绑定");
									sinaWeiBoCancel();
									dialog.dismiss();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加取消
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									PrintLog.printInfor(TAG, "不取消绑定");
									dialog.dismiss();
								}
							}).show();// 在按键响应事件中显示此对话框

		} else {
			// Builds a request with response_type token and forced login. It is appended as an
			// encoded query string after "?" on the Weibo authorize address.
			WeiboParameters params = new WeiboParameters();
			params.add("client_id", "YOUR_WEIBO_CLIENT_ID");
			params.add("response_type", "token");
			params.add("redirect_uri",
					"http://app.example/sdJingJiRadio/jsp/weixin/liveAudio.jsp");
			params.add("display", "mobile");
			params.add("forcelogin", "true");
			String url = Weibo.URL_OAUTH2_ACCESS_AUTHORIZE + "?"
					+ Utility.encodeUrl(params);
			Intent intent = new Intent(this,
					BindSinaWeiBoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("url", url);
			// Request code 1. The returned result is handled in onActivityResult.
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK changes state, and the request code is not checked. A cancelled or failed
		// bind leaves the switch off.
		if (resultCode == RESULT_OK) {
			isBindSina = true;
			sinaImageView.setImageResource(R.drawable.bt_switchon);
		}
	}

	/**
	 * 取消绑定微博
	 */
	protected void sinaWeiBoCancel() {
		PrintLog.printInfor(TAG, "取消绑定微博  请求开始");
		// 请求参数
		Map<String, Object> map = new HashMap<String, Object>();
		//  微博
		map.put("cls", "Weibo");
		map.put("method", "unbindAccount");
		// 客户ID
		map.put("customerID", ApplicationHelper.getApplicationHelper()
				.getCustomer().getCustomerID());
		//  微博类型
		map.put("weiboType", "sina");
		map.put("weiboKey", "sdmp");

		// No field names are passed, and the listener reads only the result code.
		DataLoadAsyncTask<ShareWeibo> task = new DataLoadAsyncTask<ShareWeibo>(
				SetUpActivity.this, map, ShareWeibo.class, null,
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<ShareWeibo>() {

					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<ShareWeibo> result) {
						// A non-success result is ignored entirely: no toast, and the flag, switch
						// and stored token stay as bound.
						if (result.getResult() == ResultSetsUtils.SUCCESS) {
							Toast.makeText(SetUpActivity.this,
									R.string.set_up_weibo_out,
									Toast.LENGTH_SHORT).show();
							isBindSina = false;
							sinaImageView
									.setImageResource(R.drawable.bt_switchoff);
							ApplicationHelper.getApplicationHelper()
							.getCustomer().setAccessToken(null);
							ApplicationHelper.getApplicationHelper()
							.getCustomer().setUid(null);
						}
					}

				});
		task.execute();
	}

}
