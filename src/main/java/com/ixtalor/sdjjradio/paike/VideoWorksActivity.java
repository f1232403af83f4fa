/*
 * Shows one video work passed in through the intent: its cover image, title, comment count and
 * vote count. The square player area fetches the playback URL only when play is pressed, then
 * polls the VideoView every 50 ms to drive a progress bar. Comments are posted with an async
 * request, and the list is reloaded through a SQLite-buffered loader. Votes are checked against a
 * local vote table before calling CommonDoBack.worksSupport. Both the back image and the back key
 * return the possibly updated WorksBean to the caller as the activity result.
 */
package com.ixtalor.sdjjradio.paike;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.activity.ListenerActivity;
import com.ixtalor.sdjjradio.adapter.PaikeCommentAdapter;
import com.ixtalor.sdjjradio.netutils.DataLoadAsyncTask;
import com.ixtalor.sdjjradio.netutils.ResultSetsUtils;
import com.ixtalor.sdjjradio.netutils.SqliteBufferUtil;
import com.ixtalor.sdjjradio.netutils.SqliteBufferUtil.ISqliteLoadedListener;
import com.ixtalor.sdjjradio.player.service.LiveAudioPlayService;
import com.ixtalor.sdjjradio.pojos.CustomerCommit;
import com.ixtalor.sdjjradio.pojos.HDURLBean;
import com.ixtalor.sdjjradio.pojos.HDVoteTableBean;
import com.ixtalor.sdjjradio.pojos.WorksBean;
import com.ixtalor.sdjjradio.sqlite.service.ISqliteBaseService;
import com.ixtalor.sdjjradio.sqlite.service.SqliteAbstractService;
import com.ixtalor.sdjjradio.utils.CommonDoBack;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;
import com.ixtalor.sdjjradio.utils.ToaskShow;
import com.ixtalor.sdjjradio.views.PullToRefreshListView;
import com.ixtalor.sdjjradio.views.ShareView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoWorksActivity extends ListenerActivity {

	private VideoView worksVideoView;
	private RelativeLayout worksPlayer;
	private RelativeLayout worksPrise;
	private ImageView worksShare;
	private ImageView worksImage;
	private TextView worksTitle;
	private ImageView worksPlaybutton;
	private ProgressBar progressBar;
	/**
	 * Set to true once the player is prepared and back to false on completion; the play button
	 * uses it to choose between resuming and fetching the URL again.
	 */
	private Boolean hasPlayVideo = false;
	/**
	 * Created on the UI thread with the activity, so onProgressThread runs on the UI thread and
	 * may touch views directly.
	 */
	private Handler handler = new Handler();
	private TextView commentSend;
	private EditText commentText;
	private TextView worksCommitNum;
	private PullToRefreshListView commentListView;
	private List<CustomerCommit> commentList;
	private WorksBean imageWorks;
	/**
	 * Counts touches on the comment box since the last onResume; the login check fires only on the
	 * second touch.
	 */
	private int touch_flag = 0;
	private List<HDURLBean> urlList;
	private PaikeCommentAdapter paikeCommentAdapter;
	private TextView priseNum;
	/**
	 * Stays 0 when the extra is missing or the literal "null"; the vote check treats 0 as no cap
	 * because it also requires voteLimit > 0.
	 */
	private int voteLimit;
	private String activityName;

	Runnable onProgressThread = new Runnable() {
		public void run() {
			if (worksVideoView.isPlaying()) {
				// The loading label is hidden only once the position moves past 0, so it stays
				// visible while the stream is still buffering.
				if (worksVideoView.getCurrentPosition() > 0) {
					findViewById(R.id.works_videoviewload).setVisibility(
							android.view.View.GONE);
				}
				progressBar.setVisibility(android.view.View.VISIBLE);
				// The max is reset on each tick from the duration in milliseconds, and primary and
				// secondary progress get the same position.
				progressBar.setMax(worksVideoView.getDuration());
				progressBar.setProgress(worksVideoView.getCurrentPosition());
				progressBar.setSecondaryProgress(worksVideoView
						.getCurrentPosition());
			}
			// Reposts itself every 50 ms whether or not the video is playing; only the completion
			// listener and onDestroy remove it, so the loop keeps running while paused.
			handler.postDelayed(onProgressThread, 50);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, which is why this call comes
		// before super and the layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_video_view);
		// initUI reads imageWorks without a null check, so callers must supply the "worksBean"
		// extra.
		if (this.getIntent().getExtras().get("worksBean") != null) {
			this.imageWorks = (WorksBean) this.getIntent().getExtras()
					.get("worksBean");
			Bundle extras = this.getIntent().getExtras();
			if (extras.getString("voteLimit") != null
					&& !"null".equals(extras.getString("voteLimit"))) {
				voteLimit = Integer.parseInt(extras.getString("voteLimit"));
			}
			if (extras.getString("activityName") != null
					&& !"null".equals(extras.getString("activityName"))) {
				activityName = extras.getString("activityName");
			}
		}

		CommonUtils.addStaticCount(VideoWorksActivity.this,
				"4-tm-pkv-comment");

		// initUI must run first because getCommentList uses commentListView, which is assigned
		// there.
		initUI();
		getCommentList();
		// Pauses the app's live audio service, if one exists, so it does not play over the video.
		if (LiveAudioPlayService.jjpdAudioServie != null) {
			LiveAudioPlayService.jjpdAudioServie.playServicePause();
		}

	}

	private void initUI() {
		findViewById(R.id.works_backImg).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Hands the bean back, with any updated comment and vote counts, in the
						// same way onKeyDown does for the back key.
						Intent intent = new Intent();
						intent.putExtra("worksBean", imageWorks);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
		worksPlayer = (RelativeLayout) this.findViewById(R.id.works_player);
		int width = ApplicationHelper.getApplicationHelper()
				.getScreenWidth();
		PrintLog.printError("Recommand:", "width:" + width);
		LayoutParams params = (LayoutParams) worksPlayer.getLayoutParams();
		// Height is set to the screen width, which makes the player area square.
		params.width = width;
		params.height = width;
		worksPlayer.setLayoutParams(params);
		worksVideoView = (VideoView) findViewById(R.id.works_videoView);
		worksVideoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						// Polling starts only after preparation, so getDuration is valid when the
						// progress bar max is first set.
						hasPlayVideo = true;
						handler.post(onProgressThread);

					}
				});
		worksVideoView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (worksVideoView.isPlaying()) {
					worksVideoView.pause();
					worksPlaybutton.setVisibility(View.VISIBLE);
				}
				// Returning false lets the touch continue to the VideoView's own handling after
				// the pause.
				return false;
			}
		});
		worksVideoView
				.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// Clearing the flag means the next play press calls playVideo and fetches
						// the URL again instead of resuming.
						hasPlayVideo = false;
						worksPlaybutton.setVisibility(android.view.View.VISIBLE);
						progressBar.setProgress(worksVideoView.getDuration());
						// Removing the callback here is what ends the self-reposting loop after
						// playback finishes.
						handler.removeCallbacks(onProgressThread);
						progressBar.setVisibility(View.GONE);
					}
				});
		worksImage = (ImageView) this.findViewById(R.id.works_image);
		ApplicationHelper.fb.display(worksImage, imageWorks.getImg());
		worksPlaybutton = (ImageView) this
				.findViewById(R.id.works_playbutton);
		worksTitle = (TextView) this.findViewById(R.id.works_title_text);
		worksTitle.setText(imageWorks.getWorksName());
		worksCommitNum = (TextView) this.findViewById(R.id.works_commitcount);
		worksCommitNum.setText(imageWorks.getCommentNum());
		commentText = (EditText) this
				.findViewById(R.id.works_commitContent);
		commentSend = (TextView) this.findViewById(R.id.works_commit_button);
		commentSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only input is rejected here, but comment() sends the untrimmed text.
				if ("".equals(commentText.getText().toString().trim())) {
					ToaskShow.showToast(VideoWorksActivity.this,
							"请输入评论内容", 3000);
					return;
				}
				comment();
			}
		});
		commentText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				PrintLog
						.printError("VideoWorksActivity: ", "判断是否登录");
				touch_flag++;
				// The check runs only when the count is exactly 2, so it fires once per resume;
				// later touches keep incrementing without re-checking.
				if (touch_flag == 2) {
					CommonUtils
							.isLoginPage(VideoWorksActivity.this);
				}
				return false;
			}
		});
		worksPlaybutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((TextView) findViewById(R.id.works_videoviewload))
				.setText("正在加载:"
						+ imageWorks.getWorksName());
				// A paused but prepared video resumes in place; otherwise the loading label is
				// shown while playVideo fetches the URL.
				if (hasPlayVideo) {
					worksVideoView.start();
				} else {
					findViewById(R.id.works_videoviewload).setVisibility(
							android.view.View.VISIBLE);
					playVideo();
				}
				worksImage.setVisibility(android.view.View.GONE);
				worksPlaybutton
						.setVisibility(android.view.View.GONE);
			}
		});
		progressBar = (ProgressBar) this.findViewById(R.id.works_progressBar);
		commentListView = (PullToRefreshListView) this.findViewById(R.id.works_commit_list);
		findViewById(R.id.works_share).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share view opens only when isLoginPage returns true.
				if (CommonUtils.isLoginPage(VideoWorksActivity.this)) {
					new ShareView(VideoWorksActivity.this,
							findViewById(R.id.works_video_detail), activityName,"paikevideo", imageWorks.getWorksId());
				}
			}
		});
		
		// The same DAO is captured by the click handler below, so the initial check and later
		// votes read the same CustomerVoteTable.
		final ISqliteBaseService<HDVoteTableBean> dao = new SqliteAbstractService<HDVoteTableBean>(
				VideoWorksActivity.this);
		
		int hasZanNum = dao.searchCount("CustomerVoteTable", new String[] {
				"customerId",
				"activityId", "worksId" },
				new String[] {
						ApplicationHelper.getApplicationHelper()
								.getCustomerId(),
						imageWorks.getActivityId(),
						imageWorks.getWorksId() });
		// Any matching local row for this customer, activity and work switches the icon to the
		// already-voted image at start-up.
		if (hasZanNum > 0) {
			((ImageView) findViewById(R.id.works_priseimage)).setImageResource(R.drawable.paikeworks_yizan);
		}
		worksPrise = (RelativeLayout) this.findViewById(R.id.works_prise);
		priseNum = (TextView) this.findViewById(R.id.works_prisenum);
		// Counts above 999 are capped for display; for example "1200" shows "999+". A null count
		// skips parsing and is passed to setText unchanged.
		if (imageWorks.getSupportNum() != null
				&& Integer.parseInt(imageWorks.getSupportNum()) > 999) {
			priseNum.setText("999+");
		} else {
			priseNum.setText(imageWorks.getSupportNum());
		}
		worksPrise.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (CommonUtils
						.isLoginPage(VideoWorksActivity.this)) {
						int zannum = dao
								.searchCount(
										"CustomerVoteTable",
										new String[] {
												"customerId",
												"activityId",
												"worksId" },
										new String[] {
												ApplicationHelper
														.getApplicationHelper()
														.getCustomerId(),
												imageWorks
														.getActivityId(),
												imageWorks
														.getWorksId() });
						// A local row for this exact work means the customer already voted for it,
						// so the vote is refused with a toast.
						if (zannum > 0) {
							Toast.makeText(VideoWorksActivity.this, "请勿重复投票",
									Toast.LENGTH_SHORT).show();
						} else {
							int zanNum = dao
									.searchCount(
											"CustomerVoteTable",
											new String[] {
													"customerId",
													"activityId" },
											new String[] {
													ApplicationHelper
															.getApplicationHelper()
															.getCustomerId(),
													imageWorks
															.getActivityId() });
							PrintLog.printError(
									"ImageWorksActivity:",
									"zanNum:"
											+ zanNum);
							// Votes are counted across the whole activity; with voteLimit 3 and 3
							// rows the vote is refused, and with voteLimit 0 it is never refused
							// here.
							if (zanNum >= voteLimit
									&& voteLimit > 0) {
								Toast.makeText(
												VideoWorksActivity.this,
												"该活动最多投"
														+ voteLimit
														+ "票",
												Toast.LENGTH_SHORT)
										.show();
							} else {
								CommonDoBack.worksSupport(VideoWorksActivity.this, imageWorks, (ImageView)findViewById(R.id.works_priseimage), priseNum);
								// The local count is incremented right after the support call and
								// does not wait for its outcome; a null count counts as 0, so it
								// becomes "1".
								imageWorks.setSupportNum(String.valueOf((imageWorks.getSupportNum() == null ? 0 : Integer.parseInt(imageWorks.getSupportNum()))+1));
							}
						}
					}
				}
		});
	}

	/**
	 * 获取视频地址并播放
	 */
	private void playVideo() {
		// Reset on each fetch; it keeps the previous list only if the request fails or returns
		// nothing.
		urlList = new ArrayList<HDURLBean>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cls", "Works_getUrl");
		params.put("type", "video");
		params.put("worksId", imageWorks.getWorksId());
		String[] attrString = new String[] { "worksUrl" };
		DataLoadAsyncTask<HDURLBean> task = new DataLoadAsyncTask<HDURLBean>(
				VideoWorksActivity.this, params, HDURLBean.class, attrString,
				new DataLoadAsyncTask.OnDataLoadedSuccessListener<HDURLBean>() {

					@Override
					public void onDataLoadedSuccess(
							ResultSetsUtils<HDURLBean> result) {
						// Only the first returned URL is played.
						if (result.getResult() == ResultSetsUtils.SUCCESS
								&& result.getResultSet() != null
								&& result.getResultSet().size() > 0) {
							urlList = result.getResultSet();
							// Any current playback is stopped before the new path is set; only the
							// first URL in the result set is played.
							if (worksVideoView != null) {
								worksVideoView.stopPlayback();
							}
							worksVideoView.setVideoPath(urlList.get(0)
									.getWorksUrl());
							worksVideoView.start();
						}
					}
				});
		task.execute();
	}

	/**
	 * 评论留言
	 */
	private void comment() {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("cls", "Commit_add");
			params.put("programType", "paike");
			params.put("programId", imageWorks.getWorksId());
			// The raw EditText text is sent, including any leading or trailing spaces.
			params.put("content", commentText.getText().toString());
			String[] attrStrings = new String[] { "customerCommitId",
					"customerName", "gradeName", "createTime", "content",
					"sex", "customerId" };
			DataLoadAsyncTask<CustomerCommit> task = new DataLoadAsyncTask<CustomerCommit>(
					VideoWorksActivity.this, params, CustomerCommit.class,
					attrStrings, "CommentListener",
					new DataLoadAsyncTask.OnDataLoadedSuccessListener<CustomerCommit>() {

						@Override
						public void onDataLoadedSuccess(
								ResultSetsUtils<CustomerCommit> result) {
							if (ResultSetsUtils.SUCCESS == result.getResult()) {
								// The comment count is parsed as an integer, so it must hold
								// digits; on success it goes up by one, the input is cleared and
								// the list is reloaded.
								imageWorks.setCommentNum(String.valueOf(Integer.parseInt(imageWorks.getCommentNum())+1));
								worksCommitNum.setText(imageWorks.getCommentNum());
								commentText.setText("");
								getCommentList();
								Toast.makeText(VideoWorksActivity.this, result.getMessage(),Toast.LENGTH_LONG).show();
							}
						}
					});
			task.execute();
			// The keyboard is hidden as soon as the request starts, not when it finishes.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
		} catch (Exception e) {
			// Any exception while building or starting the request is only logged, so the user
			// gets no feedback.
			PrintLog
					.printError("s", "评论出现异常。" + e.toString() + "," + e.getMessage());
		}
	}

	/**
	 * 评论列表
	 */
	private void getCommentList() {
		try {
			// A fresh adapter is set on each call, so a reload rebuilds the list rather than
			// appending to it.
			paikeCommentAdapter = new PaikeCommentAdapter(this);
			commentListView.getListView().setAdapter(paikeCommentAdapter);
			Map<String , Object> params = new HashMap<String, Object>();
		    params.put("cls", "Commit_pkList");
		    // Only the first page is requested: beginNum 0 with step 10, newest first by
		    // createTime.
		    params.put("beginNum", 0);
			params.put("programId", imageWorks.getWorksId());
		    params.put("status","publish");
		    params.put("totalCount",0);
		    params.put("step", 10);
			params.put("programType", "paike");
		    params.put("sort","createTime");
		    params.put("dir","desc");
		    
		    String[] attrStrings = new String[]{"customerCommitId","customerName","gradeName","createTime","content","sex","customerId","type"};
		    String[] columns = new String[]{"customerCommitId","customerName","gradeName","createTime","content","sex","customerId","programType","programId","type"};
		    SqliteBufferUtil<CustomerCommit> sqlite = new SqliteBufferUtil<CustomerCommit>(this);
		    // Cached rows expire after 600000 ms, which is 10 minutes.
		    sqlite.setmExpireSpan(600000);
		    // Cached rows are filtered by the programType and programId columns using the values
		    // given in the second array.
		    sqlite.loadNormalAndShowListView(commentListView, "暂无评论，快来抢沙发吧!", params, CustomerCommit.class, attrStrings, "CustomerCommentTable", columns, new String[]{"programType","programId"}, new String[]{"video",String.valueOf(imageWorks.getWorksId())}, new ISqliteLoadedListener<CustomerCommit>() {  

				@Override  
				public void dataLoaded(ResultSetsUtils<CustomerCommit> result) {
					if(result.getResult()==ResultSetsUtils.SUCCESS){
					    commentListView.setHideHeader();  
					    CommonUtils.setListViewHeightBasedOnChildren(commentListView.getListView());
						paikeCommentAdapter.notifyDataSetChanged();
						 // Fewer than 10 rows means there is no further page, so the footer is
						 // hidden; for example 7 hides it and 10 shows it.
						 if (result.getResultSet().size() < 10) {
				                commentListView.setHideFooter();
							} else {
								commentListView.setShowFooter();
				            }
					}
				} 
			});
		 } catch (Exception e) {
			
		}
	}

	/**
	 * The back key finishes with the same result as the back image; the method returns false for
	 * every key, including after finishing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.putExtra("worksBean", imageWorks);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Resetting the counter makes the login check fire again on the second touch after
		// returning from another screen.
		touch_flag = 0;
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		// Playback is paused and the play button shown; hasPlayVideo stays true, so pressing play
		// resumes instead of refetching.
		if (worksVideoView!=null) {
			worksVideoView.pause();
			worksPlaybutton.setVisibility(View.VISIBLE);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Without this the progress runnable would keep reposting itself after the activity is
		// destroyed.
		handler.removeCallbacks(onProgressThread);
		super.onDestroy();
	}
}
