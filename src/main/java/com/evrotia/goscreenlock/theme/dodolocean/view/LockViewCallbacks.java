/*
 * Declares the callback interfaces that descendant views implement so SlideLockView's tree walk
 * can reach them for lifecycle events and for saving and restoring state; the outer class only
 * holds the interfaces.
 */
package com.evrotia.goscreenlock.theme.dodolocean.view;

import android.os.Bundle;

public final class LockViewCallbacks {

    public interface SaveStateListener {
        public void onSaveState(Bundle options);
    }

    public interface RestoreStateListener {
        public void onRestore(Bundle options);
    }

    /**
     * In SlideLockView's dispatch, a view implementing this gets only these four calls and never
     * the single-method fallback interfaces below.
     */
    public interface LockViewListener {
        public void onCreate();
        public void onShow();
        public void onHide();
        public void onThemeChanged();
    }

    public interface SuspendListener {
        public void onSuspend();
    }

    public interface DetachListener {
        public void onDetach();
    }

    public interface PauseListener {
        public void onPause();
    }

    public interface DismissListener {
        public void onDismiss();
    }
}
