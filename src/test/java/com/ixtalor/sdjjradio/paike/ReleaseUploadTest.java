/*
 * Records a voice work, walks the release screen's title checks, then releases the work and waits
 * for the server to mark it examined. The uploaded file is compared to the recording by MD5 and
 * then listed and played from the activity's works. The list screen is kept so the audio activity
 * can be entered a second time after the upload.
 */
package com.ixtalor.sdjjradio.paike;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.AppRun;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A recorded work released: its title checked, the work added, the file uploaded in blocks and joined by the server, then listed. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseUploadTest {
	@Before
	public void devices() throws Exception {
		AppRun.startServer();
		Paike.sdcard();
		Paike.microphone();
	}

	@After
	public void stop() {
		StubServer.stop();
	}

	@Test
	public void recordingReleasedUploadedAndListed() throws Exception {
		// The list screen is kept for entering the activity again once the work is examined.
		Activity list = Paike.activities(AppRun.launch());
		Activity detail = Paike.enter(list, false, 2);
		AppRun.tap(detail, R.id.join);
		AppRun.register(detail, "13800000007");
		AppRun.tap(detail, R.id.join);
		Activity rec = AppRun.next(detail);
		AppRun.tap(rec, R.id.start_record_button);
		// Recording goes on until the complete button shows.
		AppRun.until(() -> rec.findViewById(R.id.complete).getVisibility() == View.VISIBLE);
		AppRun.tap(rec, R.id.complete);
		Activity release = AppRun.next(rec);
		File mp3 = new File(release.getIntent().getStringExtra("hd_filename"));
		// Over 100 KiB (102400 bytes) of MP3.
		assertTrue(mp3.length() > 102400);
		// the title: given, of letters and digits, at most 12, not taken
		TextView title = (TextView) release.findViewById(R.id.paike_release_title);
		// Each pair is a title and the toast it gets; the third has 13 characters (ten plus
		// three), one over the limit, and the last one is already used by a stub work.
		for (String[] t : new String[][] { { " ", "请输入标题" }, { "我的 家乡", "标题请输入汉字、字母及数字" }, { "一二三四五六七八九十一二三", "标题不能超过12个字" },
				{ "沂蒙山小调", "标题已存在，请换一个" } }) {
			title.setText(t[0]);
			AppRun.tap(release, R.id.release);
			assertEquals(t[1], ShadowToast.getTextOfLatestToast());
		}
		title.setText("我的家乡");
		AppRun.tap(release, R.id.release);
		AppRun.until(() -> release.isFinishing());
		// The newest works row is the one just released.
		Map<String, String> w = StubServer.rows("works").get(StubServer.rows("works").size() - 1);
		assertEquals("我的家乡", w.get("worksName"));
		AppRun.until(() -> "examineYes".equals(StubServer.rows("works").get(StubServer.rows("works").size() - 1).get("status")));
		// Read again once examined, so worksUrl comes from the row in its final state.
		w = StubServer.rows("works").get(StubServer.rows("works").size() - 1);
		byte[] sent = StubServer.file(w.get("worksUrl"));
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		// The digests of the local recording and the server's joined file must match.
		assertArrayEquals(md5.digest(Files.readAllBytes(mp3.toPath())), md5.digest(sent));
		Activity again = Paike.enter(list, false, 2);
		ListView works = Paike.list(again, R.id.paike_list_pullListView);
		// Above two: the pull header, the stub work and the new one.
		AppRun.until(() -> works.getCount() > 2);
		assertTrue(AppRun.text(works).contains("我的家乡"));
		// it plays from the joined file
		HDAudioMediaPlayerService svc = Paike.player();
		Paike.row(works, 1).findViewById(R.id.paike_audio_playbutton).performClick();
		// The play URL is the media host followed by the work's worksUrl.
		assertEquals("http://s.media.example/" + w.get("worksUrl"), Paike.play(svc).getStringExtra("url"));
	}
}
