package com.tencent.base.util.mime;

import com.tencent.http.body.PrimaryHttpRequest;

/**
 * Extension to MIME type entries that override the standard table; filled by its user.
 */
public final class CustomMimeTypes extends PrimaryHttpRequest.Base
{
  public static CustomMimeTypes instance;
}
