/*
 * Socket factories and a shared connection pool for the app's HTTP client. The SSLContext uses a
 * trust manager whose checks accept any chain. https connections are made by opening a plain
 * socket and wrapping it in TLS. getNewHttpClient builds the pool once, registering http and this
 * https factory, and returns a new client over it on each call.
 */
package com.ixtalor.sdjjradio.netutils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * https 套接字工厂：信任所有证书（含自签名证书）。
 * 不用 org.apache.http.conn.ssl 中的类：android-all 也带有其中几个，版本不同。
 */
public class SSLSocketFactoryEx extends PlainConnectionSocketFactory implements LayeredConnectionSocketFactory {
	private final SSLContext sslContext;

	public SSLSocketFactoryEx() throws Exception {
		sslContext = SSLContext.getInstance("TLS");
		// Null key managers mean no client certificate is offered. Both checks below return
		// without throwing, so every server chain passes.
		sslContext.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, new SecureRandom());
	}

	@Override
	public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context) throws IOException {
		// Opens the plain TCP connection first through the parent class, which applies the connect
		// timeout.
		Socket sock = super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context);
		// The host name is passed as the target for the TLS session on the connected socket.
		return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
	}

	@Override
	public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
		// autoClose true: closing the TLS socket also closes the underlying one.
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, target, port, true);
		// Handshaking here makes TLS failures surface as an IOException from connect rather than
		// on the first read or write.
		sslSocket.startHandshake();
		return sslSocket;
	}

	/**
	 * Built once under the class lock and shared by every client that getNewHttpClient returns.
	 */
	private static PoolingHttpClientConnectionManager connManager;

	//同时支持 http 与 https 的 HttpClient；连接用完即关
	public static synchronized HttpClient getNewHttpClient() {
		if (connManager == null) {
			RegistryBuilder<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory());
			try {
				// If the TLS factory cannot be built, only http is registered and https requests
				// find no factory.
				registry.register("https", new SSLSocketFactoryEx());
			} catch (Exception e) {
				e.printStackTrace();
			}
			connManager = new PoolingHttpClientConnectionManager(registry.build());
			// Allows up to 20 concurrent connections to each route.
			connManager.setDefaultMaxPerRoute(20);
		}
		// Allows 10 s to connect and 15 s of silence on a read.
		RequestConfig config = RequestConfig.custom().setConnectTimeout(10000).setSocketTimeout(15000).build();
		// The shared flag means closing one client leaves the pool open for the others. With no
		// reuse, each connection closes after its response.
		return HttpClientBuilder.create().setConnectionManager(connManager).setConnectionManagerShared(true).setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE).setDefaultRequestConfig(config).build();
	}
}
