package com.ixtalor.sdjjradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.activity.CustomerHistoryActivity;
import com.ixtalor.sdjjradio.activity.LoginActivity;
import com.ixtalor.sdjjradio.activity.OrderProgramActivity;
import com.ixtalor.sdjjradio.activity.SetUpActivity;
import com.ixtalor.sdjjradio.netutils.CommonService;
import com.ixtalor.sdjjradio.paike.HDMyHdActivity;
import com.ixtalor.sdjjradio.pojos.Customer;
import com.ixtalor.sdjjradio.utils.HD_DataBaseHelper;
import com.ixtalor.sdjjradio.utils.SharedPreUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** My tab: logged out, logged in (Customer/detail), its rows and its summaries. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
	@Before
	public void server() throws Exception {
		AppRun.reset();
		AppRun.startServer();
	}

	@After
	public void stop() {
		AppRun.realClock();
		StubServer.stop();
		AppRun.reset();
	}

	@Test
	public void loggedOutAsksToLogIn() throws Exception {
		BaseActivity base = AppRun.launch();
		AppRun.tap(base, R.id.bottom_menu_radio_person);
		assertEquals("点击登录", text(base, R.id.my_broadcast_nameView));
		assertEquals("积分：0", text(base, R.id.my_broadcast_score_view));
		// The settings entry stays hidden while nobody is logged in.
		assertEquals(View.GONE, base.findViewById(R.id.my_broadcast_sheZhi).getVisibility());
		assertEquals(LoginActivity.class.getName(), AppRun.opened(base.findViewById(R.id.my_broadcast_nameView)));
	}

	@Test
	public void loggedInShowsDetailSummariesAndRows() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Two requests make a full account: the register call, then completion with the SMS code
		// the stub server issued for that number.
		post("cls", "Customer_register", "username", "13800000001");
		post("cls", "Customer_completeRegisterNew", "username", "13800000001", "smsCode", StubServer.smsCode("13800000001"), "password", "pw1234",
				"customerName", "听友小王");
		// The stored username and password are what the launch uses to log in automatically.
		SharedPreUtils.setStringToPre(app, "jjradio_userName", "13800000001");
		SharedPreUtils.setStringToPre(app, "jjradio_password", "pw1234");
		// what the player, the programme list and the uploads left behind
		app.getSharedPreferences("wltDynamic", 0).edit().putString("visit_101", "audio_早安新闻 春耕时节_早安新闻_2025-04-20_1_-1_1_" + System.currentTimeMillis()).commit();
		// Fixes the time the app sees; it must come before Calendar.getInstance below, so that
		// today is taken from the fixed clock.
		AppRun.clock(12 * 60, 0);
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so the twentieth of May gives "4-20".
		String today = c.get(Calendar.MONTH) + "-" + c.get(Calendar.DATE);
		// With the clock at midday, today's 23:59 order is still ahead and the 00:00 one has
		// passed, and the summary is expected to show the 23:59 one; the entry dated 13-40 is
		// expected to be removed from these preferences.
		app.getSharedPreferences("CustomerOrderInfo", 0).edit().putString("sdjjpd989", "夜话_23:59_" + today).putString("sdjjpd981", "夜色温柔_00:00_" + today)
				.putString("sdjjpd962", "晨练时光_06:30_13-40").commit();
		// One row with status uploaded for this user gives the count of one in the upload summary.
		HD_DataBaseHelper works = new HD_DataBaseHelper(app).open();
		works.insert("u1", "泉城", "2025-05-10", "1", "/x.jpg", "13800000001", 1, "9", "uploaded", "/x.jpg", null);
		works.close();
		BaseActivity base = AppRun.launch();
		// Waits for the automatic login to finish before opening the tab, so that the tab renders
		// the logged-in state.
		AppRun.until(() -> !ApplicationHelper.getApplicationHelper().isFirstLogin());
		AppRun.tap(base, R.id.bottom_menu_radio_person);
		AppRun.until(() -> "听友小王".equals(text(base, R.id.my_broadcast_nameView)));
		assertEquals("积分：0", text(base, R.id.my_broadcast_score_view));
		assertEquals(View.VISIBLE, base.findViewById(R.id.my_braodcast_grade_img).getVisibility());
		// The viewing summary is the text of the visit_101 value between "audio_" and the next
		// underscore.
		assertEquals("早安新闻 春耕时节", text(base, R.id.guankan_programName));
		assertEquals("夜话", text(base, R.id.yuyue_programName));
		assertEquals("参加了1个活动", text(base, R.id.shangchuan_programName));
		assertFalse(app.getSharedPreferences("CustomerOrderInfo", 0).contains("sdjjpd962"));
		int[] rows = { R.id.my_broadcast_guanKan, R.id.my_broadcast_yuyue, R.id.my_broadcast_shangChuan };
		Class<?>[] screens = { CustomerHistoryActivity.class, OrderProgramActivity.class, HDMyHdActivity.class };
		for (int i = 0; i < 3; i++)
			assertEquals(screens[i].getName(), AppRun.opened(base.findViewById(rows[i])));
		Intent set = AppRun.opens(base.findViewById(R.id.my_broadcast_sheZhi));
		assertEquals(SetUpActivity.class.getName(), set.getComponent().getClassName());
		// The default passed is true, so the assertion passes only if the extra is present and
		// false.
		assertFalse(set.getBooleanExtra("isBindSina", true));
	}

	/**
	 * Reads the text of a view by id; the cast fails if the view is not a TextView.
	 */
	private static String text(BaseActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Takes alternating keys and values, so an odd count throws on the missing last value; each
	 * post must come back with result 100.
	 */
	private static void post(String... kv) throws Exception {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		assertEquals(100, new CommonService<Customer>().sendPost(m, Customer.class, null).getResult());
	}
}
