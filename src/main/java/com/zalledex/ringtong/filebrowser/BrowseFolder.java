package com.zalledex.ringtong.filebrowser;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalledex.ringtong.GlobalSetting;
import com.zalledex.ringtong.R;

/**
 * Folder picker: lists the sub-folders of the current folder, with ".." to move up. Select hands
 * the current folder's path back as the result Intent's action; Cancel and Back hand back
 * RESULT_CANCELED.
 */
public class BrowseFolder extends ListActivity {
	private File currentFolder;
	/** The folder behind each list row, in the order shown. */
	private final List<File> rowFolders = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browsefolder);

		File start = Environment.getExternalStorageDirectory();
		if (GlobalSetting.isLastFolder) {
			// The "type" extra: 1 music, 2 ringtone, 3 notification, 4 alarm.
			switch (getIntent().getIntExtra("type", 0)) {
			case 1:
				start = new File(GlobalSetting.music_path);
				break;
			case 2:
				start = new File(GlobalSetting.ringtone_path);
				break;
			case 3:
				start = new File(GlobalSetting.notification_path);
				break;
			case 4:
				start = new File(GlobalSetting.alarm_path);
				break;
			}
		}
		// A folder not made yet opens at its nearest existing parent.
		while (!start.isDirectory() && start.getParentFile() != null) {
			start = start.getParentFile();
		}
		browseTo(start);

		findViewById(R.id.btnSelect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent(currentFolder.getPath()));
				finish();
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void browseTo(File folder) {
		currentFolder = folder;
		setTitle(folder.getPath());
		rowFolders.clear();
		List<String> names = new ArrayList<String>();
		if (folder.getParentFile() != null) {
			rowFolders.add(folder.getParentFile());
			names.add(getString(R.string.up_one_level));
		}
		File[] subFolders = folder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isDirectory();
			}
		});
		if (subFolders != null) {
			Arrays.sort(subFolders);
			for (File subFolder : subFolders) {
				rowFolders.add(subFolder);
				names.add(subFolder.getName());
			}
		}
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		browseTo(rowFolders.get(position));
	}
}
