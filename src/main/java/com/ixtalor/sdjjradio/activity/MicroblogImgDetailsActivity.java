/*
 * Shows a post's images full screen: it reads the serialized HostWeiboAccountBean and a start
 * position from the intent, splits originalPic into image URLs or falls back to the profile image,
 * moves the chosen image to the front and hands the list to StarDetailsDesView. The close button
 * finishes the activity.
 */
package com.ixtalor.sdjjradio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.pojos.HostWeiboAccountBean;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.views.LoadingDialog;
import com.ixtalor.sdjjradio.views.StarDetailsDesView;

import java.util.ArrayList;
import java.util.List;

/**
 * @see 微博大图
 */
public class MicroblogImgDetailsActivity extends Activity {

	private final static String TAG = "StarImgDetailsActivity";
	private StarDetailsDesView imgViews;
	private Dialog loadingDialog;
	private HostWeiboAccountBean item;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.microblog_imgs_details);
			loadingDialog = LoadingDialog.createLoadingDialog(MicroblogImgDetailsActivity.this);
			//初始化控件
			initUI();
			//添加统计数据
			CommonUtils.addStaticCount(this, "4-tm-bp-details");
	}

	
/**
 * 初始化控件
 */
private void initUI(){
	PrintLog.printInfor(TAG, "加载布局文件，初始化控件");
	imgViews = (StarDetailsDesView)findViewById(R.id.star_details_des_imgs);
	
	// The intent must carry "microblogItem", because the code below reads from item without a null
	// check.
	item = (HostWeiboAccountBean) getIntent().getSerializableExtra("microblogItem");
	int position = getIntent().getIntExtra("position", 0);
	String imgs = item.getOriginalPic();
	List<String> urlList = new ArrayList<String>();
	// originalPic may join several URLs. Each piece gets ".jpg" added back. Example: "a.jpgb.jpg"
	// gives "a.jpg", "b.jpg". split takes a regex, so its "." is escaped to match only a dot.
	if(imgs!=null&&imgs.contains("jpg")){
		String[] urls = imgs.split("\\.jpg");
		for(int i=0;i<urls.length;i++){
			urlList.add(urls[i]+".jpg");
		}
	}
	else{
		urlList.add(item.getProfileImageURL());
	}
	
	// Moves the tapped image to the front, e.g. [a,b,c] with position 2 becomes [c,a,b]; position
	// must be less than the list size, and the profile-image fallback list has only one entry.
	if(position!=0&&urlList.size()>0){
		String tempItem = urlList.get(position);
		urlList.remove(position);
		urlList.add(0, tempItem);
	}
	
	// setType is called before setAdsList so the view knows which kind of list it receives.
	imgViews.setType("micImg");
	imgViews.setAdsList(urlList);
	
	if(loadingDialog!=null&&loadingDialog.isShowing()){
		loadingDialog.dismiss();
	}
	
	findViewById(R.id.starDetailsDes_closeButton).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			PrintLog.printInfor(TAG, "隐藏图片 ");
			finish();
		}
	});
}
	
}
