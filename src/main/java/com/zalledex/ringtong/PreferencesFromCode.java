/*
 * Builds a settings screen in code with four kinds of entry: a list of default actions, a check
 * box, and four folder entries for music, ringtone, alarm and notification. GlobalSetting is
 * loaded first, and its static fields supply each entry's default value and summary. Change
 * listeners and activity results write new choices back into those same fields. Tapping a folder
 * entry starts BrowseFolder for a result with a distinct "type" extra. The path it returns becomes
 * that entry's summary and is committed to shared preferences under the entry's key.
 */
package com.zalledex.ringtong;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.zalledex.ringtong.filebrowser.BrowseFolder;

public class PreferencesFromCode extends PreferenceActivity {
	static final String TAG = "PreferencesFromCode";

	/**
	 * Request codes tell onActivityResult which folder entry launched BrowseFolder. They differ
	 * from the "type" extras sent to BrowseFolder; for example, alarm uses request code 2 but type
	 * 4.
	 */
	private static final int MUSIC_CODE = 0;
	private static final int RINGTONE_CODE = 1;
	private static final int ALARM_CODE = 2;
	private static final int NOTIFICATION_CODE = 3;

	/**
	 * Each folder entry keeps its Intent and PreferenceScreen in fields filled by
	 * createPreferenceHierarchy. Click handling matches the tapped preference against these fields
	 * by identity, and result handling updates the matching summary.
	 */
	Intent musicIntent;
	PreferenceScreen musicIntentPref;
	Intent ringtoneIntent;
	PreferenceScreen ringtoneIntentPref;
	Intent alarmIntent;
	PreferenceScreen alarmIntentPref;
	Intent notificationIntent;
	PreferenceScreen notificationIntentPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loading has to come before the hierarchy is built, because createPreferenceHierarchy
		// reads GlobalSetting fields for defaults and summaries.
		GlobalSetting.load(this);

