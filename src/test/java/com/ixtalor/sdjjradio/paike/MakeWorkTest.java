/*
 * Drives three ways of making a work through the app's screens on the Robolectric runner: an audio
 * activity's voice recording, a picture activity's photo and a video activity's cover picked from
 * device images. Each test opens an activity row, registers an account at the join button, and
 * then reads the intent or result that each screen hands to the next. The stub server, SD card
 * paths and fake microphone are set up before every test and the server is stopped after it. The
 * class-level hooks switch Robolectric's fake media provider off for this class only.
 */
package com.ixtalor.sdjjradio.paike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdjjpd.R;
import com.ixtalor.sdjjradio.AppRun;
import com.ixtalor.sdjjradio.utils.Constants;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Making a work: a voice recorded to MP3, a photo taken, an image picked from the device. */
@RunWith(RobolectricTestRunner.class)
public class MakeWorkTest {
	/** Robolectric's own media store refuses file paths (as a device does for apps of API 29 and later); this app is of API 19. */
	@BeforeClass
	public static void legacyMediaStore() {
		// Runs before any test of the class builds its environment, so the shadow content resolver
		// records the photo's insert that the photo test reads back.
		System.setProperty("robolectric.installFakeMediaProvider", "false");
	}

	@AfterClass
	public static void mediaStore() {
		// System properties are shared by the whole JVM, so clearing the property gives later test
		// classes the default media provider again.
		System.clearProperty("robolectric.installFakeMediaProvider");
	}

	@Before
	public void devices() throws Exception {
		// The server comes first and the card and microphone after it; each test then launches the
		// app against these.
		AppRun.startServer();
		Paike.sdcard();
		Paike.microphone();
	}

	@After
	public void stop() {
		// Stops the stub server this test's setup started.
		StubServer.stop();
	}

