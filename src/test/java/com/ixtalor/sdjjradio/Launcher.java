/*
 * Starts the stub server, launches the app through AppRun, prints the text of its window and draws
 * that window into a PNG under target, stopping the server in a finally block even when a step
 * throws.
 */
package com.ixtalor.sdjjradio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** The start: `mvn -q test -Dtest=Launcher`. Opens the app on its first start and shows the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		AppRun.startServer();
		try {
			BaseActivity base = AppRun.launch();
			View root = base.getWindow().getDecorView();
			System.out.println("---- home screen ----\n" + AppRun.text(root));
			// Measuring and laying out at exactly 480 by 800, the size of the bitmap, gives every
			// view its bounds before draw is called.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			FileOutputStream out = new FileOutputStream("target/home.png");
			// PNG is lossless, so the quality of 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screenshot: target/home.png");
		} finally {
			StubServer.stop();
		}
	}
}
