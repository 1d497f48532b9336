/*
 * Thrown by PlayList.parse for bad durations or URIs, read errors and empty input.
 */
package com.tencent.smtt.video.m3u8;

public class ParseException extends Exception
{
	public ParseException(String message)
	{
		super(message);
	}
}