	@Test
	public void voiceRecordedToMp3WithPause() throws Exception {
		// Per Paike.enter, row 2 of the current activities is the audio one, which leads to the
		// voice recorder.
		Activity detail = Paike.open(false, 2);
		// The first join tap is answered by a registration; only the second tap, made after
		// registering, opens the next screen.
		AppRun.tap(detail, R.id.join);
		AppRun.register(detail, "13800000004");
		AppRun.tap(detail, R.id.join);
		Activity rec = AppRun.next(detail);
		assertTrue(rec instanceof HDVoiceRecordActivity);
		TextView time = (TextView) rec.findViewById(R.id.texttime);
		AppRun.tap(rec, R.id.start_record_button);
		// under five seconds neither pause nor complete is taken
		AppRun.tap(rec, R.id.audio_record_continue_pause);
		assertEquals(rec.getString(R.string.videoRecord_timeShort), ShadowToast.getTextOfLatestToast());
		// Once the complete button shows, the next pause tap is accepted and the notice asks the
		// user to tap to continue.
		AppRun.until(() -> rec.findViewById(R.id.complete).getVisibility() == View.VISIBLE);
		AppRun.tap(rec, R.id.audio_record_continue_pause);
		assertEquals("点击继续录音", ((TextView) rec.findViewById(R.id.notice)).getText().toString());
		String paused = time.getText().toString();
		// Three seconds pass in all, partly through AppRun.idle and partly on the real clock, so
		// the displayed time would have moved if the pause were ignored.
		AppRun.idle(1500);
		Thread.sleep(1500);
		AppRun.idle(100);
		assertEquals(paused, time.getText().toString());
		AppRun.tap(rec, R.id.audio_record_continue_pause);
		// After resuming, the timer text must move away from its paused value.
		AppRun.until(() -> !paused.equals(time.getText().toString()));
		AppRun.tap(rec, R.id.complete);
		Intent release = shadowOf(rec).getNextStartedActivity();
		assertEquals(HDReleaselActivity.class.getName(), release.getComponent().getClassName());
		assertEquals("audio", release.getStringExtra("worksType"));
		byte[] mp3 = Files.readAllBytes(new File(release.getStringExtra("hd_filename")).toPath());
		// More than 10000 bytes, and the first eleven bits set: the byte 0xFF followed by a byte
		// whose top three bits (mask 0xE0) are set, which is the MPEG audio frame sync.
		assertTrue(mp3.length > 10000 && (mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0);
	}

	@Test
	public void photoTakenThenShownForRelease() throws Exception {
		// A back-facing camera at id 0 is registered so that the photo screen has a camera to
		// open.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Activity detail = Paike.open(false, 1);
		AppRun.tap(detail, R.id.join);
		AppRun.register(detail, "13800000005");
		AppRun.tap(detail, R.id.join);
		Activity cam = AppRun.next(detail);
		assertTrue(cam instanceof HDTakePhotosActivity);
		// the display gives the preview its surface
		SurfaceView preview = (SurfaceView) ((ViewGroup) cam.findViewById(R.id.cameraView)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Nothing in the test host creates the surface, so each holder callback is fired by hand
		// with a 480x640 size before the shutter is tapped.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, 0, 480, 640);
		}
		AppRun.tap(cam, R.id.action);
		// Taking the photo closes the camera screen with a result.
		assertTrue(cam.isFinishing());
		// the photo is on the card and in the media store, then shown before it is released
		File photo = new File(shadowOf(cam).getResultIntent().getParcelableExtra("uri").toString());
		assertTrue(photo.length() > 0);
		// The first insert recorded by the shadow resolver carries the same path in its DATA
		// column.
		assertEquals(photo.getPath(), shadowOf(cam.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
		// Handing the camera's result to the detail screen makes it start the modify screen.
		Paike.back(detail, cam);
		Activity modify = AppRun.next(detail);
		assertTrue(modify instanceof HDPicModifyActivity);
		assertTrue(((ImageView) modify.findViewById(R.id.viewimage)).getDrawable() != null);
		AppRun.tap(modify, R.id.releasephoto);
		Intent release = shadowOf(modify).getNextStartedActivity();
		assertEquals(HDReleaselActivity.class.getName(), release.getComponent().getClassName());
		assertEquals("pic", release.getStringExtra("worksType"));
		// The release carries the activity id "1" as text, together with the bitmap and the
		// serialized detail.
		assertEquals("1", release.getStringExtra("ActiveId"));
		assertTrue(release.getParcelableExtra("data") instanceof Bitmap && release.getSerializableExtra("hdDetail") != null);
	}

	@Test
	public void videoCoverPickedFromDeviceImages() throws Exception {
		// the device: a video its camera app records, two pictures in its media store
		File dcim = new File(Constants.SDPATH, "DCIM"), video = new File(dcim, "v1.mp4"), k1 = new File(dcim, "k1.png"), k2 = new File(dcim, "k2.png");
		// The DCIM folder has to exist before the three files are written into it.
		dcim.mkdirs();
		// 300000 zero bytes stand as the recorded video file.
		Files.write(video.toPath(), new byte[300000]);
		Files.copy(new File("stubs/server/img/k1.png").toPath(), k1.toPath());
		Files.copy(new File("stubs/server/img/k2.png").toPath(), k2.toPath());
		RoboCursor images = new RoboCursor();
		images.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		// The cursor lists k2 before k1.
		images.setResults(new Object[][] { { k2.getPath() }, { k1.getPath() } });
		Activity detail = Paike.open(false, 3);
		// The cursor is set on the detail screen's resolver before joining, so the picker reached
		// later gets these two rows for the external images URI.
		shadowOf(detail.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images);
		AppRun.tap(detail, R.id.join);
		AppRun.register(detail, "13800000006");
		AppRun.tap(detail, R.id.join);
		// For a video activity the join starts the system capture intent rather than a screen of
		// the app.
		Intent capture = shadowOf(detail).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		// Answers the capture with the video's file URI, as a camera app would.
		shadowOf(detail).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		Activity release = AppRun.next(detail);
		assertEquals("video", release.getIntent().getStringExtra("worksType"));
		AppRun.tap(release, R.id.paike_release_edit);
		Activity picker = AppRun.next(release);
		GridView grid = (GridView) picker.findViewById(R.id.pick_iamge_gridview);
		// The grid fills with the two pictures from the cursor.
		AppRun.until(() -> grid.getCount() == 2);
		// Confirming with nothing chosen gives a toast asking for one picture and leaves the
		// picker open.
		AppRun.tap(picker, R.id.pick_image);
		assertEquals("请选择一张图片", ShadowToast.getTextOfLatestToast());
		Paike.click(grid, 1);
		AppRun.tap(picker, R.id.pick_image);
		// The chosen picture is kept in the picker's static field when the picker finishes.
		assertTrue(picker.isFinishing() && ImagePickerActivity.fengMianBitmap != null);
		Paike.back(release, picker);
		// The release screen shows that same Bitmap instance after the picker's result is handed
		// back.
		assertEquals(ImagePickerActivity.fengMianBitmap, ((BitmapDrawable) ((ImageView) release.findViewById(R.id.paike_release_image)).getDrawable()).getBitmap());
	}
}
