package com.tencent.smtt.video;

import java.net.URI;

/**
 * One media segment of an HLS playlist, saved as mFileFolderPath/mFileName. Kept by identity: it
 * is a map key and a lock, so equals and hashCode are not overridden.
 */
class M3U8CacheSegment
{
	URI mURI;
	double mDuration;
	String mDurationStr;
	int mSectionId;
	String mFileName;
	String mFileFolderPath;
	int mStatus;
	boolean mUsingBufferCache;
	int mErrorCode;
}
