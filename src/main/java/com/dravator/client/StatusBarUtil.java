/*
 * Changes an activity window's system bars: icon darkness, status bar visibility and colour, and
 * content laid out beneath a transparent status bar. Icon and layout changes edit the decor view's
 * system UI bits through setUiFlag; the rest set window flags.
 */
package com.dravator.client;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Sets the window's status and navigation bar flags and colour.
 */
public class StatusBarUtil {

    public static void setStatusBarDarkText(Activity activity, boolean dark) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR means a light bar with dark icons, so dark sets it and
        // light clears it.
        setUiFlag(activity.getWindow(), View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, dark);
    }

    public static void setNavigationBarDarkIcons(Activity activity, boolean dark) {
        setUiFlag(activity.getWindow(), View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, dark);
    }

    public static void setStatusBarVisible(Activity activity, boolean visible) {
        if (visible) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // A translucent status flag overrides the colour, and setStatusBarColor is drawn only
        // while the window draws system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Lays the content out under a transparent status bar.
     */
    public static void setTranslucentStatusBar(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        setUiFlag(window, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    private static void setUiFlag(Window window, int flag, boolean on) {
        View decor = window.getDecorView();
        int ui = decor.getSystemUiVisibility();
        // Only flag's bits change, so earlier calls survive: from ui 0x2010, turning off 0x10
        // leaves 0x2000.
        decor.setSystemUiVisibility(on ? ui | flag : ui & ~flag);
    }
}
