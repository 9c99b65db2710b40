/*
 * Formats a millisecond count as zero-padded minutes:seconds, optionally with .mmm milliseconds
 * (75250 gives 01:15.250), and cuts a slash-separated path back to its folder.
 */
package com.tellavel.tools.mp4cutter.custom;

public class MyUtils {
	public static String convertToClock(int miliseconds, boolean showMs) {
		int s = miliseconds / 1000;
		int h = s / 3600;
		int m = (s - h * 3600) / 60;
		s = s - h * 3600 - m * 60;
		String out = String.format("%02d:%02d", m, s);
		if (showMs) {
			out += String.format(".%03d", miliseconds % 1000);
		}
		return out;
	}

	public static String getFolder(String data) {
		int last = data.lastIndexOf("/");
		return data.substring(0, last);
	}
}
