/*
 * Declares the native-player backend: initialise for a player type, load the software, hardware or
 * QVOD libraries, check whether a DecodeType needs a library download, and report downloads
 * through an IDownloadLibsListener.
 */
package com.tencent.smtt.video;

/**
 * Loads the native player libraries and picks the decode type.
 */
public interface IWonderPlayerBackend
{
	public int init(int playerType);

	public IMediaPlayer.DecodeType getDecodeType();

	public IMediaPlayer.DecodeType getLastDecodeType();

	public int loadSwLibs();

	public int loadHwLibs();

	public int loadQVODLibs();

	public int realLoadLibs();

	public int needDownloadLibs(IMediaPlayer.DecodeType decodeType);

	public void stopDownloadLibs();

	public boolean canPlay();

	public boolean forceUpdateLibs();

	public void setDownloadLibslistener(IDownloadLibsListener downloadLibslistener);
}
