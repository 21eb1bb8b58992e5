/*
 * Drives the settings screen under Robolectric, starting whatever activity the launcher intent
 * resolves to, clicking its rows, and checking GlobalSetting fields, row summaries and the default
 * preference store. Folder pickers are never started by the framework: openPicker takes the Intent
 * the screen started and builds a BrowseFolder from it, and handBack delivers that picker's result
 * code and Intent back to the screen. Because openPicker sets pickerIntent and handBack reads it,
 * openPicker must run first, just as launch must run before anything uses controller.
 */
package com.zalledex.ringtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zalledex.ringtong.filebrowser.BrowseFolder;

/** Drives the settings screen as the app joins it: started from the launcher, pickers included. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesFromCodeTest {
	/**
	 * Root under which each test makes its folders.
	 */
	private final File storage = Environment.getExternalStorageDirectory();
	/**
	 * Set by launch; leavingShowsSavedToast uses it to run the pause, stop and destroy steps.
	 */
	private ActivityController<? extends Activity> controller;
	/**
	 * Request Intent from the latest openPicker; handBack passes it back so the result matches
	 * that request.
	 */
	private Intent pickerIntent;

	@Before
	public void resetSettings() {
		// GlobalSetting's statics outlive a test inside Robolectric's sandbox.
		GlobalSetting.isEdit = "1";
		// The folder paths are not reset here, so a test that relies on one assigns it before
		// launch.
		GlobalSetting.isLastFolder = true;
	}

	@Test
	public void startsFromLauncherWithDefaultSettings() throws Exception {
		PreferencesFromCode activity = launch();
		PreferenceCategory category = (PreferenceCategory) activity.getPreferenceScreen()
				.getPreference(0);
		assertEquals("Default settings", category.getTitle());
		String[] titles = { "Default action", "Last folder", "Music folder", "Ringtone folder",
				"Alarm folder", "Notification folder" };
		assertEquals(titles.length, category.getPreferenceCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], category.getPreference(i).getTitle());
		}
		String[] paths = { GlobalSetting.music_path, GlobalSetting.ringtone_path,
				GlobalSetting.alarm_path, GlobalSetting.notification_path };
		for (int i = 0; i < paths.length; i++) {
			// Path rows follow the two action rows, so i + 2 maps music to 2, ringtone to 3, alarm
			// to 4 and notification to 5, each showing its path as summary.
			assertEquals(paths[i], category.getPreference(i + 2).getSummary());
		}
	}

	@Test
	public void choosingPreviewStoresZero() throws Exception {
		PreferencesFromCode activity = launch();
		clickRow(activity, "action_list_preference");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Row 1 is Preview; picking it should store "0", the value that means a tap previews.
		assertEquals("Preview", dialog.getListView().getAdapter().getItem(1).toString());
		dialog.getListView().performItemClick(null, 1, 1);
		// Runs the work the click queued on the main looper before the checks read the result.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", GlobalSetting.isEdit);
		assertEquals("0", prefs().getString("action_list_preference", null));
	}

	@Test
	public void clearingLastFolderStoresItAndPickerOpensAtStorage() throws Exception {
		GlobalSetting.music_path = new File(storage, "Music").getPath();
		// Music is made to exist so the picker's title can only come from the cleared flag, not
		// from climbing to a parent of a missing folder.
		assertTrue(new File(GlobalSetting.music_path).mkdirs());
		PreferencesFromCode activity = launch();
		clickRow(activity, "is_folder_preference");
		assertFalse(GlobalSetting.isLastFolder);
		assertFalse(prefs().getBoolean("is_folder_preference", true));

		BrowseFolder browser = openPicker(activity, "music_folder_preference", 1);
		// With the flag cleared the type extra is ignored and browsing starts at the storage root.
		assertEquals(storage.getPath(), browser.getTitle());
	}

	@Test
	public void leavingShowsSavedToast() throws Exception {
		launch();
		controller.pause().stop().destroy();
		assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickingMusicSubFolderStoresIt() throws Exception {
		File music = new File(storage, "Music");
		File pop = new File(music, "Pop");
		assertTrue(pop.mkdirs());
		assertTrue(new File(music, "Jazz").mkdirs());
		// A plain file checks that only folders are listed; sorted, the rows are "..", Jazz, Pop.
		assertTrue(new File(music, "song.mp3").createNewFile());
		GlobalSetting.music_path = music.getPath();
		PreferencesFromCode activity = launch();

		BrowseFolder browser = openPicker(activity, "music_folder_preference", 1);
		assertEquals(Arrays.asList("..", "Jazz", "Pop"), rows(browser));
		// Position 2 is Pop, so Select then hands back Pop's path.
		browser.getListView().performItemClick(null, 2, 2);
		browser.findViewById(R.id.btnSelect).performClick();
		handBack(activity, browser);

		assertEquals(pop.getPath(), GlobalSetting.music_path);
		assertEquals(pop.getPath(), activity.findPreference("music_folder_preference").getSummary());
		assertEquals(pop.getPath(), prefs().getString("music_folder_preference", null));
	}

	@Test
	public void alarmPickerSendsTypeFourAndOpensAtNearestExistingFolder() throws Exception {
		File alarms = new File(storage, "Alarms");
		assertTrue(alarms.mkdirs());
		// NotMadeYet is never created, so the picker climbs to Alarms and Select returns that.
		GlobalSetting.alarm_path = new File(alarms, "NotMadeYet").getPath();
		String music = GlobalSetting.music_path;
		PreferencesFromCode activity = launch();

		BrowseFolder browser = openPicker(activity, "alarm_folder_preference", 4);
		browser.findViewById(R.id.btnSelect).performClick();
		handBack(activity, browser);

		assertEquals(alarms.getPath(), GlobalSetting.alarm_path);
		assertEquals(alarms.getPath(), activity.findPreference("alarm_folder_preference").getSummary());
		assertEquals(alarms.getPath(), prefs().getString("alarm_folder_preference", null));
		// Picking an alarm folder must leave the other path fields untouched.
		assertEquals(music, GlobalSetting.music_path);
	}

	@Test
	public void movingUpThenCancelLeavesFolder() throws Exception {
		File music = new File(storage, "Music");
		File pop = new File(music, "Pop");
		assertTrue(pop.mkdirs());
		GlobalSetting.music_path = pop.getPath();
		PreferencesFromCode activity = launch();

		BrowseFolder browser = openPicker(activity, "music_folder_preference", 1);
		assertEquals(pop.getPath(), browser.getTitle());
		// Row 0 is ".." because Pop has a parent; it moves the picker up to Music.
		browser.getListView().performItemClick(null, 0, 0);
		assertEquals(music.getPath(), browser.getTitle());
		assertEquals(Arrays.asList("..", "Pop"), rows(browser));
		browser.findViewById(R.id.btnCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(browser).getResultCode());
		handBack(activity, browser);

		assertEquals(pop.getPath(), GlobalSetting.music_path);
		assertEquals(pop.getPath(), activity.findPreference("music_folder_preference").getSummary());
		// A null read with a null default shows Cancel stored nothing under the key.
		assertNull(prefs().getString("music_folder_preference", null));
	}

	@Test
	public void storedSettingsComeBackOnNextStart() throws Exception {
		String chosen = new File(storage, "Chosen").getPath();
		// commit writes synchronously, so the values are in place before the activity starts and
		// reads them.
		prefs().edit().putString("music_folder_preference", chosen)
				.putBoolean("is_folder_preference", false).commit();
		PreferencesFromCode activity = launch();
		assertEquals(chosen, activity.findPreference("music_folder_preference").getSummary());
		assertFalse(GlobalSetting.isLastFolder);
	}

	/** Starts the activity that the manifest's launcher intent resolves to. */
	private PreferencesFromCode launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the manifest's launcher entry; the cast below fails if that is not
		// the settings screen.
		Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup runs the activity through create, start and resume.
		controller = Robolectric.buildActivity(type, launcher).setup();
		return (PreferencesFromCode) controller.get();
	}

	private void clickRow(PreferencesFromCode activity, String key) {
		ListView list = activity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Adapter items include category headers, so rows are matched by Preference key and
			// clicked at their adapter position.
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached only when no row carries the key.
		fail("no row for " + key);
	}

	private BrowseFolder openPicker(PreferencesFromCode activity, String key, int type) {
		clickRow(activity, key);
		// Takes the Intent the click started; the picker must be built from it by hand.
		pickerIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrowseFolder.class.getName(), pickerIntent.getComponent().getClassName());
		// A missing extra reads as 0, so this also fails when no type was sent.
		assertEquals(type, pickerIntent.getIntExtra("type", 0));
		return Robolectric.buildActivity(BrowseFolder.class, pickerIntent).setup().get();
	}

	private void handBack(PreferencesFromCode activity, BrowseFolder browser) {
		// Select and Cancel both finish the picker; a result is only handed back once it has
		// finished.
		assertTrue(browser.isFinishing());
		shadowOf(activity).receiveResult(pickerIntent, shadowOf(browser).getResultCode(),
				shadowOf(browser).getResultIntent());
	}

	private static List<String> rows(BrowseFolder browser) {
		ListAdapter adapter = browser.getListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Items are the names given to the picker's ArrayAdapter, so toString yields each
			// row's text.
			rows.add(adapter.getItem(i).toString());
		}
		return rows;
	}

	private static SharedPreferences prefs() {
		// The same default store GlobalSetting.load reads from.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
}
