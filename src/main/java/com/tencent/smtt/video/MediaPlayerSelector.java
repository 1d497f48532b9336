/*
 * Holds the inputs of one decision. setVideoType and forcePlayerType store them, getPlayerType
 * resolves them with a forced type taking precedence, and the static createPlayer turns the result
 * into an IMediaPlayer.
 */
package com.tencent.smtt.video;

import com.solletia.player.core.player.NativePlayerWrapper;

/**
 * Picks the player for a video: the P2P player for QVOD sources, the system player for RTSP and
 * for CPUs the native player does not support, the native player otherwise.
 */
public class MediaPlayerSelector
{
	private IMediaPlayer.PlayerType forcedPlayerType = null;
	private IMediaPlayer.VideoType videoType = IMediaPlayer.VideoType.UNKNOW;

	public static boolean isWonderPlayerSupportCPU()
	{
		// Only these five codes count as supported. Every other code returns false and sends
		// playback to the system player.
		switch (WonderInit.getCPUTypeWrapper())
		{
			case 5:
			case 9:
			case 17:
			case 33:
			case 6:
				return true;
			default:
				return false;
		}
	}

	public static IMediaPlayer createPlayer(IMediaPlayer.PlayerType playerType)
	{
		switch (playerType)
		{
			case SYSTEM_PLAYER:
				return new SystemMediaPlayer();
			case WONDER_PLAYER:
				return new WonderPlayer();
			case QVOD_PLAYER:
				// Unlike the other branches, this one does not construct an object; it returns
				// whatever getInstance gives.
				return NativePlayerWrapper.getInstance();
			default:
				return null;
		}
	}

	public boolean support(IMediaPlayer.PlayerType playerType)
	{
		if (playerType == IMediaPlayer.PlayerType.WONDER_PLAYER)
			return isWonderPlayerSupportCPU();
		return true;
	}

	public IMediaPlayer.PlayerType getPlayerType()
	{
		if (forcedPlayerType != null)
			return forcedPlayerType;
		// This check comes before the CPU test, so a QVOD video gets the P2P player even on an
		// unsupported CPU.
		if (videoType == IMediaPlayer.VideoType.QVOD)
			return IMediaPlayer.PlayerType.QVOD_PLAYER;
		if (videoType == IMediaPlayer.VideoType.RTSP || !isWonderPlayerSupportCPU())
			return IMediaPlayer.PlayerType.SYSTEM_PLAYER;
		return IMediaPlayer.PlayerType.WONDER_PLAYER;
	}

	public void forcePlayerType(IMediaPlayer.PlayerType playerType)
	{
		forcedPlayerType = playerType;
	}

	public void setVideoType(IMediaPlayer.VideoType videoType)
	{
		this.videoType = videoType;
	}
}
