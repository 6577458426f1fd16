/*
 * Turns the server's XML into an AdHead or a list of AdBody in one generic pull-parser pass. Each
 * element with the item name starts a new map, and each later start tag stores its text in that
 * map under its own tag name. Missing or blank fields fall back to defaults. Any failure is logged
 * and returns null instead of throwing.
 */
package com.ads.adlib_android;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析广告头和广告体. The head is
 * {@code <ad><adid/><position/><type/><message/><url/></ad>}, the bodies are
 * {@code <bodies><body><id/><type/><width/><desc/><data/><text/><size/><pkgname/><pkguri/><downloaduri/><clickurl/><feeuri/></body>...</bodies>}.
 */
public final class AdParser
{
	private static String	LOG_TAG	= "parser";

	/** Returns null when the head cannot be read. */
	public static AdHead parseHead(String xml)
	{
		try
		{
			// Takes the first ad element; XML without one throws IndexOutOfBoundsException, which
			// the catch below handles.
			Map<String, String> item = parse(xml, "ad").get(0);
			AdHead head = new AdHead();
			// adid has no default, so missing or non-numeric text throws and the whole head
			// becomes null.
			head.adId = Integer.parseInt(item.get("adid"));
			head.position = Integer.parseInt(value(item, "position", "0"));
			head.type = value(item, "type", "");
			head.message = value(item, "message", "");
			head.url = value(item, "url", "");
			return head;
		} catch (Exception e)
		{
			AdSdkUtils.logError(LOG_TAG, "parseHead() -- " + e);
			return null;
		}
	}

	/** Returns null when the bodies cannot be read. */
	public static List<AdBody> parseBodies(String xml)
	{
		try
		{
			List<AdBody> bodies = new ArrayList<AdBody>();
			for (Map<String, String> item : parse(xml, "body"))
			{
				AdBody body = new AdBody();
				body.id = value(item, "id", "");
				body.type = value(item, "type", "");
				// A non-numeric width or size throws, which makes the whole list null, not just
				// this body.
				body.widthPercent = Integer.parseInt(value(item, "width", "100"));
				body.imageDesc = value(item, "desc", "");
				body.imageData = value(item, "data", "");
				body.text = value(item, "text", "");
				body.textSize = Integer.parseInt(value(item, "size", "14"));
				body.pkgName = value(item, "pkgname", "");
				body.pkgUri = value(item, "pkguri", "");
				body.downloadUri = value(item, "downloaduri", "");
				body.clickUrl = value(item, "clickurl", "");
				body.feeUri = value(item, "feeuri", "");
				bodies.add(body);
			}
			return bodies;
		} catch (Exception e)
		{
			AdSdkUtils.logError(LOG_TAG, "parseBodies() -- " + e);
			return null;
		}
	}

	private static String value(Map<String, String> item, String name, String defaultValue)
	{
		String value = item.get(name);
		// Trims the text: " 42 " gives "42", and a value that is only whitespace gives the
		// default.
		return value == null || value.trim().equals("") ? defaultValue : value.trim();
	}

	/** The text of the children of each element with the given name, by child name */
	private static List<Map<String, String>> parse(String xml, String itemName) throws Exception
	{
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		Map<String, String> item = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
		{
			if (event != XmlPullParser.START_TAG)
			{
				continue;
			}
			// A start tag with the item name opens a new map even when it is nested inside another
			// item.
			if (parser.getName().equals(itemName))
			{
				item = new HashMap<String, String>();
				items.add(item);
			}
			else if (item != null)
			{
				// nextText reads up to the matching end tag and throws if the child has its own
				// elements. A repeated child name overwrites the earlier value. Tags before the
				// first item are skipped, and tags after an item closes still go into it until the
				// next item starts.
				item.put(parser.getName(), parser.nextText());
			}
		}
		return items;
	}
}
