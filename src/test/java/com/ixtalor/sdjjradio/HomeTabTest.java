/*
 * Robolectric tests of the home tab, each run against StubServer, which is started before and
 * stopped after every test. Tests launch the app through AppRun, then tap tiles, more links, ads
 * and recommendation cells, checking which screen each opens and with which extras. Others restart
 * the app to check that ads come from the database cache, and pull the page down to reload or to
 * see the failure tip with no network. Another walks the update prompt through its no-SD-card,
 * update and never-again cases. The helpers restart, pull and cell are shared by these tests.
 */
package com.ixtalor.sdjjradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.activity.ChannelDynamicsActivity;
import com.ixtalor.sdjjradio.activity.ColumnDetailsActivity;
import com.ixtalor.sdjjradio.activity.HealthActivity;
import com.ixtalor.sdjjradio.activity.LiaoBaActivity;
import com.ixtalor.sdjjradio.activity.StarsListActivity;
import com.ixtalor.sdjjradio.activity.WeiboActivity;
import com.ixtalor.sdjjradio.activity.WonderfulDemandActivity;
import com.ixtalor.sdjjradio.netutils.UpdateService;
import com.ixtalor.sdjjradio.paike.PaikeListActivity;
import com.ixtalor.sdjjradio.player.LiveAudioPlayerActivity;
import com.ixtalor.sdjjradio.pojos.TopAdItem;
import com.ixtalor.sdjjradio.sqlite.service.SqliteAbstractService;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;
import com.ixtalor.sdjjradio.views.AdsView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Home tab (ads and their cache, tiles, live block, recommendations, more links, pull to refresh, update prompt), ad taps. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
	@Before
	public void server() throws Exception {
		AppRun.startServer();
	}

	@After
	public void stop() {
		StubServer.stop();
	}

	@Test
	public void homeOpensTilesLiveRecommendationsAndMore() throws Exception {
		BaseActivity base = AppRun.launch();
		assertEquals(3, ((AdsView) base.findViewById(R.id.recommend_topads)).getAdsList().size());
		assertTrue(((TextView) base.findViewById(R.id.main_home_live_video_nextplay)).getText().length() > 0);
		Class<?>[] tiles = { ChannelDynamicsActivity.class, LiaoBaActivity.class, HealthActivity.class, PaikeListActivity.class };
		// The tiles carry ids 1001 to 1004, in the order of the tiles array.
		for (int i = 0; i < 4; i++)
			assertEquals(tiles[i].getName(), AppRun.opened(base.findViewById(1001 + i)));
		assertEquals(LiveAudioPlayerActivity.class.getName(), AppRun.opened(base.findViewById(R.id.recommend_zhibo)));
		assertEquals("1", AppRun.opens(cell(base.findViewById(R.id.mHostsScrollView))).getStringExtra("hostId"));
		assertEquals("1", AppRun.opens(cell(base.findViewById(R.id.mColumnScrollView))).getStringExtra("columnID"));
		int[] more = { R.id.index_columMore, R.id.recommend_videoTitle, R.id.recommend_netVideoTitle, R.id.recommend_microblogTitle };
		// The first more link opens the list without a type extra, so null is expected.
		String[] types = { null, "bdream", "lisbar", "perradio" };
		for (int i = 0; i < 4; i++) {
			Intent in = AppRun.opens(base.findViewById(more[i]));
			assertEquals(WonderfulDemandActivity.class.getName(), in.getComponent().getClassName());
			assertEquals(types[i], in.getStringExtra("type"));
		}
		assertEquals(StarsListActivity.class.getName(), AppRun.opened(base.findViewById(R.id.recommend_host)));
	}

	@Test
	public void aRowOfTwoColumnsShowsTwoCellsThatOpenThem() throws Exception {
		StubServer.stop();
		Path data = Files.createTempFile("data", ".txt");
		// Copies the server data without the row that starts "12|政风行风|perradio|", leaving two
		// columns in the microblog row. The property points the restarted server at that copy.
		Files.write(data, Files.readAllLines(Paths.get("stubs/server/data.txt")).stream().filter(l -> !l.startsWith("12|政风行风|perradio|")).collect(Collectors.toList()));
		System.setProperty("stubserver.data", data.toString());
		try {
			StubServer.start();
			ViewGroup row = (ViewGroup) ((ViewGroup) AppRun.launch().findViewById(R.id.microblogScrollView)).getChildAt(0);
			assertEquals(2, row.getChildCount());
			for (int i = 0; i < 2; i++)
				assertEquals(String.valueOf(10 + i), AppRun.opens(row.getChildAt(i)).getStringExtra("columnID"));
		} finally {
			// Runs even when an assertion fails, so later tests get the default data file again.
			System.clearProperty("stubserver.data");
			Files.delete(data);
		}
	}

	@Test
	public void adsComeFromTheCacheOnTheNextStart() throws Exception {
		AppRun.launch();
		final SqliteAbstractService<TopAdItem> dao = new SqliteAbstractService<TopAdItem>(RuntimeEnvironment.getApplication());
		// Waits until all three carousel ads are stored in TopAdsTable before stopping the server,
		// so the restarted app can get them only from the database.
		AppRun.until(() -> dao.searchCount("TopAdsTable", new String[] { "positions" }, new String[] { "index-carousel" }) == 3);
		StubServer.stop();
		final BaseActivity again = restart();
		AppRun.until(() -> ((AdsView) again.findViewById(R.id.recommend_topads)).getAdsList().size() == 3);
	}

	@Test
	public void pullToRefreshReloads() throws Exception {
		BaseActivity base = AppRun.launch();
		final TextView updated = (TextView) pull(base).findViewById(R.id.pulldown_header_date);
		AppRun.until(() -> updated.getText().toString().startsWith("最近更新"));
	}

	@Test
	public void withoutNetworkLiveAndRefreshSaySo() throws Exception {
		BaseActivity base = AppRun.launch();
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) base.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppRun.tap(base, R.id.recommend_zhibo);
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		final TextView tip = (TextView) pull(base).findViewById(R.id.pulldown_header_text);
		AppRun.until(() -> "刷新失败，请重试".equals(tip.getText().toString()));
	}

	@Test
	public void updatePromptUpdatesNowOrNeverAgain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With version 2.3 installed the server's version is offered; without external storage the
		// app only shows a toast.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.3";
		AppRun.launch();
		assertEquals("没有SD卡，无法下载", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		restart();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复已知问题，提升播放稳定性", shadowOf(d).getMessage().toString());
		while (shadowOf(app).getNextStartedService() != null);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(100);
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals("http://media.example/app/sdjjpd.apk", update.getStringExtra("apkUrl"));
		// Robolectric records started services without running them, so UpdateService is run here;
		// the app then starts the install screen with the APK MIME type.
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		AppRun.until(() -> {
			Intent i = shadowOf(app).getNextStartedActivity();
			return i != null && "application/vnd.android.package-archive".equals(i.getType());
		});
		restart();
		d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.idle(100);
		assertTrue(SharedPreUtils.getPreBooleanInfo(app, "nonWarn"));
		restart();
		// After "never again" sets nonWarn, a further restart shows no new dialog, so the latest
		// dialog is still the one dismissed.
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aNewerInstalledVersionIsNotOfferedTheServersOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// 2.3 gets a dialog above but 2.10 gets none, so the app must read the part after the dot
		// as the number 10, not as a decimal fraction.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.10";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppRun.launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void adTapCountsThenJumpsOrOpensThePage() throws Exception {
		BaseActivity base = AppRun.launch();
		ViewPager pager = (ViewPager) base.findViewById(R.id.adsViewPager);
		// instantiateItem builds each ad's view directly, without waiting for the pager to lay it
		// out. Ad 0 jumps to a column and ad 1 opens a web page.
		Intent jump = AppRun.opens((View) pager.getAdapter().instantiateItem(pager, 0));
		assertEquals(ColumnDetailsActivity.class.getName(), jump.getComponent().getClassName());
		assertEquals("1", jump.getStringExtra("columnID"));
		Intent page = AppRun.opens((View) pager.getAdapter().instantiateItem(pager, 1));
		WeiboActivity web = Robolectric.buildActivity(WeiboActivity.class, page).setup().get();
		assertEquals("http://s.share.example/sdJingJiRadio/jsp/paike.jsp", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		// Both taps are reported to the server; joining the sorted position and id of each shows
		// which ads were counted.
		AppRun.until(() -> StubServer.rows("Advertisement_addsClick").size() == 2);
		assertEquals("index-carousel1,index-carousel2", StubServer.rows("Advertisement_addsClick").stream()
				.map(r -> r.get("position") + r.get("advertisementId")).sorted().collect(Collectors.joining(",")));
	}

	@Test
	public void aSwipeShowsTheNextAd() throws Exception {
		ViewPager pager = (ViewPager) AppRun.launch().findViewById(R.id.adsViewPager);
		int first = pager.getCurrentItem();
		// Each pair is an action and an x: a drag from x 300 to 20 at y 50, a leftward swipe that
		// moves one ad forward.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 300 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_MOVE, 20 }, { MotionEvent.ACTION_UP, 20 } };
		for (int[] m : moves)
			pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], m[1], 50, 0));
		assertEquals(first + 1, pager.getCurrentItem());
	}

	/** A later start of the app (the guide is done), until its splash is gone. */
	private static BaseActivity restart() throws Exception {
		// Built without an intent; the guide was finished on the first launch, so it is not shown
		// again.
		final BaseActivity b = Robolectric.buildActivity(BaseActivity.class).setup().get();
		AppRun.until(() -> b.findViewById(R.id.recomment_splash).getVisibility() != View.VISIBLE);
		return b;
	}

	/** Pulls the home page down far enough and lets go. */
	private static View pull(BaseActivity base) {
		View scroll = base.findViewById(R.id.recommend_scrollView);
		// Here the pairs set y, at a fixed x of 10. The events go to onTouchEvent directly, so no
		// parent can intercept them.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } };
		for (int[] m : moves)
			scroll.onTouchEvent(MotionEvent.obtain(0, 0, m[0], 10, m[1], 0));
		return scroll;
	}

	/** The first tappable cell in a row of recommendations. */
	private static View cell(View v) {
		// Depth first: the view itself if it has a click listener, else the first such descendant,
		// or null.
		if (v.hasOnClickListeners())
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = cell(((ViewGroup) v).getChildAt(i));
			if (c != null)
				return c;
		}
		return null;
	}
}
