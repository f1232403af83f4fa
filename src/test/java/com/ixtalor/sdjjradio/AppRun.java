package com.ixtalor.sdjjradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** Drives the app as a user does: the stand-in server, the launcher, the looper, taps and started screens. */
public class AppRun {

	public static void startServer() throws Exception {
		StubServer.start();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper and lets background requests finish, for about ms milliseconds of app time. */
	public static void idle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(10);
		}
	}

	/** Runs the looper until the condition holds; fails after 30 s of app time. */
	public static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 600; i++) {
			if (done.call()) return;
			idle(50);
		}
		throw new AssertionError("timed out waiting");
	}

	/** First start: the launcher, the guide swiped through and closed, the home tab loaded from the server. */
	public static BaseActivity launch() throws Exception {
		BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
		Activity guide = next(base);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.logh_vp);
		for (int i = 1; i < pager.getAdapter().getCount(); i++) pager.setCurrentItem(i, false);
		tap(guide, R.id.login_help_button);
		shadowOf(base).receiveResult(shadowOf(base).getNextStartedActivityForResult().intent, shadowOf(guide).getResultCode(),
				shadowOf(guide).getResultIntent());
		final BaseActivity b = base;
		until(new Callable<Boolean>() {
			public Boolean call() {
				TextView now = (TextView) b.findViewById(R.id.main_home_live_video_nowplay);
				return now != null && now.getText().length() > 0 && b.findViewById(R.id.recomment_splash).getVisibility() != View.VISIBLE;
			}
		});
		return base;
	}

	/** The screen the activity started last, created and shown. */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A next(Activity from) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		if (intent == null) throw new AssertionError("no screen was started");
		try {
			Class<A> cls = (Class<A>) Class.forName(intent.getComponent().getClassName());
			A a = Robolectric.buildActivity(cls, intent).setup().get();
			idle(300);
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		idle(300);
	}

	/** Every text the view tree shows, one per line. */
	public static String text(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** On the login screen that a tap opened: registers a new account as a user does (the SMS code read from the server), which logs it in. */
	public static void register(Activity from, final String phone) throws Exception {
		Activity login = next(from);
		tap(login, R.id.login_title_ringht_text);
		final Activity reg = next(login);
		((TextView) reg.findViewById(R.id.regist_mobile)).setText(phone);
		tap(reg, R.id.regist_yanZhengButton);
		until(() -> StubServer.smsCode(phone) != null);
		((TextView) reg.findViewById(R.id.regist_yanZheng)).setText(StubServer.smsCode(phone));
		for (int id : new int[] { R.id.regist_password, R.id.regist_password_again, R.id.regist_name })
			((TextView) reg.findViewById(id)).setText("听友" + phone.substring(7));
		tap(reg, R.id.regist_submitButton);
		until(() -> reg.isFinishing());
	}
}
