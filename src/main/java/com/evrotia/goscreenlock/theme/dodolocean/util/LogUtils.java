/*
 * Thin wrapper over Log.d that puts in a fixed default tag when the caller passes null.
 */
package com.evrotia.goscreenlock.theme.dodolocean.util;

import android.util.Log;

public final class LogUtils {
    /**
     * <br>功能详细描述:打印调试信息
     * @param msg debug 内容
     */
    public static void logDebug(String tag,String msg) {
        if (tag == null) {
            tag = "xule";
        }
        Log.d(tag, msg);
    }

}
