package com.ixtalor.sdjjradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.activity.AboutUsActivity;
import com.ixtalor.sdjjradio.activity.ChannelDynamicsActivity;
import com.ixtalor.sdjjradio.activity.FeedBackActivity;
import com.ixtalor.sdjjradio.activity.HelpActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** More tab: channel news, help, feedback, about; the cache size and clearing it, with its folder missing on a first start. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
	@Before
	public void server() throws Exception {
		AppRun.reset();
		AppRun.startServer();
	}

	@After
	public void stop() {
		StubServer.stop();
		AppRun.reset();
	}

	@Test
	public void moreOpensItsPagesAndClearsTheCache() throws Exception {
		// The image folder under external storage must not exist before the first launch, so the
		// test starts from the case where it is missing.
		File img = new File(Environment.getExternalStorageDirectory(), "sdjjRadio/img");
		assertFalse(img.exists());
		BaseActivity base = AppRun.launch();
		AppRun.tap(base, R.id.bottom_menu_radio_more);
		TextView size = (TextView) base.findViewById(R.id.more_cacheSize);
		assertEquals("0KB", size.getText().toString());
		// Keeps the latest dialog, possibly null, so the next assertSame proves that tapping the
		// cache row with an empty cache opens no new dialog.
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		AppRun.tap(base, R.id.more_cache_part);
		assertSame(none, ShadowAlertDialog.getLatestAlertDialog());
		// Files.write creates no parent folders, so this write needs the app to have made the
		// image folder by now.
		Files.write(new File(img, "a.jpg").toPath(), new byte[1024]);
		Files.write(new File(base.getExternalCacheDir(), "b.jpg").toPath(), new byte[2048]);
		AppRun.tap(base, R.id.bottom_menu_radio_recommend);
		AppRun.tap(base, R.id.bottom_menu_radio_more);
		// Leaving the tab and coming back makes it show the size again: 1024 plus 2048 bytes is
		// 3072 bytes, shown as 3.00KB.
		assertEquals("3.00KB", size.getText().toString());
		AppRun.tap(base, R.id.more_cache_part);
		// The negative button is the one that clears; the short idle lets the clearing finish and
		// post its toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.idle(100);
		assertEquals(base.getString(R.string.more_clear_cache_success), ShadowToast.getTextOfLatestToast());
		assertEquals("0KB", size.getText().toString());
		Intent news = AppRun.opens(base.findViewById(R.id.more_announcement_part));
		assertEquals(ChannelDynamicsActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("announcement", news.getStringExtra("type"));
		// Parallel arrays: the row at index i must open the screen at the same index.
		int[] parts = { R.id.more_help_part, R.id.more_feedback_part, R.id.more_aboutUs_part };
		Class<?>[] screens = { HelpActivity.class, FeedBackActivity.class, AboutUsActivity.class };
		for (int i = 0; i < 3; i++)
			assertEquals(screens[i].getName(), AppRun.opened(base.findViewById(parts[i])));
	}
}
