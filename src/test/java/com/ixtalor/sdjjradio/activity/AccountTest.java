package com.ixtalor.sdjjradio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.AppRun;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.BaseActivity;
import com.ixtalor.sdjjradio.fragement.MoreFragment;
import com.ixtalor.sdjjradio.fragement.MyBroadcastFragment;
import com.ixtalor.sdjjradio.netutils.SynDoHttpRequest;
import com.ixtalor.sdjjradio.pojos.Customer;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Login, register, forgotten password, change password, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Before
	public void server() throws Exception {
		AppRun.startServer();
		MyBroadcastFragment.instance = null;
		MoreFragment.instance = null;
	}

	@After
	public void stop() {
		StubServer.stop();
	}

	/**
	 * Sets text by id; the view must be a TextView or a subclass of it.
	 */
	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** An account on the server, password 123456. */
	static void account(String phone, String name) throws Exception {
		// Both requests share this query with password 123456; the second completes the account
		// with the SMS code the stub server issued for that phone.
		String mbp = "http://mbp.radio.example/ajax/MbpRequest.do?password=123456&username=" + phone;
		SynDoHttpRequest.doGet(mbp + "&cls=Customer_register");
		SynDoHttpRequest.doGet(mbp + "&cls=Customer_completeRegisterNew&customerName=" + name + "&smsCode=" + StubServer.smsCode(phone));
	}

	/** The login screen the My tab opens while logged out. */
	static Activity loginScreen(BaseActivity base) {
		AppRun.tap(base, R.id.bottom_menu_radio_person);
		AppRun.tap(base, R.id.my_broadcast_nameView);
		// The activity started by tapping the name while logged out is returned as the login
		// screen.
		return AppRun.next(base);
	}

	/** Back on the My tab (away to the home tab and back, so it resumes). */
	static void myTab(BaseActivity base) {
		AppRun.tap(base, R.id.bottom_menu_radio_recommend);
		AppRun.tap(base, R.id.bottom_menu_radio_person);
		// The idle lets the resumed tab load the customer before the caller reads it.
		AppRun.idle(500);
	}

	@Test
	public void loginFromMyTabKeepsTheAccount() throws Exception {
		BaseActivity base = AppRun.launch();
		account("13800000011", "老王");
		final Activity login = loginScreen(base);
		// Ten digits instead of eleven; the login screen refuses this with a toast.
		type(login, R.id.login_mobile, "1380000001");
		type(login, R.id.login_password, "123456");
		AppRun.tap(login, R.id.login_button);
		assertEquals(login.getString(R.string.login_username_error), toast());
		type(login, R.id.login_mobile, "13800000011");
		AppRun.tap(login, R.id.login_button);
		// The login screen finishes itself on success, so waiting for that means the server reply
		// has been handled.
		AppRun.until(() -> login.isFinishing());
		// The first customer row is the only account in this test, so its id must match both the
		// logged-in customer and the stored id.
		String id = StubServer.rows("customer").get(0).get("customerID");
		assertEquals(id, ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
		assertEquals("13800000011/123456/" + id, SharedPreUtils.getPreStringInfo(login, "jjradio_userName") + "/"
				+ SharedPreUtils.getPreStringInfo(login, "jjradio_password") + "/" + SharedPreUtils.getPreStringInfo(login, "jjradio_customerID"));
		myTab(base);
		assertEquals("老王", ((TextView) base.findViewById(R.id.my_broadcast_nameView)).getText().toString());
	}

	@Test
	public void registerWithSmsCodeCountdownAndAgreement() throws Exception {
		BaseActivity base = AppRun.launch();
		Activity login = loginScreen(base);
		AppRun.tap(login, R.id.login_title_ringht_text);
		final Activity reg = AppRun.next(login);
		AppRun.tap(reg, R.id.regist_xieYiName);
		Activity web = AppRun.next(reg);
		// The agreement link loads a packaged asset, and opening it from the assets proves the
		// file exists, since open throws when it is missing.
		assertEquals("file:///android_asset/sdjjpd/userFuwu.html", shadowOf((WebView) web.findViewById(R.id.commonWeb_content)).getLastLoadedUrl());
		web.getAssets().open("sdjjpd/userFuwu.html").close();

		type(reg, R.id.regist_mobile, "13800000012");
		AppRun.tap(reg, R.id.regist_yanZhengButton);
		TextView time = (TextView) reg.findViewById(R.id.regist_yanZheng_time);
		// The countdown may already have ticked once, so both 60 and 59 are accepted.
		assertTrue(time.getText().toString(), time.getText().toString().matches("(60|59)s后重新发送"));
		assertEquals(View.GONE, reg.findViewById(R.id.regist_yanZhengButton).getVisibility());
		// One second of idle lets the code request return and show its toast.
		AppRun.idle(1000);
		assertEquals(reg.getString(R.string.regist_yanZheng_hasSend), toast());
		type(reg, R.id.regist_yanZheng, StubServer.smsCode("13800000012"));
		type(reg, R.id.regist_password, "123456");
		type(reg, R.id.regist_password_again, "123456");
		type(reg, R.id.regist_name, "小李");
		// This tap clears the agreement box, so the submit is refused and no customer is made.
		AppRun.tap(reg, R.id.regist_checkBox);
		AppRun.tap(reg, R.id.regist_submitButton);
		assertEquals(reg.getString(R.string.regist_xieYi_not), toast());
		assertTrue(StubServer.rows("customer").isEmpty());

		// The second tap ticks the box again.
		AppRun.tap(reg, R.id.regist_checkBox);
		Thread.sleep(5000);
		AppRun.tap(reg, R.id.regist_submitButton);
		AppRun.until(() -> reg.isFinishing());
		assertEquals(reg.getString(R.string.regist_success), toast());
		// A successful registration also closes the login screen beneath it.
		assertTrue(login.isFinishing());
		String id = StubServer.rows("customer").get(0).get("customerID");
		assertEquals(id, SharedPreUtils.getPreStringInfo(reg, "jjradio_customerID"));
		assertEquals(id, ApplicationHelper.getApplicationHelper().getCustomer().getCustomerID());
	}

	@Test
	public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
		BaseActivity base = AppRun.launch();
		account("13800000013", "u13");
		final Activity login = loginScreen(base);
		AppRun.tap(login, R.id.login_forget_password);
		final Activity forget = AppRun.next(login);
		type(forget, R.id.forget_mobile, "13800000013");
		AppRun.tap(forget, R.id.forget_yanZhengButton);
		AppRun.until(() -> forget.findViewById(R.id.forget_yanZheng_time).getVisibility() == View.VISIBLE);
		String code = StubServer.smsCode("13800000013");
		// Dropping the first digit makes the code wrong, so the reset is refused with the
		// verification error.
		type(forget, R.id.forget_yanZheng, code.substring(1));
		type(forget, R.id.forget_password, "654321");
		AppRun.tap(forget, R.id.forget_submitButton);
		assertEquals(forget.getString(R.string.regist_yanZheng_error), toast());

		Thread.sleep(5000);
		type(forget, R.id.forget_yanZheng, code);
		AppRun.tap(forget, R.id.forget_submitButton);
		AppRun.until(() -> forget.isFinishing());
		assertEquals(forget.getString(R.string.forget_reset_pass), toast());
		// The new password must log in on the login screen still open under the reset screen.
		type(login, R.id.login_mobile, "13800000013");
		type(login, R.id.login_password, "654321");
		AppRun.tap(login, R.id.login_button);
		AppRun.until(() -> login.isFinishing());
	}

	@Test
	public void changedPasswordIsKeptForAutoLogin() throws Exception {
		BaseActivity base = AppRun.launch();
		AppRun.tap(base, R.id.bottom_menu_radio_person);
		AppRun.tap(base, R.id.my_broadcast_nameView);
		AppRun.login(base, "13800000014");
		myTab(base);
		AppRun.tap(base, R.id.my_broadcast_sheZhi);
		Activity setUp = AppRun.next(base);
		AppRun.tap(setUp, R.id.setUp_updatePass_part);
		final Activity upd = AppRun.next(setUp);
		type(upd, R.id.updatePass_oldPass, "123456");
		// A five-character new password is refused with the new-password error.
		type(upd, R.id.updatePass_newPass, "12345");
		type(upd, R.id.updatePass_newPassAgain, "12345");
		AppRun.tap(upd, R.id.updatePass_submit);
		assertEquals(upd.getString(R.string.update_password_newPass_error), toast());
		// Lets the toast and any pending work run before the next attempt.
		AppRun.idle(1000);
		type(upd, R.id.updatePass_newPass, "654321");
		type(upd, R.id.updatePass_newPassAgain, "654321");
		AppRun.tap(upd, R.id.updatePass_submit);
		AppRun.until(() -> upd.isFinishing());
		assertEquals(upd.getString(R.string.update_password_success), toast());

		// The next start logs in by itself with the kept account.
		final ApplicationHelper<?> app = ApplicationHelper.getApplicationHelper();
		final String id = app.getCustomer().getCustomerID();
		// An empty customer and the first-login flag make the next BaseActivity act as a fresh
		// start, so it must log in again with the stored account, which now holds the changed
		// password.
		app.setCustomer(new Customer());
		app.setFirstLogin(true);
		Robolectric.buildActivity(BaseActivity.class).setup();
		AppRun.until(() -> id.equals(app.getCustomer().getCustomerID()));
		assertEquals("自动登录成功", toast());
	}

	@Test
	public void feedbackIsSentAndTheFormClears() throws Exception {
		BaseActivity base = AppRun.launch();
		AppRun.tap(base, R.id.bottom_menu_radio_more);
		AppRun.tap(base, R.id.more_feedback_part);
		final Activity fb = AppRun.next(base);
		type(fb, R.id.feed_back_editTextView, "希望多播评书");
		// The address "abc" is refused, and the toast asserted for it is feed_back_mobiel_error.
		type(fb, R.id.feed_back_email, "abc");
		AppRun.tap(fb, R.id.feed_back_submit);
		assertEquals(fb.getString(R.string.feed_back_mobiel_error), toast());
		AppRun.idle(1000);
		// With the email cleared and a phone given, the form passes its checks.
		type(fb, R.id.feed_back_email, "");
		type(fb, R.id.feed_back_mobile, "13800000015");
		AppRun.tap(fb, R.id.feed_back_submit);
		AppRun.until(() -> StubServer.rows("Feedback_add").size() == 1);
		// The extra idle lets the toast and the clearing of the form follow the server reply.
		AppRun.idle(500);
		// Content and phone are joined to check both stored fields in one assertion.
		assertEquals("希望多播评书/13800000015", StubServer.rows("Feedback_add").get(0).get("content") + "/" + StubServer.rows("Feedback_add").get(0).get("phone"));
		assertEquals(fb.getString(R.string.feed_back_success), toast());
		// After a successful send, the text box is empty.
		assertEquals("", ((TextView) fb.findViewById(R.id.feed_back_editTextView)).getText().toString());
	}
}