		setPreferenceScreen(createPreferenceHierarchy());
		// Lookup by key works only after setPreferenceScreen has installed the hierarchy, and the
		// key must match the one set in createPreferenceHierarchy.
		ListPreference headListPref = (ListPreference) findPreference("action_list_preference");
		headListPref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// The chosen entry value is copied into GlobalSetting at once; returning
						// true lets the preference keep and store the new value.
						GlobalSetting.isEdit = newValue.toString();
						return true;
					}
				});
		CheckBoxPreference browsePref = (CheckBoxPreference) findPreference("is_folder_preference");
		browsePref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// The check box passes a Boolean, so equals(true) autoboxes and yields
						// true only when the box is now checked.
						GlobalSetting.isLastFolder = newValue.equals(true);
						return true;
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The toast is shown on every destroy, whether or not any setting changed.
		Toast.makeText(this, R.string.setting_success, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns a root screen with one category that holds all six entries. It also fills the eight
	 * folder fields, so it must run before any click or result callback.
	 */
	private PreferenceScreen createPreferenceHierarchy() {
		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);

		PreferenceCategory basedPrefCat = new PreferenceCategory(this);
		basedPrefCat.setTitle(R.string.default_setting_text);
		root.addPreference(basedPrefCat);

		ListPreference headListPref = new ListPreference(this);
		headListPref.setEntries(R.array.defaultAction);
		headListPref.setEntryValues(R.array.defaultActionValues);
		headListPref.setDialogTitle(R.string.action_title_text_preferences);
		headListPref.setKey("action_list_preference");
		headListPref.setTitle(R.string.title_action_text_preferences);
		headListPref.setSummary(R.string.summary_action_text_preferences);
		// A key with no stored value starts from whatever GlobalSetting held after loading.
		headListPref.setDefaultValue(GlobalSetting.isEdit);
		basedPrefCat.addPreference(headListPref);

		CheckBoxPreference browsePref = new CheckBoxPreference(this);
		browsePref.setKey("is_folder_preference");
		browsePref.setTitle(R.string.title_browse_folder_preference);
		browsePref.setSummary(R.string.summary_browse_folder_preference);
		browsePref.setDefaultValue(GlobalSetting.isLastFolder);
		basedPrefCat.addPreference(browsePref);

		// Folder pickers: each opens BrowseFolder with its media type
		musicIntentPref = getPreferenceManager().createPreferenceScreen(this);
		musicIntent = new Intent();
		musicIntent.setClass(this, BrowseFolder.class);
		// Each folder entry sends a distinct "type" extra: music 1, ringtone 2, notification 3 and
		// alarm 4.
		musicIntent.putExtra("type", 1);

		// The screen carries its intent, but the launch is done in onPreferenceTreeClick with
		// startActivityForResult so that the chosen path comes back here.
		musicIntentPref.setIntent(musicIntent);
		musicIntentPref.setKey("music_folder_preference");
		musicIntentPref.setTitle(R.string.title_music_intent_preference);
		// The summary shows the current path until onActivityResult replaces it with a newly
		// picked folder.
		musicIntentPref.setSummary(GlobalSetting.music_path);
		musicIntentPref.setDefaultValue(GlobalSetting.music_path);
		basedPrefCat.addPreference(musicIntentPref);

		ringtoneIntentPref = getPreferenceManager()
				.createPreferenceScreen(this);
		ringtoneIntent = new Intent();
		ringtoneIntent.setClass(this, BrowseFolder.class);
		ringtoneIntent.putExtra("type", 2);

		ringtoneIntentPref.setIntent(ringtoneIntent);
		ringtoneIntentPref.setKey("ringtone_folder_preference");
		ringtoneIntentPref.setTitle(R.string.title_ringtone_intent_preference);
		ringtoneIntentPref.setSummary(GlobalSetting.ringtone_path);
		ringtoneIntentPref.setDefaultValue(GlobalSetting.ringtone_path);
		basedPrefCat.addPreference(ringtoneIntentPref);

		alarmIntentPref = getPreferenceManager().createPreferenceScreen(this);
		alarmIntent = new Intent();
		alarmIntent.setClass(this, BrowseFolder.class);
		alarmIntent.putExtra("type", 4);

		alarmIntentPref.setIntent(alarmIntent);
		alarmIntentPref.setKey("alarm_folder_preference");
		alarmIntentPref.setTitle(R.string.title_alarm_intent_preference);
		alarmIntentPref.setSummary(GlobalSetting.alarm_path);
		alarmIntentPref.setDefaultValue(GlobalSetting.alarm_path);
		basedPrefCat.addPreference(alarmIntentPref);

		notificationIntentPref = getPreferenceManager()
				.createPreferenceScreen(this);
		notificationIntent = new Intent();
		notificationIntent.setClass(this, BrowseFolder.class);
		notificationIntent.putExtra("type", 3);

		notificationIntentPref.setIntent(notificationIntent);
		notificationIntentPref.setKey("notification_folder_preference");
		notificationIntentPref
				.setTitle(R.string.title_notification_intent_preference);
		notificationIntentPref.setSummary(GlobalSetting.notification_path);
		notificationIntentPref.setDefaultValue(GlobalSetting.notification_path);
		basedPrefCat.addPreference(notificationIntentPref);

		return root;
	}

	/**
	 * Sends taps on the four folder entries to BrowseFolder with their request codes. It returns
	 * true for every preference, which marks the click as handled so the framework does not also
	 * start the entry's own intent.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		if (preference == musicIntentPref) {
			startActivityForResult(musicIntent, MUSIC_CODE);
		} else if (preference == ringtoneIntentPref) {
			startActivityForResult(ringtoneIntent, RINGTONE_CODE);
		} else if (preference == alarmIntentPref) {
			startActivityForResult(alarmIntent, ALARM_CODE);
		} else if (preference == notificationIntentPref) {
			startActivityForResult(notificationIntent, NOTIFICATION_CODE);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MUSIC_CODE) {
			// Any result other than a cancel counts as a pick, and the new folder path arrives as
			// the result intent's action string.
			if (resultCode != RESULT_CANCELED) {
				GlobalSetting.music_path = data.getAction();
				musicIntentPref.setSummary(GlobalSetting.music_path);
				// The summary is refreshed first. Then the path is committed under the same key
				// that was set on the entry, so the stored value and the entry stay paired.
				onContentChanged();
				SharedPreferences.Editor editor = musicIntentPref.getEditor();
				editor.putString("music_folder_preference",
						GlobalSetting.music_path);
				editor.commit();
			}
		} else if (requestCode == RINGTONE_CODE) {
			// These are the same steps as the music branch, applied to the ringtone path and key.
			if (resultCode != RESULT_CANCELED) {
				GlobalSetting.ringtone_path = data.getAction();
				ringtoneIntentPref.setSummary(GlobalSetting.ringtone_path);
				onContentChanged();
				SharedPreferences.Editor editor = ringtoneIntentPref.getEditor();
				editor.putString("ringtone_folder_preference",
						GlobalSetting.ringtone_path);
				editor.commit();
			}
		} else if (requestCode == ALARM_CODE) {
			// These are the same steps as the music branch, applied to the alarm path and key;
			// alarm results use request code 2 even though BrowseFolder received type 4.
			if (resultCode != RESULT_CANCELED) {
				GlobalSetting.alarm_path = data.getAction();
				alarmIntentPref.setSummary(GlobalSetting.alarm_path);
				onContentChanged();
				SharedPreferences.Editor editor = alarmIntentPref.getEditor();
				editor.putString("alarm_folder_preference",
						GlobalSetting.alarm_path);
				editor.commit();
			}
		} else if (requestCode == NOTIFICATION_CODE) {
			// These are the same steps as the music branch, applied to the notification path and
			// key.
			if (resultCode != RESULT_CANCELED) {
				GlobalSetting.notification_path = data.getAction();
				notificationIntentPref
						.setSummary(GlobalSetting.notification_path);
				onContentChanged();
				SharedPreferences.Editor editor = notificationIntentPref
						.getEditor();
				editor.putString("notification_folder_preference",
						GlobalSetting.notification_path);
				editor.commit();
			}
		}
	}
}
