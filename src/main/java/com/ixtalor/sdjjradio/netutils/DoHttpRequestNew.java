/*
 * Executes a single GET or POST from run() and delivers the response body, or the string "fail",
 * to a CallbackListener through a static Handler. For POST, the constructor adds version, product,
 * terminal, virtualId and os_type pairs to the caller's list. run() sends the text through
 * sendMessage as a DID_SUCCEED message. handleMessage reacts only to that code, reading the
 * listener from obj and the text from the "callbackkey" bundle entry.
 */
package com.ixtalor.sdjjradio.netutils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixtalor.sdjjradio.ApplicationHelper;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class DoHttpRequestNew implements Runnable{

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

	private static String Tag = "DoHttpRequest";

	private HttpClient httpClient;
	private String url;
	private int method;
	private List<BasicNameValuePair> postData;
	private CallbackListener listener;

	/**
	 * Initialized together with the class through the no-argument constructor, so callBack runs on
	 * the Looper thread that first loaded this class. Message codes other than DID_SUCCEED,
	 * including the DID_START that run() sends, are ignored.
	 */
	private static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DID_SUCCEED:
					CallbackListener resultListener = (CallbackListener) msg.obj;
					Bundle data = msg.getData();
					if (resultListener != null && data != null) {
						String result = data.getString("callbackkey");
						resultListener.callBack(result);
					}
					break;

			}
		}

	};

	/**
	 * For POST the list is changed in place and must be non-null and mutable. For any other method
	 * it is stored as given.
	 */
	public DoHttpRequestNew(int method, String url,
						 List<BasicNameValuePair> postData, CallbackListener listener) {
		switch (method) {
			case POST:
				postData.add(new BasicNameValuePair("version","android-v2.3"));
				postData.add(new BasicNameValuePair("product","4"));
				// only add the default terminal when the caller did not pass one
				boolean hasTerminal = false;
				// The scan includes caller entries, so a caller-supplied "terminal" pair keeps the
				// default "1" from being added.
				for (BasicNameValuePair pair : postData) {
					if ("terminal".equals(pair.getName())) {
						hasTerminal = true;
					}
				}
				if(!hasTerminal){
					postData.add(new BasicNameValuePair("terminal","1"));}
					// This check runs whether or not the terminal pair was added; only the null
					// test decides whether virtualId is sent.
					if(ApplicationHelper.getApplicationHelper().getVirtualID()!=null){
					postData.add(new BasicNameValuePair("virtualId",ApplicationHelper.getApplicationHelper().getVirtualID()));}
				postData.add(new BasicNameValuePair("os_type","android"));
				break;

		}
		this.method = method;
		this.url = url;
		this.postData = postData;
		this.listener = listener;
	}

	@Override
	public void run() {
		handler.sendMessage(Message.obtain(handler, DID_START));
		// A fresh client is created for every request.
		httpClient = SSLSocketFactoryEx.getNewHttpClient();
		try {
			// Only GET and POST do any work. Any other method sends no result message, so the
			// listener is not called.
			switch (method) {
				case GET:
					HttpGet httpGet = new HttpGet(this.url);
					HttpResponse httpResponse = httpClient.execute(httpGet);
					if (isHttpSuccessExecuted(httpResponse)) {
						sendMessage(EntityUtils.toString(httpResponse.getEntity()));
					} else {
						// The error body is drained before "fail" is reported, so the connection
						// can be released.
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
			}
		} catch (Exception e) {
			// Every exception collapses into the same "fail" text that a non-success status
			// produces.
			sendMessage("fail");
		}
	}

	/**
	 * Any status from 200 to 399 inclusive passes; for example 200 passes, while 404 and 500 fail.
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
		// The listener and the result travel together in one Message, so handleMessage needs no
		// shared state to pair them.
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
