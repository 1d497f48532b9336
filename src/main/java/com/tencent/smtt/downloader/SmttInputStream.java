package com.tencent.smtt.downloader;

import android.net.Uri;

import com.tencent.smtt.util.Md5Util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wraps an InputStream and, when counting is on, adds up the bytes returned by read so callers can
 * report traffic through getFlow.
 */
public class SmttInputStream implements Closeable{

	private InputStream mInputStream;
	private int mFlow;
	private boolean mStat;
	private static final Pattern CONTENT_DISPOSITION_PATTERN = Pattern.compile(
            "attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$", Pattern.CASE_INSENSITIVE);

	/**
	 * Counting is on by default; use the two-argument constructor to turn it off.
	 */
	public SmttInputStream(InputStream is) {
		mInputStream = is;
		mStat = true;
		mFlow = 0;
	}

	public SmttInputStream(InputStream is, boolean stat) {
		mInputStream = is;
		mStat = stat;
		mFlow = 0;
	}

	/**
	 * Passes the call straight through. A return of -1 (end of stream) or 0 never changes the
	 * running total.
	 */
	public int read(byte[] buffer, int offset, int count) throws IOException {
		int ret = mInputStream.read(buffer, offset, count);
		// only count bytes actually read, not the end-of-stream marker
		if (mStat && ret > 0) {
			mFlow += ret;
		}
		return ret;
	}

	public int getFlow() {
		return mFlow;
	}

	@Override
	public void close() throws IOException {
		if (mInputStream != null) {
			mInputStream.close();
		}
	}
	
	public static String getFileNameFromUrl(String url){
		String fileName = "";
		try {
			if (fileName == null || fileName.trim().equals("")){
				if (url != null && url.length() > 0){
					int index_0 = url.lastIndexOf('/');
					if (index_0 < 0) index_0 = 0;
					int index_1 = url.lastIndexOf('?');
					if (index_1 < 0){
						index_1 = url.lastIndexOf('#');
						if (index_1 < 0) index_1 = url.length();
					}
					if (index_1 <= index_0) index_0 = url.lastIndexOf('/', index_1);
					fileName = url.substring(index_0 + 1, index_1);
				}else{
					fileName = "";
				}
			}
			if( url != null && fileName != null ){
				// Only .mp4, .3gp and .m3u8 names (any letter case) are kept as they are. Any
				// other result, including an empty one, is replaced by the MD5 of the whole URL.
				if( fileName.toLowerCase().endsWith(".mp4") || fileName.toLowerCase().endsWith(".3gp") || fileName.toLowerCase().endsWith(".m3u8")){
					//do nothing
				}else{
					fileName = Md5Util.md5(url);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return fileName;
	}
	
	/**
	 * Builds a file name from the MD5 of the URL and the extension found in the
	 * URL path or, failing that, in the Content-Disposition header.
	 */
	public static final String getFileNameByMD5Value(String url, String contentDisposition) {
        String filename = null;
        String decodedUrl = Uri.decode(url);
        String decodedDisposition = null;
        if (decodedUrl != null) {// 解码过后的URL
            // The query is stripped only when '?' is not the first character.
            int queryIndex = decodedUrl.indexOf('?');
            // If there is a query string strip it
            if (queryIndex > 0) {
                decodedUrl = decodedUrl.substring(0, queryIndex);
            }
            // A URL ending in '/' names no file, so the Content-Disposition header is tried
            // instead.
            if (!decodedUrl.endsWith("/")) {
                int index = decodedUrl.lastIndexOf('/') + 1;// 最后一个/之形成的后缀信息
                // index is 0 only when the decoded URL has no '/'. In that case filename stays
                // null.
                if (index > 0) {
                    decodedUrl = decodedUrl.substring(index);
                    filename = decodedUrl;
                }
            }
        }
        // If we couldn't do anything with the hint, try the content-disposition  
        if (filename == null && contentDisposition != null) {
        	decodedDisposition = parseContentDisposition(contentDisposition);
            if (decodedDisposition != null) {
                int index = decodedDisposition.lastIndexOf('/') + 1;
                if (index > 0) {
                	decodedDisposition = decodedDisposition.substring(index);
                }
                filename = decodedDisposition;
            }
        }

        if (filename != null) {
            int dotIndex = filename.lastIndexOf('.');
            String extension = null;
            // A dot at position 0, as in ".cfg", does not count as an extension.
            if (dotIndex > 0) {
                extension = filename.substring(dotIndex);
            }
            filename = Md5Util.md5(url);
            if (extension != null) {
                filename += extension;
            }
        }
        return filename;
    }

    /**
     * Parse the Content-Disposition HTTP Header. This header provides a filename for
     * content that is going to be downloaded to the file system. We only support the attachment
     * type.
     */
    static String parseContentDisposition(String contentDisposition) {
        try {
            // Only the "attachment" type matches. The quote, if present, must appear on both sides
            // of the name, and nothing but whitespace may follow the name. For example
            // "attachment; filename=\"a.zip\"" gives "a.zip".
            Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
            if (m.find()) {
                return m.group(2);
            }
        } catch (IllegalStateException ex) {
             // This function is defined as returning null when it can't parse the header
        }
        return null;
    }
	
}
