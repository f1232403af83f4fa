/*
 * Builds the "more" tab: links to the channel announcements, help, feedback and about pages, plus
 * an image-cache entry that shows its size and clears it. The cache size is the sum of file
 * lengths in the app cache directory and the sdjjRadio/img folder. It is recomputed on every
 * resume and after each clear. The root view is inflated once and kept, so returning to the
 * fragment reuses it. It also rebinds the click listeners.
 */
package com.ixtalor.sdjjradio.fragement;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.BaseActivity;
import com.ixtalor.sdjjradio.activity.AboutUsActivity;
import com.ixtalor.sdjjradio.activity.ChannelDynamicsActivity;
import com.ixtalor.sdjjradio.activity.FeedBackActivity;
import com.ixtalor.sdjjradio.activity.HelpActivity;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;

import java.io.File;

public class MoreFragment extends BaseFragment {

	/**
	 * Static handle to the most recently created view of this fragment, overwritten on each
	 * onCreateView.
	 */
	public static MoreFragment instance;
	private ViewGroup root;
	private TextView cacheSizeView;
	
	private BaseActivity mActivity;
	
	@Override
	public void onAttach(Activity activity) {
		// The host activity must be a BaseActivity; any other host throws ClassCastException here.
		mActivity = (BaseActivity) activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The kept root may still be attached to its old container, and a view can have only one
		// parent, so it is detached before being returned again. The statistics call fires only on
		// the first inflation.
		if (root == null) {
			root = (ViewGroup) inflater.inflate(R.layout.more, container, false);
			//添加统计代码
			CommonUtils.addStaticCount(mActivity, "4-tm-more");
		} else if (root.getParent() != null) {
			((ViewGroup) root.getParent()).removeView(root);
		}
		// Runs on every view creation, replacing the listeners on the same reused views.
		this.initUI();
		
		instance = this;
		
		return root;
	}
	
	public void onResume(){
		super.onResume();
		// Recounting on resume refreshes the size after returning from other screens.
		count();
	}
	
	//计算图片缓存的大小
	@SuppressWarnings("deprecation")
	private void count(){
		PrintLog.printInfor(TAG, "设置缓存大小");
		long allcount = 0;
		// The folder is created first so the listing below normally finds a directory; listFiles
		// still returns null on failure, which the loops guard against.
		new File(Environment.getExternalStorageDirectory()+"/sdjjRadio/img").mkdirs();
		File[] imageFiles_sd;
		File[] imageFiles_mobile;
		// Without an external cache directory the internal cache directory is measured instead.
		if(mActivity.getExternalCacheDir()!=null){
			imageFiles_sd = new File(String.valueOf(mActivity.getExternalCacheDir())).listFiles();
			imageFiles_mobile = new File(Environment.getExternalStorageDirectory()+"/sdjjRadio/img").listFiles();
		}else{
			imageFiles_sd = new File(String.valueOf(mActivity.getCacheDir())).listFiles();
			imageFiles_mobile = new File(Environment.getExternalStorageDirectory()+"/sdjjRadio/img").listFiles();
		}
		PrintLog.printError(TAG, "file---------"+String.valueOf(mActivity.getExternalCacheDir()));
		// Only direct entries are summed; a subdirectory adds its own entry length, not the size
		// of its contents.
		for(int i=0;imageFiles_sd!=null && i<imageFiles_sd.length;i++){
			allcount+=imageFiles_sd[i].length();
		}
		for(int i=0;imageFiles_mobile!=null && i<imageFiles_mobile.length;i++){
			allcount+=imageFiles_mobile[i].length();
		}
		// cacheSizeView is first assigned here, so the cache click handler depends on onResume
		// having run.
		cacheSizeView = (TextView) root.findViewById(R.id.more_cacheSize);
		cacheSizeView.setText(CommonUtils.formatFileSize(allcount));
	}
	
	/**
	 * 初始化UI
	 */
	private void initUI() {
		PrintLog.printInfor(TAG, "加载布局文件，绑定点击事件");
		// 隐藏导航栏
		mActivity.setShowHeader(false);

		root.findViewById(R.id.more_announcement_part).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PrintLog.printInfor(TAG, "跳转入频道动态列表页");
						Intent intent = new Intent();
						// The "type" extra selects which dynamics list the next screen opens.
						intent.putExtra("type", "announcement");
						intent.setClass(mActivity,
								ChannelDynamicsActivity.class);
						startActivity(intent);
					}
				});

		root.findViewById(R.id.more_help_part).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PrintLog.printInfor(TAG, "跳转入帮助中心页");
						Intent intent = new Intent();
						intent.setClass(mActivity,
								HelpActivity.class);
						startActivity(intent);
					}
				});

		root.findViewById(R.id.more_feedback_part).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PrintLog.printInfor(TAG, "跳转入用户反馈页");					
						Intent intent = new Intent();
						intent.setClass(mActivity,
								FeedBackActivity.class);
						startActivity(intent);
					}
				});

		root.findViewById(R.id.more_cache_part).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The confirmation dialog appears only when the displayed size is not
						// exactly "0KB".
						if(cacheSizeView.getText()==null || !"0KB".equals(cacheSizeView.getText().toString())){
							// The positive button is labelled "取消" and only dismisses; the
							// negative button, labelled "确定", performs the deletion.
							CommonUtils.getBuilder(mActivity).setMessage("确定清除图片缓存？").setTitle("提示：").setPositiveButton("取消",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									// Recounting right after deletion updates the displayed size.
									deleteCache();
									count();
								}
							}).show();
						}	
					}
				});
        root.findViewById(R.id.more_aboutUs_part).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,AboutUsActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void deleteCache(){
		try {
			File[] imageFiles_sd;
			File[] imageFiles_mobile;
			// This clears default-activity choices for that package; it deletes no files.
			mActivity.getPackageManager().clearPackagePreferredActivities("com.ixtalor.sdjjpd"); //清理
			if(mActivity.getExternalCacheDir()!=null){
				imageFiles_sd = new File(String.valueOf(mActivity.getExternalCacheDir())).listFiles();
				imageFiles_mobile = new File(Environment.getExternalStorageDirectory()+"/sdjjRadio/img").listFiles();
			}else{
				imageFiles_sd = new File(String.valueOf(mActivity.getCacheDir())).listFiles();
				imageFiles_mobile = new File(Environment.getExternalStorageDirectory()+"/sdjjRadio/img").listFiles();
			}
			// Null listings become empty arrays. Only direct files are removed, and File.delete
			// returns false for non-empty subdirectories, leaving them in place.
			for(File file:imageFiles_sd!=null?imageFiles_sd:new File[0]){
				file.delete();
			}
			for(File file:imageFiles_mobile!=null?imageFiles_mobile:new File[0]){
				file.delete();
			}
			
		} catch (Exception e) {
			PrintLog.printDebug(TAG, "清除缓存异常"+e.getMessage());
		}
		// The success toast sits outside the try, so it also shows after an exception was caught.
		Toast.makeText(mActivity, R.string.more_clear_cache_success, Toast.LENGTH_SHORT).show();
	}
}
