package com.ixtalor.sdjjradio.paike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.AppRun;
import com.ixtalor.sdjjradio.utils.Constants;
import com.ixtalor.sdjjradio.views.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The way into the upload screens: the home tile, the activities list, a row of it. */
class Paike {
	/** On the started home screen: its tile opens the activities list. */
	static Activity activities(Activity base) throws Exception {
		base.findViewById(1004).performClick();
		return AppRun.next(base);
	}

	/** A row of the current activities (1 picture, 2 audio, 3 video) or of the past ones (1 video) opened. */
	static Activity enter(Activity list, boolean past, int row) throws Exception {
		AppRun.tap(list, past ? R.id.huodong_overTabText : R.id.huodong_nowTabText);
		ListView l = list(list, past ? R.id.paike_outdatelist_pullListView : R.id.paike_list_pullListView);
		AppRun.until(() -> l.getCount() > row);
		click(l, row);
		Activity a = AppRun.next(list);
		AppRun.idle(500);
		return a;
	}

	static Activity open(boolean past, int row) throws Exception {
		return enter(activities(AppRun.launch()), past, row);
	}

	/** Host set-up: the works' player service, bound when a screen binds it and started by hand (drain the started services first). */
	static HDAudioMediaPlayerService player() {
		Application app = RuntimeEnvironment.getApplication();
		HDAudioMediaPlayerService svc = Robolectric.buildService(HDAudioMediaPlayerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HDAudioMediaPlayerService.class), svc.onBind(null));
		while (shadowOf(app).getNextStartedService() != null);
		return svc;
	}

	/** The intent a tap started the player service with, delivered to it. */
	static Intent play(HDAudioMediaPlayerService svc) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppRun.until(() -> shadowOf(app).peekNextStartedService() != null);
		Intent i = shadowOf(app).getNextStartedService();
		svc.onStartCommand(i, 0, 1);
		return i;
	}

	/** Host set-up: the microphone, giving silence at four times its real rate. */
	static void microphone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
				try {
					Thread.sleep(n / 352);
				} catch (InterruptedException e) {
					return 0;
				}
				return n;
			}
		});
	}

	/** Host set-up: a mounted SD card. Constants reads it when it first loads, maybe in an earlier test, whose card is gone. */
	static void sdcard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String sd = Environment.getExternalStorageDirectory().getPath();
		Constants.SDPATH = sd;
		Constants.HD_FILEPATH = sd + "/sdjjRadio/hd/";
		Constants.HD_TEMP_FILEPATH = sd + "/sdjjRadio/hdtemp/";
	}

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getListView();
	}

	static void click(AbsListView l, int pos) {
		l.performItemClick(row(l, pos), pos, pos);
		AppRun.idle(300);
	}

	/** The result of a closed screen handed to the screen that started it. */
	static void back(Activity from, Activity closed) {
		shadowOf(from).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
		AppRun.idle(300);
	}

	/** A view of a pop-up window the screen shows. */
	static View popup(Activity a, int id) {
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews())
			if (v.findViewById(id) != null) return v.findViewById(id);
		throw new AssertionError("no pop-up");
	}

	/** The shown row of a list position. */
	static View row(AbsListView l, int pos) {
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}
}
