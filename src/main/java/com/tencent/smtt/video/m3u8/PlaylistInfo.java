package com.tencent.smtt.video.m3u8;

/**
 * The attributes of an #EXT-X-STREAM-INF entry of a master playlist.
 */
public class PlaylistInfo
{
	private final int bandwidth;

	PlaylistInfo(int bandwidth)
	{
		this.bandwidth = bandwidth;
	}

	public int getBandWitdh()
	{
		return bandwidth;
	}
}
