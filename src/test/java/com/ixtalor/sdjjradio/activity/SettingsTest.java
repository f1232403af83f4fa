/*
 * Drives the app under Robolectric against StubServer to check the settings screen (Weibo switch
 * and log-out), the help screen with its hotline, and the about screen. Each test launches the app
 * through AppRun, taps its way to a screen, then checks drawables, visibility, toasts, dialogs and
 * the rows StubServer holds. Before each test, server() starts StubServer and clears the static
 * fragment instances, and stop() shuts the server afterwards, so no test sees another's server
 * data or fragments.
 */
package com.ixtalor.sdjjradio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.AppRun;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.BaseActivity;
import com.ixtalor.sdjjradio.fragement.MoreFragment;
import com.ixtalor.sdjjradio.fragement.MyBroadcastFragment;
import com.ixtalor.sdjjradio.pojos.Customer;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Settings (bind and unbind Weibo, log out), help centre and hotline, about us. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void server() throws Exception {
		AppRun.startServer();
		// The fragments keep static instances, so without this a test could pick up a fragment
		// built during an earlier test.
		MyBroadcastFragment.instance = null;
		MoreFragment.instance = null;
	}

	@After
	public void stop() {
		StubServer.stop();
	}

	/**
	 * Opens the personal tab through AccountTest.myTab, waits for the settings entry to become
	 * visible, taps it, and returns the activity that tap started.
	 */
	private static Activity settings(BaseActivity base) throws Exception {
		AccountTest.myTab(base);
		AppRun.until(() -> base.findViewById(R.id.my_broadcast_sheZhi).getVisibility() == View.VISIBLE);
		AppRun.tap(base, R.id.my_broadcast_sheZhi);
		return AppRun.next(base);
	}

	/**
	 * Asks Robolectric's shadow which resource the ImageView's drawable was created from, so tests
	 * compare resource ids such as bt_switchon instead of bitmaps.
	 */
	private static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void bindWeiboUnbindAndLogOut() throws Exception {
		BaseActivity base = AppRun.launch();
		AppRun.tap(base, R.id.bottom_menu_radio_person);
		AppRun.tap(base, R.id.my_broadcast_nameView);
		AppRun.login(base, "13800000021");
		Activity setUp = settings(base);
		assertEquals(R.drawable.bt_switchoff, image(setUp, R.id.setUp_sinaButton));
		AppRun.tap(setUp, R.id.setUp_sinaButton);
		AppRun.bind(setUp);
		Customer me = ApplicationHelper.getApplicationHelper().getCustomer();
		// Delivers RESULT_OK to the activity that the bind started for a result, as though the
		// authorization screen had answered.
		shadowOf(setUp).receiveResult(shadowOf(setUp).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals(R.drawable.bt_switchon, image(setUp, R.id.setUp_sinaButton));
		// The binding counts as stored once the customer's token equals the accessToken in
		// StubServer's first customer row.
		AppRun.until(() -> me.getAccessToken().equals(StubServer.rows("customer").get(0).get("accessToken")));

		// Kept by the server: the settings opened again show the binding.
		setUp.finish();
		// The screen is opened again from base, so the switch shows what was loaded fresh rather
		// than what the old screen still held.
		setUp = settings(base);
		assertEquals(R.drawable.bt_switchon, image(setUp, R.id.setUp_sinaButton));
		AppRun.tap(setUp, R.id.setUp_sinaButton);
		// Unbinding first asks for confirmation, and the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.until(() -> me.getAccessToken() == null);
		assertEquals(setUp.getString(R.string.set_up_weibo_out), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.bt_switchoff, image(setUp, R.id.setUp_sinaButton));
		// After the unbind, the server's customer row no longer holds a uid.
		assertNull(StubServer.rows("customer").get(0).get("uid"));

		AppRun.tap(setUp, R.id.setUp_exitButton);
		assertTrue(setUp.isFinishing());
		// One assertion covers both saved credentials, which log-out must have cleared.
		assertEquals("", SharedPreUtils.getPreStringInfo(setUp, "jjradio_userName") + SharedPreUtils.getPreStringInfo(setUp, "jjradio_password"));
		AccountTest.myTab(base);
		// Back on the personal tab, the name view shows its logged-out label again.
		assertEquals("点击登录", ((TextView) base.findViewById(R.id.my_broadcast_nameView)).getText().toString());
	}

	@Test
	public void helpSectionsToggleAndTheHotlineIsCalled() throws Exception {
		BaseActivity base = AppRun.launch();
		AppRun.tap(base, R.id.bottom_menu_radio_more);
		AppRun.tap(base, R.id.more_help_part);
		Activity help = AppRun.next(base);
		// Section 2 starts open, so the first tap closes it and shows the close icon, and the
		// second tap opens it again.
		AppRun.tap(help, R.id.help_title2);
		assertEquals(View.GONE, help.findViewById(R.id.help_con2).getVisibility());
		assertEquals(R.drawable.close, image(help, R.id.help_isopen2));
		AppRun.tap(help, R.id.help_title2);
		assertEquals(View.VISIBLE, help.findViewById(R.id.help_con2).getVisibility());
		assertEquals(R.drawable.open, image(help, R.id.help_isopen2));

		AppRun.tap(help, R.id.help_title4_text2);
		// Tapping the hotline asks for confirmation before dialling.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives the call intent time to be started after the dialog is confirmed.
		AppRun.idle(300);
		Intent call = shadowOf(help).getNextStartedActivity();
		// Action and number are joined so that one assertion checks both.
		assertEquals(Intent.ACTION_CALL + " tel:400-0000-000", call.getAction() + " " + call.getDataString());
	}

	@Test
	public void aboutUsShowsTheVersion() throws Exception {
		BaseActivity base = AppRun.launch();
		AppRun.tap(base, R.id.bottom_menu_radio_more);
		AppRun.tap(base, R.id.more_aboutUs_part);
		Activity about = AppRun.next(base);
		assertEquals("当前版本：V2.4", ((TextView) about.findViewById(R.id.about_us_banben_version)).getText().toString());
		AppRun.tap(about, R.id.aboutUs_checkUp);
		// The check-for-updates button answers with a toast.
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}
}
