/*
 * Posts one file chunk plus its metadata as a multipart/form-data request, and throws IOException
 * unless the server answers 200. On success, and only when asked, it adds the chunk's index to a
 * comma list kept in SharedPreUtils under the workId. It then sends an explicit broadcast to
 * UploadBroadCastRecever carrying the chunk details. The request body is written and the stream
 * closed before the response code is read, and the connection is always disconnected.
 */
package com.ixtalor.sdjjradio.utils;

import android.content.Context;
import android.content.Intent;

import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.receiver.UploadBroadCastRecever;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

//分块上传：以 multipart/form-data 提交一块，成功后记录块号并通知 UploadBroadCastRecever
public class HttpUploadTool {
	/**
	 * Must not occur inside any field value or chunk, since it separates the parts.
	 */
	private static final String BOUNDARY = "----sdjjradioUploadBoundary";

	public static void upload(boolean ifneedbroadcast, byte[] bt, String url, String hdkind, String filename, long count, int index, long idOfDatabase, String realname, String activityid, String workId, boolean ifneedupload, String filePath) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		int code;
		try {
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		try {
		String[][] fields = { { "hdkind", hdkind }, { "filename", filename }, { "count", String.valueOf(count) }, { "index", String.valueOf(index) },
				{ "realname", realname }, { "activityid", activityid }, { "workId", workId } };
		for (String[] field : fields) {
			// Each field becomes its own part; a null value is sent as an empty string.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n" + (field[1] == null ? "" : field[1]) + "\r\n").getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		out.write(bt);
		// The trailing "--" marks the end of the multipart body.
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} finally {
		out.close();
		}
		code = conn.getResponseCode();
		} finally {
		conn.disconnect();
		}
		// Thrown before any progress is recorded, so a failed chunk never enters the list of
		// finished chunks.
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("upload failed, HTTP " + code);
		}
		if (!ifneedbroadcast) return;
		// 已完成的块号以逗号分隔，存于 workId 下
		Context context = ApplicationHelper.getApplicationHelper().getApplicationContext();
		String done = SharedPreUtils.getPreStringInfo(context, workId);
		// An empty list becomes "3" for index 3; "0,1" becomes "0,1,3".
		SharedPreUtils.setStringToPre(context, workId, "".equals(done) ? String.valueOf(index) : done + "," + index);
		Intent intent = new Intent(context, UploadBroadCastRecever.class);
		// The receiver gets the chunk total as "filelength" and this chunk's index as
		// "filesnumber".
		intent.putExtra("filelength", count);
		intent.putExtra("idOfDatabase", idOfDatabase);
		intent.putExtra("filesnumber", index);
		intent.putExtra("hdkind", hdkind);
		intent.putExtra("realname", realname);
		intent.putExtra("activityid", activityid);
		intent.putExtra("workId", workId);
		intent.putExtra("filePath", filePath);
		context.sendBroadcast(intent);
	}
}
