/*
 * Caches screen metrics, touch slop and status bar height in static fields that other code reads
 * once resetDensity has run with a Context. resetDensity copies the display metrics first, then
 * fills touchSlop and statusBarHeight. Each of these keeps its earlier or default value when its
 * lookup fails.
 */
package com.evrotia.goscreenlock.theme.dodolocean.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

public final class DisplayUtils {
    public static int densityDpi;
    public static float defaultDensity = 1.0f;
    public static int screenHeight;
    public static int screenWidth;
    public static float scaledDensity;

    public static int statusBarHeight;
    /**
     * 15 is used until resetDensity replaces it with the device's scaled touch slop.
     */
    public static int touchSlop = 15;
    private static Class dimenClass = null;
    private static Method setFlagsMethod = null;
    private static Method getDimenMethod = null;
    public static float touchDownX = -1.0f;
    public static float touchDownY =  -1.0f;
    public static void resetDensity(final Context ctx) {
        // A null context or null resources leaves every cached field at its previous value.
        if(ctx == null || ctx.getResources() == null) {
            return;
        }

        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        DisplayUtils.defaultDensity = metrics.density;
        DisplayUtils.scaledDensity = metrics.scaledDensity;
        DisplayUtils.screenWidth = metrics.widthPixels;
        DisplayUtils.screenHeight = metrics.heightPixels;
        DisplayUtils.densityDpi = metrics.densityDpi;

        try {
            ViewConfiguration config = ViewConfiguration.get(ctx);
            if(config != null) {
                DisplayUtils.touchSlop = config.getScaledTouchSlop();
            }
            getStatusBarHeight(ctx);
        } catch(Error e) {
            Log.i("DrawUtils", "resetDensity has error" + e.getMessage());
        }
    }
    /**
     * Reads the framework's internal status_bar_height dimen id by reflection, converts it to
     * pixels and stores it. On any exception it returns 0 and the field keeps its previous value.
     */
    private static int getStatusBarHeight(Context ctx){
        int resId = 0, barHeight = 0;
        try {
            Class<?> internalDimenClass = Class.forName("com.android.internal.R$dimen");
            Object object = internalDimenClass.newInstance();
            // The field holds an int id, which goes through toString and parseInt to become a
            // plain int.
            String resIdText = internalDimenClass.getField("status_bar_height").get(object).toString();
            resId = Integer.parseInt(resIdText);
            barHeight = ctx.getResources().getDimensionPixelSize(resId);
            DisplayUtils.statusBarHeight = barHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return barHeight;
    }

}
