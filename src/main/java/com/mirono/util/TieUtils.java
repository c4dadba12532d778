/*
 * Helpers for Android chores: checking the active network, checking whether a package is
 * installed, taking a file name from a URL, and sharing text through a chooser.
 */
package com.mirono.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class TieUtils {

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // The lookup throwing NameNotFoundException is what signals that the package is
            // absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getUrlFileName(String url) {
        // Query and fragment go first, then everything up to the last slash. A path
        // /files/report.pdf?from=page#top becomes /files/report.pdf and then report.pdf; with no
        // slash the whole string is kept.
        String path = url.replaceAll("[?#].*", "");
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
