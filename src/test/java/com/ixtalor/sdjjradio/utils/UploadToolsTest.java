/*
 * Robolectric tests of UploadTools.cutFileUpload, which sends a file in blocks to the stub server
 * and keeps its state in shared preferences. The key plus pauseUpload flags a paused upload, and
 * the key itself lists the block numbers already sent. Each test writes a file into the app's
 * files folder, runs an upload under key 3, 4 or 5 and compares the file the server assembled with
 * the original bytes. After each test the network flag goes back to true and the server stops.
 */
package com.ixtalor.sdjjradio.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixtalor.sdjjradio.AppRun;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The block upload loop (UploadTools, HttpUploadTool) against the server's UploadFileRequest.do. */
@RunWith(RobolectricTestRunner.class)
public class UploadToolsTest {
	@After
	public void stop() {
		NetStateRecevier.netCanUse = true;
		StubServer.stop();
	}

	@Test
	public void withoutNetworkTheUploadPausesAndResumedItsBlocksMakeTheSameFile() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		byte[] data = new byte[250000];
		// A fixed seed gives the same 250000 bytes on every run. With blocks of 102400 bytes, as
		// the whole-block test uses, that is 102400 + 102400 + 45200, three blocks.
		new Random(5).nextBytes(data);
		File f = new File(app.getFilesDir(), "voice.mp3");
		Files.write(f.toPath(), data);
		// With the network flag off and no server started yet, the first attempt pauses before any
		// block is recorded.
		NetStateRecevier.netCanUse = false;
		new UploadTools().cutFileUpload("u1", app, ".mp3", f.getPath(), 7, "audio", "2", "3");
		AppRun.until(() -> SharedPreUtils.getPreBooleanInfo(app, "3pauseUpload"));
		AppRun.idle(1000);
		assertEquals("", SharedPreUtils.getPreStringInfo(app, "3"));
		NetStateRecevier.netCanUse = true;
		AppRun.startServer();
		// The pause flag is cleared before the second call resumes the upload.
		SharedPreUtils.setBooleanToPre(app, "3pauseUpload", false);
		new UploadTools().cutFileUpload("u1", app, ".mp3", f.getPath(), 7, "audio", "2", "3");
		AppRun.until(() -> StubServer.file("u1.mp3") != null);
		// All three blocks are recorded in order, and the joined file matches the original byte
		// for byte.
		assertEquals("1,2,3", SharedPreUtils.getPreStringInfo(app, "3"));
		assertArrayEquals(data, StubServer.file("u1.mp3"));
	}

	@Test
	public void aRefusedBlockWithTheNetworkUpPausesTheUpload() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File f = new File(app.getFilesDir(), "short.mp3");
		Files.write(f.toPath(), new byte[1000]);
		// The network flag is true, but this test starts no server, so the block's request fails
		// and the upload pauses.
		new UploadTools().cutFileUpload("u3", app, ".mp3", f.getPath(), 9, "audio", "2", "5");
		AppRun.until(() -> SharedPreUtils.getPreBooleanInfo(app, "5pauseUpload"));
	}

	@Test
	public void aFileOfWholeBlocksIsJoinedAfterItsLastBlock() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Exactly two full blocks with no short last block, so the join has to follow the second
		// block.
		byte[] data = new byte[2 * 102400];
		new Random(6).nextBytes(data);
		File f = new File(app.getFilesDir(), "two.mp3");
		Files.write(f.toPath(), data);
		AppRun.startServer();
		new UploadTools().cutFileUpload("u2", app, ".mp3", f.getPath(), 8, "audio", "2", "4");
		AppRun.until(() -> StubServer.file("u2.mp3") != null);
		assertArrayEquals(data, StubServer.file("u2.mp3"));
	}
}
