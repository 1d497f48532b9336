/*
 * Turns an Apache HttpResponse into a flat record that the downloader reads. createSmttResponse
 * copies the status code, the entity length, the first ETag, Content-Range, Location,
 * Content-Disposition and Set-Cookie headers, and a gzip flag taken from the entity's
 * Content-Encoding. It then wraps the body, gunzipped when flagged, in a counting SmttInputStream.
 * The other fields are filled only through their setters. close releases the stream, clears the
 * string fields apart from ETag, cookie and version, and consumes the entity so the connection can
 * be reused.
 */
package com.tencent.smtt.downloader;

import com.tencent.smtt.util.MimeType;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Holds the status, selected headers and the body stream of one HTTP response.
 */
public class SmttResponse implements Closeable {

	/**
	 * Kept after construction so that close can reach the entity and release the connection.
	 */
	private HttpResponse mHttpResponse;
	
	/**
	 * Stays null when the response has no entity or when opening its content threw IOException, so
	 * callers must check getInputStream for null.
	 */
	private SmttInputStream mSmttInputStream;
	
	private String mVersion;
	
	private MimeType mContentType;
	
	private String mLocation;
	
	private String mServer;
	
	private String mContentEncoding;
	
	private String mCharset;
	
	private String mTransferEncoding;
	
	private String mLastModify;
	
	private String mByteRanges;
	
	private String mCacheControl;
	
	private String mConnection;
	
	private String mContentRange;
		
	private String mContentDisposition = null;

	private String mETag;
	
	private String mCookie;

	private boolean mIsGzip;
	
	private long mContentLength; 
	
	private int mHttpStatus;
	
	public SmttResponse() {
		mHttpResponse = null;
		mSmttInputStream = null;
		mContentDisposition = null;
		mIsGzip = false;
		// -1 means unknown, both before a response is attached and when the entity reports no
		// length.
		mContentLength = -1;
		// -1 marks a response built with the no-argument constructor and not yet given a status.
		mHttpStatus = -1;
	}
	
	/**
	 * The response and its status line must be non-null, because the status code is read
	 * unconditionally and a null here throws NullPointerException.
	 */
	public static SmttResponse createSmttResponse(HttpResponse response) {
		SmttResponse smttResponse = new SmttResponse();
		smttResponse.mHttpResponse = response;		
		
		// get http status code
		smttResponse.setHttpStatus(response.getStatusLine().getStatusCode());
		
		// get ContentLength
		HttpEntity httpEntity = response.getEntity();
		smttResponse.setContentLength(null != httpEntity ? httpEntity.getContentLength() : -1);		

		// The encoding comes from the entity, not from the response headers, and is null whenever
		// there is no entity.
		Header header = null != httpEntity ? httpEntity.getContentEncoding() : null;
		// getFirstHeader returns only the first match, so repeated headers of the same name after
		// it are ignored.
		Header eTag = response.getFirstHeader("ETag"); 
		if(null != eTag) {
			smttResponse.setETag(eTag.getValue());
		}
		
		// The Content-Range value is stored in mByteRanges and read back through getAcceptRanges.
		// mContentRange is only filled by setContentRange.
		Header byteRanges = response.getFirstHeader("Content-Range");
		if(null != byteRanges) {
			smttResponse.setByteRanges(byteRanges.getValue());
		}
		
		Header location = response.getFirstHeader("Location");
		if(null != location) {
			smttResponse.setLocation(location.getValue());
		}
		
		Header contentDisposition = response.getFirstHeader("Content-Disposition"); 
		if(null != contentDisposition) {
			smttResponse.setContentDisposition(contentDisposition.getValue());
		}
	
		// get isGzip
		boolean isGzip = false; 
		if(null != header) {
			// This is a substring test, so any Content-Encoding value containing "gzip" turns on
			// decompression.
			isGzip = header.getValue().contains("gzip");
		}		
		if (isGzip) {
			smttResponse.setIsGzip(true);
		} else {
			smttResponse.setIsGzip(false);
		}	
		
		InputStream inputStream = null;
		try {
			// header is non-null only when httpEntity is non-null, so this branch never reaches a
			// null entity.
			if(smttResponse.getIsGzip()){
				 // Reads then return decompressed bytes, so the counted flow can exceed the
				 // content length, which is the compressed size.
				 inputStream = new GZIPInputStream(httpEntity.getContent());
			}else if(null != httpEntity){
				inputStream = httpEntity.getContent();
			}
		}catch(IOException e){
		}

		// If getContent or the gzip header read threw IOException, inputStream is still null here.
		// The response is then returned without a body stream instead of failing.
		if(null != inputStream) {
			smttResponse.mSmttInputStream = new SmttInputStream(inputStream);
		}
		
		// get cookie
		Header cookie = response.getFirstHeader("Set-Cookie"); 
		// Only the first Set-Cookie value is kept. For a response with two cookies, getCookie
		// returns just the first.
		if(null != cookie) {
			smttResponse.setCookie(cookie.getValue());
		}
		
		return smttResponse;
	}

