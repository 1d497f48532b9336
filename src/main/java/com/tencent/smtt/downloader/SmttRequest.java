/*
 * Wraps one Apache HttpClient GET for a download. The constructor sets fixed headers and an
 * optional byte Range, and execute runs the request on a client the caller supplies. Execute also
 * records the address finally reached after redirects, so getRealUrl stays null until execute has
 * run.
 */
package com.tencent.smtt.downloader;

import java.io.Closeable;
import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;

public class SmttRequest implements Closeable {
	private static final String TAG = "SmttRequest";
	public static String ANDROID_USER_AGENT = "Mozilla/5.0 (iPhone; CPU iPhone OS 5_0 like Mac OS X) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9A334 Safari/7534.48.3";
	
	/**
	 * "identity" asks for an uncompressed body, so Range offsets match the raw file bytes.
	 */
	private static final String ACCEPT_ENCODING = "identity";
	
	private HttpGet mHttpGet; 

	private String mUrl;
	
	// 记录跳转之后的最终url
	private String mRealUrl;

	private String mReferer;

	private String mUA = "";

	private String mCookie = "";
	public SmttRequest(String Url, long start, long length, boolean setRange) {
		mUrl = Url;
		mHttpGet = new HttpGet(Url);
		mHttpGet.setHeader("Connection", "keep-alive");
		mHttpGet.setHeader("Cache-Control", "max-age=0");
		mHttpGet.setHeader("Accept-Language", "zh-cn,zh;q=0.8");
		mHttpGet.setHeader("Accept-Charset", "GBK,utf-8;q=0.7,*;q=0.3");
		mHttpGet.setHeader("Accept-Encoding", ACCEPT_ENCODING);
		
		// Start 100 with length 50 gives "bytes=100-149". A negative start becomes 0, so -1 with
		// length 50 gives "bytes=0-49". A length of 0 or less leaves the end open: "bytes=100-".
		if (setRange) {
			String str = "bytes=";
			if (start >= 0) {
				str += start;
			} else {
				str += "0";
			}
			str += "-";
			if (length > 0) {
				if (start < 0) {
					start = 0;
				}
				str += (start + length - 1);
			}
			mHttpGet.setHeader("Range", str);
		}
	}
	
	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String Url) {
		mUrl = Url;
	}

	public String getReferer() {
		return mReferer;
	}
	
	public String getRealUrl(){
		return mRealUrl;
		
	}

	public void setReferer(String referer) {
		mReferer = referer;
	}

	/**
	 * mUA starts empty, so the default is returned until setUserAgent runs, and only setUserAgent
	 * writes the User-Agent header.
	 */
	public String getUserAgent() {
		if (mUA == null || mUA.equals("")) {
			return ANDROID_USER_AGENT;
		} else {
			return mUA;
		}
	}

	public void setUserAgent(String UserAgent) {
		if (UserAgent == null || UserAgent.equals("")) {
			UserAgent = ANDROID_USER_AGENT;
		}
		mUA = UserAgent;
		mHttpGet.setHeader("User-Agent", UserAgent);
	}

	public void setCookie(String cookies) {
		// A null or empty string leaves any Cookie header untouched, but the field still stores
		// it.
		if (cookies != null && !cookies.equals("")) {
			mHttpGet.setHeader("Cookie", cookies);
		}
		mCookie = cookies;
	}

	@Override
	public void close() {
		mUrl = null;
		mReferer = null;
		if (mHttpGet != null) {
			mHttpGet.abort();
		}
	}
	
	public void abort(){
		if (mHttpGet != null) {
			mHttpGet.abort();
		}
	}

	SmttResponse execute(HttpClient httpClient) throws IOException {
		BasicHttpContext httpContext = new BasicHttpContext();
		
		HttpResponse response = httpClient.execute(mHttpGet, httpContext);
		
		HttpHost currentHost = (HttpHost)httpContext.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
		HttpUriRequest currentReq = (HttpUriRequest)httpContext.getAttribute(ExecutionContext.HTTP_REQUEST);
		// 保存执行请求之后的最终实际url
		if(currentReq != null && currentHost != null){
			String realUrl = null;
			// A relative request URI is appended to the target host's URI to form the full
			// address.
			if(currentReq.getURI().isAbsolute()){
				realUrl = currentReq.getURI().toString();
			}else{
				realUrl = currentHost.toURI().toString() + currentReq.getURI().toString();
			}
			
			mRealUrl = realUrl;
		}
		
		StatusLine statusline = response.getStatusLine();
		int httpStatus = statusline.getStatusCode();
		
		return SmttResponse.createSmttResponse(response);
	}

}
