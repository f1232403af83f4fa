/*
 * Implements a pull-to-refresh scroll container. It wraps one inner LinearLayout, and that
 * layout's first child is a header hidden by a negative top padding equal to its measured height.
 * Touch moves at scroll position 0 drive an integer state machine held in state, and each
 * transition calls changeHeaderViewByState to resize, animate and relabel the header views.
 * Releasing past the threshold enters the refreshing state and calls the registered
 * OnRefreshListener. The owner must then call onRefreshComplete, onRefreshNoNet or
 * onRefreshNetError, which show a result and later collapse the header through a delayed message
 * on mHandler.
 */
package com.ixtalor.sdjjradio.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.utils.CommonUtils;
import com.ixtalor.sdjjradio.utils.PrintLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ClickableViewAccessibility") public class PullToRefreshScrollView
		extends ScrollView {

	private static final String TAG = PullToRefreshScrollView.class
			.getSimpleName();
	/**
	 * done is the idle state with the header hidden. It shares the state field with the codes 0 to
	 * 6 declared further down, so all these values must stay distinct.
	 */
	private static final int done = 3;

	private Context context;

	/**
	 * Y of the touch where the current pull began. It is only meaningful while isRecored is true,
	 * which is set once per gesture at scroll position 0 and cleared on ACTION_UP.
	 */
	private int startY;
	private boolean isRecored;

	/**
	 * Measured header height in pixels. -refreshHeight is the padding that hides the header, and a
	 * drag must travel RATIO times this far to reach the release state.
	 */
	private int refreshHeight;
	private int headContentWidth;
	private LinearLayout innerLayout;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private ImageView refreshOkImageView;
	private TextView lastUpdatedTextView;
	/**
	 * Set when entering the release state so that a later drop back to the pull state plays
	 * reverseAnimation. It is cleared after that plays and on ACTION_UP.
	 */
	private boolean isBack;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	private OnRefreshListener refreshListener;

	private GestureDetector mGestureDetector;
	/**
	 * Written by YScrollDetector with whether the latest scroll was mainly vertical, and reset to
	 * true on ACTION_UP at the top.
	 */
	private boolean canScroll;

	private LinearLayout headView;

	/**
	 * One-shot flag set on a move while a pull or release state is active. It makes that event
	 * return true without reaching ScrollView, so the content does not scroll while the header is
	 * dragged.
	 */
	private boolean canReturn;

	private static final String RELEASE_To_REFRESH_STR = "松开刷新";
	private static final String PULL_To_REFRESH_STR = "下拉刷新";
	private static final String REFRESHING_STR = "正在刷新";
	private static final String REFRESHSUCCESS_STR = "刷新成功";
	private static final String NETERROR_STR = "刷新失败，请重试";
	private String type;

	public PullToRefreshScrollView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshScrollView(Context context, String type) {
		super(context);
		// type is assigned before init because init reads it to choose healthy_content. The other
		// constructors leave it null and get recommend_content.
		this.type = type;
		init(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		mGestureDetector = new GestureDetector(new YScrollDetector());
		canScroll = true;
		LayoutInflater inflater = LayoutInflater.from(context);
		if (type == null) {
			innerLayout = (LinearLayout) inflater.inflate(
					R.layout.recommend_content, null);
		} else {
			innerLayout = (LinearLayout) inflater.inflate(
					R.layout.healthy_content, null);
		}

		innerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		headView = (LinearLayout) inflater.inflate(R.layout.mylistview_head,
				null);

		arrowImageView = (ImageView) headView
				.findViewById(R.id.pulldown_header_arrow);
		progressBar = (ProgressBar) headView
				.findViewById(R.id.pulldown_header_loading);

		tipsTextview = (TextView) headView.findViewById(R.id.pulldown_header_text);
		lastUpdatedTextView = (TextView) headView
				.findViewById(R.id.pulldown_header_date);
		lastUpdatedTextView.setVisibility(View.GONE);
		refreshOkImageView = (ImageView) headView.findViewById(R.id.pulldown_header_image);

		// The header is not attached yet, so it is measured by hand to learn its natural height
		// before any layout pass.
		measureView(headView);
		refreshHeight = headView.getMeasuredHeight();
		headContentWidth = headView.getMeasuredWidth();

		// Pulling later moves this padding from -refreshHeight toward zero and beyond.
		headView.setPadding(0, -1 * refreshHeight, 0, 0);
		headView.invalidate();

		innerLayout.addView(headView, 0);
		addView(innerLayout);

		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		// setFillAfter keeps the arrow at -180 degrees after the 250 ms turn, so it stays flipped
		// while the release state lasts.
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = done;
		canReturn = false;
	}

	// 滑动判断
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean isOnTouch = false;

		// Only at the top of the content is the pull gesture considered; elsewhere ScrollView's
		// own intercept decision applies.
		if (getScrollY() == 0) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				canScroll = true;
			}
			// Intercepts only when ScrollView would and the detector reports a mainly vertical
			// scroll. Because of the short-circuit, the detector is fed only events that
			// ScrollView would intercept.
			if (super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev)) {
				isOnTouch = true;
			}
		} else {
			isOnTouch = super.onInterceptTouchEvent(ev);
		}

		return isOnTouch;
	}

	/**
	 * 下拉状态
	 */
	private static final int PULL_To_REFRESH = 1;
	/**
	 * 松开刷新状态
	 */
	private static final int RELEASE_To_REFRESH = 0;
	/**
	 * 正在刷新状态
	 */
	private static final int REFRESHING = 2;
	/**
	 * 正在加载状态
	 */
	private static final int LOADING = 4;
	/**
	 * 刷新成功状态
	 */
	private static final int REFRESHSUCCESS = 5;
	/**
	 * 刷新失败状态
	 */
	private static final int NETERROR = 6;
	/**
	 * 实际的padding的距离与界面上偏移距离的比例
	 */
	private final static int RATIO = 3;

	private int state;

	/**
	 * 下拉刷新监听
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isOnTouch = false;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The start point is recorded once per gesture and only at the top. ACTION_MOVE
				// also records it when a drag reaches the top.
				if (getScrollY() == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
					PrintLog.printError(TAG, "纪录 刷新位置");
				}
				break;
			case MotionEvent.ACTION_UP:
				// A release during refreshing is ignored, so the header stays shown until a
				// completion method runs. A short pull collapses the header, and a pull past the
				// threshold starts the refresh and notifies the listener.
				if (state != REFRESHING && state != LOADING) {
					if (state == PULL_To_REFRESH) {
						state = done;
						changeHeaderViewByState();
						PrintLog.printError(TAG, "由下拉刷新状态，到done状态");
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						onRefresh();
						PrintLog.printError(TAG, "由松开刷新状态，到done状态");
					}

				}
				isRecored = false;
				isBack = false;

				break;

			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (!isRecored && getScrollY() == 0) {
					isRecored = true;
					startY = tempY;
					PrintLog.printError(TAG, "滑动时 需要重新纪录刷新位置");
				}
				// The state checks below run in order on the same event, so one move can pass
				// through a transition (for example done to pull) and then get the padding for the
				// resulting state.
				if (state != REFRESHING && isRecored && state != LOADING) {
					if (state == RELEASE_To_REFRESH) {
						canReturn = true;
						// 往上推了，推到了屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步
						if (((tempY - startY) / RATIO < refreshHeight)
								&& (tempY - startY) > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
							PrintLog.printError(TAG, "由松开刷新状态转变到下拉刷新状态");
						} else if (tempY - startY <= 0) {
							// Dragging back to or above the start point goes through the success
							// branch. That branch leaves state at done and schedules the header to
							// hide after 1000 ms.
							state = REFRESHSUCCESS;
							changeHeaderViewByState();
							PrintLog.printError(TAG, "由松开刷新状态转变到done状态");
						}
					}
				
					if (state == PULL_To_REFRESH) {
						canReturn = true;
						// With refreshHeight 150, a 450 px drag gives 450 / 3 = 150 and enters the
						// release state. Integer division means a 449 px drag gives 149 and stays
						// in pull.
						if ((tempY - startY) / RATIO >= refreshHeight) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();
							PrintLog.printError(TAG, "由done或者下拉刷新状态转变到松开刷新");
						} else if (tempY - startY <= 0) {
							state = REFRESHSUCCESS;
							changeHeaderViewByState();
							PrintLog.printError(TAG, "由DOne或者下拉刷新状态转变到done状态");
						}

					}

					// From idle, any drag below the start point starts a new pull. canReturn is
					// not set on this path, so this event still reaches ScrollView.
					if (state == done || state==REFRESHSUCCESS) {
						if (tempY - startY > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}

					if (state == PULL_To_REFRESH) {
						// Padding follows one third of the drag. With refreshHeight 150 and a 300
						// px drag, padding is -150 + 100 = -50, so 100 px of header show.
						headView.setPadding(0, -1 * refreshHeight
								+ (tempY - startY) / RATIO, 0, 0);

					}

					if (state == RELEASE_To_REFRESH) {
						// Past the threshold the padding turns positive; for example, a 600 px
						// drag gives 200 - 150 = 50 px of space above the header.
						headView.setPadding(0, (tempY - startY) / RATIO
								- refreshHeight, 0, 0);
					}

					if(canReturn==true){
						canReturn = false;
						return true;
					}

				}
				break;
		}

		// All other events, including moves outside the pull states, get ScrollView's normal
		// scrolling.
		isOnTouch = super.onTouchEvent(event);
		return isOnTouch;
	}

	/**
	 * 当状态改变时候，调用该方法，以更新界面
	 */
	private void changeHeaderViewByState() {
		AnimationDrawable rocketAnimation = null;
		switch (state) {
			case RELEASE_To_REFRESH:
				// The arrow is forced to 25 dp in both drag states. Its parent must be a
				// RelativeLayout or this cast fails.
				android.widget.RelativeLayout.LayoutParams lp1= (RelativeLayout.LayoutParams) arrowImageView.getLayoutParams();
				lp1.height= CommonUtils.dip2px(context, 25);
				lp1.width= CommonUtils.dip2px(context, 25);
				arrowImageView.setLayoutParams(lp1);
				arrowImageView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				tipsTextview.setVisibility(View.VISIBLE);
				lastUpdatedTextView.setVisibility(View.GONE);
				refreshOkImageView.setVisibility(View.GONE);

				arrowImageView.clearAnimation();
				// Clearing first restarts the flip even if an earlier animation is still running.
				arrowImageView.startAnimation(animation);

				tipsTextview.setText(RELEASE_To_REFRESH_STR);
				PrintLog.printError(TAG, "当前状态，松开刷新");
				break;
			case PULL_To_REFRESH:
				progressBar.setVisibility(View.GONE);
				tipsTextview.setVisibility(View.VISIBLE);

				android.widget.RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) arrowImageView.getLayoutParams();
				lp.height= CommonUtils.dip2px(context, 25);
				lp.width= CommonUtils.dip2px(context, 25);

				arrowImageView.setLayoutParams(lp);
				arrowImageView.clearAnimation();
				arrowImageView.setVisibility(View.VISIBLE);
				refreshOkImageView.setVisibility(View.GONE);

				// Only a drop back from the release state, marked by isBack, plays the reverse
				// turn. A fresh pull from idle shows the arrow unrotated.
				if (isBack) {
					isBack = false;

					arrowImageView.clearAnimation();
					arrowImageView.startAnimation(reverseAnimation);
					tipsTextview.setText(PULL_To_REFRESH_STR);
				} else {
					tipsTextview.setText(PULL_To_REFRESH_STR);

				}
				PrintLog.printError(TAG, "当前状态，下拉刷新");
				break;

			case REFRESHING:
				// A pending hide from an earlier result is cancelled so it cannot collapse the
				// header mid-refresh. Padding 0 holds the header fully shown at its natural
				// height.
				mHandler.removeMessages(PULL_To_REFRESH);
				headView.setPadding(0, 0, 0, 0);
				arrowImageView.clearAnimation();
				// The arrow view becomes the spinner: its background is swapped and a repeating
				// rotation runs until a result state clears it.
				arrowImageView.setBackgroundResource(R.anim.refresh_img);
				Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.round_loading);
				operatingAnim.setRepeatCount(Animation.INFINITE);
				arrowImageView.startAnimation(operatingAnim);
				tipsTextview.setText(REFRESHING_STR);
				PrintLog.printError(TAG, "当前状态,正在刷新");
				break;
			case done:
				headView.setPadding(0, -1 * refreshHeight, 0, 0);
				break;

			case REFRESHSUCCESS:
				progressBar.setVisibility(View.GONE);
				if (rocketAnimation != null) {
					rocketAnimation.stop();
				}
				arrowImageView.clearAnimation();
				// Restoring the arrow background undoes the spinner image from the refreshing
				// state, so the next pull shows the arrow again.
				arrowImageView.setBackgroundResource(R.drawable.z_arrow_down);
				arrowImageView.setVisibility(View.GONE);
				refreshOkImageView.setVisibility(View.VISIBLE);

				tipsTextview.setText(REFRESHSUCCESS_STR);

				// State is set to done right away so a new pull can start while the header still
				// shows the result. A delayed message hides the header 1000 ms later.
				state = done;
				PrintLog.printError(TAG, "当前状态，刷新成功");
				mHandler.removeMessages(PULL_To_REFRESH);
				mHandler.sendEmptyMessageDelayed(PULL_To_REFRESH, 1000);

				break;
			// Mirrors the success case with the failure text, also returning to done and hiding
			// the header after 1000 ms.
			case NETERROR:
				progressBar.setVisibility(View.GONE);
				if (rocketAnimation != null) {
					rocketAnimation.stop();
				}
				arrowImageView.clearAnimation();
				arrowImageView.setBackgroundResource(R.drawable.z_arrow_down);
				arrowImageView.setVisibility(View.GONE);
				refreshOkImageView.setVisibility(View.VISIBLE);

				tipsTextview.setText(NETERROR_STR);

				state = done;
				PrintLog.printError(TAG, "当前状态，刷新失败");
				mHandler.removeMessages(PULL_To_REFRESH);
				mHandler.sendEmptyMessageDelayed(PULL_To_REFRESH, 1000);

				break;
			default:
				break;
		}

	}

	/**
	 * Does not touch views from the timer thread. Instead it posts the hide message to mHandler,
	 * which handles it on the thread that created the view.
	 */
	class RemindTask extends TimerTask {
		@Override
		public void run() {

			Message message = new Message();
			message.what = PULL_To_REFRESH;

			mHandler.sendMessage(message);

		}

	}

	/**
	 * Built during construction, so it runs on the Looper of the thread that created the view. The
	 * PULL_To_REFRESH message restores the hidden padding.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case PULL_To_REFRESH:
					headView.setPadding(0, -1 * refreshHeight, 0, 0);
				default:
					break;
			}
		}

	};

	/**
	 * With no layout params it assumes MATCH_PARENT width and WRAP_CONTENT height. Width and
	 * height are EXACTLY only for a positive fixed size; otherwise they are UNSPECIFIED, so the
	 * header reports its full natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		int lpHeight = p.height;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}

		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 设置下拉刷新的监听函数
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		// Only one listener is kept, and a later call replaces it. With null, a release triggers
		// no callback.
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
	
	/**
	 * 设置刷新成功状态，交给外界调用
	 */
	public void onRefreshComplete() {
		// Call on the view's thread when the listener's work finishes. It stamps the time as
		// yyyy-MM-dd HH:mm:ss and enters the success state, which hides the header 1000 ms later.
		Date curDate = new Date();
		String dateStr = new Date().toLocaleString();
		try {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateStr = format.format(curDate);
		} catch (Exception e) {

		}
		state = REFRESHSUCCESS;
		lastUpdatedTextView.setText("最近更新:" + dateStr);
		changeHeaderViewByState();
	}

	/**
	 * 没有网络
	 */
	public void onRefreshNoNet(){
		// Shows the refreshing text with an ellipsis for 2000 ms, then the failure state and a
		// scroll to the top; the header hides 1000 ms after that. The new Handler needs a Looper
		// on the calling thread.
		tipsTextview.setText(REFRESHING_STR + "...");
		progressBar.setVisibility(View.GONE);
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				state = NETERROR;
				changeHeaderViewByState();
				invalidate();
				scrollTo(0, 0);
			}
		};
		handler.postDelayed(r, 2000);
	}

	/**
	 * 设置刷新错误时的状态
	 */
	public void onRefreshNetError(){
		// Same delayed failure path as onRefreshNoNet, except the progress bar visibility is left
		// unchanged.
		tipsTextview.setText(REFRESHING_STR + "...");
		Handler handler = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				state = NETERROR;
				changeHeaderViewByState();
				invalidate();
				scrollTo(0, 0);
			}
		};
		handler.postDelayed(r, 2000);
	}
	
	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * 手势监听，判断是否为纵向滑动
	 */
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
								float distanceY) {
			// Ties count as vertical, so dx 5 and dy 5 sets canScroll true. This return value
			// decides whether onInterceptTouchEvent intercepts at the top.
			if (Math.abs(distanceY) >= Math.abs(distanceX)) {
				canScroll = true;
			} else {
				canScroll = false;
			}
			return canScroll;
		}

	}

	/**
	 * 添加布局到innerLayout中去
	 */
	public void addChild(View child){
		// Appends below the header, which stays at index 0.
		innerLayout.addView(child);
	}

	public void addChild(View child, int postion){
		// Position 0 inserts the child above the header and pushes the header to index 1.
		// Positions from 1 upward keep the header on top.
		innerLayout.addView(child, postion);
	}

}
