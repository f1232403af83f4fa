/*
 * Checks sharing a programme from the on-demand player to Weibo and to WeChat, and the share count
 * the server records. share() fixes the clock at noon, launches the app, opens a column from the
 * home page and its programme in the player, then presses a button in the share panel;
 * shareAgain() repeats only the panel step. counted() waits for StubServer's first Customer/share
 * row. The launched activity is kept in base, so a test can change tabs after share() returns, and
 * stop() restores the real clock before stopping the server.
 */
package com.ixtalor.sdjjradio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjpd.wxapi.WXEntryActivity;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.AppRun;
import com.ixtalor.sdjjradio.fragement.MyBroadcastFragment;
import com.ixtalor.sdjjradio.player.LiveAudioPlayerActivity;
import com.tencent.mm.sdk.openapi.BaseResp;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Sharing a programme from the on-demand player to Weibo and to WeChat, and the share count. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private Activity base;

	@Before
	public void server() throws Exception {
		AppRun.startServer();
		// Static player and fragment instances are cleared so a test starts without ones left over
		// from an earlier test.
		LiveAudioPlayerActivity.audioPlayInstance = null;
		MyBroadcastFragment.instance = null;
	}

	@After
	public void stop() {
		// The clock goes back to real time so later tests do not inherit the fixed noon.
		AppRun.realClock();
		StubServer.stop();
	}

	/** From the start: a column on the home page, its newest programme in the player, the share panel's button. */
	private Activity share(int button) throws Exception {
		AppRun.clock(12 * 60, 0); // at noon the live block shows no column's name
		base = AppRun.launch();
		AppRun.tap(base, "早安新闻");
		Activity col = AppRun.next(base);
		// Waits until the programme's title shows in the column's list before tapping it.
		AppRun.until(col, "早安新闻 高考前夕");
		AppRun.tap(col, "早安新闻 高考前夕");
		Activity player = AppRun.next(col);
		shareAgain(player, button);
		return player;
	}

	private static void shareAgain(Activity player, int button) {
		AppRun.tap(player, R.id.audio_player_share);
		// The share panel is a popup window outside the player's view tree, so the button is found
		// through the application's latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	/** The first share the server counted, once it has. */
	private static Map<String, String> counted() throws Exception {
		// Polls until at least one share row exists, then returns the first, so later shares in
		// the same test never change what it returns.
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return StubServer.rows("Customer/share").size() > 0;
			}
		});
		return StubServer.rows("Customer/share").get(0);
	}

	@Test
	public void weiboShareNeedsBindingThenPostsAndCounts() throws Exception {
		Activity player = share(R.id.share_to_sina);
		// With no user logged in, the Weibo button only shows the not-logged-in toast.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nologin_fenxiang), ShadowToast.getTextOfLatestToast());
		AppRun.tap(base, R.id.bottom_menu_radio_person);
		AppRun.tap(base, "点击登录");
		AppRun.login(base, "13800000005");
		AppRun.tap(base, R.id.bottom_menu_radio_recommend);
		AppRun.tap(base, R.id.bottom_menu_radio_person);
		AppRun.tap(base, R.id.my_broadcast_sheZhi);
		Activity set = AppRun.next(base);
		AppRun.tap(set, R.id.setUp_sinaButton);
		AppRun.bind(set);
		// The same player tries again, now with a bound account, and opens the posting page.
		shareAgain(player, R.id.share_to_sina);
		Activity sina = AppRun.next(player);
		AppRun.tap(sina, R.id.share_page_click);
		Map<String, String> count = counted();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// The last post row is the newest one.
		Map<String, String> post = StubServer.rows("post").get(StubServer.rows("post").size() - 1);
		// The failure message prints the posted text, which must contain the programme's title and
		// its audio link for pId 103.
		assertTrue(post.get("weiboText"), post.get("weiboText").contains("收听“早安新闻 高考前夕”") && post.get("weiboText").contains("audio.jsp?pId=103"));
		// The four counted fields are joined so that one assertion checks type, programme, kind
		// and customer.
		assertEquals("sina|103|audio|" + ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID(), count.get("weiboType") + "|" + count.get("programId") + "|" + count.get("programType") + "|" + count.get("customerId"));
	}

	@Test
	public void weChatAnswerCountsASuccessfulShareOnly() throws Exception {
		Activity player = share(R.id.share_to_wx);
		// peek leaves the WeChat intent queued for AppRun.next while keeping a copy to reuse as
		// the cancelled answer below.
		Intent answer = shadowOf(player).peekNextStartedActivity();
		AppRun.next(player);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// Both calls to counted return the same first row.
		assertEquals("weixin|103", counted().get("weiboType") + "|" + counted().get("programId"));
		answer.putExtra("wxapi_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
		// The kept intent, now carrying the user-cancel code, starts WXEntryActivity as WeChat's
		// answer would.
		Activity wx = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		AppRun.idle(3000);
		assertTrue(wx.isFinishing());
		assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
		// Still one row: the cancelled answer added no count.
		assertEquals(1, StubServer.rows("Customer/share").size());
	}
}
