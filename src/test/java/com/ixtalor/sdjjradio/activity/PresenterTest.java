/*
 * Robolectric tests for the presenter list and a presenter's details screen against the stub
 * server. tapRow opens the list from the home screen, waits for it to load and taps a presenter by
 * name. details opens one presenter and waits until the header background image and the newest
 * post have loaded. The tests check the list's rows and extras, the details' columns, posts and
 * picture pager, and the login, bind, follow and unfollow sequence.
 */
package com.ixtalor.sdjjradio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.AppRun;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The presenters list, a presenter's details, following him on Weibo. */
@RunWith(RobolectricTestRunner.class)
public class PresenterTest {
	@Before
	public void server() throws Exception {
		AppRun.startServer();
	}

	@After
	public void stop() {
		StubServer.stop();
	}

	/** From the start: the home's presenters entry, the list loaded, a presenter tapped. */
	private static Activity tapRow(String name) throws Exception {
		Activity base = AppRun.launch();
		AppRun.tap(base, R.id.recommend_host);
		Activity list = AppRun.next(base);
		AppRun.until(list, "张伟");
		AppRun.tap(list, name);
		// Returns the list rather than the started screen, so callers can read or open the queued
		// intent.
		return list;
	}

	private static Activity details() throws Exception {
		final Activity d = AppRun.next(tapRow("李明"));
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				// Both the decoded background and the newest post are awaited, because they load
				// separately.
				return d.findViewById(R.id.starDetails_topPart).getBackground() instanceof BitmapDrawable
						&& AppRun.text(d.getWindow().getDecorView()).contains("明早六点");
			}
		});
		return d;
	}

	private static int guanZhu(Activity d) {
		// Reads the follow button's background resource id to tell followed from not followed.
		return shadowOf(d.findViewById(R.id.starDetails_guanZhu).getBackground()).getCreatedFromResId();
	}

	@Test
	public void listShowsPresentersAndOpensOne() throws Exception {
		Activity list = tapRow("王芳");
		String text = AppRun.text(list.getWindow().getDecorView());
		assertTrue(text, text.contains("李明") && text.contains("王芳\n粉丝：1.5万") && text.contains("夜深了，谢谢每一位听友的来信。"));
		// The started intent carries the presenter's host id and weibo account.
		Intent i = shadowOf(list).getNextStartedActivity();
		assertEquals(StarDetailsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("hostId"));
		assertEquals("5002", i.getStringExtra("weiboAccount"));
	}

	@Test
	public void detailsShowProfilePicturesColumnsAndPosts() throws Exception {
		Activity d = details();
		String text = AppRun.text(d.getWindow().getDecorView());
		assertTrue(text, text.contains("李明\n粉丝数：1200"));
		LinearLayout cols = (LinearLayout) d.findViewById(R.id.starDetals_columnsName);
		assertEquals(3, cols.getChildCount());
		// Index 1 is the second of the three column entries.
		cols.getChildAt(1).performClick();
		assertEquals("4", shadowOf(d).getNextStartedActivity().getStringExtra("columnID"));
		AppRun.tap(d, "明早六点，早安新闻见。");
		assertEquals("3500003", shadowOf(d).getNextStartedActivity().getStringExtra("weiboId"));
		AppRun.tap(d, R.id.starDetails_headPortrait);
		Activity img = AppRun.next(d);
		ViewPager pager = (ViewPager) img.findViewById(R.id.star_details_des_imgs);
		assertEquals(2, pager.getAdapter().getCount());
		// Switches without animation so the second picture's page, its 02/02 counter and its
		// captions show at once.
		pager.setCurrentItem(1, false);
		text = AppRun.text(img.getWindow().getDecorView());
		assertTrue(text, text.contains("02\n/02\n早安新闻，相声小品，车友俱乐部，午间新闻，健康百事通\n资深新闻主播"));
	}

	@Test
	public void followAsksLoginThenBindThenFollowsAndUnfollows() throws Exception {
		Activity d = details();
		AppRun.tap(d, R.id.starDetails_guanZhu);
		AppRun.login(d, "13800000001");
		AppRun.tap(d, R.id.starDetails_guanZhu);
		AppRun.bind(d);
		AppRun.tap(d, R.id.starDetails_guanZhu);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		// Following wrote a follow row and a weibo attention request for the same account id.
		assertEquals("5001", StubServer.rows("follow").get(0).get("dst"));
		assertEquals("5001", StubServer.rows("WeiboOperate/attention").get(0).get("UID"));
		// A fresh instance from the same intent loads the follow state again.
		Activity again = Robolectric.buildActivity(StarDetailsActivity.class, d.getIntent()).setup().get();
		AppRun.until(again, "粉丝数");
		assertEquals(R.drawable.weibo_attentioned, guanZhu(again));
		AppRun.tap(again, R.id.starDetails_guanZhu);
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.bt_xq_guanzhu, guanZhu(again));
		// Unfollowing removed the follow row.
		assertTrue(StubServer.rows("follow").isEmpty());
	}
}
