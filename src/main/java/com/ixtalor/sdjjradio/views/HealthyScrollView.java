/*
 * Adds pull-to-refresh to a ScrollView whose only child is a vertical LinearLayout holding a
 * header at index 0, followed by the caller's content. The header starts hidden by a top padding
 * of minus its measured height. While the content sits at scroll position zero, a downward drag
 * shrinks that negative padding by a third of the finger travel. The state field drives
 * everything: onTouchEvent moves it between pull, release and done, and changeHeaderViewByState
 * redraws the header for it. A release past the threshold enters the refreshing state and calls
 * the listener. The host then reports through onRefreshComplete, onRefreshNetError or
 * onRefreshNoNet, and mHandler later collapses the header.
 */
package com.ixtalor.sdjjradio.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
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

public class HealthyScrollView extends ScrollView {
	private final static String TAG = HealthyScrollView.class.getSimpleName();
	
	/**
	 * Header states held in state. REFRESHSUCCESS and NETERROR never persist, because
	 * changeHeaderViewByState switches them to DONE at once; the shown code never assigns LOADING.
	 */
	private static final int PULL_To_REFRESH = 1;
	private static final int RELEASE_To_REFRESH = 0;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;
	private static final int REFRESHSUCCESS = 5;
	private static final int NETERROR = 6;
	// 实际的padding的距离与界面上偏移距离的比例
	private final static int RATIO = 3;
	private LinearLayout headView;
	private ProgressBar progressBar;
	private ImageView arrowImageView;
	private ImageView refreshOkImageView;
	private int headContentWidth;
	/**
	 * Measured header height in pixels, set once in init. It is both the hidden offset and the
	 * pull threshold, which is reached at a finger travel of RATIO times this value.
	 */
	private int headContentHeight;
	// 用于保证startY的值在一个完整的touch事件中只被记录一次
	private boolean isRecored;
	/**
	 * Finger y from which the pull distance tempY - startY is measured. It is recorded on down, or
	 * on the first move that finds the content at the top.
	 */
	private int startY;
	/**
	 * Current header state, one of the constants above; it starts as DONE.
	 */
	private int state;
	/**
	 * Set on entering RELEASE_To_REFRESH so that dragging back into PULL_To_REFRESH plays the
	 * reverse arrow rotation once; it is cleared there and on finger up.
	 */
	private boolean isBack;
	private OnRefreshListener refreshListener;
	//ScrollView+LinearLayout垂直放各个区域，垂直滑动
	private LinearLayout innerLayout;
	/**
	 * Accumulated absolute finger travel per axis and the last finger position, used by
	 * onInterceptTouchEvent and reset on each down.
	 */
	private float xDistance, yDistance, xLast, yLast;
    /**
     * Set during a move handled in a pull state, so onTouchEvent returns true without letting
     * ScrollView scroll the content for that event.
     */
    private boolean canReturn; 
    private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private Context context;
    private GestureDetector mGestureDetector;
    View.OnTouchListener mGestureListener;

	/**
	 * Signed finger travel of the last finished gesture, written on finger up; a positive value
	 * means the finger moved down.
	 */
	public int moveY;

	public HealthyScrollView(Context context) {
		super(context);
		init(context);
	}

	public HealthyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private boolean canScroll;//是否能滑动的标志位

    // Returns true if we're scrolling mostly in the y direction
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Sets canScroll to whether this step's vertical distance is at least its horizontal one,
         * so a 10 by 10 pixel step counts as vertical.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        	Log.e(TAG,"----执行onScroll方法-"+distanceY);
            if (Math.abs(distanceY) >= Math.abs(distanceX)) {
                canScroll = true;
            } else {  
                canScroll = false;
            }
            return canScroll;
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	Log.e(TAG,"触发onFinger-----------");
        	return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

	/**
	 * Builds the view tree once: the content layout, the header inserted at index 0, and that
	 * layout added as this ScrollView's only child. ScrollView accepts just one direct child, so
	 * further content must go through addChild.
	 */
	private void init(Context context) {
		this.context = context;
        
        mGestureDetector = new GestureDetector(new YScrollDetector());
        setLongClickable(true);
        canScroll = true;

		LayoutInflater inflater = LayoutInflater.from(context);
		innerLayout = (LinearLayout) inflater.inflate(R.layout.healthy_content,null);
		innerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		headView = (LinearLayout) inflater.inflate(R.layout.mylistview_head,null);
		arrowImageView = (ImageView) headView.findViewById(R.id.pulldown_header_arrow);
		
		progressBar = (ProgressBar) headView.findViewById(R.id.pulldown_header_loading);
		tipsTextview = (TextView) headView.findViewById(R.id.pulldown_header_text);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.pulldown_header_date);
		// The last-updated line starts hidden, and the shown state handlers only ever hide it, so
		// the text written by onRefreshComplete stays out of view.
		lastUpdatedTextView.setVisibility(View.GONE);
		refreshOkImageView = (ImageView) headView.findViewById(R.id.pulldown_header_image);

