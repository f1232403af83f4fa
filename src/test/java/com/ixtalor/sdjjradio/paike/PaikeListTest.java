/*
 * Opens the activities list from the home tile and checks its current and past tabs, then where
 * each kind of row leads. Position 0 of each list is the pull header, so real rows start at 1. The
 * audio row opens its own screen, and the test reads that screen's intro pop-up.
 */
package com.ixtalor.sdjjradio.paike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.AppRun;
import com.ixtalor.sdjjradio.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The activities list from the home tile, its two tabs, an activity opened by its kind. */
@RunWith(RobolectricTestRunner.class)
public class PaikeListTest {
	@Before
	public void server() throws Exception {
		AppRun.startServer();
	}

	@After
	public void stop() {
		StubServer.stop();
	}

	@Test
	public void tileOpensListAndActivitiesByKind() throws Exception {
		BaseActivity base = AppRun.launch();
		// 1004 is the same literal view id that Paike.activities clicks.
		base.findViewById(1004).performClick();
		Activity list = AppRun.next(base);
		String now = AppRun.text(list.getWindow().getDecorView());
		// The text is passed as the message so that a failure shows what the screen held.
		assertTrue(now, now.contains("我的城市") && now.contains("为家乡唱首歌") && !now.contains("路上的风景"));
		AppRun.tap(list, R.id.huodong_overTabText);
		ListView past = Paike.list(list, R.id.paike_outdatelist_pullListView);
		// More than one item, since position 0 is the pull header.
		AppRun.until(() -> past.getCount() > 1);
		String old = AppRun.text(past);
		assertTrue(old, old.contains("路上的风景") && !old.contains("我的城市"));
		// rows follow the pull header: a picture activity and a video one open the grid screen, an audio one its own
		Paike.click(past, 1);
		assertEquals(HDVideoDetailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		AppRun.tap(list, R.id.huodong_nowTabText);
		ListView cur = Paike.list(list, R.id.paike_list_pullListView);
		// Row 1 of the current tab is the picture activity.
		Paike.click(cur, 1);
		assertEquals(HDVideoDetailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		Paike.click(cur, 2);
		Activity audio = AppRun.next(list);
		assertTrue(audio instanceof HDAudioDetailActivity);
		// Waits for the intro to load before asking for the full text in the pop-up.
		AppRun.until(() -> AppRun.text(audio.getWindow().getDecorView()).contains("录一首歌"));
		AppRun.tap(audio, R.id.paike_moreintro);
		assertEquals("录一首歌，说一段话。", ((TextView) Paike.popup(audio, R.id.paikehdcontent)).getText().toString());
	}
}
