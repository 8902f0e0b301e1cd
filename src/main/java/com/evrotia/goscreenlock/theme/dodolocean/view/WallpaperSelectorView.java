/*
 * Shows built-in and user-supplied wallpapers in a grid, lets the user toggle which are selected,
 * delete file wallpapers or reset to the three built-ins, and stores the choice in
 * ThemeSetProvider. The constructor builds the title and buttons right away and starts a loader
 * thread. That thread fills items, calls loadThemeSelection and sends message 0 to the UI handler,
 * which inflates the grid and attaches the adapter. Selection is tracked both by each item's
 * selected flag and by selectedMap, keyed by grid position. saveSelection turns selectedMap into
 * sBgIndexs and sBgPath, but only after selectionDirty has been set.
 */
package com.evrotia.goscreenlock.theme.dodolocean.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.goscreenlock.theme.dodolocean.R;
import com.evrotia.goscreenlock.theme.dodolocean.ThemeSetProvider;
import com.evrotia.goscreenlock.theme.dodolocean.util.LogUtils;
import com.evrotia.goscreenlock.theme.dodolocean.util.UnlockUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class WallpaperSelectorView extends FrameLayout implements
		View.OnClickListener {
	private LayoutInflater inflater;

	// 记录当前界面中选择的壁纸位置以及是否选中

	private LinkedHashMap<Integer, Boolean> selectedMap = null;

	/**
	 * Resource items come first (positions 0 to 2), then file items. Adapter positions index into
	 * this list, and there is one extra trailing cell for adding a wallpaper.
	 */
	private ArrayList<WallpaperItem> items = null;

	private GridView gridView = null;

	private WallpaperAdapter adapter = null;

	private ImageView previousButton;

	private ImageView resetButton;

	private HomeOverlayView callback;

	private FrameLayout contentView;
	/**
	 * Bound to the looper of the thread that runs the constructor. It receives message 0 from the
	 * loader thread.
	 */
	private Handler handler = null;
	// 加载壁纸列表的后台线程
	private HandlerThread loaderThread = null;
	/**
	 * Set by clicks and deletions. saveSelection returns early unless it is set and clears it
	 * after writing.
	 */
	private boolean selectionDirty = false;
	private SelectionListener listener;

	/**
	 * Called from the previous button, after the overlay has been told to show its main page.
	 */
	public static interface SelectionListener {
		public void onConfirm();
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	public WallpaperSelectorView(final Context context,
			final HomeOverlayView callback) {
		super(context);
		setTag("WallpaperSelectorContentView");
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The grid is built only on message 0, sent after items and selectedMap exist, because
		// getCount and getView read both.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					contentView = (FrameLayout) inflater.inflate(
							R.layout.wallpaper_selector, null);
					addView(contentView);
					gridView = (GridView) findViewById(R.id.gallery_custom_random);
					adapter = new WallpaperAdapter();
					gridView.setAdapter(adapter);
					gridView.setOnScrollListener(new ScrollAnimationListener(
							WallpaperSelectorView.this));
					break;
				}
			}

		};
		loaderThread = new HandlerThread("loading");
		loaderThread.start();
		Handler loaderHandler = new Handler(loaderThread.getLooper());
		// A single job runs on the loader thread. The thread quits when the job finishes.
		loaderHandler.post(new Runnable() {

			@Override
			public void run() {
				// The three built-in wallpapers take positions 0, 1 and 2; the default selection
				// and reset rely on these positions.
				addItem(getResources(), R.drawable.bg);
				addItem(getResources(), R.drawable.bg_2);
				addItem(getResources(), R.drawable.bg_3);
				File file;
				try {
					// addItem creates the list only when it gets non-null resources, so the list
					// is ensured here before files are added.
					if (items == null) {
						items = new ArrayList<WallpaperItem>();
					}
					// If the user wallpaper directory is missing it is created, and no file items
					// are added on this run.
					file = new File(WallpaperPaths.randomBgListPath);
					LogUtils.logDebug(null, "file " + file.exists());
					if (!file.exists()) {
						file.mkdirs();
					} else {
						File[] listFiles = file.listFiles();
						if (listFiles.length > 0) {
							LogUtils.logDebug(null, "file " + file.exists());
							FileEntry[] entries = new FileEntry[listFiles.length];
							for (int i = 0; i < listFiles.length; i++) {
								File listFile = listFiles[i];
								entries[i] = new FileEntry(listFile);
							}
							// Files are ordered by FileEntry's comparison and then unwrapped back
							// into File objects in that order.
							Arrays.sort(entries);
							File[] files = new File[listFiles.length];
							for (int i = 0; i < files.length; i++) {
								files[i] = entries[i].getFile();
							}
							for (File listFile : files) {

								WallpaperItem item = new WallpaperItem();
								item.fromFile = true;
								item.path = listFile.getPath();
								items.add(item);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Needs the finished items list, because saved indices are matched against
				// items.size().
				loadThemeSelection();
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
				loaderThread.quit();
			}
		});
		this.callback = callback;
		// The title and the two top buttons are created synchronously, so they appear before the
		// grid finishes loading. Sizes and margins go through ScreenScale.
		TextView title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setText("Wallpaper");
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScale.scaleWidth(36));
		title.setTypeface(SlideLockView.helveticaFont);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		titleParams.topMargin = ScreenScale.scaleHeight(45);
		addView(title, titleParams);

		previousButton = new ImageView(context);
		previousButton.setImageResource(R.drawable.previous_selected);
		previousButton.setOnClickListener(this);
		LayoutParams previousParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		previousParams.topMargin = ScreenScale.scaleHeight(30);
		previousParams.leftMargin = ScreenScale.scaleWidth(20);
		addView(previousButton, previousParams);

		resetButton = new ImageView(context);
		resetButton.setImageResource(R.drawable.reset_selected);
		resetButton.setOnClickListener(this);
		LayoutParams resetParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		resetParams.topMargin = ScreenScale.scaleHeight(30);
		resetParams.rightMargin = ScreenScale.scaleWidth(20);
		addView(resetButton, resetParams);
	}

	/**
	 * Last known visible grid range. ScrollAnimationListener writes it and fadeInVisibleItems
	 * reads it.
	 */
	int firstVisible = 0;
	int visibleCount = 0;

	/**
	 * 给当前可见范围内（View ID 为位置加1001）的每个Item依次增加一个淡入动画
	 */

	public void fadeInVisibleItems() {

		int i = 0;
		// j is the exclusive end of the range. Views not found in the grid are skipped and do not
		// advance the stagger.
		int j = firstVisible + visibleCount;
		for (int pos = firstVisible; pos < j; pos++) {
			final View v = gridView.findViewById(pos + 1001);
			if (v != null) {
				final AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
				fadeIn.setDuration(400);// 设置动画持续时间
				// With a 150 ms stagger, the third found item starts at 300 ms.
				fadeIn.setStartOffset(i * 150);
				v.startAnimation(fadeIn);
				i++;
			}
		}
	}

	/**
	 * 读取属性文件，文件记录目前支持的每张背景是否已经选中
	 * 如果文件中没有记录，则将前三张默认选中并写入配置文件
	 */
	public void loadThemeSelection() {
		// Fills ThemeSetProvider's static fields, including sBgIndexs, before they are parsed
		// below.
		ThemeSetProvider.loadSettings(getContext());

		// sBgIndexs is a comma-separated list of positions. Entries that do not parse become -1,
		// and the range check drops them along with indices past the end. Example: "0,x,9" with 5
		// items selects only position 0.
		String[] bgIndexTexts = ThemeSetProvider.sBgIndexs.split(",");
		int[] bgIndex = new int[bgIndexTexts.length];

		for (int i = 0; i < bgIndexTexts.length; i++) {
			try {
				bgIndex[i] = Integer.parseInt(bgIndexTexts[i]);
			} catch (NumberFormatException e) {
				bgIndex[i] = -1;
			}
		}
		for (int i = 0; i < bgIndex.length; i++) {
			int j = bgIndex[i];
			if (j >= 0 && j < items.size()) {
				items.get(j).selected = true;
			}
		}
		// Replaced on each call, so earlier in-memory selection state is discarded.
		selectedMap = new LinkedHashMap<Integer, Boolean>();
		// Every position is recorded now, so a selection not yet scrolled into view is saved too.
		for (int i = 0; i < items.size(); i++) {
			selectedMap.put(i, items.get(i).selected);
		}
		LogUtils.logDebug(null, "checkIfSelected: ThemeSetProvider.sBgIndexs ="
				+ ThemeSetProvider.sBgIndexs);
		// An empty saved value splits to one unparseable entry, so nothing was selected above. In
		// that case the three built-ins become the default selection and it is saved at once.
		if (ThemeSetProvider.sBgIndexs.equals("")) {
			selectedMap.put(0, true); // 记录位图1被选择
			selectedMap.put(1, true); // 记录位图2被选择
			selectedMap.put(2, true); // 记录位图3被选择
			items.get(0).selected = true;
			items.get(1).selected = true;
			items.get(2).selected = true;
			ThemeSetProvider.sBgIndexs = "0,1,2";
			// Resource items have a null path, which saveSelection writes as "null". This value is
			// therefore the same one a save of the three built-ins produces.
			ThemeSetProvider.sBgPath = "null,null,null";
			ThemeSetProvider.saveSettings(getContext());
		}
	}

	/**
	 * Only file items whose file exists and is deleted are removed. selectionDirty is set even
	 * when nothing was removed.
	 */
	private void deleteItem(int pos) {
		WallpaperItem item = items.get(pos);
		if (item.fromFile) {
			File file = new File(item.path);
			boolean delete;
			if (file.exists()) {
				delete = file.delete();
				if (delete) {
					items.remove(pos);
					// selectedMap is shifted first, and the number of moved entries tells the
					// image cache how many entries to shift down from pos.
					int updated = updateSelectImagesMap(pos);
					adapter.imageCache.shiftEntries(pos, updated);
					adapter.notifyDataSetChanged();
					// Re-setting the adapter rebuilds the grid's views. The grid then selects the
					// item just before the removed one when there is one.
					gridView.setAdapter(adapter);
					if (pos > 0) {
						gridView.setSelection(pos - 1);
					}
				}
			}
		}
		selectionDirty = true;
	}

	public static Bitmap decodeBitmapFile(String file) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The decode starts at inSampleSize 3 and doubles after each OutOfMemoryError: 3, 6, 12,
		// 24. At 48 the loop gives up and returns null. Any other Throwable also returns null.
		int size = 3;
		for (;;) {
			try {
				options.inSampleSize = size;
				bitmap = BitmapFactory.decodeFile(file, options);
				break;
			} catch (OutOfMemoryError e) {
				System.gc();
				size *= 2;
				if (size > 32)
					break;
			} catch (Throwable t) {
				break;
			}
		}
		return bitmap;
	}

	public static Bitmap decodeBitmapResource(Resources res, int resId) {
		Bitmap bitmap = null;
		// Decoding needs non-null resources and a non-negative id; otherwise null is returned.
		// Retries follow the same sample-size doubling as decodeBitmapFile.
		if (res != null && resId >= 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			int size = 3;
			for (;;) {
				try {
					options.inSampleSize = size;
					bitmap = BitmapFactory.decodeResource(res, resId, options);
					break;
				} catch (OutOfMemoryError e) {
					System.gc();
					size *= 2;
					if (size > 32)
						break;
				} catch (Throwable t) {
					break;
				}
			}
		}
		return bitmap;
	}

	/**
	 * 对Map遍历进行重新赋值
	 * 
	 * @param num
	 *            删除的位置
	 * @return int 更新的个数
	 */
	private int updateSelectImagesMap(int num) {
		// Moves each value after num down one key, then drops the last key. Example: keys 0 to 4,
		// num 2: key 2 takes key 3's value, key 3 takes key 4's, counts is 2, and key 4 is
		// removed. Removing size - 1 relies on the keys being 0 to size - 1, as loadThemeSelection
		// records them.
		int counts = 0;
		int size = selectedMap.size();
		for (int i = num; i < (size - 1); i++) {
			selectedMap.put(i, selectedMap.get(i + 1));
			counts++;
			LogUtils.logDebug(null,
					"updateSelectImagesMap: position = " + i + "Value = "
							+ selectedMap.get(i + 1));

		}
		selectedMap.remove(selectedMap.size() - 1);
		return counts;
	}

	private final class WallpaperAdapter extends BaseAdapter implements
			OnClickListener {

		private Bitmap defaultBitmap = null;
		/**
		 * Shared instance. deleteItem shifts its entries when a position disappears.
		 */
		private ImageCache imageCache = null;
		private WallpaperBitmapCache imageLoader;

		WallpaperAdapter() {
			imageCache = ImageCache.getInstance();
			imageLoader = new WallpaperBitmapCache();
		}

		@Override
		public int getCount() {
			// The extra cell is the "add wallpaper" tile shown after the last item.
			return items.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holds decoded bitmaps through soft references keyed by item, so memory pressure can drop
		 * them and they get decoded again.
		 */
		private final class WallpaperBitmapCache {
			// Written by the decode threads and read on the UI thread.
			private Map<WallpaperItem, SoftReference<Bitmap>> cacheMap = Collections.synchronizedMap(
					new HashMap<WallpaperItem, SoftReference<Bitmap>>());

			public WallpaperBitmapCache() {
			}

			/**
			 * Returns a bitmap that is still cached. Otherwise it starts a decoding thread,
			 * returns null, and later delivers the bitmap to the callback.
			 */
			public Bitmap loadImage(final WallpaperItem item,
					final ImageLoadCallback callback) {
				if (cacheMap.containsKey(item)) {
					SoftReference<Bitmap> softReference = cacheMap.get(item);
					Bitmap bitmap = softReference.get();
					if (bitmap != null) {
						return bitmap;
					}
				}
				// Created on the thread calling loadImage, so the callback runs on that thread's
				// looper rather than on the decoding thread.
				final Handler handler = new Handler() {
					public void handleMessage(Message message) {
						callback.onImageLoaded(((Bitmap) message.obj), item);
					}
				};

				new Thread() {
					public void run() {
						Bitmap bitmap;
						if (!item.fromFile) {
							bitmap = decodeBitmapResource(item.resources,
									item.resId);
						} else {
							bitmap = decodeBitmapFile(item.path);
						}
						// A failed decode stores a reference to null. The get() check above treats
						// that as a miss, so the next call decodes again.
						cacheMap.put(item, new SoftReference<Bitmap>(bitmap));
						Message message = handler.obtainMessage(0, bitmap);
						handler.sendMessage(message);
					};
				}.start();
				return null;
			}
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = convertView;

			if (view == null) {
				view = inflater.inflate(
						R.layout.defaulttheme_wallpaper_item, null);
			}
			// This id is how fadeInVisibleItems and ScrollAnimationListener find item views by
			// position.
			view.setId(position + 1001);
			if (position == items.size()) {
				// A recycled item view keeps its item's click listener otherwise.
				view.setOnClickListener(null);
				view.findViewById(R.id.item_layout).setVisibility(View.GONE);
				view.findViewById(R.id.image_add_layout).setVisibility(
						View.VISIBLE);
				view.findViewById(R.id.image_add).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (WallpaperPaths.getExternalStorageRoot() == null) {
									Toast.makeText(getContext(),
											"Can not open SdCard!",
											Toast.LENGTH_SHORT).show();
								} else {
									// Saving first makes the extras carry the current sBgIndexs
									// and sBgPath. imgId is items.size(), the position a new
									// wallpaper would take.
									saveSelection();
									Intent intent = new Intent(getContext(),
											BackgroundActivity.class);
									intent.putExtra("sIsfullscreen",
											Dimens.isFullScreen);
									intent.putExtra("imgId", position);
									intent.putExtra("index",
											ThemeSetProvider.sBgIndexs);
									intent.putExtra("path",
											ThemeSetProvider.sBgPath);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									// The activity intent is handed to
									// UnlockUtils.sendUnlockBroadcast instead of being started
									// directly.
									UnlockUtils.sendUnlockBroadcast(
											getContext(), null, null, intent);
								}
							}
						});
			} else {
				view.findViewById(R.id.item_layout).setVisibility(View.VISIBLE);
				view.findViewById(R.id.image_add_layout).setVisibility(
						View.GONE);
				WallpaperItem item = items.get(position);
				ImageView image = (ImageView) view
						.findViewById(R.id.image_content);
				FrameLayout chooseLayout = (FrameLayout) view
						.findViewById(R.id.image_choose);
				ImageView deleteImageView = (ImageView) view
						.findViewById(R.id.image_delete);
				// Only file items can be deleted, and only while neither the item flag nor
				// selectedMap marks them selected.
				if (item.fromFile) {
					// 增加删除按钮的逻辑
					Boolean value = selectedMap.get(position);
					boolean itemSelect = false;
					if (value != null) {
						itemSelect = value.booleanValue();
					}
					if (item.selected || itemSelect) {
						deleteImageView.setVisibility(View.GONE);
					} else {
						deleteImageView.setVisibility(View.VISIBLE);
					}
				} else {
					deleteImageView.setVisibility(View.GONE);
				}
				/*
				 * 1.处理获取到的位置是否已经被点击过 2.如果没有，判断目前的Item是否选中，并设置并记录
				 */
				if (selectedMap.containsKey(position)
						&& selectedMap.get(position)) { // 若已记录
					chooseLayout.setVisibility(View.VISIBLE);
				} else {
					// A selected item that the map does not record as selected yet is moved into
					// selectedMap and its flag cleared.
					if (item.selected) {
						item.selected = false;// 首次进入如果返回的位置已经选择则自动添加进入记录
						selectedMap.put(position, true);
						LogUtils.logDebug(null, "getView: true position = "
								+ position);
						chooseLayout.setVisibility(View.VISIBLE);
					} else {
						// Recording false here is what allows a click on this position to toggle
						// it.
						selectedMap.put(position, false);
						chooseLayout.setVisibility(View.GONE);
						LogUtils.logDebug(null, "getView: false position = "
								+ position);
					}
				}

				// The tag lets the async callback find the ImageView currently showing this item.
				// If the view has been recycled for another item, findViewWithTag does not match
				// it.
				image.setTag(item);
				image.setImageBitmap(imageLoader.loadImage(item,
						new ImageLoadCallback() {
							@Override
							public void onImageLoaded(Bitmap bitmap,
									WallpaperItem item) {
								ImageView imageView = (ImageView) gridView
										.findViewWithTag(item);
								if (imageView != null) {
									imageView.setImageBitmap(bitmap);
								}
							}
						}));
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only positions recorded in selectedMap respond to clicks.
						if (selectedMap.containsKey(position)) {
							LogUtils.logDebug(null, "Onclick: position = "
									+ position);
							WallpaperItem itemClick = items.get(position);
							/*
							 * 1.筛选是否是已经选中
							 */
							ImageView deleteImageViewClick = (ImageView) v
									.findViewById(R.id.image_delete);
							LogUtils.logDebug(
									null,
									"Before Onclick: position Value = "
											+ selectedMap.get(position));
							// Each click flips both selectedMap and the item's flag and then saves
							// immediately. Deselecting a file item makes its delete button visible
							// again.
							if (!selectedMap.get(position)) {// 选中记录
								// 未被选中时：
								selectedMap.put(position, true);
								items.get(position).selected = true;
								v.findViewById(R.id.image_choose)
										.setVisibility(View.VISIBLE);
								deleteImageViewClick.setVisibility(View.GONE);
							} else {
								/*
								 * 已选中时：取消选中并更新记录
								 */
								selectedMap.put(position, false);
								items.get(position).selected = false;
								v.findViewById(R.id.image_choose)
										.setVisibility(View.GONE);

								if (itemClick.fromFile) {
									deleteImageViewClick
											.setVisibility(View.VISIBLE);
								}
							}
							LogUtils.logDebug(
									null,
									"After Onclick: position Value = "
											+ selectedMap.get(position));
							/*
							 * 标记选择已变更并保存
							 */
							selectionDirty = true;
							saveSelection();
						}
					}
				});

				deleteImageView.setOnClickListener(this);
				// The position travels in the tag to the adapter's onClick, which passes it to
				// deleteItem.
				deleteImageView.setTag(position);
			}
			return view;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image_delete:
				try {
					// Any exception from the delete or the save is printed, and the grid is left
					// as it is.
					deleteItem((Integer) v.getTag());
					saveSelection();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	}

	interface ImageLoadCallback {
		public void onImageLoaded(Bitmap bitmap, WallpaperItem item);
	}

	/**
	 * Either a resource wallpaper (resId, resources) or a file wallpaper (fromFile, path).
	 * Resource items keep path null.
	 */
	private final class WallpaperItem {
		int resId;
		Resources resources;

		boolean fromFile;
		String path;

		boolean selected;
	}

	/**
	 * Null resources add nothing.
	 */
	private void addItem(Resources res, int resId) {
		if (res != null) {
			if (items == null) {
				items = new ArrayList<WallpaperItem>();
			}
			WallpaperItem item = new WallpaperItem();
			item.resId = resId;
			item.resources = res;
			items.add(item);
		}
	}

	@Override
	public void onClick(View v) {
		// Returns to the overlay's main page, then notifies the listener if one is set.
		if (v == previousButton) {

			callback.showMainPage();
			if (listener != null) {
				listener.onConfirm();
			}
		}
		// Until the grid is posted, items, selectedMap and the adapter may not exist yet.
		if (v == resetButton && adapter != null) {
			LogUtils.logDebug(null, "mImageItemList.size() = " + items.size());
			// 删除前三张以外的所有壁纸
			int size = items.size();
			// Each pass deletes the current last item. Example: with 6 items, positions 5, 4 and 3
			// are deleted, leaving the three built-ins.
			for (int i = 3; i < size; i++) {
				LogUtils.logDebug(null, "i =" + i);
				deleteItem(items.size() - 1);
			}
			// Spins the reset button once around its own centre over 800 ms and keeps the end
			// state.
			RotateAnimation animation = new RotateAnimation(0, -360,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(800);
			animation.setFillAfter(true);
			animation.setInterpolator(new DecelerateInterpolator());
			resetButton.startAnimation(animation);
			selectedMap.put(0, true); // 记录位图1被选择
			selectedMap.put(1, true); // 记录位图2被选择
			selectedMap.put(2, true); // 记录位图3被选择
			items.get(0).selected = true;
			items.get(1).selected = true;
			items.get(2).selected = true;
			ThemeSetProvider.sBgIndexs = "0,1,2";
			ThemeSetProvider.sBgPath = "null,null,null";
			ThemeSetProvider.saveSettings(getContext());
			// If the deletions set selectionDirty, this rewrites both settings from selectedMap,
			// where positions 0 to 2 are now true. Otherwise it returns and the values saved just
			// above remain.
			saveSelection();
			adapter.notifyDataSetChanged();
		}
	}

	public void saveSelection() {
		if (!selectionDirty || selectedMap == null || items == null) {
			return;
		}
		// LinkedHashMap iterates in insertion order, so indices are saved in the order positions
		// were first recorded: grid order, as loadThemeSelection records them all.
		final Iterator<Integer> it = selectedMap.keySet().iterator();
		// Example: map {0:true, 1:false, 2:true, 3:true}, with item 3 at path p. sBgIndexs becomes
		// "0,2,3" and sBgPath "null,null,p".
		String string = "";
		while (it.hasNext()) {
			int number = it.next();
			LogUtils.logDebug(null, "updateSelectedInfo: mSelectImagesMap.get(i) ="
					+ selectedMap.get(number));
			if (selectedMap.get(number)) {
				if (string != "") {
					string += ",";
				}
				string += number;
			}
		}
		LogUtils.logDebug(null, "updateSelectedInfo: string =" + string);
		/*
		 * 将选中的Boolean值转换成字符串，遍历完存储图片之后，存入文档中！
		 */
		ThemeSetProvider.sBgIndexs = "";
		if (!string.equals("")) {
			// The collected positions are parsed back to ints and joined again into sBgIndexs.
			String[] ims = string.split(",");
			int[] ints = new int[ims.length];
			for (int k = 0; k < ims.length; k++) {
				try {
					ints[k] = Integer.parseInt(ims[k]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			LogUtils.logDebug(null, "updateSelectedInfo: ints =" + ints);
			for (int m = 0; m < ints.length; m++) {
				if (ThemeSetProvider.sBgIndexs != "") {
					ThemeSetProvider.sBgIndexs += ",";
				}
				ThemeSetProvider.sBgIndexs += ints[m];
			}
		}
		ThemeSetProvider.sBgPath = "";
		// The paths are written in the same key order as the indices, so the nth path belongs to
		// the nth index.
		Iterator<Integer> it2 = selectedMap.keySet().iterator();
		while (it2.hasNext()) {
			int number = it2.next();
			if (selectedMap.get(number)) {
				if (ThemeSetProvider.sBgPath != "") {
					ThemeSetProvider.sBgPath += ",";
				}
				ThemeSetProvider.sBgPath += items.get(number).path;
			}
		}
		ThemeSetProvider.saveSettings(getContext());
		LogUtils.logDebug(null, "updateSelectedInfo: ThemeSetProvider.sBgPath ="
				+ ThemeSetProvider.sBgPath
				+ "; ThemeSetProvider.sBgIndexs = "
				+ ThemeSetProvider.sBgIndexs);
		selectionDirty = false;
	}
}
