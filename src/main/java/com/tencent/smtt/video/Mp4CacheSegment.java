package com.tencent.smtt.video;

/**
 * One byte range [beginPos, endPos) of an MP4 cache download. Kept by identity: it is a map key
 * and a lock, so equals and hashCode are not overridden.
 */
class Mp4CacheSegment
{
	long beginPos;
	long endPos;
	long currentPos;
	long curDownloadStart;
	int status;
	boolean merged;
	String path;
}
