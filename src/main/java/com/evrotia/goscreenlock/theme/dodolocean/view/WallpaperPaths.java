package com.evrotia.goscreenlock.theme.dodolocean.view;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

public final class WallpaperPaths {

    /**
     * Ends with a separator, so file names are appended directly.
     */
    public static final String imageDirectory = Environment.getExternalStorageDirectory() + File.separator
            + "DCIM" + File.separator
            + "GoLocker" + File.separator
            + "ocean" + File.separator;

    public static final Uri customBgUri = Uri.parse("file://" + imageDirectory + "custombg.png");
    public static final Uri defaultBgUri = Uri.parse("file://" + imageDirectory + "golockbg.png");

    public static final String customBgPath = imageDirectory + "custombg.png";

    /**
     * Ends with a slash so that a list file's name can be appended to form its URI;
     * randomBgListPath is the matching plain path.
     */
    public static final String randomBgListUriPrefix =
            "file://" + imageDirectory + "custom_random/bg_in_list/";

    public static final String randomBgListPath =
            imageDirectory + "custom_random/bg_in_list/";

    public static final String customBlurredPath = imageDirectory + "custom_gause_bg.png";
    public static final Uri customBlurredUri = Uri.parse("file://" + customBlurredPath);

    public static final String goLockBlurredPath = imageDirectory + "golock_gause_bg.png";
    public static final Uri goLockBlurredUri = Uri.parse("file://" + goLockBlurredPath);

    public static final String goLockDefaultPath = imageDirectory + "golock_default_bg517.png";
    public static final Uri goLockDefaultUri = Uri.parse("file://" + goLockDefaultPath);

    /**
     * Returns null unless external storage is mounted, so callers must handle null.
     */
    public static String getExternalStorageRoot() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }

        return null;
    }
}
