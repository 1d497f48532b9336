/*
 * Base class for HTTP requesters. Subclasses supply execute and cancel, while this class keeps the
 * status code, the timeouts and the retry, redirect and cache flags they read. parseContentType
 * turns a Content-Type header into a MimeType, and when the header is null it uses the file
 * extension of the url instead. Call prepare before reusing an instance so that an old status code
 * is not read as the new one.
 */
package com.tencent.http.body;

import com.tencent.smtt.util.Logger;
import com.tencent.smtt.util.MimeType;
import com.tencent.base.util.mime.CustomMimeTypes;
import com.tencent.base.util.mime.MimeTypeMap;
import java.util.regex.Pattern;

public abstract class HttpRequest
{
  protected int statusCode;
  protected int connectTimeout = 30000;
  protected int readTimeout = 20000;
  protected boolean retryEnabled = true;
  protected boolean followRedirects = true;
  protected boolean useCache = false;

  public final int getStatusCode()
  {
    return this.statusCode;
  }

  public final void setStatusCode(int code)
  {
    this.statusCode = code;
  }

  public final void setConnectTimeout(int time)
  {
    this.connectTimeout = time;
  }

  /** Clears the status of an earlier request before a new one. */
  public final void prepare()
  {
    this.statusCode = 0;
  }

  public abstract TaskResponse execute(TaskHeader header);

  public final void enableRetry()
  {
    this.retryEnabled = true;
  }

  public abstract void cancel();

  /**
   * The result starts as text/html with no charset, and only the parts found in contentType
   * overwrite that default. So a null header with no usable extension, or a blank header, yields
   * text/html.
   */
  protected static MimeType parseContentType(String contentType, String url)
  {
    if (contentType == null)
    {
      // Guess the content type from the file extension in the url
      String ext = "";
      if ((url != null) && (url.length() > 0))
      {
        int i = url.lastIndexOf('?');
        if (i > 0)
          url = url.substring(0, i);
        int j = url.lastIndexOf('/');
        if (j >= 0)
          url = url.substring(j + 1);
        // The extension is taken only from a segment made up of letters, digits and _ . - ( ) % [
        // ]; any other segment leaves ext empty.
        if ((url.length() > 0) && (Pattern.matches("[a-zA-Z_0-9\\.\\-\\(\\)\\%\\[\\]]+", url)))
        {
          int k = url.lastIndexOf('.');
          if (k >= 0)
            ext = url.substring(k + 1);
        }
      }
      if (ext != null)
      {
        // The shared custom table is created on first use with two entries, and it is consulted
        // before the general MimeTypeMap.
        if (CustomMimeTypes.instance == null)
        {
          CustomMimeTypes.instance = new CustomMimeTypes();
          CustomMimeTypes.instance.mimeTypes.put("3gp", "video/3gpp");
          CustomMimeTypes.instance.mimeTypes.put("chm", "text/plain");
        }
        CustomMimeTypes customTypes = CustomMimeTypes.instance;
        String contentTypeFromUrl = null;
        if (ext.length() > 0)
          contentTypeFromUrl = (String) customTypes.mimeTypes.get(ext.toLowerCase());
        // When ext is empty, neither lookup runs and contentTypeFromUrl stays null, which leaves
        // the text/html default in place.
        if (contentTypeFromUrl == null)
        {
          MimeTypeMap mimeTypeMap = MimeTypeMap.getInstance();
          if (ext.length() > 0)
            contentTypeFromUrl = (String) mimeTypeMap.mimeTypes.get(ext.toLowerCase());
        }
        Logger.log("Requester", "Get content-type from url - " + ext + " : " + contentTypeFromUrl);
        contentType = contentTypeFromUrl;
      }
    }
    MimeType mimeTypeResult = new MimeType("text", "html", null);
    if (contentType != null)
    {
      String originalType = contentType.trim();
      if (!"".equals(originalType))
      {
        String mediaType = null;
        String parameters = null;
        // The header is split at its first ';' into the media type and the parameter text.
        int indexOf = originalType.indexOf(';');
        if (indexOf != -1)
        {
          mediaType = originalType.substring(0, indexOf);
          parameters = originalType.substring(indexOf + 1);
        }
        else
        {
          mediaType = originalType;
        }
        if (mediaType != null)
        {
          int indexOf2 = mediaType.indexOf('/');
          if (indexOf2 != -1)
          {
            // For example, "application/json" gives type application and subtype json.
            mimeTypeResult.type = mediaType.substring(0, indexOf2);
            mimeTypeResult.subtype = mediaType.substring( indexOf2 + 1);
          }
          else
          {
            // Without a slash only type is set; subtype keeps "html".
            mimeTypeResult.type = mediaType;
          }
        }
        if (parameters != null)
        {
          // The value of the charset parameter becomes the charset. Example: "text/plain;
          // charset=UTF-8" gives text, plain, UTF-8.
          for (String param : parameters.split(";"))
          {
            int indexOf3 = param.indexOf('=');
            // Parameter names are trimmed and compared without regard to case, and the first
            // charset found wins.
            if ((indexOf3 != -1) && "charset".equalsIgnoreCase(param.substring(0, indexOf3).trim()))
            {
              mimeTypeResult.charset = param.substring(indexOf3 + 1).trim();
              break;
            }
          }
        }
      }
    }

    return mimeTypeResult;
  }

  public static abstract interface Marker
  {
  }
}
