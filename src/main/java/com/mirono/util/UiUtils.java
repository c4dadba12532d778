/*
 * Shows or hides the status bar by clearing or adding FLAG_FULLSCREEN on the activity's window.
 */
package com.mirono.util;

import android.app.Activity;
import android.view.WindowManager;

public class UiUtils {

    public static void setStatusBarVisible(Activity activity, boolean visible) {
        if (visible) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
