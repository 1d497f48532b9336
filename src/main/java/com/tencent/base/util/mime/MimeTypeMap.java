/*
 * Lazily built singleton that maps common file extensions to MIME types, filled once from a flat
 * table in the private constructor.
 */
package com.tencent.base.util.mime;

import com.tencent.http.body.PrimaryHttpRequest;

/**
 * The standard table of file extensions to MIME types.
 */
public final class MimeTypeMap extends PrimaryHttpRequest.Base
{
  private static MimeTypeMap instance;

  private MimeTypeMap()
  {
    // Holds extension and type pairs in one array; the length must stay even, or the table[i + 1]
    // read goes past the end.
    String[] table = {
        "mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp", "flv", "video/x-flv",
        "mkv", "video/x-matroska", "avi", "video/x-msvideo", "mov", "video/quicktime",
        "webm", "video/webm", "ts", "video/mp2t", "m3u8", "application/vnd.apple.mpegurl",
        "mp3", "audio/mpeg", "aac", "audio/aac", "html", "text/html", "htm", "text/html",
        "txt", "text/plain", "css", "text/css", "js", "application/javascript",
        "json", "application/json", "xml", "text/xml", "png", "image/png", "jpg", "image/jpeg",
        "jpeg", "image/jpeg", "gif", "image/gif", "apk", "application/vnd.android.package-archive",
        "zip", "application/zip"};
    // Stepping by two visits each extension: i = 0 maps mp4 to video/mp4, and i = 2 maps m4v to
    // video/mp4.
    for (int i = 0; i < table.length; i += 2)
      this.mimeTypes.put(table[i], table[i + 1]);
  }

  /**
   * synchronized makes the null check and the construction atomic, so concurrent first callers
   * share one instance.
   */
  public static synchronized MimeTypeMap getInstance()
  {
    if (instance == null)
      instance = new MimeTypeMap();
    return instance;
  }
}
