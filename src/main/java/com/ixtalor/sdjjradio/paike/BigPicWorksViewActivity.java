/*
 * Shows one work's picture at full size. onCreate takes the WorksBean passed under the "worksBean"
 * extra and sets up the layout, then initUI gives the work's URL to the shared
 * ApplicationHelper.fb loader, which draws it into the large ImageView.
 */
package com.ixtalor.sdjjradio.paike;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.pojos.WorksBean;

public class BigPicWorksViewActivity extends Activity {

	private WorksBean imageWorks;
	private ImageView worksImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.worksbigview);
		
		if (getIntent().getExtras().get("worksBean") != null) {
			imageWorks = (WorksBean) getIntent().getExtras().get("worksBean");
		}
		
		this.initUI();
	}

	private void initUI() {
		worksImage = (ImageView) this.findViewById(R.id.large_image);
		// imageWorks is read here, so the extra must already have been stored by onCreate.
		ApplicationHelper.fb.display(worksImage, imageWorks.getWorksUrl());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
