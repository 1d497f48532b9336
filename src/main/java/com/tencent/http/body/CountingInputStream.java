package com.tencent.http.body;

import java.io.IOException;
import java.io.InputStream;

public final class CountingInputStream
{
  public InputStream stream;
  private boolean counting;
  public int count;

  public CountingInputStream(InputStream stream)
  {
    this.stream = stream;
    counting = true;
    count = 0;
  }

  public final InputStream getStream()
  {
    return stream;
  }

  /**
   * Always reads into b starting at offset 0, for at most length bytes.
   */
  public final int read(byte[] b, int length) throws IOException
  {
    int bytesRead = stream.read(b, 0, length);
    // counting is only set, to true, in the constructor, so every read's byte count is added.
    if (counting && bytesRead > 0)
      count = bytesRead + count;
    return bytesRead;
  }

  public final void close()
  {
    try
    {
      stream.close();
    }
    catch (Throwable thrown)
    {
      // Rethrows close failures unchecked, so callers need not handle IOException.
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows any throwable (including checked exceptions) without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
