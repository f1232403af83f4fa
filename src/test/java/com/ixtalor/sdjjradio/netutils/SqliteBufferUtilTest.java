/*
 * Tests SqliteBufferUtil, which answers requests from SQLite tables kept in front of StubServer.
 * cached() polls SqliteAbstractService until a table's update stamp no longer starts with "1900",
 * taken here to mean the rows have been written. The first test shows that each loadData call
 * delivers one result while the stamp is fresh and two once it has been backdated. The second test
 * pages Home_recommendList into a PullToRefreshListView through HealthAdapter, then checks what
 * the cache holds after more, an empty page and a refresh.
 */
package com.ixtalor.sdjjradio.netutils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ixtalor.sdjjradio.AppRun;
import com.ixtalor.sdjjradio.adapter.HealthAdapter;
import com.ixtalor.sdjjradio.pojos.MainRecomendPojo;
import com.ixtalor.sdjjradio.pojos.TopAdItem;
import com.ixtalor.sdjjradio.sqlite.service.SqliteAbstractService;
import com.ixtalor.sdjjradio.views.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The SQLite cache in front of the server: expiry, and paging of the pull lists. */
@RunWith(RobolectricTestRunner.class)
public class SqliteBufferUtilTest {
	private Activity activity;

	@Before
	public void start() throws Exception {
		AppRun.startServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stop() {
		StubServer.stop();
	}

	/** Waits until the cache of a table has been written and stamped. */
	private void cached(String table, String[] cols, String[] vals) throws Exception {
		// A new service object is made for each wait.
		SqliteAbstractService<Object> dao = new SqliteAbstractService<Object>(activity);
		AppRun.until(() -> !dao.searchUpdateTimeByTableName(table, cols, vals).startsWith("1900"));
	}

	@Test
	public void loadDataServesTheCacheAloneUntilItExpires() throws Exception {
		// attrs names both the nodes to parse and the columns to store; by and pos pick the cached
		// rows by their positions column.
		String[] attrs = { "advertisementId", "advName", "adveUrl", "targetUrl", "targetType", "showTypeLimit", "positions" }, by = { "positions" },
				pos = { "index-carousel" };
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("cls", "Advertisement_list");
		m.put("position", "ad_main_tp");
		List<ResultSetsUtils<TopAdItem>> got = new ArrayList<ResultSetsUtils<TopAdItem>>();
		SqliteBufferUtil<TopAdItem> u = new SqliteBufferUtil<TopAdItem>(activity);
		u.loadData(m, TopAdItem.class, attrs, "TopAdsTable", attrs, by, pos, got::add, false);
		cached("TopAdsTable", by, pos);
		u.loadData(m, TopAdItem.class, attrs, "TopAdsTable", attrs, by, pos, got::add, false);
		// The idle leaves time for any late delivery, yet only two arrive: the second call was
		// answered from the cache alone.
		AppRun.idle(2000);
		assertEquals(2, got.size());
		assertEquals("拍客活动", got.get(1).getResultSet().get(1).getAdvName());
		// Backdating the stamp to 2000 makes the cache count as expired.
		new SqliteAbstractService<TopAdItem>(activity).updateTimeTable("TopAdsTable", by, pos, "2000-01-01 00:00:00", 3);
		u.loadData(m, TopAdItem.class, attrs, "TopAdsTable", attrs, by, pos, got::add, false);
		// The expired call delivers twice, making four in all, and the last result holds 3 rows.
		AppRun.until(() -> got.size() == 4);
		assertEquals(3, got.get(3).getResultSet().size());
	}

	@Test
	public void aPageListLoadsTenRowsAPageAndMoreAfterARefresh() throws Exception {
		String[] attrs = { "recommendType", "programName", "programId", "programImg", "content" };
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("cls", "Home_recommendList");
		m.put("page", 1);
		PullToRefreshListView v = new PullToRefreshListView(activity);
		HealthAdapter a = new HealthAdapter(activity);
		v.getListView().setAdapter(a);
		new SqliteBufferUtil<MainRecomendPojo>(activity).loadNormalAndShowListView(v, "暂无内容", m, MainRecomendPojo.class, attrs, "HealthTable", attrs, null, null, null);
		// The first page brings 10 rows.
		AppRun.until(() -> a.getCount() == 10);
		cached("HealthTable", null, null);
		v.getOnPullDownListener().onMore();
		// The next page adds 8, which is fewer than 10, so the list keeps no footer.
		AppRun.until(() -> a.getCount() == 18);
		assertEquals(0, v.getListView().getFooterViewsCount());
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < 18; i++) names.add(a.getItem(i).getProgramName());
		// 18 distinct names show that the two pages do not overlap.
		assertEquals(18, names.size());
		SqliteAbstractService<Object> dao = new SqliteAbstractService<Object>(activity);
		// Waits until the cache holds all 18 rows before asking past the end.
		AppRun.until(() -> dao.searchCount("HealthTable", null, null) == 18);
		v.getOnPullDownListener().onMore(); // past the last row: an empty page keeps the cache
		AppRun.idle(2000);
		assertEquals(18, dao.searchCount("HealthTable", null, null));
		// A refresh goes back to the first 10 rows, and more then loads the rest again.
		v.getOnPullDownListener().onRefresh();
		AppRun.until(() -> a.getCount() == 10);
		v.getOnPullDownListener().onMore();
		AppRun.until(() -> a.getCount() == 18);
	}
}
