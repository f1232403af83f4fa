/*
 * Records mono 16-bit PCM from the microphone on a background thread, encodes it to MP3 and writes
 * it to filePath. start spawns the thread, and pause and restore toggle a flag that makes the loop
 * drop what it reads. stop clears the recording flag and joins the thread, so the file is complete
 * when it returns. Both flags are volatile because the caller's thread writes them while the
 * recording thread reads them. Start, stop and failure are posted as MSG_ codes to the handler set
 * with setHandle.
 */
package com.ixtalor.sdsjt.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.FileOutputStream;

import de.sciss.jump3r.lowlevel.LameEncoder;

//从麦克风录音并编码为 MP3 写入文件，可暂停、继续
public class MP3Recorder {
	public static final int MSG_REC_STARTED = 1;
	public static final int MSG_REC_STOPPED = 2;
	public static final int MSG_ERROR = 3;

	private final String filePath;
	private final int sampleRate;
	private volatile boolean isRecording = false;
	private volatile boolean isPause = false;
	private Handler handler;
	private Thread thread;

	public MP3Recorder(String filePath, int sampleRate) {
		this.filePath = filePath;
		this.sampleRate = sampleRate;
	}

	public void start() {
		// A second start while recording is ignored, so only one thread writes the file.
		if (isRecording) return;
		isRecording = true;
		isPause = false;
		thread = new Thread(new Runnable() {
			public void run() {
				record();
			}
		});
		thread.start();
	}

	private void record() {
		AudioRecord audioRecord = null;
		LameEncoder encoder = null;
		FileOutputStream out = null;
		try {
			encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(sampleRate, 16, 1, true, false), 128, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
			// The read size is the device minimum or 8192 bytes, whichever is larger, but never
			// more than the encoder's PCM buffer.
			int size = Math.min(Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 8192), encoder.getPCMBufferSize());
			// The recorder's own buffer holds two reads.
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2);
			byte[] pcm = new byte[size];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			out = new FileOutputStream(filePath);
			audioRecord.startRecording();
			sendMessage(MSG_REC_STARTED);
			while (isRecording) {
				int read = audioRecord.read(pcm, 0, pcm.length);
				// 暂停时读出的数据丢弃
				if (read > 0 && !isPause) {
					out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
				}
			}
			// Flushes the encoder's remaining frames once the loop ends.
			out.write(mp3, 0, encoder.encodeFinish(mp3));
			sendMessage(MSG_REC_STOPPED);
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing the flag lets isRecording report that recording has ended after a failure.
			isRecording = false;
			sendMessage(MSG_ERROR);
		} finally {
			try {
				if (out != null) out.close();
				if (encoder != null) encoder.close();
				if (audioRecord != null) {
					// stop is called only while the device is still recording.
					if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) audioRecord.stop();
					audioRecord.release();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void sendMessage(int what) {
		if (handler != null) handler.sendEmptyMessage(what);
	}

	//结束录音，等待文件写完；可重复调用
	public void stop() {
		isRecording = false;
		// A thread cannot join itself, so when called from the recording thread stop only clears
		// the flag.
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void pause() {
		isPause = true;
	}

	public void restore() {
		isPause = false;
	}

	public boolean isRecording() {
		return isRecording;
	}

	public boolean isPaus() {
		return isPause;
	}

	public void setHandle(Handler handler) {
		this.handler = handler;
	}
}
