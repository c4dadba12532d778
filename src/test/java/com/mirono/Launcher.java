/*
 * Starts LuaActivity on a script file inside Robolectric and lets its main looper run three
 * seconds of clock time, so posted and delayed work runs. It then destroys the activity so
 * registered objects are released. The WebView shadow below makes every loadUrl fire the page-load
 * client callbacks.
 */
package com.mirono;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;

// The start: Robolectric hosts LuaActivity, which runs the Lua script named by -Dscript.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Launcher.LoadingWebView.class)
public class Launcher {

    @Test
    public void start() {
        // Made absolute so Uri.fromFile yields a full path, which LuaActivity turns back into the
        // script file and its directory.
        File script = new File(System.getProperty("script", "example/main.lua")).getAbsoluteFile();
        ActivityController<LuaActivity> controller = Robolectric.buildActivity(LuaActivity.class,
                new Intent(Intent.ACTION_MAIN, Uri.fromFile(script))).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.destroy();
    }

    // The host's part: the system WebView runs each page load through its clients.
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Enables the callbacks before delegating, so every load runs them and not only loads
            // after a test turns them on.
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url);
        }
    }
}
