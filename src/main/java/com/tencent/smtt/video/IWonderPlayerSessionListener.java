package com.tencent.smtt.video;

/**
 * Result of {@link WonderPlayerSession#prepare}: a code of WonderPlayerSession, or a request to
 * download the player libraries.
 */
public interface IWonderPlayerSessionListener
{
	public void onPrepareFinished(int code);

	public void onRequestDownloadSo(int selectSoType, int downloadSize);
}
