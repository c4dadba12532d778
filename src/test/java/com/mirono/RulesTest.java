/*
 * Checks two helpers: TieUtils.getUrlFileName, which pulls a file name out of a URL, and
 * LuaUtil.getFileMD5, which hashes a file on disk.
 */
package com.mirono;

import static org.junit.Assert.assertEquals;

import com.mirono.util.TieUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class RulesTest {

    @Test
    public void downloadFileNameIsTheLastPathSegment() {
        assertEquals("report.pdf", TieUtils.getUrlFileName("https://h.example/files/report.pdf"));
        // The query holds slashes and a .zip name, yet the expected result is still report.pdf, so
        // the query must be ignored; the fragment case below checks the same.
        assertEquals("report.pdf", TieUtils.getUrlFileName("https://h.example/files/report.pdf?next=/a/b.zip"));
        assertEquals("report.pdf", TieUtils.getUrlFileName("https://h.example/files/report.pdf#part/2"));
    }

    @Test
    public void md5IsPaddedLowercaseHex() throws Exception {
        File file = File.createTempFile("md5", ".txt");
        Files.write(file.toPath(), "a".getBytes());
        // This is the MD5 of the single byte "a". Its hex starts with 0, so the expected string
        // also checks that a leading zero is kept.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", LuaUtil.getFileMD5(file.getPath()));
    }
}
