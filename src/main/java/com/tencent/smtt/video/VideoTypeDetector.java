/*
 * Works out what kind of video a URL points to (MP4, M3U8, QVOD, RTSP or unknown) and records the
 * URL actually reached after redirects. The static detect method first decides by URL form alone
 * for paths starting with "/" and for the qvod, bdhd and rtsp schemes. Otherwise it sends one HTTP
 * GET with the stored user agent and sniffs the start of the body. If that fails, it falls back to
 * the Content-Disposition file name, then the Content-Type, then the final URL's file name.
 * Results are written into the detector, so callers run detect first and then read getVideoType
 * and getRealURL.
 */
package com.tencent.smtt.video;

import android.net.Uri;

import com.tencent.smtt.util.Logger;
import com.tencent.smtt.downloader.SmttRequester;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class VideoTypeDetector
{
  /**
   * Flag 2 is CASE_INSENSITIVE. Group 1 captures an optional opening quote, and \1 demands the
   * same closing quote, so group 2 is the bare name; e.g. attachment; filename="clip.mp4" yields
   * clip.mp4. Only the attachment form is matched, and the value must end the header.
   */
  private static final Pattern CONTENT_DISPOSITION_PATTERN = Pattern.compile("attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$", 2);
  public static final int NETWORK_ERROR = 1;
  public static final int OK = 0;
  private static final String TAG = "VideoTypeDetector";
  public static final int VIDEO_SOURCE_ERROR = 2;
  private String mRealurl;
  private String mUA;
  private String url;
  private IMediaPlayer.VideoType videoType = IMediaPlayer.VideoType.UNKNOW;

  /**
   * The real URL starts equal to the given URL, so getRealURL still returns it when detect decides
   * without any network request.
   */
  public VideoTypeDetector(String url, String userAgent)
  {
    this.url = url;
    this.mRealurl = this.url;
    this.mUA = userAgent;
  }

  /**
   * Returns 0 whenever detection finishes, even if the type stays UNKNOW. It returns 1 on an
   * IOException or when the HTTP context lacks the final host or request, and 2 on any other
   * exception.
   */
  public static int detect(VideoTypeDetector detector)
  {
    // A leading "/" is taken as a local path and no request is made; anything not ending in mp4 or
    // 3gp is classified as M3U8.
    if ((detector.url != null) && (detector.url.startsWith("/")))
    {
      if ((detector.url.trim().toLowerCase().endsWith("mp4")) || (detector.url.trim().toLowerCase().endsWith("3gp")))
      {
        detector.videoType = IMediaPlayer.VideoType.MP4;
        return 0;
      }
      detector.videoType = IMediaPlayer.VideoType.M3U8;
      return 0;
    }
    if ((detector.url != null) && ((detector.url.toLowerCase().startsWith("qvod://")) || (detector.url.toLowerCase().startsWith("bdhd://"))))
    {
      detector.videoType = IMediaPlayer.VideoType.QVOD;
      return 0;
    }
    if ((detector.url != null) && (detector.url.toLowerCase().startsWith("rtsp://")))
    {
      detector.videoType = IMediaPlayer.VideoType.RTSP;
      return 0;
    }

    HttpClient client = SmttRequester.createNewHttpClient(false, 60000, 20000);
    HttpContext context = new BasicHttpContext();
    Uri.decode(detector.url);
    HttpResponse response = null;
    HttpGet get = null;
    InputStream stream = null;
    String contentDisposition = null;
    String contentType = null;
    String decodedUrl = null;
    try
    {
      get = new HttpGet(detector.url);
      Logger.log("VideoTypeDetector", "UA=" + detector.mUA);
      get.setHeader("User-Agent", detector.mUA);
      long startTime = System.currentTimeMillis();
      response = client.execute(get, context);
      Logger.log("VideoTypeDetector", "cost " + (System.currentTimeMillis() - startTime) + "ms to connect video URL");
      // The body charset defaults to UTF-8 so the sniffed bytes below can always be decoded.
      String charset = EntityUtils.getContentCharSet(response.getEntity());
      if ((charset == null) || (charset.trim().equals("")))
        charset = "UTF-8";
      HttpHost host = (HttpHost)context.getAttribute("http.target_host");
      HttpUriRequest request = (HttpUriRequest)context.getAttribute("http.request");
      if ((request == null) || (host == null))
        return 1;
      // the request stored in the context is the last one sent, i.e. after redirects
      String realUrl;
      // A relative final URI, such as /v/a.m3u8, is prefixed with the target host's scheme and
      // authority to form an absolute URL.
      if (request.getURI().isAbsolute())
        realUrl = request.getURI().toString();
      else
        realUrl = host.toURI().toString() + request.getURI().toString();
      Logger.log("VideoTypeDetector", "host:" + host + ",redirect url = " + String.valueOf(request.getURI()) + ",gethost:" + get.getURI().getHost());
      detector.mRealurl = realUrl;
      decodedUrl = Uri.decode(realUrl);
      stream = response.getEntity().getContent();

      // sniff the first bytes of the body
      byte[] buffer = new byte[100];
      // A single read may return fewer than 100 bytes, or -1 at end of stream; both size checks
      // below then simply fail.
      int read = stream.read(buffer);
      // The read must exceed 7 bytes, the length of #EXTM3U, before the playlist marker is tested.
      if ((read > 7) && (new String(buffer, 0, read, charset).trim().toUpperCase().startsWith("#EXTM3U")))
      {
        Logger.log("VideoTypeDetector", "HTTP response content start with #EXTM3U");
        detector.videoType = IMediaPlayer.VideoType.M3U8;
        return 0;
      }
      if (read > 8)
      {
        int ftypIndex = new String(buffer, 0, read, charset).trim().toUpperCase().indexOf("FTYP");
        // In an MP4 file the first box is a 4-byte size followed by ftyp. trim strips leading
        // bytes up to 0x20, so a header 00 00 00 20 f t y p puts FTYP at index 0, while an
        // untrimmed size puts it at 4; hence the 0..4 window.
        if ((ftypIndex >= 0) && (ftypIndex <= 4))
        {
          Logger.log("VideoTypeDetector", "HTTP response content with ftyp atom");
          detector.videoType = IMediaPlayer.VideoType.MP4;
          return 0;
        }
      }
      Header dispositionHeader = response.getFirstHeader("Content-Disposition");
      if (dispositionHeader != null)
      {
        contentDisposition = dispositionHeader.getValue();
        Logger.log("VideoTypeDetector", "contentDisposition = " + contentDisposition);
      }
      else
      {
        Logger.log("VideoTypeDetector", "response header has NOT Content-Disposition");
        contentDisposition = null;
      }
      if ((response.getEntity() != null) && (response.getEntity().getContentType() != null))
      {
        contentType = response.getEntity().getContentType().getValue();
        Logger.log("VideoTypeDetector", "contentType = " + contentType);
      }
      else
      {
        contentType = null;
      }
    }
    catch (IOException e)
    {
      Logger.logException("VideoTypeDetector", e);
      return 1;
    }
    catch (Exception e)
    {
      Logger.logException("VideoTypeDetector", e);
      return 2;
    }
    finally
    {
      // The finally block also runs for the early returns inside the try. Aborting the request,
      // closing the stream, consuming the entity and shutting down the connection manager release
      // the connection on every path, and each close failure is swallowed.
      if (get != null)
        get.abort();
      if (stream != null)
      {
        try
        {
          stream.close();
        }
        catch (Exception e)
        {
        }
      }
      if (response != null)
      {
        try
        {
          response.getEntity().consumeContent();
        }
        catch (Exception e)
        {
        }
      }
      if (client != null)
        client.getConnectionManager().shutdown();
    }

    // guess the type from the file name in Content-Disposition, the content type and the URL
    try
    {
      // This stage runs after the connection is closed and relies only on the header values and
      // URL copied out inside the try.
      if ((contentDisposition != null) && (!contentDisposition.equals("")))
      {
        String fileName = parseContentDisposition(contentDisposition);
        if (fileName != null)
        {
          // lastIndexOf gives -1 when there is no slash, so nameStart is 0 and the whole name is
          // kept; a/b/clip.mp4 gives nameStart 4 and clip.mp4.
          int nameStart = fileName.lastIndexOf('/') + 1;
          if (nameStart > 0)
            fileName = fileName.substring(nameStart);
          if (fileName.toLowerCase().endsWith("m3u8"))
          {
            Logger.log("VideoTypeDetector", "contentDisposition gussFileName = " + fileName);
            detector.videoType = IMediaPlayer.VideoType.M3U8;
            return 0;
          }
          if (fileName.toLowerCase().endsWith("mp4"))
          {
            Logger.log("VideoTypeDetector", "contentDisposition gussFileName = " + fileName);
            detector.videoType = IMediaPlayer.VideoType.MP4;
            return 0;
          }
          if (fileName.toLowerCase().endsWith("3gp"))
          {
            Logger.log("VideoTypeDetector", "contentDisposition gussFileName = " + fileName);
            detector.videoType = IMediaPlayer.VideoType.MP4;
            return 0;
          }
        }
        else
        {
          Logger.log("VideoTypeDetector", "gussFilename==null");
        }
      }
      // Because the test is indexOf greater than 0, mpegurl must follow some prefix, as in
      // application/vnd.apple.mpegurl or audio/x-mpegurl.
      if ((contentType != null) && (contentType.toLowerCase().indexOf("mpegurl") > 0))
      {
        detector.videoType = IMediaPlayer.VideoType.M3U8;
        return 0;
      }
      if (decodedUrl != null)
      {
        int queryStart = decodedUrl.indexOf('?');
        if (queryStart > 0)
          decodedUrl = decodedUrl.substring(0, queryStart);
        if (!decodedUrl.endsWith("/"))
        {
          int nameStart = decodedUrl.lastIndexOf('/') + 1;
          if (nameStart > 0)
          {
            String fileName = decodedUrl.substring(nameStart);
            if ((fileName != null) && (fileName.toLowerCase().endsWith("m3u8")))
            {
              Logger.log("VideoTypeDetector", "url gussFileName = " + fileName);
              detector.videoType = IMediaPlayer.VideoType.M3U8;
              return 0;
            }
            if ((fileName != null) && (fileName.toLowerCase().endsWith("mp4")))
            {
              Logger.log("VideoTypeDetector", "url gussFileName = " + fileName);
              detector.videoType = IMediaPlayer.VideoType.MP4;
              return 0;
            }
            if ((fileName != null) && (fileName.toLowerCase().endsWith("3gp")))
            {
              Logger.log("VideoTypeDetector", "url gussFileName = " + fileName);
              detector.videoType = IMediaPlayer.VideoType.MP4;
              return 0;
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      Logger.logException("VideoTypeDetector", e);
      return 2;
    }
    // No rule matched, which still counts as a successful detection with an unknown type.
    detector.videoType = IMediaPlayer.VideoType.UNKNOW;
    return 0;
  }

  /**
   * Returns the file name from an attachment header, or null if the pattern does not match.
   */
  private static String parseContentDisposition(String contentDisposition)
  {
    try
    {
      Matcher matcher = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
      if (matcher.find())
      {
        return matcher.group(2);
      }
    }
    catch (IllegalStateException e)
    {
    }
    return null;
  }

  public IMediaPlayer.VideoType getVideoType()
  {
    return this.videoType;
  }

  public String getRealURL()
  {
    return this.mRealurl;
  }
}
