package com.zalledex.ringtong;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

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

	/** Reads the stored settings back; a field keeps its value where nothing is stored. */
	public static void load(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		isEdit = prefs.getString("action_list_preference", isEdit);
		isLastFolder = prefs.getBoolean("is_folder_preference", isLastFolder);
		music_path = prefs.getString("music_folder_preference", music_path);
		ringtone_path = prefs.getString("ringtone_folder_preference", ringtone_path);
		alarm_path = prefs.getString("alarm_folder_preference", alarm_path);
		notification_path = prefs.getString("notification_folder_preference", notification_path);
	}
}
