package com.ixtalor.sdjjradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.netutils.SSLSocketFactoryEx;
import com.ixtalor.sdjjradio.netutils.SynDoHttpRequest;
import com.ixtalor.sdjjradio.fragement.MoreFragment;
import com.ixtalor.sdjjradio.fragement.MyBroadcastFragment;
import com.ixtalor.sdjjradio.fragement.SearchFragment;
import com.ixtalor.sdjjradio.lockscreen.LockScreenActivity;
import com.ixtalor.sdjjradio.player.AudioPlayerActivity;
import com.ixtalor.sdjjradio.player.LiveAudioPlayerActivity;
import com.ixtalor.sdjjradio.player.service.LiveAudioPlayService;
import com.ixtalor.sdjjradio.utils.NetStateRecevier;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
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
		return launch(new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class));
	}

	/** The first start from the intent, e.g. a notification's. */
	public static BaseActivity launch(Intent intent) throws Exception {
		reset();
		BaseActivity base = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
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

	/** Logs in on the login screen the activity started, with an account for the phone registered on the server first. */
	public static void login(Activity from, String phone) throws Exception {
		String mbp = "http://mbp.radio.example/ajax/MbpRequest.do?password=123456&username=" + phone;
		SynDoHttpRequest.doGet(mbp + "&cls=Customer_register");
		SynDoHttpRequest.doGet(mbp + "&cls=Customer_completeRegisterNew&customerName=u" + phone + "&smsCode=" + StubServer.smsCode(phone));
		final Activity login = next(from);
		((TextView) login.findViewById(R.id.login_mobile)).setText(phone);
		((TextView) login.findViewById(R.id.login_password)).setText("123456");
		tap(login, R.id.login_button);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}

	/** Binds Weibo on the bind screen the activity started: its WebView is led to where the authorize page redirects. */
	public static void bind(Activity from) throws Exception {
		Activity bind = next(from);
		HttpGet get = new HttpGet(bind.getIntent().getStringExtra("url"));
		get.setConfig(RequestConfig.custom().setRedirectsEnabled(false).build());
		WebView web = (WebView) bind.findViewById(R.id.bind_sina_webView);
		shadowOf(web).getWebViewClient().onPageStarted(web, SSLSocketFactoryEx.getNewHttpClient().execute(get).getFirstHeader("Location").getValue(), null);
	}

	/** Taps the clickable view or list row that shows the text. */
	public static void tap(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		if (v == null) throw new AssertionError("not shown: " + text);
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
		if (v.hasOnClickListeners()) {
			v.performClick();
		} else {
			AdapterView<?> l = (AdapterView<?>) v.getParent();
			int p = l.getPositionForView(v);
			l.performItemClick(v, p, l.getItemIdAtPosition(p));
		}
		idle(300);
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	/** Runs the looper until the screen shows the text; returns all it shows. */
	public static String until(final Activity a, final String text) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return text(a.getWindow().getDecorView()).contains(text);
			}
		});
		return text(a.getWindow().getDecorView());
	}

	/** Does the tap and returns the screen it started (fails if none starts). */
	public static Intent started(Runnable tap) throws Exception {
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		while (app.getNextStartedActivity() != null);
		tap.run();
		final Intent[] in = new Intent[1];
		until(() -> (in[0] = app.getNextStartedActivity()) != null);
		return in[0];
	}

	public static Intent opens(View v) throws Exception {
		return started(v::performClick);
	}

	/** The class name of the screen the tap started. */
	public static String opened(View v) throws Exception {
		return opens(v).getComponent().getClassName();
	}

	/** Forgets the tab fragments a test before left in statics, as a new process would. */
	public static void reset() {
		SearchFragment.instance = null;
		MyBroadcastFragment.instance = null;
		MoreFragment.instance = null;
	}

	/** The screen started last, created and shown, its start taken off the list (next() leaves it there). */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A open(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) throw new AssertionError("no screen was started");
		A a = Robolectric.buildActivity((Class<A>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		idle(300);
		return a;
	}

	private static Map<Class<?>, ServiceController<?>> services = new HashMap<>();
	private static Object servicesApp;

	/** Runs the services the app started, each built once as the system does, with their start intents. */
	@SuppressWarnings("unchecked")
	public static void services() throws Exception {
		if (servicesApp != RuntimeEnvironment.getApplication()) services.clear();
		servicesApp = RuntimeEnvironment.getApplication();
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
			ServiceController<?> c = services.get(cls);
			if (c == null) services.put(cls, c = Robolectric.buildService(cls, i).create());
			c.withIntent(i).startCommand(0, 1);
		}
		idle(100);
	}

	/** The players' set-up: no service or player screen left from an earlier test, and media info for the stream and audio URLs the server names. */
	public static void media() {
		LiveAudioPlayService.jjpdAudioServie = null;
		LiveAudioPlayService.mediaPlayer = null;
		LiveAudioPlayService.isPreparing = true;
		AudioPlayerActivity.audioInstance = null;
		LiveAudioPlayerActivity.audioPlayInstance = null;
		LockScreenActivity.lockInstantce = null;
		NetStateRecevier.netCanUse = true;
		for (String ch : new String[] { "sdjjpd98", "sdjjpd96" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/live/" + ch + ".mp3"), new MediaInfo(36000000, 200));
		for (Map<String, String> a : StubServer.rows("audio"))
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/audio/" + a.get("audioId") + ".mp3"), new MediaInfo(600000, 200));
	}

	private static final TimeZone ZONE = TimeZone.getDefault();

	/** Sets the local time of the app and the server to minutes:seconds after midnight now (through the default time zone). */
	public static void clock(int minutes, int seconds) {
		long day = 86400000L, ms = (minutes * 60 + seconds) * 1000L - System.currentTimeMillis() % day;
		ms = (ms % day + day) % day;
		TimeZone.setDefault(new SimpleTimeZone((int) (ms > day / 2 ? ms - day : ms), "T"));
	}

	public static void realClock() {
		TimeZone.setDefault(ZONE);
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
