/*
 * Shows one photo or video activity: its details, a paged grid of works under three tabs (latest,
 * hot, prize), and a join button. Starting from the "hdBean" extra, it requests the full activity
 * detail and the first page of the current tab together. The detail reply decides whether the
 * activity is over and has prizes, which sets the join button and prize tab. Scrolling to the
 * bottom loads further pages of STEP works, and a request sequence number drops replies that an
 * older tab or page request produced. Joining leads through photo or video capture to the release
 * page, and a successful release ends with a prompt to open the user's works page.
 */
package com.ixtalor.sdjjradio.paike;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.adapter.WorksListAdapter;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.pojos.HDListBean;
import com.ixtalor.sdjjradio.pojos.WorksBean;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.ToaskShow;
import com.ixtalor.sdjjradio.views.LoadingDialog;
import com.ixtalor.sdjjradio.views.RequestErrorPopWindow;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 图片、视频活动详情：活动信息，最新/最热/获奖作品宫格，参加活动（拍照或录像后发布）。
 */
public class HDVideoDetailActivity extends Activity implements OnClickListener {
	/**
	 * Page size, sent as "step"; a reply shorter than this marks the last page.
	 */
	private static final int STEP = 10;
	/**
	 * Indexed by tab (0 latest, 1 hot, 2 prize) and sent as the list request's "type".
	 */
	private static final String[] TYPES = { "latest", "hot", "prize" };
	private static final int REQUEST_WORKS = 1, REQUEST_PHOTO = 2, REQUEST_VIDEO = 3, REQUEST_RELEASE = 4;