	public SmttInputStream getInputStream() {
		return mSmttInputStream;
	}

	public void setHttpStatus(int httpStatus) {
		mHttpStatus = httpStatus;
	}
	
	public int getHttpStatus() {
		return mHttpStatus;
	}
	
	public void setContentLength(long contentLength) {
		mContentLength = contentLength;
	}
	
	public long getContentLength() {
		return mContentLength;
	}
	
	public void setIsGzip(boolean isGzip) {
		mIsGzip = isGzip;
	}

	public boolean getIsGzip() {
		return mIsGzip;
	}
	
	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String version) {
		mVersion = version;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String location) {
		mLocation = location;
	}

	public MimeType getContentType() {
		return mContentType;
	}

	public void setContentType(MimeType contentType) {
		mContentType = contentType;
	}

	public String getCharset() {
		return mCharset;
	}

	public void setCharset(String charset) {
		mCharset = charset;
	}

	public String getTransferEncoding() {
		return mTransferEncoding;
	}
	
	public void setTransferEncoding(String encoding) {
		mTransferEncoding = encoding; 
	}
	
	public String getLastModify() {
		return mLastModify;
	}
	
	public void setLastModify(String lastModify) {
		mLastModify = lastModify; 
	}
	
	public String getCacheControl() {
		return mCacheControl;
	}
	
	public void setCacheControl(String cacheControl) {
		mCacheControl = cacheControl; 
	}
	
	public String getServer() {
		return mServer;
	}
	
	public void setServer(String server) {
		mServer = server; 
	}
	
	public String getContentEncoding() {
		return mContentEncoding;
	}
	
	public void setContentEncoding(String contentEncoding) {
		mContentEncoding = contentEncoding; 
	}
	
	public String getAcceptRanges() {
		return mByteRanges;
	}
	
	public void setByteRanges(String byteRanges) {
		mByteRanges = byteRanges; 
	}
	
	public String getConnection() {
		return mConnection;
	}
	
	public void setConnection(String connection) {
		mConnection = connection; 
	}
	
	public String getContentRange() {
		return mContentRange;
	}
	
	public void setContentRange(String contentRange) {
		mContentRange = contentRange; 
	}
	
	public String getContentDisposition() {
		return mContentDisposition;
	}
	
	public void setContentDisposition(String contentDisposition) {
		mContentDisposition = contentDisposition; 
	}
	
	public String getETag() {
		return mETag;
	}
	
	public void setETag(String eTag) {
		mETag = eTag; 
	}
	
	public String getCookie() {
		return mCookie;
	}
	
	public void setCookie(String cookie) {
		mCookie = cookie; 
	}
	
	@Override
	public void close() {
		// Fields are cleared first, then the body stream is closed, then the entity is consumed.
		// Closing the wrapper first means the underlying or gzip stream is already closed when
		// consumeContent runs.
		mContentType = null;
		mLocation = null;
		mServer = null;
		mContentEncoding = null;
		mCharset = null;
		mTransferEncoding = null;
		mLastModify = null;
		mByteRanges = null;
		mCacheControl = null;
		mConnection = null;
		mContentRange = null;
		mContentDisposition = null;
		if (mSmttInputStream != null) {
			try {
				mSmttInputStream.close();
			} catch (Exception e) {
			} 
			// Nulling the stream makes a second close skip this block. mHttpResponse is not
			// cleared, so a repeat call still reaches consumeContent, and any exception it throws
			// is swallowed.
			mSmttInputStream = null;
		}
		// 释放 request连接
		if(mHttpResponse != null){
			HttpEntity entity = mHttpResponse.getEntity();
			if(entity != null){
				// Failures while consuming are ignored, so close never throws even though
				// Closeable allows IOException.
				try{
					// Consuming the rest of the entity lets the connection manager reuse the
					// connection.
					entity.consumeContent();
				}catch(Exception e){
					
				}
			}
		}
	}

}
