package com.brisanix.wispr.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * String helpers shared by the WISPr client and the app. Text is read and written as UTF-8.
 */
public final class StringUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Reads the stream to its end; null for a null stream.
     */
    public static String readToString(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        return new String(out.toByteArray(), UTF8);
    }

    /**
     * A stream over the text; an empty stream for null.
     */
    public static InputStream toInputStream(String s) {
        return new ByteArrayInputStream(s == null ? new byte[0] : s.getBytes(UTF8));
    }
}
