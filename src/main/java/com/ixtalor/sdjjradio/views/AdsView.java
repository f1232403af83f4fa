/*
 * A self-rotating ad banner: it inflates ads_view_layout around a CustomViewPager, a footer and a
 * dot container, and setAdsList fills the pager with one ImageView per ad. AdsAdapter reports
 * Integer.MAX_VALUE pages and maps every position onto the view list by modulo, so the pager can
 * be swiped endlessly in both directions. A Handler reposts run every 5000 ms to step to the next
 * page unless the user is touching the pager. onPageSelected keeps the indicator dots in step with
 * the page. The loop is started when the view is attached or a list is set, and it is stopped on
 * detach.
 */
package com.ixtalor.sdjjradio.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.listener.AdOnClickListener;
import com.ixtalor.sdjjradio.pojos.TopAdItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 可自动轮播的广告视图
 */

public class AdsView extends RelativeLayout {
	private ViewGroup contentView;
	/**
	 * 底部指示点区域
	 */
	private RelativeLayout footer;
	/**
	 * 指示点容器
	 */
	private LinearLayout dotContainer;
	/**
	 * Holds the inner dot view of each indicator. showIndicator rebuilds it, and changeIndicator
	 * indexes into it.
	 */
	private List<View> dotList;
	private String TAG = getClass().getSimpleName();
	private CustomViewPager viewPager = null;
	/**
	 * 用户是否正在触摸滑动
	 */
	private boolean isUserScroll = false;
	private List<TopAdItem> adsList = new ArrayList<TopAdItem>();
	// 用于延时自动轮播
	private Handler mHandler = new Handler() {
	};
	/**
	 * Set when the caller passed exactly two ads and the list was doubled. The dot count then
	 * stays 2 and dot indexes use position % 2.
	 */
	private Boolean twoAds = false;

