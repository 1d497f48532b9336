/*
 * Contract for a request body that collects bytes through append and writes them to an output
 * stream, either directly or in background mode.
 */
package com.tencent.http.body;

import java.io.IOException;
import java.io.OutputStream;

public interface RequestBody
{
  void append(byte[] data);

  byte[] getData();

  int getLength();

  String getFileName();

  boolean isValid();

  void cancel();

  void writeTo(OutputStream os) throws IOException, InterruptedException;

  void writeToBackground(OutputStream os, boolean isBackground) throws IOException, InterruptedException;
}
