/*
 * Shows one announcement, reporter-action or channel-news item, named by the intent's newsId. The
 * title bar text is picked from fromPage and type before anything loads, and with no type the page
 * stays empty. The item is then searched for in its type's newest-first list, twenty at a time.
 * Its title, time and image are filled in when it is found.
 */
package com.ixtalor.sdjjradio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.pojos.Announcement;

import java.util.HashMap;
import java.util.Map;

/**
 * 频道动态、系统公告、记者在行动的详情（推送与频道动态列表进入）
 */
public class AnnouncementDetailsActivity extends ListenerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announcenment_details);
		final String newsId = getIntent().getStringExtra("newsId");
		String type = getIntent().getStringExtra("type");
		// fromPage wins over type: arriving from LuckyListActivity always shows the winners-list
		// title, whatever type holds.
		String title = "LuckyListActivity".equals(getIntent().getStringExtra("fromPage")) ? "中奖名单"
				: "announcement".equals(type) ? "系统公告" : "ReporterAction".equals(type) ? "记者在行动" : "频道动态";
		((TextView) findViewById(R.id.ann_detail_title_text)).setText(title);
		findViewById(R.id.ann_detail_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// type is also the list filter in the request, so without it there is nothing to search.
		if (type == null) {
			return;
		}
		loadPage(newsId, type, 0);
	}

	// The item is looked up page by page in its type's newest list, the only announcement request there is.
	private void loadPage(final String newsId, final String type, final int beginNum) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Announcement_queryNewAnnouncementList");
		map.put("totalCount", 0);
		map.put("beginNum", beginNum);
		// Page size; it must match the 20 checked after the loop, or paging stops early or asks
		// for pages it need not.
		map.put("step", 20);
		map.put("sort", "beginTime");
		map.put("dir", "desc");
		map.put("type", type);
		new DataLoadAsyncTask<Announcement>(this, map, Announcement.class, new String[]{"announcementId", "title", "createTime", "imgUrl"},
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<Announcement>() {
					@Override
					public void onDataLoadedSuccess(ResultSetsUtils<Announcement> result) {
						if (result.getResult() != ResultSetsUtils.SUCCESS || result.getResultSet() == null) {
							return;
						}
						int count = 0;
						for (Announcement item : result.getResultSet()) {
							count++;
							// announcementId is made a string by concatenation so it can be
							// compared with the string newsId from the intent.
							if ((item.getAnnouncementId() + "").equals(newsId)) {
								((TextView) findViewById(R.id.ann_titleName)).setText(item.getTitle());
								((TextView) findViewById(R.id.ann_titleTime)).setText(item.getCreateTime());
								// The item's image is drawn into ann_content and serves as the
								// detail body.
								ApplicationHelper.fb.display(findViewById(R.id.ann_content), item.getImgUrl());
								return;
							}
						}
						// A full page means more may follow. With no match in items 0–19 the next
						// call starts at beginNum 20, then 40, and so on. A short page ends the
						// search with nothing shown.
						if (count == 20) {
							loadPage(newsId, type, beginNum + count);
						}
					}
				}).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
