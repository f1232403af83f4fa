/*
 * Handles a tap on a top advertisement. It first fires an asynchronous "addVisit" request that
 * counts one click for the ad's position and id. Then, only when the ad has a non-empty URL, it
 * routes to an in-app screen or a web view. The click is counted even when the URL is null or
 * empty, so taps on ads without a link still register.
 */
package com.ixtalor.sdjjradio.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixtalor.sdjjradio.BaseActivity;
import com.ixtalor.sdjjradio.activity.PushHandleActivity;
import com.ixtalor.sdjjradio.activity.WeiboActivity;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.pojos.PushBean;
import com.ixtalor.sdjjradio.pojos.TopAdItem;
import com.ixtalor.sdjjradio.utils.PrintLog;

import java.util.HashMap;
import java.util.Map;

/**
 * T is never bound by this class; it only threads through to the loader task and its callback.
 */
public class AdOnClickListener<T> implements View.OnClickListener{
	private String TAG = getClass().getSimpleName();
	private Context context;
	private TopAdItem topAdItem;
	public AdOnClickListener(Context context,TopAdItem topAdItem){
		this.context = context;
		this.topAdItem = topAdItem;
	}
	@Override
	public void onClick(View v) {
		addCount();
		if(topAdItem.getAdveUrl()!=null&&!"".equals(topAdItem.getAdveUrl())){
			// Target type 1 goes through the push handler, tagged "AD", which casts context to an
			// Activity. Any other type opens the URL in WeiboActivity.
			if(1==topAdItem.getTargetType()){
				testAdrUrl();
				PushBean pushBean = new PushBean(topAdItem.getAdveUrl());
				pushBean.setFromType("AD");
				PushHandleActivity.gotoFragmentByPushBean((Activity)context,pushBean);
			}else{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("url", topAdItem.getAdveUrl());
				intent.putExtras(bundle);
				intent.setClass(context, WeiboActivity.class);
				context.startActivity(intent);
			}
			
		}
	}
	/**
	 * Sends one click for this ad: the id is turned into a string by appending "", count is the
	 * string "1", and an empty attribute array is passed. The server's answer is only logged, so a
	 * failed or empty result changes nothing on screen.
	 */
	private void addCount(){
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("cls", "Advertisement_addsClick");
			map.put("position", topAdItem.getPositions());
		map.put("advertisementId", topAdItem.getAdvertisementId()+"");
		map.put("count", "1");
		String[] attrStrings = new String[] {};
		// The cast of TopAdItem.class to Class<T> is unchecked because T is unbound here. It is
		// harmless only while the callback does nothing typed with the result beyond passing
		// getResult() to the log.
		@SuppressWarnings("unchecked")
		DataLoadAsyncTask<T> task = new DataLoadAsyncTask<T>(context,
				map, (Class<T>) TopAdItem.class, attrStrings,
				"addVisit", new DataLoadAsyncTask.OnDataLoadedSuccessListener<T>() {
					public void onDataLoadedSuccess(ResultSetsUtils<T> result) {
						PrintLog.printInfor(TAG, "广告统计" + result.getResult());	
						
					}
				});
		task.execute();
	}
	private void testAdrUrl(){
		
	}
}
