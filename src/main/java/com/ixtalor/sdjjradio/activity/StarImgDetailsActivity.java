/*
 * Shows a presenter's photo gallery with the presenter's name, program names and introduction, all
 * read from the HostDetailBean passed in the launching Intent under "hostItem". onCreate inflates
 * the layout, then initUI fills every view from that bean and wires the close button, and only
 * after that is the static instance set. The public imgClickListener and setNowPage act on views
 * found in initUI, so they must not be called before it has run.
 */
package com.ixtalor.sdjjradio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.pojos.HostDetailBean;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.views.StarDetailsDesView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播图片详情页
 */
public class StarImgDetailsActivity extends Activity {
	private static final String TAG = "StarImgDetailsActivity";

	private StarDetailsDesView imgViews;
	private ImageView closeButton;
	private LinearLayout layout;

	/**
	 * True while the close button and bottom panel are visible; set true in onCreate before initUI
	 * and flipped by imgClickListener.
	 */
	private boolean isShowLayout;
	
	/**
	 * Holds the most recently created screen until it is destroyed; it stays null until onCreate
	 * has finished initUI.
	 */
	public static StarImgDetailsActivity instance;
	
	private HostDetailBean hostItem;
	private TextView desTextView;
	private TextView nowPageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.star_details_description);
		
		isShowLayout = true;
		desTextView = (TextView) findViewById(R.id.host_description);

		initUI();
		instance=this;
		CommonUtils.addStaticCount(this, "4-tm-st-bp");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	private void initUI() {
		PrintLog.printInfor(TAG, "加载布局文件，初始化控件");
		
		imgViews = (StarDetailsDesView) findViewById(R.id.star_details_des_imgs);
		closeButton = (ImageView) findViewById(R.id.starDetailsDes_closeButton);
		layout = (LinearLayout) findViewById(R.id.starDetailsDes_bottomPart);

		//加载图片数据
		hostItem = (HostDetailBean) getIntent().getSerializableExtra("hostItem");
		
		String imgs = hostItem.getImage();
		// Filled with the .jpg files named in the bean's image string, or else with the single
		// presenter image. Its size also feeds the total label, zero-padded below 10, so 3 images
		// read "/03" and 12 read "/12".
		List<String> urlList = new ArrayList<String>();
		if (imgs != null && imgs.contains("jpg")) {
			// Splitting on ".jpg" removes the suffix, so it is added back to each piece:
			// "a.jpgb.jpg" gives "a" and "b", then "a.jpg" and "b.jpg". split drops trailing empty
			// pieces, so no bare ".jpg" entry appears.
			String[] images = imgs.split("\\.jpg");
			for (int i = 0; i < images.length; i++) {
				urlList.add(images[i] + ".jpg");
			}
			imgViews.setAdsList(urlList);
		} else {
			urlList.add(hostItem.getPresenterImage());
			imgViews.setAdsList(urlList);
		}

		((TextView) findViewById(R.id.host_name)).setText(hostItem.getPresenterName());
		((TextView) findViewById(R.id.starDetailsDes_totalCount)).setText((urlList.size() < 10 ? "/0" : "/") + urlList.size());
		nowPageView = (TextView) findViewById(R.id.starDetailsDes_now_page);

		String column = hostItem.getColum();
		int index = column.indexOf("_");
		// Keeps the text after the first underscore, turns the remaining underscores into Chinese
		// commas and strips digits, so "x_news1_music2" becomes "news，music". With no underscore,
		// indexOf gives -1 and the whole string is kept.
		column = column.substring(index + 1);
		column = column.replaceAll("_", "，");
		column = column.replaceAll("[0-9]", "");
		((TextView) findViewById(R.id.host_programName)).setText(column);
		desTextView.setText(hostItem.getIntroduction());
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrintLog.printInfor(TAG, "隐藏图片 ");
				StarImgDetailsActivity.this.finish();
			}
		});
	}

	/**
	 * Toggles the close button and the bottom panel together and keeps isShowLayout in step. The
	 * button goes INVISIBLE and keeps its space, while the panel goes GONE and frees its space.
	 */
	public void imgClickListener() {
		if (isShowLayout) {
			closeButton.setVisibility(View.INVISIBLE);
			layout.setVisibility(View.GONE);
			isShowLayout = false;
		} else {
			closeButton.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
			isShowLayout = true;
		}
	}

	public void setNowPage(String page) {
		nowPageView.setText(page);
	}

	
}
