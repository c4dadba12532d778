/*
 * Runs Launcher.start under Robolectric, with Launcher.LoadingWebView installed as a shadow, while
 * standard output is captured. It then checks that the example home page printed its started,
 * title and finished lines in that order.
 */
package com.mirono;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Launcher.LoadingWebView.class)
public class StartTest {

    @Test
    public void exampleScriptShowsThePageEvents() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The stream autoflushes and is written as UTF-8, which is the charset used to decode the
        // captured bytes afterwards.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            new Launcher().start();
        } finally {
            // Restored in finally, so a failing start does not leave System.out redirected for
            // later tests.
            System.setOut(out);
        }
        // The path is relative, so it resolves against the working directory in which the test
        // runs.
        String page = "file://" + new File("example/mht/home.mht").getAbsolutePath();
        String text = printed.toString("UTF-8");
        // The three lines must be adjacent and joined by \n. Passing the output as the message
        // shows all of it on failure.
        assertTrue(text, text.contains("page started: " + page + "\ntitle: " + page + "\npage finished: " + page));
    }
}
