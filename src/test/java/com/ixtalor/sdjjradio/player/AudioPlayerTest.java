/*
 * Robolectric tests of the on-demand player. Before each test the stub server and AppRun.media
 * start, and afterwards the server stops and StrictMode is reset. The helpers form one path:
 * playFromColumn launches home, taps a column by its label, opens the column screen and taps its
 * first item through row, then player opens the started AudioPlayerActivity and runs its service
 * command. The tests check what the player shows and plays and which requests reach StubServer,
 * then cover the month playlist handing its choice back to the player, a search result, and paging
 * of a longer playlist.
 */
package com.ixtalor.sdjjradio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import android.content.Context;
import android.os.StrictMode;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.AppRun;
import com.ixtalor.sdjjradio.BaseActivity;
import com.ixtalor.sdjjradio.fragement.SearchFragment;
import com.ixtalor.sdjjradio.player.service.LiveAudioPlayService;
import com.ixtalor.sdjjradio.pojos.AudioBean;
import com.ixtalor.sdjjradio.views.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The on-demand player over LiveAudioPlayService, opened from a column or the search; its playlist by month. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
	@Before
	public void server() throws Exception {
		AppRun.startServer();
		AppRun.media();
	}

	@After
	public void stop() {
		StubServer.stop();
		// Puts back the lax VM policy so that a StrictMode policy set by a screen during one test,
		// such as the list's, does not apply to the next.
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a row of the screen's pull-to-refresh list (row 0 is its header), once it has loaded. */
	static void row(Activity a, int list, final int position) throws Exception {
		final ListView l = ((PullToRefreshListView) a.findViewById(list)).getListView();
		// The count must exceed position plus the footers so that the tapped position is a loaded
		// row and not the footer: position 1 with one footer needs at least 3 entries (header, one
		// row, footer).
		AppRun.until(() -> l.getAdapter() != null && l.getAdapter().getCount() > position + l.getFooterViewsCount());
		shadowOf(l).performItemClick(position);
		AppRun.idle(300);
	}

	/** The player the screen started, with the service running its command. */
	static AudioPlayerActivity player(Activity from) throws Exception {
		AudioPlayerActivity p = AppRun.open(from);
		// The started service is run before LiveAudioPlayService.mediaPlayer is checked, and the
		// 2500 ms idle lets the played time move on.
		AppRun.services();
		AppRun.idle(2500);
		return p;
	}

	/** Home, a column, its first item playing. */
	static AudioPlayerActivity playFromColumn(String column) throws Exception {
		BaseActivity base = AppRun.launch();
		AppRun.tap(base, column);
		Activity col = AppRun.open(base);
		// Position 1 is the column's first item, since row 0 is the list header.
		row(col, R.id.colDetails_listView, 1);
		return player(col);
	}

	@Test
	public void columnItemPlaysSeeksSkipsPausesAndLogs() throws Exception {
		AudioPlayerActivity p = playFromColumn("相声小品");
		assertEquals("相声小品 卖布头", text(p, R.id.audio_player_title));
		assertTrue(LiveAudioPlayService.mediaPlayer.isPlaying());
		// With 300 ms idled in row and 2500 ms in player, the test expects 00:02 played of a 10:00
		// item.
		assertEquals("00:02/10:00", text(p, R.id.audio_has_played) + "/" + text(p, R.id.audio_length));
		SeekBar bar = (SeekBar) p.findViewById(R.id.audio_player_seekbar);
		// Progress is in milliseconds: 300000 is 05:00 of the 600000 ms item. Calling setProgress
		// does not call onStopTrackingTouch, so the listener is invoked by hand to make the player
		// seek.
		bar.setProgress(300000);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		AppRun.services();

		AppRun.tap(p, R.id.audio_player_next);
		AppRun.services();
		assertEquals("相声小品 报菜名", text(p, R.id.audio_player_title));
		AppRun.tap(p, R.id.audio_player_pre);
		AppRun.services();
		AppRun.idle(500);
		assertEquals("相声小品 卖布头", text(p, R.id.audio_player_title));
		// Going back to 卖布头 after 报菜名 must resume at the 05:00 seek, not at the start.
		assertTrue("resumed where it was left", LiveAudioPlayService.mediaPlayer.getCurrentPosition() >= 300000);
		AppRun.tap(p, R.id.audio_player_controlplay);
		assertFalse(LiveAudioPlayService.mediaPlayer.isPlaying());
		// Each play adds one visitVideo row: the first item, the next one and the previous one
		// make three.
		assertEquals(3, StubServer.rows("CustomerVisit/visitVideo").size());
		assertEquals("109", StubServer.rows("CustomerVisit/endVisitVideo").get(0).get("programID"));
		assertTrue(p.getSharedPreferences("wltDynamic", Context.MODE_PRIVATE).getString("visit_108", "").startsWith("audio_相声小品 报菜名_"));
	}

	@Test
	public void playlistByMonthPicksAnotherItem() throws Exception {
		AudioPlayerActivity p = playFromColumn("相声小品");
		AppRun.tap(p, R.id.audio_player_list);
		final AudioListActivity list = AppRun.open(p);
		AppRun.until(() -> AppRun.text(list.getWindow().getDecorView()).contains("卖布头"));
		String shown = AppRun.text(list.getWindow().getDecorView());
		// Months are listed newest first, and only the first month's items show, so 报菜名, which is
		// picked later under 2025-04, is absent.
		assertTrue(shown, shown.contains("2025-05\n2025-04\n") && shown.contains("卖布头") && !shown.contains("报菜名"));
		System.gc(); // a cursor left open would now end the JVM through the list's StrictMode policy
		System.runFinalization();
		AppRun.tap(list, "2025-04");
		row(list, R.id.colDetails_listView, 1);
		// Robolectric does not hand the list's result back to the player, so the list's result
		// code and intent are delivered by hand for the request the player started.
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivityForResult().intent, shadowOf(list).getResultCode(),
				shadowOf(list).getResultIntent());
		AppRun.services();
		AppRun.idle(500);
		assertEquals("相声小品 报菜名", text(p, R.id.audio_player_title));
		assertTrue(LiveAudioPlayService.mediaPlayer.isPlaying());
		// Choosing from the playlist sends one uploadLog request.
		assertEquals(1, StubServer.rows("CustomerVisit_uploadLog").size());
	}

	@Test
	public void searchResultWithoutUrlIsFetchedWithAudioView() throws Exception {
		// Clears the static instance so that a fragment from an earlier test is not reused.
		SearchFragment.instance = null;
		BaseActivity base = AppRun.launch();
		AppRun.tap(base, R.id.bottom_menu_radio_sort);
		((EditText) base.findViewById(R.id.search_inputView)).setText("夜话");
		AppRun.tap(base, R.id.search_button);
		AppRun.idle(500);
		row(base, R.id.search_resultListView, 1);
		AudioPlayerActivity p = player(base);
		assertEquals("夜话", text(p, R.id.audio_player_nowchannel));
		assertTrue(LiveAudioPlayService.mediaPlayer.isPlaying());
	}

	@Test
	public void flatPlaylistPagesByTen() throws Exception {
		// Stops the default server so that it can start again on a data file with ten extra items.
		StubServer.stop();
		// head is the header line of the [audio] section. more is that header followed by ten
		// rows: ids 201 to 210 in column 5, named 第1回 to 第10回, with play times 2025-04-11 to
		// 2025-04-20.
		String head = "[audio]\naudioId|columnID|audioName|playTime\n", more = head;
		for (int i = 1; i <= 10; i++)
			more += (200 + i) + "|5|评书连播 第" + i + "回|2025-04-" + (10 + i) + "\n";
		File data = new File("target/paging-data.txt");
		// Copies the stock data file with the header replaced by the header plus the new rows, so
		// the new items sit at the top of the audio section.
		Files.write(data.toPath(), new String(Files.readAllBytes(Paths.get("stubs/server/data.txt")), "UTF-8").replace(head, more).getBytes("UTF-8"));
		// The property is set only around startServer and cleared right after, so later tests run
		// on the stock data.
		System.setProperty("stubserver.data", data.getPath());
		AppRun.startServer();
		System.clearProperty("stubserver.data");
		AppRun.media();
		AudioPlayerActivity p = playFromColumn("评书连播");
		AppRun.tap(p, R.id.audio_player_list);
		AudioListActivity list = AppRun.open(p);
		final ListView l = ((PullToRefreshListView) list.findViewById(R.id.colDetails_listView)).getListView();
		AppRun.until(() -> l.getAdapter() != null && l.getAdapter().getCount() > 2);
		// Twelve entries: the header, a first page of ten rows and the more row at position 11.
		assertEquals("header, 10 rows, more", 12, l.getAdapter().getCount());
		// Builds the more row through getView and clicks it; one further item (count 13) must then
		// arrive.
		l.getAdapter().getView(11, null, l).performClick();
		AppRun.until(() -> l.getAdapter().getCount() == 13);
		// Position 12 holds 第1回, so that item fell outside the first page of ten.
		assertEquals("评书连播 第1回", ((AudioBean) l.getAdapter().getItem(12)).getAudioName());
	}
}
