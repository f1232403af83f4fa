/*
 * Robolectric tests for listening history and programme reservations, using the stub server
 * together with Robolectric's shadow media player, notification manager and clock. A helper
 * replays the start commands the app queued for a service onto one controller. The history test
 * plays an audio, sets its saved position, opens the row again and deletes it. The reservation
 * test seeds two later programmes, reserves both, cancels one, and advances the clock to the
 * reminder.
 */
package com.ixtalor.sdjjradio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.AppRun;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.BaseActivity;
import com.ixtalor.sdjjradio.fragement.MoreFragment;
import com.ixtalor.sdjjradio.fragement.MyBroadcastFragment;
import com.ixtalor.sdjjradio.player.AudioPlayerActivity;
import com.ixtalor.sdjjradio.player.LiveAudioPlayerActivity;
import com.ixtalor.sdjjradio.player.service.LiveAudioPlayService;
import com.ixtalor.sdjjradio.pojos.AudioBean;
import com.ixtalor.sdjjradio.pojos.LiveAudioBean;
import com.ixtalor.sdjjradio.receiver.MessageService;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;
import com.ixtalor.sdjjradio.views.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/** Listening history, reservations and their reminder. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndReservationTest {
	@Before
	public void server() throws Exception {
		AppRun.startServer();
		// Clears the static fragment instances so each test builds the fragments afresh.
		MyBroadcastFragment.instance = null;
		MoreFragment.instance = null;
		// Gives each stub audio, addressed by its id, a 600000 ms (ten-minute) media entry so the
		// shadow player can prepare it.
		for (Map<String, String> a : StubServer.rows("audio"))
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/audio/" + a.get("audioId") + ".mp3"),
					new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	@After
	public void stop() {
		AppRun.realClock();
		StubServer.stop();
	}

	/** Runs the start commands the app sent to the service, on one instance as the system does. */
	static <S extends Service> ServiceController<S> run(Class<S> cls, ServiceController<S> c) {
		// Drains every queued start intent and skips those for other services; the first matching
		// intent creates the controller unless one was passed in, and that controller takes all
		// later ones.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			if (i.getComponent().getClassName().equals(cls.getName()))
				(c = c != null ? c : Robolectric.buildService(cls, i).create()).withIntent(i).startCommand(0, 1);
		// Lets the commands' background work settle before returning.
		AppRun.idle(500);
		return c;
	}

	@Test
	public void historyListsWhatWasPlayedOpensItEditsAndDeletes() throws Exception {
		BaseActivity base = AppRun.launch();
		AppRun.tap(base, R.id.index_columMore);
		Activity cols = AppRun.next(base);
		GridView grid = ((PullToRefreshGridView) cols.findViewById(R.id.pullhotgirdview)).getRefreshableView();
		AppRun.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		grid.performItemClick(null, 0, 0);
		Activity col = AppRun.next(cols);
		ListView l = ((PullToRefreshListView) col.findViewById(R.id.colDetails_listView)).getListView();
		AppRun.until(() -> l.getAdapter() != null && l.getAdapter().getCount() > 2);
		shadowOf(l).performItemClick(1);
		AppRun.next(col);
		// Delivers the player service's queued start commands so playback actually starts.
		run(LiveAudioPlayService.class, null);

		// two whole minutes played
		SharedPreUtils.setIntToPre(base, "videoWatchTime" + ApplicationHelper.getApplicationHelper().getCustomerId() + "audio103", 120000);
		AppRun.tap(base, R.id.index_recent_view_button);
		Activity history = AppRun.next(base);
		ListView rows = (ListView) history.findViewById(R.id.history_list);
		assertEquals("早安新闻 高考前夕", ((TextView) rows.getChildAt(0).findViewById(R.id.myorder_list_title)).getText().toString());
		assertEquals("上次收听至：02:00", ((TextView) rows.getChildAt(0).findViewById(R.id.myorder_list_time)).getText().toString());
		shadowOf(rows).performItemClick(0);
		Intent play = shadowOf(history).getNextStartedActivity();
		AudioBean audio = (AudioBean) play.getSerializableExtra("audio");
		assertEquals(AudioPlayerActivity.class.getName() + " 103 1", play.getComponent().getClassName() + " " + audio.getAudioId() + " " + audio.getColumnID());

		AppRun.tap(history, R.id.history_cancel);
		// Tapping the edit button changes its own text, marking edit mode.
		assertEquals("取消", ((TextView) history.findViewById(R.id.history_cancel)).getText().toString());
		rows.getChildAt(0).findViewById(R.id.close_order).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(300);
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(android.view.View.VISIBLE, history.findViewById(R.id.history_no_list).getVisibility());
		// Deleting leaves the stored visit entry for audio 103 empty rather than removing it.
		assertEquals("", history.getSharedPreferences("wltDynamic", Context.MODE_PRIVATE).getString("visit_103", null));
	}

	@Test
	public void reservationsListCancelAndTheReminderOpensTheLivePlayer() throws Exception {
		// Two programmes later today on FM 98.6, in a copy of the server's data; it is noon.
		AppRun.clock(12 * 60, 0);
		// If the clock reads 12:00, t1 is 12:20 and t2 12:30 with seconds zeroed, and due is t1
		// minus 15 minutes, 12:05.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		c.add(Calendar.MINUTE, 20);
		c.set(Calendar.SECOND, 0);
		String t1 = hm.format(c.getTime());
		long due = c.getTimeInMillis() - 15 * 60000;
		c.add(Calendar.MINUTE, 10);
		String t2 = hm.format(c.getTime());
		// Appends a broadcast section with the two programmes to a copy of the stub data, then
		// restarts the server with that file.
		File data = new File("target/reminder-data.txt");
		Files.write(data.toPath(), (new String(Files.readAllBytes(Paths.get("stubs/server/data.txt")), "UTF-8") + "[broadcast]\nchannel|time|name\nsdjjpd98|"
				+ t1 + "|午后茶座\nsdjjpd98|" + t2 + "|下午书场\n").getBytes("UTF-8"));
		StubServer.stop();
		System.setProperty("stubserver.data", data.getPath());
		StubServer.start();
		System.clearProperty("stubserver.data");

		BaseActivity base = AppRun.launch();
		AppRun.tap(base, R.id.recommend_zhibo);
		Activity live = AppRun.next(base);
		AppRun.tap(live, R.id.player_jiemudan);
		Activity list = AppRun.next(live);
		ListView l = (ListView) list.findViewById(R.id.liveaudio_list);
		AppRun.until(() -> l.getAdapter() != null);
		ServiceController<MessageService> svc = null;
		// Reserves each seeded programme by clicking the order button on a freshly built row view,
		// then runs the message service's commands on the same controller.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (((LiveAudioBean) l.getAdapter().getItem(i)).getProgramName().matches("午后茶座|下午书场")) {
				l.getAdapter().getView(i, null, l).findViewById(R.id.live_audio_order).performClick();
				svc = run(MessageService.class, svc);
			}
		// Both reservations reached the server.
		assertEquals(2, StubServer.rows("Tip/add").size());

		AppRun.tap(base, R.id.bottom_menu_radio_person);
		AppRun.tap(base, R.id.my_broadcast_yuyue);
		Activity orders = AppRun.next(base);
		ListView rows = (ListView) orders.findViewById(R.id.myorder_list);
		assertEquals("午后茶座\n播出时间：" + t1 + "\n下午书场\n播出时间：" + t2 + "\n", AppRun.text(rows));
		AppRun.tap(orders, R.id.myorder_cancel);
		// Index 1 is the later programme; one row remains after the deletion.
		rows.getChildAt(1).findViewById(R.id.close_order).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(300);
		assertEquals(1, rows.getAdapter().getCount());

		// The reminder comes 15 minutes before the programme, by the device's clock.
		ShadowNotificationManager nm = shadowOf((NotificationManager) base.getSystemService(Context.NOTIFICATION_SERVICE));
		// Moves the clock to 30 seconds before due; the real sleep gives background timers time to
		// run, and no notification may appear yet.
		ShadowSystemClock.advanceBy(Duration.ofMillis(due - System.currentTimeMillis() - 30000));
		Thread.sleep(1500);
		assertEquals(0, nm.size());
		// Another 90 seconds passes due by 60 seconds, so the reminder appears.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(90));
		AppRun.until(() -> nm.size() == 1);
		// Ten more minutes reaches 12:16 in the example, past the cancelled programme's 12:15
		// reminder time, which must not fire.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
		Thread.sleep(1500);
		assertEquals(1, nm.size());
		assertEquals("午后茶座即将播放!", shadowOf(nm.getAllNotifications().get(0)).getContentText());

		// The notification's content intent is replayed into a new BaseActivity, which must go on
		// to start the live player.
		Intent open = shadowOf(nm.getAllNotifications().get(0).contentIntent).getSavedIntent();
		Robolectric.buildActivity(BaseActivity.class, open).setup();
		AppRun.until(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(LiveAudioPlayerActivity.class.getName());
		});
	}
}
