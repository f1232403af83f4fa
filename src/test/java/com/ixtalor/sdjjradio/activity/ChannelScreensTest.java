/*
 * Robolectric tests that open the health topics, chat bar and on-demand column screens and check
 * what they load from the stub server. Small helpers unwrap a pull-to-refresh list, wait until it
 * holds an exact number of data rows, and tap the first data row, reading the started intent from
 * the application shadow. The chat bar tests also check that a tab's list loads only when the tab
 * is first selected, and that a list arriving late keeps the shown tab. The column test walks four
 * tabs, pulls the last grid to reload it, and taps an ad.
 */
package com.ixtalor.sdjjradio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.AppRun;
import com.ixtalor.sdjjradio.BaseActivity;
import com.ixtalor.sdjjradio.pojos.ColumnBean;
import com.ixtalor.sdjjradio.pojos.HostWeiboAccountBean;
import com.ixtalor.sdjjradio.pojos.MainRecomendPojo;
import com.ixtalor.sdjjradio.pojos.OfficialWeiboBean;
import com.ixtalor.sdjjradio.pojos.WapMenu;
import com.ixtalor.sdjjradio.views.AdsView;
import com.ixtalor.sdjjradio.views.PullToRefreshListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Health topics, chat bar, on-demand columns. */
@RunWith(RobolectricTestRunner.class)
public class ChannelScreensTest {
	@Before
	public void server() throws Exception {
		AppRun.startServer();
	}

	@After
	public void stop() {
		StubServer.stop();
	}

	private static ListView list(Activity a, int id) {
		// Unwraps the pull-to-refresh wrapper to the inner ListView, which owns the adapter and
		// the header and footer views.
		return ((PullToRefreshListView) a.findViewById(id)).getListView();
	}

	/** Loaded with n rows; the first row's item. */
	private static Object first(ListView l, int n) throws Exception {
		// Counts only data rows by subtracting headers and footers: an adapter count of 5 with one
		// header and one footer passes for n = 3, and the item returned is the one just past the
		// headers.
		AppRun.until(() -> l.getAdapter() != null && l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() == n);
		return l.getItemAtPosition(l.getHeaderViewsCount());
	}

