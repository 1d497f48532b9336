package com.tencent.qqbrowsertv.view;

import MTT.VideoUrlU;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders the episodes of a variety show by their date (setNum as yyyyMMdd) in the detail page's
 * direction: oldest first when ascending, newest first otherwise. Episodes without a date come
 * last, in setNum order.
 */
final class EpisodeComparator implements Comparator<VideoUrlU> {
    private final VideoDetailDialog owner;

    EpisodeComparator(VideoDetailDialog owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(VideoUrlU a, VideoUrlU b) {
        Date first = VideoDetailDialog.parseDate(a.setNum);
        Date second = VideoDetailDialog.parseDate(b.setNum);
        if (first == null || second == null) {
            if (first != second) {
                return first == null ? 1 : -1;
            }
            return a.setNum.compareTo(b.setNum);
        }
        return owner.isAscending ? first.compareTo(second) : second.compareTo(first);
    }
}
