/*
 * Callbacks for a library download: start with its total length, progress as a percent, and finish
 * with an error code, each also given a loader argument.
 */
package com.tencent.smtt.video;

public interface IDownloadLibsListener
{
	public void onDownloadStart(IDownloadLibsListener loader, int totalLength);
    public void onDownloadProgress(IDownloadLibsListener loader, int percent);
    public void onDownloadFinished(IDownloadLibsListener loader, int errorCode);
}
