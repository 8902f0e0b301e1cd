/*
 * A full-screen lock view that lets the user drag a clock panel sideways to send a home broadcast,
 * and opens or closes a sliding overlay with a rotating add button. onCreate builds the view tree
 * and attaches the drag handling to an inner container. onShow, onHide, onThemeChanged, saveState
 * and restoreState each walk the whole tree through dispatchToChildren and call the matching
 * callback on every descendant. The touch handler and the animation listeners share drag state in
 * fields, and the interactive and tapEnabled flags block input while animations run.
 */
package com.evrotia.goscreenlock.theme.dodolocean.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.dodolocean.R;
import com.evrotia.goscreenlock.theme.dodolocean.ThemeSetProvider;
import com.evrotia.goscreenlock.theme.dodolocean.anim.ViewAlphaAnimator;
import com.evrotia.goscreenlock.theme.dodolocean.util.UnlockUtils;
import com.evrotia.goscreenlock.theme.dodolocean.view.LockViewCallbacks.DetachListener;
import com.evrotia.goscreenlock.theme.dodolocean.view.LockViewCallbacks.DismissListener;
import com.evrotia.goscreenlock.theme.dodolocean.view.LockViewCallbacks.LockViewListener;
import com.evrotia.goscreenlock.theme.dodolocean.view.LockViewCallbacks.PauseListener;
import com.evrotia.goscreenlock.theme.dodolocean.view.LockViewCallbacks.RestoreStateListener;
import com.evrotia.goscreenlock.theme.dodolocean.view.LockViewCallbacks.SaveStateListener;
import com.evrotia.goscreenlock.theme.dodolocean.view.LockViewCallbacks.SuspendListener;
import com.evrotia.goscreenlock.theme.dodolocean.view.WallpaperSelectorView.SelectionListener;

public final class SlideLockView extends FrameLayout implements LockViewListener, SelectionListener {

    /**
     * These fonts are static, so they load from assets once per process and every instance shares
     * them; the constructor fills only the ones that are still null.
     */
    public static Typeface regularFont;
    public static Typeface thinFont;
    public static Typeface helveticaFont;

    private static final Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Inner layer that holds the clock panel, finger spot, bottom bar and slide hint and runs the
     * drag handling; it is hidden while the overlay is open.
     */
    FrameLayout container;

    private ClockPanel contentView;
    private FrameLayout.LayoutParams contentParams;
    /**
     * Right margin the clock panel returns to when a drag is released; drag offsets are applied
     * relative to it.
     */
    private int restMargin;

    /**
     * The touch-down point and the horizontal drag distance of the current gesture; all are reset
     * on each ACTION_DOWN.
     */
    private float downX;
    private float downY;
    private float dragX;
    /**
     * True while the overlay is shown and the add button is held at 225 degrees; each open or
     * close path changes this flag together with the rotation and the alpha.
     */
    boolean opened;
    private boolean dragging;
    /**
     * Set once a horizontal drag passes a fifth of Dimens.width; on release it decides between
     * sending the home broadcast and springing the panel back.
     */
    private boolean homeTriggered;

    ImageView addButton;

    private ImageView fingerSpot;
    private int fingerSpotSize;
    private FrameLayout.LayoutParams fingerSpotParams;

    /**
     * Overlay that slides up over the lock content; overlayParams.topMargin first parks it one
     * Dimens.height down.
     */
    HomeOverlayView overlayView;
    FrameLayout.LayoutParams overlayParams;

