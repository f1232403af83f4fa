/*
 * Robolectric tests that open a column from the home screen with the clock pinned at noon and
 * check its details screen against the stub server. The month-based column shows profile,
 * presenter grid, weibo link, month switching and the player's next button. The flat column hides
 * the month list and shows a toast when weibo is asked for. Teardown restores the real clock
 * before stopping the server.
 */
package com.ixtalor.sdjjradio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.AppRun;
import com.ixtalor.sdjjradio.pojos.AudioBean;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A column's details from the home page: profile, presenters, months, audio list, the player. */
@RunWith(RobolectricTestRunner.class)
public class ColumnDetailsTest {
	@Before
	public void server() throws Exception {
		AppRun.startServer();
	}

	@After
	public void stop() {
		// Undoes the clock pinned by column(), so a later test sees the actual time.
		AppRun.realClock();
		StubServer.stop();
	}

	/** From the start: the column tapped on the home page, its list loaded. */
	private static Activity column(String name, String audio) throws Exception {
		AppRun.clock(12 * 60, 0); // at noon the live block shows no column's name
		Activity base = AppRun.launch();
		AppRun.tap(base, name);
		Activity col = AppRun.next(base);
		// Waits for one audio title so the returned screen has its list loaded.
		AppRun.until(col, audio);
		return col;
	}

	@Test
	public void monthColumnShowsProfileHostsMonthsAndPlays() throws Exception {
		final Activity col = column("早安新闻", "早安新闻 高考前夕");
		String text = AppRun.until(col, "早安新闻 五一出行");
		// Only the current month's audio is listed at first; the older month's item must not
		// appear until that month is tapped.
		assertTrue(text, text.contains("早安新闻\n每天 06:00-08:00") && text.contains("2025-05\n2025-04") && !text.contains("春耕时节"));
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return col.findViewById(R.id.column_details_topPart).getBackground() instanceof BitmapDrawable;
			}
		});
		GridView hosts = (GridView) col.findViewById(R.id.colDetails_hostImgs);
		assertEquals(2, hosts.getCount());
		// Position 1 is the second of the two presenters.
		hosts.performItemClick(null, 1, 0);
		assertEquals("2", shadowOf(col).getNextStartedActivity().getStringExtra("hostId"));
		AppRun.tap(col, R.id.colDetails_weibo);
		assertEquals("5004", shadowOf(col).getNextStartedActivity().getStringExtra("offcialID"));
		AppRun.tap(col, "2025-04");
		text = AppRun.until(col, "早安新闻 春耕时节");
		assertTrue(text, !text.contains("高考前夕"));
		AppRun.tap(col, "早安新闻 春耕时节");
		// Peeks rather than takes the started intent, leaving it queued for the following
		// AppRun.next.
		AudioBean a = (AudioBean) shadowOf(col).peekNextStartedActivity().getSerializableExtra("audio");
		assertEquals("1|1|早安新闻", a.getColumnID() + "|" + a.getIsMonth() + "|" + a.getColumnName());
		Activity player = AppRun.next(col);
		AppRun.until(player, "早安新闻 春耕时节\n早安新闻");
		// Next moves from the older month's item to the newer month's item of the same column.
		AppRun.tap(player, R.id.audio_player_next);
		AppRun.until(player, "早安新闻 高考前夕\n早安新闻");
	}

	@Test
	public void flatColumnListsAllItsAudioAndHasNoWeibo() throws Exception {
		Activity col = column("财经早班车", "财经早班车 理财课堂\n");
		assertTrue(AppRun.until(col, "财经早班车 股市开盘").contains("股市、楼市和理财资讯"));
		// A flat column keeps the month scroll view hidden.
		assertTrue(col.findViewById(R.id.colDetails_mScrollView).getVisibility() != View.VISIBLE);
		AppRun.tap(col, R.id.colDetails_weibo);
		assertEquals("暂无微博", ShadowToast.getTextOfLatestToast());
	}
}
