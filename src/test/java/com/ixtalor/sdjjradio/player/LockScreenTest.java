/*
 * A Robolectric test of the lock screen. After a column item starts playing, a screen-off
 * broadcast must open LockScreenActivity, which shows the item's title and column, replaces its
 * default art, pauses through its button and finishes once slid across. A second screen-off while
 * paused must not open it again. touch sends one MotionEvent at height 300 and the given x, so a
 * down, a move and an up make a drag.
 */
package com.ixtalor.sdjjradio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.AppRun;
import com.ixtalor.sdjjradio.lockscreen.LockScreenActivity;
import com.ixtalor.sdjjradio.player.service.LiveAudioPlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Screen-off while audio plays opens the lock screen (ZdLockService), which shows, plays/pauses and slides away. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	@Before
	public void server() throws Exception {
		AppRun.startServer();
		AppRun.media();
	}

	@After
	public void stop() {
		StubServer.stop();
	}

	static void touch(View v, int action, float x) {
		// Down time and event time are both now and meta state is 0; only the action and x differ
		// between calls.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 300, 0));
	}

	@Test
	public void screenOffWhilePlayingShowsTheLockScreen() throws Exception {
		AudioPlayerActivity p = AudioPlayerTest.playFromColumn("相声小品");
		p.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		AppRun.idle(300);
		final LockScreenActivity lock = AppRun.open(p);
		assertEquals("相声小品 卖布头", AudioPlayerTest.text(lock, R.id.title));
		assertEquals("相声小品", AudioPlayerTest.text(lock, R.id.lanmu));
		final ImageView art = (ImageView) lock.findViewById(R.id.player_mImage);
		// The wait ends once the art no longer comes from pic_suoping_zb, the resource the test
		// treats as the default.
		AppRun.until(() -> shadowOf(art.getDrawable()).getCreatedFromResId() != R.drawable.pic_suoping_zb);
		AppRun.tap(lock, R.id.playPause);
		assertFalse(LiveAudioPlayService.mediaPlayer.isPlaying());
		// While paused, the button's background is bt_suoping_stop.
		assertEquals(R.drawable.bt_suoping_stop, shadowOf(lock.findViewById(R.id.playPause).getBackground()).getCreatedFromResId());
		View slider = lock.findViewById(R.id.sildingFinishLayout);
		touch(slider, MotionEvent.ACTION_DOWN, 10);
		// The drag goes from x 10 to 80% of the view's width, which the test expects to be far
		// enough for the slide to finish the activity.
		touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() * 0.8f);
		touch(slider, MotionEvent.ACTION_UP, slider.getWidth() * 0.8f);
		// The 1500 ms idle lets the slide-away run before isFinishing is checked.
		AppRun.idle(1500);
		assertTrue(lock.isFinishing());
		p.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		AppRun.idle(300);
		Intent none = shadowOf(p).peekNextStartedActivity();
		// Passes if nothing was started or only something other than the lock screen, because
		// playback is paused at this point.
		assertTrue("not while paused", none == null || !none.getComponent().getClassName().equals(LockScreenActivity.class.getName()));
	}
}