	private HDListBean hdVideoDetail;
	private String hdVideoID;
	private String hdVideoType;
	/**
	 * isOutTime and prizeShow stay false until the detail reply arrives, so tab styling uses the
	 * two-tab look until then; loading and hasMore gate the scroll-triggered paging.
	 */
	private boolean isOutTime, prizeShow, hasMore, loading;
	/**
	 * requestSeq counts list requests, and each reply compares its captured copy with it;
	 * clickedPosition remembers which grid item opened a works page so the returned bean replaces
	 * that item.
	 */
	private int tab, pageNum, requestSeq, clickedPosition;
	private LinkedList<WorksBean> worksList = new LinkedList<WorksBean>();
	private WorksListAdapter worksAdapter;
	private TextView[] tabViews;
	private PaikeIntroducePopWindow paikeIntroPopWindow;
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paike_videodetail);
		// 推送进入时只带有活动id，其余由活动详情请求补全
		hdVideoDetail = (HDListBean) getIntent().getSerializableExtra("hdBean");
		// Id and type come from the extra so the list request and the join button work before the
		// detail reply replaces them.
		hdVideoID = hdVideoDetail.getPkActiveId();
		hdVideoType = hdVideoDetail.getActiveType();
		loadingDialog = LoadingDialog.createLoadingDialog(this);

		tabViews = new TextView[] { (TextView) findViewById(R.id.thenew), (TextView) findViewById(R.id.thehot), (TextView) findViewById(R.id.thewinner) };
		for (TextView t : tabViews) {
			t.setOnClickListener(this);
		}
		findViewById(R.id.stars_list_title_back).setOnClickListener(this);
		findViewById(R.id.join).setOnClickListener(this);
		findViewById(R.id.hd_introduction).setOnClickListener(this);
		findViewById(R.id.paike_moreintro).setOnClickListener(this);

		GridView grid = (GridView) findViewById(R.id.gridview);
		worksAdapter = new WorksListAdapter(this, worksList);
		grid.setAdapter(worksAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openWorks(position);
			}
		});
		grid.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// 滑到底部时加载下一页
				if (hasMore && !loading && total > 0 && first + visible >= total) {
					pageNum++;
					loadListData();
				}
			}
		});
		// Both requests start together; the list does not wait for the detail.
		loadActivityDetailData();
		loadListData();
	}

	/** 活动详情，与音频活动详情页同一请求 */
	private void loadActivityDetailData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Activity_detail");
		map.put("pkActiveId", hdVideoID);
		String[] attrStrings = { "activeName", "imgS", "imgL", "status", "beginTime", "endTime", "pkActiveId", "activeType", "content", "worksNum", "voteLimit", "prize" };
		new DataLoadAsyncTask<HDListBean>(this, map, HDListBean.class, attrStrings, new DataLoadAsyncTask.OnDataLoadedSuccessListener<HDListBean>() {
			@Override
			public void onDataLoadedSuccess(ResultSetsUtils<HDListBean> result) {
				// On failure or an empty result set the extra's data stays, and isOutTime and
				// prizeShow remain false.
				if (result.getResult() == ResultSetsUtils.SUCCESS && result.getResultSet() != null && result.getResultSet().size() > 0) {
					hdVideoDetail = result.getResultSet().get(0);
					hdVideoType = hdVideoDetail.getActiveType();
					// A status of "pass" marks the activity as over and a prize of "1" marks that
					// prizes exist; completeHDDetail uses both for the join button, the ended
					// label and the prize tab.
					isOutTime = "pass".equals(hdVideoDetail.getStatus());
					prizeShow = "1".equals(hdVideoDetail.getPrize());
					completeHDDetail();
				}
			}
		}).execute();
	}

	private void completeHDDetail() {
		((TextView) findViewById(R.id.paike_title)).setText(hdVideoDetail.getActiveName());
		((TextView) findViewById(R.id.time)).setText(hdVideoDetail.getBeginTime() + "-" + hdVideoDetail.getEndTime());
		((TextView) findViewById(R.id.works)).setText("作品数: " + hdVideoDetail.getWorksNum());
		((TextView) findViewById(R.id.hd_introduction)).setText(hdVideoDetail.getContent());
		ApplicationHelper.fb.display((ImageView) findViewById(R.id.hd_show_bitmap), hdVideoDetail.getImgS());
		// 活动结束且有奖项时才有获奖标签
		findViewById(R.id.HHDetails_rightTab).setVisibility(isOutTime && prizeShow ? View.VISIBLE : View.GONE);
		findViewById(R.id.join).setVisibility(isOutTime ? View.GONE : View.VISIBLE);
		findViewById(R.id.overtv).setVisibility(isOutTime ? View.VISIBLE : View.GONE);
		styleTabs();
	}

	/**
	 * The middle tab takes right-rounded backgrounds when only two tabs show, and middle
	 * backgrounds when the prize tab is also visible, so the visible group keeps rounded ends; the
	 * text colour follows the selected index.
	 */
	private void styleTabs() {
		boolean three = isOutTime && prizeShow;
		tabViews[0].setBackgroundResource(tab == 0 ? R.drawable.rounded_left_half_selectedbg : R.drawable.rounded_left_half_noselectbg);
		if (three) {
			tabViews[1].setBackgroundResource(tab == 1 ? R.drawable.rounded_mid_selectedbg : R.drawable.rounded_mid_noselectbg);
		} else {
			tabViews[1].setBackgroundResource(tab == 1 ? R.drawable.rounded_right_half_selectedbg : R.drawable.rounded_right_half_noselectbg);
		}
		tabViews[2].setBackgroundResource(tab == 2 ? R.drawable.rounded_right_half_selectedbg : R.drawable.rounded_right_half_noselectbg);
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setTextColor(getResources().getColor(i == tab ? R.color.tab_selected : R.color.tab_noSelect));
		}
	}

	/** 当前标签的一页作品；切换标签后到达的旧回复丢弃 */
	private void loadListData() {
		// Set before the request so the scroll listener cannot ask for the same page twice.
		loading = true;
		// Example: switching from latest to hot while a latest request with seq 2 is pending
		// raises requestSeq to 3. The seq 2 reply is then ignored, and the loading flag and list
		// are left for the newer reply.
		final int seq = ++requestSeq;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cls", "Works_list");
		map.put("type", TYPES[tab]);
		// beginNum is an item offset: pageNum 2 asks for items 20 to 29.
		map.put("beginNum", pageNum * STEP);
		map.put("step", STEP);
		map.put("pkActiveId", hdVideoID);
		String[] attrStrings = { "worksId", "worksName", "img", "runTime", "createTime", "supportNum", "playCount", "type", "worksUrl", "workWidth", "workHeight", "commitNum" };
		new DataLoadAsyncTask<WorksBean>(this, map, WorksBean.class, attrStrings, new DataLoadAsyncTask.OnDataLoadedSuccessListener<WorksBean>() {
			@Override
			public void onDataLoadedSuccess(ResultSetsUtils<WorksBean> result) {
				if (seq != requestSeq) {
					return;
				}
				loading = false;
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// Page 0 replaces the list, so after a tab switch the old works stay visible until
				// the new reply arrives; later pages append.
				if (pageNum == 0) {
					worksList.clear();
				}
				// A failed reply ends paging for this tab. Scrolling will not retry; only a tab
				// click, which resets pageNum, requests again.
				hasMore = false;
				if (result.getResult() == ResultSetsUtils.SUCCESS && result.getResultSet() != null) {
					worksList.addAll(result.getResultSet());
					// Example: 10 works returned means more may follow and 7 means the end; a
					// final page of exactly 10 leads to one more request that returns none.
					hasMore = result.getResultSet().size() >= STEP;
				}
				worksAdapter.notifyDataSetChanged();
				findViewById(R.id.paike_list_empty).setVisibility(worksList.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}).execute();
	}

	/** 打开作品详情：视频活动进视频作品页，其余进图片作品页 */
	private void openWorks(int position) {
		clickedPosition = position;
		// Puts the activity id into the bean for the works page. A type containing "video" opens
		// the video works page, and a null or any other type opens the image works page.
		WorksBean bean = worksList.get(position);
		bean.setActivityId(hdVideoID);
		Intent intent = new Intent(this, hdVideoType != null && hdVideoType.contains("video") ? VideoWorksActivity.class : ImageWorksActivity.class);
		intent.putExtra("worksBean", bean);
		intent.putExtra("voteLimit", hdVideoDetail.getVoteLimit());
		intent.putExtra("activityName", hdVideoDetail.getActiveName());
		startActivityForResult(intent, REQUEST_WORKS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stars_list_title_back:
			finish();
			break;
		case R.id.thenew:
		case R.id.thehot:
		case R.id.thewinner:
			// A tab change restarts at page 0, and the reply for the new tab replaces the list.
			tab = v.getId() == R.id.thenew ? 0 : v.getId() == R.id.thehot ? 1 : 2;
			styleTabs();
			pageNum = 0;
			loadListData();
			break;
		case R.id.hd_introduction:
		case R.id.paike_moreintro:
			paikeIntroPopWindow = new PaikeIntroducePopWindow(this, hdVideoDetail.getContent());
			paikeIntroPopWindow.show();
			break;
		case R.id.join:
			// Joining needs a network first; only when CommonUtils.isLoginPage returns true does
			// it go on to check whether the activity has ended.
			if (!CommonUtils.isNetOk(this)) {
				ToaskShow.showToast(this, "网络连接失败，请重试", Toast.LENGTH_SHORT);
				return;
			}
			if (CommonUtils.isLoginPage(this)) {
				if (isOutTime) {
					ToaskShow.showToast(this, getResources().getString(R.string.event_stop), Toast.LENGTH_SHORT);
				} else if (hdVideoType != null && hdVideoType.contains("video")) {
					// Video activities use the system camera app; its result comes back as
					// REQUEST_VIDEO with the captured file's uri as the intent data.
					startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
				} else {
					Intent intent = new Intent(this, HDTakePhotosActivity.class);
					intent.putExtra("ActiveId", hdVideoID);
					startActivityForResult(intent, REQUEST_PHOTO);
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed children are ignored, so the release prompt appears only after
		// RESULT_OK.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_WORKS:
			// 作品页返回最新的赞数和评论数
			WorksBean bean = (WorksBean) data.getSerializableExtra("worksBean");
			// The bounds check covers a list that was reloaded shorter while the works page was
			// open.
			if (bean != null && clickedPosition < worksList.size()) {
				worksList.set(clickedPosition, bean);
				worksAdapter.notifyDataSetChanged();
			}
			break;
		case REQUEST_PHOTO:
			Intent pic = new Intent(this, HDPicModifyActivity.class);
			// The photo page returns its image under "uri". The preview page reads the activity id
			// under "activityID", and its result returns here as REQUEST_RELEASE.
			pic.putExtra("uri", (Uri) data.getParcelableExtra("uri"));
			pic.putExtra("activityID", hdVideoID);
			pic.putExtra("hdDetail", hdVideoDetail);
			startActivityForResult(pic, REQUEST_RELEASE);
			break;
		case REQUEST_VIDEO:
			Uri uri = data.getData();
			Intent video = new Intent(this, HDReleaselActivity.class);
			// The release page receives both a file path derived from the uri and the uri itself.
			video.putExtra("hd_filename", CommonUtils.uriToString(this, uri));
			video.putExtra("uri", uri);
			video.putExtra("worksType", "video");
			video.putExtra("ActiveId", hdVideoID);
			video.putExtra("hdDetail", hdVideoDetail);
			startActivityForResult(video, REQUEST_RELEASE);
			break;
		case REQUEST_RELEASE:
			// 发布后提示去"我的作品"查看上传进度
			CommonUtils.getBuilder(this).setTitle("友情提示：").setMessage(R.string.paike_prompt)
					.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(HDVideoDetailActivity.this, MyHDDetailActivity.class);
							intent.putExtra("hdBean", hdVideoDetail);
							startActivity(intent);
						}
					}).setNegativeButton("算了", null).show();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先关闭活动简介
		if (keyCode == KeyEvent.KEYCODE_BACK && paikeIntroPopWindow != null && paikeIntroPopWindow.getPopUpWindow() != null) {
			paikeIntroPopWindow.close();
			return true;
		}
		// Back with no intro open, and every other key, gets the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// RequestErrorPopWindow keeps one shared instance; it is dismissed here whenever one
		// exists.
		if (RequestErrorPopWindow.getInstancErrorPopWindow() != null) {
			RequestErrorPopWindow.dismissPopUpwindow();
		}
		super.onDestroy();
	}
}
