/*
 * Lets the user pick an image, copies it into the wallpaper folder and records it in the saved
 * selection. onCreate only opens the system picker. onActivityResult copies the picked content,
 * appends its grid position and new path to ThemeSetProvider's lists and saves them, then finishes
 * whatever the outcome.
 */
package com.evrotia.goscreenlock.theme.dodolocean.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.evrotia.goscreenlock.theme.dodolocean.ThemeSetProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Asks for an image and adds it to the wallpaper list and the selection. Started by the wallpaper
 * page's add tile with the grid position the new file takes (imgId) and the saved index and path
 * strings.
 */
public class BackgroundActivity extends Activity {
	private static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("sIsfullscreen", false)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		startActivityForResult(pick, PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			try {
				addWallpaper(data.getData());
			} catch (IOException e) {
				Toast.makeText(this, "Can not save the image!", Toast.LENGTH_SHORT).show();
			}
		}
		// Finishes alike on cancel, on a missing Uri and after a failed copy, so the caller always
		// gets control back.
		finish();
	}

	private void addWallpaper(Uri uri) throws IOException {
		File dir = new File(WallpaperPaths.randomBgListPath);
		// mkdirs does nothing when the folder already exists.
		dir.mkdirs();
		// The grid orders files by name, so the new one is named to sort after all the others.
		String name = "bg_" + System.currentTimeMillis();
		// Example: with bg_500 and bg_900_ present and a first name that sorts before both, the
		// name becomes bg_500_ and then bg_900__, after every file. Each renaming only makes the
		// name larger, so the order of dir.list() does not matter.
		String[] names = dir.list();
		if (names != null) {
			for (String existing : names) {
				if (existing.compareTo(name) >= 0) {
					name = existing + "_";
				}
			}
		}
		File file = new File(dir, name);
		InputStream in = getContentResolver().openInputStream(uri);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			// Copies in 8 KB blocks until the stream reports no more bytes.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		Intent intent = getIntent();
		// The grid position and the path are appended together, keeping the same-order pairing
		// ThemeSetProvider relies on. Both lists are built from the caller's extras and replace
		// whatever the statics held.
		ThemeSetProvider.sBgIndexs = append(intent.getStringExtra("index"),
				String.valueOf(intent.getIntExtra("imgId", 0)));
		ThemeSetProvider.sBgPath = append(intent.getStringExtra("path"), file.getPath());
		ThemeSetProvider.saveSettings(this);
	}

	/**
	 * Example: append("1,4", "7") gives "1,4,7"; a null or empty list gives just "7".
	 */
	private static String append(String list, String value) {
		return list == null || list.length() == 0 ? value : list + "," + value;
	}
}
