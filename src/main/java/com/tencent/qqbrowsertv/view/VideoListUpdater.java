package com.tencent.qqbrowsertv.view;

import MTT.VideoU;
import MTT.VideoUrlU;

import com.tencent.qqbrowsertv.provider.VideoBasicTable;
import com.tencent.qqbrowsertv.video.VideoBasic;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Fills the video detail dialog from a VideoU; does nothing once the dialog is no longer showing.
 */
final class VideoListUpdater implements Runnable {
  final VideoDetailDialog owner;
  final VideoU video;

  VideoListUpdater(VideoDetailDialog videoDetailDialog, VideoU videoU) {
    owner = videoDetailDialog;
    video = videoU;
  }

  @Override
  public final void run() {
    if (!owner.isShowing())
      return;
    owner.videoInfo = video.getBasicInfo();
    ArrayList urls = video.getUrls();
    // isAscending is true except for variety shows (type 3), which stay newest first; the url
    // list is reversed in place before grouping when ascending.
    owner.isAscending = owner.videoInfo.type != 3;
    if (owner.isAscending)
      Collections.reverse(urls);
    VideoBasicTable
        .saveVideoBasic(owner.getContext().getContentResolver(),
            VideoBasic.fromVideoBasicU(owner.videoInfo));

    int n = urls.size();
    // source group ids of the four episode lists, -1 while unused
    int source1 = -1;
    int source2 = -1;
    int source3 = -1;
    int source4 = -1;
    // Urls are split by source group. Each new group takes the first free of four slots, and urls
    // of a fifth or later group are dropped. E.g. groups 7, 3, 7, 9 go to slots 1, 2, 1, 3.
    for (int i = 0;i < n;i++) {
      VideoUrlU videoUrlU = (VideoUrlU) urls.get(i);
      if (videoUrlU == null) continue;
      int src = videoUrlU.getSrc();
      // Urls of unsupported types are skipped before sourceSelectors is indexed.
      if (!VideoDetailDialog.isTypeSupported(src))
        continue;
      src = VideoDetailDialog.sourceSelectors[src];
      if (source1 == -1 || src == source1) {
        owner.source1Episodes.add(videoUrlU);
        source1 = src;
      } else if (source2 == -1 || src == source2) {
        owner.source2Episodes.add(videoUrlU);
        source2 = src;
      } else if (source3 == -1 || src == source3) {
        owner.source3Episodes.add(videoUrlU);
        source3 = src;
      } else if (source4 == -1 || src == source4) {
        owner.source4Episodes.add(videoUrlU);
        source4 = src;
      }
    }

    // The first of lists 2 to 4 that is the remembered source swaps into slot 1 with its group id
    // and becomes currentSourceList. Otherwise the order stays.
    if (owner.isCurrentSource(owner.source2Episodes)) {
      owner.currentSourceList = owner.source2Episodes;
      owner.source2Episodes = owner.source1Episodes;
      owner.source1Episodes = owner.currentSourceList;
      int swapped = source2;
      source2 = source1;
      source1 = swapped;
    } else if (owner.isCurrentSource(owner.source3Episodes)) {
      owner.currentSourceList = owner.source3Episodes;
      owner.source3Episodes = owner.source1Episodes;
      owner.source1Episodes = owner.currentSourceList;
      int swapped = source3;
      source3 = source1;
      source1 = swapped;
    } else if (owner.isCurrentSource(owner.source4Episodes)) {
      owner.currentSourceList = owner.source4Episodes;
      owner.source4Episodes = owner.source1Episodes;
      owner.source1Episodes = owner.currentSourceList;
      int swapped = source4;
      source4 = source1;
      source1 = swapped;
    }
    // Details are bound first, then the poster and the four group ids (-1 for an unused slot),
    // then the current episode is restored and its group shown.
    owner.layoutMode = owner.videoInfo.type;
    owner.bindVideoDetails(owner.videoInfo.getVideoName(),
        String.valueOf(owner.videoInfo.getScore()), owner.videoInfo.getDirector(),
        owner.videoInfo.getActor(), owner.videoInfo.getBrief());
    owner.bindPosterAndSources(owner.videoInfo.getPicUrl(), source1, source2, source3, source4);
    owner.setSourceGroup(0);
    owner.switchSourceGroup(0);
    owner.restoreCurrentEpisode();
    owner.showEpisodeGroup(owner.getCurrentSourceIndex());
    owner.updatePlayButtonText();
  }
}
