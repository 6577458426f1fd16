package com.ixrilix.android.ads;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 广告服务器返回数据的解析: the reply is one element with a child per value that fill sets,
 * named as in NAMES, e.g. {@code <ad><adFormat>png</adFormat><imgAddr>http://…</imgAddr></ad>}.
 */
public final class AdHead {
	/** The children in the order of fill's arguments. */
	private static final String[] NAMES = { "adTitle", "adFormat", "clickUrl", "actevtId",
			"impressionUrl", "title", "fcValue", "description", "clickTarget", "phone", "picUrl",
			"imgAddr", "logUrl", "extraP", "htmlContent", "width", "height", "duration",
			"startTime", "endTime", "interval", "delay", "tag", "fullScreenImgAddr", "closeUrl",
			"cornerUrl", "extraData", "videoAddr", "landingUrl", "deeplink", "packageName" };

	/**
	 * Never cleared, so a name missing from a later reply keeps its value from an earlier parse.
	 */
	private final HashMap<String, String> values = new HashMap<String, String>();
	private AdLogger logger;

	public void setLogger(AdLogger logger) {
		this.logger = logger;
	}

	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "utf-8");
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			// Depth 2 is a direct child of the root element, so the root itself and anything
			// nested deeper are not stored.
			if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
				String name = parser.getName();
				// A name that appears twice keeps its last value, trimmed.
				values.put(name, parser.nextText().trim());
			}
		}
		if (logger != null) {
			logger.debug(Utils.concatString("AdHead: ", values.size(), " values"));
		}
	}

	/** Sets each buffer to its value of the reply, empty when the reply has none. */
	public void fill(StringBuffer... slots) {
		// fill(a, b) sets a to adTitle and b to adFormat. Slots beyond the 31 names are left
		// untouched.
		for (int i = 0; i < slots.length && i < NAMES.length; i++) {
			String value = values.get(NAMES[i]);
			slots[i].setLength(0);
			slots[i].append(value == null ? "" : value);
		}
	}
}
