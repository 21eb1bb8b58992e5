package com.zalledex.ringtong;

import android.os.Environment;

/**
 * In-memory settings that the settings screen reads and writes; the preference store keeps them
 * between launches.
 */
public class GlobalSetting {
	/** "1" when a tap on a sound opens the editor, "0" when it previews it. */
	public static String isEdit = "1";
	public static boolean isLastFolder = true;

	public static String music_path = defaultPath("media/audio/music");
	public static String ringtone_path = defaultPath("media/audio/ringtones");
	public static String alarm_path = defaultPath("media/audio/alarms");
	public static String notification_path = defaultPath("media/audio/notifications");

	private static String defaultPath(String folder) {
		return Environment.getExternalStorageDirectory() + "/" + folder;
	}
}
