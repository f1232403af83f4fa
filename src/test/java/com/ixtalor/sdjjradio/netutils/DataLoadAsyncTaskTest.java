/*
 * Checks what DataLoadAsyncTask does with each result code, both against StubServer and with codes
 * forced in. load() runs one task whose doInBackground either does the real request or returns a
 * result holding only the given code, then waits until the listener has added one more entry to
 * got. Tests look at toasts, SharedPreUtils values, ApplicationHelper's customer id, the static
 * errorDataLoadList and the RequestErrorPopWindow singleton. start() clears both statics and
 * builds a plain Activity before each test, because the statics would otherwise carry over from
 * one test to the next.
 */
package com.ixtalor.sdjjradio.netutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.ixtalor.sdjjradio.AppRun;
import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.pojos.Customer;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;
import com.ixtalor.sdjjradio.views.RequestErrorPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** What DataLoadAsyncTask does with each result code it tells apart. */
@RunWith(RobolectricTestRunner.class)
public class DataLoadAsyncTaskTest {
	private Activity activity;
	/**
	 * Every result the listener receives, in arrival order; a load's answer sits at the index
	 * equal to the list's size before that load.
	 */
	private final List<ResultSetsUtils<Customer>> got = new ArrayList<ResultSetsUtils<Customer>>();

	@Before
	public void start() throws Exception {
		AppRun.startServer();
		DataLoadAsyncTask.errorDataLoadList.clear();
		RequestErrorPopWindow.dismissPopUpwindow();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stop() {
		StubServer.stop();
	}

	/** Runs one task; code stands for the server's answer when it is not null. */
	private ResultSetsUtils<Customer> load(Map<String, Object> m, String pageType, final Integer code) throws Exception {
		// The index this task's answer will take.
		int n = got.size();
		new DataLoadAsyncTask<Customer>(activity, m, Customer.class, null, pageType, got::add) {
			@Override
			protected ResultSetsUtils<Customer> doInBackground() {
				// A non-null code skips the network entirely.
				return code == null ? super.doInBackground() : new ResultSetsUtils<Customer>(code);
			}
		}.execute();
		AppRun.until(() -> got.size() > n);
		return got.get(n);
	}

	/**
	 * Login parameters for one fixed account; with password "x" StubServer answers 200 and an
	 * error message.
	 */
	private static Map<String, Object> login(String password) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("cls", "Customer");
		m.put("method", "login");
		m.put("customer", "13900000000");
		m.put("password", password);
		return m;
	}

	@Test
	public void withoutNetworkTheListenerGets800AtOnceAndRetryReRunsTheTasks() throws Exception {
		// Leaves the device with no active network.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("cls", "Hot_list");
		new DataLoadAsyncTask<Customer>(activity, m, Customer.class, null, "player", got::add).execute();
		// No wait comes before this check, so the 800 reached the listener during execute.
		assertEquals(800, got.get(0).getResult());
		// A task for the player page opens no error window.
		assertNull(RequestErrorPopWindow.getInstancErrorPopWindow());
		new DataLoadAsyncTask<Customer>(activity, login("x"), Customer.class, null, got::add).execute();
		// Both tasks are kept for retry, even the one that opened no window.
		assertEquals(2, DataLoadAsyncTask.errorDataLoadList.size());
		AppRun.startServer();
		// Clicking the window's image re-runs the kept tasks, now that the server is up again.
		RequestErrorPopWindow.getInstancErrorPopWindow().netErrorImg.performClick();
		// The two re-run answers take indexes 2 and 3.
		AppRun.until(() -> got.size() == 4);
		// The two run on the thread pool, so either may answer first.
		int hot = got.get(2).getResult() == 100 ? 2 : 3;
		assertEquals(100, got.get(hot).getResult());
		// 5 - hot is the other index: hot 2 gives 3, and hot 3 gives 2.
		assertEquals("账号或密码错误", got.get(5 - hot).getMessage());
	}

	@Test
	public void failureShowsTheFormsToastOrTheErrorWindow() throws Exception {
		// On the login form page, a 200 failure shows the form's toast and opens no window.
		assertEquals(200, load(login("x"), "UserLoginFragment", null).getResult());
		assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
		assertNull(RequestErrorPopWindow.getInstancErrorPopWindow());
		// The same failure on the search page opens the error window and keeps the task for retry.
		load(login("x"), "searchPage", null);
		assertNotNull(RequestErrorPopWindow.getInstancErrorPopWindow());
		assertEquals(1, DataLoadAsyncTask.errorDataLoadList.size());
	}

	@Test
	public void repeatLoginForgetsTheSavedAccount() throws Exception {
		SharedPreUtils.setStringToPre(activity, "jjradio_password", "pass01");
		SharedPreUtils.setStringToPre(activity, "jjradio_customerID", "1001");
		ApplicationHelper.getApplicationHelper().setCustomerId("1001");
		// Code 300 with no page type: the repeat-login case.
		load(login("pass01"), null, 300);
		assertEquals("您的账号正被他人使用，您被迫下线", ShadowToast.getTextOfLatestToast());
		assertEquals("", SharedPreUtils.getPreStringInfo(activity, "jjradio_password") + SharedPreUtils.getPreStringInfo(activity, "jjradio_customerID"));
		// The customer id falls back to "-1".
		assertEquals("-1", ApplicationHelper.getApplicationHelper().getCustomerId());
	}

	@Test
	public void expiredVirtualUserDropsItsIdAndOldVersionIsTold() throws Exception {
		SharedPreUtils.setStringToPre(activity, "virtualId", "v1");
		load(login("x"), null, 400);
		assertEquals("", SharedPreUtils.getPreStringInfo(activity, "virtualId"));
		// Code 400 clears the virtual id without showing a toast.
		assertEquals(0, ShadowToast.shownToastCount());
		load(login("x"), null, 500);
		assertEquals("您的版本过低，请更新后使用", ShadowToast.getTextOfLatestToast());
	}
}
