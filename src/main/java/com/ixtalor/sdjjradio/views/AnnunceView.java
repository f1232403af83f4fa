/*
 * A closable announcement strip: it inflates index_announcement into itself and shows the
 * announcements in a ListView through an AnnAdapter. A Handler moves the selection to the next row
 * every defaultTimeMills (4000 by default), wrapping around, and the close button stops the
 * stepping and hides the view. Attach, detach and setAnnList each cancel any pending step first.
 */
package com.ixtalor.sdjjradio.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.pojos.Announcement;

import java.util.ArrayList;
import java.util.List;

public class AnnunceView extends RelativeLayout {
	private List<Announcement> annList = new ArrayList<Announcement>();
	private LayoutInflater inflater;
	private Context mContext;
	private ListView contentListView;
	private LinearLayout close;
	private int defaultTimeMills=4000;
	private AnnAdapter adapter;
	/**
	 * A step counter that is never reset, even when a new list is set. The modulo in run keeps the
	 * row in range: with 3 announcements, i = 7 selects row 1.
	 */
	private int i=0;
	private Handler handler=new Handler();
	private Runnable run=new Runnable() {
		
		@Override
		public void run() {
			contentListView.setSelection(i%annList.size());
			i++;
			beginScroll();
		}
	};
	public AnnunceView(Context context) {
		super(context);
		mContext=context;
		initAnnunceView();
	}

	public AnnunceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		initAnnunceView();
	}

	public AnnunceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		initAnnunceView();
	}
	
	private void initAnnunceView(){
		inflater=LayoutInflater.from(mContext);
		inflater.inflate(R.layout.index_announcement, this);
		
		contentListView=(ListView) findViewById(R.id.annContainer);
		close=(LinearLayout) findViewById(R.id.index_annClose);
		adapter=new AnnAdapter(mContext);
		adapter.setmList(annList);
		contentListView.setAdapter(adapter);
		close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the view and stops the stepping.
				handler.removeCallbacks(run);
				setVisibility(View.GONE);
			}
		});
		
	}
	
	private void beginScroll(){
		// The delay is read when each step is posted, so setDefaultTimeMills takes effect from the
		// next step.
		handler.postDelayed(run, defaultTimeMills);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first keeps a single loop, and a view closed with GONE does not restart on
		// re-attach.
		handler.removeCallbacks(run);
		if(annList.size()!=0 && getVisibility()!=View.GONE){
			beginScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(run);
		super.onDetachedFromWindow();
	}
	public void setAnnList(List<Announcement> annList) {
		this.annList = annList;
		adapter.setmList(annList);
		adapter.notifyDataSetChanged();
		// Stepping starts only for a non-empty list, since run divides by its size. Every
		// call first drops any pending runnable.
		handler.removeCallbacks(run);
		if(annList.size()!=0){
			beginScroll();
		}
	}
	public void setDefaultTimeMills(int defaultTimeMills) {
		this.defaultTimeMills = defaultTimeMills;
	}
	
}
