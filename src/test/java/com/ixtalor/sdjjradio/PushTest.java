package com.ixtalor.sdjjradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixtalor.sdjjradio.activity.AnnouncementDetailsActivity;
import com.ixtalor.sdjjradio.activity.ColumnDetailsActivity;
import com.ixtalor.sdjjradio.activity.MicroblogDetailsActivity;
import com.ixtalor.sdjjradio.activity.MicroblogHomeActivity;
import com.ixtalor.sdjjradio.activity.PushHandleActivity;
import com.ixtalor.sdjjradio.activity.StarDetailsActivity;
import com.ixtalor.sdjjradio.paike.HDAudioDetailActivity;
import com.ixtalor.sdjjradio.paike.HDVideoDetailActivity;
import com.ixtalor.sdjjradio.player.AudioPlayerActivity;
import com.ixtalor.sdjjradio.player.LiveAudioPlayerActivity;
import com.ixtalor.sdjjradio.pojos.AudioBean;
import com.ixtalor.sdjjradio.pojos.HDListBean;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Push links (BaseActivity.dealPushJump), push messages through the Getui stand-in's broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * One application object for the broadcasts, preferences and notification shadows used by
	 * every helper.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		AppRun.reset();
		AppRun.startServer();
	}

	@After
	public void stop() {
		StubServer.stop();
		AppRun.reset();
	}

	@Test
	public void eachLinkOpensItsScreenWithItsId() throws Exception {
		BaseActivity base = AppRun.launch();
		// Each row holds a link, then the screen it must start, then pairs of extra name and
		// expected value; a row with no pairs checks only the screen.
		Object[][] links = { { "sdjjgb://Announcement?AnnID=1", AnnouncementDetailsActivity.class, "newsId", "1", "type", "announcement" },
				{ "sdjjgb://Host?HostID=2", StarDetailsActivity.class, "hostId", "2" },
				{ "sdjjgb://Column?ColumnID=3", ColumnDetailsActivity.class, "columnID", "3" },
				{ "sdjjgb://Weibo?WeiboID=3500001", MicroblogDetailsActivity.class, "weiboId", "3500001" },
				{ "sdjjgb://WeiboList?userID=5000", MicroblogHomeActivity.class, "offcialID", "5000" },
				{ "sdjjgb://LotteryTicket?LottID=4", AnnouncementDetailsActivity.class, "newsId", "4", "fromPage", "LuckyListActivity" },
				{ "sdjjgb://LiveAudio", LiveAudioPlayerActivity.class },
				{ "sdjjgb://Audio?audioId=101", AudioPlayerActivity.class, "audio", "101 by month 1" },
				{ "sdjjgb://PaikeVideo?PkActivityID=3", HDVideoDetailActivity.class, "hdBean", "3" },
				{ "sdjjgb://PaikeAudio?PkActivityID=2", HDAudioDetailActivity.class, "hdBean", "2" },
				{ "sdjjgb://PaikePic?PkActivityID=1", HDVideoDetailActivity.class, "hdBean", "1" },
				{ "sdjjgb://DongTai?AnnID=3", AnnouncementDetailsActivity.class, "newsId", "3", "type", "channelNews" },
				{ "sdjjgb://ReporterAction?AnnID=5", AnnouncementDetailsActivity.class, "newsId", "5", "type", "ReporterAction" } };
		for (Object[] l : links) {
			Intent in = AppRun.started(() -> base.dealPushJump((String) l[0]));
			// The link is the assertion message, so a failure names its row.
			assertEquals(l[0].toString(), ((Class<?>) l[1]).getName(), in.getComponent().getClassName());
			for (int i = 2; i < l.length; i += 2) {
				Object v = in.getExtras().get((String) l[i]);
				// Bean extras are reduced to comparable values: an HDListBean to its activity id,
				// an AudioBean to "id by month flag", so the audio row expects "101 by month 1".
				v = v instanceof HDListBean ? ((HDListBean) v).getPkActiveId() : v instanceof AudioBean ? ((AudioBean) v).getAudioId() + " by month " + ((AudioBean) v).getIsMonth() : v;
				assertEquals(l[0].toString(), l[i + 1], v);
			}
		}
		// A plain web address goes to the system as a view intent carrying the same data string.
		Intent web = AppRun.started(() -> base.dealPushJump("http://s.share.example/sdJingJiRadio/jsp/paike.jsp"));
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://s.share.example/sdJingJiRadio/jsp/paike.jsp", web.getDataString());
	}

	@Test
	public void messageNotifiesThenTheOpenedAppCountsAndJumps() throws Exception {
		// Clearing the static instance leaves no open BaseActivity, and in that state a delivery
		// posts a notification instead of a dialog.
		BaseActivity.BaseActivityInstanse = null;
		deliver("sdjjgb://Column?ColumnID=1", "42");
		// The notification id is the push id from the message, 42 here.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(42);
		assertEquals("早安新闻", shadowOf(n).getContentText());
		// The notification's intent starts BaseActivity, which then carries out the jump.
		assertEquals(BaseActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Launching takes up the stored push: it must jump to column 1 and report id 42.
		AppRun.launch();
		assertTrue(openedColumn1());
		counted("42");
	}

	@Test
	public void eachOfTwoNotificationsOpensItsOwnPush() throws Exception {
		BaseActivity.BaseActivityInstanse = null;
		deliver("sdjjgb://Column?ColumnID=1", "77");
		deliver("sdjjgb://Audio?audioId=101", "78");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent newer = shadowOf(shadowOf(nm).getNotification(78).contentIntent).getSavedIntent();
		// Each notification keeps its own intent: launching with the one for 77 must jump to
		// column 1 and count 77, not the newer 78.
		AppRun.launch(shadowOf(shadowOf(nm).getNotification(77).contentIntent).getSavedIntent());
		assertTrue(openedColumn1());
		counted("77");
		// The newer intent, given to a second BaseActivity, must start the audio player for 101
		// and add a second server row with id 78.
		Intent audio = AppRun.started(() -> Robolectric.buildActivity(BaseActivity.class, newer).setup());
		assertEquals("101", ((AudioBean) audio.getSerializableExtra("audio")).getAudioId());
		assertEquals("78", StubServer.rows("SendNotifi_add").get(1).get("pushInforId"));
	}

	@Test
	public void aMessageWithoutAnIdIsStoredWithoutANotification() throws Exception {
		BaseActivity.BaseActivityInstanse = null;
		// An empty id keeps the link in preferences under pushInfor and posts no notification.
		deliver("sdjjgb://Column?ColumnID=1", "");
		assertEquals("sdjjgb://Column?ColumnID=1", SharedPreUtils.getPreStringInfo(app, "pushInfor"));
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}

	@Test
	public void messageWhileRunningAsksThenJumps() throws Exception {
		AppRun.launch();
		// With the app open, the message is shown in a dialog first; the positive button makes the
		// jump to host 2.
		deliver("sdjjgb://Host?HostID=2", "7");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("早安新闻", shadowOf(d).getMessage().toString());
		assertEquals("2", AppRun.opens(d.getButton(DialogInterface.BUTTON_POSITIVE)).getStringExtra("hostId"));
		counted("7");
	}

	@Test
	public void aPushHandedToTheClosedAppStartsItAndLeavesNoScreen() throws Exception {
		BaseActivity.BaseActivityInstanse = null;
		// Both extras are given as a notification would carry them; the handler must start
		// BaseActivity and finish itself.
		Intent push = new Intent(app, PushHandleActivity.class).putExtra("pushInfor", "sdjjgb://Column?ColumnID=1").putExtra("pushInfoID", "9");
		PushHandleActivity a = Robolectric.buildActivity(PushHandleActivity.class, push).setup().get();
		assertEquals(BaseActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** A message as the Getui stand-in delivers it; its text is JSON-escaped, as the receiver decodes the bytes in the default charset. */
	private void deliver(String url, String id) {
		// In the payload, url carries the link and d the push id, which becomes the notification
		// id and the reported pushInforId.
		String json = "{\"aps\":{\"alert\":\"\\u65e9\\u5b89\\u65b0\\u95fb\",\"url\":\"" + url + "\",\"d\":\"" + id + "\"}}";
		// The receiver reads the payload bytes from this broadcast; the 100 ms idle lets it, and
		// whatever it posts, run before any assertion.
		app.sendBroadcast(new Intent("com.igexin.sdk.action.sdjjpd").putExtra("action", 10001).putExtra("payload", json.getBytes())
				.putExtra("taskid", "t1").putExtra("messageid", "m1"));
		AppRun.idle(100);
	}

	/** Whether the opened app jumped to column 1, among the screens it started. */
	private boolean openedColumn1() {
		boolean jumped = false;
		// Drains every started intent from the application's queue, so later checks start from an
		// empty queue; the OR keeps a match found early in the queue.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			jumped |= i.getComponent() != null && ColumnDetailsActivity.class.getName().equals(i.getComponent().getClassName())
					&& "1".equals(i.getStringExtra("columnID"));
		return jumped;
	}

	/** The open was counted once and the stored push forgotten. */
	private void counted(String id) throws Exception {
		// Waits until exactly one open is recorded; a later second open shows up as the row at
		// index 1.
		AppRun.until(() -> StubServer.rows("SendNotifi_add").size() == 1);
		Map<String, String> r = StubServer.rows("SendNotifi_add").get(0);
		assertEquals(id, r.get("pushInforId"));
		// Joining both values and expecting an empty string checks that both the link and the id
		// were cleared.
		assertEquals("", SharedPreUtils.getPreStringInfo(app, "pushInfor") + SharedPreUtils.getPreStringInfo(app, "pushInfoID"));
		// The flag stored under pushInfoID plus the id must read false after the open.
		assertFalse(SharedPreUtils.getPreBooleanInfo(app, "pushInfoID" + id));
	}
}