    private BottomBar bottomBar;
    /**
     * Field initializers run after super(context), so the Dimens values are read each time an
     * instance is built.
     */
    private FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
            Dimens.width, Dimens.height, Gravity.LEFT | Gravity.TOP);

    /**
     * Bundles read by dispatchToChildren; saveState and restoreState store them here first because
     * the recursive walk reads these fields rather than parameters.
     */
    private Bundle extras;
    private Bundle savedState;

    private TextView slideText;

    /**
     * Cleared while the overlay slides in or out, so add-button clicks during the animation are
     * ignored.
     */
    boolean interactive = true;

    private float scale = 100;

    /**
     * Shared by every animateAlpha animation, so any fade in progress, including the bottom bar's,
     * blocks the tap-triggered flash of the slide hint.
     */
    private boolean tapEnabled = true;

    /**
     * Applies the full-size root layout params and loads any static font that is still null.
     */
    public SlideLockView(Context context) {
        super(context);

        setLayoutParams(rootParams);

        if (regularFont == null) {
            regularFont = Typeface.createFromAsset(getContext().getAssets(),"fonts/regular.ttf");
        }

        if (thinFont == null) {
            thinFont = Typeface.createFromAsset(getContext().getAssets(),"fonts/thin.ttf");
        }

        if (helveticaFont == null) {
            helveticaFont = Typeface.createFromAsset(getContext().getAssets(),"fonts/helveticaneue.otf");
        }
    }

    /**
     * Each single tap that the detector confirms flashes the slide hint in and out, unless another
     * fade is running.
     */
    private SimpleOnGestureListener tapListener = new SimpleOnGestureListener(){

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (tapEnabled) {
                animateAlpha(0, 1, slideText, true);
            }
            return super.onSingleTapConfirmed(e);
        }

    };

    /**
     * Declared after tapListener because field initializers run in source order; placed above it,
     * the detector would get a null listener. getContext() already works here because initializers
     * run after super(context).
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), tapListener);

    /**
     * Called by the wallpaper selector; it repaints the background only when the direct parent is
     * a RootView, and passes the shared static RootView.backgroundIndex.
     */
    @Override
    public void onConfirm() {
        ViewParent parentViewGroup = getParent();
        if (parentViewGroup != null) {
            if (parentViewGroup instanceof RootView) {
                ((RootView) parentViewGroup).updateBG(RootView.backgroundIndex);
            }
        }
    }

    /**
     * No duration is set, so the rotation reaches 225 degrees at once and fillAfter holds it
     * there; the button becomes fully opaque and the view is marked opened without moving the
     * overlay.
     */
    public void showAddButton() {
        addButton.setVisibility(VISIBLE);

        RotateAnimation rotateAnim = new RotateAnimation(0, 225,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setFillAfter(true);
        addButton.startAnimation(rotateAnim);
        addButton.setAlpha(255);

        opened = true;
    }

    /**
     * clearAnimation drops the held rotation, so the button shows unrotated if it is made visible
     * again.
     */
    public void hideAddButton() {
        addButton.clearAnimation();
        addButton.setVisibility(GONE);
    }

    public BottomBar getBottomBar() {
        return bottomBar;
    }

    /**
     * Builds the whole hierarchy. It must run before onShow, onHide or collapse, which use
     * addButton and overlayView without null checks.
     */
    @Override
    public void onCreate() {

        // The container returns true for every event so that it keeps receiving the whole gesture,
        // and it passes each event to the tap detector before the drag logic.
        container = new FrameLayout(getContext()) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Until onCreate has created contentView, events are reported as unhandled.
                if (contentView == null) {
                    return false;
                }

                gestureDetector.onTouchEvent(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dragging = false;
                        downX = event.getX();
                        downY = event.getY();
                        homeTriggered = false;
                        scale = 100;
                        dragX = 0;
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:

                        // A release past the threshold sends the home broadcast and leaves the
                        // panel where it was dragged; otherwise the panel springs back.
                        if (homeTriggered) {
                            UnlockUtils.sendActionBroadcast(getContext(), "home");
                        } else {
                            contentView.clearAnimation();
                            // The start offset comes from the dragged margin, which is reset only
                            // below, so the 500 ms slide begins where the finger left the panel
                            // and ends at rest.
                            TranslateAnimation animation = new TranslateAnimation(
                                    -contentParams.rightMargin, 0, 0, 0);

                            animation.setDuration(500);
                            animation.setInterpolator(new DecelerateInterpolator());

                            contentParams.rightMargin = restMargin;

                            contentView.setLayoutParams(contentParams);
                            contentView.startAnimation(animation);

                            ViewAlphaAnimator.animateAlpha(contentView, 1);
                            ViewAlphaAnimator.animateAlpha(addButton, 1);
                        }

                        // The bottom bar fades back in only if a drag actually started, so a plain
                        // tap leaves it alone.
                        if (dragging) {
                            animateAlpha(0, 1, bottomBar, false);
                        }

                        dragging = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getX() - downX;
                        float dy = event.getY() - downY;
                        // Only mostly-horizontal moves count; when |dx| equals |dy| the move is
                        // skipped and dragX keeps its last value.
                        if (Math.abs(dx) > Math.abs(dy)) {
                            dragX = dx;
                            // A drag starts once it passes ScreenScale.scaleWidth(10); the bottom
                            // bar and add button fade out at that point, once per gesture.
                            if (!dragging
                                    && Math.abs(dragX) > ScreenScale.scaleWidth(10)) {
                                dragging = true;
                                animateAlpha(1, 0, bottomBar, false);
                                ViewAlphaAnimator.animateAlpha(addButton, 0);
                            }

                            // Integer division sets the threshold, for example 216 for a
                            // Dimens.width of 1080, in either direction because the absolute value
                            // is used. Dragging back under it clears homeTriggered, so a release
                            // at that point cancels the home action.
                            if (Math.abs(dragX) >= Dimens.width / 5) {
                                // The vibration fires only on the crossing, not on every move past
                                // it, and only when Dimens.isQuake is set.
                                if (!homeTriggered) {
                                    if (Dimens.isQuake) {
                                        UnlockUtils.vibrate2(getContext());
                                    }
                                    homeTriggered = true;
                                }
                            } else {
                                homeTriggered = false;
                            }
                            // The panel moves through its layout margin rather than a translation,
                            // so its laid-out position follows the finger.
                            contentParams.rightMargin = (int) (restMargin - dragX);
                            scale = ((int) (restMargin * 2 - dragX)) * 1f / restMargin;
                            scale = scale < 0 ? 0 : scale;

                            contentView.setLayoutParams(contentParams);


                        }
                        break;
                }

                return true;
            }
        };

        addView(container, rootParams);

        Context context = getContext();

        opened = false;

        int clockSize = ScreenScale.scaleWidth(510);
        float offset = Dimens.height * (1 - 0.618f);

        // The panel's height is half the clock size plus 0.382 of the screen height; for example,
        // a clockSize of 510 and a Dimens.height of 1920 give 255 + 733.44, truncated to 988.
        int height = (int) (clockSize / 2 + offset);
        contentParams = new FrameLayout.LayoutParams(Dimens.width, height, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        contentView = new ClockPanel(context);

        container.addView(contentView, contentParams);

        addButton = new ImageView(context);
        addButton.setImageResource(R.drawable.add);
        // Alpha 92 out of 255 marks the closed state; the open state uses 255.
        addButton.setAlpha(92);

        // Opens or closes the overlay. Closing reverses the rotation and calls collapse. Opening
        // rotates the button to 225 degrees, sets the overlay's top margin to 0 and slides it up
        // from one Dimens.height below.
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while an overlay slide is running, so a second tap cannot start a
                // competing animation.
                if (!interactive) {
                    return;
                }

                if (opened) {
                    RotateAnimation rotateAnim = new RotateAnimation(225, 0, RotateAnimation.RELATIVE_TO_SELF,
                            0.5f, RotateAnimation.RELATIVE_TO_SELF,
                            0.5f);
                    rotateAnim.setDuration(400);
                    rotateAnim.setFillAfter(true);
                    addButton.startAnimation(rotateAnim);
                    addButton.setAlpha(92);

                    opened = false;

                    collapse();
                } else {
                    RotateAnimation rotateAnim = new RotateAnimation(0, 225,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnim.setDuration(400);
                    rotateAnim.setFillAfter(true);
                    addButton.startAnimation(rotateAnim);
                    addButton.setAlpha(255);

                    opened = true;

                    // clearAnimation drops any fillAfter offset that collapse left behind before
                    // the margin is reset.
                    overlayView.clearAnimation();

                    overlayParams.topMargin = 0;
                    overlayView.setLayoutParams(overlayParams);
                    TranslateAnimation animation = new TranslateAnimation(0, 0, Dimens.height, 0);
                    animation.setDuration(400);
                    animation.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            interactive = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The overlay shows its main page and clicks are accepted again only
                            // after the slide-in has finished.
                            overlayView.showMainWithAnimation();
                            interactive = true;
                        }
                    });
                    overlayView.startAnimation(animation);
                    // The container is hidden when the slide starts, not when it ends; collapse
                    // makes it visible again once the slide-out finishes.
                    container.setVisibility(View.GONE);
                }
            }
        });

        FrameLayout.LayoutParams addButtonParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
        addButtonParams.topMargin = ScreenScale.scaleHeight(30);
        addButtonParams.rightMargin = ScreenScale.scaleWidth(20);
        // Added to this view rather than to container, so the button stays on screen while
        // container is hidden.
        addView(addButton, addButtonParams);

        fingerSpot = new ImageView(getContext());
        fingerSpot.setImageResource(R.drawable.finger_spot);
        fingerSpot.setVisibility(GONE);
        fingerSpotSize = ScreenScale.scaleWidth(125);
        fingerSpotParams = new FrameLayout.LayoutParams(
                fingerSpotSize, fingerSpotSize, Gravity.LEFT | Gravity.TOP);
        fingerSpotParams.leftMargin = 0;
        fingerSpotParams.topMargin = 0;

        container.addView(fingerSpot, fingerSpotParams);

        int bottomBarHeight = ScreenScale.scaleWidth(80);
        FrameLayout.LayoutParams bottomBarParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, bottomBarHeight,
                Gravity.LEFT | Gravity.BOTTOM);
        bottomBarParams.bottomMargin = ScreenScale.scaleHeight(10);
        bottomBar = new BottomBar(getContext());
        container.addView(bottomBar, bottomBarParams);

        overlayView = new HomeOverlayView(getContext(), this);
        overlayParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.TOP);
        // Parks the overlay one full height down, off-screen, until the add button opens it.
        overlayParams.topMargin = Dimens.height;
        addView(overlayView, overlayParams);

        slideText = new TextView(getContext());
        slideText.setTextColor(Color.WHITE);
        slideText.setText("Slide  to unlock");
        slideText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScale.
                scaleWidth(30));
        slideText.setTypeface(thinFont);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams
                (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        textParams.bottomMargin = ScreenScale.scaleHeight(145);
        container.addView(slideText, textParams);
        // INVISIBLE keeps the hint's layout space; the hint appears only through the tap flash,
        // whose reversed run fades it back to 0. The tag lookup after this runs once every child
        // is added, so the search covers the overlay too.
        slideText.setVisibility(INVISIBLE);
        ((WallpaperSelectorView) findViewWithTag("WallpaperSelectorContentView")).setListener(this);

        // Children receive onCreate only after every view above has been added.
        dispatchToChildren(this, 1);
    }


    public void setBgDrawable(Drawable drawable) {
        setBackgroundDrawable(drawable);
    }

    public void setBgResource(int resId) {
        setBackgroundResource(resId);
    }

    /**
     * Makes the view VISIBLE and runs a 1500 ms decelerating fade that holds its end value. With
     * flash set, it runs for 600 ms and then once more in reverse, ending at the start value; for
     * example 0 to 1 to 0 over 1200 ms. A null view does nothing.
     */
    private void animateAlpha(float start, float end, final View view, boolean flash) {
        if (view != null) {
            view.clearAnimation();
            view.setVisibility(View.VISIBLE);
            AlphaAnimation alphaAnim = new AlphaAnimation(start, end);
            alphaAnim.setDuration(1500);
            alphaAnim.setFillAfter(true);
            alphaAnim.setInterpolator(new DecelerateInterpolator(2f));
            alphaAnim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    tapEnabled = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    tapEnabled = false;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tapEnabled = true;
                }
            });

            if (flash) {
                alphaAnim.setDuration(600);
                alphaAnim.setRepeatCount(1);
                alphaAnim.setRepeatMode(Animation.REVERSE);
            }

            view.startAnimation(alphaAnim);
        }
    }

    /**
     * Resets to the closed state on every show: it collapses an open overlay, snaps the clock
     * panel to a zero right margin without animation, restores the add button and input, and then
     * notifies the overlay and the tree.
     */
    @Override
    public void onShow() {
        if (opened) {
            RotateAnimation rotateAnim = new RotateAnimation(225, 0, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f);
            rotateAnim.setDuration(400);
            rotateAnim.setFillAfter(true);
            addButton.startAnimation(rotateAnim);
            addButton.setAlpha(92);

            opened = false;

            collapse();
        }

        if (contentView != null && contentParams != null) {
            contentView.clearAnimation();
            contentParams.rightMargin = 0;

            contentView.setLayoutParams(contentParams);
        }

        ViewAlphaAnimator.animateAlpha(addButton, 1);

        interactive = true;

        overlayView.onDetach();
        dispatchToChildren(this, 2);
    }

    /**
     * Closes as onShow does but with an 800 ms rotation. interactive is set true at the end, yet
     * collapse's slide clears it again when that animation starts and restores it when it ends.
     */
    @Override
    public void onHide() {
        if (opened) {
            RotateAnimation rotateAnim = new RotateAnimation(225, 0, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f);
            rotateAnim.setDuration(800);
            rotateAnim.setFillAfter(true);
            addButton.startAnimation(rotateAnim);
            addButton.setAlpha(92);

            opened = false;

            collapse();
        }

        overlayView.onPause();
        dispatchToChildren(this, 3);

        interactive = true;
    }

    /**
     * The theme provider is refreshed before any descendant is notified.
     */
    @Override
    public void onThemeChanged() {
        ThemeSetProvider.refresh();
        dispatchToChildren(this, 4);
    }

    /**
     * Slides the overlay down one screen height. fillAfter keeps it drawn off-screen while
     * overlayParams.topMargin stays 0. The container returns only when the slide ends.
     */
    void collapse() {
        overlayView.clearAnimation();

        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, Dimens.height);
        anim.setDuration(400);
        anim.setFillAfter(true);
        anim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The main page hides as soon as the slide-out starts, and with interactive false,
                // clicks stay blocked until the slide ends.
                overlayView.hideMainPage();
                interactive = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                container.setVisibility(View.VISIBLE);
                interactive = true;
            }
        });

        overlayView.startAnimation(anim);
    }

    /**
     * Keeps the bundle in savedState; later saveState calls pass it to restore listeners again
     * through the case fall-through.
     */
    public void restoreState(Bundle savedState) {
        this.savedState = savedState;
        dispatchToChildren(this, 6);
    }

    /**
     * Stores options in extras, and a null bundle skips the save listeners. Restore listeners then
     * receive savedState from the last restoreState, not options.
     */
    public void saveState(Bundle options) {
        extras = options;
        dispatchToChildren(this, 5);
    }

    @SuppressWarnings("all")
    private void dispatchToChildren(ViewGroup parent, int function) {
        final int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);

            // An exception thrown by one child's callback is caught, so the walk still reaches
            // that child's descendants and the later siblings.
            try {
                switch (function) {
                    // OnCreate
                    case 1:
                        if (child instanceof LockViewListener) {
                            ((LockViewListener) child).onCreate();
                        } else if (child instanceof SuspendListener) {
                            ((SuspendListener) child).onSuspend();
                        }
                        break;
                    // OnShow
                    case 2:
                        if (child instanceof LockViewListener) {
                            ((LockViewListener) child).onShow();
                        } else if (child instanceof DetachListener) {
                            ((DetachListener) child).onDetach();
                        }
                        break;
                    // OnHide
                    case 3:
                        if (child instanceof LockViewListener) {
                            ((LockViewListener) child).onHide();
                        } else if (child instanceof PauseListener) {
                            ((PauseListener) child).onPause();
                        }
                        break;
                    // OnThemeChanged
                    case 4:
                        if (child instanceof LockViewListener) {
                            ((LockViewListener) child).onThemeChanged();
                        } else if (child instanceof DismissListener) {
                            ((DismissListener) child).onDismiss();
                        }
                        break;
                    // Save state
                    case 5:
                        if (child instanceof SaveStateListener) {
                            SaveStateListener listener = (SaveStateListener) child;
                            if (extras != null) {
                                listener.onSaveState(extras);
                            }
                        }
                        // No break here, restore listeners are notified as well.
                    // Restore state
                    case 6:
                        if (child instanceof RestoreStateListener) {
                            RestoreStateListener listener = (RestoreStateListener) child;
                            if (savedState != null) {
                                listener.onRestore(savedState);
                            }
                        }
                        break;
                }
            } catch (Exception e) {
            }

            // The recursion runs after the child's own callback, so each parent is notified before
            // its children.
            if (child instanceof ViewGroup) {
                dispatchToChildren((ViewGroup) child, function);
            }
        }
    }
}
