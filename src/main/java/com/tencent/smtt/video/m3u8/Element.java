package com.tencent.smtt.video.m3u8;

import java.net.URI;

/**
 * One URI line of a playlist: a media segment with its #EXTINF duration, or a variant playlist
 * with its #EXT-X-STREAM-INF info.
 */
public class Element
{
	private final URI uri;
	private final double duration;
	private final String durationStr;
	private final PlaylistInfo playlistInfo;

	Element(URI uri, double duration, String durationStr, PlaylistInfo playlistInfo)
	{
		this.uri = uri;
		this.duration = duration;
		this.durationStr = durationStr;
		this.playlistInfo = playlistInfo;
	}

	public URI getURI()
	{
		return uri;
	}

	public double getDuration()
	{
		return duration;
	}

	public String getDurationStr()
	{
		return durationStr;
	}

	/** Null for a media segment. */
	public PlaylistInfo getPlayListInfo()
	{
		return playlistInfo;
	}
}
