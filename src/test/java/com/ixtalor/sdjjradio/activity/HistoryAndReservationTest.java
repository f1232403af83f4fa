package com.ixtalor.sdjjradio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.AppRun;
import com.ixtalor.sdjjradio.BaseActivity;
import com.ixtalor.sdjjradio.fragement.MoreFragment;
import com.ixtalor.sdjjradio.fragement.MyBroadcastFragment;
import com.ixtalor.sdjjradio.player.AudioPlayerActivity;
import com.ixtalor.sdjjradio.player.service.LiveAudioPlayService;
import com.ixtalor.sdjjradio.pojos.AudioBean;
import com.ixtalor.sdjjradio.views.PullToRefreshListView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/** J19 listening history, J20 reservations and their reminder. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndReservationTest {
	@Before
	public void server() throws Exception {
		AppRun.startServer();
		MyBroadcastFragment.instance = null;
		MoreFragment.instance = null;
		for (Map<String, String> a : StubServer.rows("audio"))
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/audio/" + a.get("audioId") + ".mp3"),
					new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	@After
	public void stop() {
		StubServer.stop();
	}

	/** Runs the started services of the class as the system would. */
	static void run(Class<? extends android.app.Service> cls) {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
			if (i.getComponent().getClassName().equals(cls.getName()))
				Robolectric.buildService(cls, i).create().startCommand(0, 1);
		AppRun.idle(500);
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
		run(LiveAudioPlayService.class);

		AppRun.tap(base, R.id.index_recent_view_button);
		Activity history = AppRun.next(base);
		ListView rows = (ListView) history.findViewById(R.id.history_list);
		assertEquals("早安新闻 高考前夕", ((TextView) rows.getChildAt(0).findViewById(R.id.myorder_list_title)).getText().toString());
		shadowOf(rows).performItemClick(0);
		Intent play = shadowOf(history).getNextStartedActivity();
		AudioBean audio = (AudioBean) play.getSerializableExtra("audio");
		assertEquals(AudioPlayerActivity.class.getName() + " 103 1", play.getComponent().getClassName() + " " + audio.getAudioId() + " " + audio.getColumnID());

		AppRun.tap(history, R.id.history_cancel);
		assertEquals("取消", ((TextView) history.findViewById(R.id.history_cancel)).getText().toString());
		rows.getChildAt(0).findViewById(R.id.close_order).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(300);
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(android.view.View.VISIBLE, history.findViewById(R.id.history_no_list).getVisibility());
		assertEquals("", history.getSharedPreferences("wltDynamic", Context.MODE_PRIVATE).getString("visit_103", null));
	}
}
