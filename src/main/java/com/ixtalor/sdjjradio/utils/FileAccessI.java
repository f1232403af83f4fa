/*
 * Reads fixed-size blocks from a file opened read-only, for chunked upload. Each read seeks to its
 * own start offset, so the position passed to the constructor does not affect getContent.
 */
package com.ixtalor.sdjjradio.utils;

import java.io.IOException;
import java.io.RandomAccessFile;

//随机读取文件，用于分块上传
public class FileAccessI {
	RandomAccessFile oSavedFile;

	public FileAccessI(String sName, long nPos) throws IOException {
		oSavedFile = new RandomAccessFile(sName, "r");
		oSavedFile.seek(nPos);
	}

	/**
	 * Synchronized because the seek and the read share one file pointer; interleaved calls would
	 * read the wrong block.
	 */
	public synchronized Detail getContent(long nStart, int len) throws IOException {
		Detail detail = new Detail();
		detail.b = new byte[len];
		oSavedFile.seek(nStart);
		// read() may fill less than len and returns -1 at end of file, clamped here to 0; only the
		// first `length` bytes of b are valid.
		detail.length = Math.max(oSavedFile.read(detail.b), 0);
		return detail;
	}

	public long getFileLength() throws IOException {
		return oSavedFile.length();
	}

	public static class Detail {
		public byte[] b;
		public int length;
	}
}
