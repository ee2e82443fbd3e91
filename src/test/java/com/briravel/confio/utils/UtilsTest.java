/*
 * Tests two helpers: charset detection, and removal of one pair of quotes from a string. File
 * cases write raw bytes to a temporary file and compare the charset detected for it. Stream cases
 * pass the bytes directly. Quote cases cover trimming, mismatched or lone quotes, null, and the
 * overload that takes four boolean switches.
 */
package com.briravel.confio.utils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class UtilsTest {

    /**
     * Files.write returns the path it wrote to, so that path goes straight to the detector.
     */
    private static Charset detect(Path dir, byte... bytes) throws Exception {
        return CharsetDetector.detectCharset(Files.write(Files.createTempFile(dir, "charset", ".conf"), bytes));
    }

    @Test
    void detectsCharsets(@TempDir Path dir) throws Exception {
        assertEquals(StandardCharsets.UTF_8, detect(dir, (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, (byte) 'a'));
        assertEquals(StandardCharsets.UTF_16LE, detect(dir, (byte) 0xFF, (byte) 0xFE));
        // The first two bytes match the UTF-16LE mark, so the longer four-byte mark has to win.
        assertEquals(Charset.forName("UTF-32LE"), detect(dir, (byte) 0xFF, (byte) 0xFE, (byte) 0, (byte) 0));
        assertEquals(StandardCharsets.UTF_16BE, detect(dir, (byte) 0xFE, (byte) 0xFF, (byte) 0, (byte) 'a'));
        assertEquals(Charset.forName("UTF-32BE"), detect(dir, (byte) 0, (byte) 0, (byte) 0xFE, (byte) 0xFF));
        // An empty file has no mark and no text, and defaults to UTF-8.
        assertEquals(StandardCharsets.UTF_8, detect(dir));
        assertEquals(StandardCharsets.UTF_8, detect(dir, "a = 1\n".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(StandardCharsets.UTF_8, detect(dir, "a = é\n".getBytes(StandardCharsets.UTF_8)));
        // In ISO-8859-1, é is the single byte 0xE9, which is not valid UTF-8, so detection falls
        // back to ISO-8859-1.
        assertEquals(StandardCharsets.ISO_8859_1, detect(dir, "a = é\n".getBytes(StandardCharsets.ISO_8859_1)));
        // Only the first 1024 bytes are judged; here a character is split at that boundary.
        assertEquals(StandardCharsets.UTF_8, detect(dir, ("a".repeat(1023) + "日本").getBytes(StandardCharsets.UTF_8)));

        // Streams are judged by their byte order mark alone.
        assertEquals(StandardCharsets.UTF_16BE, CharsetDetector.detectCharset(new ByteArrayInputStream(new byte[] {(byte) 0xFE, (byte) 0xFF})));
        assertEquals(StandardCharsets.UTF_8, CharsetDetector.detectCharset(new ByteArrayInputStream("a = é\n".getBytes(StandardCharsets.ISO_8859_1))));
    }

    @Test
    void removesOneLayerOfMatchingQuotes() {
        assertEquals("a b", Quotes.removeQuotes("  'a b'  "));
        assertEquals("a b", Quotes.removeQuotes("\" a b \""));
        // Only the outer pair is removed, and the inner single quotes stay.
        assertEquals("'a'", Quotes.removeQuotes("\"'a'\""));
        // The two ends differ, so nothing is removed.
        assertEquals("'x\"", Quotes.removeQuotes("'x\""));
        assertEquals("\"", Quotes.removeQuotes("\""));
        assertNull(Quotes.removeQuotes(null));

        assertEquals("'a'", Quotes.removeQuotes("'a'", false, true, true, true));
        assertEquals("\"a\"", Quotes.removeQuotes("\"a\"", true, false, true, true));
        // The outer spaces are still trimmed, but with the last switch false the spaces inside the
        // quotes are kept.
        assertEquals(" a ", Quotes.removeQuotes(" \" a \" ", true, true, true, false));
        // With the third switch also false, the outer spaces stay, so the quotes are not at the
        // ends and are kept.
        assertEquals(" \"a\" ", Quotes.removeQuotes(" \"a\" ", true, true, false, false));
    }
}
