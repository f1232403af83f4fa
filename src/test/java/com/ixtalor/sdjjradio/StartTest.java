package com.ixtalor.sdjjradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.fragement.MoreFragment;
import com.ixtalor.sdjjradio.fragement.MyBroadcastFragment;
import com.ixtalor.sdjjradio.fragement.RecomFragment;
import com.ixtalor.sdjjradio.fragement.SearchFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The first start (guide, install record, home tab from the server) and the bottom tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void server() throws Exception {
		AppRun.startServer();
	}

	@After
	public void stop() {
		StubServer.stop();
	}

	@Test
	public void firstStartShowsGuideThenHomeFromServer() throws Exception {
		BaseActivity base = AppRun.launch();
		String home = AppRun.text(base.getWindow().getDecorView());
		// The window text is the assertion message, so a failure shows what was rendered instead.
		assertTrue(home, home.contains("经典栏目") && home.contains("相声小品"));
		assertEquals(1, StubServer.rows("InstallRecords_addAndroid").size());
		assertEquals(32, ApplicationHelper.getApplicationHelper().getVirtualID().length());
	}

	@Test
	public void bottomTabsSwitchTheFragments() throws Exception {
		BaseActivity base = AppRun.launch();
		AppRun.tap(base, R.id.bottom_menu_radio_sort);
		assertTrue(base.getStackManager().getmCurrentFragment() instanceof SearchFragment);
		AppRun.tap(base, R.id.bottom_menu_radio_person);
		assertTrue(base.getStackManager().getmCurrentFragment() instanceof MyBroadcastFragment);
		AppRun.tap(base, R.id.bottom_menu_radio_more);
		assertTrue(base.getStackManager().getmCurrentFragment() instanceof MoreFragment);
		// Ending on the home tab checks that switching back works too, not only moving away from
		// it.
		AppRun.tap(base, R.id.bottom_menu_radio_recommend);
		assertTrue(base.getStackManager().getmCurrentFragment() instanceof RecomFragment);
	}
}
