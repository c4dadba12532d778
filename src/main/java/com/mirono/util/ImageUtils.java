/*
 * Writes images to files and returns the written path, or null on failure. A Bitmap is written as
 * PNG; a URL's bytes are copied either to a given path or to the public Pictures directory under
 * the URL's file name.
 */
package com.mirono.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ImageUtils {

    public static String saveBitmap(String path, Bitmap bitmap, Context context) {
        // Parent directories are made first; if that fails, opening the stream fails and null is
        // returned.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? path : null;
        } catch (IOException e) {
            return null;
        }
    }

    public String saveImageByUrl(String url, String path, Context context) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return path;
        } catch (IOException e) {
            return null;
        }
    }

    public String saveImageByUrl(String url, Context context) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A URL whose path ends in b.png, with any query or fragment, lands at Pictures/b.png.
        return saveImageByUrl(url, dir + "/" + TieUtils.getUrlFileName(url), context);
    }
}