	/**
	 * 自动切换到下一页
	 */
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			// When the user is touching, the page is not advanced, but the runnable is still
			// reposted, so stepping resumes after release.
			if (!isUserScroll) {
				int cur = viewPager.getCurrentItem();
				cur++;
				viewPager.setCurrentItem(cur, false);
			}
			// Dropping every pending copy before reposting leaves only one queued run, even if
			// beginAutoChange was also called elsewhere.
			mHandler.removeCallbacks(this);
			beginAutoChange();
		}
	};
	private LayoutInflater inflater;
	private Context ctx;

	public AdsView(Context context) {
		super(context);
		ctx = context;
		inflater = LayoutInflater.from(ctx);
		initAdsView();
	}

	public AdsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		inflater = LayoutInflater.from(ctx);
		initAdsView();
	}

	public AdsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		inflater = LayoutInflater.from(ctx);
		initAdsView();
	}

	/**
	 * 样式和布局初始化
	 */
	private final void initAdsView() {
		this.removeAllViews();
		contentView = (ViewGroup) inflater.inflate(R.layout.ads_view_layout,
				null);
		contentView.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.indexad_bg));
		this.addView(contentView);
		// 界面组件初始化
		footer = (RelativeLayout) contentView
				.findViewById(R.id.ads_view_footer);
		viewPager = (CustomViewPager) contentView
				.findViewById(R.id.adsViewPager);
		viewPager.setOnPageChangeListener(new OnAdsPageChangeListener());
		// 用户触摸时暂停自动滚动
		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 事件顺序一般为: 0->2->2->2->1
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isUserScroll = true;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					isUserScroll = false;
					break;
				}
				// Returning false leaves the touch to the pager, so swiping still works while the
				// flag is set.
				return false;
			}
		});
		dotContainer = (LinearLayout) contentView
				.findViewById(R.id.ads_view_dot_container);
		setTitleHide(true);
		setFooterHide(true);
	}

	/**
	 * 设置广告列表
	 */
	public void setAdsList(List<TopAdItem> list) {
		this.adsList = list;
		twoAds = false;
		// 只有两条广告时复制一份，保证循环滚动
		if (adsList != null && adsList.size() == 2) {
			twoAds = true;
			// This grows the caller's own list to four entries (A, B, A, B). With only two views,
			// the pages on both sides of the current one would map to the same ImageView, which
			// can sit in only one place.
			adsList.addAll(list);
		}
		if (adsList == null || adsList.size() == 0) {
			// With a null or empty list the old adapter is not replaced; the pager is only made
			// invisible.
			viewPager.setVisibility(View.INVISIBLE);
			setTitleHide(true);
			setFooterHide(true);
		} else {
			if (adsList.size() > 1) {
				setTitleHide(false);
				setFooterHide(false);
				if (twoAds) {
					showIndicator(2, 0);
				} else {
					showIndicator(adsList.size(), 0);
				}
				viewPager.isCanScroll = true;
			} else {
				// 只有一条时不可滑动
				viewPager.isCanScroll = false;
			}
			// One ImageView is made per entry, duplicates included, and each starts with the
			// indexad_bg drawable.
			List<ImageView> viewList = new ArrayList<ImageView>();
			for (int i = 0; i < adsList.size(); i++) {
				ImageView imageView = new ImageView(ctx);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageResource(R.drawable.indexad_bg);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				viewList.add(imageView);
			}
			AdsAdapter adp = new AdsAdapter(viewList);
			viewPager.setAdapter(adp);
			for (int i = 0; i < adsList.size(); i++) {
				TopAdItem topAdItem = adsList.get(i);
				viewList.get(i).setOnClickListener(
						new AdOnClickListener<TopAdItem>(ctx, topAdItem));
				// The image URL is a fixed host prefix joined to the ad's getTargetUrl() value.
				String url = "http://s.allook.cn/" + adsList.get(i).getTargetUrl();
				// 图片加载
				ApplicationHelper.fb.display(viewList.get(i), url, null, null);
			}
			// 设置初始页
			if (adsList.size() == 1) {
				viewPager.setCurrentItem(0);
			} else {
				// A multiple of the size maps to the first ad and dot 0, with a hundred cycles of
				// room to swipe backward. With 3 ads the start is 300 (300 % 3 = 0); with two
				// doubled ads it is 400 (400 % 2 = 0).
				viewPager.setCurrentItem(adsList.size() * 100);
				// Detached, the loop starts when the view is attached.
				if (getWindowToken() != null) {
					beginAutoChange();
				}
			}
		}
	}

	private class OnAdsPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if (adsList.size() > 1) {
				// 根据position更新指示点
				int i;
				// For example, with 3 ads, position 301 gives dot 1. With two doubled ads,
				// position 402 gives dot 0 and view 402 % 4 = 2, the copy of the first ad.
				if (twoAds)
					i = position % 2;
				else
					i = position % adsList.size();
				changeIndicator(i);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When the pager starts settling, it stays on the page the swipe chose.
			if (state == ViewPager.SCROLL_STATE_SETTLING) {
				int cur = viewPager.getCurrentItem();
				viewPager.setCurrentItem(cur, false);
			}
		}
	}

	/**
	 * 循环自动滚动
	 */
	public void beginAutoChange() {
		mHandler.postDelayed(run, 5000);
	}

	/**
	 * 显示下边的小点
	 * 
	 * @param whichSelected
	 *            选中状态的小点
	 */
	public void showIndicator(int count, int whichSelected) {
		dotContainer
		.removeAllViews();
		// Only the inner ads_view_dot is stored, not its wrapper, because changeIndicator recolors
		// that view.
		dotList = new ArrayList<View>();
		for (int i = 0; i < count; i++) {
			View dotWrapper = inflater.inflate(R.layout.ads_dot, null);
			View dot = dotWrapper
					.findViewById(R.id.ads_view_dot);
			dotList.add(dot);
			if (whichSelected == i) {
				dot.findViewById(R.id.ads_view_dot).setBackgroundResource(
						R.drawable.scrollpagecurhelp);
			}
			dotContainer.addView(dotWrapper);
		}
	}

	/**
	 * 改变底部点的状态
	 */
	public void changeIndicator(int index) {
		// index must be below dotList.size(). onPageSelected ensures this by taking the position
		// modulo the same count passed to showIndicator.
		for (int i = 0; i < dotList.size(); i++) {
			dotList.get(i).setBackgroundResource(R.drawable.scrollpagenormalhelp);
		}
		dotList.get(index).setBackgroundResource(R.drawable.scrollpagecurhelp);;
	}

	class AdsAdapter extends PagerAdapter {
		private List<ImageView> viewList;

		public AdsAdapter(List<ImageView> views) {
			this.viewList = views;
		}

		/**
		 * 返回Integer.MAX_VALUE，实现无限滚动
		 * 
		 * @see android.support.v4.view.PagerAdapter#getCount()
		 */
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		/**
		 * 判断view是否等于object
		 * 
		 * @see android.support.v4.view.PagerAdapter#isViewFromObject()
		 */
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * 销毁一张图片资源，此处不做操作
		 * 
		 * @see android.support.v4.view.PagerAdapter#destroyItem()
		 */
		public void destroyItem(View view, int position, Object object) {
		}

		/**
		 * 添加一张图片资源
		 * 
		 * @see android.support.v4.view.PagerAdapter#instantiateItem()
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			// destroyItem does nothing, so a view may still be in a container. It is detached
			// first, because a View can have only one parent.
			if (viewList.get(position % viewList.size()).getParent() == null) {
				container.addView(
						viewList.get(position % viewList.size()), 0);
			} else {
				((ViewGroup) viewList.get(position % viewList.size())
						.getParent()).removeView(viewList.get(position
						% viewList.size()));
				container.addView(
						viewList.get(position % viewList.size()), 0);
			}
			// The view itself is the page key, which matches the identity check in
			// isViewFromObject.
			return viewList.get(position % viewList.size());
		}

	}

	public void setTitleHide(boolean isHide) {
	}

	public void setFooterHide(boolean isHide) {
		if (isHide) {
			// INVISIBLE keeps the footer's layout space, so the banner does not change height.
			footer.setVisibility(View.INVISIBLE);
		} else {
			footer.setVisibility(View.VISIBLE);
		}
	}

	public List<TopAdItem> getAdsList() {
		// After a two-ad list was set, this returns the doubled list of four entries.
		return adsList;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (adsList != null && adsList.size() > 1) {
			// Removing first keeps one pending run when a list set before attach already posted
			// one.
			mHandler.removeCallbacks(run);
			beginAutoChange();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Without this, the Handler would keep stepping the pager of a detached view.
		mHandler.removeCallbacks(run);
		super.onDetachedFromWindow();
	}

}
