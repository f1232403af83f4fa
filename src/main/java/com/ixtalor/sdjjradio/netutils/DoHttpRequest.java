/*
 * Runs one GET or POST request on the thread that calls run() and hands the response text to a
 * CallbackListener through a static Handler. For POST, the constructor appends fixed form fields
 * to the caller's list. run() builds a fresh HttpClient, executes the request and passes either
 * the body or the literal "fail" to sendMessage. sendMessage packs the listener and the text into
 * a Message, and handleMessage unpacks them on the Handler's thread before calling callBack.
 * Success and failure both arrive as DID_SUCCEED, so a listener can tell them apart only by the
 * "fail" string.
 */
package com.ixtalor.sdjjradio.netutils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixtalor.sdjjradio.ApplicationHelper;
import com.ixtalor.sdjjradio.utils.CommonDoBack;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class DoHttpRequest implements Runnable{
	
	/* 协议:类型 */
	public static final int GET = 0;
	public static final int POST = 1;
	public static final int PUT = 2;
	public static final int DELETE = 3;
	public static final int BITMAP = 4;

	/* 运行状态 */
	public static final int DID_START = 0;
	public static final int DID_ERROR = 1;
	public static final int DID_SUCCEED = 2;

	/**
	 * Log tag used by handleMessage for its start, error and success lines.
	 */
	private static String Tag = "DoHttpRequest";
	
	private HttpClient httpClient;
	private String url;
	private int method;
	private List<BasicNameValuePair> postData;
	private CallbackListener listener;
	
	/**
	 * Built with the no-argument constructor while the class initializes, so it is tied to the
	 * Looper of whichever thread first loads this class. Callbacks run on that thread, not on the
	 * worker thread that runs run().
	 */
	private static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DID_START:
				CommonDoBack.print(1, Tag, "Http请求开始");
				break;
			case DID_ERROR:
				CommonDoBack.print(1, Tag, "Http请求返回失败");
				break;
			case DID_SUCCEED:
				CommonDoBack.print(1, Tag, "Http请求返回成功");
				CallbackListener resultListener = (CallbackListener) msg.obj;
				Bundle data = msg.getData();
				// A request built with a null listener still runs and logs, but nothing is called
				// back.
				if (resultListener != null && data != null) {
					String result = data.getString("callbackkey");
					resultListener.callBack(result);
				}
				break;

			default:
				break;
			}
		}

	};
	
	/**
	 * For POST the given list is changed in place, so it must be non-null and mutable, and the
	 * caller sees the added fields afterwards. For other methods postData is stored untouched.
	 */
	public DoHttpRequest(int method, String url,
			List<BasicNameValuePair> postData, CallbackListener listener) {
		switch (method) {
		case POST:
			postData.add(new BasicNameValuePair("version","android-v2.3"));
			postData.add(new BasicNameValuePair("product","4"));
			// only add the default terminal when the caller did not pass one
			boolean hasTerminal = false;
			// The scan runs after version and product are added and covers every entry, so a
			// "terminal" pair the caller supplied keeps the default "1" from being added.
			for (BasicNameValuePair pair : postData) {
				if ("terminal".equals(pair.getName())) {
					hasTerminal = true;
				}
			}
			if(!hasTerminal){
			postData.add(new BasicNameValuePair("terminal","1"));}
			// platformRecordId and virtualId are sent only when ApplicationHelper returns a
			// non-null value for them.
			if(ApplicationHelper.getApplicationHelper().getPlatformRecordId()!=null){
				postData.add(new BasicNameValuePair("platformRecordId",ApplicationHelper.getApplicationHelper().getPlatformRecordId()));}
			if(ApplicationHelper.getApplicationHelper().getVirtualID()!=null){
				postData.add(new BasicNameValuePair("virtualId",ApplicationHelper.getApplicationHelper().getVirtualID()));}

			postData.add(new BasicNameValuePair("os_type","android"));
			break;

		default:
			break;
		}
		this.method = method;
		this.url = url;
		this.postData = postData;
		this.listener = listener;
	}
	
	@Override
	public void run() {
		// handleMessage only logs this message; it never reaches the listener.
		handler.sendMessage(Message.obtain(handler, DID_START));
		// A new client is built on every run, so no client object is shared between requests.
		httpClient = SSLSocketFactoryEx.getNewHttpClient();
		try {
			// PUT, DELETE and BITMAP fall through to default and send nothing more, so their
			// listener is never called.
			switch (method) {
			case GET:
				HttpGet httpGet = new HttpGet(this.url);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (isHttpSuccessExecuted(httpResponse)) {
					sendMessage(EntityUtils.toString(httpResponse.getEntity()));
				} else {
					// The entity is read to its end before "fail" is reported, so the client can
					// release the connection.
					EntityUtils.consume(httpResponse.getEntity());
					sendMessage("fail");
				}
				break;
			case POST:
				HttpPost httpPost = new HttpPost(this.url);
				HttpEntity rp = new UrlEncodedFormEntity(postData, "UTF-8");
				httpPost.setEntity(rp);
				httpResponse = httpClient.execute(httpPost);
				if (isHttpSuccessExecuted(httpResponse)) {
					sendMessage(EntityUtils.toString(httpResponse.getEntity()));
				} else {
					EntityUtils.consume(httpResponse.getEntity());
					sendMessage("fail");
				}
				break;
			default:
					break;
			}
		} catch (Exception e) {
			// Any exception here, network or encoding, ends in the same "fail" result.
			sendMessage("fail");
		}
	}
	
	/**
	 * Every status from 200 to 399 inclusive counts as success. For example, 200 and 301 return
	 * true, while 199, 404 and 500 return false.
	 */
	public static boolean isHttpSuccessExecuted(HttpResponse response) {
		int responseCode = response.getStatusLine().getStatusCode();
		if (responseCode > 199 && responseCode < 400) {
			return true;
		} else {
			return false;
		}
	}
	
	private void sendMessage(String result) {
		// The listener rides in obj and the text goes under "callbackkey", which is the key
		// handleMessage reads back.
		Message msg = Message.obtain(handler, DID_SUCCEED, listener);
		Bundle data = new Bundle();
		data.putString("callbackkey", result);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	public static interface CallbackListener {

		public void callBack(String result);
	}
	
	
}