		// The header is measured before it is attached so that its height is known for the hiding
		// padding below.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headContentWidth = headView.getMeasuredWidth();

		// A negative top padding of exactly the header height pushes the header's content above
		// the layout's top edge; for example, a 150 px header gets padding -150.
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();
		innerLayout.addView(headView, 0);
		
		addView(innerLayout);
		
		// Arrow flip played on entering RELEASE_To_REFRESH: 0 to -180 degrees about the centre in
		// 250 ms, held at the end by fillAfter. reverseAnimation undoes it in 200 ms.
		animation = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;
		canReturn = false;
	}

	/**
	 * On down, this resets the travel counters and leaves the decision to ScrollView. On each move
	 * it adds the absolute step on both axes and takes the gesture from the children once vertical
	 * travel exceeds both the horizontal travel and 30 px. Steps of (4,12) then (3,20) give x 7
	 * and y 32, so the second move is intercepted; a total of (40,35) is never taken.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.e(TAG,"-----moveY"+moveY);
        switch (ev.getAction()) {  
            case MotionEvent.ACTION_DOWN:  
                xDistance = yDistance = 0f;  
                xLast = ev.getX();  
                yLast = ev.getY(); 
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:  
                final float curX = ev.getX();  
                final float curY = ev.getY();  
                
                xDistance += Math.abs(curX - xLast); 
                yDistance += Math.abs(curY - yLast); 
                xLast = curX;  
                yLast = curY;  
                // 垂直方向滑动明显时拦截事件
                return yDistance > xDistance && yDistance > 30f;
            default:
                return super.onInterceptTouchEvent(ev);      
            } 
	}

	/**
	 * Runs the pull state machine from raw finger positions. The pull distance is (tempY - startY)
	 * / RATIO, truncated by integer division, and it is compared with headContentHeight.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// startY is taken on every down; the check below only marks it as recorded when the
			// content is already at the top.
			startY = (int) event.getY();
			if (getScrollY() == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
				PrintLog.printError(TAG, "纪录 刷新位置");
			}
			Log.e(TAG,"出发action——down");
			break;
		}
			

		// Release starts a refresh only from RELEASE_To_REFRESH. A shorter pull returns to DONE
		// and collapses at once without calling the listener. Nothing changes while
		// REFRESHING or LOADING.
		case MotionEvent.ACTION_UP: {
			int currentY = (int)event.getY();
			moveY = currentY-startY;
			Log.e(TAG,"yi移动的距离"+moveY);
			if (state != REFRESHING && state != LOADING) {
				if (state == RELEASE_To_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					onRefresh();
					PrintLog.printError(TAG, "由松开刷新状态，到done状态");
				}
				if (state == PULL_To_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
					PrintLog.printError(TAG, "由下拉刷新状态，到done状态");
				}
			}
			// Clearing the flags makes the next gesture record a fresh startY.
			isRecored = false;
			isBack = false;
			Log.e(TAG,"出发action——up");
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			int tempY = (int) event.getY();
			// If the gesture began with the content scrolled down, the start point is taken at the
			// first move that finds scroll position zero, and the pull is measured from there.
			if (!isRecored && getScrollY() == 0) {
				
				isRecored = true;
				startY = tempY;
				PrintLog.printError(TAG, "滑动时 需要重新纪录刷新位置");
			}

			// Pulling is ignored while a refresh runs, and until a start point has been recorded.
			if (state != REFRESHING && isRecored && state != LOADING) {
				if (state == RELEASE_To_REFRESH) {

					// With a 150 px header, a travel of 300 gives 100, which is under the
					// threshold. The header goes back to PULL_To_REFRESH and plays the reverse
					// arrow, because isBack is still set.
					canReturn = true;
					if (((tempY - startY) / RATIO < headContentHeight)
							&& (tempY - startY) > 0) {
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
						PrintLog.printError(TAG, "由松开刷新状态转变到下拉刷新状态");
					} else if (tempY - startY <= 0) {
						// Moving back to or above the start point passes through REFRESHSUCCESS,
						// which changeHeaderViewByState turns into DONE with a header collapse one
						// second later.
						state = REFRESHSUCCESS;
						changeHeaderViewByState();
						PrintLog.printError(TAG, "由松开刷新状态转变到done状态");
					}

				}
				if (state == PULL_To_REFRESH) {

					// 往上推，推到了屏幕顶部掩盖了HeadView
					canReturn = true;
					// A travel of at least RATIO times the header height arms the refresh; a 150
					// px header needs 450 px.
					if ((tempY - startY) / RATIO >= headContentHeight) {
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
				// done状态下
				if (state == DONE || state == REFRESHSUCCESS) {
					// When the state was DONE on entry, any downward travel starts a pull.
					// canReturn stays false in that case, so ScrollView still receives this first
					// event.
					if (tempY - startY > 0) {
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
					}
					
				}
				
				if (state == PULL_To_REFRESH) {
					// The visible part of the header grows by a third of the travel: 300 px of
					// travel on a 150 px header gives padding -50.
					headView.setPadding(0, -1 * headContentHeight+ (tempY - startY) / RATIO, 0, 0);
				}

				if (state == RELEASE_To_REFRESH) {
					// Past the threshold the same formula pushes the header further down: 600 px
					// of travel gives padding +50.
					headView.setPadding(0, (tempY - startY) / RATIO - headContentHeight, 0, 0);
				}
				// Consuming the event keeps ScrollView from scrolling the content while the header
				// is pulled; canReturn is reset for the next event.
				if (canReturn) {
					canReturn = false;
					return true;
				}
			}
			break;
		}
	}
				return super.onTouchEvent(event);
	}

	/**
	 * 当状态改变时候，调用该方法，以更新界面
	 */
	private void changeHeaderViewByState() {
		AnimationDrawable rocketAnimation = null;
		switch (state) {
		case RELEASE_To_REFRESH: {
			// The arrow's layout params are cast to RelativeLayout params, so the header layout
			// must hold the arrow in a RelativeLayout. Both pull states size the arrow to 25 dp
			// square.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrowImageView.getLayoutParams();
			lp.height=CommonUtils.dip2px(context,25);
			lp.width=CommonUtils.dip2px(context,25);
			arrowImageView.setLayoutParams(lp);
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.GONE);
			refreshOkImageView.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextview.setText("松开刷新");
			PrintLog.printError(TAG, "当前状态，松开刷新");
			break;
		}
		case PULL_To_REFRESH: {
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lpr = (RelativeLayout.LayoutParams) arrowImageView.getLayoutParams();
			lpr.height=CommonUtils.dip2px(context,25);
			lpr.width=CommonUtils.dip2px(context,25);
			arrowImageView.setLayoutParams(lpr);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			refreshOkImageView.setVisibility(View.GONE);
			// The reverse rotation plays only when coming back from RELEASE_To_REFRESH; a fresh
			// pull from DONE shows the arrow unrotated.
			if (isBack) {
				isBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseAnimation);
				tipsTextview.setText("下拉刷新");
			} else {
				tipsTextview.setText("下拉刷新");
			}
			PrintLog.printError(TAG, "当前状态，下拉刷新");
			break;
		}

		case REFRESHING:
			// Drops a pending collapse from an earlier result so it cannot hide the header during
			// this refresh; zero padding then shows the whole header.
			mHandler.removeMessages(1);
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.clearAnimation();
			// The arrow's background becomes refresh_img and spins with round_loading, repeated
			// without end until a result state clears the animation.
			arrowImageView.setBackgroundResource(R.anim.refresh_img);
			Animation  anim = AnimationUtils.loadAnimation(context,R.anim.round_loading);
			anim.setRepeatCount(Animation.INFINITE); 	
			arrowImageView.startAnimation(anim);
			tipsTextview.setText("正在刷新");
			PrintLog.printError(TAG, "当前状态,正在刷新");
			break;
		// State becomes DONE at once, so a new drag can begin while the result text is still
		// shown. A delayed message to mHandler hides the header one second later.
		case REFRESHSUCCESS:
			progressBar.setVisibility(View.GONE);
			if(rocketAnimation!=null)	rocketAnimation.stop();
			arrowImageView.clearAnimation();
			arrowImageView.setBackgroundResource(R.drawable.z_arrow_down);
			arrowImageView.setVisibility(View.GONE);
			refreshOkImageView.setVisibility(View.VISIBLE);
			tipsTextview.setText("刷新成功");
			state = DONE;
			PrintLog.printError(TAG, "当前状态，刷新成功");
			// mHandler receives the delayed message and applies the padding on the thread that
			// created this view.
			mHandler.removeMessages(1);
			mHandler.sendEmptyMessageDelayed(1, 1000);
			
			break;
		// Same as REFRESHSUCCESS apart from the failure text, including the switch to DONE and the
		// one-second collapse.
		case NETERROR:
			progressBar.setVisibility(View.GONE);
			if(rocketAnimation!=null)	rocketAnimation.stop();
			arrowImageView.clearAnimation();
			arrowImageView.setBackgroundResource(R.drawable.z_arrow_down);
			arrowImageView.setVisibility(View.GONE);
			refreshOkImageView.setVisibility(View.VISIBLE);
			tipsTextview.setText("刷新失败，请重试");
			state = DONE;
			PrintLog.printError(TAG, "当前状态，刷新失败");
			mHandler.removeMessages(1);
			mHandler.sendEmptyMessageDelayed(1, 1000);
			
			break;
			
		case DONE:
			// Immediate collapse, used when a short pull is released.
			headView.setPadding(0, -1 * headContentHeight, 0, 0);
			break;
	      
		}
	}

	/**
	 * 此处是“估计”headView的width以及height
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		// headView is inflated without a parent, so it may have no layout params; the fallback
		// asks for full width and content height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		// A zero parent spec is an unspecified one, so no parent width constrains the header.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive fixed height is measured exactly; otherwise the unspecified mode lets the
		// header report its natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 暴露给外部调用，即，对外提供RefreshListener接口。如果需要实现下拉刷新功能，调用该方法即可。
	 * 
	 * @param refreshListener
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Called from onTouchEvent once a pull is released past the threshold. The implementation must
	 * report back through onRefreshComplete, onRefreshNetError or onRefreshNoNet, or the header
	 * stays in the refreshing state and ignores further pulls.
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Stamps the current time as yyyy-MM-dd HH:mm:ss into the last-updated text, falling back to
	 * the locale string if formatting throws. It then shows the success header, which collapses
	 * after one second.
	 */
	public void onRefreshComplete() {
		Date date = new Date();
		String time = new Date().toLocaleString();
		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			time = dateFormat.format(date);
		} catch (Exception e) {

		}
		state = REFRESHSUCCESS;
		lastUpdatedTextView.setText("最近更新:" + time);
		changeHeaderViewByState();
	}
    /**
     * Shows the refreshing text at once; two seconds later it switches to the failure header and
     * scrolls back to the top. The new Handler binds to the calling thread's Looper, so this must
     * be called from a thread that has one.
     */
    public void onRefreshNoNet() {
		
		tipsTextview.setText("正在刷新...");
		progressBar.setVisibility(View.GONE);
		Handler handler1 = new Handler();
		handler1.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	
				state = NETERROR;
				changeHeaderViewByState();
				HealthyScrollView.this.invalidate();
			    HealthyScrollView.this.scrollTo(0, 0);
		    }
		}, 2000);

		
	}
	/**
	 * Same as onRefreshNoNet, except that the progress bar is left as it is.
	 */
	public void onRefreshNetError() {
		tipsTextview.setText("正在刷新...");
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	
				state = NETERROR;
				changeHeaderViewByState();
				HealthyScrollView.this.invalidate();
			    HealthyScrollView.this.scrollTo(0, 0);
		    }
		}, 2000);
		
	}

	/**
	 * Created with the view, on the constructing thread's Looper. Message 1 collapses the header;
	 * any other code is ignored.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:  
				headView.setPadding(0, -1 * headContentHeight, 0, 0);
	            break;
			default:
				break;
			}
		}
	};
	 /**
	  * Runs on the Timer's thread and hands the collapse to mHandler as message 1, rather than
	  * touching the header itself.
	  */
	 class RemindTask extends TimerTask { 
	        public void run() {  
	            Message message = new Message();  
	            message.what = 1;  
	            mHandler.sendMessage(message); 
	        }  
	    }  
	/**
	 * With no listener set, the view still enters REFRESHING and stays there until a completion
	 * method is called.
	 */
	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}
	
	/**
	 * 添加子Children
	 * **/
	public void addChild(View mChild){
		// Content goes into innerLayout after the header, which sits at index 0.
		innerLayout.addView(mChild);
	}
	
	/**
	 * 添加子Children
	 * **/
	public void addChild(View mChild,int position){
		// Positions count the header, so the first content slot is 1; position 0 places the child
		// above the header.
		innerLayout.addView(mChild,position);
	}
}
