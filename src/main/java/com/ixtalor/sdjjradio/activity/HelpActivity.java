/*
 * Shows a help screen with four collapsible sections. Tapping a section's title row flips that
 * section's boolean flag, swaps its arrow icon, and hides or shows its content block. initUI runs
 * after setContentView because it finds every view by id and routes the four title clicks to this
 * activity's onClick. It also renders two HTML contact lines. Tapping the phone line opens a
 * confirmation dialog, and the dialog's positive button starts a call intent. A usage count is
 * recorded once per creation.
 */
package com.ixtalor.sdjjradio.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.utils.CommonUtils;

/**
 * 帮助中心
 */
public class HelpActivity extends Activity implements View.OnClickListener {


	//日志标志
	private static final String TAG = "HelpActivity";
	Handler mHandler;
	
	/**
	 * Each section has a title row as the click target, a content block and an arrow icon. Its
	 * isOpen flag records whether the block is showing. The flag starts true, so the first tap on
	 * any title collapses that section.
	 */
	private LinearLayout help_title1;
	private LinearLayout help_con1;
	private ImageView help_isopen1;
	private boolean isOpen1 = true;
	private LinearLayout help_title2;
	private LinearLayout help_con2;
	private ImageView help_isopen2;
	private boolean isOpen2 = true;
	
	private LinearLayout help_title3;
	private LinearLayout help_con3;
	private ImageView help_isopen3;
	private boolean isOpen3 = true;
	
	private LinearLayout help_title4;
	private LinearLayout help_con4;
	private ImageView help_isopen4;
	private boolean isOpen4 = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this call has to stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.help);
		// initUI needs the layout inflated first, or findViewById would return null and the
		// listener setup would throw.
		initUI();
		
		CommonUtils.addStaticCount(this, "4-tm-help");
	}
	
	/**
	 * 设置标题及内容
	 */
	private void initUI(){
		Log.i(TAG, "初始化页面布局");
		help_title1 = (LinearLayout) findViewById(R.id.help_title1);
		help_con1 = (LinearLayout) findViewById(R.id.help_con1);
		help_isopen1 = (ImageView) findViewById(R.id.help_isopen1);
		help_title2 = (LinearLayout) findViewById(R.id.help_title2);
		help_con2 = (LinearLayout) findViewById(R.id.help_con2);
		help_isopen2 = (ImageView) findViewById(R.id.help_isopen2);
		help_title3 = (LinearLayout) findViewById(R.id.help_title3);
		help_con3 = (LinearLayout) findViewById(R.id.help_con3);
		help_isopen3 = (ImageView) findViewById(R.id.help_isopen3);
		help_title4 = (LinearLayout) findViewById(R.id.help_title4);
		help_con4 = (LinearLayout) findViewById(R.id.help_con4);
		help_isopen4 = (ImageView) findViewById(R.id.help_isopen4);
		
		//为标题添加点击事件
		help_title1.setOnClickListener(this);
		help_title2.setOnClickListener(this);
		help_title3.setOnClickListener(this);
		help_title4.setOnClickListener(this);
		//后退按钮
		findViewById(R.id.help_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onBackPressed runs the normal back handling, and finish is then called
				// explicitly to close the screen.
				HelpActivity.this.onBackPressed();
				HelpActivity.this.finish();
			}
		});
		String phoneHtml = "<span>2.拨打业务咨询电话<a href=“javascript:void(0);“ style=“color:#0086e1;text-decoration:underline;“>400-0000-000</a>进行交流；</span>";
		TextView text2 = (TextView) findViewById(R.id.help_title4_text2);
		// Html.fromHtml turns the markup into styled text. No movement method is set on this
		// TextView, so the anchor is not a tappable link by itself. The click listener on the
		// whole TextView below handles the tap.
		text2.setText(Html.fromHtml(phoneHtml));
		findViewById(R.id.help_title4_text2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks before dialing. Only the positive button starts the call; the negative
				// button just dismisses the dialog.
				CommonUtils.getBuilder(HelpActivity.this).setTitle("立即咨询")
				.setMessage("是否现在咨询")
				.setPositiveButton("是",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL places the call directly rather than opening the dialer,
						// which on Android requires the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-0000-000"));
						startActivity(intent);
					}
				} ).setNegativeButton("否",new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});
		
		String mailHtml = "<span>3.发送邮件到业务咨询邮箱<a href=“mailto:help@service.example“ style=“color:#0086e1;text-decoration:underline;“>help@service.example</a>进行沟通。</span>";
		TextView text3 = (TextView) findViewById(R.id.help_title4_text3);
		// Rendered the same way as the phone line, but no click listener is attached to this one.
		text3.setText(Html.fromHtml(mailHtml));
		
	}
	
	@Override
	public void onClick(View v) {
		Log.i(TAG, "执行点击事件 ");
		// All four title rows share this listener, so the view id picks the section to toggle. Any
		// other id reaches default and does nothing.
		switch (v.getId()) {
		case R.id.help_title1:
			// Example: on the first tap isOpen1 is true, so the icon becomes the closed arrow, the
			// flag becomes false and the content is removed from the layout with GONE. A second
			// tap restores VISIBLE and the open arrow.
			if(isOpen1){
				help_isopen1.setImageResource(R.drawable.close);
				isOpen1 = false;
				help_con1.setVisibility(View.GONE);
			}else{
				help_isopen1.setImageResource(R.drawable.open);
				isOpen1 = true;
				help_con1.setVisibility(View.VISIBLE);
			}
			break;
		// Sections 2 to 4 repeat the same toggle with their own flag, icon and content block.
		// Adding a section needs its own fields, a listener in initUI and a case here.
		case R.id.help_title2:
			if(isOpen2){
				help_isopen2.setImageResource(R.drawable.close);
				isOpen2 = false;
				help_con2.setVisibility(View.GONE);
			}else{
				help_isopen2.setImageResource(R.drawable.open);
				isOpen2 = true;
				help_con2.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.help_title3:
			if(isOpen3){
				help_isopen3.setImageResource(R.drawable.close);
				isOpen3 = false;
				help_con3.setVisibility(View.GONE);
			}else{
				help_isopen3.setImageResource(R.drawable.open);
				isOpen3 = true;
				help_con3.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.help_title4:
			if(isOpen4){
				help_isopen4.setImageResource(R.drawable.close);
				isOpen4 = false;
				help_con4.setVisibility(View.GONE);
			}else{
				help_isopen4.setImageResource(R.drawable.open);
				isOpen4 = true;
				help_con4.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

}
