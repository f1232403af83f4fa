/*
 * Shows a list of image URLs as swipeable pages, building one ImageView per page on demand and
 * removing it when the pager drops it. Call setType before setAdsList, because setAdsList reads
 * the type once. Unless the type is "micImg", taps and page turns are reported to
 * StarImgDetailsActivity.instance, which must then be set.
 */
package com.ixtalor.sdjjradio.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.activity.StarImgDetailsActivity;

import java.util.List;

/**
 * 大图浏览：左右翻看图片。主播图片（默认）点击切换说明栏、翻页时更新页码；"micImg"为微博图片
 */
public class StarDetailsDesView extends ViewPager {
	private String type;

	public StarDetailsDesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setAdsList(final List<String> list) {
		// Any type other than "micImg", including null, counts as star images.
		final boolean isStar = !"micImg".equals(type);
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(getContext());
				// A URL not starting with "http" is treated as relative and prefixed with the
				// media host.
				String url = list.get(position);
				// 主播图片是相对路径
				ApplicationHelper.fb.display(imageView, url.startsWith("http") ? url : "http://media.example/" + url);
				if (isStar) {
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							StarImgDetailsActivity.instance.imgClickListener();
						}
					});
				}
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The object is the ImageView returned by instantiateItem, which isViewFromObject
				// matches by identity.
				container.removeView((View) object);
			}
		});
		if (isStar) {
			setOnPageChangeListener(new SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Page numbers are one-based and padded to two digits: position 0 gives "01",
					// position 9 gives "10".
					StarImgDetailsActivity.instance.setNowPage((position + 1 < 10 ? "0" : "") + (position + 1));
				}
			});
		}
	}
}
