/*
 * Follows one video work from release through a paused and resumed block upload to its place in
 * the My tab's lists and its deletion. A seeded random file stands as the recorded video, and
 * shadow metadata gives it a size, a duration and a frame. A lock on StubServer.class keeps the
 * server's upload blocks waiting while the test pauses the upload from the "my works" screen. The
 * test then checks the partial progress, resumes, and compares the joined file on the server with
 * the source bytes. Each test resets the static MyBroadcastFragment.instance before and after it
 * runs.
 */
package com.ixtalor.sdjjradio.paike;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.AppRun;
import com.ixtalor.sdjjradio.BaseActivity;
import com.ixtalor.sdjjradio.fragement.MyBroadcastFragment;
import com.ixtalor.sdjjradio.utils.Constants;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import stubserver.StubServer;

/** My uploads: a video's upload paused and resumed from the release prompt, then the list from the My tab, each work's state, a delete. */
@RunWith(RobolectricTestRunner.class)
public class MyUploadsTest {
	@Before
	public void devices() throws Exception {
		AppRun.startServer();
		Paike.sdcard();
		MyBroadcastFragment.instance = null; // a screen of an earlier test's app
	}

	@After
	public void stop() {
		StubServer.stop();
		// Cleared again so a later test class does not meet this test's screen.
		MyBroadcastFragment.instance = null;
	}

	@Test
	public void uploadPausedResumedListedAndDeleted() throws Exception {
		// the device's camera app has recorded 300000 bytes (three blocks) of video, 8 s of 320x240
		File video = new File(Constants.SDPATH, "v2.mp4");
		byte[] bytes = new byte[300000];
		// Random bytes from a fixed seed give the same content on every run, and unlike zeros they
		// reveal blocks joined in the wrong order.
		new Random(7).nextBytes(bytes);
		Files.write(video.toPath(), bytes);
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
		// The frame sits at 4000000 microseconds, which is 4 s, the middle of the 8000 ms video.
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), 4000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		// The home screen is kept because the My tab is reached from it later.
		BaseActivity base = AppRun.launch();
		Activity detail = Paike.enter(Paike.activities(base), false, 3);
		AppRun.tap(detail, R.id.join);
		AppRun.register(detail, "13800000008");
		AppRun.tap(detail, R.id.join);
		// Answers the video capture intent that the join started with the recorded file.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		Activity release = AppRun.next(detail);
		((TextView) release.findViewById(R.id.paike_release_title)).setText("我的视频");
		release.findViewById(R.id.release).performClick();
		// the server takes the work; its blocks wait at the server while the user pauses
		while (StubServer.rows("works").size() < 5) Thread.sleep(20);
		Map<String, String> w = StubServer.rows("works").get(4);
		Activity mine;
		View row;
		// While this lock is held, the blocks wait at the server, so the release prompt, the move
		// to "my works" and the pause tap all happen before any block is taken.
		synchronized (StubServer.class) {
			AppRun.until(() -> release.isFinishing());
			Paike.back(detail, release);
			// Accepting the prompt after release leads to the "my works" screen.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppRun.idle(100);
			mine = AppRun.next(detail);
			assertTrue(mine instanceof MyHDDetailActivity);
			row = ((ViewGroup) mine.findViewById(R.id.myhdll)).getChildAt(0);
			// Inside the lock, this tap on the first row pauses the upload.
			row.findViewById(R.id.bofang).performClick();
		}
		View r = row;
		// 33% is one of the three blocks (1/3 of 300000 bytes) finished before the pause took
		// hold.
		AppRun.until(() -> "33%".equals(text(r, R.id.progresstext)));
		// Half a second later the row still reads paused and the server row is still uploading.
		AppRun.idle(500);
		assertEquals("暂停......", text(row, R.id.state));
		assertEquals("uploading", StubServer.rows("works").get(4).get("status"));
		// Strips the path up to its last slash and the ".jpg" suffix from the cover address, so
		// ".../abc.jpg" gives "abc", which is also the name of the joined file.
		String uuid = w.get("img").replaceAll(".*/|\\.jpg", "");
		// No joined file exists while blocks are still missing.
		assertNull(StubServer.file(uuid + ".mp4"));
		// resumed: the remaining blocks, the server joins them, the list shows the work's counts
		row.findViewById(R.id.bofang).performClick();
		// The status becomes examineYes once the server has joined the blocks.
		AppRun.until(() -> "examineYes".equals(StubServer.rows("works").get(4).get("status")));
		assertArrayEquals(bytes, StubServer.file(uuid + ".mp4"));
		// from the My tab: the activities I took part in, my works there with their state; one deleted
		AppRun.tap(base, R.id.bottom_menu_radio_person);
		AppRun.tap(base, R.id.my_broadcast_shangChuan);
		Activity joined = AppRun.next(base);
		ListView acts = (ListView) joined.findViewById(R.id.myhd_list);
		// The adapter is null until the list has loaded; exactly one joined activity is expected.
		AppRun.until(() -> acts.getAdapter() != null && acts.getCount() == 1);
		assertTrue(AppRun.text(acts).contains("黄河入海"));
		Paike.click(acts, 0);
		Activity works = AppRun.next(joined);
		View item = ((ViewGroup) works.findViewById(R.id.myhdll)).getChildAt(0);
		AppRun.until(() -> item.findViewById(R.id.ll_state).getVisibility() == View.VISIBLE);
		assertEquals("我的视频\n0\n播放 \n0\n", AppRun.text(item));
		// Edit mode shows the checkboxes; one work is ticked, deleted and confirmed.
		AppRun.tap(works, R.id.edit);
		item.findViewById(R.id.checkbox).performClick();
		AppRun.tap(works, R.id.delect);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(100);
		// The deleted row is hidden and the empty notice takes its place.
		assertEquals(View.GONE, item.getVisibility());
		assertEquals(View.VISIBLE, works.findViewById(R.id.myhd_noContent).getVisibility());
	}

	/**
	 * Text of the TextView with the given id inside a row.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
