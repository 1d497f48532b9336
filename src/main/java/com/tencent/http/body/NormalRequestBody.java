/*
 * Holds a request body in memory as one byte array that grows with each append. It writes the
 * array to a stream either in a single write or, in background mode, in 4096-byte chunks with a 10
 * ms sleep after each chunk. cancel stops background writing between chunks. totalLength counts
 * the appended bytes, and isValid reports whether that count is non-negative.
 */
package com.tencent.http.body;

import com.tencent.smtt.util.Logger;
import com.tencent.qqbrowsertv.util.StringUtils;
import java.io.IOException;
import java.io.OutputStream;

final class NormalRequestBody
  implements RequestBody
{
  private byte[] data;
  private int totalLength;
  private static int chunkSize = 4096;
  private static int sleepInterval = 10;
  private boolean cancelled = false;

  @Override
  public final int getLength()
  {
    return this.totalLength;
  }

  @Override
  public final boolean isValid()
  {
    return this.totalLength >= 0;
  }

  @Override
  public final void writeTo(OutputStream os) throws IOException, InterruptedException
  {
    writeToBackground(os, false);
  }

  @Override
  public final void append(byte[] data)
  {
    if (data != null)
    {
      if (this.data == null)
        this.data = data;
      else
      {
        // Each append copies both arrays into a new one with the old bytes first, so 5 bytes plus
        // 3 bytes gives an 8-byte array.
        byte[] merged = new byte[this.data.length + data.length];
        System.arraycopy(this.data, 0, merged, 0, this.data.length);
        System.arraycopy(data, 0, merged, this.data.length, data.length);
        this.data = merged;
      }
    }
    // Appends to data and adds to totalLength, so after several calls both cover all arrays.
    // Null adds zero.
    this.totalLength = ((data != null ? data.length : 0) + this.totalLength);
  }

  @Override
  public final String getFileName()
  {
    String name = null;
    if ((this.data != null) && (this.data.length > 0))
    {
      // The text is decoded with the platform charset. The name is the text from index 2 up to two
      // characters before the first "Content-Disposition". For example, in
      // "--XYZ\r\nContent-Disposition" i is 7 and j is 5, which gives "XYZ". The result is null
      // when the marker is at index 3 or below or the slice is empty.
      String cd = new String(this.data);
      int i = cd.indexOf("Content-Disposition");
      if (i > 3)
      {
        int j = i - 2;
        String fileName = cd.substring(2, j);
        if (!StringUtils.isEmpty(fileName))
          name = fileName;
      }
    }
    return name;
  }

  @Override
  public final void cancel()
  {
    this.cancelled = true;
  }

  @Override
  public final byte[] getData()
  {
    return this.data;
  }

  @Override
  public final void writeToBackground(OutputStream os, boolean isBackground) throws IOException, InterruptedException
  {
    Logger.log("PostDataNormalBuf", "=====================sendTo normal new =====================");
    // When os or data is null, nothing is written.
    if ((os != null) && (this.data != null))
      if (isBackground)
      {
        Logger.log("PostDataNormalBuf", "isBackgroudRequest start running");
        int i = 0;
        // Write in chunks, pausing between them, until done or cancelled
        while ((i < this.data.length) && (!this.cancelled))
        {
          Logger.log("PostDataNormalBuf", "isBackgroudRequest running");
          int j = Math.min(chunkSize, this.data.length - i);
          os.write(this.data, i, j);
          i += j;
          if (i < this.data.length)
          {
            Logger.log("PostDataNormalBuf", "this time:" + i + "  total :" + this.data.length);
            Logger.log("PostDataNormalBuf", "isBackgroudRequest will going back");
          }
          // The sleep follows every chunk, including the last one, and an interrupt escapes as
          // InterruptedException.
          Thread.sleep(sleepInterval);
        }
      }
      else
      {
        Logger.log("PostDataNormalBuf", " not isBackgroudRequest running");
        os.write(this.data);
      }
  }
}
