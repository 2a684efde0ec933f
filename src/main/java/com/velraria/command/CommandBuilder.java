/*
 * Builds the text command lines that CameraRecordSdk sends. Each line is an action name followed
 * by "-flag value" pairs. The class also maps resolution codes to frame rectangles.
 */
package com.velraria.command;

import android.graphics.Rect;

public class CommandBuilder {
	public static String checkUserCommand(String password) {
		return "authcfg -act checkuser -passwd " + password;
	}

	public static String snapCommand(int quality) {
		return "snapcfg -act snap -qval " + quality;
	}

	public static String talkConfigCommand(int speed, int speech) {
		return "talkcfg -act set -speed " + speed + " -speech " + speech;
	}

	public static String replayListCommand(String year, String month,
			String day, String hour) {
		// A null day with a non-null hour skips both early returns, so the last branch
		// concatenates "-day null".
		if (hour == null && day == null)
			return "replay -act list -year " + year + " -month " + month;
		if (hour == null)
			return "replay -act list -year " + year + " -month " + month
					+ " -day " + day;
		return "replay -act list -year " + year + " -month " + month + " -day "
				+ day + " -hour " + hour;
	}

	public static String replayPlayCommand(String year, String month,
			String day, String hour, String minute, String second) {
		return "replay -act play  -year " + year + " -month " + month + " -day "
				+ day + " -hour " + hour + " -min " + minute + " -sec "
				+ second + " -buffmode 0 -duration 0";
	}

	public static String audioVolumeCommand(int percent) {
		// Clamps to 1..31: 0 becomes 1, and 100 becomes 31.
		if (percent > 31) {
			percent = 31;
		} else if (percent < 1) {
			percent = 1;
		}
		return "audiocfg -act set -outputvol " + percent;
	}

	public static Rect resolutionRect(int resolution) {
		Rect rect = new Rect();
		// Each step from code 1 to 3 halves the width and height. Any other code leaves the new
		// Rect at its default all-zero bounds.
		switch (resolution) {
		case 1:// 720p
			rect.set(0, 0, 1280, 720);
			break;
		case 2:
			rect.set(0, 0, 640, 360);
			break;
		case 3:
			rect.set(0, 0, 320, 180);
			break;
		}
		return rect;
	}
	
	public static String replayStopCommand()
	{
		return "replay -act stop";
	}
	
	public static String replayPauseCommand()
	{
		return "replay -act pause";
	}
	
	public static String replayContCommand()
	{
		return "replay -act cont";
	}
}
