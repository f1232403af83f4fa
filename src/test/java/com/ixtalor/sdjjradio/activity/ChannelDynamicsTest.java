/*
 * Robolectric tests that drive the channel dynamics screen against the stub server. One test walks
 * from the home screen through the news, reporter and announcement tabs and opens an announcement.
 * The other seeds the server with twenty newer announcements and opens an older one directly. Each
 * test starts the server before it runs and stops it after, so every case reads fresh stub data.
 */
package com.ixtalor.sdjjradio.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.AppRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Channel dynamics (news, announcements, reporters' tabs) and one announcement. */
@RunWith(RobolectricTestRunner.class)
public class ChannelDynamicsTest {
	@Before
	public void server() throws Exception {
		AppRun.startServer();
	}

	@After
	public void stop() {
		StubServer.stop();
	}

	@Test
	public void tabsListTheirNewsAndOneOpens() throws Exception {
		Activity base = AppRun.launch();
		AppRun.tap(base, 1001);
		Activity dyn = AppRun.next(base);
		// AppRun.until waits until the screen's text contains the given lines and returns the
		// whole text; the news tab shows first, so an announcement title must not appear yet.
		String text = AppRun.until(dyn, "经济广播获评优秀频率\n2025-05-18 10:00\n全新客户端上线");
		assertTrue(text, !text.contains("节目调整公告"));
		AppRun.tap(dyn, R.id.channel_dynamics_actions);
		AppRun.until(dyn, "记者在行动\n记者在行动");
		AppRun.until(dyn, "记者走进高速服务区");
		AppRun.tap(dyn, R.id.channel_dynamics_annView);
		AppRun.until(dyn, "节目调整公告\n2025-05-20 09:00\n听友见面会报名");
		AppRun.tap(dyn, "听友见面会报名");
		Activity ann = AppRun.next(dyn);
		AppRun.until(ann, "系统公告\n听友见面会报名\n2025-05-15 09:00");
	}

	@Test
	public void anAnnouncementPastItsTypesNewestTwentyOpens() throws Exception {
		// The server is stopped here so it can be started again on the modified copy of the data
		// file.
		StubServer.stop();
		Path data = Files.createTempFile("data", ".txt");
		List<String> lines = Files.readAllLines(Paths.get("stubs/server/data.txt"));
		// Every insert goes to the same index, two lines after the section header, so ids 101 to
		// 120 end up in reverse order ahead of the existing rows, dated after the announcement
		// being opened.
		for (int i = 1; i <= 20; i++)
			lines.add(lines.indexOf("[announcement]") + 2, (100 + i) + "|announcement|公告" + i + "|2025-06-" + (10 + i) + " 09:00|ann1.jpg");
		Files.write(data, lines);
		System.setProperty("stubserver.data", data.toString());
		try {
			StubServer.start();
			Activity ann = Robolectric.buildActivity(AnnouncementDetailsActivity.class, new Intent().putExtra("newsId", "2").putExtra("type", "announcement")).setup().get();
			AppRun.until(ann, "系统公告\n听友见面会报名\n2025-05-15 09:00");
		} finally {
			// Cleared in finally so later tests read the default data even when the assertion
			// fails.
			System.clearProperty("stubserver.data");
			Files.delete(data);
		}
	}
}