	/** Taps the first row and returns the screen it starts. */
	private static Intent open(ListView l) {
		// Clicks the position just past the headers, so the row first() returned is the one
		// opened.
		shadowOf(l).performItemClick(l.getHeaderViewsCount());
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void healthTopicsAdsAndListFromTheServer() throws Exception {
		BaseActivity base = AppRun.launch();
		AppRun.tap(base, 1003);
		Activity health = AppRun.next(base);
		ListView l = list(health, R.id.healthy_listView);
		assertEquals("健康百事通", ((MainRecomendPojo) first(l, 3)).getProgramName());
		AppRun.until(() -> ((AdsView) health.findViewById(R.id.healthy_topads)).getAdsList().size() == 1);
		Intent col = open(l);
		// Class name and extra are joined into one string so a failed assertion shows both at
		// once.
		assertEquals(ColumnDetailsActivity.class.getName() + " 13", col.getComponent().getClassName() + " " + col.getStringExtra("columnID"));
	}

	@Test
	public void chatBarTabsLoadOnFirstSelection() throws Exception {
		BaseActivity base = AppRun.launch();
		AppRun.tap(base, 1002);
		Activity bar = AppRun.next(base);
		ListView she = list(bar, R.id.common_pullListView_three), don = list(bar, R.id.common_pullListView_one);
		assertEquals("听友社区", ((WapMenu) first(she, 3)).getWebsitName());
		// The dynamics list has no adapter yet, because its tab has not been selected.
		assertNull(don.getAdapter());
		assertEquals("http://s.share.example/bbs/index.jsp", open(she).getStringExtra("url"));

		AppRun.tap(bar, R.id.liao_ba_dong_tai);
		assertEquals("3500001", ((HostWeiboAccountBean) first(don, 6)).getWeiboID());
		assertEquals("3500001", open(don).getStringExtra("weiboId"));

		AppRun.tap(bar, R.id.liao_ba_microblog);
		ListView mic = list(bar, R.id.common_pullListView_two);
		assertEquals("5000", ((OfficialWeiboBean) first(mic, 2)).getOffcialID());
		Intent home = open(mic);
		assertEquals(MicroblogHomeActivity.class.getName() + " 5000", home.getComponent().getClassName() + " " + home.getStringExtra("offcialID"));
	}

	@Test
	public void aListArrivingAfterItsTabWasLeftKeepsTheShownTab() throws Exception {
		BaseActivity base = AppRun.launch();
		AppRun.tap(base, 1002);
		Activity bar = AppRun.next(base);
		first(list(bar, R.id.common_pullListView_three), 3);
		// The tab is clicked directly and the looper advanced only 20 ms, so its request is still
		// pending when the community tab is tapped back.
		bar.findViewById(R.id.liao_ba_dong_tai).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		AppRun.tap(bar, R.id.liao_ba_sheQu);
		// The dynamics list arrives while the community tab is shown, and the community list must
		// stay visible.
		first(list(bar, R.id.common_pullListView_one), 6);
		assertEquals(View.VISIBLE, bar.findViewById(R.id.common_pullListView_three).getVisibility());
	}

	@Test
	public void onDemandColumnsByTypeRefreshAndOpen() throws Exception {
		BaseActivity base = AppRun.launch();
		AppRun.tap(base, R.id.index_columMore);
		Activity cols = AppRun.next(base);
		// Each row holds a tab button, its grid and the column id expected first in that grid; the
		// loop also checks that the pager's page equals the tab index, 0 to 3.
		int[][] tabs = { { R.id.wonDemand_wonTab, R.id.pullhotgirdview, 1 }, { R.id.wonDemand_dreTab, R.id.pullgirdview, 4 },
				{ R.id.wonDemand_lisTab, R.id.listen_gridView, 7 }, { R.id.wonDemand_radTab, R.id.radio_gridView, 10 } };
		ViewPager pager = (ViewPager) cols.findViewById(R.id.wonDemand_viewPager);
		for (int t = 0; t < 4; t++) {
			AppRun.tap(cols, tabs[t][0]);
			GridView g = ((PullToRefreshGridView) cols.findViewById(tabs[t][1])).getRefreshableView();
			AppRun.until(() -> g.getAdapter() != null && g.getAdapter().getCount() == 3);
			assertEquals(tabs[t][2] + "", ((ColumnBean) g.getAdapter().getItem(0)).getColumnID());
			assertEquals(t, pager.getCurrentItem());
		}

		// Pulling the last grid down reloads it.
		PullToRefreshGridView pull = (PullToRefreshGridView) cols.findViewById(R.id.radio_gridView);
		// The adapter before the pull is kept so the wait can tell a reload from the first load by
		// reference.
		ListAdapter before = pull.getRefreshableView().getAdapter();
		long now = SystemClock.uptimeMillis();
		// A synthetic drag at x 50: down at y 10, moves to 100 and 600, then up at 600, which is a
		// 590-pixel pull downward.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } })
			pull.dispatchTouchEvent(MotionEvent.obtain(now, now, e[0], 50, e[1], 0));
		AppRun.until(() -> pull.getRefreshableView().getAdapter() != before && pull.getRefreshableView().getAdapter().getCount() == 3);

		GridView g = pull.getRefreshableView();
		// Position 1 is the second cell, which the stub data gives column id 11.
		g.performItemClick(null, 1, 1);
		Intent col = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ColumnDetailsActivity.class.getName() + " 11", col.getComponent().getClassName() + " " + col.getStringExtra("columnID"));

		// The first ad of the carousel opens its web page.
		ViewPager ads = (ViewPager) cols.findViewById(R.id.wonDemand_adsView).findViewById(R.id.adsViewPager);
		AppRun.until(() -> ads.getAdapter() != null);
		((View) ads.getAdapter().instantiateItem(ads, ads.getCurrentItem())).performClick();
		AppRun.idle(300);
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WeiboActivity.class.getName() + " http://s.share.example/bbs/index.jsp", web.getComponent().getClassName() + " " + web.getStringExtra("url"));
		// The server logged the ad click with the tapped ad's id.
		assertEquals("7", StubServer.rows("Advertisement_addsClick").get(0).get("advertisementId"));
	}
}
