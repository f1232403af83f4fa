/*
 * Robolectric tests of live radio. Before each test the stub server and AppRun.media start,
 * MessageService.table is emptied and AppRun.clock is set to 07:30; afterwards the server stops
 * and the real clock returns. live opens the live player from the home screen's recommend entry
 * and runs its service command. assertStream checks the URL that LiveAudioPlayService.mediaPlayer
 * was given, and tapNotification clicks a view of the playback notification with id 1. The tests
 * cover play and pause from the notification, changing channel, booking a programme and its
 * reminder, the on-air mark, and pausing when the network is lost.
 */
package com.ixtalor.sdjjradio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.AppRun;
import com.ixtalor.sdjjradio.BaseActivity;
import com.ixtalor.sdjjradio.player.service.LiveAudioPlayService;
import com.ixtalor.sdjjradio.receiver.MessageService;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/** The live player, its programme list with reminders, the network tip. */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {
	@Before
	public void server() throws Exception {
		AppRun.startServer();
		AppRun.media();
		// The table is static, so entries left by an earlier test are removed.
		MessageService.table.clear();
		// 7 * 60 + 30 = 450 minutes is 07:30, inside 早安新闻 (06:00 to 08:00). The second argument is
		// the seconds, as the 07:44:57 setting below shows.
		AppRun.clock(7 * 60 + 30, 0);
	}

	@After
	public void stop() {
		StubServer.stop();
		AppRun.realClock();
	}


	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static LiveAudioPlayerActivity live(BaseActivity base) throws Exception {
		AppRun.tap(base, R.id.recommend_zhibo);
		LiveAudioPlayerActivity p = AppRun.open(base);
		AppRun.services();
		AppRun.idle(1000);
		return p;
	}

	static void assertStream(String channel) {
		assertEquals(DataSource.toDataSource("http://media.example/live/" + channel + ".mp3"), shadowOf(LiveAudioPlayService.mediaPlayer).getDataSource());
	}

	/** Taps a view of the notification as the status bar shows it. */
	static void tapNotification(int id) {
		// bigContentView is a RemoteViews, and apply inflates it into real views whose click
		// intents fire as the status bar's would.
		View v = shadowOf(notifications()).getNotification(1).bigContentView.apply(RuntimeEnvironment.getApplication(), null);
		v.findViewById(id).performClick();
		AppRun.idle(300);
	}

	@Test
	public void liveChannelsPlayPauseAndNotification() throws Exception {
		BaseActivity base = AppRun.launch();
		LiveAudioPlayerActivity p = live(base);
		assertEquals("FM 98.6", AudioPlayerTest.text(p, R.id.audio_player_nowchannel));
		assertEquals("正在播放：早安新闻", AudioPlayerTest.text(p, R.id.audio_player_nowplay));
		// At 07:30, FM 98.6 plays the stream sdjjpd98.
		assertStream("sdjjpd98");
		assertTrue(LiveAudioPlayService.mediaPlayer.isPlaying());
		// The same button pauses and then resumes playback.
		tapNotification(R.id.btn_custom_play);
		assertFalse(LiveAudioPlayService.mediaPlayer.isPlaying());
		tapNotification(R.id.btn_custom_play);
		assertTrue(LiveAudioPlayService.mediaPlayer.isPlaying());

		// Changing channel moves to FM 96, whose stream sdjjpd96 airs 晨练时光 at 07:30.
		AppRun.tap(p, R.id.live_audio_player_changechannel);
		AppRun.services();
		AppRun.idle(1000);
		assertEquals("正在播放：晨练时光", AudioPlayerTest.text(p, R.id.audio_player_nowplay));
		assertStream("sdjjpd96");
		assertTrue(LiveAudioPlayService.mediaPlayer.isPlaying());
		tapNotification(R.id.notificationview);
		LiveAudioPlayerActivity back = AppRun.open(p);
		assertEquals("FM 96", AudioPlayerTest.text(back, R.id.audio_player_nowchannel));
		// Opening from the notification brings the player back on FM 96 without queuing another
		// service start, and playback goes on.
		assertFalse("not started again", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		assertTrue(LiveAudioPlayService.mediaPlayer.isPlaying());
	}

	@Test
	public void reservedProgrammeRemindsAtItsTimeAndOpensLive() throws Exception {
		BaseActivity base = AppRun.launch();
		AppRun.tap(live(base), R.id.player_jiemudan);
		LiveAudioListActivity list = AppRun.open(base);
		final ListView rows = (ListView) list.findViewById(R.id.liveaudio_list);
		AppRun.until(() -> rows.getChildCount() > 1);
		// At 07:30 the 06:00 programme carries the on-air mark, and 08:00 comes next.
		assertTrue(AppRun.text(rows).startsWith("06:00\n早安新闻\n正在播出\n08:00\n财经早班车\n"));
		// The reminder is due 15 minutes before 08:00, at 07:45:00. Setting 07:44:57 puts it three
		// seconds away, so it must be absent right after booking and appear only while waiting.
		AppRun.clock(7 * 60 + 44, 57);
		// Child 1 is the row of the 08:00 programme.
		rows.getChildAt(1).findViewById(R.id.live_audio_order).performClick();
		AppRun.services();
		assertEquals("预约成功，系统将在节目播出前15分钟提醒您", ShadowToast.getTextOfLatestToast());
		assertEquals("3", StubServer.rows("Tip/add").get(0).get("programId"));
		assertTrue(list.getSharedPreferences("CustomerOrderInfo", Context.MODE_PRIVATE).contains("sdjjpd983"));
		final ShadowNotificationManager bar = shadowOf(notifications());
		assertNull("not before its time", bar.getNotification(1000));
		AppRun.until(() -> bar.getNotification(1000) != null);
		assertEquals("财经早班车即将播放!", bar.getNotification(1000).extras.getString(Notification.EXTRA_TEXT));
		bar.getNotification(1000).contentIntent.send();
		// The reminder's intent opens the home screen, which then opens the live player on the
		// booked channel.
		BaseActivity again = AppRun.open(base);
		AppRun.idle(2000);
		LiveAudioPlayerActivity p = AppRun.open(again);
		AppRun.services();
		AppRun.idle(500);
		assertEquals("FM 98.6", AudioPlayerTest.text(p, R.id.audio_player_nowchannel));
		assertTrue(LiveAudioPlayService.mediaPlayer.isPlaying());
	}

	@Test
	public void theProgrammeOnAirIsMarkedFromItsFirstMinuteToTheDaysEnd() throws Exception {
		BaseActivity base = AppRun.launch();
		LiveAudioPlayerActivity p = live(base);
		// 480 minutes is 08:00, the first minute of 财经早班车. 1350 minutes is 22:30, after the last
		// programme's 22:00 start. Each time, the list text must begin with that programme and its
		// on-air mark.
		for (Object[] at : new Object[][] { { 8 * 60, "08:00\n财经早班车\n正在播出" }, { 22 * 60 + 30, "22:00\n夜话\n正在播出" } }) {
			AppRun.clock((Integer) at[0], 0);
			// The list is reopened for each time so that it is built from the clock just set.
			AppRun.tap(p, R.id.player_jiemudan);
			final ListView rows = (ListView) AppRun.open(base).findViewById(R.id.liveaudio_list);
			AppRun.until(() -> rows.getChildCount() > 0);
			assertTrue(AppRun.text(rows), AppRun.text(rows).startsWith((String) at[1]));
		}
	}

	@Test
	public void lostNetworkPausesLiveWithATip() throws Exception {
		BaseActivity base = AppRun.launch();
		live(base);
		ConnectivityManager cm = (ConnectivityManager) base.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's setActiveNetworkInfo sends no broadcast, so the connectivity change is
		// broadcast by hand.
		shadowOf(cm).setActiveNetworkInfo(null);
		base.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppRun.idle(300);
		AppRun.services();
		assertEquals("网络连接失败，已暂停播放", ShadowToast.getTextOfLatestToast());
		assertFalse(LiveAudioPlayService.mediaPlayer.isPlaying());
	}
}
