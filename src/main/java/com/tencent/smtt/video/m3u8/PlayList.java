/*
 * Parses m3u8 text line by line. Values from #EXTINF and #EXT-X-STREAM-INF are held until the next
 * URI line turns them into an Element. choiceM3U8BandWidth then scans the parsed elements to pick
 * one variant.
 */
package com.tencent.smtt.video.m3u8;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An m3u8 playlist: its URI lines in file order. #EXTINF gives the next URI its duration and
 * #EXT-X-STREAM-INF its bandwidth; other tags and comments are skipped.
 */
public class PlayList
{
	private static final Pattern BANDWIDTH = Pattern.compile("BANDWIDTH=(\\d+)");

	private final List elements;

	private PlayList(List elements)
	{
		this.elements = elements;
	}

	public List getElements()
	{
		return elements;
	}

	public static PlayList parse(Reader reader) throws ParseException
	{
		List elements = new ArrayList();
		BufferedReader in = new BufferedReader(reader);
		// -1 and null mean "no #EXTINF seen". A URI with no #EXTINF before it keeps duration -1.
		double duration = -1;
		String durationStr = null;
		PlaylistInfo info = null;
		int lineNumber = 0;
		try
		{
			for (String line = in.readLine(); line != null; line = in.readLine())
			{
				lineNumber++;
				line = line.trim();
				// A byte-order mark on the first line would hide a tag and make that line parse as
				// a URI.
				if (lineNumber == 1 && line.startsWith("\uFEFF"))
					line = line.substring(1);
				if (line.length() == 0)
					continue;
				if (line.startsWith("#EXTINF:"))
				{
					String value = line.substring("#EXTINF:".length());
					int comma = value.indexOf(',');
					// Takes the text up to the first comma. For example, "#EXTINF:9.96,title"
					// gives "9.96" and 9.96.
					durationStr = (comma >= 0 ? value.substring(0, comma) : value).trim();
					try
					{
						duration = Double.parseDouble(durationStr);
					}
					catch (NumberFormatException e)
					{
						throw new ParseException("bad duration at line " + lineNumber + ": " + line);
					}
				}
				else if (line.startsWith("#EXT-X-STREAM-INF:"))
				{
					Matcher m = BANDWIDTH.matcher(line);
					// A missing BANDWIDTH gives 0, so such a variant still competes and wins in
					// lowest mode.
					info = new PlaylistInfo(m.find() ? Integer.parseInt(m.group(1)) : 0);
				}
				else if (!line.startsWith("#"))
				{
					URI uri;
					try
					{
						// Encoding spaces lets such lines pass the URI constructor. Any other
						// illegal character still ends in ParseException.
						uri = new URI(line.replace(" ", "%20"));
					}
					catch (Exception e)
					{
						throw new ParseException("bad uri at line " + lineNumber + ": " + line);
					}
					elements.add(new Element(uri, duration, durationStr, info));
					// The pending values are reset so that each tag applies to one URI only.
					duration = -1;
					durationStr = null;
					info = null;
				}
			}
		}
		catch (IOException e)
		{
			throw new ParseException(e.toString());
		}
		// lineNumber also counts blank lines, so only input with no lines fails. A file holding
		// only tags gives an empty list.
		if (lineNumber == 0)
			throw new ParseException("empty playlist");
		return new PlayList(elements);
	}

	/**
	 * Picks a variant of a master playlist: mode 1 the highest bandwidth, any other mode the
	 * lowest. Returns null when no element has a bandwidth.
	 */
	public static Element choiceM3U8BandWidth(List elements, int mode)
	{
		Element chosen = null;
		for (int i = 0; i < elements.size(); i++)
		{
			Element e = (Element) elements.get(i);
			if (e.getPlayListInfo() == null)
				continue;
			int bw = e.getPlayListInfo().getBandWitdh();
			// The strict comparison keeps the earlier element on a tie. With bandwidths 800000,
			// 1200000 and 1200000 in mode 1, the second element wins.
			if (chosen == null
					|| (mode == 1 ? bw > chosen.getPlayListInfo().getBandWitdh()
							: bw < chosen.getPlayListInfo().getBandWitdh()))
				chosen = e;
		}
		return chosen;
	}
}
