/*
 * Runnable that calls the player's loadCachedMediaFile, so onSurfaceCreated can run that lookup on
 * its own worker thread.
 */
package com.tencent.qqbrowsertv.restruct.video;

final class CachedFileLoader
  implements Runnable
{
  final H5VideoIsolatePlayer videoPlayer;

  CachedFileLoader(H5VideoIsolatePlayer player)
  {
    this.videoPlayer = player;
  }

  @Override
  public final void run()
  {
    this.videoPlayer.loadCachedMediaFile();
  }
}
