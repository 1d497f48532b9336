/*
 * Picks a video decode type by priority: a forced type first, then the WonderPlayerManager
 * setting, then the remote type, and otherwise SOFTWARE, with UNKNOW meaning "not set" at each
 * level. support() accepts SOFTWARE on any CPU that MediaPlayerSelector approves. It accepts
 * HARDWARE only there and only when the remote type is also HARDWARE.
 */
package com.tencent.smtt.video;

public class DecodeTypeSelector
{
	private IMediaPlayer.DecodeType remoteDecodeType = IMediaPlayer.DecodeType.UNKNOW;
	private IMediaPlayer.DecodeType forceDecodeType = IMediaPlayer.DecodeType.UNKNOW;
	
	/**
	 * hardwareAbility is accepted but not stored or used.
	 */
	public  DecodeTypeSelector(int hardwareAbility)
	{	
	}
	
	public  void setRemoteDecodeType(IMediaPlayer.DecodeType decodeType)
	{
		remoteDecodeType = decodeType;
	}
		
	public  void forceDecodeType(IMediaPlayer.DecodeType decodeType)
	{
		forceDecodeType = decodeType;
	}
	
	public  IMediaPlayer.DecodeType getDecodeType()
	{
		if(forceDecodeType != IMediaPlayer.DecodeType.UNKNOW)
		{
			return forceDecodeType;
		}
		
		IMediaPlayer.DecodeType localDecodeType = WonderPlayerManager.getInstance().getVideoDecodeTypeSetting();
		if(localDecodeType != IMediaPlayer.DecodeType.UNKNOW)
		{
			return localDecodeType;
		}
		
		if(remoteDecodeType != IMediaPlayer.DecodeType.UNKNOW)
		{
			return remoteDecodeType;
		}
		
		return IMediaPlayer.DecodeType.SOFTWARE;
	}
	
	public  boolean support(IMediaPlayer.DecodeType decodeType)
	{
		boolean ret = false;
		if(MediaPlayerSelector.isWonderPlayerSupportCPU())
		{
			if(decodeType == IMediaPlayer.DecodeType.SOFTWARE)
			{
				ret = true;
			}
			else if(remoteDecodeType == IMediaPlayer.DecodeType.HARDWARE && decodeType == IMediaPlayer.DecodeType.HARDWARE)
			{
				ret = true;
			}
		}
		return ret;
	}
  }
