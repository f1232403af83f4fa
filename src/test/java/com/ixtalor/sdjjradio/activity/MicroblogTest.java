/*
 * Robolectric tests for an official weibo account's page and a post's details, reached from the
 * chat bar's weibo tab. Helpers walk to the account page, open its newest post, and hand a
 * finished child screen's result back to the screen that started it. For follow, comment and
 * repost, each test taps once, logs in, taps and binds, then taps again to act. The server's
 * recorded rows confirm each request.
 */
package com.ixtalor.sdjjradio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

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

/** An official account's posts and follow, a post's details, reposting and commenting. */
@RunWith(RobolectricTestRunner.class)
public class MicroblogTest {
	@Before
	public void server() throws Exception {
		AppRun.startServer();
	}

	@After
	public void stop() {
		StubServer.stop();
	}

	private static String text(Activity a) {
		// Flattens all text in the activity's view tree.
		return AppRun.text(a.getWindow().getDecorView());
	}

	/** From the start: the chat bar, its weibo tab, the station's account. */
	private static Activity home() throws Exception {
		Activity base = AppRun.launch();
		AppRun.tap(base, 1002);
		Activity liao = AppRun.next(base);
		AppRun.until(liao, "听友社区");
		AppRun.tap(liao, R.id.liao_ba_microblog);
		AppRun.until(liao, "鲸彩");
		AppRun.tap(liao, "鲸彩");
		Activity home = AppRun.next(liao);
		AppRun.until(home, "拍客活动");
		return home;
	}

	/** The account's newest post opened from its page. */
	private static Activity post() throws Exception {
		Activity home = home();
		AppRun.tap(home, "今天起，经济广播推出全新早间节目，欢迎收听！");
		Activity d = AppRun.next(home);
		AppRun.until(d, "评论 1");
		return d;
	}

	/** The screen finished, its result handed back to the one that started it for result. */
	private static void result(Activity from, final Activity child) throws Exception {
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return child.isFinishing();
			}
		});
		// Delivers the child's result code and intent to the parent, as the system would after the
		// child finishes.
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static int followIcon(Activity home) {
		// Tells followed from not followed by the drawable resource the icon was created from.
		return shadowOf(((ImageView) home.findViewById(R.id.micHome_guanZhu)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void accountShowsPostsAndFollows() throws Exception {
		final Activity home = home();
		String text = text(home);
		assertTrue(text, text.contains("鲸彩\n粉丝：2.3万") && text.contains("今天起，经济广播推出全新早间节目"));
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.micHome_topPart).getBackground() instanceof BitmapDrawable;
			}
		});
		AppRun.tap(home, R.id.micHome_guanZhu);
		// Without a login, the first tap only shows a toast.
		assertEquals("登录后方可关注", ShadowToast.getTextOfLatestToast());
		AppRun.login(home, "13800000002");
		AppRun.tap(home, R.id.micHome_guanZhu);
		AppRun.bind(home);
		AppRun.tap(home, R.id.micHome_guanZhu);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		// A fresh instance from the same intent loads the follow state again, which must show the
		// followed icon.
		Activity again = Robolectric.buildActivity(MicroblogHomeActivity.class, home.getIntent()).setup().get();
		AppRun.until(again, "拍客活动");
		assertEquals(R.drawable.weibo_attentioned, followIcon(again));
		AppRun.tap(again, R.id.micHome_guanZhu);
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.bt_xq_guanzhu, followIcon(again));
		// Follow and unfollow each went through the weibo attention endpoint, and no follow row
		// remains.
		assertEquals(2, StubServer.rows("WeiboOperate/attention").size());
		assertTrue(StubServer.rows("follow").isEmpty());
	}

	@Test
	public void postShowsTextPicturesRepostsAndComments() throws Exception {
		Activity d = post();
		String text = text(d);
		assertTrue(text, text.contains("鲸彩\n05-20 08:00:00  来自：新浪微博\n今天起，经济广播推出全新早间节目，欢迎收听！\n转发 1\n评论 1\n听友小王\n05-20 09:00:00\n转发支持！"));
		// Tapping the comment tab switches the list from reposts to comments.
		AppRun.tap(d, R.id.microblog_details_pingLun);
		assertTrue(text(d).contains("期待新节目！"));
		GridView grid = (GridView) d.findViewById(R.id.micblog_details_imgs);
		assertEquals(1, grid.getCount());
		grid.performItemClick(null, 0, 0);
		Activity img = AppRun.next(d);
		assertEquals(1, ((ViewPager) img.findViewById(R.id.star_details_des_imgs)).getAdapter().getCount());
	}

	@Test
	public void repostAndCommentAreSentCountedAndShown() throws Exception {
		Activity d = post();
		AppRun.tap(d, R.id.microblog_commentPart);
		AppRun.login(d, "13800000004");
		AppRun.tap(d, R.id.microblog_commentPart);
		AppRun.bind(d);
		AppRun.tap(d, R.id.microblog_commentPart);
		Activity c = AppRun.next(d);
		AppRun.tap(c, R.id.zhuAndComm_submit);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// a "]" before the first "[" is plain text, not a face name
		((TextView) c.findViewById(R.id.zhuAndComm_editTextView)).setText("说得好]赞[心]");
		AppRun.tap(c, R.id.zhuAndComm_submit);
		// The comment screen's result makes the details screen reload, and the comment count rises
		// to 2.
		result(d, c);
		AppRun.until(d, "评论 2");
		AppRun.tap(d, R.id.microblog_details_pingLun);
		assertTrue(text(d).contains("说得好]赞[心]"));
		AppRun.tap(d, R.id.microblog_zhuanFaPart);
		Activity z = AppRun.next(d);
		AppRun.tap(z, R.id.zhuAndComm_layout);
		((TextView) z.findViewById(R.id.zhuAndComm_editTextView)).setText("好]消息[心]");
		AppRun.tap(z, R.id.zhuAndComm_submit);
		result(d, z);
		// The repost raises both counters, to 2 reposts and 3 comments.
		AppRun.until(d, "转发 2");
		AppRun.until(d, "评论 3");
		AppRun.tap(d, R.id.microblog_details_zhuanfa);
		assertTrue(text(d).contains("好]消息[心]"));
		// The server still logged only one commit request and one transmit request.
		assertEquals(1, StubServer.rows("WeiboOperate/commit").size());
		assertEquals(1, StubServer.rows("WeiboOperate/transmit").size());
	}
}
