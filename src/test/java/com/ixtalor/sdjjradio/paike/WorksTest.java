/*
 * Exercises what users do with an activity's works: playing an audio work through the player
 * service, voting, sharing and commenting, a picture work's detail, big picture, vote and
 * comments, and a past video activity's playback and comments. Shadow media info is registered for
 * each stream address before playback. Every screen's changes are checked back on the screen that
 * opened it after Paike.back hands over the result. Voting and sharing first ask for an account,
 * which each test registers with its own number.
 */
package com.ixtalor.sdjjradio.paike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/** An activity's works, playing, voting, sharing and commenting on them. */
@RunWith(RobolectricTestRunner.class)
public class WorksTest {
	@Before
	public void server() throws Exception {
		AppRun.startServer();
	}

	@After
	public void stop() {
		StubServer.stop();
	}

	@Test
	public void audioWorksPlayVoteShareComment() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Registers the stream address with a 130000 ms duration so the shadow player can prepare
		// it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://s.media.example/k3.mp3"), new ShadowMediaPlayer.MediaInfo(130000, 0));
		Activity a = Paike.open(false, 2);
		ListView works = Paike.list(a, R.id.paike_list_pullListView);
		// Above one because position 0 is the pull header.
		AppRun.until(() -> works.getCount() > 1);
		assertTrue(AppRun.text(Paike.row(works, 1)).contains("沂蒙山小调"));
		// play: the work's address from the server, then the player service
		HDAudioMediaPlayerService svc = Paike.player();
		Paike.row(works, 1).findViewById(R.id.paike_audio_playbutton).performClick();
		Paike.play(svc);
		// Playing means the detail screen's static service field holds this service and the
		// service reports playing.
		AppRun.until(() -> HDAudioDetailActivity.HDAudioService == svc && svc.isPlaying());
		AppRun.idle(300);
		assertEquals(R.drawable.paike_audio_play, icon(Paike.row(works, 1), R.id.paike_audio_playbutton));
		// a vote asks for an account first, then counts once; the count stays when the list redraws on pause
		Paike.row(works, 1).findViewById(R.id.paike_audio_zan).performClick();
		AppRun.register(a, "13800000001");
		Paike.row(works, 1).findViewById(R.id.paike_audio_zan).performClick();
		AppRun.idle(500);
		Paike.row(works, 1).findViewById(R.id.paike_audio_zan).performClick();
		AppRun.idle(300);
		assertEquals("请勿重复投票", ShadowToast.getTextOfLatestToast());
		// Tapping play again pauses, and the list redraws, so the row is looked up again below.
		Paike.row(works, 1).findViewById(R.id.paike_audio_playbutton).performClick();
		AppRun.idle(300);
		View row = Paike.row(works, 1);
		assertTrue(!svc.isPlaying() && AppRun.text(row).contains("赞(9)"));
		assertEquals(R.drawable.paikeworks_yizan, icon(row, R.id.paike_image_zan));
		// The server's works row at index 2 records the count of 9.
		assertEquals("9", StubServer.rows("works").get(2).get("supportNum"));
		// share to WeChat
		row.findViewById(R.id.paike_audio_share).performClick();
		// The share pop-up's WeChat entry starts the app's WXEntryActivity.
		Paike.popup(a, R.id.share_to_wx).performClick();
		assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"));
		// comments: the count comes back to the row
		row.findViewById(R.id.paike_audio_pinglun).performClick();
		Activity c = AppRun.next(a);
		((TextView) c.findViewById(R.id.works_commitContent)).setText("好听");
		AppRun.tap(c, R.id.works_commit_button);
		AppRun.until(() -> "1".equals(((TextView) c.findViewById(R.id.commentnum)).getText().toString()));
		AppRun.tap(c, R.id.works_backImg);
		Paike.back(a, c);
		// The comment count comes back to the row after the comment screen's result is handed
		// over.
		assertTrue(AppRun.text(Paike.row(works, 1)).contains("评论(1)"));
	}

	@Test
	public void pictureWorkBigPictureVoteAndComments() throws Exception {
		// Row 1 of the current activities is the picture one, which shows its works in a grid.
		Activity grid = Paike.open(false, 1);
		GridView g = (GridView) grid.findViewById(R.id.gridview);
		AppRun.until(() -> g.getCount() == 2);
		Paike.click(g, 0);
		Activity w = AppRun.next(grid);
		assertTrue(w instanceof ImageWorksActivity);
		assertEquals("作品详情\n大明湖\n5\n评论\n0\n", AppRun.text(w.findViewById(R.id.works_video_detail)));
		AppRun.tap(w, R.id.works_picdetail);
		Activity big = AppRun.next(w);
		assertTrue(big instanceof BigPicWorksViewActivity);
		// The vote tap first asks for an account; after registering, the count goes from 5 to 6
		// and the icon changes.
		AppRun.tap(w, R.id.works_prise);
		AppRun.register(w, "13800000002");
		AppRun.tap(w, R.id.works_prise);
		assertEquals("6", ((TextView) w.findViewById(R.id.works_prisenum)).getText().toString());
		assertEquals(R.drawable.paikeworks_yizan, icon(w.getWindow().getDecorView(), R.id.works_priseimage));
		// comments: an empty one is refused, a written one is stored, listed and counted
		AppRun.tap(w, R.id.works_commit);
		Activity c = AppRun.next(w);
		// An empty comment is refused with a toast.
		AppRun.tap(c, R.id.works_commit_button);
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((TextView) c.findViewById(R.id.works_commitContent)).setText("真美");
		AppRun.tap(c, R.id.works_commit_button);
		AppRun.until(() -> "1".equals(((TextView) c.findViewById(R.id.commentnum)).getText().toString()));
		// Exactly one comment row is stored on the server.
		assertEquals(1, StubServer.rows("comment").size());
		assertTrue(AppRun.text(c.findViewById(R.id.works_commit_list)).contains("真美"));
		AppRun.tap(c, R.id.works_backImg);
		Paike.back(w, c);
		assertEquals("1", ((TextView) w.findViewById(R.id.works_commitnum)).getText().toString());
		AppRun.tap(w, R.id.backImg);
		Paike.back(grid, w);
		// The grid cell now shows the vote count 6 and one comment.
		assertEquals("大明湖\n6\n1\n", AppRun.text(Paike.row(g, 0)));
	}

	@Test
	public void videoWorkPlaysAndTakesComments() throws Exception {
		// Registers the video address with a 30000 ms duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://s.media.example/k4.mp4"), new ShadowMediaPlayer.MediaInfo(30000, 0));
		// Row 1 of the past tab is an ended video activity.
		Activity grid = Paike.open(true, 1);
		GridView g = (GridView) grid.findViewById(R.id.gridview);
		AppRun.until(() -> g.getCount() == 1);
		// an ended activity with prizes: the prize tab, no joining
		assertEquals(View.VISIBLE, grid.findViewById(R.id.HHDetails_rightTab).getVisibility());
		assertEquals(View.GONE, grid.findViewById(R.id.join).getVisibility());
		Paike.click(g, 0);
		Activity v = AppRun.next(grid);
		assertTrue(v instanceof VideoWorksActivity);
		AppRun.tap(v, R.id.works_playbutton);
		// Tapping play has the server count the play, raising the row's playCount to 91.
		AppRun.until(() -> "91".equals(StubServer.rows("works").get(3).get("playCount")));
		AppRun.idle(300);
		assertEquals("http://s.media.example/k4.mp4", shadowOf((VideoView) v.findViewById(R.id.works_videoView)).getVideoPath());
		AppRun.tap(v, R.id.works_commit_button);
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		// The share tap asks for an account, which is registered before the comment is sent.
		AppRun.tap(v, R.id.works_share);
		AppRun.register(v, "13800000003");
		((TextView) v.findViewById(R.id.works_commitContent)).setText("壮观");
		AppRun.tap(v, R.id.works_commit_button);
		AppRun.until(() -> AppRun.text(v.findViewById(R.id.works_commit_list)).contains("壮观"));
		assertEquals("1", ((TextView) v.findViewById(R.id.works_commitcount)).getText().toString());
	}

	/**
	 * The drawable resource id that the ImageView's current image was created from.
	 */
	private static int icon(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
