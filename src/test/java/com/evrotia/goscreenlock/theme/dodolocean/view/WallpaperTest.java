/*
 * Robolectric tests for the wallpaper page, which is a grid of built-in and added images, with the
 * selection saved through ThemeSetProvider and files added or deleted. Before each test a
 * LockScreen is built, the wallpaper folder is emptied and two PNGs of width 8 and 9 are written.
 * The grid then holds three built-ins at 0 to 2, p.png at 3, q.png at 4 and an add tile at 5. The
 * selection is kept in two parallel comma-separated strings: sBgIndexs holds grid positions, and
 * sBgPath holds each position's file, or null for a built-in.
 */
package com.evrotia.goscreenlock.theme.dodolocean.view;

import static com.evrotia.goscreenlock.theme.dodolocean.view.LockScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.evrotia.goscreenlock.theme.dodolocean.R;
import com.evrotia.goscreenlock.theme.dodolocean.ThemeSetProvider;
import com.evrotia.goscreenlock.theme.dodolocean.util.DeleteFileService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	private File dir;
	private File narrow;
	private File wide;

	/**
	 * Writes a PNG of the given width and height 8. The widths let the images be told apart later.
	 */
	private static File image(File file, int width) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, 8, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Before
	public void twoAddedImages() throws Exception {
		// The screen is built before the folder is read, so its paths are set up first.
		new LockScreen();
		dir = new File(WallpaperPaths.randomBgListPath);
		// Files left by an earlier test are removed so the grid holds exactly these two.
		for (File old : dir.listFiles()) {
			old.delete();
		}
		narrow = image(new File(dir, "p.png"), 8);
		wide = image(new File(dir, "q.png"), 9);
	}

	/** Opens the wallpaper page and waits for its grid. */
	private static GridView grid(LockScreen screen, int items) throws Exception {
		screen.open();
		text(screen.slide.overlayView, "Wallpaper").performClick();
		// The grid fills after the page opens, so the wait polls until it has the expected number
		// of children.
		waitFor(() -> find(screen.slide.overlayView, GridView.class) != null
				&& find(screen.slide.overlayView, GridView.class).getChildCount() == items);
		return find(screen.slide.overlayView, GridView.class);
	}

	private static WallpaperSelectorView page(LockScreen screen) {
		return find(screen.slide.overlayView, WallpaperSelectorView.class);
	}

	private static boolean selected(GridView grid, int position) {
		return grid.getChildAt(position).findViewById(R.id.image_choose).getVisibility() == View.VISIBLE;
	}

	@Test
	public void pageListsTheImagesAndBackShowsTheSelection() throws Exception {
		LockScreen screen = new LockScreen();
		GridView grid = grid(screen, 6);
		// By default the three built-ins are selected and the added files are not.
		assertTrue(selected(grid, 0) && selected(grid, 1) && selected(grid, 2) && !selected(grid, 3));
		// Tapping 0 to 3 turns the built-ins off and the first file on, which leaves indexes "3"
		// and the path of p.png.
		for (int position = 0; position < 4; position++) {
			grid.getChildAt(position).performClick();
		}
		assertEquals("3", ThemeSetProvider.sBgIndexs);
		assertEquals(narrow.getPath(), ThemeSetProvider.sBgPath);
		// Child 1 of the page applies the selection to the slide background.
		page(screen).getChildAt(1).performClick();
		// the legacy bitmaps keep no pixels: the image shown is told by its width
		assertEquals(8, ((BitmapDrawable) screen.slide.getBackground()).getBitmap().getWidth());
	}

	@Test
	public void savedStringsKeepOrderAndNullPathsAndSkipUnparseableEntries() throws Exception {
		// The unparseable x is dropped together with its null path, which leaves only position 4,
		// q.png, selected.
		ThemeSetProvider.sBgIndexs = "x,4";
		ThemeSetProvider.sBgPath = "null," + wide.getPath();
		ThemeSetProvider.saveSettings(app());
		LockScreen screen = new LockScreen();
		GridView grid = grid(screen, 6);
		assertTrue(selected(grid, 4) && !selected(grid, 0));
		grid.getChildAt(1).performClick();
		// The new position goes in sorted order, and its null path takes the matching slot.
		assertEquals("1,4", ThemeSetProvider.sBgIndexs);
		assertEquals("null," + wide.getPath(), ThemeSetProvider.sBgPath);

		// With only an unparseable entry left, updateBG finds no selection and falls back to the
		// bg drawable.
		ThemeSetProvider.sBgIndexs = "x";
		ThemeSetProvider.saveSettings(app());
		screen.root.updateBG(0);
		assertEquals(R.drawable.bg, shadowOf(screen.slide.getBackground()).getCreatedFromResId());
	}

	@Test
	public void selectionOutOfViewIsKeptWhenAnotherIsTapped() throws Exception {
		// Twelve more files make 17 images at 0 to 16 plus the add tile, so r21.png, the last file
		// at 16, lies below the visible rows.
		for (int i = 10; i < 22; i++) {
			image(new File(dir, "r" + i + ".png"), 8);
		}
		String last = new File(dir, "r21.png").getPath();
		ThemeSetProvider.sBgIndexs = "0,16";
		ThemeSetProvider.sBgPath = "null," + last;
		ThemeSetProvider.saveSettings(app());
		LockScreen screen = new LockScreen();
		screen.open();
		text(screen.slide.overlayView, "Wallpaper").performClick();
		waitFor(() -> find(screen.slide.overlayView, GridView.class) != null
				&& find(screen.slide.overlayView, GridView.class).getChildCount() > 0);
		GridView grid = find(screen.slide.overlayView, GridView.class);
		assertTrue(grid.getLastVisiblePosition() < 16);
		// Position 1 goes in between 0 and 16, and the off-screen entry keeps its path.
		grid.getChildAt(1).performClick();
		assertEquals("0,1,16", ThemeSetProvider.sBgIndexs);
		assertEquals("null,null," + last, ThemeSetProvider.sBgPath);
	}

	@Test
	public void deleteRemovesAnAddedFileAndResetKeepsTheBuiltIns() throws Exception {
		LockScreen screen = new LockScreen();
		// a reset tapped before the grid is loaded does nothing
		new WallpaperSelectorView(screen.activity, null).getChildAt(2).performClick();
		GridView grid = grid(screen, 6);
		// Built-ins hide the delete control, and only added files show it.
		assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.image_delete).getVisibility());
		// Deleting the file at 4 removes it from disk and from the adapter at once.
		grid.getChildAt(4).findViewById(R.id.image_delete).performClick();
		assertFalse(wide.exists());
		assertEquals(5, grid.getAdapter().getCount());

		idle(100);
		grid.getChildAt(3).performClick();
		// Page child 2 resets: it deletes the remaining added file, which was just selected at 3,
		// and restores the three built-ins as the selection.
		page(screen).getChildAt(2).performClick();
		assertFalse(narrow.exists());
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("0,1,2", ThemeSetProvider.sBgIndexs);
		assertEquals("null,null,null", ThemeSetProvider.sBgPath);
	}

	@Test
	public void addTileOpensBackgroundActivityWhichAddsTheImage() throws Exception {
		GridView grid = grid(new LockScreen(), 6);
		// The add tile hands BackgroundActivity to the host in a type 3 unlock, with imgId set to
		// the tile's position 5.
		grid.getChildAt(5).findViewById(R.id.image_add).performClick();
		Intent add = shared(unlock());
		assertEquals(BackgroundActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(5, add.getIntExtra("imgId", -1));

		Activity activity = Robolectric.buildActivity(BackgroundActivity.class, add).setup().get();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picked = image(new File(app().getCacheDir(), "picked.png"), 10);
		// Delivers a picked image 10 pixels wide as the result. The activity then finishes, with a
		// third file in the folder and position 5 selected.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertTrue(activity.isFinishing());
		String[] names = dir.list();
		Arrays.sort(names);
		// The two set-up files plus the new one; the new one sorts last and its path fills the
		// fourth slot, for position 5.
		assertEquals(3, names.length);
		assertEquals("0,1,2,5", ThemeSetProvider.sBgIndexs);
		assertEquals("null,null,null," + new File(dir, names[2]).getPath(), ThemeSetProvider.sBgPath);

		// A new screen shows seven items, with the new file at 5 and selected.
		GridView next = grid(new LockScreen(), 7);
		assertTrue(selected(next, 5));
	}

	@Test
	public void addTileWithoutStorageSaysSo() throws Exception {
		GridView grid = grid(new LockScreen(), 6);
		// Storage is removed after the grid is open, so the add tile checks at click time, shows a
		// toast and sends nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		grid.getChildAt(5).findViewById(R.id.image_add).performClick();
		assertEquals("Can not open SdCard!", ShadowToast.getTextOfLatestToast());
		assertNull(unlock());
	}

	@Test
	public void deleteFileServiceDeletesTheNamedFile() {
		// The first run deletes the named file. A second run for the same path, now missing,
		// leaves the other file alone.
		Robolectric.buildService(DeleteFileService.class, new Intent().putExtra("file_path", narrow.getPath()))
				.create().startCommand(0, 1);
		assertFalse(narrow.exists());
		Robolectric.buildService(DeleteFileService.class, new Intent().putExtra("file_path", narrow.getPath()))
				.create().startCommand(0, 1);
		assertTrue(wide.exists());
	}
}
