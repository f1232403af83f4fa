// Stand-in for the Weibo SDK's AsyncWeiboRunner: sends a request to the URL it is given (HTTPS accepts any certificate) on a background thread and hands the answer to the listener.
package com.weibo.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import android.content.Context;

public class AsyncWeiboRunner {
	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onError(WeiboException e);
	}

	private final Weibo weibo;

	public AsyncWeiboRunner(Weibo weibo) {
		this.weibo = weibo;
	}

	public void request(Context context, final String url, final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(open(url, params, httpMethod));
				} catch (IOException e) {
					listener.onIOException(e);
				} catch (WeiboException e) {
					listener.onError(e);
				}
			}
		}.start();
	}

	private String open(String url, WeiboParameters params, String httpMethod) throws IOException, WeiboException {
		String query = Utility.encodeUrl(params);
		boolean post = "POST".equals(httpMethod);
		HttpURLConnection conn = (HttpURLConnection) new URL(post || query.isEmpty() ? url : url + "?" + query)
				.openConnection();
		if (conn instanceof HttpsURLConnection)
			trustAll((HttpsURLConnection) conn);
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod(httpMethod);
		if (Utility.authorization != null && weibo.getAccessToken() != null)
			conn.setRequestProperty("Authorization", Utility.authorization.getAuthorization(weibo.getAccessToken()));
		if (post) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(query.getBytes("UTF-8"));
			out.close();
		}
		int code = conn.getResponseCode();
		InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			in.close();
		}
		String text = body.toString("UTF-8");
		// Here only status 400 and above fails, with the raw body as the message; the Weibo SDK
		// throws for any status other than 200.
		if (code >= 400)
			throw new WeiboException(text);
		return text;
	}

	private static void trustAll(HttpsURLConnection conn) throws IOException {
		try {
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(null, new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, null);
			conn.setSSLSocketFactory(ssl.getSocketFactory());
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		conn.setHostnameVerifier(new HostnameVerifier() {
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		});
	}
}
