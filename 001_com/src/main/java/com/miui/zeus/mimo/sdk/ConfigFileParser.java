/*
 * Parses text for a number and a name, each taken from capture group 1 of its own regular
 * expression. A missing name makes construction throw. A missing number yields number 0 with
 * hasNumber false. read builds the text from a stream line by line and stops at the first empty
 * line or at end of stream.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import mimo_1011.strings.codec.StringDecoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigFileParser {
    private static final Pattern numberPattern = Pattern.compile(StringDecoder.decode(new byte[]{}, ""));
    private static final Pattern namePattern = Pattern.compile(StringDecoder.decode(new byte[]{}, ""));
    public final long number;
    public final boolean hasNumber;
    public final String name;

    public ConfigFileParser(String content) {
        CacheTrace.checkNotNull(content);
        final long n = this.parseNumber(content);
        // parseNumber signals a miss with -1, so the result is clamped to 0 and hasNumber is kept
        // separately.
        this.number = Math.max(0L, n);
        this.hasNumber = n >= 0L;
        this.name = this.parseName(content);
    }

    private long parseNumber(final String s) {
        final Matcher matcher = ConfigFileParser.numberPattern.matcher(s);
        if (matcher.find()) {
            // Long.parseLong throws NumberFormatException if the matched digits exceed the long
            // range.
            return Long.parseLong(matcher.group(1));
        }
        return -1L;
    }

    private String parseName(final String obj) {
        final Matcher matcher = ConfigFileParser.namePattern.matcher(obj);
        if (matcher.find()) {
            return matcher.group(1);
        }
        throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, "") + obj + StringDecoder.decode(new byte[]{}, ""));
    }

    public static ConfigFileParser read(final InputStream inputStream) throws IOException {
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream,
                StringDecoder.decode(new byte[]{}, "")));
        final StringBuilder sb = new StringBuilder();
        String s;
        while (true) {
            s = bufferedReader.readLine();
            // readLine returns null at end of stream, and isEmpty treats null and "" alike.
            // Anything after the first blank line is therefore never read.
            if (TextUtils.isEmpty(s)) {
                break;
            }

            sb.append(s);
            // Each kept line is re-terminated with '\n', so a pattern that relies on line ends
            // still sees them.
            sb.append('\n');
        }
        return new ConfigFileParser(sb.toString());
    }
}
