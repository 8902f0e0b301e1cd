/*
 * Static helpers a lock screen theme uses to talk to its host and to the system: broadcasts on the
 * shared unlock action, view and market launches, package and activity lookups, vibration, and a
 * window flag. Both broadcast builders send the same extras (theme, type, action, pkgname,
 * classname), and type tells the receiver which of them matter. The launch and lookup helpers
 * swallow failures and report them as a boolean or a fallback label.
 */
package com.evrotia.goscreenlock.theme.dodolocean.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.Locale;

public final class UnlockUtils {
    public static float defaultScale = 1.0f;
    public static int defaultWidth = 480;
    public static int defaultHeight = 800;
    public static boolean debugEnabled = false;
    public static int defaultMargin = 25;
    /**
     * 检测当前手机的语言区域是否为中国（中文）
     */
    public static boolean isChineseLocale(Context ctx) {
        // This is exact Locale equality, so only zh_CN or zh_TW match; zh_HK or a bare zh locale
        // returns false.
        return ctx.getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE)
                || ctx.getResources().getConfiguration().locale.equals(Locale.TRADITIONAL_CHINESE);
    }

    /**
     * 获取activity名称
     *
     * @param pkg
     *            package
     * @param shortcutActivity
     *            activity name
     * @return activity label
     */

    public static String getActivityLabel(final Context ctx, final String pkg, final String shortcutActivity) {
        // A null or empty argument returns the same "None" label that is used when the activity is
        // not found.
        if(ctx != null && pkg != null && !pkg.equals("")
                && shortcutActivity != null && !shortcutActivity.equals("")) {

            final PackageManager pm = ctx.getPackageManager();
            final ComponentName c = new ComponentName(pkg, shortcutActivity);
            String ret = "None";

            try {
                // A missing package or activity throws here and leaves ret as "None".
                ret = (String) pm.getActivityInfo(c, 0).loadLabel(pm);
            } catch(final PackageManager.NameNotFoundException e) {
            }

            return ret;
        } else {
            return "None";
        }
    }

    public static void sendUnlockBroadcast(final Context ctx, String pkg, String shortcutActivity,
                                           Intent shareIntent) {
        final Intent intent = new Intent("com.evrotia.goscreenlock.unlock");
        intent.putExtra("theme", ctx.getPackageName());
        // Precedence: a share intent wins, giving type 3 with the intent wrapped in a Bundle under
        // "shareIntent". Next, a missing package or class gives 0. Otherwise the type is 2. For
        // example, pkg set, class null and no share intent gives 0.
        if(shareIntent != null) {
            intent.putExtra("type", 3);
            final Bundle bundle = new Bundle();
            bundle.putParcelable("shareIntent", shareIntent);
            intent.putExtra("shareIntent", bundle);
        } else if(pkg == null || shortcutActivity == null) {
            intent.putExtra("type", 0);
        } else {
            intent.putExtra("type", 2);
        }

        // action is always null here, while pkgname and classname are sent even when they are
        // null.
        intent.putExtra("action", (String) null);
        intent.putExtra("pkgname", pkg);
        intent.putExtra("classname", shortcutActivity);
        ctx.sendBroadcast(intent);
    }

    public static void vibrate2(final Context ctx) {
        final Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern waits 50 ms and then vibrates 50 ms; the repeat index -1 plays it once.
        vibrator.vibrate(new long[] {
                50, 50
        }, -1);
    }

    public static boolean openUri(final Context ctx, final String uriString) {
        boolean success = false;
        // A null string returns false without a launch. Uri.parse does not reject malformed text,
        // so failures only show up at startActivity.
        final Uri uri = uriString == null ? null : Uri.parse(uriString);
        if(uri != null) {
            final Intent intent = new Intent("android.intent.action.VIEW", uri);
            // NEW_TASK lets a context that is not an Activity start the activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                ctx.startActivity(intent);
                success = true;
            } catch(final ActivityNotFoundException n) {
            } catch(final Exception e) {
            }
        }
        return success;
    }

    public static boolean openInMarket(final Context ctx, final String marketUri) {
        final Intent mainIntent = new Intent("android.intent.action.VIEW", Uri.parse(marketUri));
        // The intent is pinned to the Play Store package, so without that app the launch throws
        // and false is returned; there is no fallback to another handler.
        mainIntent.setPackage("com.android.vending");
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean success = false;
        try {
            ctx.startActivity(mainIntent);
            success = true;
        } catch(final ActivityNotFoundException n) {
        } catch(final Exception e) {
        }

        return success;
    }

    public static boolean isPackageInstalled(final Context ctx, final String packageName) {
        boolean ret = false;
        final PackageManager pm;
        if(ctx != null && packageName != null) {
            // Starts true and is cleared by any lookup failure; a null context or name returns
            // false.
            ret = true;

            try {
                pm = ctx.getPackageManager();
                // Only whether this throws matters; the returned PackageInfo is discarded.
                pm.getPackageInfo(packageName, PackageManager.GET_SHARED_LIBRARY_FILES);
            } catch(final PackageManager.NameNotFoundException e) {
                ret = false;
            } catch(final Exception e) {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Type 1 marks a named action and 0 a plain unlock; package and class are always sent as null.
     */
    public static void sendActionBroadcast(final Context ctx, final String action) {
        final Intent intent = new Intent("com.evrotia.goscreenlock.unlock");
        intent.putExtra("theme", ctx.getPackageName());

        if(action != null) {
            intent.putExtra("type", 1);
        } else {
            intent.putExtra("type", 0);
        }

        intent.putExtra("action", action);
        intent.putExtra("pkgname", (String) null);
        intent.putExtra("classname", (String) null);
        ctx.sendBroadcast(intent);
    }
    /**
     * 设置硬件加速窗口标志
     */

    @SuppressWarnings({
            "unchecked",
            "rawtypes"
    })
    public static void applyWindowFlags(final Activity ac) {
        // From API 11, calls Window.setFlags(flags, mask) by reflection with
        // FLAG_HARDWARE_ACCELERATED as both value and mask, so only that bit changes. Any
        // Throwable is ignored and leaves the window unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            try {
                final Class paramTypes[] = new Class[2];
                paramTypes[0] = int.class;
                paramTypes[1] = int.class;

                final Method m = Window.class.getMethod("setFlags", paramTypes);
                m.invoke(ac.getWindow(), new Object[] {
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                });
            } catch (Throwable e) {
            }
        }
    }

}
