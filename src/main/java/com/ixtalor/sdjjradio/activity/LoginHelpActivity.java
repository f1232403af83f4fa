/*
 * Full-screen help guide that pages through three images in a ViewPager and closes with result
 * code 1011. The user can close it with the help button or by trying to swipe past the last image.
 * initData builds one ImageView per image before initUI attaches the adapter and the page
 * listener, which both read that list.
 */
package com.ixtalor.sdjjradio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.BaseActivity;
import com.ixtalor.sdjjradio.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录帮助页面
 * */
public class LoginHelpActivity extends Activity{
	/**
	 * Counts onPageScrolled callbacks received on the last page with zero pixel offset; reset to 0
	 * on any other page.
	 */
	private int count = 0;
	/**切页对象*/
	private ViewPager viewPager;
	/**图片id的数组*/
	private int[] imageResId;
	/**imageView的集合*/
	private List<ImageView> imageViews;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both the no-title request and the full-screen flags come before setContentView, which
		// the title request requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.log_hel);
		
		// Must run before initUI, since the adapter's count and pages come from imageResId and
		// imageViews.
		initData();
		initUI();
		
	}
	private void initData()
	{
		//准备数据
		imageResId = new int[] {  R.drawable.guide_one, R.drawable.guide_two,R.drawable.guide_three};
		imageViews = new ArrayList<ImageView>();
		// Each view is created once and reused; instantiateItem adds the same instance again, so
		// destroyItem has to remove it first or a second add would fail.
		for (int i = 0; i < imageResId.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(imageResId[i]); 
			imageView.setScaleType(ScaleType.FIT_CENTER);
			imageViews.add(imageView);
		}		
		LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(CommonUtils.dip2px(this, 15),CommonUtils.dip2px(this, 15));
		newParams.setMargins(CommonUtils.dip2px(this, 4), 0, CommonUtils.dip2px(this, 4), 0);
	}

	
	private void initUI(){
		viewPager =  (ViewPager)findViewById(R.id.logh_vp);
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());	
		
		findViewById(R.id.login_help_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent(LoginHelpActivity.this, BaseActivity.class);
				// 1011 is the same result code used by the swipe-off-the-end exit below.
				setResult(1011, data);
				finish();
			}
		});
	}
	/**
	 * 适配器
	 * 
	 * */
	private class MyAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// Three pages, one per image resource.
			return imageResId.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view ==object ;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}
		@Override
		public Parcelable saveState() {
			return null;
		}


		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public void startUpdate(View container) {
			
		}

		@Override
		public void finishUpdate(View container) {
		
		}
	}
	/**
	 * 按钮的监听事件
	 * */
	private class EnterButtonListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			Intent data = new Intent(LoginHelpActivity.this, BaseActivity.class);
			setResult(1011, data);
			finish();
		}
	}
	/**
	 *页码改变监听事件 
	 * */
	
	private class MyPageChangeListener implements OnPageChangeListener{
		private int oldPosition = 0;
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// With three images the last index is 2, and position - offsetPixels equals 2 only
			// when offsetPixels is 0. The first such callback sets count to 1 and the second
			// reaches 2 and finishes with result 1011. A callback on pages 0 or 1 resets the
			// count.
			if(position == imageViews.size()-1){
				if (position-positionOffsetPixels == imageViews.size()-1) {
					count++;
					if(count>=2){
						Intent data=new Intent(LoginHelpActivity.this,BaseActivity.class);
						setResult(1011, data);
						finish();
					}
				}
			}else{
				count = 0;
			}
		}
		@Override
		public void onPageSelected(int position) {
			
			oldPosition = position;
		}
		
	}
}
