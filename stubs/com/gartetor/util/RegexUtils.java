package com.gartetor.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the framework's pattern helper: tells an http(s) URL and finds an ISBN in text.
 */
public class RegexUtils {
	private static final Pattern URL = Pattern
			.compile("^https?://[\\w-]+(\\.[\\w-]+)*(:\\d+)?([/?#]\\S*)?$", Pattern.CASE_INSENSITIVE);
	private static final Pattern ISBN13 = Pattern.compile("(?<![\\dXx])(97[89](?:-?\\d){10})(?![\\dXx])");
	private static final Pattern ISBN10 = Pattern.compile("(?<![\\dXx])(\\d(?:-?\\d){8}-?[\\dXx])(?![\\dXx])");

	public static boolean checkUrl(String text) {
		return text != null && URL.matcher(text.trim()).matches();
	}

	/** The first 13-digit (978/979) or else 10-digit ISBN in the text, without hyphens; null if none. */
	public static String getISBN(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = ISBN13.matcher(text);
		if (!m.find()) {
			m = ISBN10.matcher(text);
			if (!m.find()) {
				return null;
			}
		}
		return m.group(1).replace("-", "").toUpperCase();
	}
}
