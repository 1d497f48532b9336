/*
 * Sends SmttRequest objects through one process-wide HttpClient that is built lazily and shared by
 * every SmttRequester instance. getHttpClient and shutDown are synchronized on the class, so
 * building the client and tearing it down never overlap. After shutDown, the next request builds a
 * new client.
 */
package com.tencent.smtt.downloader;

import com.tencent.smtt.util.Logger;

import java.io.Closeable;
import java.io.IOException;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class SmttRequester implements Closeable {
	private static HttpClient mHttpClient = null;
	private static final String TAG = "SmttRequester";
	private static final int MAX_CONNECTION_COUNT = 100;
	/**
	 * Connect timeout of 3 s and socket read timeout of 30 s, both in milliseconds.
	 */
	private static final int CONNECTION_TIMEOUT = 3 * 1000;
	private static final int SO_TIMEOUT = 30 * 1000;

	
	SmttRequester(){

	}
	
	public SmttResponse execute(SmttRequest httpRequest) throws IOException {		
		// A null request returns null without creating the client.
		if (httpRequest == null) {
			return null;
		}
		
		return httpRequest.execute(getHttpClient());
	}

	@Override
	public void close() {
		// Only drops expired pooled connections; the shared client stays usable.
		if (mHttpClient != null) {
			try {
				mHttpClient.getConnectionManager().closeExpiredConnections();
			} catch (Exception e) {
			}
		}
	}
	
	
	 /**
	  * Allows up to 100 connections in total and uses HTTP/1.1, with http on port 80 and https on
	  * port 443. multiThread picks a pooled thread-safe manager or a single-connection one. The
	  * retry handler allows 0 retries and does not retry requests already sent. On any exception
	  * the error is logged and null is returned.
	  */
	 public static HttpClient createNewHttpClient(boolean multiThread, int connectionTime, int soTime) {
	        HttpClient ret = null;
	        try {
	            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
	            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

	            HttpParams params = new BasicHttpParams();
	            ConnManagerParams.setMaxTotalConnections(params, MAX_CONNECTION_COUNT);
	            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	            HttpConnectionParams.setConnectionTimeout(params, connectionTime);
	            HttpConnectionParams.setSoTimeout(params, soTime);

	            SchemeRegistry registry = new SchemeRegistry();
	            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	            registry.register(new Scheme("https", sf, 443));

	            ClientConnectionManager ccm = null;
	            if (multiThread) {
		            ccm = new ThreadSafeClientConnManager(params, registry);
	            } else {
	            	ccm = new SingleClientConnManager(params, registry);
	            }

	            ret = new DefaultHttpClient(ccm, params);
	            ((DefaultHttpClient)ret).setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0,
							false));
	        } catch (Exception e) {
	            Logger.logException(TAG, e);
	            ret = null;
	        }
	        return ret;
	    }
	 
	 private static synchronized HttpClient getHttpClient() {
	        // A failed build leaves the field null, so the next call tries again.
	        if (mHttpClient == null) {
	            mHttpClient = createNewHttpClient(true, CONNECTION_TIMEOUT, SO_TIMEOUT);
	        }
	        return mHttpClient;
	 }
	 
	 /**
	  * Changes the shared client's parameters, so the new timeouts apply to requests from every
	  * SmttRequester.
	  */
	 public void setConnectionTimeoutAndSoTimeout(int connectionTimeout, int soTimeout) {
		 HttpClient client = getHttpClient();
		 HttpParams params = client.getParams();
		params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectionTimeout); 
		params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, soTimeout);
	}
	 
	public static synchronized void shutDown() {
		Logger.log(TAG, "shutdown");
		if (mHttpClient != null) {
			ClientConnectionManager ccm = mHttpClient.getConnectionManager();
			if (ccm != null) {
				// Each step has its own try block, so a failure here still lets shutdown run.
				try {
					ccm.closeExpiredConnections();
				} catch (Exception e) {
					// do nothing
				}
				try {
					ccm.shutdown();
				} catch (Exception e) {
					// do nothing
				}
			}
			mHttpClient = null;
		}
	}
	
}
