/*
 * Builds one DefaultHttpClient on the first call and returns that same instance after. The method
 * is synchronized, so concurrent first calls still create only one client, and the
 * ThreadSafeClientConnManager lets requests from different threads share its connections.
 */
package com.zg163.project.xqhuiguan.http;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/** One HttpClient shared by all requests, with a thread-safe connection pool and timeouts. */
public class CustomerHttpClient {
	/**
	 * Used as both the connect timeout and the socket read timeout, in milliseconds: 10 seconds
	 * each.
	 */
	private static final int TIMEOUT = 10000;
	private static HttpClient customerHttpClient;

	private CustomerHttpClient() {
	}

	public static synchronized HttpClient getHttpClient() {
		if (customerHttpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// Only the http scheme is registered, with 80 as its default port, so this client
			// opens plain http URLs.
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			customerHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
		}
		return customerHttpClient;
	}
}
